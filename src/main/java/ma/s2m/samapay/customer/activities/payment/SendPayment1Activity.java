/*
 * First step of a four-step payment flow: the user picks a source account and enters an agent
 * number, an amount and an optional memo. onCreate builds the views and the validator, then
 * preselects the first account from the shared AccountRepository. Tapping the source field opens a
 * picker over that same list. Continue runs the annotation-driven validator. On success its
 * callback builds a PaymentRequest, stores it in the AppState singleton and opens the confirmation
 * step; on failure the errors are shown on the fields. The picker's labels and the repository list
 * are read in the same order, so a dialog index maps to one account.
 */
package ma.s2m.samapay.customer.activities.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import app.model.CardAccount;
import app.model.AccountRepository;
import app.model.PaymentRequest;
import app.model.AppState;

import java.util.ArrayList;
import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;

import org.joda.money.Money;

/**
 * Send payment from bank account to a agent number
 */
public class SendPayment1Activity extends BaseActivity implements Validator.ValidationListener {

    /**
     * Required: the validator reports this field empty until an account has been preselected or
     * picked.
     */
    @NotEmpty(messageResId = R.string.field_required)
    private EditText fromField;

    @NotEmpty(messageResId = R.string.field_required)
    private EditText agentNumberField;

    @NotEmpty(messageResId = R.string.field_required)
    private EditText amountField;

    private EditText memoField;

    /**
     * The account submitPayment charges, set by preselectAccount or by the picker; it stays null
     * while the repository holds no accounts.
     */
    private CardAccount selectedAccount;

    private Validator validator;

    /**
     * Show accounts from which the user can pay
     */
    private void showFromDialog() {
        // Each label joins the account's own label with its formatted balance, in repository
        // order, so the dialog's `which` index matches accounts.get(which).
        List<String> accountLabels = new ArrayList<String>();
        for (CardAccount account : AccountRepository.getInstance().accounts) {
            accountLabels.add(account.getLabelWith(formatAmount(account.balance.getAmount().doubleValue(), account.currency)));
        }

        final String[] labels = accountLabels.toArray(new String[]{});
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(labels, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                fromField.setText(labels[which]);
                // The account is found again by index, not by parsing the label, so the repository
                // list must not change while the dialog is open.
                selectedAccount = AccountRepository.getInstance().accounts.get(which);
                // Clears any "required" error left on the field by an earlier failed validation.
                fromField.setError(null);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Initialize layout form fields
     */
    public void initViews() {
        // Must run before preselectAccount, which writes into fromField.
        setContentView(R.layout.activity_sendpayment_1);

        // setup toolbar
        setupToolbar();
        setTitle(R.string.send_payment_nav);
        showStepsHeader(4, 1, getString(R.string.msg_step_from));
        fromField = (EditText) findViewById(R.id.model_from);
        agentNumberField = (EditText) findViewById(R.id.model_agent_number);
        amountField = (EditText) findViewById(R.id.model_amount);
        memoField = (EditText) findViewById(R.id.model_memo);
        // Saripaar validates the annotated fields; memoField carries no annotation, so the memo
        // may stay blank.
        validator = new Validator(this);
        validator.setValidationListener(this);

    }

    /**
     * Select first by default
     */
    public void preselectAccount() {
        // With no accounts, fromField is left empty and its required check fails on continue.
        if (!AccountRepository.getInstance().accounts.isEmpty()) {
            selectedAccount = AccountRepository.getInstance().accounts.get(0);
            fromField.setText(selectedAccount.getLabelWith(formatAmount(selectedAccount.balance.getAmount().doubleValue(), selectedAccount.currency)));
        }
    }

    /**
     * Store the payment request and go to the confirmation step
     */
    public void submitPayment() {
        PaymentRequest pendingRequest = new PaymentRequest();
        pendingRequest.sourceCard = selectedAccount;
        // The agent number is kept exactly as typed, with no format check here.
        pendingRequest.agentNumber = agentNumberField.getText().toString();
        // Money.parse needs a currency code before the number, as in "SYP 25.00": the typed number
        // gets the account's currency.
        pendingRequest.amount = Money.parse(selectedAccount.balance.getCurrencyUnit().getCode() + " " + amountField.getText().toString());
        pendingRequest.memo = memoField.getText().toString();
        // The next step reads the request from the AppState singleton rather than from intent
        // extras, so it must be stored before the screen opens.
        AppState.getInstance().paymentRequest = pendingRequest;
        openScreen(SendPayment2Activity.class);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the source field opens the picker. Continue only starts validation, and the
            // result arrives later through the listener callbacks.
            case R.id.model_from:
                showFromDialog();
                break;
            case R.id.btn_continue:
                validator.validate();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views first, then preselection, because preselectAccount needs fromField to exist.
        initViews();
        preselectAccount();
    }

    @Override
    public void onValidationSucceeded() {
        // Reached only when every @NotEmpty field has text.
        submitPayment();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failed rule is shown inline on its EditText; a view of any other kind gets a long
        // toast instead.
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

}
