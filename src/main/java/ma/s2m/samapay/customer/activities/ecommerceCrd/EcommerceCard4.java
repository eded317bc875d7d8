/*
 * Shows the last step of the virtual card flow: it reads the PaymentRequest left on AppState and
 * shows its card details as read-only text. Up navigation is turned off and back presses are
 * ignored, so the done button, which opens homeActivity, is the only way out.
 */
package ma.s2m.samapay.customer.activities.ecommerceCrd;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import app.model.AppState;
import app.model.PaymentRequest;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;

public class EcommerceCard4 extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDoneScreen();
    }

    public void showDoneScreen() {
        setContentView(R.layout.activity_virtual_card);
        setupToolbar();
        setTitle(R.string.card_virtual);
        // Step 4 of 4, matching the step count used by the other screens of the flow.
        showStepsHeader(4, 4, getString(R.string.msg_step_done));

        if (getSupportActionBar()!= null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        final PaymentRequest paymentRequest = AppState.getInstance().paymentRequest;

        final TextView denominationView = (TextView) findViewById(R.id.denomination);
        final TextView amountView = (TextView) findViewById(R.id.amount_hint);

        final TextView firstNameView = (TextView) findViewById(R.id.fname);
        final TextView nameOnCardView = (TextView) findViewById(R.id.name_on_card);
        final TextView middleNameView = (TextView) findViewById(R.id.mname);
        final TextView lastNameView = (TextView) findViewById(R.id.lname);
        final TextView phoneView = (TextView) findViewById(R.id.mnumber);

        denominationView.setText(paymentRequest.cardDetails.name);
        firstNameView.setText(paymentRequest.cardDetails.firstName);
        middleNameView.setText(paymentRequest.cardDetails.middleName);
        lastNameView.setText(paymentRequest.cardDetails.lastName);
        phoneView.setText(paymentRequest.cardDetails.phoneNumber);
        nameOnCardView.setText(paymentRequest.cardDetails.nameOnCard);
        // amount must hold a numeric string, because Double.valueOf throws on null or non-numeric
        // text. For example, "5000" becomes 5000.0 and is then formatted with the card's currency.
        amountView.setText(formatAmount(Double.valueOf(paymentRequest.cardDetails.amount), paymentRequest.cardDetails.currency));

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning true with no items added leaves the options menu empty.
        return true;
    }

    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_done:

                // Done leaves the flow for homeActivity.
                openScreenClearTask(homeActivity.class, Boolean.TRUE);
                break;
        }

    }

    @Override
    public void onBackPressed() {
    }


}
