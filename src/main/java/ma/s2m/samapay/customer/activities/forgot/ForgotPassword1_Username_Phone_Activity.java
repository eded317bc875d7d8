/*
 * Collects the username and phone for the forgot-password flow and hands the step counters on to
 * the question screen. The confirm button runs Saripaar validation, and only a passing result
 * stores the values and opens the next screen.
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
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import app.model.AppState;
import app.model.ForgotData;

import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;
import ma.s2m.samapay.customer.utils.CustomEditText;

/**
 * First forgot-password step: it collects username and phone, stores them in a new ForgotData and
 * opens the secret-question step.
 */
public class ForgotPassword1_Username_Phone_Activity extends BaseActivity implements Validator.ValidationListener {
    /**
     * Defaults to step 1 of 5, and intent extras override both. currentStep is advanced after the
     * header is shown, so the next screen receives the following step.
     */
    private int allSteps = 5;
    private int currentStep = 1;
    private Validator validator;
    @NotEmpty(messageResId = R.string.field_required)
    private EditText usernameEditText; // username

    /**
     * Needs at least 10 characters, including the +963 prefix.
     */
    @Length(min = 10, messageResId = R.string.input_lenght_10)
    private CustomEditText phoneEditText; // phone

    /**
     * Builds a new ForgotData instead of updating the existing one, so values from an earlier
     * attempt are dropped.
     */
    public void saveUsernameAndPhone() {
        ForgotData forgotData = new ForgotData();
        forgotData.identifier = usernameEditText.getText().toString();
        forgotData.mobile = phoneEditText.getText().toString();
        AppState.getInstance().forgotData = forgotData;
    }

    public void setupViews() {
        setContentView(R.layout.activity_username_phonenumber);
        setupToolbar();
        setTitle(getIntent().getStringExtra(AppConstants.extraNav));

        allSteps = getIntent().getIntExtra(AppConstants.extraAllSteps, allSteps);
        currentStep = getIntent().getIntExtra(AppConstants.extraCurrentStep, currentStep);
        showStepsHeader(allSteps, currentStep, getString(R.string.msg_step_card));
        currentStep++;

        // bind views
        usernameEditText = (EditText) findViewById(R.id.et_model_username);
        phoneEditText =  findViewById(R.id.et_model_phone);
        // Unlike the question screens, this field is not pre-filled; only the hint shows the
        // expected form.
        phoneEditText.setHint("+9637000000000");

        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The field starts empty, so the first typed character fails this check and the
                // field becomes +963 with the cursor at the end; that character is not kept. Later
                // edits that break the prefix are reset the same way, and the reset text passes
                // the check on the repeated call.
                if(!editable.toString().startsWith("+963")) {
                    phoneEditText.setText("+963");
                    Selection.setSelection(phoneEditText.getText(), phoneEditText.getText().length());
                }
            }
        });

        // init validator
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                // Validation results arrive in onValidationSucceeded or onValidationFailed.
                validator.validate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    @Override
    public void onValidationSucceeded() {
        // Saves first so the next screen finds ForgotData in AppState. The nav title is forwarded
        // along with a null extra, allSteps and the already advanced step.
        saveUsernameAndPhone();
        openScreenWithFourExtras(ForgotPassword2_Question_Activity.class,
                getIntent().getStringExtra(AppConstants.extraNav), null, allSteps, currentStep);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failing EditText shows its collated message inline; any other view falls back to a
        // toast.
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
}
