/*
 * Entry step of a transfer to a card typed in by the user. The source account comes from the
 * eligible accounts in AccountRepository, either the first one by default or one chosen in a
 * picker dialog. On continue, Saripaar checks the annotated fields for emptiness, then
 * onValidationSucceeded checks the destination number, the currency and the balance, and the
 * amount. It then builds a TransferRequest, stores it in AppState, and opens
 * TransferThirdCard2Activity. onCreate must call initViews before loadDefaultAccount, because the
 * latter writes into the input fields and creates toAccount, which submitTransfer later fills in.
 */
package ma.s2m.samapay.customer.activities.transfer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import app.model.AccountRepository;
import app.model.AppState;
import app.model.CardAccount;
import app.model.TransferRequest;

import java.util.ArrayList;
import java.util.List;

import lib.card.data.AsciiValue;
import lib.card.data.CardDetails;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;

import org.joda.money.Money;

public class TransferThirdCard1Activity extends BaseActivity implements Validator.ValidationListener {

    private Validator validator;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText fromCardInput;
    private EditText toCardInput;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText amountInput;
    /**
     * Source account, set by loadDefaultAccount or by the picker. It stays null when no account is
     * eligible.
     */
    private CardAccount selectedAccount;
    /**
     * Created once in loadDefaultAccount. Each submit replaces its card with the number currently
     * typed in.
     */
    public CardAccount toAccount;
    String feeType;

    @Override
    public void onPayloadVerified(String rawPayload, String code) {
    }

