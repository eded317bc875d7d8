/*
 * First of four steps of a transfer from one of the eligible cards to a fixed destination card.
 * onCreate runs initViews, which binds the fields, presets the fee type to its first option and
 * builds the saripaar Validator, then loadDefaultCard, which creates the destination CardAccount
 * and preselects the first eligible card. The card and fee-type fields open pickers that update
 * the selection; continue validates the three @NotEmpty fields, then onValidationSucceeded
 * compares the typed amount with the card balance. An accepted amount becomes a TransferRequest
 * stored on AppState for TransferCareemCard2Activity.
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

import lib.card.data.AsciiValue;
import lib.card.data.CardDetails;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;

import org.joda.money.Money;

public class TransferCareemCard1Activity extends BaseActivity implements Validator.ValidationListener {

    private Validator validator;

    // From card
    @NotEmpty(messageResId = R.string.field_required)
    private EditText fromCardField;

    @NotEmpty(messageResId = R.string.field_required)
    private EditText amountField;

    // Fee type
    @NotEmpty(messageResId = R.string.field_required)
    private EditText feeTypeField;

    // Selected accounts
    private CardAccount selectedCard;

    /**
     * Created in loadDefaultCard and given its fixed card number in startTransfer; it stays null
     * until onCreate has run.
     */
    public CardAccount careemCard;
    /**
     * feeTypeCode and feeLabel are always set together by both fee setters: code "S" pairs with
     * the first label and "D" with the second, and startTransfer copies both into the request.
     */
    String feeTypeCode;
    String feeLabel;
    private void setDefaultFeeType() {
        String[] feeTypes = new String[]{getString(R.string.fee_from_my_default_card), getString(R.string.fee_from_the_destination_card)};
        String[] feeCodes = new String[]{"S", "D"};
        feeLabel = feeTypes[0];
        feeTypeField.setText(feeTypes[0]);
        feeTypeCode = feeCodes[0];
        feeTypeField.setError(null);
    }

    /** The same two fee types; the chosen code goes into the request as TransferRequest.feeCode. */
    private void showFeeTypePicker() {
        final String[] feeTypes = new String[]{getString(R.string.fee_from_my_default_card), getString(R.string.fee_from_the_destination_card)};
        final String[] feeCodes = new String[]{"S", "D"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog position indexes both arrays, so labels and codes must keep the same order.
        builder.setItems(feeTypes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                feeLabel = feeTypes[which];
                feeTypeField.setText(feeTypes[which]);
                feeTypeCode = feeCodes[which];
            }
        });
        builder.create().show();
    }
    /**
     * Lists only eligible cards, each as masked number plus balance; eligibleCards is filled in
     * the same loop so a dialog position maps straight to its CardAccount. With no eligible card
     * the dialog shows no items.
     */
    private void showCardPicker() {
        String maskPattern = AppConstants.maskedCardPattern;
        List<String> displayItems = new ArrayList<>();
        final List<CardAccount> eligibleCards = new ArrayList<>();

        for (CardAccount card : AccountRepository.getInstance().cards) {
            String displayItem = fillMask(card.card.getNumber(), maskPattern) + " " + card.balance.toString();
            if (card.eligible) {
                displayItems.add(displayItem);
                eligibleCards.add(card);
            }
        }

        final String[] items = displayItems.toArray(new String[0]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                fromCardField.setText(items[which]);
                selectedCard = eligibleCards.get(which);
                fromCardField.setError(null);
                // The hint shows the card's currency with a zero amount, built by parsing a string
                // such as "EUR 0" and formatting it back.
                String amountHint = Money.parse(selectedCard.balance.getCurrencyUnit().getCurrencyCode() + " 0").toString();
                amountField.setHint(amountHint);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    public void onPayloadVerified(String payload, String code) {
    }

    /**
     * Called only after onValidationSucceeded accepts the amount, so selectedCard is set. The
     * destination reuses the careemCard object and overwrites its card details with the fixed
     * number on each call; TransferCard4Activity recognises that number.
     */
    public void startTransfer() {
        TransferRequest transferRequest = new TransferRequest();

        transferRequest.sourceCard = selectedCard;
        careemCard.card = new CardDetails(new AsciiValue("5555555555555555"));
        transferRequest.destinationCard = careemCard;
        // The amount is parsed again from the field rather than passed in; formatAmount pads it to
        // three decimals, e.g. "12,5" becomes "12.500".
        transferRequest.amount = Money.parse(selectedCard.balance.getCurrencyUnit().getCurrencyCode() + formatAmount(amountField.getText().toString()));
        transferRequest.feeDescription = feeLabel;
        transferRequest.feeCode = feeTypeCode;

        AppState.getInstance().transferRequest = transferRequest;
        openScreen(TransferCareemCard2Activity.class);
    }

    public void initViews() {
        setContentView(R.layout.activity_transfer_careem_card1);
        setupToolbar();
        setTitle(R.string.careem_card_transfert_nav);
        showStepsHeader(4, 1, getString(R.string.msg_step_from));

        fromCardField = (EditText) findViewById(R.id.transfer_from_card);
        amountField = (EditText) findViewById(R.id.transfer_amount);
        feeTypeField = (EditText)findViewById(R.id.transfer_fee_type);
        // Must run after feeTypeField is bound, since it writes to that field.
        setDefaultFeeType();

        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    /**
     * The default source is the first eligible card in the repository, as the picker offers them.
     * Without one, nothing is preselected and NotEmpty stops validation on the from field.
     */
    public void loadDefaultCard() {
        // Show default selected card
        careemCard = new CardAccount();
        for (CardAccount card : AccountRepository.getInstance().cards) {
            if (!card.eligible) continue;
            selectedCard = card;
            String cardTxt = fillMask(selectedCard.card.getNumber(), AppConstants.maskedCardPattern) + " " + selectedCard.balance.toString();
            fromCardField.setText(cardTxt);
            String amountHint = Money.parse(selectedCard.balance.getCurrencyUnit().getCurrencyCode() + " 0").toString();
            amountField.setHint(amountHint);
            break;
        }
    }

    /**
     * The card and fee-type fields act as buttons that open pickers; the continue button's outcome
     * arrives through the listener methods below.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.transfer_from_card:
                showCardPicker();
                break;
            case R.id.transfer_fee_type:
                showFeeTypePicker();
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
        // loadDefaultCard writes to fields bound by initViews, so it must run second; it also
        // creates careemCard, which startTransfer dereferences.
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
        // An amount above the balance shows the balance error dialog; otherwise a zero amount
        // marks the field invalid and anything else starts the transfer. E.g. with a balance of
        // 100, input "150" gives the dialog, "0" the field error and "40" calls startTransfer.
        Money amount = Money.parse(selectedCard.balance.getCurrencyUnit().getCurrencyCode() + formatAmount(amountField.getText().toString()));
        if (!Money.parse(amount.toString()).getCurrencyUnit().equals(selectedCard.balance.getCurrencyUnit()) || !Money.parse(amount.toString()).isGreaterThan(selectedCard.balance)) {
            if (Money.parse(amount.toString()).isZero()) {
                String error = getString(R.string.input_invalid_amount);
                if (amountField != null) {
                    amountField.setError(error);
                } else {
                    Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                }
            } else {
                startTransfer();
            }
        } else {
            showErrorDialog(getString(R.string.alert_error), getString(R.string.err_check_your_balance));
        }
    }
    /**
     * Turns a comma into a point and pads the fraction to three digits: "12" becomes "12.000",
     * "12." becomes "12.000", "12.5" becomes "12.500", and three decimals pass unchanged.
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
