/*
 * Confirmation step for a transfer to a typed third-party card. It reads the TransferRequest built
 * by TransferThirdCard1Activity from AppState, shows the masked source and destination numbers,
 * the amount, the source balance and the fee text, and tags the request as type "101". Cancel goes
 * back; confirm opens PinActivity with the shared "transfercard" service key.
 */
package ma.s2m.samapay.customer.activities.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.model.AppState;
import app.model.TransferRequest;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.global.PinActivity;
import ma.s2m.samapay.customer.config.AppConstants;

public class TransferThirdCard2Activity extends BaseActivity {

    public void populateConfirmation() {
        setContentView(R.layout.activity_transfer_third_card2);
        setupToolbar();
        setTitle(R.string.third_card_transfert_nav);
        // Step 2 of the same 4-step header used by the entry screen.
        showStepsHeader(4, 2, getString(R.string.msg_step_confirmation));

        TransferRequest transferRequest = AppState.getInstance().transferRequest;

        TextView transferFromView = (TextView) findViewById(R.id.transfer_from_card);
        TextView transferToView = (TextView) findViewById(R.id.transfer_to_card);
        TextView transferAmountView = (TextView) findViewById(R.id.transfer_amount);
        // Only the source balance is shown. The destination account built on the entry screen
        // carries just a card number.
        TextView transferFromAmountView = (TextView) findViewById(R.id.transfer_from_amount);
        TextView transferFeeTypeView = (TextView) findViewById(R.id.transfer_fee_type);

        transferFromView.setText(BaseActivity.fillMask(transferRequest.sourceCard.card.getNumber(), AppConstants.maskedCardPattern));
        transferToView.setText(BaseActivity.fillMask(transferRequest.destinationCard.card.getNumber(), AppConstants.maskedCardPattern));
        transferAmountView.setText(transferRequest.amount.toString());
        transferFromAmountView.setText(transferRequest.sourceCard.balance.toString());
        transferFeeTypeView.setText(transferRequest.feeDescription);

        // "101" sets this request apart from the inter-card flow, which stores "100" under the
        // same service key. The value is written onto the object held in AppState.
        transferRequest.transferType = "101";
    }

    public void goToPin() {
        Intent i = new Intent(this, PinActivity.class);
        i.putExtra(AppConstants.extraNav, getString(R.string.third_card_transfert_nav));
        i.putExtra(AppConstants.extraService, "transfercard");
        startActivity(i);
    }

    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_cancel:
                onBackPressed();
                break;
            case R.id.btn_confirm:
                goToPin();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        populateConfirmation();
    }
}
