/*
 * Number, name and type of a payment recipient; PaymentRequest.recipient and AppState.beneficiary
 * hold one.
 */
package app.model;

public class Beneficiary {
    public String     number;
    public String     name;
    public String     type;
}
