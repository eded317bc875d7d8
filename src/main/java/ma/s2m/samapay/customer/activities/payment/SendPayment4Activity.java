/*
 * Final "done" step of the payment flow: it shows the result of the PaymentRequest held in
 * AppState, including its reference number. populateViews reads that shared request, switches the
 * status text when the request is not completed, and fills the detail views. Back presses are
 * swallowed and the Up arrow is hidden, so the done button is the only way out; it sends the user
 * to the home screen.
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

/**
 * Done.
 */
public class SendPayment4Activity extends BaseActivity {

    TextView amountView;
    TextView memoView;
    TextView fromView;
    TextView agentNumberView;
    TextView rrnView;
    TextView statusView;

    /**
     * Modify layout and set request details
     */
    public void populateViews() {
        setContentView(R.layout.activity_sendpayment_4);

        setTitle(R.string.transactions_nav);
        // Each setTitle replaces the one before it, so the send-payment title is the one shown.
        setTitle(R.string.send_payment_nav);
        // The header marks this as step four of four.
        showStepsHeader(4, 4, getString(R.string.msg_step_done));
        if (getSupportActionBar() != null) {
            // Hiding the Up arrow removes the toolbar's way back. The null check covers layouts
            // without an action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        statusView = (TextView) findViewById(R.id.transaction_status);
        fromView = (TextView) findViewById(R.id.model_from);
        agentNumberView = (TextView) findViewById(R.id.model_agent_number);
        rrnView = (TextView) findViewById(R.id.model_rrn);
        amountView = (TextView) findViewById(R.id.model_amount);
        memoView = (TextView) findViewById(R.id.model_memo);

        PaymentRequest pendingRequest = AppState.getInstance().paymentRequest;
        // The waiting message replaces the layout's status text while the request has no
        // reference yet.
        if (!pendingRequest.isCompleted()) {
            statusView.setText(getText(R.string.msg_transaction_waiting));
        }
        // If the request is not completed, referenceNumber may be unset, and the field then shows
        // no text.
        rrnView.setText(pendingRequest.referenceNumber);
        fromView.setText(pendingRequest.sourceCard.accountNumber.getValue());
        agentNumberView.setText(pendingRequest.agentNumber);
        amountView.setText(pendingRequest.amount.toString());
        memoView.setText(pendingRequest.memo);
    }

    /**
     * Back presses are ignored on purpose, and super is not called, so the activity stays on
     * screen.
     */
    @Override
    public void onBackPressed() {
        // nope, can't go back from here
    }

    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_done:
                // This is the only exit from this screen, and it leads to the home activity.
                openScreenClearTask(homeActivity.class, Boolean.TRUE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        populateViews();
    }

    /**
     * Returns true without inflating anything, so the menu this screen shows is empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

}
