/*
 * Shows the result of a loan payment. It reads the PaymentRequest from AppState and shows the
 * reference number, the source account, the loan number, the amount and the memo. The status text
 * switches to a waiting message when the request is not completed. Back is ignored, and done
 * returns to the home screen with the task cleared.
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

public class LoanPayment4Activity extends BaseActivity {

    // stores view references
    TextView statusView;
    TextView fromView;
    TextView amountView;
    TextView loanNumberView;
    TextView memoView;
    TextView rrnView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    public void initViews() {
        setContentView(R.layout.activity_loanpayment_4);
        this.setupToolbar();
        this.setTitle(R.string.loan_payment_nav);
        // Step four of four marks this as the final screen.
        this.showStepsHeader(4, 4, this.getString(R.string.msg_step_done));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        statusView = findViewById(R.id.transaction_status);
        fromView = findViewById(R.id.model_from);
        loanNumberView = findViewById(R.id.model_loan_number);
        rrnView = findViewById(R.id.model_rrn);
        amountView = findViewById(R.id.model_amount);
        memoView = findViewById(R.id.model_memo);
        PaymentRequest paymentRequest = AppState.getInstance().paymentRequest;
        // A completed request keeps the status text from the layout. Any other request shows the
        // waiting message.
        if (!paymentRequest.isCompleted()) {
            statusView.setText(getText(R.string.msg_transaction_waiting));
        }
        // Shows whatever referenceNumber holds on the request at this point.
        rrnView.setText(paymentRequest.referenceNumber);
        fromView.setText(paymentRequest.sourceCard.accountNumber.getValue());
        loanNumberView.setText(paymentRequest.loanNumber);
        amountView.setText(paymentRequest.amount.toString());
        memoView.setText(paymentRequest.memo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items gives an empty options menu.
        return true;
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on the result screen
    }

    /**
     * Only the done button is handled; it leaves through openScreenClearTask to the home screen.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_done: {
                openScreenClearTask(homeActivity.class, true);
            }
            break;
        }
    }
}
