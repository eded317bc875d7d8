package app.model;

public class AccountRecord {
    public String     code;
    public String     title;
    public String     amount;
    public Double     balance;
    public String     date;
    public String     currency;
    /**
     * Defaults to an empty string, so note is never null on a new record, unlike the other fields.
     */
    public String note = "";
}
