/*
 * Collects the details for buying an e-commerce virtual card: a denomination and a funding card
 * picked from dialogs, the holder's names, the name on the card, and a phone number entered twice.
 * initViews binds the views, keeps both phone fields starting with the prefix, sets up the
 * annotation validator and asks the presenter for denominations, whose payload comes back through
 * onPayloadVerified. Picking a denomination fills the shared cardDetails object. Continue runs the
 * validator, and on success the phones are compared before submitCardDetails adds the form values,
 * puts the request on AppState and opens EcommerceCardConfirm.
 */
package ma.s2m.samapay.customer.activities.ecommerceCrd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import app.model.AccountRepository;
import app.model.CardAccount;
import app.model.AppState;
import app.model.DenominationItem;
import app.model.PaymentRequest;
import app.presenter.ServiceRequestTask;

import java.util.ArrayList;
import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;
import ma.s2m.samapay.customer.utils.CustomEditText;

public class EcommerceCard extends BaseActivity implements Validator.ValidationListener {
    /**
     * Fields marked NotEmpty are checked when continue is pressed, and empty ones get the
     * required-field message through onValidationFailed; middleNameInput carries no annotation, so
     * it may stay empty.
     */
    @NotEmpty(messageResId = R.string.field_required)
    private EditText nameOnCardInput;

    @NotEmpty(messageResId = R.string.field_required)
    private EditText cardNumberInput;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText denominationInput;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText amountInput;
    /**
     * Holds the card last picked in the card dialog, which is also copied onto the repository
     * singleton.
     */
    private CardAccount selectedCard;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText firstNameInput;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText lastNameInput;
    private EditText middleNameInput;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText phone1Input;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText phone2Input;
    /**
     * Created in initViews, so onPayloadVerified depends on initViews having run first.
     */
    ServiceRequestTask presenter = null;
    private Validator validator;


    /**
     * One object per activity, filled in two stages: the denomination dialog sets id, value,
     * description, currency and amount, and submitCardDetails adds the typed fields. The request
     * stores this same reference, not a copy.
     */
    DenominationItem cardDetails = new DenominationItem();

