/*
 * First step of the bill payment flow: the user picks a card, a biller category and a biller from
 * that category, with optional bill number and reference fields. On create it clears the cached
 * billers, preselects the first card and asks ServiceRequestTask for the postpaid categories. Each
 * server reply comes back through onPayloadVerified, which uses the postpaid flag and whether
 * billerItems is still empty to decide how to handle the payload. The category and biller pickers
 * share selectedCategory and categorySelected, so a biller can only be chosen after a category.
 * Continue validates the two required fields and passes the biller id to step two; the toolbar
 * item opens the bill history instead.
 */
package ma.s2m.samapay.customer.activities.payment.newBillPayement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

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
import ma.s2m.samapay.customer.utils.CustomTextView;

import org.joda.money.Money;

import validation.BillFieldsValidator;

/**
 * First bill payment step: choose the card, the biller category and the biller
 */
public class BillPayement1NewActivity extends BaseActivity implements Validator.ValidationListener {

    /**
     * This is 0 from initViews and set to 1 by continue. onPayloadVerified copies it into the bill
     * type.
     */
    int actionType = 0;
    /**
     * This is true while the category list is awaited and false once the biller list has been
     * requested. onPayloadVerified reads it to tell the two replies apart.
     */
    boolean postpaid = false;
    private ServiceRequestTask presenter;
    /**
     * Stays an empty string until a biller is picked. It is then passed to step two both as the
     * bill number and as the screen extra.
     */
    private String selectedBillerId = "";
    @NotEmpty(messageResId = R.string.field_required)
    private EditText billerField;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText categoryField;
    private BillerItem selectedBiller;
    private BillerCode selectedCategory;
    private EditText billNumberField;
    private EditText billRefField;
    private CustomTextView errorMsgView;
    private EditText cardNumberField;
    private CardAccount selectedCard;
    private Validator validator;
    /**
     * Set only by the category picker, and it gates showBillerDialog.
     */
    private boolean categorySelected = false;

    /**
     * Show billers list from which the user can pay
     */
    private void showBillerDialog() {
        if (categorySelected) {
            // Only billers whose biller.code equals the chosen category's code are kept. The
            // dialog index therefore points into filteredList, not into billerItems.
            List<BillerItem> filteredList = new ArrayList<>();
            for (int i = 0; i < AccountRepository.getInstance().billerItems.size(); i++) {
                if (selectedCategory.code.equals(AccountRepository.getInstance().billerItems.get(i).biller.code)) {
                    filteredList.add(AccountRepository.getInstance().billerItems.get(i));
                }
            }
            List<String> billerNames = new ArrayList<String>();
            for (BillerItem billerItem : filteredList) {
                billerNames.add(billerItem.name);
            }

            final String[] labels = billerNames.toArray(new String[]{});
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.billers_title);
            builder.setItems(labels, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The trimmed name is shown and copied into the repository as billerName,
                    // along with the biller's serviceType as selectedBillerRef.
                    billerField.setText(filteredList.get(which).name.trim());
                    selectedBillerId = filteredList.get(which).billerId;
                    selectedBiller = filteredList.get(which);
                    AccountRepository.getInstance().billerName = billerField.getText().toString().trim();
                    AccountRepository.getInstance().selectedBillerRef = filteredList.get(which).serviceType;
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

        } else {
            // Without a category, no dialog opens; a red inline error explains why.
            errorMsgView.setVisibility(View.VISIBLE);
            errorMsgView.setText(getString(R.string.error_category_missing));
            errorMsgView.setTextColor(getResources().getColor(R.color.color_red));
        }

    }

