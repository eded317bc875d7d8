/*
 * Editable profile fields (contact and address, names, birth date and gender) carried by
 * AppState.profileData; city is created up front, as in AccountRepository.
 */
package app.model;

public class ProfileData {
    public String     email;
    public String     address;
    public String     address2;
    public String     street;
    public String     zipCode;
    public String     poBox;
    public String     note;
    public City       city = new City();
    public String     phone;
    public String     firstName;
    public String     lastName;
    public String     birthDate;
    public String     gender;
}
