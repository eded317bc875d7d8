/*
 * First of four steps of a transfer between two cards from AccountRepository. onCreate binds the
 * three @NotEmpty fields and the saripaar Validator in initViews, then loadDefaultCard preselects
 * the repository's first card as the source. Tapping the from and to fields opens pickers over the
 * repository's cards, the destination list leaving out the current source; continue validates, and
 * onValidationSucceeded checks the typed amount against the source balance. An accepted amount
 * becomes a TransferRequest with source, destination, amount and fee description, stored on
 * AppState before TransferInterCard2Activity opens.
 */
package ma.s2m.samapay.customer.activities.transfer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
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

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;

import org.joda.money.Money;

public class TransferInterCard1Activity extends BaseActivity implements Validator.ValidationListener {

    private Validator validator;

    // From card
    @NotEmpty(messageResId = R.string.field_required)
    private EditText fromCardField;

    @NotEmpty(messageResId = R.string.field_required)
    private EditText amountField;

    // To card
    @NotEmpty(messageResId = R.string.field_required)
    private EditText toCardField;

    // Selected accounts
    private CardAccount fromCard;
    private CardAccount toCard;
String feeType ;
    /**
     * accounts is a new list taken before the dialog opens, so a dialog position maps to the card
     * shown at that position. Opening the picker also clears the destination text, since the
     * destination list depends on the source.
     */
    private void showFromCardPicker() {
        final List<CardAccount> accounts = new ArrayList<>();
        accounts.addAll(AccountRepository.getInstance().cards);

        String maskPattern = AppConstants.maskedCardPattern;
        List<String> displayItems = new ArrayList<>();

        for (CardAccount card : AccountRepository.getInstance().cards) {
            String displayItem = fillMask(card.card.getNumber(), maskPattern) + " " + card.balance.toString();
            displayItems.add(displayItem);
        }

        final String[] items = displayItems.toArray(new String[0]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                fromCardField.setText(items[which]);
                fromCard = accounts.get(which);
                String amountHint = Money.parse(fromCard.balance.getCurrencyUnit().getCurrencyCode() + " 0").toString();

                amountField.setHint(amountHint);

                fromCardField.setError(null);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        // Runs as soon as the dialog is shown, not on selection; only the text is cleared and
        // toCard keeps its value, but the empty field makes validation ask for a destination
        // again.
        toCardField.setText("");

    }

    /**
     * Removes the current source from a copy of the card list so it is not offered as its own
     * destination; remove matches by equals. Positions index this filtered copy, e.g. with cards
     * A, B, C and source B the dialog's second item is C.
     */
    private void showToCardPicker() {
        final List<CardAccount> accounts = new ArrayList<>();
        accounts.addAll(AccountRepository.getInstance().cards);
        accounts.remove(fromCard);

        String maskPattern = AppConstants.maskedCardPattern;
        List<String> displayItems = new ArrayList<>();

        for (CardAccount card : accounts) {
            String displayItem = fillMask(card.card.getNumber(), maskPattern) + " " + card.balance.toString();
            displayItems.add(displayItem);
        }

        final String[] items = displayItems.toArray(new String[0]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                toCardField.setText(items[which]);

                toCardField.setError(null);

                toCard = accounts.get(which);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs only from onValidationSucceeded after the amount checks; fromCard and toCard come from
     * the pickers or loadDefaultCard. The amount is parsed again from the field in the source
     * card's currency.
     */
    public void startTransfer() {
        TransferRequest transferRequest = new TransferRequest();

        transferRequest.sourceCard = fromCard;
        transferRequest.destinationCard = toCard;
        transferRequest.amount = Money.parse(fromCard.balance.getCurrencyUnit().getCurrencyCode() + formatAmount(amountField.getText().toString()));
        transferRequest.feeDescription = feeType;

        AppState.getInstance().transferRequest = transferRequest;
        openScreen(TransferInterCard2Activity.class);
    }

    public void initViews() {
        setContentView(R.layout.activity_transfer_inter_card1);
        setupToolbar();
        setTitle(R.string.inter_card_transfert_nav);
        showStepsHeader(4, 1, getString(R.string.msg_step_from));

        fromCardField = (EditText) findViewById(R.id.transfer_from_card);
        toCardField = (EditText) findViewById(R.id.transfer_to);
        try {
            amountField = (EditText) findViewById(R.id.transfer_amount);
        } catch (Exception e) {
            Toast.makeText(this,"err :"+e.getMessage(),Toast.LENGTH_LONG).show();
        }

        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.transfer_from_card:
                showFromCardPicker();
                break;
            case R.id.transfer_to:
                showToCardPicker();
                break;
            case R.id.btn_continue:
                validator.validate();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // loadDefaultCard writes to fields bound in initViews, so it must run second.
        loadDefaultCard();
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

    @Override
    public void onValidationSucceeded() {
        // Checks run in order: an amount above the balance shows an error dialog and stops, zero
        // marks the field and stops, anything else starts the transfer. E.g. with a balance of 50,
        // input "80" gives the dialog, and "0" or "0,00" gives the field error.
        Money amount = Money.parse(fromCard.balance.getCurrencyUnit().getCurrencyCode() + formatAmount(amountField.getText().toString()));
        if (Money.parse(amount.toString()).isGreaterThan(fromCard.balance)) {
            showErrorDialog(getString(R.string.alert_error), getString(R.string.err_check_your_balance));
            return;
        }

        if (Money.parse(amount.toString()).isZero()) {
            String error = getString(R.string.input_invalid_amount);
            if (amountField != null) {
                amountField.setError(error);
            } else {
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            }

            return;
        }

        startTransfer();
    }

    public void loadDefaultCard() {
        // Show default selected card
        if (!AccountRepository.getInstance().cards.isEmpty()) {
            fromCard = AccountRepository.getInstance().cards.get(0);
            String cardTxt = fillMask(fromCard.card.getNumber(), AppConstants.maskedCardPattern) + " " + fromCard.balance.toString();
            fromCardField.setText(cardTxt);
            String amountHint = Money.parse(fromCard.balance.getCurrencyUnit().getCurrencyCode() + " 0").toString();
            amountField.setHint(amountHint);
        }
    }

    /**
     * Same padding as TransferCareemCard1Activity.formatAmount: a comma becomes a point and the
     * fraction is padded to three digits, e.g. "7" to "7.000" and "7,25" to "7.250".
     */
    public String formatAmount(String amountStr){
        String amountRes;
                amountRes = amountStr.replace(",", ".");
        if(!amountRes.contains(".")) {
                amountRes = amountRes+".000";
            return amountRes;
        }
        else {
            int decimals = amountRes.substring(amountRes.indexOf(".") + 1, amountRes.length()).length();
                switch ( decimals){
                    case 0 :{
                        amountRes = amountRes+"000";
                        return amountRes;
                    }
                    case 1 :{
                        amountRes = amountRes+"00";
                        return amountRes;
                    }
                    case 2 :{
                        amountRes = amountRes+"0";
                        return amountRes;
                    }
                    case 3 :{
                        return amountRes;
                    }
                    default: {
                        if(decimals>3){
                                amountRes = amountRes.substring(0,amountRes.indexOf(".")+3);
                            return amountRes;
                        }
                        return"";
                    }
                }
        }
    }
}