    /**
     * Show biller categories the user can choose from
     */
    private void showCategoryDialog() {
        final List<BillerCode> categories = new ArrayList<>();
        categories.addAll(AccountRepository.getInstance().billerCodes);
        List<String> cat = new ArrayList<String>();
        for (BillerCode c : categories){
            cat.add(c.name);
        }
        final String[] labels = cat.toArray(new String[]{});
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.categiries_title);
        builder.setItems(labels, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A new category clears the biller, bill reference and bill number fields, which
                // belonged to the previous choice.
                categoryField.setText(labels[which]);
                billerField.setText("");
                billRefField.setText("");
                billNumberField.setText("");
                selectedCategory = categories.get(which);
                // initViews made the biller field non-clickable; it becomes clickable only once a
                // category exists.
                billerField.setClickable(true);
                categoryField.setError(null);
                categorySelected = true;
                // Hides the missing-category error that showBillerDialog may have shown.
                errorMsgView.setVisibility(View.GONE);

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Show cards list from which the user can pay
     */
    private void showCardDialog() {
        List<String> cardLabels = new ArrayList<>();
        if (!AccountRepository.getInstance().cards.isEmpty()) {

            for (CardAccount card : AccountRepository.getInstance().cards) {
                // Each label is the card number, masked through fillMask with
                // AppConstants.maskedCardPattern, followed by the Money text of the card's
                // balance.
                String cardName = fillMask(card.card.getNumber(), AppConstants.maskedCardPattern) + " " + card.balance.toString();
                cardLabels.add(cardName);
            }

        }

        // With no cards, the dialog still opens, but with no items.
        final String[] labels = cardLabels.toArray(new String[]{});
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.cardNumber_title));
        builder.setItems(labels, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cardNumberField.setText(labels[which]);
                cardNumberField.setError(null);
                // The index maps straight into the cards list. The choice is also published as the
                // repository's selectedCard.
                selectedCard = AccountRepository.getInstance().cards.get(which);
                AccountRepository.getInstance().selectedCard = selectedCard;
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onPayloadVerified(String encodedPayload, String code) {
        // First reply: postpaid is true and no billers are cached, so the payload holds
        // categories. loadBillsNonPostpaid then requests the billers and sets postpaid to false.
        if (AccountRepository.getInstance().billerItems.size() == 0 && postpaid) {
            presenter.parseBillerCodes(encodedPayload);
            loadBillsNonPostpaid();
        } else if (AccountRepository.getInstance().billerItems.size() == 0 && !postpaid) {
            presenter.parseJoinTransactions(encodedPayload);
        } else {
            PaymentRequest pendingRequest = new PaymentRequest();
            pendingRequest.bill = new BillDetails();
            pendingRequest.bill.type = actionType;
            pendingRequest.sourceCard = selectedCard;
            pendingRequest.biller = selectedBiller;
            // AppState.billDetails and pendingRequest.bill are the same object, so the bill number
            // written through AppState also lands in the request.
            AppState.getInstance().billDetails = pendingRequest.bill;
            AppState.getInstance().billDetails.billNumber = billNumberField.getText().toString();
            pendingRequest.bill.billRef = billRefField.getText().toString();
            // Money.parse needs the currency code first, so this yields a fixed amount of 1.0 in
            // AppConstants.currency. The memo below is likewise fixed at "1".
            pendingRequest.bill.amount = Money.parse(AppConstants.currency.toString() + " 1.0");
            pendingRequest.memo = "1";
            AppState.getInstance().paymentRequest = pendingRequest;
            // A fresh task stores the OTP codes from this payload before the OTP screen opens.
            new ServiceRequestTask(this).storeOtpCodes(encodedPayload);
            openScreen(OtpPhoneTelecomActivity.class);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_model_cat_biller:
                showCategoryDialog();
                break;
            case R.id.et_model_biller:
                showBillerDialog();
                break;
            case R.id.et_model_cardNumber:
                showCardDialog();
                break;
            case R.id.btn_continue:
                // Continue marks the action type before validating, so a later OTP request carries
                // type 1.
                actionType = 1;
                validator.validate();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initViews empties billerItems and creates the fields before preselectCard
        // fills them and the first request is sent. The first reply is then read as the category
        // list.
        initViews();
        preselectCard();
        loadPostpaidBills();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Builds the same kind of request as the OTP branch, without a bill type, from
            // whatever card and biller are selected at that moment, then opens the bill history
            // screen.
            case R.id.toolbar_menu_1:
                PaymentRequest pendingRequest = new PaymentRequest();
                pendingRequest.bill = new BillDetails();
                pendingRequest.sourceCard = selectedCard;
                pendingRequest.biller = selectedBiller;
                AppState.getInstance().billDetails = pendingRequest.bill;
                AppState.getInstance().billDetails.billNumber = billNumberField.getText().toString();
                pendingRequest.bill.billRef = billRefField.getText().toString();
                pendingRequest.bill.amount = Money.parse(AppConstants.currency.toString() + " 1.0");
                pendingRequest.memo = "1";
                AppState.getInstance().paymentRequest = pendingRequest;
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
        PaymentRequest pendingRequest = new PaymentRequest();
        // Step two receives the category and biller names through AppState, and the biller id both
        // as billNumber and as the screen extra.
        pendingRequest.bill.categoryName = categoryField.getText().toString();
        pendingRequest.bill.billerName = billerField.getText().toString();
        pendingRequest.bill.billNumber = selectedBillerId;
        AppState.getInstance().paymentRequest = pendingRequest;
        openScreenWithExtra(BillPayement2NewActivity.class, selectedBillerId);
    }

    /**
     * Asks for the postpaid billers; clearing the flag first makes the next reply go to the biller
     * branch of onPayloadVerified.
     */
    public void loadBillsNonPostpaid() {
        postpaid = false;
        presenter = new ServiceRequestTask(this);
        presenter.listBillersByCategory("POSTPAID");
    }

    /**
     * Asks for the postpaid categories; setting the flag first makes the next reply go to the
     * category branch.
     */
    public void loadPostpaidBills() {
        postpaid = true;
        presenter = new ServiceRequestTask(this);
        presenter.listBillerCategories("POSTPAID");
    }

    /**
     * Initialize layout form fields
     */
    public void initViews() {
        setContentView(R.layout.activity_new_billpayment_1);

        // setup toolbar
        setupToolbar();
        setTitle(R.string.bill_payment_nav);
        showStepsHeader(6, 1, getString(R.string.biller_cat_hint));

        // Emptying the cache makes onPayloadVerified treat the next replies as list data rather
        // than as the OTP response.
        AccountRepository.getInstance().billerItems.clear();

        cardNumberField = (EditText) findViewById(R.id.et_model_cardNumber);

        billerField = (EditText) findViewById(R.id.et_model_biller);
        billNumberField = (EditText) findViewById(R.id.et_model_bill_number);
        billRefField = (EditText) findViewById(R.id.et_model_bill_ref);
        EditText amountField = (EditText) findViewById(R.id.et_model_amount);
        EditText memoField = (EditText) findViewById(R.id.et_model_memo);
        categoryField = (EditText) findViewById(R.id.et_model_cat_biller);

        // The biller field stays inert until a category is picked.
        billerField.setClickable(false);

        actionType = 0;

        new BillFieldsValidator(billNumberField, billRefField);

        errorMsgView = (CustomTextView) findViewById(R.id.error_msg);
        errorMsgView.setVisibility(View.GONE);
        validator = new Validator(this);
        validator.setValidationListener(this);

    }


    /**
     * Select first by default
     */
    public void preselectCard() {
        // The first card is preselected and published to the repository. With no cards, the field
        // is cleared and selectedCard stays null.
        if (!AccountRepository.getInstance().cards.isEmpty()) {
            selectedCard = AccountRepository.getInstance().cards.get(0);
            AccountRepository.getInstance().selectedCard = selectedCard;
            cardNumberField.setText(fillMask(selectedCard.card.getNumber(), AppConstants.maskedCardPattern) + " " + selectedCard.balance.toString());
        } else {
            cardNumberField.setText("");
        }
    }

}
