/*
 * Shows the final step, 4 of 4, of a join transaction: the service, reference number, amount and,
 * if there is one, a secret code, all read from AppState.selectedJoinRecord. The title comes from
 * the extraNav intent extra set by the screen that opened this one. The Done button returns to the
 * transaction list in a cleared task.
 */
package ma.s2m.samapay.customer.activities.join;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.AccountRecord;
import app.model.AppState;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;

public class JoinAction4Activity extends BaseActivity {
    TextView serviceView;
    TextView rrnView;
    TextView amountView;
    TextView secretCodeView;
    LinearLayout secretCodeLayout;

    public void populateViews() {
        setContentView(R.layout.activity_join_action_4);
        setupToolbar();

        setTitle( getIntent().getStringExtra(AppConstants.extraNav) );
        showStepsHeader( 4, 4, getString(R.string.msg_step_done) );

        // Up navigation is turned off so that, after the final step, the only way forward is the
        // Done button.
        if ( getSupportActionBar() != null ) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        serviceView = (TextView)findViewById(R.id.model_service);
        rrnView = (TextView)findViewById(R.id.model_rrn);
        amountView = (TextView)findViewById(R.id.model_amount);
        secretCodeView = (TextView)findViewById(R.id.model_secret_code);
        TextView secretCodeViewTxt = (TextView)findViewById(R.id.model_secret_code_txt);
        secretCodeLayout = (LinearLayout)findViewById(R.id.layout5);

        // Must already be set by an earlier screen; a null record, or a null secretCode below,
        // would throw here.
        AccountRecord accountRecord = AppState.getInstance().selectedJoinRecord;

        rrnView.setText( accountRecord.referenceNumber );
        serviceView.setText( getMessageByCode("service_" + accountRecord.type) );
        amountView.setText( formatAmount(accountRecord.amount, accountRecord.currency) );
        // If the secret code is empty, the row is set to INVISIBLE instead of GONE, so it still
        // takes up its space and the layout does not shift.
        if ( !accountRecord.secretCode.isEmpty() ) {
            secretCodeView.setText(accountRecord.secretCode);
            secretCodeLayout.setVisibility(View.VISIBLE);
        }
        else {
            secretCodeLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void onClick( View view ) {
        switch ( view.getId() ) {
            case R.id.btn_done:
                // Clears the task so the finished flow's screens cannot be reached again with
                // Back.
                openScreenClearTask( JoinTransactionsActivity.class, Boolean.TRUE );
                return;
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        populateViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so no menu entries appear on this screen.
        return true;
    }
}
