/*
 * Shows the confirmation step of the e-voucher flow. It reads the PaymentRequest that the first
 * step stored in AppState, and shows the source account number and balance, the operator, the
 * amount and the memo. Cancel goes back through onBackPressed. Confirm starts PinActivity with the
 * e-voucher title and the service key "evoucher".
 */
package ma.s2m.samapay.customer.activities.payment;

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

public class Evoucher2Activity extends BaseActivity {

    // stores view references
    protected TextView fromView;
    protected TextView fromAmountView;
    protected TextView operatorView;
    protected TextView amountView;
    protected TextView memoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    /**
     * Needs AppState.paymentRequest to hold a source card with an account number and balance, plus
     * an amount, as set by the first step.
     */
    public void initViews() {
        setContentView(R.layout.activity_etopup_2);
        this.setTitle(R.string.transactions_nav);
        this.setTitle(R.string.evoucher_nav);
        this.showStepsHeader(4, 2, this.getString(R.string.msg_step_confirmation));
        PaymentRequest paymentRequest = AppState.getInstance().paymentRequest;
        fromView = findViewById(R.id.model_from);
        fromAmountView = findViewById(R.id.model_from_amount);
        operatorView = findViewById(R.id.model_operator);
        amountView = findViewById(R.id.model_amount);
        memoView = findViewById(R.id.model_memo);
        fromView.setText(paymentRequest.sourceCard.accountNumber.getValue());
        // The balance is passed as a double, together with the card's currency, to formatAmount.
        fromAmountView.setText(formatAmount(paymentRequest.sourceCard.balance.getAmount().doubleValue(), paymentRequest.sourceCard.currency));
        operatorView.setText(paymentRequest.operatorName);
        // Joda Money's toString puts the currency code before the amount, for example "USD 25.00".
        amountView.setText(paymentRequest.amount.toString());
        memoView.setText(paymentRequest.memo);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel: {
                onBackPressed();
            }
            break;
            case R.id.btn_confirm: {
                startPinConfirmation();
            }
            break;
        }
    }

    /**
     * PinActivity receives only the title and the service key. The request itself stays in
     * AppState for it to use.
     */
    public void startPinConfirmation() {
        Intent intent = new Intent(this, PinActivity.class);
        intent.putExtra(AppConstants.extraNav, getString(R.string.evoucher_nav));
        intent.putExtra(AppConstants.extraService, "evoucher");
        startActivity(intent);
    }
}
