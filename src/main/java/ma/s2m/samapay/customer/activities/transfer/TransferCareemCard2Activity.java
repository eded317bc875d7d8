/*
 * Confirmation step showing the pending transfer from AppState.transferRequest: masked source
 * card, a fixed label for the destination, the amount, the source card's balance and the chosen
 * fee description. initViews also sets the request's transferType to "101" whenever the screen is
 * built. Confirm opens PinActivity with the navigation title and the "transfercard" service name
 * as extras; cancel calls onBackPressed.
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

public class TransferCareemCard2Activity extends BaseActivity {

    public void initViews() {
        setContentView(R.layout.activity_transfer_careem_card2);
        setupToolbar();
        setTitle(R.string.careem_card_transfert_nav);
        showStepsHeader(4, 2, getString(R.string.msg_step_confirmation));

        TransferRequest data = AppState.getInstance().transferRequest;

        TextView fromCard = (TextView) findViewById(R.id.transfer_from_card);
        TextView toCard = (TextView) findViewById(R.id.transfer_to_card);
        TextView amount = (TextView) findViewById(R.id.transfer_amount);
        TextView rest = (TextView) findViewById(R.id.transfer_from_amount);
        TextView feeType = (TextView) findViewById(R.id.transfer_fee_type);

        fromCard.setText(fillMask(data.sourceCard.card.getNumber(), AppConstants.maskedCardPattern));
        toCard.setText("Careem card");
        amount.setText(data.amount.toString());
        // Shows the source balance as stored, with the transfer amount not taken off.
        rest.setText(data.sourceCard.balance.toString());
        feeType.setText(data.feeDescription);
        // Set on the shared request object, so the value stays on it even if the user cancels
        // here.
        data.transferType = "101";
    }

    public void openPinScreen() {
        Intent request = new Intent(this, PinActivity.class);
        request.putExtra(AppConstants.extraNav, getString(R.string.careem_card_transfert_nav));
        request.putExtra(AppConstants.extraService, "transfercard");
        startActivity(request);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                openPinScreen();
                break;
            case R.id.btn_cancel:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
}
