/*
 * Shows the final, fourth step of a QR payment from the TransferRequest held in AppState: the
 * merchant account and name, the amount, the currency, the reference number and the QR data.
 * setupViews reads the request once in onCreate and copies each field into its view. Back presses
 * are ignored, so the Done button, which opens the home screen, is the only way out.
 */
package ma.s2m.samapay.customer.activities.qrcode;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import app.model.AppState;
import app.model.TransferRequest;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;

public class QrCodeCompletedActivity extends BaseActivity {
    private TextView merchantAccountView;
    private TextView merchantNameView;
    private TextView merchantPhoneView;
    private TextView transferAmountView;
    private TextView currencyView;
    private TextView rnnView;
    private TextView transferReferenceView;

    private TransferRequest transaction;

    /**
     * Returns true without adding any items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();


    }

    @Override
    public void onBackPressed() {
        // Do nothing to prevent going back
    }

    /**
     * Needs the request that the earlier steps left in AppState. It is read once, so later changes
     * to AppState do not reach these views, and a null request would fail at the first setText.
     */
    public void setupViews() {
        setContentView(R.layout.activity_qrcode_payment_completed);
        setupToolbar();
        setTitle(R.string.qrcodepayment);
        showStepsHeader(4, 4, getString(R.string.msg_step_done));

        // Loading the data

        transaction = AppState.getInstance().transferRequest;

        transferReferenceView = (TextView) findViewById(R.id.transfer_reference);

        merchantAccountView = (TextView) findViewById(R.id.merchant_account);
        merchantNameView = (TextView) findViewById(R.id.merchant_name);
        merchantPhoneView = (TextView) findViewById(R.id.merchant_phone);

        rnnView = (TextView) findViewById(R.id.rnn);

        transferAmountView = (TextView) findViewById(R.id.transfer_amount);
        currencyView = (TextView) findViewById(R.id.currency);


        merchantAccountView.setText(transaction.merchantAccount);
        merchantNameView.setText(transaction.merchantName);
        merchantPhoneView.setText(transaction.merchantAccountId);

        transferAmountView.setText(transaction.qrAmount);
        rnnView.setText(transaction.referenceNumber);


        transferReferenceView.setText(transaction.qrData);
        currencyView.setText(transaction.currency);
    }

    /**
     * Handles only the Done button, which calls openScreenClearTask with homeActivity and true.
     * Other ids do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                openScreenClearTask(homeActivity.class, true);
                break;


        }
    }


}
