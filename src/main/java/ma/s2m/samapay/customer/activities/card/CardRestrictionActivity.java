/*
 * Shows a card restriction screen with a toolbar and a fixed title. Taps are accepted but do
 * nothing.
 */
package ma.s2m.samapay.customer.activities.card;

import android.os.Bundle;
import android.view.View;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;

public class CardRestrictionActivity extends BaseActivity {
        /**
         * Make layout setup here
         */
        void initViews() {
                //Setup layout
                setContentView(R.layout.activity_card_restriction);
                setupToolbar();
                // The title is a literal string, not a string resource.
                setTitle("CARD RESTRICTION");
        }

        public void onClick(View v) {
        }

        /**
         * On create method
         *
         * @param savedInstanceState Bundle
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                initViews();
        }
}
