package app.model;

public class DenominationItem {
    public String     id;
    public String     name;
    public String     value;
    public String     description;
    public String     currency;
    /** Sent back with 492; the 491 answer carries none of these four, so they go out empty. */
    public String     type = "";
    public String     fee = "";
    public String     rate = "";
    public String     level = "";
    public String     amount;
    public String     firstName;
    public String     middleName;
    public String     lastName;
    public String     phoneNumber;
    public String     nameOnCard;
}
