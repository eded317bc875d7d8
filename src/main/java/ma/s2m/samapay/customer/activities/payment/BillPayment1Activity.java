/*
 * Lets the user pick a source card, a biller category and a biller, and enter a bill number and
 * reference. The user then opens the open-bills screen or the bill history, or requests a telecom
 * one-time code. onCreate binds the views, clears the repository's biller list, preselects the
 * first card and asks ServiceRequestTask for billers in the device language. onPayloadVerified
 * uses the size of billerItems to tell replies apart: while it is empty, a reply is parsed as the
 * biller catalogue; after that, it is treated as the OTP reply. Every path to a next screen stores
 * a fresh PaymentRequest and its BillDetails in AppState.
 */
package ma.s2m.samapay.customer.activities.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import app.model.AccountRepository;
import app.model.AppState;
import app.model.BillDetails;
import app.model.BillerCode;
import app.model.BillerItem;
import app.model.CardAccount;
import app.model.PaymentRequest;
import app.presenter.CardTask;
import app.presenter.ServiceRequestTask;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.card.BillerBillsActivity;
import ma.s2m.samapay.customer.activities.card.BillerBillsHistoryActivity;
import ma.s2m.samapay.customer.activities.global.OtpPhoneTelecomActivity;
import ma.s2m.samapay.customer.config.AppConstants;

import org.joda.money.CurrencyUnit;
import org.joda.money.Money;

import validation.BillFieldsValidator;

public class BillPayment1Activity extends BaseActivity implements Validator.ValidationListener {

    /**
     * Holds 0 after setup, 1 for the continue button (open bills) and 2 for the history button;
     * onValidationSucceeded routes on it, and onPayloadVerified copies it into bill.type.
     */
    int selectedAction;

    private Validator validator;

    /**
     * Defaults to the first card in loadDefaultCard and stays null when the repository has no
     * cards.
     */
    private CardAccount selectedAccount;
    private BillerItem selectedBiller;
    /**
     * Set by the category dialog; the biller dialog filters on its code, so a category must be
     * chosen before a biller.
     */
    private BillerCode selectedCategory;

    /**
     * Second-stage check of the bill number and reference, run only after the annotation validator
     * has passed.
     */
    BillFieldsValidator validationHelper;

    // View binding
    @NotEmpty(messageResId = R.string.field_required)
    private EditText billerCategoryField;

    /**
     * Not annotated, so the validator does not require a card.
     */
    private EditText cardNumberField;

    @NotEmpty(messageResId = R.string.field_required)
    private EditText billerField;

    /**
     * Both reference fields are cleared whenever the category or biller changes, so they never
     * keep input typed for another biller.
     */
    private EditText billNumberField;

    private EditText billRefField;

    private CardTask paymentHelper;

    private ServiceRequestTask presenter;

    private void showBillerDialog() {

        try {



            // Keeps the billers whose biller.code equals the selected category code, in repository
            // order. The label loop uses the same test, so names[which] and billers.get(which)
            // match index for index. Example: billers A (category 1), B (category 2) and C
            // (category 1) with category 1 selected give [A, C].
            List<BillerItem> billers = new ArrayList<>();
            for (int i = 0; i < AccountRepository.getInstance().billerItems.size(); i++) {
                if (selectedCategory.code.equals(AccountRepository.getInstance().billerItems.get(i).biller.code)) {
                    billers.add(AccountRepository.getInstance().billerItems.get(i));
                }
            }

            List<String> billerLabels = new ArrayList<>();
            for (BillerItem item : billers) {
                if (selectedCategory.code.equals(item.biller.code)) {
                    billerLabels.add(item.name);
                }
            }
            final String[] names = billerLabels.toArray(new String[0]);

            AlertDialog.Builder builder = new AlertDialog.Builder(BillPayment1Activity.this);
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    billerField.setText(names[which]);
                    selectedBiller = billers.get(which);
                    // Each biller brings its own reference hint, and the bill number and reference
                    // typed for the previous biller are cleared.
                    TextInputLayout refHintLayout = findViewById(R.id.et_model_bill_ref_hint);
                    refHintLayout.setHint(selectedBiller.refHint);
                    billRefField.setText("");
                    billNumberField.setText("");
                    billerField.setError(null);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        } catch (Exception e) {
            e.getMessage();
        }
    }

