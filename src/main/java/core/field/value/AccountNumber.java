package core.field.value;

import lib.card.data.AsciiValue;

/**
 * An account number as the server knows it.
 */
public class AccountNumber {
    private final AsciiValue value;

    public AccountNumber(AsciiValue value) {
        this.value = value;
    }

    public String getValue() {
        return value.getValue();
    }
}
