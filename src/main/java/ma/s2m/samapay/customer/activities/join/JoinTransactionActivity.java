/*
 * Confirmation screen, step 2 of 4, for one join transaction taken from
 * AppState.selectedJoinRecord; it shows the service, account number, details and amount. The two
 * action buttons pass to PinActivity with a service code of "joinactivate" or "joindelete" and the
 * screen title as the navigation label, and cancel returns to the previous screen.
 */
package ma.s2m.samapay.customer.activities.join;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.model.AccountRecord;
import app.model.AppState;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.global.PinActivity;
import ma.s2m.samapay.customer.config.AppConstants;

public class JoinTransactionActivity extends BaseActivity {
    protected TextView messageView;
    protected TextView serviceView;
    protected TextView amountView;
    protected TextView accountNumberView;

    public void populateViews() {
        setContentView(R.layout.activity_join_transaction);
        setupToolbar();

        setTitle( R.string.transaction_to_validate_nav );
        // Four steps in total, with this confirmation as the second.
        showStepsHeader( 4, 2, getString(R.string.msg_step_confirmation) );

        AccountRecord accountRecord = AppState.getInstance().selectedJoinRecord;

        serviceView = (TextView)findViewById(R.id.model_service);
        accountNumberView = (TextView)findViewById(R.id.model_account_number);
        messageView = (TextView)findViewById(R.id.model_message);
        amountView = (TextView)findViewById(R.id.model_amount);

        // The label is looked up by a code built from the record type: a type of X looks up
        // "service_X".
        serviceView.setText( getMessageByCode("service_" + accountRecord.type) );
        amountView.setText( formatAmount(accountRecord.amount, accountRecord.currency) );
        messageView.setText( accountRecord.details);
        accountNumberView.setText( (accountRecord.accountNumber) );

    }

    public void onClick( View view ) {
        // The intent is built before the switch, but only the two action buttons start it; cancel
        // just goes back.
        Intent intent = new Intent( this, PinActivity.class );
        switch ( view.getId() ) {
            case R.id.btn_cancel:
                onBackPressed();
                return;

            case R.id.btn_action_1:
                intent.putExtra(AppConstants.extraNav, getString(R.string.transaction_to_validate_nav));
                // PinActivity receives this service code in extraService, which tells it to act on
                // the selected record once the PIN is entered.
                intent.putExtra(AppConstants.extraService, "joinactivate");
                startActivity( intent );
                return;

            case R.id.btn_action_2:
                intent.putExtra(AppConstants.extraNav, getString(R.string.transaction_to_validate_nav));
                intent.putExtra(AppConstants.extraService, "joindelete");
                startActivity( intent );
                return;
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        populateViews();
    }
}
