/*
 * Shows the last screen of a top-up. The bill fields come from the PaymentRequest in AppState. The
 * amount, the processing and settlement dates and the transaction reference come from the
 * "mapData" string map passed in the launching intent. Everything is read once, in initViews from
 * onCreate, and formatted for display. After that the repository's pendingResults list is cleared.
 * Back is ignored, and the done button reopens the home screen with the task cleared, so the user
 * cannot step back into the finished flow.
 */
package ma.s2m.samapay.customer.activities.payment;

import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.AccountRepository;
import app.model.AppState;
import app.model.PaymentRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;

public class Etopup4Activity extends BaseActivity {

    // stores view references
    private TextView categoryBillerField;
    private TextView billerField;
    private TextView serviceTypeField;
    private TextView billNumberField;
    private TextView amountField;
    private TextView processingDateField;
    private TextView settlementDateField;
    private TextView referenceCodeField;

    /**
     * Holds the server's response fields, keyed as Total_paid, Processing_date, Settlement_date
     * and Transaction_Ref. It is filled from the intent extra, so the launching screen must pass
     * "mapData": each key is read without a null check.
     */
    Map<String, String> mapData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    public void initViews() {
        setContentView(R.layout.activity_etopup_4);
        this.setupToolbar();
        this.setTitle(R.string.etopup_nav);
        // Step five of five marks this as the final screen of the flow.
        this.showStepsHeader(5, 5, this.getString(R.string.msg_step_done));
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        billNumberField = findViewById(R.id.model_bill_number);
        serviceTypeField = findViewById(R.id.model_service_type);
        billerField = findViewById(R.id.model_biller);
        categoryBillerField = findViewById(R.id.model_categoryBiller);
        amountField = findViewById(R.id.amount);
        processingDateField = findViewById(R.id.proccessingdate);
        settlementDateField = findViewById(R.id.settlementdate);
        referenceCodeField = findViewById(R.id.referencecode);
        ImageView imageView = findViewById(R.id.imageView);
        PaymentRequest paymentRequest = AppState.getInstance().paymentRequest;
        // These four values need AppState.paymentRequest and its bill to be set by the earlier
        // steps.
        categoryBillerField.setText(paymentRequest.bill.categoryName);
        billerField.setText(paymentRequest.bill.billerName);
        serviceTypeField.setText(paymentRequest.serviceName);
        billNumberField.setText(paymentRequest.bill.billNumber);
        mapData = (HashMap<String, String>) getIntent().getSerializableExtra("mapData");
        // Total_paid is shown in US locale with grouping and two decimals: "1234.5" becomes
        // "1,234.50". The currency is the first card's, as on the confirmation screen.
        amountField.setText(String.format(Locale.US, "%,3.02f", Double.parseDouble(mapData.get("Total_paid"))) + " " + AccountRepository.getInstance().cards.get(0).currency);

        Date date;
        try {
            // Both timestamps must be 14-digit yyyyMMddHHmmss strings, read in the device's
            // default locale and time zone. If the processing date fails to parse, the catch also
            // skips the settlement date, so both views keep their layout text.
            date = new SimpleDateFormat("yyyyMMddHHmmss").parse(mapData.get("Processing_date"));
            processingDateField.setText(formatDateTime(date));

            date = new SimpleDateFormat("yyyyMMddHHmmss").parse(mapData.get("Settlement_date"));
            settlementDateField.setText(formatLongDate(date));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The reference is set outside the try block, so it still shows when a date fails to
        // parse.
        referenceCodeField.setText(mapData.get("Transaction_Ref"));


        // The list is cleared only after all views are filled, so the next flow starts with an
        // empty pendingResults list.
        AccountRepository.getInstance().pendingResults.clear();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating any items gives this screen an empty options menu.
        return true;
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on the result screen
    }

    /**
     * Only the done button is handled. It leaves the flow through openScreenClearTask, going to
     * the home screen.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_done: {

                openScreenClearTask(homeActivity.class, true);

            }
            break;
            default:
                break;
        }
    }

}
