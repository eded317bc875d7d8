/*
 * Shows the receipt at the end of a bill payment, step 6 of 6. populateViews takes the category,
 * biller and service names from the PaymentRequest held in AppState. It takes bill sub ids and the
 * currency from the nav list extra, and the paid total, the two dates and the transaction
 * reference from the mapData extra. After filling the views it empties selectedBills in
 * AccountRepository. The done button leads to homeActivity.
 */
package ma.s2m.samapay.customer.activities.payment.newBillPayement;

import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.AccountRepository;
import app.model.PaymentRequest;
import app.model.AppState;
import app.model.ProductItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;

import org.joda.money.BigMoney;
import org.joda.money.CurrencyUnit;
import org.joda.money.Money;

public class BillPayement5NewActivity extends BaseActivity implements View.OnClickListener{


    private TextView  billNumberView;
    private TextView serviceTypeView;
    private TextView billerCategoryView;
    private TextView billerView;
    private TextView amountView;
    private TextView processingDateView;
    private TextView settlementDateView;
    private TextView referenceCodeView;

    Map<String, String> mapData;

    List<ProductItem> navList ;

    public void populateViews() {
        setContentView(R.layout.activity_new_billpayment_5);
        setupToolbar();
        setTitle(R.string.bill_payment_nav);
        showStepsHeader(6, 6, getString(R.string.bill_pay_success));

        // Uses the same thread policy as the confirmation step: every StrictMode check is lifted
        // for this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        billNumberView = (TextView) findViewById(R.id.model_bill_number);
        serviceTypeView = (TextView) findViewById(R.id.model_service_type);
        billerView = (TextView) findViewById(R.id.model_biller);
        billerCategoryView = (TextView) findViewById(R.id.model_categoryBiller);
        amountView = (TextView) findViewById(R.id.amount);
        processingDateView = (TextView) findViewById(R.id.proccessingdate);
        settlementDateView = (TextView) findViewById(R.id.settlementdate);
        referenceCodeView = (TextView) findViewById(R.id.referencecode);
        ImageView billerLogo = (ImageView) findViewById(R.id.imageView);

        // paymentRequest and its bill must be set before this screen opens.
        PaymentRequest paymentRequest = AppState.getInstance().paymentRequest;

        billerCategoryView.setText(paymentRequest.bill.categoryName);
        billerView.setText(paymentRequest.bill.billerName);
        serviceTypeView.setText(paymentRequest.serviceName);

        // The extra is cast to HashMap, so it must deserialize as a HashMap or this throws
        // ClassCastException.
        mapData = (HashMap<String, String>) getIntent().getSerializableExtra("mapData");
        navList = ((List<ProductItem>) getIntent().getSerializableExtra("nav"));
        String reference="";
        // Joins the sub ids one per line. With A1 and B2 the text is A1\nB2\n, and the substring
        // below drops the final newline. An empty list leaves an empty string, and substring(0,
        // -1) then throws StringIndexOutOfBoundsException.
        for(ProductItem p:navList){
            reference=reference+p.getSubId()+"\n";
        }
        billNumberView.setText(reference.substring(0,reference.length()-1));
        // Total_paid must hold a number string, or parseDouble throws. Locale.US fixes comma
        // grouping and a dot decimal, so 1500.5 reads 1,500.50 followed by the first bill's
        // currency. That one currency labels the total for all bills.
        amountView.setText(String.format(Locale.US, "%,3.02f", Double.parseDouble(mapData.get("Total_paid"))) + " " + navList.get(0).getCurrency());

        try {
            // Both dates arrive as 14 digits, from year down to seconds. If the processing date
            // fails to parse, the settlement date is skipped too and neither date view is set. The
            // transaction reference after the catch is still set.
            Date date = new SimpleDateFormat("yyyyMMddHHmmss").parse(mapData.get("Processing_date"));
            processingDateView.setText(formatDateTime(date));
            Date settlementDate = new SimpleDateFormat("yyyyMMddHHmmss").parse(mapData.get("Settlement_date"));
            settlementDateView.setText(formatLongDate(settlementDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        referenceCodeView.setText(mapData.get("Transaction_Ref"));

        // Clearing comes last, so it happens only when every step above finished without an
        // uncaught exception.
        AccountRepository.getInstance().selectedBills.clear();

    }


    // Exercises joda-money parsing and arithmetic; the results are discarded.
    public void exerciseMoney() {
        Money m1 = Money.parse("USD -23.87");
        Money m2 = Money.parse("USD 77.9");
        Money m3 = Money.parse("USD 38844"); // all digits
        Money m4 = Money.parse("USD 38889.");
        Money m5 = m1.plus(Money.of(CurrencyUnit.of("USD"), 12.43)).minusMajor(2L).multipliedBy(3.5, RoundingMode.DOWN);
        boolean negative = m5.isGreaterThan(m5);
        BigDecimal conversionFactor = new BigDecimal(1);
        Money convertedMoney = m5.convertedTo(CurrencyUnit.GBP, conversionFactor, RoundingMode.HALF_UP);
        BigMoney more = m5.toBigMoney();
    }

    @Override
    public void onClick(View v) {
        // Only btn_done is handled, and it leads to homeActivity.
        switch (v.getId()){
            case R.id.btn_done :
                openScreen(homeActivity.class);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        populateViews();
        exerciseMoney();
    }
}
