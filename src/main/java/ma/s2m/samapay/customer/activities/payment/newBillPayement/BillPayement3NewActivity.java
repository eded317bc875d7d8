/*
 * Shows the bills returned by the inquiry with running totals of the checked amounts, their fees
 * and the amount to pay, and forwards the checked bills with the inquiry parameters to the next
 * step. Outside edit mode, the list comes from AccountRepository's voucher result and the
 * parameters come from the "nav" extra. In edit mode, the list comes from the "changedList" extra.
 * Editing a bill opens an edit screen with the whole list, and its result replaces the list and
 * recomputes the totals.
 */
package ma.s2m.samapay.customer.activities.payment.newBillPayement;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.AccountRepository;
import app.model.ProductItem;
import app.model.VoucherResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.global.RecyclerViewConfigurer;
import ma.s2m.samapay.customer.utils.BillListAdapter;

public class BillPayement3NewActivity extends BaseActivity implements View.OnClickListener, BillListAdapter.BillTotalsListener {

    /**
     * The list that is shown and handed to the edit screen. Its items are replaced when an edit
     * returns.
     */
    private VoucherResult      billList;
    /**
     * Starts as a new VoucherResult in initViews. Outside edit mode, onCreate replaces it with the
     * repository's inquiry result, and billList points at the same object.
     */
    private VoucherResult      emptyBillList;
    private RecyclerView        billsRecycler;
    private Map<String, String> navParams;
    private BillListAdapter     billsAdapter;
    public TextView             totalCheckedAmountView;
    public TextView             totalCheckedFeeView;
    public TextView             totalToPayView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        // The previous screen sets editMode false before its inquiry, and only then is the list
        // taken from the repository.
        if (!AccountRepository.getInstance().editMode) {
            emptyBillList   = AccountRepository.getInstance().voucherResult;
            billList        = emptyBillList;

            RecyclerViewConfigurer.configure(this, billsRecycler);

            // With no items, no adapter is made, so continue does nothing and the totals keep
            // their initial text.
            if (billList.getItems() != null) {
                billsAdapter = new BillListAdapter(billList.getItems(), this);
                billsRecycler.setAdapter(billsAdapter);
                billsAdapter.setTotalsListener(this);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onPayloadVerified(String payload, String code) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCheckedAmountChanged(double totalCheckedAmount) {
        // Locale.US fixes the grouping comma and the dot decimal, so 1234.5 shows as "1,234.50"
        // followed by the currency.
        totalCheckedAmountView.setText(String.format(Locale.US, "%,3.02f", totalCheckedAmount) + " " + AccountRepository.getInstance().currency);
    }

    @Override
    public void onTotalToPayChanged(double totalToPay) {
        totalToPayView.setText(String.format(Locale.US, "%,3.02f", totalToPay) + " " + AccountRepository.getInstance().currency);
    }

    @Override
    public void onCheckedFeeChanged(double totalFee) {
        totalCheckedFeeView.setText(String.format(Locale.US, "%,3.02f", totalFee) + " " + AccountRepository.getInstance().currency);
    }

    @Override
    public void onTotalsChanged(double totalCheckedAmount, double totalFee, double totalToPay) {
        totalCheckedAmountView.setText(String.format(Locale.US, "%,3.02f", totalCheckedAmount) + " " + AccountRepository.getInstance().currency);
        totalCheckedFeeView.setText(String.format(Locale.US, "%,3.02f", totalFee) + " " + AccountRepository.getInstance().currency);
        totalToPayView.setText(String.format(Locale.US, "%,3.02f", totalToPay) + " " + AccountRepository.getInstance().currency);
    }

    @Override
    public void onBillEditRequested(ProductItem bill) {
        // Passes the tapped bill and the full list. onActivityResult reads the updated list back
        // from the "changedList" extra.
        Intent data = new Intent(BillPayement3NewActivity.this,EditBillNewActivity.class);
        data.putExtra("objDate", bill);
        data.putExtra("listDate", (Serializable) billList.getItems());
        startActivityForResult(data,2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 2 is acted on; the request code is not checked. The adapter gets the new
        // list, and refreshTotals recomputes the sums.
        if(resultCode == 2) {
            billList.setItems((ArrayList<ProductItem>) data.getSerializableExtra("changedList"));
            billsAdapter.updateItems(billList.getItems());
            billsAdapter.notifyDataSetChanged();
            billsAdapter.refreshTotals();
        }
    }

    /**
     * Goes on only when an adapter exists and at least one bill is checked. The checked bills and
     * navParams go to the next step.
     */
    public void submitSelectedBills() {

        if (billsAdapter != null) {
            if (billsAdapter.getCheckedItems().size() != 0)
                openScreenWithListAndMap(BillPayement4NewActivity.class,billsAdapter.getCheckedItems(), navParams);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_continue:
                submitSelectedBills();
                break;
        }
    }

    public void initViews() {
        setContentView(R.layout.activity_new_billpayment_3);
        setupToolbar();
        setTitle(R.string.bill_payment_nav);
        showStepsHeader(6, 3, getString(R.string.bills_list));

        // navParams is filled only outside edit mode; in edit mode it stays null.
        if(!(AccountRepository.getInstance().editMode)){
            navParams = new HashMap<>();
            navParams = (Map<String,String>) getIntent().getSerializableExtra("nav");
        }

        emptyBillList               = new VoucherResult();
        billsRecycler               = findViewById(R.id.recycler_view);

        totalCheckedAmountView      = findViewById(R.id.totalCheckedAmount);
        totalCheckedFeeView         = findViewById(R.id.totalCheckedFee);
        totalToPayView              = findViewById(R.id.totalToPay);

        // The initial text uses plain double concatenation, so it reads "0.0" until the first
        // totals callback writes the two-decimal format.
        totalCheckedAmountView.setText(0.0 + " "+AccountRepository.getInstance().currency);
        totalCheckedFeeView.setText(0.0 + " "+AccountRepository.getInstance().currency);
        totalToPayView.setText(0.0 + " " + AccountRepository.getInstance().currency);

        if(AccountRepository.getInstance().editMode){
            // In edit mode the list comes from the "changedList" extra; billList holds it for the
            // edit screen and its result.
            billList = emptyBillList;
            billList.setItems((ArrayList<ProductItem>) getIntent().getSerializableExtra("changedList"));
            billsAdapter = new BillListAdapter(billList.getItems(), this);
            // The recycler is set up directly here, while onCreate uses RecyclerViewConfigurer
            // outside edit mode.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            billsRecycler.setLayoutManager(layoutManager);
            billsRecycler.setItemAnimator(new DefaultItemAnimator());
            billsRecycler.setAdapter(billsAdapter);
            billsAdapter.setTotalsListener(this);
        }
    }
}
