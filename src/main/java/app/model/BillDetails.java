/*
 * Public-field record of one bill: amount bounds, totals, remaining amount, commission,
 * identifiers, dates and display names, shared through AppState, PaymentRequest and
 * AccountRepository.bills.
 */
package app.model;

import org.joda.money.Money;

public class BillDetails {
    public Money      minTotal;
    public Money      maxTotal;
    public Money      minDue;
    public Money      maxDue;
    public String     status;
    public String     billNumber;
    public String     currencyCode;
    public String     currency;
    public Money      totalAmount;
    public Money      amount;
    public Money      remainingAmount;
    /**
     * The only Money field with a value at creation: zero in AppConstants.currency, so adding to
     * it needs no null check, while every other Money field starts null.
     */
    public Money      commission = Money.zero(ma.s2m.samapay.customer.config.AppConstants.currency);
    public String     serviceName;
    /**
     * "O" for an online bill, "F" for a bill record.
     */
    public String     billType;
    public String     issueDate;
    public String     customerName;
    public String     dueDate;
    public String     paymentTime;
    public String     authCode;
    public String     label;
    public int        type;
    public String     billRef;
    public String     categoryName;
    public String     billerName;
    public String     category;
    public String     biller;
}
