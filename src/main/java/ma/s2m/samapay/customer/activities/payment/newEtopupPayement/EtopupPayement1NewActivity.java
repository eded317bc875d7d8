/*
 * Runs the first step of an e-topup payment: it loads biller categories and billers from the
 * service, lets the user pick a category, a biller and a source card from dialogs, and hands the
 * choices to later screens. onCreate starts a two-request chain whose responses both come back
 * through onPayloadVerified. The prepaid flag and whether AccountRepository.billerItems is empty
 * decide which stage a response belongs to. Selections are copied into the shared
 * AccountRepository and AppState singletons, where the following screens read them. The continue
 * button runs Saripaar validation on the category and biller fields before opening the second step
 * with the biller code.
 */
package ma.s2m.samapay.customer.activities.payment.newEtopupPayement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import validation.BillFieldsValidator;
import app.model.BillerItem;
import app.model.BillerCode;
import app.model.CardAccount;
import app.model.BillDetails;
import app.model.PaymentRequest;
import app.model.AccountRepository;
import app.model.AppState;
import app.presenter.ServiceRequestTask;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.card.BillerBillsHistoryActivity;
import ma.s2m.samapay.customer.activities.global.OtpPhoneTelecomActivity;
import ma.s2m.samapay.customer.config.AppConstants;
import ma.s2m.samapay.customer.utils.CustomEditText;
import ma.s2m.samapay.customer.utils.CustomTextView;

import org.joda.money.CurrencyUnit;
import org.joda.money.Money;

public class EtopupPayement1NewActivity extends BaseActivity implements Validator.ValidationListener {

    private EditText cardNumberField, billNumberField, billRefField;
    private ServiceRequestTask presenter;
    int paymentType;
    private CardAccount selectedCard;
    private BillerItem selectedBiller;
    /**
     * Saripaar applies this annotation to both fields declared on the next line, so validation
     * fails while either the category or the biller text is empty.
     */
    @NotEmpty(messageResId = R.string.field_required)
    private EditText billerField, categoryField;
    private BillerCode selectedCategory;
    /**
     * Replaced with the chosen biller's id in the biller dialog; it is later stored as the bill
     * number and passed as the extra to the second step.
     */
    private String billerCode = "";
    private Validator validator;
    /**
     * Gates the biller dialog. It is set only in the category dialog, together with
     * selectedCategory, so the filter in showBillerDialog never reads an unset category.
     */
    private boolean categorySelected = false;
    private CustomTextView errorView;
    /**
     * Tells onPayloadVerified which request a response answers: true while the category request is
     * pending, false once the biller request has been sent.
     */
    private boolean prepaid = false;


    public EtopupPayement1NewActivity() {
    }

