/*
 * Payment assembled across screens: amount and fees, source card or account, biller, bill and
 * item, recipient, operator and service codes, and the reply's status and reference.
 */
package app.model;

import org.joda.money.Money;

public class PaymentRequest {
    public Money            amount;
    public Money            fees;
    public String           voucherSerial;
    public CardAccount      sourceCard;
    public Account          account;
    public String           productType;
    /**
     * biller and bill exist from construction, so screens can fill their fields directly; the
     * other object fields start null.
     */
    public BillerItem       biller = new BillerItem();
    public BillDetails      bill = new BillDetails();
    public BillItem         item;
    public DenominationItem cardDetails;
    public String           ean;
    public Beneficiary      recipient;
    public String           networkCode;
    public String           memo;
    public String           flow;
    public String           quantity;
    public String           count;
    public String           code;
    public String           operatorCode;
    public String           operatorId;
    public String           operatorName;
    public String           phone;
    public String           loanNumber;
    public String           agentNumber;
    public String           transactionId;
    public String           serviceType;
    public String           serviceName;
    public String           serviceLabel;
    public String           statusCode;
    public String           referenceNumber;

    /**
     * True once the reply's reference number was stored.
     */
    public boolean isCompleted() {
        // A reply that set referenceNumber to any string, even an empty one, makes the request
        // count as completed.
        return referenceNumber != null;
    }
}
