/*
 * Runs the first of four mobile top-up steps: the user chooses a source account, an operator, an
 * amount (from the operator's items or typed in) and a phone number. On start it preselects the
 * first account, empties AccountRepository.operators and asks the service for operators. Every
 * reply lands in onPayloadVerified, which reads it as the operator list while that list is empty
 * and as a commission reply afterwards. Continue validates the fields, checks the amount against
 * the balance, then asks CardTask for the commission. showFeeDialog turns the fee found in
 * AccountRepository.reference into money, and once the user accepts, proceedToConfirm stores a new
 * PaymentRequest in AppState and opens the confirmation step.
 */
package ma.s2m.samapay.customer.activities.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import app.model.AccountRepository;
import app.model.AppState;
import app.model.BillItem;
import app.model.BillerInfo;
import app.model.CardAccount;
import app.model.PaymentRequest;
import app.presenter.CardTask;
import app.presenter.ServiceRequestTask;

import java.util.ArrayList;
import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;
import ma.s2m.samapay.customer.utils.CustomEditText;
import ma.s2m.samapay.customer.utils.EasyMoneyEditText;

import org.joda.money.Money;
import org.joda.money.format.MoneyFormatException;

public class Etopup1Activity extends BaseActivity implements Validator.ValidationListener {

    @NotEmpty(messageResId = R.string.field_required)
    private EditText fromField;

    @NotEmpty(messageResId = R.string.field_required)
    private EditText operatorField;

    @NotEmpty(messageResId = R.string.field_required)
    private EditText amountField;

    /**
     * The length counts the fixed +963 prefix, so six more digits reach the minimum of 10.
     */
    @Length(min = 10, messageResId = R.string.input_lenght_10)
    private EditText phoneField;

    private Validator validator;
    private ServiceRequestTask presenter;
    /**
     * Account, operator, item and amount each hold the latest pick from their dialogs.
     * selectedAmount stays null until an amount item is chosen.
     */
    private CardAccount selectedAccount;
    private BillerInfo selectedOperator;
    private BillItem selectedItem;
    private Money selectedAmount;
    /**
     * Set by submitRequest. The commission branch of onPayloadVerified uses it to parse the reply.
     */
    CardTask commissionTask = null;

    /**
     * An empty request made in onCreate. showFeeDialog publishes it to AppState to carry the
     * amount and commission until proceedToConfirm builds the final request.
     */
    PaymentRequest transaction;
    /**
     * Both are set each time showOtherAmountDialog opens, and its OK handler reads the typed
     * amount from otherAmountField.
     */
    View amountDialogView;
    EasyMoneyEditText otherAmountField;

