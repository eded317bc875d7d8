/*
 * Lists the bills of the biller held in AppState.paymentRequest and lets the user pick one to pay.
 * onCreate first calls setupList, which empties the shared AccountRepository bill list and builds
 * the adapter on it. It then calls requestBills(0), which starts a BillTask with the biller id,
 * bill reference, bill number, "P" and the offset. onPayloadVerified parses the reply through that
 * same task and then either shows an info dialog for an empty result or refills the adapter.
 * Tapping a row stores that bill, sets the payment amount to its remaining amount and opens
 * BillPayment2Activity.
 */
package ma.s2m.samapay.customer.activities.card;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.model.AccountRepository;
import app.model.AppState;
import app.model.BillDetails;
import app.presenter.BillTask;

import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.payment.BillPayment2Activity;

public class BillerBillsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    ListView billsList;
    BillAdapter adapter;
    /**
     * Created by requestBills and reused by onPayloadVerified to parse the reply. It stays null
     * until the first request is made.
     */
    BillTask billRequest = null;

    @Override
    public void onPayloadVerified(String payload, String code) {
        // Relies on the task built in requestBills, so it needs a request to have run first. The
        // parsed bills are then read from AccountRepository.
        billRequest.parseBills(payload);
        // With no bills, an info dialog appears whose OK button only closes it. The list stays
        // empty because setupList cleared the bills.
        if (AccountRepository.getInstance().bills.size()==0) {
            AlertDialog.Builder msg_alert = new AlertDialog.Builder(this);
            msg_alert.setTitle(R.string.msg_info);
            msg_alert.setMessage(getResources().getString(R.string.bills_list_empty));
            msg_alert.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            msg_alert.create().show();
        }
        else {
            // The rows are replaced with the repository bills, so row i corresponds to
            // bills.get(i) in onItemClick.
            adapter.clear();
            adapter.addAll(AccountRepository.getInstance().bills);
        }
    }

    /**
     * The offset is sent as decimal text, so 0 becomes "0". paymentRequest.biller and
     * paymentRequest.bill must already be set, since their id, reference and number are read here.
     */
    void requestBills(int offset) {
        billRequest = new BillTask(this);
        billRequest.loadBillerBills(AppState.getInstance().paymentRequest.biller.billerId, AppState.getInstance().paymentRequest.bill.billRef, AppState.getInstance().paymentRequest.bill.billNumber, "P", "" + offset);
    }

    void setupList() {
        try {
            setContentView(R.layout.activity_biller_bills);
            setupToolbar();
            setTitle(R.string.bills_nav);
            showStepsHeader(4, 1, getString(R.string.bills_list));
            billsList = (ListView) findViewById(R.id.biller_bills);

        } catch (Exception e) {
            e.getMessage();
        }

        // The repository list is emptied and then handed to the adapter as its backing list. Rows
        // and AccountRepository bills are therefore the same list object.
        AccountRepository.getInstance().bills.clear();
        adapter = new BillAdapter(this, AccountRepository.getInstance().bills);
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
     * Stores the selected bill and opens its details
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes straight into the repository list. This matches the clicked row
        // because the adapter is built on that list.
        AppState.getInstance().selectedBill = AccountRepository.getInstance().bills.get(position);
        AppState.getInstance().paymentRequest.bill = AppState.getInstance().selectedBill;
        // The amount to pay is the bill's remaining amount, whereas the history screen uses the
        // amount already paid.
        AppState.getInstance().paymentRequest.amount = AppState.getInstance().paymentRequest.bill.remainingAmount;
        openScreen(BillPayment2Activity.class);
    }

    /**
     * Bills adapter Internal Class
     *
     * Provides the bill rows of the bills list view
     */
    private class BillAdapter extends ArrayAdapter<BillDetails> {

        BillAdapter(Context context, List<BillDetails> bills) {
            super(context, 0, bills);
        }

        /**
         * Inflates list_biller_bill_item when needed and fills it with the bill number,
         * its date, its due, paid and remaining amounts.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is given. Every field is set again below so the
            // row does not keep another bill's values. The exception is a null item, where the old
            // values stay.
            View bill = convertView;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                bill = inflater.inflate(R.layout.list_biller_bill_item, null);
            }
            TextView mSign = bill.findViewById(R.id.transaction_sign);
            TextView mTitle = bill.findViewById(R.id.transaction_title);
            TextView mDate = bill.findViewById(R.id.transaction_date);
            TextView mDueAmount = bill.findViewById(R.id.transaction_due_amount);
            TextView mPaidAmount = bill.findViewById(R.id.transaction_paid_amount);
            TextView mAmount = bill.findViewById(R.id.transaction_amount);

            // Fill the views with the details of the current bill
            BillDetails b = getItem(position);
            if (b != null) {
                mTitle.setText(b.billNumber);
                mDate.setText(b.issueDate);
                // Due shows totalAmount. The paid label and the amount label both show b.amount.
                mDueAmount.setText(b.totalAmount.toString());
                mPaidAmount.setText(b.amount.toString());
                mAmount .setText(b.amount.toString());
                mDueAmount.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                mPaidAmount.setTextColor(getResources().getColor(R.color.fontColorMenu1));
                mAmount.setTextColor(getResources().getColor(R.color.colorPrimary_1));
                mSign.setBackgroundColor(getResources().getColor(R.color.gris_bg));
            }
            return bill;
        }
    }
}
