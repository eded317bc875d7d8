package lib.card.data;

/**
 * The name printed on a card.
 */
public class CardholderName {
    private final String value;

    public CardholderName(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
