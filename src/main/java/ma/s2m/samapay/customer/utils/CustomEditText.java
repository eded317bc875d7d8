/*
 * EditText that sets its typeface in each of its three constructors to the asset font "fonts/"
 * plus R.string.fnt_regular. It gets the same font whether it is built in code or inflated from
 * XML.
 */
package ma.s2m.samapay.customer.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import ma.s2m.samapay.customer.R;

/**
 * EditText drawn with the app's regular font, read from assets as "fonts/" + R.string.fnt_regular.
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
        applyFont(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        // Each instance loads its own Typeface from assets; if the font asset is missing,
        // createFromAsset throws during construction.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + context.getResources().getString(R.string.fnt_regular)));
    }
}
