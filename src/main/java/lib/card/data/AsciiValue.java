package lib.card.data;

/**
 * A text value read from or sent to the server as it is.
 */
public class AsciiValue {
    private final String value;

    public AsciiValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
