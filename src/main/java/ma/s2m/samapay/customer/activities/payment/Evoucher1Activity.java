/*
 * Runs the first step of the e-voucher flow. The user picks a source card, an operator and one of
 * that operator's fixed amounts, and may add a memo. On creation the views are bound, the first
 * active card is preselected, and a ServiceRequestTask requests the operator list. The verified
 * reply comes back through onPayloadVerified, and the presenter parses it; the operator picker
 * then reads AccountRepository.operators. Continue runs the Saripaar validator over the three
 * @NotEmpty fields. On success, submitVoucher stores a PaymentRequest in AppState, adds its biller
 * to pendingResults and opens the confirmation screen.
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

import app.model.AccountRepository;
import app.model.AppState;
import app.model.BillItem;
import app.model.BillerInfo;
import app.model.CardAccount;
import app.model.PaymentRequest;
import app.presenter.ServiceRequestTask;

import java.util.ArrayList;
import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;

import org.joda.money.Money;

public class Evoucher1Activity extends BaseActivity
        implements Validator.ValidationListener {

    // stores view references
    private Validator validator;
    /**
     * Created in initPresenter. The same instance both requests the operator list and parses the
     * reply.
     */
    private ServiceRequestTask presenter;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText fromField;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText operatorField;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText amountField;
    private EditText memoField;

    // stores the current selections
    private CardAccount selectedFrom;
    private BillerInfo selectedOperator;
    /**
     * Set only by the amount picker, from the chosen operator's item, so it carries that item's
     * currency.
     */
    private Money selectedAmount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters here. initViews binds fromField and the validator before
        // prefillFromAccount writes to the field and before the presenter's request is sent.
        initViews();
        prefillFromAccount();
        initPresenter();
    }

    @Override
    public void onPayloadVerified(String payload, String code) {
        // Receives the verified payload of the operators request and passes it to the presenter.
        // The code argument is not used.
        presenter.parseOperatorsList(payload);
    }

    public void initPresenter() {
        presenter = new ServiceRequestTask(this);
        presenter.operatorsList();
    }

    public void initViews() {
        setContentView(R.layout.activity_etopup_1);
        this.setupToolbar();
        this.setTitle(R.string.evoucher_nav);
        // This is step one of a four-step flow.
        this.showStepsHeader(4, 1, this.getString(R.string.msg_step_from));
        fromField = findViewById(R.id.model_from);
        operatorField = findViewById(R.id.model_operator);
        amountField = findViewById(R.id.model_amount);
        memoField = findViewById(R.id.model_memo);
        // Saripaar checks the annotated fields of this activity. The @NotEmpty annotations decide
        // what blocks Continue; memoField has none and may stay empty.
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    /**
     * Tapping a field opens its picker, and only Continue triggers validation. The amount case has
     * no break, but it is the last case, so nothing falls through.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_continue: {
                validator.validate();
            }
            break;
            case R.id.model_from: {
                showFromPicker();
            }
            break;
            case R.id.model_operator: {
                showOperatorPicker();
            }
            break;
            case R.id.model_amount: {
                showAmountPicker();
            }
        }
    }

    @Override
    public void onValidationSucceeded() {
        submitVoucher();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failing EditText gets its collated message as an inline error. A failure on any
        // other view is shown as a long toast instead.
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

    public void prefillFromAccount() {
        if (!AccountRepository.getInstance().activeCards.isEmpty()) {
            selectedFrom = AccountRepository.getInstance().activeCards.get(0);
            // The prefill shows the card number through the masked card pattern. With no active
            // cards, selectedFrom stays null and the field stays empty, so validation stops
            // Continue.
            fromField.setText(fillMask(selectedFrom.card.getNumber(), AppConstants.maskedCardPattern));
        }
    }

    private void showFromPicker() {
        List<String> labels = new ArrayList<>();
        // only selectable cards are listed, kept in step with their labels
        final List<CardAccount> selectableCards = new ArrayList<>();
        for (CardAccount item : AccountRepository.getInstance().activeCards) {
            String label = item.card.getNumber();
            if (item.eligible) {
                labels.add(label);
                selectableCards.add(item);
            }
        }
        final String[] choices = labels.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The label at position which and the card at the same index were added together,
                // so they always match.
                fromField.setText(choices[which]);
                selectedFrom = selectableCards.get(which);
                fromField.setError(null);
            }
        });
        builder.create().show();
    }

    private void showOperatorPicker() {
        // The operators are copied into a local list that the dialog listener captures, so the
        // tapped index refers to the list as it was shown.
        final List<BillerInfo> values = new ArrayList<>();
        values.addAll(AccountRepository.getInstance().operators);
        List<String> labels = new ArrayList<>();
        for (BillerInfo item : values) {
            labels.add(item.name);
        }
        final String[] choices = labels.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                operatorField.setText(choices[which]);
                selectedOperator = values.get(which);
                operatorField.setError(null);
                // Amounts belong to one operator. Changing the operator empties and enables the
                // amount field, so validation fails until an amount from the new operator's list
                // is picked.
                amountField.setText("");
                amountField.setEnabled(true);
            }
        });
        builder.create().show();
    }

    private void showAmountPicker() {
        List<String> labels = new ArrayList<>();
        // Requires an operator to be picked first, because it reads selectedOperator's items.
        for (BillItem item : selectedOperator.items) {
            labels.add(item.amount.toString());
        }
        final String[] choices = labels.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                amountField.setText(choices[which]);
                // The labels were built in item order, so which indexes the same item whose amount
                // was shown.
                selectedAmount = selectedOperator.items.get(which).amount;
                amountField.setError(null);
            }
        });
        builder.create().show();
    }

    public void submitVoucher() {
        // Builds the request from the picker selections rather than the field texts. The memo is
        // the only value read from a view.
        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.sourceCard = selectedFrom;
        paymentRequest.operatorCode = selectedOperator.reference;
        paymentRequest.operatorName = selectedOperator.name;
        paymentRequest.amount = selectedAmount;
        paymentRequest.memo = memoField.getText().toString();
        // The receipt takes the currency from the first pending result.
        paymentRequest.biller.currency = selectedAmount.getCurrencyUnit().getCode();
        AccountRepository.getInstance().pendingResults.add(paymentRequest.biller);
        // The request goes into AppState so the confirmation screen can read it.
        AppState.getInstance().paymentRequest = paymentRequest;
        openScreen(Evoucher2Activity.class);
    }
}
