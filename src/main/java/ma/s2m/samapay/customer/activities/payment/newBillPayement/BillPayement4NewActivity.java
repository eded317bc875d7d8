/*
 * Shows the confirmation step, step 4 of 6, of a bill payment. initViews reads a bill list under
 * the nav extra and a string map under mapData from the launching intent. It lists the bills
 * through BillConfirmListAdapter and fills three totals from the two sum helpers. When the
 * continue button is clicked, the same list and map go on to PinActivity with the nav title and
 * the billPayement service name. onCreate runs initViews before exerciseMoney.
 */
package ma.s2m.samapay.customer.activities.payment.newBillPayement;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ProductItem;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.global.PinActivity;
import ma.s2m.samapay.customer.config.AppConstants;
import ma.s2m.samapay.customer.utils.BillConfirmListAdapter;

import org.joda.money.BigMoney;
import org.joda.money.CurrencyUnit;
import org.joda.money.Money;

public class BillPayement4NewActivity extends BaseActivity implements View.OnClickListener {


    private RecyclerView recyclerView;
    private List<ProductItem> navList;
    private BillConfirmListAdapter adapter;

    public TextView totalCheckedAmount;
    public TextView totalCheckedFee;
    public TextView totalToPay;

    private Map<String, String> mapData;


    /**
     * Adds up getTotal of every bill as a double. An empty list gives 0, and a null list throws
     * NullPointerException from the loop.
     */
    private double computeTotalAmount(List<ProductItem> listBill) {
        double somme = 0;
        for (ProductItem productItem : listBill) {
            somme = somme + productItem.getTotal();
        }
        return somme;
    }

    /**
     * Sums getFee the same way computeTotalAmount sums totals, so the two results can be added to
     * get the amount to pay.
     */
    private double computeTotalFee(List<ProductItem> listBill) {
        double somme = 0;
        for (ProductItem productItem : listBill) {
            somme = somme + productItem.getFee();
        }
        return somme;
    }

    public void initViews() {
        setContentView(R.layout.activity_new_billpayment_4);
        setupToolbar();
        setTitle(R.string.bill_payment_nav);
        showStepsHeader(6, 4, getString(R.string.msg_step_confirmation));

        // Lifts every StrictMode thread check for the main thread, so disk or network work done on
        // it is not reported.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        mapData = new HashMap<>();
        // The map created just above is replaced by the intent extra, so mapData is null when the
        // launching intent carried no mapData.
        mapData = (Map<String, String>) getIntent().getSerializableExtra("mapData");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        navList = new ArrayList<>();

        // navList is the list that came in under nav. The adapter below and the intent built in
        // startPinActivity both get this same reference.
        navList = (ArrayList<ProductItem>) getIntent().getSerializableExtra("nav");

        adapter = new BillConfirmListAdapter(navList);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        totalCheckedAmount = (TextView) findViewById(R.id.totalCheckedAmount);
        totalCheckedFee = (TextView) findViewById(R.id.totalCheckedFee);
        totalToPay = (TextView) findViewById(R.id.totalToPay);
        ImageView billerLogo = (ImageView) findViewById(R.id.biller_logo);

        // Each total re-reads the nav extra instead of using navList. Example: totals 100.00 and
        // 50.25 with fees 1.5 and 0.5 show 150.25 here. The fee line shows the plain double 2.0
        // because it is concatenated without a format, and the pay line shows 152.25. %,3.02f adds
        // grouping and keeps two decimals, so 1234.5 becomes 1,234.50 in a locale that groups with
        // commas.
        totalCheckedAmount.setText(String.format("%,3.02f", computeTotalAmount((List<ProductItem>) getIntent().getSerializableExtra("nav"))));
        totalCheckedFee.setText("" + computeTotalFee((List<ProductItem>) getIntent().getSerializableExtra("nav")));
        totalToPay.setText(String.format("%,3.02f", (computeTotalAmount((List<ProductItem>) getIntent().getSerializableExtra("nav")) + computeTotalFee((List<ProductItem>) getIntent().getSerializableExtra("nav")))));

    }


    // Exercises joda-money parsing and arithmetic; the results are discarded.
    public void exerciseMoney() {
        Money m1 = Money.parse("USD -23.87");
        Money m2 = Money.parse("USD 77.9");
        Money m3 = Money.parse("USD 38844"); // all digits
        Money m4 = Money.parse("USD 38889.");
        // Trace: -23.87 plus 12.43 is -11.44; minus 2 major units gives -13.44; times 3.5 gives
        // -47.04. That product is exact, so DOWN rounding changes nothing.
        Money m5 = m1.plus(Money.of(CurrencyUnit.of("USD"), 12.43)).minusMajor(2L).multipliedBy(3.5, RoundingMode.DOWN);
        // A value is never greater than itself, so this is false.
        boolean negative = m5.isGreaterThan(m5);
        BigDecimal conversionFactor = new BigDecimal(1);
        // A factor of 1 keeps the amount and only switches the currency to GBP.
        Money convertedMoney = m5.convertedTo(CurrencyUnit.GBP, conversionFactor, RoundingMode.HALF_UP);
        BigMoney more = m5.toBigMoney();
    }

    @Override
    public void onClick(View v) {
        // Only the view with id btn_continue reacts; any other view falls through the switch with
        // no action.
        switch (v.getId()) {
            case R.id.btn_continue:
                startPinActivity();
                break;
        }
    }

    void startPinActivity() {
        // mapData and navList pass through unchanged, but the list goes out under listData, not
        // under nav as it arrived.
        Intent intent = new Intent(this, PinActivity.class);
        intent.putExtra(AppConstants.extraNav, getString(R.string.bill_payment_nav));
        intent.putExtra(AppConstants.extraService, "billPayement");
        intent.putExtra("mapData", (Serializable) mapData);
        intent.putExtra("listData", (Serializable)navList);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        exerciseMoney();
    }


}
