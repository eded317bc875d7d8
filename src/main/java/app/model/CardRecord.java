package app.model;

public class CardRecord {
    public String     reference;
    public String     date;
    public String     description;
}
