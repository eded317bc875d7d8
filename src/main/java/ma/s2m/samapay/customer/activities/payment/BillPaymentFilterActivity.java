/*
 * Collects the filter for a bill payment, the first of four steps: bill status, biller, bill
 * number, amount and an optional memo. On start it fills three fixed status options and asks the
 * service for billers in the device language. The reply comes back through onPayloadVerified,
 * which hands it to the presenter for parsing. Status and biller are picked from list dialogs that
 * keep selectedStatus and selectedBiller in step. Continue runs the saripaar validator over the
 * four required fields; on success it stores a new PaymentRequest in AppState and opens the second
 * step.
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
import app.model.BillerItem;
import app.model.PaymentRequest;
import sdk.core.api.client.model.StatusOption;
import app.presenter.ServiceRequestTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;

import org.joda.money.Money;

public class BillPaymentFilterActivity extends BaseActivity implements Validator.ValidationListener {
    @NotEmpty(messageResId = R.string.field_required)
    private EditText statusField;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText billerField;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText billNumberField;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText amountField;
    private EditText memoField;

    private Validator validator;
    /**
     * Created in initPresenter. It sends the biller request and also parses the reply.
     */
    private ServiceRequestTask presenter;

    /**
     * Filled by loadStatusOptions. The status dialog lists its rows in this order, so a tapped
     * index maps straight back to an option.
     */
    private List<StatusOption> statusOptions = new ArrayList<>();
    /**
     * These start as empty objects rather than null so the status dialog can write into
     * selectedBiller before any biller is picked; a biller picked later takes selectedStatus.
     */
    private BillerItem selectedBiller = new BillerItem();
    private StatusOption selectedStatus = new StatusOption();

    /**
     * Reads AccountRepository.billerItems as the presenter filled it. An empty list shows an empty
     * dialog.
     */
    private void showBillerDialog() {
        final List<BillerItem> billerItems = new ArrayList<>();
        // Copied so the tapped index matches the names built below. The elements are still the
        // repository's own BillerItem objects, so the status written on a pick lands in them.
        billerItems.addAll(AccountRepository.getInstance().billerItems);

        final List<String> billerNames = new ArrayList<>();

        for (BillerItem billerItem : billerItems) {
            billerNames.add(billerItem.name);
        }

        final String[] items = billerNames.toArray(new String[]{});

        AlertDialog.Builder builder = new AlertDialog.Builder(BillPaymentFilterActivity.this);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                billerField.setText(items[item]);
                selectedBiller = billerItems.get(item);
                // The status picked before the biller goes with the new biller.
                selectedBiller.status = selectedStatus.getCode();
                billerField.setError(null);

            }
        });

        builder.create().show();
    }

    private void showStatusDialog() {

        final List<String> statusNames = new ArrayList<>();

        for (StatusOption option : statusOptions) {
            statusNames.add(option.getDisplayName());
        }

        final String[] items = statusNames.toArray(new String[]{});
        AlertDialog.Builder builder = new AlertDialog.Builder(BillPaymentFilterActivity.this);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                statusField.setText(items[item]);
                StatusOption option = statusOptions.get(item);
                // Writes the code into whatever selectedBiller holds now, the empty placeholder or
                // a picked biller. The option is also kept so that a later biller pick inherits
                // it.
                selectedBiller.status = option.getCode();
                selectedStatus = statusOptions.get(item);
                statusField.setError(null);
            }
        });

        builder.create().show();
    }

    @Override
    public void onPayloadVerified(String payload, String code) {
        // The same payload goes to both parsers, in this order.
        presenter.parseBillerCodes(payload);
        presenter.parseJoinTransactions(payload);
    }

    public void initPresenter() {
        presenter = new ServiceRequestTask(this);
        // The language is sent upper-cased, e.g. a locale language of en is sent as EN.
        Locale current = getBaseContext().getResources().getConfiguration().locale;
        presenter.listBillersByType(current.getLanguage().toUpperCase());
    }

    public void initViews() {
        setContentView(R.layout.activity_billpayment_filter);
        setupToolbar();
        setTitle(R.string.bill_payment_filter_nav);
        showStepsHeader(4, 1, getString(R.string.bill_payment_filter_nav));
        statusField = findViewById(R.id.model_status_of_bills);
        billerField = findViewById(R.id.model_biller);
        billNumberField = findViewById(R.id.model_bill_number);
        amountField = findViewById(R.id.model_amount);
        memoField = findViewById(R.id.model_memo);
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.model_status_of_bills:
                showStatusDialog();
                break;
            case R.id.model_biller:
                showBillerDialog();
                break;
            case R.id.btn_continue:
                // Checks the four @NotEmpty fields, while memo stays optional. The result arrives
                // in onValidationFailed or onValidationSucceeded.
                validator.validate();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadStatusOptions();
        initPresenter();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failing field shows its message inline. Only a view that is not an EditText falls
        // back to a toast.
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
        submitFilter();
    }

    public void loadStatusOptions() {
        // Cleared first so that calling this again does not duplicate the three options.
        statusOptions.clear();
        StatusOption statusOption = new StatusOption();
        statusOption.setCode("01");
        // Code 01 is labelled with both texts joined by a space, partially paid followed by
        // unpaid.
        statusOption.setLabel(getString(R.string.option_status_of_bills_partially_paid) + " " +
                getString(R.string.option_status_of_bills_unpaid));
        statusOptions.add(statusOption);

        statusOption = new StatusOption();
        statusOption.setCode("02");
        statusOption.setLabel(getString(R.string.option_status_of_bills_partially_paid));
        statusOptions.add(statusOption);

        statusOption = new StatusOption();
        statusOption.setCode("03");
        statusOption.setLabel(getString(R.string.option_status_of_bills_unpaid));
        statusOptions.add(statusOption);
    }

    public void submitFilter() {
        // A fresh request replaces any previous paymentRequest. request.bill must already be
        // non-null once constructed. The first card pays, as on the other first bill step.
        PaymentRequest request = new PaymentRequest();
        // Precondition: AccountRepository.cards holds at least one card, else get(0) throws
        // IndexOutOfBoundsException.
        request.sourceCard = AccountRepository.getInstance().cards.get(0);
        // This is the picked biller, carrying the chosen status code set on it.
        request.biller = selectedBiller;
        request.bill.billNumber = billNumberField.getText().toString();
        // Money.parse expects "<currency code> <amount>", e.g. "SYP 25.00": the typed number gets
        // the app currency.
        request.amount = Money.parse(AppConstants.currency.toString() + " " + amountField.getText().toString());
        request.memo = memoField.getText().toString();
        AppState.getInstance().paymentRequest = request;
        // The next step reads this request back from AppState.
        openScreen(BillPayment2Activity.class);
    }
}
