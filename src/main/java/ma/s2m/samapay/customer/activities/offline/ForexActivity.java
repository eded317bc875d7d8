/*
 * Runs a currency converter. onCreate lays out the form and requests the currency list, whose
 * codes then feed the two pickers. Picking a source currency clears and enables the target field,
 * so the pair is chosen in order. Continue validates the three fields, and on success convert
 * sends the codes and amount through a new ServiceRequestTask2. Both replies arrive in
 * onPayloadVerified, which tells them apart by whether a converted amount can be extracted.
 */
package ma.s2m.samapay.customer.activities.offline;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import app.model.AccountRepository;
import app.model.CurrencyRecord;
import app.presenter.ServiceRequestTask2;

import java.util.ArrayList;
import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.NavigationDrawerActivity;

public class ForexActivity extends NavigationDrawerActivity implements Validator.ValidationListener {

    @NotEmpty(messageResId = R.string.field_required)
    private EditText fromCurrencyInput;

    @NotEmpty(messageResId = R.string.field_required)
    private EditText toCurrencyInput;

    @NotEmpty(messageResId = R.string.field_required)
    private EditText amountInput;
    private TextView convertedAmountText;
    private LinearLayout resultLayout;
    private Validator validator;
    /**
     * Replaced for every request; onPayloadVerified parses through whichever task was created
     * last.
     */
    private ServiceRequestTask2 serviceTask;
    /**
     * Empty until the currency reply arrives, so a picker opened sooner lists nothing.
     */
    private List<CurrencyRecord> currencies = new ArrayList();

    /**
     * Codes are collected in list order, so the tapped index i picks codes[i]. Choosing a source
     * also clears its old error and empties the target, which must then be picked again.
     */
    private void showFromCurrencyPicker() {
        List codeList = new ArrayList();
        for (CurrencyRecord currencyItem : this.currencies) {
            codeList.add(currencyItem.currency.getCode());
        }
        final String[] codes = (String[]) codeList.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(codes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ForexActivity.this.fromCurrencyInput.setText(codes[i]);
                ForexActivity.this.fromCurrencyInput.setError(null);
                ForexActivity.this.toCurrencyInput.setEnabled(true);
                ForexActivity.this.toCurrencyInput.setText("");
            }
        });
        builder.create().show();
    }

    /**
     * Uses the same code list as the source picker; only the target field and its error change.
     */
    private void showToCurrencyPicker() {
        List codeList = new ArrayList();
        for (CurrencyRecord currencyItem : this.currencies) {
            codeList.add(currencyItem.currency.getCode());
        }
        final String[] codes = (String[]) codeList.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(codes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ForexActivity.this.toCurrencyInput.setText(codes[i]);
                ForexActivity.this.toCurrencyInput.setError(null);
            }
        });
        builder.create().show();
    }

    // An empty conversion result means the response carries the currency list.
    @Override
    public void onPayloadVerified(String response, String code) {
        String convertedAmount = this.serviceTask.extractConvertedAmount(response);
        if (convertedAmount.isEmpty()) {
            this.currencies = this.serviceTask.parseCurrencyList(response);
        } else {
            // The reply is divided by 100 before formatting: "12345" shows as 123.45, labelled
            // with whatever the target field holds when the reply arrives.
            this.convertedAmountText.setText(formatAmount(Double.valueOf(convertedAmount) / 100.0d, this.toCurrencyInput.getText().toString()));
            this.resultLayout.setVisibility(View.VISIBLE);
        }
    }

    public void convert() {
        this.serviceTask = new ServiceRequestTask2(this);
        // The amount text is parsed with Double.valueOf and passed through toMinorUnits before it
        // is sent with both codes.
        this.serviceTask.convertCurrencies(this.fromCurrencyInput.getText().toString(), this.toCurrencyInput.getText().toString(), toMinorUnits(Double.valueOf(this.amountInput.getText().toString())));
    }

    public void loadRates() {
        this.serviceTask = new ServiceRequestTask2(this);
        this.serviceTask.requestCurrencies();
    }

    public void initViews() {
        if (AccountRepository.getInstance().loggedIn) {
            getLayoutInflater().inflate(R.layout.activity_exchange, this.contentContainer);
            applyLayoutBackground();
        } else {
            setContentView(R.layout.activity_exchange_2);
            setupToolbar();
        }
        setTitle(R.string.exchange_rate_nav);
        this.fromCurrencyInput = (EditText) findViewById(R.id.model_from);
        this.toCurrencyInput = (EditText) findViewById(R.id.model_to);
        this.amountInput = (EditText) findViewById(R.id.model_amount);
        this.convertedAmountText = (TextView) findViewById(R.id.model_converted_amount);
        this.resultLayout = (LinearLayout) findViewById(R.id.layout1);
        this.validator = new Validator(this);
        this.validator.setValidationListener(this);
    }

    /**
     * Continue only starts validation; the conversion itself begins in onValidationSucceeded.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_continue:
                this.validator.validate();
                return;
            case R.id.btn_exchange:
                swapCurrencies();
                return;
            case R.id.model_from:
                showFromCurrencyPicker();
                return;
            case R.id.model_to:
                showToCurrencyPicker();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // initViews runs first so the fields exist before the currency reply arrives.
        super.onCreate(bundle);
        initViews();
        loadRates();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // For logged-in users every menu item goes to the drawer base class.
        if (AccountRepository.getInstance().loggedIn) {
            return super.onOptionsItemSelected(menuItem);
        }
        // When logged out, only the Up arrow closes the screen; every other item goes to
        // the base class.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    /**
     * Text fields show their error inline; errors on other views become one long toast each.
     */
    @Override
    public void onValidationFailed(List<ValidationError> list) {
        for (ValidationError validationError : list) {
            View view = validationError.getView();
            String collatedErrorMessage = validationError.getCollatedErrorMessage(this);
            if (view instanceof EditText) {
                ((EditText) view).setError(collatedErrorMessage);
            } else {
                Toast.makeText(this, collatedErrorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onValidationSucceeded() {
        convert();
    }

    /**
     * The result is hidden because it belongs to the old direction; no new request goes out until
     * Continue is tapped again.
     */
    public void swapCurrencies() {
        String fromCurrency = this.fromCurrencyInput.getText().toString();
        this.fromCurrencyInput.setText(this.toCurrencyInput.getText().toString());
        this.toCurrencyInput.setText(fromCurrency);
        this.resultLayout.setVisibility(View.INVISIBLE);
    }
}