    private void showBillerDialog() {
        if (categorySelected) {
            // Keeps only the billers whose biller code matches the chosen category's code, so the
            // dialog index maps into this filtered list rather than into the repository list.
            final List<BillerItem> billers = new ArrayList<>();
            for (int i = 0; i < AccountRepository.getInstance().billerItems.size(); i++) {
                if (selectedCategory.code.equals(AccountRepository.getInstance().billerItems.get(i).biller.code)) {
                    billers.add(AccountRepository.getInstance().billerItems.get(i));
                }
            }
            List<String> billerNames = new ArrayList<String>();
            for (BillerItem b : billers) {
                billerNames.add(b.name);
            }
            String[] items = billerNames.toArray(new String[]{});
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.billers_title);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    billerField.setText(billers.get(i).name.trim());
                    billerCode = billers.get(i).billerId;
                    selectedBiller = billers.get(i);
                    // The repository gets the trimmed text read back from the field, so it holds
                    // the same name the user sees.
                    AccountRepository.getInstance().billerName = billerField.getText().toString().trim();
                    AccountRepository.getInstance().billerId = billers.get(i).billerId;
                }
            });
            AlertDialog dialog = builder.create();

            dialog.show();
        }else {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(getString(R.string.error_category_missing));
            errorView.setTextColor(getResources().getColor(R.color.color_red));
        }

    }

    private void showCategoryDialog() {
        final List<BillerCode> categories = new ArrayList();
        categories.addAll(AccountRepository.getInstance().billerCodes);
        List<String> categoriesName = new ArrayList<String>();
        for (BillerCode category : categories) {
            categoriesName.add(category.name);
        }
        final String[] items = categoriesName.toArray(new String[]{});
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.categiries_title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A new category invalidates the earlier biller and bill details, so those fields
                // are cleared and the biller field becomes clickable again.
                categoryField.setText(items[i]);
                billerField.setText("");
                billRefField.setText("");
                billNumberField.setText("");
                selectedCategory = categories.get(i);
                billerField.setClickable(true);
                categoryField.setError(null);
                categorySelected = true;
                errorView.setVisibility(View.GONE);
            }
        });
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    private void showCardDialog() {
        List<String> cardNums = new ArrayList<String>();
        // With no cards, items is an empty array and the dialog opens with nothing to choose.
        if (!AccountRepository.getInstance().cards.isEmpty()) {
            for (CardAccount c : AccountRepository.getInstance().cards) {
                String maskedCardNum = fillMask(c.card.getNumber(), AppConstants.maskedCardPattern) + " " + c.balance.toString();
                cardNums.add(maskedCardNum);
            }
        }

        final String[] items = cardNums.toArray(new String[]{});
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.cardNumber_title));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                cardNumberField.setText(items[i]);
                cardNumberField.setError(null);
                // The labels were built by walking the cards in order, so the clicked index i is
                // also the card's position in the repository list.
                selectedCard = AccountRepository.getInstance().cards.get(i);
                AccountRepository.getInstance().selectedCard = selectedCard;
            }
        });
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    @Override
    public void onPayloadVerified(String payload, String code) {
        // First stage: the categories response is parsed, then the biller request is sent for the
        // same category, and the flag switches to non-prepaid.
        if (AccountRepository.getInstance().billerItems.size() == 0 && prepaid) {
            presenter.parseBillerCodes(payload);
            startBillFlow("PREPAID E-TOPUP");
            return;
        } else if (AccountRepository.getInstance().billerItems.size() == 0 && !prepaid) {
            // Second stage: the biller response is parsed. Any later response that arrives while
            // billerItems is non-empty goes to the payment branch below.
            presenter.parseJoinTransactions(payload);
            return;
        } else {
            PaymentRequest request = new PaymentRequest();
            request.bill = new BillDetails();
            request.bill.type = paymentType;
            request.sourceCard = selectedCard;
            request.biller = selectedBiller;
            // The same details object is shared, so the bill fields assigned below are also
            // visible through AppState.
            AppState.getInstance().billDetails =
                    request.bill;
            request.bill.billNumber = billNumberField.getText().toString();
            request.bill.billRef = billRefField.getText().toString();
            // Joda-Money parses text of the form "<currency code> <amount>", so this sets a fixed
            // amount of 1.0 in the configured currency, paired with a quantity of 1.
            request.bill.amount = Money.parse(AppConstants.currency.toString() + " 1.0");
            request.quantity = "1";
            AppState.getInstance().paymentRequest =
                    request;

            // The OTP codes from the payload are stored before the OTP screen opens, so they are
            // in place when that screen starts.
            new ServiceRequestTask(this).storeOtpCodes(payload);
            openScreen(OtpPhoneTelecomActivity.class);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue:
                // Marks a payment started from the continue button. validate() then reports back
                // through onValidationSucceeded or onValidationFailed.
                paymentType = 1;
                validator.validate();
                break;
            case R.id.et_model_biller:
                showBillerDialog();
                break;
            case R.id.et_model_cat_biller:
                showCategoryDialog();
                break;
            case R.id.et_model_cardNumber:
                showCardDialog();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        testMoneyArithmetic();
        setDefaultCard();
        // Clearing the list makes the emptiness checks in onPayloadVerified send the fresh
        // responses through the category and biller parsing stages instead of the payment branch.
        if (AccountRepository.getInstance().billerItems.size() != 0) {
            AccountRepository.getInstance().billerItems.clear();
        }
        startPrepaidFlow("PREPAID E-TOPUP");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Builds a request like the one in onPayloadVerified but leaves bill.type unset, stores it
        // in AppState, and opens the bills history screen instead of the OTP screen.
        if (id == R.id.toolbar_menu_1) {
            PaymentRequest request = new PaymentRequest();
            request.bill = new BillDetails();
            request.sourceCard = selectedCard;
            request.biller = selectedBiller;
            AppState.getInstance().billDetails = request.bill;
            request.bill.billNumber = billNumberField.getText().toString();
            request.bill.billRef = billRefField.getText().toString();
            request.bill.amount = Money.parse(AppConstants.currency.toString() + " 1.0");
            request.quantity = "1";
            AppState.getInstance().paymentRequest = request;
            openScreen(BillerBillsHistoryActivity.class);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failed rule comes with its view. Every EditText among them shows the collated
        // messages for its rules inline.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);
            // Display error messages
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            }
        }
    }

    @Override
    public void onValidationSucceeded() {
        PaymentRequest request = new PaymentRequest();
        // Records the chosen category and biller names, and stores billerCode in the bill number
        // slot. AppState gets a fresh request that replaces any earlier one.
        request.bill.categoryName = categoryField.getText().toString();
        request.bill.billerName = billerField.getText().toString();
        request.bill.billNumber = billerCode;
        AppState.getInstance().paymentRequest = request;
        openScreenWithExtra(EtopupPayement2NewActivity.class, billerCode);
    }


    /**
     * Sends the second request of the chain; its response reaches onPayloadVerified with prepaid
     * now false.
     */
    public void startBillFlow(String category) {
        prepaid = false;
        presenter = new ServiceRequestTask(this);
        presenter.listBillersByCategory(category);
    }

    /**
     * Entry point of the chain, called from onCreate; prepaid is set first so the response is read
     * as the categories stage.
     */
    public void startPrepaidFlow(String category) {
        prepaid = true;
        presenter = new ServiceRequestTask(this);
        presenter.listBillerCategories(category);
    }

    public void initViews() {
        setContentView(R.layout.activity_new_billpayment_1);
        setupToolbar();
        setTitle(R.string.etopup_nav);
        showStepsHeader(5, 1, getString(R.string.biller_cat_hint));
        cardNumberField = (EditText) findViewById(R.id.et_model_cardNumber);
        billerField = (CustomEditText) findViewById(R.id.et_model_biller);
        billNumberField = (CustomEditText) findViewById(R.id.et_model_bill_number);
        billRefField = (CustomEditText) findViewById(R.id.et_model_bill_ref);
        CustomEditText ammountField = (CustomEditText) findViewById(R.id.et_model_amount);

        categoryField = (CustomEditText) findViewById(R.id.et_model_cat_biller);
        // The biller field stays disabled until a category is chosen, because billers are filtered
        // by category.
        billerField.setClickable(false);
        paymentType = 0;
        new BillFieldsValidator(billNumberField, billRefField);
        errorView = findViewById(R.id.error_msg);
        errorView.setVisibility(View.GONE);
        // The validator scans this activity's annotated fields and reports results to the listener
        // registered on the next line.
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    /**
     * Defaults the source card to the first card in the repository and shows its masked number
     * followed by its balance. With no cards, the field is emptied and selectedCard stays unset.
     */
    public void setDefaultCard() {
        if (!AccountRepository.getInstance().cards.isEmpty()) {
            selectedCard = AccountRepository.getInstance().cards.get(0);
            AccountRepository.getInstance().selectedCard = selectedCard;
            cardNumberField.setText(fillMask(selectedCard.card.getNumber(), AppConstants.maskedCardPattern) + " " + selectedCard.balance.toString());
        } else {
            cardNumberField.setText("");
        }
    }

    public void testMoneyArithmetic() {

        Money usd1 = Money.parse("USD -23.87");
        Money.parse("USD 77.9");
        Money.parse("USD 38844");
        Money.parse("USD 38889.");

        // Worked example: -23.87 + 12.43 = -11.44. minusMajor(2) gives -13.44, and multiplying by
        // 3.5 gives -47.04 exactly, so RoundingMode.DOWN changes nothing.
        Money nextUsd = usd1.plus(Money.of(CurrencyUnit.of("USD"), 12.43)).minusMajor(2).multipliedBy(3.5, RoundingMode.DOWN);

        nextUsd.isGreaterThan(nextUsd);

        // converting amount with a given rate
        BigDecimal conversionRate = new BigDecimal(1);
        // At a rate of 1 the converted value is GBP -47.04. HALF_UP would matter only if the
        // product had more than the two decimal places GBP allows.
        nextUsd.convertedTo(CurrencyUnit.GBP, conversionRate, RoundingMode.HALF_UP);

        // Get BigMoney from Money
        nextUsd.toBigMoney();
    }
}
