/*
 * Confirmation step for a transfer between the user's own cards. It reads the TransferRequest that
 * an earlier screen left in AppState, shows both masked card numbers, both balances, the amount
 * and the fee text, and tags the request as type "100". Cancel goes back; confirm opens
 * PinActivity.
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

public class TransferInterCard2Activity extends BaseActivity {

    /**
     * PinActivity gets the screen title and the service key "transfercard". The third-card flow
     * passes the same service key, so the two flows differ only in the transferType stored on the
     * shared request.
     */
    public void goToPin() {
        Intent i = new Intent(this, PinActivity.class);
        i.putExtra(AppConstants.extraNav, getString(R.string.inter_card_transfert_nav));
        i.putExtra(AppConstants.extraService, "transfercard");
        startActivity(i);
    }

    public void populateConfirmation() {
        setContentView(R.layout.activity_transfer_inter_card2);
        setupToolbar();
        setTitle(R.string.inter_card_transfert_nav);
        // Marks this screen as step 2 of 4 in the step header.
        showStepsHeader(4, 2, getString(R.string.msg_step_confirmation));

        // The request must already be stored in AppState before this screen opens; with none
        // there, the lines below throw a NullPointerException.
        TransferRequest transferRequest = AppState.getInstance().transferRequest;

        TextView transferFromView = (TextView) findViewById(R.id.transfer_from_card);
        TextView transferToView = (TextView) findViewById(R.id.transfer_to);
        TextView transferFromAmountView = (TextView) findViewById(R.id.transfer_from_amount);
        TextView transferToAmountView = (TextView) findViewById(R.id.transfer_to_amount);
        TextView transferAmountView = (TextView) findViewById(R.id.transfer_amount);
        TextView transferFeeTypeView = (TextView) findViewById(R.id.transfer_fee_type);

        // Card numbers are passed through maskedCardPattern so only part of each number is shown.
        transferFromView.setText(BaseActivity.fillMask(transferRequest.sourceCard.card.getNumber(), AppConstants.maskedCardPattern));
        transferToView.setText(BaseActivity.fillMask(transferRequest.destinationCard.card.getNumber(), AppConstants.maskedCardPattern));
        transferFromAmountView.setText(transferRequest.sourceCard.balance.toString());
        transferToAmountView.setText(transferRequest.destinationCard.balance.toString());
        transferAmountView.setText(transferRequest.amount.toString());
        transferFeeTypeView.setText(transferRequest.feeDescription);
        // The tag is written onto the object held in AppState, not a copy made here, so the type
        // stays with the request after this screen.
        transferRequest.transferType = "100";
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