    private void showCategoryDialog() {
        // Build List for category
        final List<BillerCode> categories = new ArrayList<>(AccountRepository.getInstance()
                .billerCodes);
        List<String> categoryLabels = new ArrayList<>();
        for (BillerCode category : categories) {
            categoryLabels.add(category.name);
        }
        final String[] names = categoryLabels.toArray(new String[0]);
        // Show dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(BillPayment1Activity.this);
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                billerCategoryField.setText(names[which]);
                billerField.setText("");
                billRefField.setText("");
                billNumberField.setText("");
                selectedCategory = categories.get(which);
                // The biller field becomes clickable only here; setupViews starts it as
                // non-clickable.
                billerField.setClickable(true);
                billerCategoryField.setError(null);

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showCardDialog() {
        List<String> accountLabels = new ArrayList<>();
        if (!AccountRepository.getInstance().cards.isEmpty()) {
            for (CardAccount item : AccountRepository.getInstance().cards) {
                // Each label is the card number masked with maskedCardPattern, followed by a space
                // and the balance.
                accountLabels.add(fillMask(item.card.getNumber(), AppConstants
                        .maskedCardPattern) + " " + item.balance.toString());
            }
        }

        final String[] labels = accountLabels.toArray(new String[0]);
        // Show dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(BillPayment1Activity.this);
        builder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cardNumberField.setText(labels[which]);
                cardNumberField.setError(null);
                // The index maps straight onto the repository card list because the labels were
                // built from it in the same order.
                selectedAccount = AccountRepository.getInstance().cards.get(which);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onPayloadVerified(String serverResponse, String code) {
        // An empty biller list marks this as the catalogue reply to initPresenter's request;
        // setupViews clears the list on creation, so the first reply takes this branch.
        if (AccountRepository.getInstance().billerItems.size() == 0) {
            presenter.parseBillerCodes(serverResponse);
            presenter.parseJoinTransactions(serverResponse);
        } else {
            // Any later reply is handled as the OTP reply: a request is built, its one-time codes
            // are stored, and the OTP screen opens.
            PaymentRequest paymentRequest = new PaymentRequest();
            paymentRequest.bill = new BillDetails();
            paymentRequest.bill.type = selectedAction;
            paymentRequest.sourceCard = selectedAccount;
            paymentRequest.biller = selectedBiller;
            // AppState.billDetails and paymentRequest.bill are the same object, so the fields set
            // below are visible through both.
            AppState.getInstance().billDetails = paymentRequest.bill;
            paymentRequest.bill.billNumber = billNumberField.getText().toString();
            paymentRequest.bill.billRef = billRefField.getText().toString();
            // Builds "<currency code> 1.0", so Money.parse gives an amount of one unit in
            // AppConstants.currency.
            String currencyString = AppConstants.currency.toString() + " 1.0";
            paymentRequest.bill.amount = Money.parse(currencyString);
            paymentRequest.memo = "1";
            AppState.getInstance().paymentRequest = paymentRequest;

            ServiceRequestTask serviceRequestTask = new ServiceRequestTask(this);
            serviceRequestTask.storeOtpCodes(serverResponse);

            openScreen(OtpPhoneTelecomActivity.class);
        }
    }

    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.et_model_cardNumber:
                showCardDialog();
                break;
            case R.id.et_model_biller:
                showBillerDialog();
                break;
            case R.id.et_model_cat_biller:
                showCategoryDialog();
                break;
            case R.id.btn_continue:
                // Both buttons validate the same fields and differ only in selectedAction, which
                // onValidationSucceeded reads afterwards.
                selectedAction = 1;
                validator.validate();
                break;
            case R.id.btn_history_bills:
                selectedAction = 2;
                validator.validate();
                break;

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupViews must run first, because loadDefaultCard writes to cardNumberField and the
        // reply to initPresenter relies on the biller list that setupViews clears.
        setupViews();
        runMoneyCalculations();
        loadDefaultCard();


        initPresenter();



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.toolbar_menu_1:
                // Builds the same request as openBillerHistory, but from the toolbar, without
                // running validation.
                PaymentRequest paymentRequest = new PaymentRequest();
                paymentRequest.bill = new BillDetails();
                paymentRequest.sourceCard = selectedAccount;
                paymentRequest.biller = selectedBiller;
                AppState.getInstance().billDetails = paymentRequest.bill;
                paymentRequest.bill.billNumber = billNumberField.getText().toString();
                paymentRequest.bill.billRef = billRefField.getText().toString();
                String currencyString = AppConstants.currency.toString() + " 1.0";
                paymentRequest.bill.amount = Money.parse(currencyString);
                paymentRequest.memo = "1";
                AppState.getInstance().paymentRequest = paymentRequest;

                openScreen(BillerBillsHistoryActivity.class);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onValidationSucceeded() {
        if (validationHelper.isValid()) {

            // The OTP path is taken only when the biller type is "T", the bill number is empty and
            // the reference is not empty; every other combination goes to the bills or history
            // screen.
            if (!selectedBiller.billerType.equals("T") || !billNumberField.getText().toString().equals("") || billRefField.getText().toString().equals("")) {
                if (validationHelper.isValid()) {
                    if (selectedAction == 1)
                    {   openBills();}
                    if(selectedAction == 2)
                    {    openBillerHistory();}
                }
            } else {
                paymentHelper = new CardTask(this);
                // Sends the reference field's text with the telecom OTP request.
                paymentHelper.requestTelecomOtp(billRefField.getText().toString());
            }
        }
    }

    public void initPresenter()
    {
        presenter = new ServiceRequestTask(this);
        // The language code is upper-cased before it is sent with the biller request; for example,
        // a French locale gives "FR".
        Locale currentLocal = getBaseContext().getResources().getConfiguration().locale;
        String lang = currentLocal.getLanguage().toUpperCase();
        presenter.listBillersByType(lang);
    }

    public void openBillerHistory()
    {
        // Stores a fresh request in AppState for the history screen to read; bill.type is not set
        // on this path.
        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.bill = new BillDetails();
        paymentRequest.sourceCard = selectedAccount;
        paymentRequest.biller = selectedBiller;
        AppState.getInstance().billDetails = paymentRequest.bill;
        paymentRequest.bill.billNumber = billNumberField.getText().toString();
        paymentRequest.bill.billRef = billRefField.getText().toString();
        String currencyString = AppConstants.currency.toString() + " 1.0";
        paymentRequest.bill.amount = Money.parse(currencyString);
        paymentRequest.memo = "1";
        AppState.getInstance().paymentRequest = paymentRequest;

        openScreen(BillerBillsHistoryActivity.class);
    }

    public void openBills()
    {
        // Same request building as openBillerHistory, but it opens the open-bills screen.
        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.bill = new BillDetails();
        paymentRequest.sourceCard = selectedAccount;

        paymentRequest.biller = selectedBiller;
        AppState.getInstance().billDetails = paymentRequest.bill;
        paymentRequest.bill.billNumber = billNumberField.getText().toString();
        paymentRequest.bill.billRef = billRefField.getText().toString();
        String currencyString = AppConstants.currency.toString() + " 1.0";
        paymentRequest.bill.amount = Money.parse(currencyString);
        paymentRequest.memo = "1";
        AppState.getInstance().paymentRequest = paymentRequest;

        openScreen(BillerBillsActivity.class);
    }

    public void setupViews()
    {
        setContentView(R.layout.activity_billpayment_1);
        setupToolbar();
        setTitle(R.string.bill_payment_nav);
        // Stepper UI
        showStepsHeader(1, 1, getString(R.string.from_hint));
        // Binding Pickers and Fields
        AccountRepository.getInstance().billerItems.clear();
        cardNumberField = (EditText) findViewById(R.id.et_model_cardNumber);
        billerField = (EditText) findViewById(R.id.et_model_biller);
        billNumberField = (EditText) findViewById(R.id.et_model_bill_number);
        billRefField = (EditText) findViewById(R.id.et_model_bill_ref);
        EditText amountField = (EditText) findViewById(R.id.et_model_amount);
        EditText memoField = (EditText) findViewById(R.id.et_model_memo);
        billerCategoryField = (EditText) findViewById(R.id.et_model_cat_biller);
        billerField.setClickable(false);
        // Binding validator
        selectedAction = 0;
        // The helper receives the same two field instances, so it checks their contents at the
        // moment validation runs.
        validationHelper = new BillFieldsValidator(billNumberField, billRefField);
        validator = new Validator(this);

        validator.setValidationListener(this);
    }

    public void loadDefaultCard()
    {
        // With no cards, the field is emptied and selectedAccount stays null.
        if (!AccountRepository.getInstance().cards.isEmpty()) {
            selectedAccount = AccountRepository.getInstance().cards.get(0);
            cardNumberField.setText(fillMask(selectedAccount.card.getNumber(), AppConstants
                    .maskedCardPattern) + " " + selectedAccount.balance.toString());
        } else {
            cardNumberField.setText("");
        }
    }

    public void runMoneyCalculations()
    {
        Money money1 = Money.parse("USD -23.87");
        Money.parse("USD 77.9");
        Money.parse("USD 38844");
        Money.parse("USD 38889.");

        Money money5 =
                money1
                        .plus(Money.of(CurrencyUnit.of("USD"), 12.43d))
                        .minusMajor(2)
                        .multipliedBy(3.5d, RoundingMode.DOWN);

        money5.isGreaterThan(money5);


        BigDecimal conversionRate = new BigDecimal(1);
        money5.convertedTo(CurrencyUnit.GBP, conversionRate, RoundingMode.HALF_UP);
        money5.toBigMoney();
    }
}
