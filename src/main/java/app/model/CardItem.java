/*
 * Bean with a card's number, name and expiry, each a string; AccountRepository.serviceTypes holds
 * a list of them.
 */
package app.model;

public class CardItem {
    private String     cardNumber;
    private String     cardName;
    /**
     * Stored as the text given; nothing here parses it into a date.
     */
    private String     expiry;

    public String getCardNumber() { return cardNumber; }
    public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
    public String getCardName() { return cardName; }
    public void setCardName(String cardName) { this.cardName = cardName; }
    public String getExpiry() { return expiry; }
    public void setExpiry(String expiry) { this.expiry = expiry; }
}