    /**
     * Lists the repository's denominations by name. Picking one copies its id, value, description,
     * currency and amount into cardDetails.
     */
    private void showDenominationDialog() {
        // The list is copied when the dialog opens, so the clicked index picks the same item whose
        // name was shown.
        final List<DenominationItem> denominations = new ArrayList<>();
        denominations.addAll(AccountRepository.getInstance().denominations);
        final List<String> denominationNames = new ArrayList<>();
        for (DenominationItem denominationItem : denominations) {
            denominationNames.add(denominationItem.name);
        }
        // names runs parallel to denominations, so index which means the same item in both.
        final String[] names = denominationNames.toArray(new String[0]);
        final AlertDialog.Builder builder = new AlertDialog.Builder(EcommerceCard.this);
        builder.setItems(names, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                denominationInput.setText(names[which]);
                cardDetails.id = (denominations.get(which).id);
                cardDetails.value = (denominations.get(which).value);
                cardDetails.description = (denominations.get(which).description);
                cardDetails.currency = (denominations.get(which).currency);
                cardDetails.amount = (denominations.get(which).amount);

                // Clears any required-field error left from an earlier failed validation.
                denominationInput.setError(null);
                // a denomination without a fixed amount lets the user enter one; a fixed one hides
                // the field
                amountInput.setVisibility(cardDetails.amount == null || cardDetails.amount.equals("") ? View.VISIBLE : View.GONE);
                Log.d("Cureency**", denominations.get(which).currency + "  "
                        + denominations.get(which).id + " " + denominations.get(which).amount);
            }
        });
        builder.create().show();
    }

    /**
     * Lists each card account as its masked number followed by its expiry date. A pick fills
     * cardNumberInput and stores the card at that index from activeCards as the repository's selected
     * card.
     */
    private void showCardNumberDialog() {
        final List<String> items = new ArrayList<>();
        // With no active cards the dialog shows only its title and no items.
        if (!AccountRepository.getInstance().activeCards.isEmpty()) {
            for (final CardAccount cardAccount : AccountRepository.getInstance().activeCards) {
                final String maskedCardNumber = fillMask(cardAccount.cardNumber, AppConstants.maskedCardPattern);
                final String expdate = formatCardExpiry(cardAccount.card.getExpiryDate());
                final String item = maskedCardNumber + " " + expdate;
                selectedCard = cardAccount;
                items.add(item);
            }
        }
        final String[] labels = items.toArray(new String[0]);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.cardNumber_title));
        builder.setItems(labels, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cardNumberInput.setText(labels[which]);
                cardNumberInput.setError(null);
                // which indexes activeCards read at click time, so this relies on the list keeping
                // the order the labels were built in.
                selectedCard = AccountRepository.getInstance().activeCards.get(which);
                AccountRepository.getInstance().selectedCard = selectedCard;
            }
        });
        builder.create().show();
    }

    @Override
    public void onPayloadVerified(String payload, String code) {
        // Hands the raw denomination payload to the presenter for parsing.
        presenter.parseNewDenominations(payload);
    }

    public void submitCardDetails() {
        // isShown is false when the denomination hid the field, so a fixed amount such as "5000"
        // stays as copied from the denomination. A typed amount is used only when the field is
        // visible.
        if (amountInput.isShown()) {
            System.out.println("hfjdshfjkdshfjds : ");
            cardDetails.amount = amountInput.getText().toString().trim();
        }
        // The denomination is stored by the name shown in its field.
        cardDetails.name = denominationInput.getText().toString();
        cardDetails.firstName = (firstNameInput.getText().toString());
        cardDetails.middleName = (middleNameInput.getText().toString());
        cardDetails.lastName = (lastNameInput.getText().toString());
        // Only the first phone is kept; the second only served the equality check.
        cardDetails.phoneNumber = (phone1Input.getText().toString());
        cardDetails.nameOnCard = (nameOnCardInput.getText().toString());

        final PaymentRequest request = new PaymentRequest();
        request.cardDetails = cardDetails;
        // The confirm screen reads the request back from this AppState slot.
        AppState.getInstance().paymentRequest = request;

        openScreen(EcommerceCardConfirm.class);


    }

    public void initViews() {


        // The layout must be set before any findViewById below can find its views.
        setContentView(R.layout.commerccrd);
        setupToolbar();

        setTitle(R.string.card_virtual2);

        // Marks this screen as step 1 of 4 in the flow header.
        showStepsHeader(4, 1, getString(R.string.card_virtual));

        denominationInput = (EditText) findViewById(R.id.denomination_id);
        firstNameInput = (EditText) findViewById(R.id.fnametxt);
        middleNameInput = (EditText) findViewById(R.id.middlenametxt);
        lastNameInput = (EditText) findViewById(R.id.lastnametxt);
        phone2Input = (EditText) findViewById(R.id.phone2);
        nameOnCardInput = (EditText) findViewById(R.id.name_on_card);
        cardNumberInput = (EditText) findViewById(R.id.et_model_cardNumber);
        amountInput = (EditText) findViewById(R.id.amount);
        phone1Input = (CustomEditText) findViewById(R.id.phone1);
        phone1Input.setHint("+9637000000000");
        Log.d("VirtualCard**", "HERE");
        phone1Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Any edit that leaves text not starting with the prefix resets the field to the
                // bare prefix, with the cursor at the end. For example, deleting the "+" turns the
                // text back into "+963". The setText call fires this watcher again, but the new
                // text passes the check, so it does not loop.
                if (!s.toString().startsWith("+963")) {
                    phone1Input.setText("+963");
                    Selection.setSelection(phone1Input.getText(), phone1Input.getText().length());

                }
            }
        });
        phone2Input.setHint("+9637000000000");
        phone2Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (!s.toString().startsWith("+963")) {
                    phone2Input.setText("+963");
                    Selection.setSelection(phone2Input.getText(), phone2Input.getText().length());

                }
            }
        });

        // The validator reads the annotated fields of this activity and reports back through the
        // two listener methods below.
        validator = new Validator(this);
        validator.setValidationListener(this);
        presenter = new ServiceRequestTask(this);
        // Fetches the denomination list when the screen opens, before the user can open the
        // denomination dialog.
        presenter.listEcommerceDenominations();
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.denomination_id:
                this.showDenominationDialog();
                break;
            case R.id.et_model_cardNumber:
                this.showCardNumberDialog();
                break;
            case R.id.btn_continue:
                // Runs the annotation checks, and the result arrives in onValidationFailed or
                // onValidationSucceeded.
                validator.validate();
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onValidationFailed(final List<ValidationError> errors) {
        // Each error is shown inline on its EditText, and any other view's error is shown as a
        // long toast.
        for (final ValidationError error : errors) {
            final View view = error.getView();
            final String message = error.getCollatedErrorMessage(this);

            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }


    //For the validator
    @Override
    public void onValidationSucceeded() {

        // Exact string comparison: "+963911" against "+963912" shows the mismatch dialog and
        // submits nothing.
        if (phone1Input.getText().toString().equals(phone2Input.getText().toString())) {

            submitCardDetails();

        } else {
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                    this);
            builder.setTitle(R.string.msg_info);
            builder.setMessage(R.string.err_confphone)
                    .setCancelable(false)
                    .setPositiveButton(
                            R.string.ok_btn,
                            new android.content.DialogInterface.OnClickListener() {
                                // The OK handler does nothing, so the dialog closes and the user
                                // stays on the form to fix the numbers.
                                public void onClick(
                                        final android.content.DialogInterface dialog,
                                        final int id) {
                                }
                            });

            final android.app.AlertDialog alert = builder.create();
            alert.show();

        }


    }


}
