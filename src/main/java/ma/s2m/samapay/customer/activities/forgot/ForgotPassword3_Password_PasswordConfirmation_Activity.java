/*
 * Lets the user choose a new password and confirm it, stores it in the shared ForgotData, and
 * opens the OTP screen with the step counters and a service name. Saripaar enforces length, a
 * mixed-case alphanumeric form and the confirmation match. onValidationSucceeded compares the two
 * fields once more before moving on.
 */
package ma.s2m.samapay.customer.activities.forgot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.Password;

import app.model.AppState;

import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.global.OtpActivity;
import ma.s2m.samapay.customer.config.AppConstants;

public class ForgotPassword3_Password_PasswordConfirmation_Activity extends BaseActivity implements Validator.ValidationListener{

    /**
     * Defaults to step 3 of 5, and intent extras override both in setupViews.
     */
    private int allSteps = 5;
    private int currentStep = 3;
    private Validator validator;
    /**
     * Requires at least 8 characters under the ALPHA_NUMERIC_MIXED_CASE scheme; the confirm field
     * must equal this one.
     */
    @Length(min = 8, messageResId = R.string.input_lenght_8)
    @Password(scheme = Password.Scheme.ALPHA_NUMERIC_MIXED_CASE, messageResId = R.string.password_error)
    private EditText passwordEditText;
    @ConfirmPassword(messageResId = R.string.err_no_same)
    private EditText confirmPasswordEditText;

    /**
     * Stores the password in ForgotData before starting the OTP screen. The service extra is
     * forgotusername only when the nav title equals the forgot-username nav string, and
     * forgotpassword otherwise.
     */
    public void openOtpScreen() {
        Intent intent = new Intent(ForgotPassword3_Password_PasswordConfirmation_Activity.this, OtpActivity.class);

        AppState.getInstance().forgotData.password = passwordEditText.getText().toString();
        intent.putExtra(AppConstants.extraNav, getIntent().getStringExtra(AppConstants.extraNav));
        intent.putExtra(AppConstants.extraAllSteps, allSteps);
        intent.putExtra(AppConstants.extraCurrentStep, currentStep);

        if (getIntent().getStringExtra(AppConstants.extraNav).equals(getString(R.string.forgot_username_nav))) {
            intent.putExtra(AppConstants.extraService, "forgotusername");
        } else {
            intent.putExtra(AppConstants.extraService, "forgotpassword");
        }

        startActivity(intent);
    }

    public void setupViews() {
        setContentView(R.layout.activity_forgot_password_3);
        setupToolbar();
        setTitle(getIntent().getStringExtra(AppConstants.extraNav));
        allSteps = getIntent().getIntExtra(AppConstants.extraAllSteps, allSteps);
        currentStep = getIntent().getIntExtra(AppConstants.extraCurrentStep, currentStep);

        showStepsHeader(allSteps, currentStep, getString(R.string.msg_step_password));
        // Example: arriving at step 3 of 5 shows 3 in the header and hands 4 to the OTP screen.
        currentStep ++;

        // bind views
        passwordEditText = (EditText) findViewById(R.id.et_model_password);
        confirmPasswordEditText = (EditText) findViewById(R.id.et_model_password_confirm);

        // init validator
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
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
        // The two texts are compared again. On a mismatch, the confirm field shows the message
        // with a trailing ! and the screen stays open.
        if(!passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
            confirmPasswordEditText.setError(getString(R.string.err_no_same) + "!");
        } else {
            openOtpScreen();
        }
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
