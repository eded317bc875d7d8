/*
 * Drives a confirmation screen for an etopup payment. onCreate lays out the screen and draws one
 * label/value row for each entry of the "dynamicFields" intent extra. Unless AccountRepository is
 * flagged as restored, it then sends the "nav" map to etopupInquiry on a new ServiceRequestTask.
 * The reply arrives in onPayloadVerified, which parses it into a FeeQuote and shows the due amount
 * and a fee computed from that quote. The continue button passes the same map and quote to
 * PinActivity, so what the PIN screen receives depends on whether a reply has been parsed yet.
 */
package ma.s2m.samapay.customer.activities.payment.newEtopupPayement;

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

import app.model.AccountRepository;
import app.model.AppState;
import app.model.BillDetails;
import app.model.FeeQuote;
import app.model.PaymentRequest;
import app.presenter.ServiceRequestTask;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.card.BillerBillsHistoryActivity;
import ma.s2m.samapay.customer.activities.global.PinActivity;
import ma.s2m.samapay.customer.config.AppConstants;

import org.joda.money.CurrencyUnit;
import org.joda.money.Money;

public class EtopupPayement3NewActivity extends BaseActivity implements View.OnClickListener{

    private TextView dueAmountView;

    private FeeQuote etopupInfo;
    private TextView feeView;
    private ServiceRequestTask paymentPresenter;
    private TextView recapTitleView;
    private LinearLayout customFieldsLayout;
    private Map<String, String> navData;
    private Map<String, String> dynamicFields;

    /**
     * The currency label is the first card's, as on the e-voucher confirmation, so the cards list
     * must not be empty here or get(0) throws.
     */
    @Override
    public void onPayloadVerified(String payload, String code) {
        // parse payload and store service status
        etopupInfo = paymentPresenter.parseFeeQuote(payload, "ETOPUP");
        // The amount is formatted with grouping and two decimals, so 1234.5 becomes "1,234.50";
        // the width of 3 only pads values shorter than three characters.
        dueAmountView.setText(String.format(Locale.US, "%,3.02f", Double.valueOf(etopupInfo.getAmount())) + " " + AccountRepository.getInstance().cards.get(0).currency);
        double base = etopupInfo.getBaseFee();
        double amount = etopupInfo.getAmount();
        float feePercent = etopupInfo.getRate().floatValue();
        double percent = feePercent;
        // The fee is the base fee plus rate percent of the amount, kept within the quote's bounds:
        // base 1, amount 200 and rate 2 give 1 + 200*2/100 = 5. With a minimum of 10 it shows 10,
        // and with a maximum of 4 it shows 4. The rate passes through float before widening to
        // double, so it carries only float precision.
        float amountFee = (float) (base + amount * percent /100);
        // The minimum is tested first, so when a value is below it the maximum is never checked.
        if (amountFee < etopupInfo.getMinFee())
            amountFee = etopupInfo.getMinFee();
        else if (amountFee > etopupInfo.getMaxFee())
            amountFee = etopupInfo.getMaxFee();
        // The fee is printed with float's own toString rather than the amount's format, so a fee
        // of 5 shows as "5.0".
        feeView.setText(amountFee +" "+AccountRepository.getInstance().cards.get(0).currency);
    }

