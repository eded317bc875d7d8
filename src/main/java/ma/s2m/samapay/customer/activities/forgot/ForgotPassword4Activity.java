/*
 * Final forgot-password screen. The user enters and confirms a new password, which is put into the
 * shared ForgotData and sent, together with the nav extra, in a forgot-password request. When a
 * verified reply arrives, the done screen opens.
 */
package ma.s2m.samapay.customer.activities.forgot;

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
import app.presenter.ServiceRequestTask;

import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;

public class ForgotPassword4Activity extends BaseActivity implements Validator.ValidationListener {

    /**
     * Runs the Saripaar checks on the annotated password fields when the confirm button is
     * pressed.
     */
    private Validator validator;

    private ServiceRequestTask apiClient;

    @Length(min = 8, messageResId = R.string.input_lenght_8)
    @Password(scheme = Password.Scheme.ALPHA_NUMERIC_MIXED_CASE, messageResId = R.string.password_error)
    private EditText passwordEditText;

    @ConfirmPassword(messageResId = R.string.err_no_same)
    private EditText confirmPasswordEditText;

    /**
     * Opens the done screen for any verified reply, passing the forgot-password title and the
     * password key; payload and code are not read.
     */
    @Override
    public void onPayloadVerified(String payload, String code) {
        openScreenWithTwoExtras(ForgotEnd_Done_Activity.class,
                getString(R.string.forgot_password_nav), AppConstants.keyPassword);
    }

    /**
     * Creates a new task for each submit and relies on ForgotData already being in AppState from
     * earlier steps.
     */
    public void submitPassword() {
        apiClient = new ServiceRequestTask(this);
        AppState.getInstance().forgotData.password = passwordEditText.getText().toString();
        apiClient.forgotPassword(AppState.getInstance().forgotData, getIntent().getStringExtra(AppConstants.extraNav));
    }

    public void setupViews() {
        setContentView(R.layout.activity_forgot_password_3);
        setupToolbar();
        setTitle(getString(R.string.forgot_password_nav));
        // Title and step header are fixed at step 4 of 4 rather than read from intent extras.
        showStepsHeader(4, 4, getString(R.string.msg_step_password));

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
        // The two texts are compared again. A mismatch marks the confirm field with the message
        // and a trailing !, and nothing is sent.
        if(!passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
            confirmPasswordEditText.setError(getString(R.string.err_no_same) + "!");
        } else {
            submitPassword();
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
