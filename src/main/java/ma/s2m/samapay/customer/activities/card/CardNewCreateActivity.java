/*
 * Builds a new-card request through a chain of pick-lists. Choosing a card type requests card
 * products, choosing a product requests account programs, choosing an account program requests
 * currencies, and choosing a currency enables the amount field. All three replies come back
 * through onPayloadVerified, which tells them apart only by which input fields are still empty.
 * Each choice is written into cardRequest, and that object is stored as AppState's newCardRequest.
 * When the continue button passes validation, the printed name and amount are copied in and the
 * confirmation screen opens.
 */
package ma.s2m.samapay.customer.activities.card;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import app.model.AccountProgram;
import app.model.AccountRepository;
import app.model.AppState;
import app.model.CardBalance;
import app.model.CardInfo;
import app.model.CurrencyRecord;
import app.presenter.ServiceRequestTask2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;
import ma.s2m.samapay.customer.utils.EasyMoneyEditText;

import org.joda.money.Money;

public class CardNewCreateActivity extends BaseActivity implements Validator.ValidationListener {
    /**
     * Holds the 1-based position of the chosen card type as text; with the single virtual entry it
     * is "1".
     */
    String cardTypeIndex;
    @NotEmpty(messageResId = R.string.field_required)
    EditText cardTypeInput;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText productInput;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText accountProgramInput;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText currencyInput;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText printedNameInput;
    @NotEmpty(messageResId = R.string.field_required)
    private EasyMoneyEditText topupAmountInput;

    /**
     * A new task is created for every request and stored here, so onPayloadVerified parses each
     * reply with the most recent task.
     */
    private ServiceRequestTask2 cardService;

    private Validator validator;

    /**
     * These three lists are filled only by onPayloadVerified, so each stays null until its
     * matching reply has been parsed.
     */
    private List<AccountProgram> productList;
    private List<CardBalance> accountProgramList;
    private List<CurrencyRecord> currencyList;

    /**
     * Collects every choice made on this screen; the pick handlers also store it as AppState's
     * newCardRequest, which the next screen reads.
     */
    private CardInfo cardRequest = new CardInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void openConfirmation() {
        openScreenWithExtra(CardNewCreateConfirmationActivity.class, getString(R.string.nav_item_my_cards));
    }

