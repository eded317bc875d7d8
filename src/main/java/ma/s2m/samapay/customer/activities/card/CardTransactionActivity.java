/*
 * Shows one card transaction: the transaction the list screen stored as AppState's
 * selectedTransaction before opening this screen. The rrn field shows remarks, the commission
 * field shows the balance, and a negative amount is coloured red.
 */
package ma.s2m.samapay.customer.activities.card;

import android.os.Bundle;
import android.widget.TextView;

import app.model.AppState;
import app.model.TransactionEntry;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;

/**
 * Show the details of the selected card transaction
 */
public class CardTransactionActivity extends BaseActivity {

    private TransactionEntry transaction;

    void initViews() {
        // The transaction is read before the layout is set. It must be non-null, because every
        // field below dereferences it.
        transaction = AppState.getInstance().selectedTransaction;
        //Setup layout
        setContentView(R.layout.activity_card_transaction);
        setupToolbar();
        setTitle(R.string.transactions_nav);

        TextView subjectText = findViewById(R.id.model_subject);
        TextView amountText = findViewById(R.id.model_amount);
        TextView dateText = findViewById(R.id.model_date);
        TextView authCodeText = findViewById(R.id.model_auth_code);
        TextView rrnText = findViewById(R.id.model_rrn);
        TextView commissionText = findViewById(R.id.model_commission);

        subjectText.setText(transaction.description);
        dateText.setText(formatDate(transaction.date));
        rrnText.setText(transaction.remarks);
        authCodeText.setText(transaction.approvalCode);
        // Only negative amounts change colour. Other amounts keep the colour from the layout.
        if (transaction.amount.isNegative()) {
            amountText.setTextColor(getResources().getColor(R.color.color_red));
        }
        amountText.setText("" + transaction.amount.toString());
        // The commission label is filled from the transaction's balance.
        commissionText.setText(transaction.balance.toString());
    }

    /**
     * On create method
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
}
