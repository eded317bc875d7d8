package validation;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import ma.s2m.samapay.customer.R;

/**
 * Couples the bill number and bill reference inputs: one of the two is enough. The constructor
 * attaches the watchers, so a caller may drop the instance; typing in either field clears the
 * "required" error of both.
 */
public class BillFieldsValidator {

    private EditText billNumber;
    private EditText billRef;

    public BillFieldsValidator(EditText billNumber, EditText billRef) {
        this.billNumber = billNumber;
        this.billRef = billRef;
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    BillFieldsValidator.this.billNumber.setError(null);
                    BillFieldsValidator.this.billRef.setError(null);
                }
            }
        };
        billNumber.addTextChangedListener(watcher);
        billRef.addTextChangedListener(watcher);
    }

    /**
     * True when the bill number or the bill reference is filled; otherwise both show the
     * "required" error.
     */
    public boolean isValid() {
        if (billNumber.getText().length() > 0 || billRef.getText().length() > 0) {
            return true;
        }
        String message = billNumber.getContext().getString(R.string.field_required);
        billNumber.setError(message);
        billRef.setError(message);
        return false;
    }
}
