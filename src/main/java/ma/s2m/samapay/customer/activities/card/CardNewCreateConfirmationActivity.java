/*
 * Shows a read-only summary of AppState's newCardRequest as step two of four and leads to PIN
 * entry. initViews reads the product and account program names, printed name, card type label,
 * limit and currency code, so the previous screen must have set all of them. Confirm opens
 * PinActivity, and cancel goes back.
 */
package ma.s2m.samapay.customer.activities.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.model.AppState;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.global.PinActivity;
import ma.s2m.samapay.customer.config.AppConstants;

public class CardNewCreateConfirmationActivity extends BaseActivity {

    public void openPinActivity() {
        final Intent intent = new Intent(this, PinActivity.class);
        // Passes the navigation extra this screen received on to the PIN screen.
        intent.putExtra(AppConstants.extraNav, getIntent().getStringExtra(AppConstants.extraNav));
        // Tags the PIN request with the service name "create_new_card".
        intent.putExtra(AppConstants.extraService, "create_new_card");
        startActivity(intent);
    }

    public void initViews() {
        //Setup layout
        setContentView(R.layout.activity_card_create_new_card_confirmation);
        setupToolbar();
        setTitle(R.string.nav_item_create_new_card);
        showStepsHeader(4, 2, getString(R.string.msg_step_confirmation));

        //Load here all resources
        TextView productText = (TextView) findViewById(R.id.tv_model_card_product);
        TextView accountProgramText = (TextView) findViewById(R.id.tv_model_account_program);
        TextView printedNameText = (TextView) findViewById(R.id.tv_model_name_to_be_printed);
        TextView cardTypeText = (TextView) findViewById(R.id.tv_model_card_type);
        TextView topupAmountText = (TextView) findViewById(R.id.tv_model_default_topup_amount);
        TextView defaultCurrencyText = (TextView) findViewById(R.id.tv_model_default_currency);

        // product and accountProgram are objects whose name is read, so both must be set. The
        // limit is shown as Money text, such as "EUR 0.00".
        productText.setText(AppState.getInstance().newCardRequest.product.name);
        accountProgramText.setText(AppState.getInstance().newCardRequest.accountProgram.name);
        printedNameText.setText(AppState.getInstance().newCardRequest.cardName);
        cardTypeText.setText(AppState.getInstance().newCardRequest.cardTypeLabel);
        topupAmountText.setText(AppState.getInstance().newCardRequest.limit.toString());
        defaultCurrencyText.setText(AppState.getInstance().newCardRequest.currencyCode);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                openPinActivity();
                break;
            case R.id.btn_cancel:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
}
