/*
 * Lists the join transactions that are waiting for validation, inside the navigation drawer.
 * onCreate inflates the list layout, links a TransactionAdapter to the transactions list and asks
 * a ServiceRequestTask for the list of account id "0". The response comes back in
 * onPayloadVerified, which parses it and refills the adapter. Tapping a row stores that record in
 * AppState and opens JoinTransactionActivity. Pressing back twice within three seconds clears the
 * session and returns to login.
 */
package ma.s2m.samapay.customer.activities.join;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.model.AccountRecord;
import app.model.AccountRepository;
import app.model.AppState;
import app.presenter.ServiceRequestTask;

import java.util.ArrayList;
import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.NavigationDrawerActivity;
import ma.s2m.samapay.customer.activities.global.AlertsActivity;
import ma.s2m.samapay.customer.activities.global.NewsActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;

public class JoinTransactionsActivity extends NavigationDrawerActivity implements AdapterView.OnItemClickListener {
    ListView listView;
    TransactionAdapter adapter;
    ServiceRequestTask presenter = null;

    /**
     * Set by the first back press and cleared by a delayed task three seconds later; a second back
     * press during that window logs out.
     */
    boolean backPressedOnce = false;

    private String accountId = "0";

    List<AccountRecord> transactions = new ArrayList<>();

    @Override
    public void onPayloadVerified( String jsonResponse, String code ) {
        // The field is pointed at the newly parsed list, while the adapter keeps the list it was
        // built with, which ArrayAdapter uses as its own storage. clear followed by addAll copies
        // the new records into that storage in the same order, so the field and the adapter show
        // matching positions for onItemClick.
        transactions = presenter.parseJoinTransactionsPage( jsonResponse );
        adapter.clear();
        adapter.addAll( transactions );
    }

    void initPresenter() {
        presenter = new ServiceRequestTask(this);
        // The request is sent for the fixed accountId value held in the field.
        presenter.joinTransactionsList(this.accountId);
    }

    @Override
    public void onBackPressed() {
        if ( drawerLayout.isDrawerOpen(Gravity.START )) {
            drawerLayout.closeDrawer( Gravity.START );
        }
        else {
            // For example, a press at 0 s shows the warning and a press at 2 s logs out; a second
            // press at 4 s finds the flag reset and shows the warning again. This logout clears
            // AccountRepository without sending a logout request.
            if ( backPressedOnce ) {
                AccountRepository.clear();
                getCustomApp().redirectToLogin();
            }
            else {
                Toast.makeText( this, getResources().getString(R.string.home_logout_warning), Toast.LENGTH_SHORT).show();
                backPressedOnce = true;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 3000);
            }
        }
    }

    public void onClick( View view ) {
        switch ( view.getId() ) {
            case R.id.btn_footer_1:
                openScreen(homeActivity.class);
                return;

            case R.id.btn_footer_2:
                openScreen(NewsActivity.class);
                return;

            case R.id.btn_footer_3:
                openScreen(AlertsActivity.class);
                return;
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setTitle( R.string.transaction_to_validate_nav );

        // The layout is inflated into the drawer's contentContainer, and the adapter is attached
        // before initPresenter, so a response always has an adapter to fill.
        getLayoutInflater().inflate(R.layout.activity_join_transactions, contentContainer );

        adapter = new TransactionAdapter(this, transactions);
        listView = (ListView)findViewById(R.id.join_transactions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        LinearLayout footerButton=(LinearLayout)findViewById(R.id.btn_footer_4);
        // The fourth footer button is highlighted with color_4, and lower down its icon and label
        // are changed, to mark this screen in the footer.
        footerButton.setBackgroundColor( getResources().getColor(R.color.color_4) );

        initPresenter();

        ImageView footerImg=(ImageView)findViewById(R.id.imageView4);
        TextView footerTxt=(TextView)findViewById(R.id.action4_txt);
        footerImg.setImageDrawable(getResources().getDrawable(R.drawable.success1));
        footerTxt.setText(getText(R.string.msg_validate_transactions));
    }

    /** {@inheritDoc} */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the transactions field, which matches the adapter's order after
        // each refill in onPayloadVerified.
        AppState.getInstance().selectedJoinRecord = transactions.get(position);
        openScreen(JoinTransactionActivity.class);
    }

    public class TransactionAdapter extends ArrayAdapter<AccountRecord> {
        TransactionAdapter(Context context, List<AccountRecord> record) {
            super(context, 0, record);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and only inflates a new one when it is not;
            // each row shows the service label, account number and formatted amount of its record.
            if (convertView == null) {
                convertView  = LayoutInflater.from(getContext()).inflate(R.layout.list_join_account_item, null);
            }
            TextView nameView = (TextView)convertView.findViewById(R.id.model_name);
            TextView accountNumberView = (TextView)convertView.findViewById(R.id.model_account_number);
            TextView amountView = (TextView)convertView.findViewById(R.id.model_amount);

            AccountRecord record = getItem(position);
            if (record != null) {
                nameView.setText(getMessageByCode("service_" + record.type));
                accountNumberView.setText(record.accountNumber);
                amountView.setText(formatAmount(record.amount, record.currency));
            }
            return convertView;
        }
    }
}
