/*
 * Shows a read-only confirmation of the payment stored in AppState.paymentRequest: source card
 * number and balance, biller name, bill number, amount and memo. onCreate only binds the layout
 * and fills the views, so the request, its sourceCard, biller, bill and amount must all be set
 * before this screen opens. Confirm opens PinActivity with the bill payment title and the
 * "payment" service extra; cancel goes back.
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

public class BillPayment2Activity extends BaseActivity {

    protected TextView billNumberView;
    protected TextView billerView;
    protected TextView amountView;
    protected TextView memoView;
    protected TextView fromView;
    protected TextView fromAmountView;


    public void bindConfirmation() {
        setContentView(R.layout.activity_billpayment_2);
        setupToolbar();
        setTitle(R.string.bills_nav);
        PaymentRequest paymentRequest = AppState.getInstance().paymentRequest;

        showStepsHeader(4, 2, getString(R.string.msg_step_confirmation));

        fromView = (TextView) findViewById(R.id.model_from);
        fromAmountView = (TextView) findViewById(R.id.model_from_amount);

        billerView = (TextView) findViewById(R.id.model_biller);
        billNumberView = (TextView) findViewById(R.id.model_bill_number);
        amountView = (TextView) findViewById(R.id.model_amount);
        memoView = (TextView) findViewById(R.id.model_memo);

        // The card number is shown as stored, without the mask used on the picker screen.
        fromView.setText(paymentRequest.sourceCard.card.getNumber());
        // The balance is converted to a double and formatted with the card's own currency.
        fromAmountView.setText(formatAmount(paymentRequest.sourceCard.balance.getAmount().doubleValue(),
                paymentRequest.sourceCard.currency));

        billerView.setText(paymentRequest.biller.name);
        billNumberView.setText(paymentRequest.bill.billNumber);
        // Reads the request-level amount, not bill.amount.
        amountView.setText(paymentRequest.amount.toString());
        memoView.setText(paymentRequest.memo);
    }

    // Initiate final Operation
    public void startPin() {
        Intent intent = new Intent(BillPayment2Activity.this, PinActivity.class);
        intent.putExtra(AppConstants.extraNav, getString(R.string.bill_payment_nav));
        // PinActivity receives the navigation title and the "payment" service name as extras.
        intent.putExtra(AppConstants.extraService, "payment");
        startActivity(intent);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                startPin();
                break;
            case R.id.btn_cancel:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindConfirmation();
    }
}
