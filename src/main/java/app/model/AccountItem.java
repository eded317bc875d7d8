/*
 * Plain mutable bean for one account entry: position, number, type, balance, currency and status,
 * each behind a getter and setter; AccountRepository.accountItems holds a list of them.
 */
package app.model;

public class AccountItem {
    private int        index;
    private String     number;
    private String     type;
    /**
     * A primitive double, so an item whose balance was never set reads 0.0, not null.
     */
    private double     balance;
    private String     currency;
    private String     status;

    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public double getBalance() { return balance; }
    public void setBalance(double balance) { this.balance = balance; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
}
