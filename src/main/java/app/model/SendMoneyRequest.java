/*
 * Amount, currency and source Account of a send to a beneficiary's phone, with the beneficiary's
 * name, the reason and identity data.
 */
package app.model;

public class SendMoneyRequest {
    public Double     amount;
    public String     currency;
    public Account    account;
    public String     beneficiaryPhone;
    public String     beneficiaryName;
    public String     reason;
    public String     identityType;
    public String     identityNumber;
}
