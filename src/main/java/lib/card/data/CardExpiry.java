package lib.card.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A card's expiry as the server sends it: four digits, year then month ("2612" is December 2026).
 */
public class CardExpiry {
    private final String value;

    public CardExpiry(String value) {
        this.value = value;
    }

    public Date toDate() {
        try {
            return new SimpleDateFormat("yyMM", Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
