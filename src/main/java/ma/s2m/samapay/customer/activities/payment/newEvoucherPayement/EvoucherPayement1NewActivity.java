/*
 * Collects a source card, a biller category and a biller for an e-voucher payment, using lists
 * that onCreate starts loading. Loading is a two-call chain driven by onPayloadVerified, the
 * prepaid flag and whether billerItems is empty. The first reply is parsed as biller categories
 * and triggers a biller listing, and the second is handed to parseJoinTransactions. Any reply
 * arriving once billerItems is non-empty builds a payment request and opens the OTP screen.
 * Continue runs Saripaar validation on the two @NotEmpty fields; on success the choices go into
 * AppState and EvoucherPayement2NewActivity opens.
 */
package ma.s2m.samapay.customer.activities.payment.newEvoucherPayement;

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

import app.model.AccountRepository;
import app.model.AppState;
import app.model.BillDetails;
import app.model.BillerCode;
import app.model.BillerItem;
import app.model.CardAccount;
import app.model.PaymentRequest;
import app.presenter.ServiceRequestTask;

import java.util.ArrayList;
import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.card.BillerBillsHistoryActivity;
import ma.s2m.samapay.customer.activities.global.OtpPhoneTelecomActivity;
import ma.s2m.samapay.customer.config.AppConstants;
import ma.s2m.samapay.customer.utils.CustomEditText;
import ma.s2m.samapay.customer.utils.CustomTextView;

import org.joda.money.Money;

import validation.BillFieldsValidator;

public class EvoucherPayement1NewActivity extends BaseActivity implements Validator.ValidationListener{

    private Validator validator;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText billerField;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText categoryField;
    private EditText billNumberField;
    private EditText billRefField;
    private CardAccount selectedCard;
    private EditText cardNumberField;
    /**
     * Set to 0 in setupViews and to 1 once continue is pressed; it is copied into bill.type when
     * onPayloadVerified builds a request.
     */
    int submitMode;
    private BillerItem selectedBillerInfo;
    private ServiceRequestTask presenter;
    private BillerCode selectedCategory;
    /**
     * Gates the biller dialog. It is set only by a pick in the category dialog and is never
     * cleared in this class.
     */
    private boolean categorySelected = false;
    private CustomTextView errorMessageView;
    /**
     * Holds the picked biller's billerId; it stays empty until a biller is chosen.
     */
    private String selectedBillerCode = "";
    /**
     * Tells onPayloadVerified which request a reply answers: true after startPrepaidRequest, false
     * after startPostpaidRequest.
     */
    private boolean prepaid = false;

