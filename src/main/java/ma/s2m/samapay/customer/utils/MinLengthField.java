package ma.s2m.samapay.customer.utils;

import android.widget.EditText;

/**
 * An input paired with the minimum number of characters it must hold before the form continues.
 */
public class MinLengthField {

    private EditText field;
    private int minLength;

    public MinLengthField(EditText field, int minLength) {
        this.field = field;
        this.minLength = minLength;
    }

    public EditText getField() {
        return field;
    }

    public int getMinLength() {
        return minLength;
    }
}
