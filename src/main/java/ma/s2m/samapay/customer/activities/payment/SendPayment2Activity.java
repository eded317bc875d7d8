/*
 * Second step of the payment flow, which confirms the PaymentRequest that step one left in
 * AppState. populateViews reads that shared request once and copies the source account number, its
 * balance, the agent number, the amount and the memo into text views. openPinActivity maps the
 * same request field by field into a SendMoneyRequest and stores it in AppState. It then starts
 * PinActivity with extras naming the flow. Cancel just goes back, leaving the stored request in
 * place.
 */
package ma.s2m.samapay.customer.activities.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.model.Account;
import app.model.AppState;
import app.model.PaymentRequest;
import app.model.SendMoneyRequest;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.global.PinActivity;
import ma.s2m.samapay.customer.config.AppConstants;

/**
 * Confirm send money request
 */
public class SendPayment2Activity extends BaseActivity {
    protected TextView amountView;
    protected TextView memoView;
    protected TextView fromView;
    protected TextView agentNumberView;
    protected TextView fromAmountView;


    /**
     * Fill the screen with data
     */
    public void populateViews() {
        setContentView(R.layout.activity_sendpayment_2);
        setupToolbar();
        setTitle(R.string.send_payment_nav);
        showStepsHeader(4, 2, getString(R.string.msg_step_confirmation));
        // Precondition: step one has already stored a request with a source card, because every
        // field read below goes through it.
        PaymentRequest pendingRequest = AppState.getInstance().paymentRequest;

        fromView = (TextView) findViewById(R.id.model_from);
        fromAmountView = (TextView) findViewById(R.id.model_from_amount);
        agentNumberView = (TextView) findViewById(R.id.model_agent_number);
        amountView = (TextView) findViewById(R.id.model_amount);
        memoView = (TextView) findViewById(R.id.model_memo);

        fromView.setText(pendingRequest.sourceCard.accountNumber.getValue());
        // This shows the source account's balance, not the payment amount. It is formatted with
        // the account currency by the same formatAmount call step one uses.
        fromAmountView.setText(formatAmount(pendingRequest.sourceCard.balance.getAmount().doubleValue(), pendingRequest.sourceCard.currency));
        agentNumberView.setText(pendingRequest.agentNumber);
        // Money's text form puts the currency code before the amount, as in the value step one
        // parsed.
        amountView.setText(pendingRequest.amount.toString());
        memoView.setText(pendingRequest.memo);
    }

    /**
     * The next step is always typing a PIN
     */
    public void openPinActivity() {
        // PinActivity's "sendmoney" sends sendMoneyInfo: the request of step 1 in its terms.
        PaymentRequest pendingRequest = AppState.getInstance().paymentRequest;
        SendMoneyRequest sendMoney = new SendMoneyRequest();
        // The Money value is split into a double and a currency code, e.g. "SYP 25.00" becomes
        // amount 25.0 and currency "SYP".
        sendMoney.amount = pendingRequest.amount.getAmount().doubleValue();
        sendMoney.currency = pendingRequest.amount.getCurrencyUnit().getCode();
        sendMoney.account = new Account();
        sendMoney.account.number = pendingRequest.sourceCard.accountNumber.getValue();
        // The agent number entered in step one goes into the beneficiary phone field.
        sendMoney.beneficiaryPhone = pendingRequest.agentNumber;
        // The beneficiary name and the identity fields are sent as empty strings, because this
        // flow has no inputs for them.
        sendMoney.beneficiaryName = "";
        sendMoney.reason = pendingRequest.memo;
        sendMoney.identityType = "";
        sendMoney.identityNumber = "";
        // This must be assigned before the intent is started, since PinActivity reads it from the
        // singleton rather than from the intent.
        AppState.getInstance().sendMoneyInfo = sendMoney;
        Intent intent = new Intent(this, PinActivity.class);
        // The extras tell PinActivity which flow it is confirming. "sendmoney" is the service key
        // for this flow.
        intent.putExtra(AppConstants.extraNav, getString(R.string.send_payment_nav));
        intent.putExtra(AppConstants.extraService, "sendmoney");
        startActivity(intent);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                openPinActivity();
                break;
            case R.id.btn_cancel:
                // Cancel uses ordinary back navigation to return to step one with its fields
                // intact.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set and filled in a single call, so the views are ready as soon as
        // onCreate returns.
        populateViews();
    }

}
