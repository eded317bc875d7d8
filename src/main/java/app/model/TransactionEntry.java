/*
 * One card transaction: date, description, approval code, currency, Money amount and balance,
 * serial and remarks.
 */
package app.model;

import java.util.Date;

import org.joda.money.Money;

public class TransactionEntry {
    public Date       date;
    public String     description;
    public String     approvalCode;
    public String     currency;
    public Money      amount;
    public String     serial;
    public Money      balance;
    public String     remarks;
}
