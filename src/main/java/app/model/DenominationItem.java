package app.model;

public class DenominationItem {
    public String     id;
    public String     name;
    public String     value;
    public String     description;
    public String     currency;
    public String     type;
    public String     fee;
    public String     rate;
    public String     level;
    public String     amount;
    public String     code;
    public String     reference;
    public String     firstName;
    public String     middleName;
    public String     lastName;
    public String     phoneNumber;
    public String     nameOnCard;
}
