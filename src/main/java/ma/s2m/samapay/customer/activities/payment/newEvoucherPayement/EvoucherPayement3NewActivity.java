package ma.s2m.samapay.customer.activities.payment.newEvoucherPayement;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.BillDetails;
import app.model.FeeQuote;
import app.model.PaymentRequest;
import app.model.AppState;
import app.model.AccountRepository;
import app.presenter.ServiceRequestTask;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.card.BillerBillsHistoryActivity;
import ma.s2m.samapay.customer.activities.global.PinActivity;
import ma.s2m.samapay.customer.config.AppConstants;

import org.joda.money.Money;

/**
 * Activity allowing the confirmation of the evoucher payment details and to check individual amounts.
 */
public class EvoucherPayement3NewActivity extends BaseActivity implements View.OnClickListener {
    private ServiceRequestTask serviceClient;
    private TextView dueAmountView; //amount to be paid
    private TextView titleView; //recap
    private TextView feeView; // payment fee
    private LinearLayout customLayout; //custom fields layout
    private FeeQuote voucherInfo; //details of the transaction
    private Map<String, String> navData;
    private Map<String, String> dynamicFields;

    /**
     * Behaviour after receiving the payload response
     *
     * @see app.presenter.ServiceRequestTask
     */
    @Override
    public void onPayloadVerified(String payload, String code) {
        // The parsed result replaces the empty FeeQuote set in setupScreen; it is what
        // openPinActivity later sends as "listData". The type tag is passed exactly as written.
        voucherInfo = serviceClient.parseFeeQuote(payload,"EVOUVHER");
        // The US locale fixes a comma for grouping and a dot for decimals on any device, so 1234.5
        // shows as "1,234.50". The currency comes from the first card, so at least one card must
        // exist.
        dueAmountView.setText(String.format(Locale.US, "%,3.02f", voucherInfo.getAmount()) + " " +  AccountRepository.getInstance().cards.get(0).currency);
        // fixed fee plus a percentage of the amount, kept between the minimum and maximum fee
        double fee = voucherInfo.getBaseFee() + voucherInfo.getAmount() * voucherInfo.getRate().floatValue() / 100.0;
        // The fee is the one PinActivity sends. With fixed 10, amount 1000 and rate 1.5, the fee
        // is 10 + 15 = 25.0. With a minimum of 30 the result is 30.0. The minimum is tested first.
        if (fee < voucherInfo.getMinFee()) {
            fee = voucherInfo.getMinFee();
        } else if (fee > voucherInfo.getMaxFee()) {
            fee = voucherInfo.getMaxFee();
        }
        // The fee is shown as a plain double ("25.0"), unlike the two-decimal amount.
        feeView.setText(fee + " " +  AccountRepository.getInstance().cards.get(0).currency);
    }

