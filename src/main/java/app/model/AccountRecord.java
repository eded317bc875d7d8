package app.model;

public class AccountRecord {
    public String     code;
    public String     title;
    public Double     amount;
    public Double     balance;
    public String     date;
    public String     currency;
    /**
     * Defaults to an empty string, so note is never null on a new record, unlike the other fields.
     */
    public String note = "";
    public String     reference;
    public String     accountNumber;
    public String     type;
    public String     details;
    public String     referenceNumber;
    /**
     * The secret code of a validated transaction (155, or 147 for an e-voucher); empty until then.
     */
    public String     secretCode = "";
}
