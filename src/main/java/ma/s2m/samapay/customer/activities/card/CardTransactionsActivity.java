/*
 * Lists the selected card's transactions, one page at a time. onCreate empties AccountRepository's
 * cardTransactions and asks for page 0. Each reply is parsed by CardTask, and the adapter is then
 * refilled with the whole repository list. When scrolling stops with the last row in view, the
 * next page number is worked out from how many entries are held. That page is requested while the
 * repository's transactionCount is non-zero. Tapping a row stores it as AppState's
 * selectedTransaction and opens the detail screen.
 */
package ma.s2m.samapay.customer.activities.card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.model.AccountRepository;
import app.model.AppState;
import app.model.TransactionEntry;
import app.presenter.CardTask;

import java.util.ArrayList;
import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;

public class CardTransactionsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    ListView transactionsList;
    TransactionAdapter adapter;
    /**
     * A new task is created for every page request.
     */
    CardTask cardService = null;

    @Override
    public void onPayloadVerified(String data, String code) {
        // The adapter wraps its own list, not the repository's. Clearing it therefore does not
        // touch cardTransactions, and addAll then shows every entry the repository holds.
        cardService.parseTransactionList(data);

        adapter.clear();
        adapter.addAll(AccountRepository.getInstance().cardTransactions);
    }

    /**
     * Uses the card number of AppState's selectedCard, so a card must be selected before this
     * screen opens.
     */
    void loadTransactions(int page) {
        cardService = new CardTask(this);

        cardService.loadCardTransactions(AppState.getInstance().selectedCard.card.getNumber(), page);
    }

    /**
     * Make layout setup here
     */
    void initViews() {
        List<TransactionEntry> transactions = new ArrayList<>();
        //Setup layout
        setContentView(R.layout.activity_card_transactions);
        setupToolbar();
        setTitle(R.string.transactions_nav);

        transactionsList = (ListView) findViewById(R.id.card_transactions);

        // Empties the shared list so the page count starts from zero and rows from an earlier card
        // do not appear.
        AccountRepository.getInstance().cardTransactions.clear();
        adapter = new TransactionAdapter(this, transactions);
        transactionsList.setAdapter(adapter);
        transactionsList.setOnItemClickListener(this);
        transactionsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The last row is in view when the last visible position, less headers and
                    // footers, reaches count minus one. For example, with 10 rows and position 9
                    // visible, 9 ≥ 9, so a load starts.
                    if (transactionsList.getLastVisiblePosition() - transactionsList.getHeaderViewsCount() -
                            transactionsList.getFooterViewsCount() >= (adapter.getCount() - 1)) {
                        // Pages hold 10 entries; a partial page still counts as one
                        int page = AccountRepository.getInstance().cardTransactions.size() / 10;
                        // For example, 25 entries give 25 / 10 = 2 with remainder 5, so page 3 is
                        // asked for. 20 entries give page 2.
                        if (AccountRepository.getInstance().cardTransactions.size() % 10 != 0) {
                            page++;
                        }
                        // A transactionCount of zero stops further requests and shows the
                        // no_more_data toast.
                        if (AccountRepository.getInstance().transactionCount != 0) {
                            loadTransactions(page);
                        } else
                            Toast.makeText(CardTransactionsActivity.this,getString(R.string.no_more_data),Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        // Runs after initViews, so the adapter exists before the first reply is handled.
        loadTransactions(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes the repository list directly. The adapter shows that list in
        // the same order, and no header rows are added.
        final TransactionEntry transaction = AccountRepository.getInstance().cardTransactions.get(position);

        //Set here selected transaction on global AppState
        AppState.getInstance().selectedTransaction = transaction;

        openScreen(CardTransactionActivity.class);
    }

    /**
     * Card transaction adapter
     */
    public class TransactionAdapter extends ArrayAdapter<TransactionEntry> {
        /**
         * The resource id is 0 because getView inflates its own row layout.
         */
        TransactionAdapter(Context context, List<TransactionEntry> transactionEntries) {
            super(context, 0, transactionEntries);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and a new row is inflated only when none is given.
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_account_transaction_item, null);

            TextView subjectText = (TextView) convertView.findViewById(R.id.transaction_sign);
            TextView titleText = (TextView) convertView.findViewById(R.id.transaction_title);
            TextView dateText = (TextView) convertView.findViewById(R.id.transaction_date);
            TextView amountText = (TextView) convertView.findViewById(R.id.transaction_amount);

            TransactionEntry entry = getItem(position);
            if (entry != null) {
                titleText.setText(entry.description);
                dateText.setText(formatDate(entry.date));

                boolean isDebit = entry.amount.isNegative();

                amountText.setText(entry.amount.toString());

                // The colour is set both ways because a recycled row may still be red from an
                // earlier debit.
                if (isDebit)
                    amountText.setTextColor(getResources().getColor(R.color.color_red));
                else
                    amountText.setTextColor(dateText.getTextColors());
            }
            return convertView;
        }
    }
}
