/*
 * Shows the receipt of a finished bill payment as the last of four steps, reading every value from
 * the shared AppState.paymentRequest that the earlier steps filled in. The screen keeps the user
 * in place: the up arrow is hidden, back does nothing, and only the done button moves on, to the
 * home screen.
 */
package ma.s2m.samapay.customer.activities.payment;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import app.model.AppState;
import app.model.PaymentRequest;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;
import ma.s2m.samapay.customer.config.AppConstants;

public class BillPayment4Activity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        populateView();
    }


    public void populateView() {
        setContentView(R.layout.activity_billpayment_4);
        setupToolbar();
        setTitle(R.string.msg_step_done);
        showStepsHeader(4, 4, getString(R.string.msg_step_done));
        // getSupportActionBar may return null, hence the guard. Hiding the up arrow leaves the
        // done button as the only way off this screen.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        TextView txtFrom = findViewById(R.id.model_from),
                txtBillNo = findViewById(R.id.tv_model_bill_number),
                txtAuth = findViewById(R.id.tv_model_auth_code),
                txtBillerCode = findViewById(R.id.customTextView15),
                txtissueDate = findViewById(R.id.tv_model_issue_date),
                txtDueAmount = findViewById(R.id.tv_model_due_amount),
                txtPaidAmount = findViewById(R.id.tv_model_paid_amount),
                txtBiller = findViewById(R.id.tv_model_biller),
                txtDueDate = findViewById(R.id.tv_model_due_date),
                txtAmount = findViewById(R.id.tv_model_amount),
                txtCommission = findViewById(R.id.tv_model_commission),
                txtTransactionsId = findViewById(R.id.tv_model_transaction_id);

        // Precondition: paymentRequest and its sourceCard, bill, biller, amount and commission are
        // all set. A null among them throws NullPointerException while the screen is built.
        PaymentRequest transaction = AppState.getInstance().paymentRequest;

        txtTransactionsId.setText(transaction.referenceNumber);
        txtFrom.setText(fillMask(transaction.sourceCard.accountNumber.getValue(), AppConstants.maskedCardPattern));
        txtBillNo.setText(AppState.getInstance().paymentRequest.bill.billNumber);
        txtAuth.setText(AppState.getInstance().paymentRequest.bill.authCode);
        txtBillerCode.setText(AppState.getInstance().paymentRequest.biller.billerId);
        txtissueDate.setText(AppState.getInstance().paymentRequest.bill.label);
        txtDueAmount.setText(AppState.getInstance().paymentRequest.bill.totalAmount.toString());
        txtPaidAmount.setText(AppState.getInstance().paymentRequest.bill.amount.toString());
        txtBiller.setText(AppState.getInstance().paymentRequest.biller.name);
        txtDueDate.setText(AppState.getInstance().paymentRequest.bill.dueDate);
        // The total shown is the request amount plus the bill commission. Money.plus needs both in
        // one currency, e.g. SYP 100.00 plus SYP 5.00 gives SYP 105.00.
        txtAmount.setText(AppState.getInstance().paymentRequest.amount.plus(
                AppState.getInstance().paymentRequest.bill.commission).toString());
        txtCommission.setText(AppState.getInstance().paymentRequest.bill.commission.toString());
    }


    /**
     * Left empty without calling super, so the back button neither closes this receipt nor returns
     * to the payment steps.
     */
    @Override
    public void onBackPressed() {
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true with nothing inflated, so no menu items appear.
        return true;
    }


    public void onClick(View v) {
        // Only the done button acts; any other id falls to the empty default.
        switch (v.getId()) {
            case R.id.btn_done:
                openScreenClearTask(homeActivity.class, Boolean.TRUE);
                break;
            default:
                break;
        }
    }

}
