/*
 * Amount, currency, source Account and description of one cash request.
 */
package app.model;

public class CashRequest {
    public Double     amount;
    public String     currency;
    public Account    account;
    public String     description;
}