    /**
     * For each map entry, in the map's iteration order, appends to customFieldsLayout a horizontal
     * row and then a thin divider. The key sits on the left and the value is aligned right. Rows
     * are only ever added, so a second call would duplicate them.
     */
    public void addFieldRows(Map<String, String> map) {
        // Label and value share this one params object; with MATCH_PARENT width and equal weight
        // 1.0 each, the two split the row evenly.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        int dividerHeight = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.dimen_1);
        int rowMarginTop = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.dimen_15);
        int rowMarginBottom = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.dimen_4);
        lp.setMargins(0,rowMarginTop,0, rowMarginBottom);
        for(Map.Entry<String,String> entry : map.entrySet()) {

            LinearLayout dynamicFieldsLayout = new LinearLayout(this);
            dynamicFieldsLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dynamicFieldsLayout.setTop(rowMarginTop);
            dynamicFieldsLayout.setBottom(rowMarginBottom);
            dynamicFieldsLayout.setOrientation(LinearLayout.HORIZONTAL);
            TextView dfLabel = new TextView(this);
            TextView dfValue = new TextView(this);

            //set params for starting text
            dfLabel.setLayoutParams(lp);
            dfLabel.setText(entry.getKey());
            //set params for ending text
            dfValue.setLayoutParams(lp);
            dfValue.setGravity(Gravity.END);
            dfValue.setText(entry.getValue());

            // Add label and value views to the parent layout
            dynamicFieldsLayout.addView(dfLabel);
            dynamicFieldsLayout.addView(dfValue);

            // add horizontal divider
            View divider = new View(this);
            divider.setBackgroundResource(R.color.color_6);
            LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dividerHeight);
            // This top margin of 4 is raw pixels, unlike the other sizes, which come from
            // dimension resources.
            divParams.setMargins(0,4,0,0);
            divider.setLayoutParams(divParams);

            // Add the dynamic fields and it's divider to the fragment layout
            customFieldsLayout.addView(dynamicFieldsLayout);
            customFieldsLayout.addView(divider);
        }
    }

    /**
     * Replaces any earlier presenter. onPayloadVerified later uses this same presenter to parse
     * the inquiry's reply, so it must be set before that reply arrives.
     */
    public void initPresenter(Map<String,String> data) {
        paymentPresenter = new ServiceRequestTask(this);
        paymentPresenter.etopupInquiry(data);
    }

    public void goToPin() {
        Intent intent = new Intent(this, PinActivity.class);
        intent.putExtra(AppConstants.extraNav, getString(R.string.etopup_nav));
        intent.putExtra(AppConstants.extraService, "etopupPayement");
        // navData is null on a restored instance or when the "nav" extra is missing, and is passed
        // on as it is.
        intent.putExtra("mapData", (Serializable) navData);
        // Until a payload has been parsed, this is the empty FeeQuote created in setupViews.
        intent.putExtra("listData", etopupInfo);
        startActivity(intent);
    }

    public void setupViews() {
        // init UI
        setContentView(R.layout.activity_new_evoucher_result);
        setupToolbar();
        setTitle(R.string.etopup_nav);
        showStepsHeader(5,3, getString(R.string.msg_step_confirmation));

        // handling UI threading
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // permitAll lifts every StrictMode thread check on the calling thread, here the main
        // thread, so blocking calls made on it are not flagged.
        StrictMode.setThreadPolicy(policy);
        // read navigation data unless restored
        if (!AccountRepository.getInstance().restored) {
            navData = new HashMap<>();
            // The HashMap from the line above is replaced at once; navData ends up as whatever the
            // extra holds, or null if it is absent.
            navData = (Map<String, String>) getIntent().getSerializableExtra("nav");
            dynamicFields = new HashMap<>();
            dynamicFields = (Map<String, String>) getIntent().getSerializableExtra("dynamicFields");
        }

        etopupInfo = new FeeQuote();
        dueAmountView = (TextView) findViewById(R.id.evoucher_dueAmount);
        feeView = (TextView) findViewById(R.id.evoucherFee);
        recapTitleView = (TextView) findViewById(R.id.recap_title);
        recapTitleView.setText(R.string.msg_confirmation);
        final ImageView biller_logo= (ImageView)findViewById(R.id.biller_logo);
        customFieldsLayout = (LinearLayout) findViewById(R.id.customLayout);
        // Must run after customFieldsLayout is bound, since the rows are added to it. Without
        // the extra, or when restored, there are no rows to add.
        if (dynamicFields != null)
            addFieldRows(dynamicFields);
    }

    /**
     * Works only on local joda-money values and keeps none, so it changes nothing on screen.
     * Traced: -23.87 + 12.43 = -11.44, minusMajor(2) gives -13.44, and times 3.5 that is exactly
     * -47.04, so RoundingMode.DOWN drops nothing. total is compared with itself, so zero is always
     * false.
     */
    public void checkMoneyArithmetic() {
        // Create a money object
        Money cash = Money.parse("USD -23.87");
        Money test_um = Money.parse("USD 77.9");
        Money test_letters = Money.parse("USD 38844");

        Money ok = Money.parse("USD 38889.");

        // create capital
        Money capital = Money.of(CurrencyUnit.of("USD"), 12.43);

        // arithmetic
        Money total = cash.plus(capital).minusMajor(2).multipliedBy(3.5, RoundingMode.DOWN);

        // utility methods
        boolean zero = total.isGreaterThan(total);

        // conversion
        BigDecimal conversionRate = new BigDecimal(1);
        // With a rate of 1 the GBP value keeps the same figure, -47.04; HALF_UP would only matter
        // if the product had more than two decimals.
        Money converted = total.convertedTo(CurrencyUnit.GBP, conversionRate, RoundingMode.HALF_UP);
        total.toBigMoney();
    }

    @Override
    public void onClick(View v) {
        // Only the continue button is handled; clicks from any other view do nothing here.
        if (v.getId()==R.id.btn_continue){
            goToPin();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViews();
        checkMoneyArithmetic();

        // A restored instance sends no inquiry, so onPayloadVerified is not triggered from here
        // and the amount and fee views are not filled.
        if(!AccountRepository.getInstance().restored) {
            initPresenter(navData);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items; returning true lets the menu be shown.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) { // react to menu item click
        int id = item.getItemId();
        if (id == R.id.toolbar_menu_1) {
            PaymentRequest request;
            request = new PaymentRequest();
            request.bill = new BillDetails();

            AppState.getInstance().billDetails = request.bill;
            // The amount is fixed at 1.0 in AppConstants.currency. The bill object was already
            // published as AppState's billDetails, so these writes are visible there too.
            request.bill.amount = Money.parse(AppConstants.currency.toString() + " 1.0");
            request.flow = "1";
            AppState.getInstance().paymentRequest = request;

            // go to next step
            openScreen(BillerBillsHistoryActivity.class);
            // Returning true marks the item as handled; any other item falls through to
            // BaseActivity.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
