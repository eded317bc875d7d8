/*
 * Transfer or QR payment built across screens: type, amount, source and destination cards, QR and
 * merchant fields, fee choice, and the reply's status and reference.
 */
package app.model;

import org.joda.money.Money;

public class TransferRequest {
    public String      transferType;
    public Money       amount;
    public CardAccount sourceCard;
    /**
     * Created with the request, so a screen can set the destination's fields at once; the
     * CardAccount's own fields all start at Java defaults.
     */
    public CardAccount destinationCard = new CardAccount();
    public String      qrAmount;
    // Sent with a QR payment; no screen fills them, so they go out empty.
    public String      publisherCode = "";
    public String      status = "";
    public String      privatePublisher = "";
    public String      dynamicUrl = "";
    public String      idPay = "";
    public String      formFactor = "";
    public String      dynamicSymbol = "";
    public String      qrSerial = "";
    public String      merchantAccount;
    public String      merchantId;
    public String      merchantName;
    public String      mcc;
    public String      merchantPhone;
    public String      countryCode;
    public String      merchantAccountId;
    public String      currency;
    public String      description;
    public String      transactionDate;
    public String      traceNumber;
    public String      feeCode;
    public String      feeOption;
    public String      feeDescription;
    public String      statusCode;
    public String      referenceNumber;
    public String      qrData;

    /**
     * True once the reply's reference number was stored.
     */
    public boolean isDone() {
        // Any non-null referenceNumber, including an empty string, makes this true.
        return referenceNumber != null;
    }
}