    /**
     * Adding custom-fields in View
     *
     * @param fields Map of custom-fields required for each biller
     */
    public void addCustomFields(Map<String, String> fields) {
        // This one params object is shared by the key and value views. Its weight of 1 gives each
        // column half of the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        final int separatorHeight = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.dimen_1);
        final int mTop = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.dimen_15);
        final int mBottom = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.dimen_4);
        params.setMargins(0, mTop, 0, mBottom);

        // Each entry adds a key/value row and then a separator, in the map's iteration order; a
        // HashMap gives no fixed order. The map must not be null; an empty map adds nothing.
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            LinearLayout myLayout = new LinearLayout(this);
            LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            myLayout.setLayoutParams(newParams);
            myLayout.setTop(mTop);
            myLayout.setBottom(mBottom);
            myLayout.setOrientation(LinearLayout.HORIZONTAL);

            TextView keyView = new TextView(this);
            TextView valueView = new TextView(this);
            keyView.setLayoutParams(params);
            keyView.setText(entry.getKey());
            valueView.setLayoutParams(params);
            valueView.setGravity(Gravity.END);
            valueView.setText(entry.getValue());

            myLayout.addView(keyView);
            myLayout.addView(valueView);
            // Adding line separator
            View separator = new View(this);
            separator.setBackgroundResource(R.color.color_6);
            // The separator height comes from dimen_1. The top margin of 4 is in raw pixels, not
            // dp.
            LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, separatorHeight);
            separatorParams.setMargins(0, 4, 0, 0);
            separator.setLayoutParams(separatorParams);

            //adding new line to view
            customLayout.addView(myLayout);
            customLayout.addView(separator);

        }
    }

    /**
     * Initiate the service task
     */
    public void initService(Map<String, String> navData) {
        // The answer to this request arrives in onPayloadVerified, which fills in the amount and
        // fee.
        serviceClient = new ServiceRequestTask(this);
        serviceClient.evoucherInquiry(navData);
    }

    /**
     * Go to PinActivity and send the necessary data
     */
    public void openPinActivity() {
        Intent pinIntentAct = new Intent(this, PinActivity.class);
        pinIntentAct.putExtra(AppConstants.extraNav, getString(R.string.evoucher_nav));
        pinIntentAct.putExtra(AppConstants.extraService, "evoucherPayement");
        pinIntentAct.putExtra("mapData", (Serializable) navData);
        // Until onPayloadVerified has run, this is the empty FeeQuote from setupScreen.
        pinIntentAct.putExtra("listData", voucherInfo);
        startActivity(pinIntentAct);
    }

    /**
     * Presentation of activity screen
     */
    public void setupScreen() {
        setContentView(R.layout.activity_new_evoucher_result);
        setupToolbar();
        setTitle(R.string.evoucher_nav);
        // This screen is step 3 of 5.
        showStepsHeader(5, 3, getString(R.string.msg_step_confirmation));

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // The extras are read only when online. Offline, navData and dynamicFields stay null.
        if (!AccountRepository.getInstance().offlineMode) {
            navData = new HashMap<String, String>();
            navData = (Map<String, String>) getIntent().getSerializableExtra("nav");

            dynamicFields = new HashMap<String, String>();
            dynamicFields = (Map<String, String>) getIntent().getSerializableExtra("dynamicFields");
        }

        voucherInfo = new FeeQuote();
        dueAmountView = (TextView) findViewById(R.id.evoucher_dueAmount);
        feeView = (TextView) findViewById(R.id.evoucherFee);
        titleView = (TextView) findViewById(R.id.recap_title);
        titleView.setText(R.string.msg_confirmation);

        ImageView biller_logo = (ImageView) findViewById(R.id.biller_logo);
        customLayout = findViewById(R.id.customLayout);

        ImageView imgView = (ImageView) findViewById(R.id.biller_logo);
        customLayout = findViewById(R.id.customLayout);
        // Offline, dynamicFields is null and there are no custom fields to add.
        if (dynamicFields != null)
            addCustomFields(dynamicFields);
    }

    /**
     * Behaviour after a view is clicked
     *
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_continue) {
            openPinActivity();
        }
    }

    /**
     * Creation of activity
     *
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupScreen();
        // The request is sent only when online, so offline the amount and fee views are never
        // filled.
        if (!AccountRepository.getInstance().offlineMode) {
            initService(navData);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Behaviour after each menu item is clicked
     *
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return item.getItemId() == R.id.toolbar_menu_1 ?
                openBillsHistory() : super.onOptionsItemSelected(item);
    }

    /**
     * Transfer to BillerBillsHistoryActivity
     */
    private boolean openBillsHistory() {

        PaymentRequest request = new PaymentRequest();
        request.bill = new BillDetails();
        // AppState and the request hold the same BillDetails instance, so the amount set below
        // shows in both.
        AppState.getInstance().billDetails = request.bill;
        // Joda Money parses text of the form "<currency code> <amount>", hence the space before
        // 1.0.
        request.bill.amount = Money.parse(AppConstants.currency.toString() + " 1.0");
        request.code = "1";
        AppState.getInstance().paymentRequest = request;
        openScreen(BillerBillsHistoryActivity.class);

        return true;
    }
}