    /**
     * Shows the names of the loaded account programs. Picking one stores it, fills four detail
     * labels from its amounts, publishes the request and asks for currencies. An empty list opens
     * no dialog.
     */
    private void showAccountProgramDialog() {
        try {
            final List<String> strings = new ArrayList<>();

            if (accountProgramList.isEmpty()) {
                return;
            }

            if (accountProgramList.equals(null)) {
                return;
            }

            for (CardBalance i : accountProgramList) {
                strings.add(i.name);
            }

            final String[] items = strings.toArray(new String[0]);

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    accountProgramInput.setText(items[item]);
                    accountProgramInput.setError(null);

                    // The dialog rows were built in list order, so the clicked row index is also
                    // the index into accountProgramList.
                    cardRequest.accountProgram = accountProgramList.get(item);

                    TextView cardAmount = (TextView) findViewById(R.id.tv_model_mInitAmount);
                    TextView maxReload = (TextView) findViewById(R.id.tv_model_mMaxReload);
                    TextView minReload = (TextView) findViewById(R.id.tv_model_mMinReload);
                    TextView limitOnAcc = (TextView) findViewById(R.id.tv_model_mLimitOnAccount);

                    // The initial amount, max reload, min reload and account limit labels show
                    // balance, availableBalance, blockedAmount and limitAmount, in that order.
                    cardAmount.setText(cardRequest.accountProgram.balance.toString());
                    maxReload.setText(cardRequest.accountProgram.availableBalance.toString());
                    minReload.setText(cardRequest.accountProgram.blockedAmount.toString());
                    limitOnAcc.setText(cardRequest.accountProgram.limitAmount.toString());

                    AppState.getInstance().newCardRequest = cardRequest;

                    // Product and account program are both filled at this point, so
                    // onPayloadVerified reads the currency reply through its last branch.
                    loadCurrencies();
                }
            });

            AlertDialog accountProgramDialog = builder.create();

            accountProgramDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the names of the loaded products. Picking one stores it on the request and starts
     * loading account programs for the repository's account code.
     */
    private void showProductDialog() {
        try {
            final List<String> strings = new ArrayList<>();

            for (AccountProgram i : productList) {
                strings.add(i.name);
            }

            final String[] items = strings.toArray(new String[0]);

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    productInput.setText(items[item]);
                    productInput.setError(null);

                    cardRequest.product = productList.get(item);

                    AppState.getInstance().newCardRequest = cardRequest;

                    // The product field is already filled and the account program field is
                    // emptied, so onPayloadVerified parses this reply as account programs.
                    loadAccountPrograms(AccountRepository.getInstance().accountCode);
                    accountProgramInput.getText().clear();
                }
            });

            AlertDialog productDialog = builder.create();

            productDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Only one card type is offered. items and abreviation are parallel arrays, so the row index
     * picks both the label and the code; the virtual entry gives the code "V".
     */
    private void showCardTypeDialog() {
        final String[] items = {getString(R.string.card_virtual)};

        final String[] abreviation = {"V"};

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                cardTypeInput.setText(items[item]);
                cardRequest.cardTypeLabel = items[item];
                cardRequest.cardType = abreviation[item];
                // indexOf finds the clicked label and adds one. For example, clicking row 0 gives
                // "1".
                cardTypeIndex = String.valueOf(Arrays.asList(items).indexOf(items[item]) + 1);
                cardTypeInput.setError(null);
                // Card products are requested for the chosen type code, together with the
                // repository's account code.
                loadCardProducts(cardRequest.cardType);
                // This finds the same view as the productInput field. Emptying it makes
                // onPayloadVerified read the next reply as card products.
                EditText productInput = (EditText) findViewById(R.id.model_card_product);
                productInput.getText().clear();
            }

        });

        AlertDialog cardTypeDialog = builder.create();

        cardTypeDialog.show();
    }

    /**
     * Shows the loaded currency names. Picking one stores the currency's alphabetic and numeric
     * codes on the request and seeds the amount field with zero in that currency.
     */
    private void showCurrencyDialog() {
        try {
            final List<String> strings = new ArrayList<>();

            for (CurrencyRecord i : currencyList) {
                strings.add(i.name);
            }

            final String[] items = strings.toArray(new String[0]);

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    currencyInput.setText(items[item]);
                    currencyInput.setError(null);

                    cardRequest.currencyCode = currencyList.get(item).currency.getCurrencyCode().toString();
                    cardRequest.currencyNumericCode = currencyList.get(item).currency.getNumeric3Code().toString();

                    // Resets the amount to zero in the chosen currency. With "EUR", the text
                    // "EUR 0" becomes "EUR 0.00".
                    String amount = Money.parse(cardRequest.currencyCode + " " + "0").toString();
                    topupAmountInput.setText(amount);
                    // The amount field was disabled in initViews. It becomes editable only here,
                    // after it already holds a value that begins with a currency code.
                    topupAmountInput.setEnabled(true);

                    AppState.getInstance().newCardRequest = cardRequest;
                }
            });

            AlertDialog currencyDialog = builder.create();

            currencyDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Picks the parser from the state of the form, checking in order. An empty product field means
     * the data is a product list. Otherwise an empty account program field means it is an account
     * program list. When both are filled, it is read as currencies. For example, right after a
     * card type is chosen the product field was just cleared, so the reply is parsed as products.
     */
    @Override
    public void onPayloadVerified(String data, String code) {
        if (productInput.getText().toString().isEmpty()) {
            productList = cardService.parseCardProducts(data);
        } else
        if (accountProgramInput.getText().toString().isEmpty()) {
            accountProgramList = cardService.parseAccountPrograms(data);
        } else {
            currencyList = cardService.parseCurrencyList(data);
        }
    }

    public void loadAccountPrograms(String accountCode) {
        cardService = new ServiceRequestTask2(this);

        cardService.requestAccountPrograms(accountCode);
    }

    /**
     * Sends each tapped view to its handler. Continue runs validation, and the four selector
     * fields open their pick-lists.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_continue:
                // Saripaar then calls onValidationFailed or onValidationSucceeded on this
                // activity, which was registered as the listener in initViews.
                validator.validate();
                break;
            case R.id.et_model_card_type:
                showCardTypeDialog();
                break;
            case R.id.model_card_product:
                showProductDialog();
                break;
            case R.id.model_account_program:
                showAccountProgramDialog();
                break;
            case R.id.model_currency:
                showCurrencyDialog();
                break;
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Money.parse needs text in the form "CODE amount", such as "EUR 12.50". Because of this the
     * amount field is seeded by the currency dialog.
     */
    @Override
    public void onValidationSucceeded() {
        cardRequest.limit = Money.parse(topupAmountInput.getText().toString());
        cardRequest.cardName = printedNameInput.getText().toString();

        // The pick handlers already store cardRequest as newCardRequest. Copying each field one by
        // one keeps the shared request up to date before the confirmation screen reads it.
        AppState.getInstance().newCardRequest.cardName = cardRequest.cardName;
        AppState.getInstance().newCardRequest.limit = cardRequest.limit;

        AppState.getInstance().newCardRequest.cardType = cardRequest.cardType;
        AppState.getInstance().newCardRequest.cardTypeLabel = cardRequest.cardTypeLabel;
        AppState.getInstance().newCardRequest.currencyCode = cardRequest.currencyCode;
        AppState.getInstance().newCardRequest.currencyNumericCode = cardRequest.currencyNumericCode;

        openConfirmation();
    }

    /**
     * Requests the products for the repository's account code and the one-letter card type code.
     */
    public void loadCardProducts(String cardType) {
        cardService = new ServiceRequestTask2(this);
        cardService.requestCardProducts(AccountRepository.getInstance().accountCode, cardType);
    }

    /**
     * The request takes no arguments. The reply is told apart from other lists only by
     * onPayloadVerified's field checks.
     */
    public void loadCurrencies() {
        cardService = new ServiceRequestTask2(this);

        cardService.requestCurrencies();
    }

    /**
     * The layout must be set before the findViewById calls. The validator is created once here and
     * reused on every continue tap.
     */
    public void initViews() {
        //Setup layout
        setContentView(R.layout.activity_card_create_new_card);
        setupToolbar();
        setTitle(R.string.nav_item_create_new_card);
        showStepsHeader(4, 1, getString(R.string.msg_step_new_card));

        //Load here all resources
        productInput = findViewById(R.id.model_card_product);
        accountProgramInput = findViewById(R.id.model_account_program);
        currencyInput = findViewById(R.id.model_currency);
        printedNameInput = findViewById(R.id.model_name_to_be_printed);
        cardTypeInput = findViewById(R.id.et_model_card_type);
        topupAmountInput = findViewById(R.id.model_default_topup_amount);

        // Keeps the amount empty and not editable until a currency is picked.
        topupAmountInput.setEnabled(false);

        //Create validator
        validator = new Validator(this);
        validator.setValidationListener(this);
    }
}
