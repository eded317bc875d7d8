/*
 * Collects the card number, expiry and phone number for the forgot-username flow, with lengths
 * enforced by annotations checked by the validator. Step numbers and title come from intent
 * extras. The current step is moved on by one after the header is drawn, so the next screen
 * receives its own step number. When validation passes, a fresh ForgotData is stored on AppState
 * and ForgotLogin2_Question_Activity opens with the same title and step counts.
 */
package ma.s2m.samapay.customer.activities.forgot;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;

import app.model.AppState;
import app.model.ForgotData;

import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;
import ma.s2m.samapay.customer.utils.CustomEditText;

public class ForgotLogin1_Card_Phone_Activity extends BaseActivity implements Validator.ValidationListener {

    /**
     * At least 16 characters, with no upper bound.
     */
    @Length(min = 16, messageResId = R.string.input_lenght_16)
    private EditText cardNumberInput;
    /**
     * Exactly four characters.
     */
    @Length(min = 4, max = 4, messageResId = R.string.input_lenght_4)
    private EditText expiryInput;
    /**
     * At least 10 characters, so beyond the 4-character prefix the user must type at least 6 more.
     */
    @Length(min = 10, messageResId = R.string.input_lenght_10)
    private CustomEditText phoneInput;
    private Validator validator;
    /**
     * Defaults of step 1 of 4 are used when the extras are missing.
     */
    private int totalSteps = 4;
    private int currentStep = 1;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initViews();

    }

    public void initViews() {
        setContentView(R.layout.activity_cardnumber_expirydate_phonenumber);
        setupToolbar();
        setTitle(getIntent().getStringExtra(AppConstants.extraNav));
        totalSteps = getIntent().getIntExtra(AppConstants.extraAllSteps, totalSteps);
        currentStep = getIntent().getIntExtra(AppConstants.extraCurrentStep, currentStep);
        showStepsHeader(totalSteps, currentStep, getString(R.string.msg_step_card));
        // The header has already shown the incoming step, so the incremented value is passed on:
        // extras of 4 and 1 show step 1 here and send step 2 onward.
        this.currentStep++;
        this.cardNumberInput = (EditText) findViewById(R.id.et_model_cardNumber);
        this.expiryInput = (EditText) findViewById(R.id.et_model_expDate);
        this.phoneInput = (CustomEditText) findViewById(R.id.et_model_phone);
        phoneInput.setHint("+9637000000000");
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Any text that loses the prefix is reset to the bare prefix with the cursor at
                // the end. The re-fired watcher then sees valid text, so it stops.
                if (!s.toString().startsWith("+963")) {
                    phoneInput.setText("+963");
                    Selection.setSelection(phoneInput.getText(), phoneInput.getText().length());

                }
            }
        });
        this.validator = new Validator(this);
        this.validator.setValidationListener(this);
    }

    public void proceedToSecurityQuestion() {
        // A new ForgotData replaces whatever an earlier attempt left on AppState. The mobile
        // number is then set on that same stored object.
        final ForgotData forgotData = new ForgotData();
        forgotData.cardNumber = cardNumberInput.getText().toString();
        forgotData.expiryDate = expiryInput.getText().toString();
        AppState.getInstance().forgotData = forgotData;

        AppState.getInstance().forgotData.mobile = phoneInput.getText().toString();
        // The title and step counts are sent on unchanged, except for the incremented current
        // step; null is passed for the third argument.
        openScreenWithFourExtras(ForgotLogin2_Question_Activity.class,
                getIntent().getStringExtra(AppConstants.extraNav),
                null,
                totalSteps,
                currentStep);
    }

    public void onClick(final View v) {
        switch (v.getId()) {
            // After validate there is no break, so the switch continues into default, which only
            // ends it.
            case R.id.btn_confirm:

                validator.validate();
            default:
                break;
        }
    }

    @Override
    public void onValidationFailed(final List<ValidationError> errors) {
        // Each error is shown inline on its EditText, and any other view's error is shown as a
        // toast.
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
        // All length checks have passed, so the entered values are stored and the flow moves on.
        proceedToSecurityQuestion();
    }
}