    /**
     * Precondition: an operator has been picked, since its items fill the list.
     */
    private void showAmountDialog() {
        final List<String> amountItems = new ArrayList<>();
        int i = 0;
        for (BillItem item : selectedOperator.items) {
            // i follows the loop position, so items.get(i) is the current item. Its amount is
            // rebuilt with the currency code SYP and the same number, e.g. 500.00 becomes SYP
            // 500.00. On MoneyFormatException the item keeps its old amount.
            try {
                selectedOperator.items.get(i).amount = Money.parse("SYP " +
                        selectedOperator.items.get(i).amount.getAmount().toString());
            } catch (MoneyFormatException exception) {
                exception.getMessage();
            }

            // Rows are the items' Money strings in item order, so a tapped index picks the
            // matching item.
            amountItems.add(item.amount.toString());
            i = i + 1;
        }

        final String[] items = amountItems.toArray(new String[]{});
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // A zeroAmount item lets the user type the amount. selectedItem is set first
                // because the other-amount dialog prefills from it. The field briefly shows the
                // item's own amount until OK replaces it with the label and the typed value.
                if (selectedOperator.items.get(item).zeroAmount) {
                    selectedItem = selectedOperator.items.get(item);
                    showOtherAmountDialog(selectedItem);
                    amountField.setText(selectedItem.amount.toString());
                } else {
                    amountField.setText(items[item]);
                }

                // This runs right after the dialog opens, before anything is typed, so
                // selectedAmount first takes the item's amount. The OK handler later overwrites
                // it, e.g. typing 250 gives SYP 250.00.
                selectedItem = selectedOperator.items.get(item);
                selectedAmount = selectedItem.amount;
                amountField.setError(null);
            }
        });

        builder.create().show();

    }

    private void showFromDialog() {

        final List<String> fromItems = new ArrayList<>();
        // Rows index AccountRepository.accounts directly, so a tapped row maps to the account at
        // the same position. Each row shows the masked number and the balance.
        for (CardAccount cardAccount : AccountRepository.getInstance().accounts) {
            fromItems.add(fillMask(cardAccount.accountNumber.getValue(), AppConstants.maskedCardPattern)
                    + " " + cardAccount.balance.toString());
        }

        final String[] items = fromItems.toArray(new String[]{});
        AlertDialog.Builder builder = new AlertDialog.Builder(Etopup1Activity.this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                fromField.setText(items[item]);
                selectedAccount = AccountRepository.getInstance().accounts.get(item);
                fromField.setError(null);
            }
        });
        builder.create().show();
    }

    private void showOperatorDialog() {
        final List<BillerInfo> operatorsList = new ArrayList<>();
        // Copied so the tapped index matches the names built below.
        operatorsList.addAll(AccountRepository.getInstance().operators);
        final List<String> operatorNames = new ArrayList<>();

        for (BillerInfo operator : operatorsList) {
            operatorNames.add(operator.name);
        }

        final String[] items = operatorNames.toArray(new String[]{});

        AlertDialog.Builder builder = new AlertDialog.Builder(Etopup1Activity.this);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                operatorField.setText(items[item]);
                selectedOperator = operatorsList.get(item);
                operatorField.setError(null);
                //clear amount and enable it
                amountField.setText("");
                amountField.setEnabled(true);
            }
        });

        builder.create().show();
    }

    @Override
    public void onPayloadVerified(String payload, String code) {
        // An empty operator list means the first reply on this screen is still pending, so the
        // payload goes to presenter. Once operators exist, payloads are read as the commission reply.
        // If the operator reply yields no operators, later payloads keep taking the first branch.
        if (AccountRepository.getInstance().operators.isEmpty()) {
            this.presenter.parseOperatorsList(payload);
        } else {
            // parseReference handles the commission reply before showFeeDialog reads
            // AccountRepository.reference. An exception from either is shown as a toast.
            try {
                this.commissionTask.parseReference(payload);
                showFeeDialog();
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void onClick(View v) {
        // Clicks on any other id are ignored.
        switch (v.getId()) {
            case R.id.model_from:
                showFromDialog();
                break;
            case R.id.model_operator:
                showOperatorDialog();
                break;
            case R.id.model_amount:
                showAmountDialog();
                break;
            case R.id.btn_continue:
                validator.validate();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. initViews finds fromField before setDefaultFrom writes to it, and it
        // empties the operator list before initPresenter sends the request, so the reply is read
        // as operators.
        super.onCreate(savedInstanceState);
        transaction = new PaymentRequest();
        initViews();
        setDefaultFrom();
        initPresenter();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onValidationSucceeded() {
        try {
            // The balance is compared only when both amounts use one currency, since Joda Money
            // will not compare different currencies. For example, SYP 600.00 against a balance of
            // SYP 500.00 shows the error and sends nothing.
            if (selectedAmount.getCurrencyUnit().equals(selectedAccount.balance.getCurrencyUnit())
                    && selectedAmount.isGreaterThan(selectedAccount.balance)) {
                showErrorDialog(getString(R.string.alert_error), getString(R.string.err_check_your_balance));
                return;
            }
            submitRequest();
        } catch (Exception e) {
            e.getMessage();
        }
    }


    public void showOtherAmountDialog(final BillItem billItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.other_amount_hint);
        // Not cancelable, so neither outside taps nor back close it; the user leaves through OK or
        // No.
        builder.setMessage(getResources().getString(R.string.msg_input_other_amount))
                .setCancelable(false)
                .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int id) {
                        // The typed number gets the item's currency; an empty or bad amount keeps
                        // the item's amount.
                        String currency = selectedItem.amount.getCurrencyUnit().getCode() + " ";
                        try {
                            // All three parses read the same text. If the first one fails,
                            // amountField, selectedAmount and the item all stay unchanged.
                            amountField.setText(selectedItem.label + " [" +
                                    Money.parse(currency + otherAmountField.getText().toString()).toString() + "]");
                            selectedAmount = Money.parse(currency + otherAmountField.getText().toString());
                            // The item's amount is overwritten as well, so reopening this dialog
                            // prefills the last typed value.
                            selectedItem.amount = Money.parse(currency + otherAmountField.getText().toString());
                        } catch (IllegalArgumentException e) {
                            Toast.makeText(Etopup1Activity.this, R.string.input_invalid_amount, Toast.LENGTH_LONG).show();
                        }
                    }
                }).setNegativeButton(R.string.msg_N, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        amountDialogView = getLayoutInflater().inflate(R.layout.alert_label_editor, null);

        builder.setView(amountDialogView);
        otherAmountField = amountDialogView.findViewById(R.id.emet_other_amount);
        // Prefilled with the bare amount, e.g. "25.00"; OK puts the currency code back before it.
        otherAmountField.setText(selectedItem.amount.getAmount().toString());

        AlertDialog alert = builder.create();
        alert.show();
        // The message view exists only once the dialog is shown, so the font is set after show().
        // It loads fonts/ plus the fnt_bold name from assets.
        TextView messageText = alert.findViewById(android.R.id.message);
        messageText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.fnt_bold)));
    }

    void submitRequest() {
        // A new CardTask is made per request. The amount is sent as a plain number such as 250.00,
        // together with the operator id and reference.
        commissionTask = new CardTask(this);
        commissionTask.calculateCommission(selectedOperator.id, selectedAmount.getAmount().toString(), selectedOperator.reference, "E");
    }

    public void initPresenter() {
        presenter = new ServiceRequestTask(this);
        // Its reply reaches onPayloadVerified while AccountRepository.operators is still empty.
        presenter.operatorsList();
    }


    public void showFeeDialog() {

        // The placeholder transaction becomes paymentRequest so the commission can be kept on it.
        // proceedToConfirm later copies that commission into a new request.
        AppState.getInstance().paymentRequest = transaction;
        AppState.getInstance().paymentRequest.amount = selectedAmount;
        // The fee text is taken in the amount's currency, e.g. an amount of SYP 250.00 and a
        // reference of 15 give a commission of SYP 15.00.
        AppState.getInstance().paymentRequest.bill.commission = Money.parse(selectedAmount.getCurrencyUnit() + " " + AccountRepository.getInstance().reference);
        // When the fee exceeds the amount, the dialog lists the amount, the fee and their sum
        // (e.g. 250.00, 300.00 and 550.00), and its OK only closes it, so the top-up goes no
        // further. An equal fee takes the other branch.
        if (AppState.getInstance().paymentRequest.bill.commission.isGreaterThan(AppState.getInstance().paymentRequest.amount)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Etopup1Activity.this);
            builder.setTitle(R.string.msg_info);
            builder.setMessage(getResources().getString(R.string.msg_fee1_etpup) + " " +
                    AppState.getInstance().paymentRequest.amount + "\n" +
                    getResources().getString(R.string.msg_fee2) + " " +
                    AppState.getInstance().paymentRequest.bill.commission + "\n" +
                    getResources().getString(R.string.msg_fee3) + " " +
                    AppState.getInstance().paymentRequest.bill.commission.plus(AppState.getInstance().paymentRequest.amount) + "\n" +
                    getResources().getString(R.string.click_ok_to_confirm))
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {


            AlertDialog.Builder builder = new AlertDialog.Builder(Etopup1Activity.this);
            builder.setTitle(R.string.msg_info);
            // Otherwise the raw reference text is shown as the fee, and Continue moves on while
            // Cancel stays on this screen.
            builder.setMessage(getResources().getString(R.string.fessetopup) + " " + AccountRepository.getInstance().reference)
                    .setCancelable(false)
                    .setPositiveButton(R.string.continue_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int id) {
                            proceedToConfirm();
                        }
                    }).setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public void proceedToConfirm() {
        // A fresh request replaces the one set in showFeeDialog and keeps only its commission.
        // request.bill and request.biller must already be non-null once constructed.
        PaymentRequest request = new PaymentRequest();
        request.bill.commission = AppState.getInstance().paymentRequest.bill.commission;
        request.sourceCard = selectedAccount;
        request.operatorId = selectedOperator.id;
        request.operatorName = selectedOperator.name;
        request.item = selectedItem;
        request.operatorCode = selectedOperator.reference;
        request.amount = selectedAmount;
        request.phone = phoneField.getText().toString();
        request.biller.currency = selectedAmount.getCurrencyUnit().getCode();
        // The list gets this request's own biller object, so later writes to request.biller show
        // up there too.
        AccountRepository.getInstance().pendingResults.add(request.biller);
        AppState.getInstance().paymentRequest = request;
        openScreen(Etopup2Activity.class);
    }

    public void initViews() {
        setContentView(R.layout.activity_etopup_1);
        setupToolbar();
        setTitle(R.string.etopup_nav);
        showStepsHeader(4, 1, getString(R.string.from_hint));
        // An empty item, so selectedItem is not null before an amount is chosen.
        selectedItem = new BillItem();
        fromField = findViewById(R.id.model_from);
        operatorField = findViewById(R.id.model_operator);
        amountField = findViewById(R.id.model_amount);
        // The cast requires the layout view to be a CustomEditText; any other view class throws
        // ClassCastException.
        phoneField = (CustomEditText) findViewById(R.id.model_phone);
        phoneField.setText("+963");
        phoneField.setHint("+963XXXXXXXXXX");

        // The cursor goes after the prefix so that typing continues the number.
        Selection.setSelection(phoneField.getText(), phoneField.getText().length());
        phoneField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                // Any edit that breaks the +963 start resets the field to just the prefix; e.g.
                // deleting the plus from +96312 leaves +963. The reset text passes this check, so
                // the watcher does not loop.
                if (!s.toString().startsWith("+963")) {
                    phoneField.setText("+963");
                    Selection.setSelection(phoneField.getText(), phoneField.getText().length());

                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Emptied so onPayloadVerified routes the first reply on this screen to presenter.
        AccountRepository.getInstance().operators = new ArrayList<>();

        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    public void setDefaultFrom() {
        // With no accounts, selectedAccount stays null and the empty from field fails the required
        // check on continue.
        if (!AccountRepository.getInstance().accounts.isEmpty()) {
            selectedAccount = AccountRepository.getInstance().accounts.get(0);
            fromField.setText(fillMask(selectedAccount.accountNumber.getValue(), AppConstants.maskedCardPattern) +
                    " " + selectedAccount.balance.toString());
        } else {
            fromField.setText("");
        }
    }
}