    private void showBillerDialog() {
        if (categorySelected){

            final List<BillerItem> listMatchCat = new ArrayList<BillerItem>();
            for(int i=0; i<AccountRepository.getInstance().billerItems.size(); i++){
                // Keeps only biller items whose biller.code equals the selected category's code.
                // With no match, or before any billers are loaded, the dialog lists nothing.
                if(selectedCategory.code.equals(AccountRepository.getInstance().billerItems.get(i).biller.code))
                    listMatchCat.add(AccountRepository.getInstance().billerItems.get(i));
            }
            final List<String> listItems = new ArrayList<>();
            for(BillerItem billerItem : listMatchCat){
                listItems.add(billerItem.name);
            }
            final String[] items = listItems.toArray(new String[0]);


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.billers_title);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // The index maps into listMatchCat because the names array was built from it
                    // in the same order.
                    billerField.setText(listMatchCat.get(item).name.trim());
                    selectedBillerCode = listMatchCat.get(item).billerId;
                    selectedBillerInfo = listMatchCat.get(item);
                    // The trimmed name and the billerId are also stored on the AccountRepository
                    // singleton.
                    AccountRepository.getInstance().billerName = billerField.getText().toString().trim();
                    AccountRepository.getInstance().billerId = listMatchCat.get(item).billerId;
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // Show error message
            errorMessageView.setVisibility(View.VISIBLE);
            errorMessageView.setText(getString(R.string.error_category_missing));
            errorMessageView.setTextColor(getResources().getColor(R.color.color_red));
        }
    }


    private void showCategoryDialog() {
        final List<BillerCode> listCategories = new ArrayList<>();
        // Copying fixes the list the dialog's indexes refer to, so a pick still maps to the
        // category that was shown.
        listCategories.addAll(AccountRepository.getInstance().billerCodes);
        final List<String> listItems = new ArrayList<>();
        for(BillerCode billerCode : listCategories){
            listItems.add(billerCode.name);
        }
        final String[] items = listItems.toArray(new String[0]);
        //  Create an alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.categiries_title);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                categoryField.setText(items[item]);
                // A new category empties the biller, bill number and bill reference fields, so a
                // biller from the old category is not left on screen.
                billerField.setText("");
                billRefField.setText("");
                billNumberField.setText("");
                selectedCategory = listCategories.get(item);
                // Enables the biller field, which setupViews made non-clickable.
                billerField.setClickable(true);
                categoryField.setError(null);
                categorySelected = true;
                errorMessageView.setVisibility(View.GONE);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showCardDialog() {
        final List<String> listItems = new ArrayList<>();
        if(!AccountRepository.getInstance().cards.isEmpty()) {
            for (CardAccount card : AccountRepository.getInstance().cards) {
                // The label is the masked PAN followed by the balance, the same format
                // preselectCard writes.
                String maskedPan = BaseActivity.fillMask(card.card.getNumber(),AppConstants.maskedCardPattern);
                String label = maskedPan+ " "+ card.balance.toString();
                listItems.add(label);
            }
        }

        final String[] items = listItems.toArray(new String[0]);
        //  Create an alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.cardNumber_title));

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                cardNumberField.setText(items[item]);
                cardNumberField.setError(null);
                // Items were built by walking cards in order, so the index maps straight back to
                // the card; with no cards the dialog is empty.
                selectedCard = AccountRepository.getInstance().cards.get(item);
                AccountRepository.getInstance().selectedCard = selectedCard;
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onPayloadVerified(String payload, String code) {

        // The branch depends on billerItems as well as prepaid. onCreate clears billerItems, so
        // the first reply, to the category request, lands here. It parses the categories and
        // chains the biller-listing request with the same category string.
        if (AccountRepository.getInstance().billerItems.size() == 0 && prepaid) {
            presenter.parseBillerCodes(payload);
            startPostpaidRequest("PREPAID E-VOUCHER");
        } else if(AccountRepository.getInstance().billerItems.size() == 0 && !prepaid){
            // Reply to the biller listing, handed to parseJoinTransactions; nothing else happens
            // on this path.
            presenter.parseJoinTransactions(payload);
        } else {
            //prepare payment request
            final PaymentRequest request = new PaymentRequest();
            // Reached for any reply once billerItems is non-empty. It builds a request from the
            // current picks with amount 1.0 in AppConstants.currency and flow "1", stores the
            // payload's OTP codes, then opens the OTP screen.
            request.bill = new BillDetails();
            request.bill.type = submitMode;
            request.sourceCard = selectedCard;
            request.biller = selectedBillerInfo;
            AppState.getInstance().billDetails = request.bill;
            request.bill.billNumber = billNumberField.getText().toString();
            request.bill.billRef = billRefField.getText().toString();
            request.bill.amount =  Money.parse(AppConstants.currency.toString() + " 1.0");
            request.flow = "1";
            AppState.getInstance().paymentRequest = request;

            // save OTP codes
            ServiceRequestTask serviceRequestTask = new ServiceRequestTask(this);
            serviceRequestTask.storeOtpCodes(payload);
            // go to next step
            openScreen(OtpPhoneTelecomActivity.class);
        }
    }


    /**
     * The switch routes clicks by view id; ids not listed fall to the empty default and do
     * nothing.
     */
    public void onClick(View v) {
        // handle click event
        switch (v.getId()) {
            case R.id.et_model_cardNumber:
                showCardDialog();
                break;
            case R.id.btn_continue:
                // Continue only validates; moving on happens in onValidationSucceeded or not at
                // all.
                submitMode = 1;
                validator.validate();
                break;
            case R.id.et_model_cat_biller:
                showCategoryDialog();
                break;
            case R.id.et_model_biller:
                showBillerDialog();
                break;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViews();
        // Must run after setupViews because it writes into cardNumberField.
        preselectCard();
        // clear cached billers
        if(AccountRepository.getInstance().billerItems.size() != 0){
            AccountRepository.getInstance().billerItems.clear();
        }
        startPrepaidRequest("PREPAID E-VOUCHER");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) { // react to menu item click
        int id = item.getItemId();
        if (id == R.id.toolbar_menu_1) {
            PaymentRequest request;
            request = new PaymentRequest();
            request.bill = new BillDetails();
            // Builds the same request as onPayloadVerified's last branch but without bill.type,
            // and opens the bills history instead of the OTP screen.
            request.sourceCard = selectedCard;
            request.biller = selectedBillerInfo;
            AppState.getInstance().billDetails = request.bill;
            request.bill.billNumber = billNumberField.getText().toString();
            request.bill.billRef = billRefField.getText().toString();
            request.bill.amount = Money.parse(AppConstants.currency.toString() + " 1.0");
            request.flow = "1";
            AppState.getInstance().paymentRequest = request;

            // go to next step
            openScreen(BillerBillsHistoryActivity.class);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Only EditText views get the collated message; errors on other views are dropped.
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
        request.bill.categoryName = categoryField.getText().toString();
        request.bill.billerName = billerField.getText().toString();
        // The picked billerId goes into billNumber and is also passed as the extra to
        // EvoucherPayement2NewActivity.
        request.bill.billNumber = selectedBillerCode;
        AppState.getInstance().paymentRequest = request;
        openScreenWithExtra(EvoucherPayement2NewActivity.class, selectedBillerCode);
    }

    public void startPostpaidRequest(String category) {
        // Clearing prepaid before the request sends its reply to the second branch of
        // onPayloadVerified; the new presenter replaces the old one.
        prepaid = false;
        //start presenter
        presenter = new ServiceRequestTask(this);
        presenter.listBillersByCategory(category);
    }

    public void startPrepaidRequest(String name) {
        // Setting prepaid first sends the reply to the category listing to the first branch of
        // onPayloadVerified.
        prepaid = true;
        //start presenter
        presenter = new ServiceRequestTask(this);
        presenter.listBillerCategories(name);
    }

    public void setupViews() {
        setContentView(R.layout.activity_new_billpayment_1);
        setupToolbar();
        setTitle(R.string.evoucher_nav);
        showStepsHeader(5,1, getString(R.string.biller_cat_hint));
        // bind variables with screen elements
        cardNumberField = (EditText) findViewById(R.id.et_model_cardNumber);
        billerField = (CustomEditText) findViewById(R.id.et_model_biller);
        billNumberField = (CustomEditText) findViewById(R.id.et_model_bill_number);
        billRefField = (CustomEditText) findViewById(R.id.et_model_bill_ref);
        CustomEditText amountField = (CustomEditText) findViewById(R.id.et_model_amount);
        categoryField = (CustomEditText) findViewById(R.id.et_model_cat_biller);
        // Clicks on the biller field stay disabled until a category is chosen in its dialog.
        billerField.setClickable(false);

        submitMode = 0;
        // Built with the bill number and reference fields; no reference to the validator object is
        // kept.
        new BillFieldsValidator(billNumberField, billRefField);
        errorMessageView = (CustomTextView) findViewById(R.id.error_msg);
        errorMessageView.setVisibility(View.GONE);
        //valider le form
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    public void preselectCard() {
        // Defaults to the first card and shares it through AccountRepository. With no cards,
        // selectedCard stays null and the field is blank.
        if(!AccountRepository.getInstance().cards.isEmpty()) {
            selectedCard = AccountRepository.getInstance().cards.get(0);
            AccountRepository.getInstance().selectedCard = selectedCard;
            //store selected format card nulber
            String maskedPan = BaseActivity.fillMask(selectedCard.card.getNumber(), AppConstants.maskedCardPattern);
            cardNumberField.setText(maskedPan + " " + selectedCard.balance.toString());
        } else {
            cardNumberField.setText("");
        }
    }

}
