/*
 * Shows the top-up for confirmation as the second of four steps, reading the PaymentRequest that
 * the first step stored in AppState. It displays the masked source card, its balance, the
 * operator, amount, commission, total and phone. Cancel runs the back handling, and confirm opens
 * PinActivity so the PIN can be entered.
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

public class Etopup2Activity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        populateView();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                onBackPressed();
                break;
            case R.id.btn_confirm:
                openPin();
                break;
            default:
                break;
        }
    }

    public void populateView() {
        setContentView(R.layout.activity_etopup_2);
        setupToolbar();
        setTitle(R.string.etopup_nav);
        showStepsHeader(4, 2, getString(R.string.msg_step_confirmation));
        // Precondition: sourceCard, amount, commission and phone were set by the previous step.
        // The total is the amount plus the commission in one currency, e.g. SYP 250.00 and SYP
        // 15.00 give SYP 265.00.
        PaymentRequest transaction = AppState.getInstance().paymentRequest;
        TextView txtFrom = findViewById(R.id.model_from),
                txtFromAmount = findViewById(R.id.model_from_amount),
                txtCommission = findViewById(R.id.tv_model_commission),
                txtOperator = findViewById(R.id.model_operator),
                txtAmount = findViewById(R.id.model_amount),
                txtPhone = findViewById(R.id.et_model_phone),
                txtTotalAmount = findViewById(R.id.tv_model_total_amount);
        txtFrom.setText(fillMask(transaction.sourceCard.accountNumber.getValue(), AppConstants.maskedCardPattern));
        txtFromAmount.setText(transaction.sourceCard.balance.toString());
        txtOperator.setText(transaction.operatorName);
        txtAmount.setText(transaction.amount.toString());
        txtCommission.setText(transaction.bill.commission.toString());
        txtTotalAmount.setText(transaction.amount.plus(transaction.bill.commission).toString());
        txtPhone.setText(transaction.phone);
    }

    //Open pinActivity to input pin

    public void openPin() {
        // The extras pass PinActivity the screen title and the service name etopup. This screen is
        // not finished here, so it stays beneath the PIN screen.
        Intent intent = new Intent(Etopup2Activity.this, PinActivity.class);
        intent.putExtra(AppConstants.extraNav, getString(R.string.etopup_nav));
        intent.putExtra(AppConstants.extraService, "etopup");
        startActivity(intent);
    }
}
