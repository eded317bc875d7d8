package app.model;

public class Account {
    public String     number;
    public Double     balance;
    public String     currency;

    /**
     * The account number followed by the given text, e.g. its formatted balance.
     */
    public String getLabelWith(String text) {
        return number + " " + text;
    }
}
