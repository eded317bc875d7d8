package ma.s2m.samapay.customer.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Amount input. Its text is kept exactly as set or typed, with no symbol or grouping added, so a
 * value set from Money.toString() (e.g. "USD 25.00") reads back through Money.parse.
 */
public class EasyMoneyEditText extends AppCompatEditText {

    public EasyMoneyEditText(Context context) {
        super(context);
    }

    public EasyMoneyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EasyMoneyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
