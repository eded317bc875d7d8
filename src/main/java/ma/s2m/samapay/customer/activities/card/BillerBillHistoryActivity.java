/*
 * Shows one past bill of the chosen biller as a read-only detail page. onCreate calls
 * showBillDetails, which inflates the bill layout and hides the amount field, the continue button
 * and three rows while showing three others. It then fills the labels from the shared AppState. It
 * reads selectedBill and paymentRequest.biller, so the history list must have stored both before
 * opening this screen. It writes the bill back into paymentRequest.bill and the bill's paid amount
 * into paymentRequest.amount.
 */
package ma.s2m.samapay.customer.activities.card;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.AppState;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.utils.CustomTextView;

public class BillerBillHistoryActivity extends BaseActivity {

    void showBillDetails() {
        setContentView(R.layout.activity_biller_bill_history);
        setupToolbar();
        setTitle(R.string.bills_history_nav);
        showStepsHeader(3, 3, getString(R.string.bill_details));

        TextView mTvBiller = (TextView) findViewById(R.id.tv_model_biller);
        TextView mTvBillNumber = (TextView) findViewById(R.id.tv_model_bill_number);
        TextView mTvBillAuthCode = (TextView) findViewById(R.id.tv_model_auth_code);
        TextView mTvBillIssueDate = (TextView) findViewById(R.id.tv_model_issue_date);
        TextView mTvBillDueDate = (TextView) findViewById(R.id.tv_model_due_date);
        TextView mTvDueAmount = (TextView) findViewById(R.id.tv_model_due_amount);
        TextView mTvPaidAmount = (TextView) findViewById(R.id.tv_model_paid_amount);
        TextView mTvBillCommission = (TextView) findViewById(R.id.tv_model_commission);
        TextView mTvBillAmount = (TextView) findViewById(R.id.tv_model_amount);
        EditText mEtBillAmount = (EditText) findViewById(R.id.et_model_amount);
        TextView mTvSubBiller = (CustomTextView) findViewById(R.id.customTextView15);

        // With the amount field and continue button gone, this layout only displays values and
        // offers no way to pay from here.
        mEtBillAmount.setVisibility(View.GONE);
        Button mBtnBillContinue = (Button) findViewById(R.id.btn_continue);
        mBtnBillContinue.setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.layout45)).setVisibility(View.VISIBLE);
        ((LinearLayout)findViewById(R.id.layout2)).setVisibility(View.VISIBLE);
        ((LinearLayout)findViewById(R.id.layout67)).setVisibility(View.VISIBLE);
        ((LinearLayout)findViewById(R.id.layout6)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.layout10)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.layout33)).setVisibility(View.GONE);

        // The bill is copied into the payment request first because every label below reads it
        // through paymentRequest. If selectedBill is null, the first read after this line throws.
        AppState.getInstance().paymentRequest.bill = AppState.getInstance().selectedBill;
        mTvBillNumber.setText(AppState.getInstance().paymentRequest.bill.billNumber);
        mTvBillAuthCode.setText(AppState.getInstance().paymentRequest.bill.authCode);
        mTvSubBiller.setText(AppState.getInstance().paymentRequest.biller.subBillerName);
        mTvBillIssueDate.setText(AppState.getInstance().paymentRequest.bill.issueDate);
        // Due shows the bill's totalAmount and paid shows its amount. Calling toString on either
        // throws if that amount is null.
        mTvDueAmount.setText(AppState.getInstance().paymentRequest.bill.totalAmount.toString());
        mTvPaidAmount.setText(AppState.getInstance().paymentRequest.bill.amount.toString());
        mTvBiller.setText(AppState.getInstance().paymentRequest.biller.name);
        mTvBillDueDate.setText(AppState.getInstance().paymentRequest.bill.dueDate);

        // The amount to show is the paid amount, the same value the history list stores on click.
        // It is set here again and then displayed in the amount label.
        AppState.getInstance().paymentRequest.amount = AppState.getInstance().selectedBill.amount;
        mTvBillAmount.setText(AppState.getInstance().paymentRequest.amount.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBillDetails();
    }

}