    /**
     * Builds two lists in step, one of titles and one of accounts, holding only eligible accounts.
     * The dialog index `which` therefore picks the account that matches the title that was tapped.
     */
    private void showAccountPicker() {
        List<String> accountTitles = new ArrayList<>();
        final List<CardAccount> eligibleAccounts = new ArrayList<>();
        for (CardAccount account : AccountRepository.getInstance().cards) {
            String title = BaseActivity.fillMask(account.card.getNumber(), AppConstants.maskedCardPattern) + " " + account.balance.toString();
            if (account.eligible) {
                accountTitles.add(title);
                eligibleAccounts.add(account);
            }
        }
        final String items[] = accountTitles.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fromCardInput.setText(items[which]);
                selectedAccount = eligibleAccounts.get(which);
                // Clear the error
                fromCardInput.setError(null);
                // The amount hint shows a zero amount in the chosen account's currency, so it
                // follows the source account.
                String hintText = Money.parse(selectedAccount.balance.getCurrencyUnit().getCurrencyCode() + " 0").toString();
                amountInput.setHint(hintText);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A new request is built on every submit. The destination reuses the toAccount object, with
     * its card rebuilt from the raw typed number.
     */
    public void submitTransfer() {
        TransferRequest transferRequest = new TransferRequest();
        transferRequest.sourceCard = selectedAccount;

        // Only the masked form of the destination number is logged.
        Log.d("printToCard", BaseActivity.fillMask(toCardInput.getText().toString(), AppConstants.maskedCardPattern));

        toAccount.card = new CardDetails(new AsciiValue(toCardInput.getText().toString()));
        transferRequest.destinationCard = toAccount;
        // Money.parse gets the three-letter currency code followed directly by the normalised
        // amount, for example "SYP" + "12.500". Joda Money allows the amount to follow the code
        // with no space between them.
        transferRequest.amount = Money.parse(selectedAccount.balance.getCurrencyUnit().getCurrencyCode() + formatAmount(amountInput.getText().toString()));
        transferRequest.feeDescription = feeType;
        AppState.getInstance().transferRequest = transferRequest;
        // The next screen reads the request back from AppState.
        openScreen(TransferThirdCard2Activity.class);
    }

    public void initViews() {
        setContentView(R.layout.activity_transfer_third_card1);

        setupToolbar();
        setTitle(R.string.third_card_transfert_nav);
        showStepsHeader(4, 1, getString(R.string.msg_step_from));

        fromCardInput = (EditText) findViewById(R.id.transfer_from_card);
        toCardInput = (EditText) findViewById(R.id.transfer_to_card);
        amountInput = (EditText) findViewById(R.id.transfer_amount);

        // Initialize validator
        validator = new Validator(this);
        // From here on, validate() reports back through onValidationSucceeded or
        // onValidationFailed.
        validator.setValidationListener(this);
    }

    /**
     * Defaults the source to the first eligible account, as the picker offers them. Without one,
     * selectedAccount stays null and no hint is set.
     */
    public void loadDefaultAccount() {
        // toAccount is created here, not in submitTransfer, so this method must run before any
        // submit.
        toAccount = new CardAccount();
        for (CardAccount account : AccountRepository.getInstance().cards) {
            if (!account.eligible) continue;
            selectedAccount = account;
            String title = BaseActivity.fillMask(selectedAccount.card.getNumber(), AppConstants.maskedCardPattern) + " " + selectedAccount.balance.toString();
            fromCardInput.setText(title);

            String hintText = Money.parse(selectedAccount.balance.getCurrencyUnit().getCurrencyCode() + " 0").toString();
            amountInput.setHint(hintText);
            break;
        }
    }

    /**
     * Normalises typed text to three decimal places. "12" gives "12.000", "12,5" gives "12.500",
     * "12." gives "12.000", and "12.345" is kept as is. With more than three fractional digits it
     * cuts at indexOf(".") + 3, so "12.34567" gives "12.34". Only the first dot is used to find
     * the fraction.
     */
    public String formatAmount(String amount){
        amount = amount.replace(",", ".");
        if (!amount.contains(".")) {
            amount = amount + ".000";
        } else {
            String amountSubString = amount.substring(amount.indexOf(".") + 1, amount.length());
            int length = amountSubString.length();
            switch (length) {
                case 0:
                    amount = amount + "000";
                    break;
                case 1:
                    amount = amount + "00";
                    break;
                case 2:
                    amount = amount + "0";
                    break;
                case 3:
                    // do nothing
                    break;
                default:
                    if (amountSubString.length() > 3) {
                        amount = amount.substring(0, amount.indexOf(".") + 3);
                    } else {
                        amount = "";
                    }
                    break;
            }
        }
        return amount;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the source field opens the account picker instead of allowing text input.
            case R.id.transfer_from_card:
                showAccountPicker();
                break;
            case R.id.btn_continue:
                // Runs the annotation checks. Further checks happen only in the success callback.
                validator.validate();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadDefaultAccount();
    }

    @Override
    public void onValidationSucceeded() {
        // Rejects a destination that equals the source card number or is shorter than 16
        // characters. The error is shown on the field and submission stops.
        if (selectedAccount.card.getNumber().equals(toCardInput.getText().toString()) || toCardInput.getText().length() < 16) {
            String error = getString(R.string.input_invalid_card);
            if (toCardInput != null) {
                toCardInput.setError(error);
            } else {
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            }
            return;
        }
        // The amount is built with the source currency, then parsed and printed back into a
        // canonical Money string so it can be parsed again for the checks below.
        String amount = Money.parse(selectedAccount.balance.getCurrencyUnit().getCurrencyCode() + formatAmount(amountInput.getText().toString())).toString();
        if (Money.parse(amount).getCurrencyUnit().equals(selectedAccount.balance.getCurrencyUnit()) &&
                Money.parse(amount).isGreaterThan(selectedAccount.balance)) {
            // An amount above the source balance in the same currency stops here with a dialog.
            // Nothing is submitted.
            showErrorDialog(getString(R.string.alert_error), getString(R.string.err_check_your_balance));
            return;
        }
        // A zero amount, for example "0" which becomes "0.000", is flagged on the amount field
        // instead of being submitted.
        if (!Money.parse(amount).isZero()) {
            submitTransfer();
        } else {
            String error = getString(R.string.input_invalid_amount);
            if (amountInput != null) {
                amountInput.setError(error);
            } else {
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failed rule goes onto its EditText as an inline error. Failures on views that are
        // not EditText are shown as toasts.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages;
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
