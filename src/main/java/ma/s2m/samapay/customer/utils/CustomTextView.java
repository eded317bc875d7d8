/*
 * TextView that sets its typeface in each of its three constructors to the asset font "fonts/"
 * plus R.string.fnt_regular. It therefore gets the font whether it is created in code or from a
 * layout.
 */
package ma.s2m.samapay.customer.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ma.s2m.samapay.customer.R;

/**
 * TextView drawn with the app's regular font, read from assets as "fonts/" + R.string.fnt_regular.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        // The font is read from assets again for every text view; if the asset is absent,
        // createFromAsset throws and the view is not created.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + context.getResources().getString(R.string.fnt_regular)));
    }
}
