package lib.card.data;

import java.util.Date;

/**
 * A card's identity: its number, expiry and holder name.
 */
public class CardDetails {
    private final AsciiValue number;

    private final CardExpiry expiry;

    private final CardholderName name;

    public CardDetails(AsciiValue number, CardExpiry expiry, CardholderName name) {
        this.number = number;
        this.expiry = expiry;
        this.name = name;
    }

    /** A card known by its number alone, such as a transfer's destination. */
    public CardDetails(AsciiValue number) {
        this(number, null, null);
    }

    public String getNumber() {
        return number.getValue();
    }

    public String getName() {
        return name.toString();
    }

    public Date getExpiryDate() {
        return expiry.toDate();
    }
}
