/*
 * Lets the user change how one bill is paid and by how much, as step 3 of 6. initViews takes the
 * full bill list from the listDate extra and the bill being edited from objDate. Choosing a mode
 * in the dialog enables the amount field and shows that mode's limits. Confirm writes the amount
 * into the list, and validateAndFinish checks it against the bill's limits. A passing value sets
 * billListChanged in AccountRepository and returns the list with result code 2. Typing resets the
 * limit messages to gray.
 */
package ma.s2m.samapay.customer.activities.payment.newBillPayement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;

import app.model.AccountRepository;
import app.model.ProductItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.utils.CustomEditText;

public class EditBillNewActivity extends BaseActivity implements Validator.ValidationListener {

    private Validator validator;

    private CustomEditText paymentModeField;

    private CustomEditText payAmountField;

    private Button confirmButton;

    private Button cancelButton;

    private TextView minAmountMsg;

    private TextView maxAmountMsg;

    /**
     * Both start as empty placeholders and are replaced in initViews by the intent extras.
     */
    private List<ProductItem> billList = new ArrayList<>();

    private ProductItem selectedBill = new ProductItem();

    /**
     * Checks run in order and stop at the first hit. With a min partial of 100 and a max partial
     * of 500, a partial amount of 50 turns the min message red, 600 turns the max message red, and
     * 300 passes. In over mode only the upper bound maxOverPaymentAmount applies, and it shares
     * the max message. A mode text matching neither option skips every check and finishes.
     */
    private void validateAndFinish() {
        if (paymentModeField.getText().toString().equals(getString(R.string.parcial_mod_payement)) && Double.parseDouble(payAmountField.getText().toString().trim()) < selectedBill.getMinPartialAmount())
            minAmountMsg.setTextColor(Color.RED);
        else if (paymentModeField.getText().toString().equals(getString(R.string.parcial_mod_payement)) && Double.parseDouble(payAmountField.getText().toString().trim()) > selectedBill.getMaxPartialAmount())
            maxAmountMsg.setTextColor(Color.RED);
        else if (paymentModeField.getText().toString().equals(getString(R.string.over_mod_payement)) && Double.parseDouble(payAmountField.getText().toString().trim()) > selectedBill.getMaxOverPaymentAmount())
            maxAmountMsg.setTextColor(Color.RED);
        else {

            // The flag on the shared repository is set before finishing. The list sent back
            // already holds the amount written by the confirm handler.
            AccountRepository.getInstance().billListChanged = true;
            Intent i = new Intent();
            i.putExtra("changedList", (Serializable) billList);
            setResult(2, i);
            finish();


        }
    }


    private void showPaymentModeDialog() {
        List<String> paymentModes = new ArrayList<>();
        // Each flag must equal Y exactly for its mode to be offered. With neither flag set, the
        // dialog shows only its title and offers no choice.
        if (selectedBill.getPartialPaymentFlag().equals("Y")) paymentModes.add(getString(R.string.parcial_mod_payement));
        if (selectedBill.getOverPaymentFlag().equals("Y")) paymentModes.add(getString(R.string.over_mod_payement));

        final String[] items = paymentModes.toArray(new String[paymentModes.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.categiries_title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Picking a mode is the only step on this screen that enables the amount field.
                paymentModeField.setText(items[item]);
                payAmountField.setEnabled(true);
                updateAmountMessages(items[item]);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Reads the mode back from the field, which the dialog sets just before calling, so the field
     * and the argument agree. Only the messages for the chosen mode are rewritten, so after
     * switching from partial to over, the min message keeps its partial text.
     */
    private void updateAmountMessages(String paymentMode) {
        if (paymentModeField.getText().toString().equals(getString(R.string.parcial_mod_payement))) {
            minAmountMsg.setText("* Min partial amount to pay is " + selectedBill.getMinPartialAmount() + " " + AccountRepository.getInstance().currency);
            maxAmountMsg.setText("* Max partial amount to pay is " + selectedBill.getMaxPartialAmount() + " " + AccountRepository.getInstance().currency);
        } else if (paymentModeField.getText().toString().equals(getString(R.string.over_mod_payement))) {
            maxAmountMsg.setText("* Max over payment amount to pay is " + selectedBill.getMaxOverPaymentAmount() + " " + AccountRepository.getInstance().currency);
        }


    }

    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    // when phone back button is pressed.

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes without setting a result here and consumes the event by returning
        // true.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each error goes to its field's inline error when the view is an EditText, and otherwise
        // to a long toast.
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

    @Override
    public void onValidationSucceeded() {
        // A passing Saripaar check opens BillPayement3NewActivity.
        openScreen(BillPayement3NewActivity.class);
    }

    // init views :)
    public void initViews() {
        setContentView(R.layout.alertdialog_edit_bill);
        setupToolbar();
        setTitle(R.string.bill_payment_nav);
        showStepsHeader(6, 3, getString(R.string.edit_bill));

        confirmButton = (Button) findViewById(R.id.btn_confirm);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        paymentModeField = (CustomEditText) findViewById(R.id.payementMode);
        payAmountField = (CustomEditText) findViewById(R.id.payAmount);
        // The field stays disabled until a payment mode is picked in the dialog.
        payAmountField.setEnabled(false);


        // The keys are listDate and objDate as spelled. A null list makes the confirm loop throw
        // NullPointerException, which the NumberFormatException catch does not cover.
        billList = (ArrayList<ProductItem>) getIntent().getSerializableExtra("listDate");
        selectedBill = (ProductItem) getIntent().getSerializableExtra("objDate");


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is written into the matching bills before validation, so after a
                // failed check the list already holds the new amount. An empty or non-numeric
                // amount, also before a mode is chosen, is marked invalid and the screen stays.
                try {
                    for (ProductItem bill : billList) {
                        // Bills are matched by id equality, not by reference, and every bill with
                        // that id gets the new amount.
                        if (bill.getId().equals(selectedBill.getId()))
                            bill.setTotal(Double.parseDouble(payAmountField.getText().toString().trim()));
                    }
                    validateAndFinish();
                } catch (NumberFormatException e) {
                    payAmountField.setError(getString(R.string.input_invalid_amount));
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        minAmountMsg = (TextView) findViewById(R.id.minAmountToPayMsg);
        maxAmountMsg = (TextView) findViewById(R.id.maxAmountToPayMsg);


        paymentModeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaymentModeDialog();
            }
        });

        payAmountField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Any edit clears the red highlight left by a failed check.
                minAmountMsg.setTextColor(Color.GRAY);
                maxAmountMsg.setTextColor(Color.GRAY);

            }
        });

        // set up form validation
        validator = new Validator(this);
        // The listener is this activity, so Saripaar results arrive in onValidationSucceeded and
        // onValidationFailed.
        validator.setValidationListener(this);


    }
}
