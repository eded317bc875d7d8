/*
 * Bean pairing an account number with the account's name; AccountRepository.beneficiaries keeps a
 * list of these, and both fields are null until set.
 */
package app.model;

public class BeneficiaryItem {
    private String     accountNumber;
    private String     accountName;

    public String getAccountNumber() { return accountNumber; }
    public void setAccountNumber(String accountNumber) { this.accountNumber = accountNumber; }
    public String getAccountName() { return accountName; }
    public void setAccountName(String accountName) { this.accountName = accountName; }
}
