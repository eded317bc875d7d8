/*
 * Step 2 of the virtual card flow. It shows the details that EcommerceCard put into the AppState
 * PaymentRequest and lets the user confirm or go back. Confirm starts PinActivity with the flow
 * title and a service key as extras. Cancel uses the normal back behaviour to return to the form.
 * The protected view fields are bound and filled in showConfirmDetails, which onCreate calls once.
 */
package ma.s2m.samapay.customer.activities.ecommerceCrd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.model.AppState;
import app.model.PaymentRequest;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.global.PinActivity;
import ma.s2m.samapay.customer.config.AppConstants;

public class EcommerceCardConfirm extends BaseActivity  {

    protected TextView denominationView;
    protected TextView amountView;
    protected TextView nameOnCardView;
    protected TextView phoneView;
    protected TextView firstNameView;
    protected TextView lastNameView;
    protected TextView middleNameView  ;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showConfirmDetails();
    }


    public void showConfirmDetails() {
        setContentView(R.layout.ecomercecard_confirm);
        setupToolbar();
        setTitle(R.string.card_virtual);
        showStepsHeader(4, 2, getString(R.string.msg_step_confirmation));

        // The precondition is that EcommerceCard.submitCardDetails has stored the request. If it
        // is null, the cardDetails reads below fail.
        final PaymentRequest paymentRequest = AppState.getInstance().paymentRequest;


        denominationView = (TextView) findViewById(R.id.t1);
        firstNameView = (TextView) findViewById(R.id.t2);
        middleNameView = (TextView) findViewById(R.id.t3);
        lastNameView = (TextView) findViewById(R.id.t4);
        phoneView = (TextView) findViewById(R.id.t5);
        nameOnCardView = (TextView) findViewById(R.id.tv_name_on_card);


        denominationView.setText(paymentRequest.cardDetails.name);
        firstNameView.setText(paymentRequest.cardDetails.firstName);
        middleNameView.setText(paymentRequest.cardDetails.middleName);
        lastNameView.setText(paymentRequest.cardDetails.lastName);
        phoneView.setText(paymentRequest.cardDetails.phoneNumber);
        nameOnCardView.setText(paymentRequest.cardDetails.nameOnCard);


        amountView = (TextView) findViewById(R.id.amount);
        // The amount is either the denomination's fixed value or the typed one, and either way it
        // must parse as a number here.
        amountView.setText(formatAmount(Double.valueOf(paymentRequest.cardDetails.amount), paymentRequest.cardDetails.currency));
    }

    public void openPinScreen() {
        Intent pin = new Intent(this, PinActivity.class);
        pin.putExtra(AppConstants.extraNav, getString(R.string.card_virtual));
        // The service key literal is sent as it is, so changing its spelling changes the value
        // PinActivity receives.
        pin.putExtra(AppConstants.extraService, "ecoomerceCard");
        startActivity(pin);
    }

    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                openPinScreen();
                break;
            case R.id.btn_cancel:
                // Cancel behaves like the back key, leaving this screen for the one before it.
                this.onBackPressed();
                break;
        }
    }

}
