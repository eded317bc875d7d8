/*
 * Runs the first step of a loan payment. The user picks a source account from
 * AccountRepository.accounts, types a loan number and an amount, and may add a memo. The first
 * account is preselected on creation, and the Saripaar validator checks the three required fields
 * when Continue is tapped. On success, submitPayment builds a PaymentRequest that carries the loan
 * as a bill, stores it in AppState and opens the confirmation screen.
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
import app.model.CardAccount;
import app.model.PaymentRequest;

import java.util.ArrayList;
import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;

import org.joda.money.Money;

public class LoanPayment1Activity extends BaseActivity
        implements Validator.ValidationListener {

    // stores view references
    private Validator validator;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText fromField;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText loanNumberField;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText amountField;
    private EditText memoField;

    // stores the current selection
    private CardAccount selectedAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        // prefillLoan writes to fromField, so it must run after initViews has bound it.
        prefillLoan();
    }

    public void initViews() {
        setContentView(R.layout.activity_loanpayment_1);
        this.setupToolbar();
        this.setTitle(R.string.loan_payment_nav);
        // This is step one of a four-step flow.
        this.showStepsHeader(4, 1, this.getString(R.string.msg_step_from));
        fromField = findViewById(R.id.model_from);
        loanNumberField = findViewById(R.id.model_loan_number);
        amountField = findViewById(R.id.model_amount);
        memoField = findViewById(R.id.model_memo);
        // The validator checks the @NotEmpty account, loan number and amount fields. The memo is
        // optional.
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    /**
     * Only Continue and the account field are handled here; the loan number and amount are typed
     * directly.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_continue: {
                validator.validate();
            }
            break;
            case R.id.model_from: {
                showLoanPicker();
            }
            break;
        }
    }

    @Override
    public void onValidationSucceeded() {
        submitPayment();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failing EditText gets an inline error, and a failure on any other view becomes a
        // long toast.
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
     * Preselects the first account, labelled with its formatted balance. With no accounts,
     * selectedAccount stays null and the field stays empty.
     */
    public void prefillLoan() {
        if (!AccountRepository.getInstance().accounts.isEmpty()) {
            selectedAccount = AccountRepository.getInstance().accounts.get(0);
            fromField.setText(selectedAccount.getLabelWith(
                    formatAmount(selectedAccount.balance.getAmount().doubleValue(), selectedAccount.currency)));
        }
    }

    private void showLoanPicker() {
        List<String> labels = new ArrayList<>();
        for (CardAccount item : AccountRepository.getInstance().accounts) {
            // Each label is the account's own label combined with its formatted balance, the same
            // form used for the prefilled text.
            labels.add(item.getLabelWith(formatAmount(item.balance.getAmount().doubleValue(), item.currency)));
        }
        final String[] choices = labels.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fromField.setText(choices[which]);
                // The index is looked up again in the repository list. The labels were built from
                // that list in the same order, so it picks the account that was shown, as long as
                // the list does not change while the dialog is open.
                selectedAccount = AccountRepository.getInstance().accounts.get(which);
                fromField.setError(null);
            }
        });
        builder.create().show();
    }

    public void submitPayment() {
        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.sourceCard = selectedAccount;
        // The loan number and amount come from typed text. Money.parse throws
        // IllegalArgumentException if the typed amount cannot be read as a number.
        paymentRequest.loanNumber = loanNumberField.getText().toString();
        // Joda Money parses a currency code followed by the amount, such as "SYP 25.00".
        paymentRequest.amount = Money.parse(selectedAccount.balance.getCurrencyUnit().getCode() + " " + amountField.getText().toString());
        paymentRequest.memo = memoField.getText().toString();
        // The loan is paid as a bill (PinActivity "payment"): the loan number is its biller and bill.
        paymentRequest.biller.billerId = paymentRequest.loanNumber;
        // The biller currency is taken from the parsed amount, which has the selected account's
        // currency.
        paymentRequest.biller.currency = paymentRequest.amount.getCurrencyUnit().getCode();
        paymentRequest.bill.billNumber = paymentRequest.loanNumber;
        // The bill's total is the full typed amount, and its due date is left empty.
        paymentRequest.bill.totalAmount = paymentRequest.amount;
        paymentRequest.bill.dueDate = "";
        paymentRequest.bill.billType = "F";
        AppState.getInstance().paymentRequest = paymentRequest;
        // The request is stored before the next screen opens, because the confirmation screen
        // reads it from AppState.
        openScreen(LoanPayment2Activity.class);
    }
}
