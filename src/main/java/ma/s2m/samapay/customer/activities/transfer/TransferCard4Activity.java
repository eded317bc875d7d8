/*
 * Shows the final summary of a card transfer held in AppState.transferRequest: status, source and
 * destination card numbers masked with fillMask, reference number, amount and fee description. The
 * status text switches to a waiting message only when the request reports it is not done;
 * otherwise the layout's own text stays. Back navigation and the up arrow are disabled, so the
 * done button, which opens homeActivity through openScreenClearTask, is the way out.
 */
package ma.s2m.samapay.customer.activities.transfer;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import app.model.AppState;
import app.model.TransferRequest;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;
import ma.s2m.samapay.customer.config.AppConstants;

public class TransferCard4Activity extends BaseActivity {

    public void initViews() {
        setContentView(R.layout.activity_transfer_4);
        setupToolbar();
        setTitle(getIntent().getStringExtra(AppConstants.extraNav));
        showStepsHeader(4, 4, getString(R.string.msg_step_done));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        TextView transferStatus = (TextView)findViewById(R.id.transaction_status);
        TextView fromCard = (TextView)findViewById(R.id.transfer_from_card);
        TextView toCard = (TextView)findViewById(R.id.transfer_to);
        TextView rrn = (TextView)findViewById(R.id.transfer_rrn);
        TextView amount = (TextView)findViewById(R.id.transfer_amount);
        TextView transferCode = (TextView)findViewById(R.id.transfer_memo);

        // transferRequest must have been set by an earlier step; a null request or null card here
        // throws at the first field access.
        TransferRequest data = AppState.getInstance().transferRequest;
        if(!data.isDone())
            transferStatus.setText(getText(R.string.msg_transaction_waiting));

        rrn.setText(data.referenceNumber);
        fromCard.setText(fillMask(data.sourceCard.card.getNumber(), AppConstants.maskedCardPattern));
        // A destination whose number equals the fixed all-fives literal that
        // TransferCareemCard1Activity assigns is shown with a fixed label instead of a masked
        // number.
        toCard.setText(data.destinationCard.card.getNumber().equalsIgnoreCase("5555555555555555")?"Careem Card":fillMask(data.destinationCard.card.getNumber(), AppConstants.maskedCardPattern));
        amount.setText(data.amount.toString());
        transferCode.setText(data.feeDescription);
    }

    @Override
    public void onBackPressed() {
        // allow no return
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_done:
                openScreenClearTask(homeActivity.class, true);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Overrides without calling super and adds no items.
        return true;
    }
}
