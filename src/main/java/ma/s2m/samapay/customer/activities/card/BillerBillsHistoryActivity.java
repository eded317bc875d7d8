/*
 * Lists past bills of the biller held in AppState.paymentRequest and opens the details of the one
 * tapped. onCreate first calls setupList, which empties the shared AccountRepository bill list and
 * wraps it in a BillHistoryAdapter. It then calls requestBills(0), which asks a BillTask for the
 * bills with "H" as the fourth argument. onPayloadVerified parses the reply with that same task
 * and refills the adapter. A tap stores the bill and its paid amount in AppState and opens
 * BillerBillHistoryActivity, which reads them back.
 */
package ma.s2m.samapay.customer.activities.card;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.model.AccountRepository;
import app.model.AppState;
import app.model.BillDetails;
import app.presenter.BillTask;

import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;

public class BillerBillsHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    ListView billsList;
    BillHistoryAdapter adapter;
    /**
     * Built by requestBills and used by onPayloadVerified to parse the reply. It is null until the
     * first request.
     */
    BillTask billRequest = null;

    @Override
    public void onPayloadVerified(String payload, String code) {
        // Parses with the task from requestBills and then replaces the rows with the repository
        // bills. This screen shows no dialog for an empty result, so an empty reply just leaves
        // the list empty.
        billRequest.parseBills(payload);
        adapter.clear();
        adapter.addAll(AccountRepository.getInstance().bills);
    }

    void requestBills(int offset) {
        billRequest = new BillTask(this);
        // This is the same call the payable list makes, except the fourth argument is "H" instead
        // of "P". The offset goes as text, so 0 becomes "0".
        billRequest.loadBillerBills(AppState.getInstance().paymentRequest.biller.billerId, AppState.getInstance().paymentRequest.bill.billRef, AppState.getInstance().paymentRequest.bill.billNumber, "H", "" + offset);
    }

    void setupList() {
        setContentView(R.layout.activity_biller_bills);
        setupToolbar();
        setTitle(R.string.bills_history_nav);
        showStepsHeader(3, 2, getString(R.string.bills_list));
        billsList = (ListView) findViewById(R.id.biller_bills);

        // The cleared repository list becomes the adapter's backing list, which keeps rows
        // index-aligned with AccountRepository bills for onItemClick.
        AccountRepository.getInstance().bills.clear();
        adapter = new BillHistoryAdapter(this, AccountRepository.getInstance().bills);
        billsList.setAdapter(adapter);
        billsList.setOnItemClickListener(this);
    }

    /**
     * Click handler declared in the layout; no button triggers an action here.
     */
    public void onClick(View v) {

        int id = v.getId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupList();
        requestBills(0);
    }

    /**
     * Bill item click callback
     * Implement AdapterView.OnItemClickListener
     *
     * Stores the selected bill and opens its history details
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppState.getInstance().selectedBill = AccountRepository.getInstance().bills.get(position);
        AppState.getInstance().paymentRequest.bill = AppState.getInstance().selectedBill;
        // Uses the amount already paid, which BillerBillHistoryActivity shows again as the amount.
        AppState.getInstance().paymentRequest.amount = AppState.getInstance().paymentRequest.bill.amount;
        openScreen(BillerBillHistoryActivity.class);
    }

    private class BillHistoryAdapter extends ArrayAdapter<BillDetails> {

        BillHistoryAdapter(Context context, List<BillDetails> bills) {
            super(context, 0, bills);
        }

        /**
         * Inflates list_biller_bill_item when needed and fills it with the bill number,
         * its date, the paid/due amounts and an icon telling whether it is partially paid.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // The recycled row is reused when given. Each field below is set on every call, except
            // when the item is null, where the previous values remain.
            View bill = convertView;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                bill = inflater.inflate(R.layout.list_biller_bill_item, null);
            }
            TextView mSign = bill.findViewById(R.id.transaction_sign);
            TextView mTitle = bill.findViewById(R.id.transaction_title);
            TextView mDate = bill.findViewById(R.id.transaction_date);
            TextView mAmount = bill.findViewById(R.id.transaction_amount);
            ImageView mPaidIcon = bill.findViewById(R.id.img_partial);

            // Fill the views with the details of the current bill
            BillDetails b = getItem(position);
            if (b != null) {
                mTitle.setText(b.billNumber);
                mDate.setText(b.issueDate);
                // Shows the currency unit followed by paid over total in minor units. A paid
                // amount of 5000 against a total of 10000 reads "<unit> 5000/10000".
                mAmount .setText(b.amount.getCurrencyUnit() + " " + b.amount.getAmountMinorLong() + "/" + b.totalAmount.getAmountMinorLong());
                // The partial icon appears only when the paid amount is strictly below the total.
                // So 5000 against 10000 gives partial, while 10000 against 10000, or more paid,
                // gives ok.
                if (b.amount.isLessThan(b.totalAmount)){
                    mPaidIcon.setImageDrawable(getResources().getDrawable(R.drawable.partial));
                }
                else {
                    mPaidIcon.setImageDrawable(getResources().getDrawable(R.drawable.ok));
                }
                mAmount.setTextColor(getResources().getColor(R.color.color_green));
                mSign.setBackgroundColor(getResources().getColor(R.color.gris_bg));
            }
            return bill;
        }
    }
}
