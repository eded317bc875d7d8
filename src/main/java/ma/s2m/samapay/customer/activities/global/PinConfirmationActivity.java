/*
 * Collects a new PIN and its confirmation as the last enrollment step, stores the PIN on the
 * shared AppState enrollment data and sends the create-user request. Saripaar validation runs when
 * the button is pressed, and an explicit second comparison checks that the two entries match
 * before anything is sent. Once the response is verified, the login screen opens with the
 * task-clearing flag set.
 */
package ma.s2m.samapay.customer.activities.global;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Password;

import app.model.AppState;
import app.presenter.EnrollmentRequestTask;

import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.offline.LoginActivity;
import ma.s2m.samapay.customer.config.AppConstants;

public class PinConfirmationActivity extends BaseActivity implements Validator.ValidationListener {

    private Validator validator;
    @Password(messageResId = R.string.input_lenght_4, min = 4)
    protected EditText pinField;
    @ConfirmPassword(messageResId = R.string.err_no_same)
    protected EditText confirmPinField;

    @Override
    public void onPayloadVerified(String payloadInfo, String statusInfo) {
        // Every verified response ends enrollment by opening login.
        openScreenClearTask(LoginActivity.class, true);
    }

    public void submitNewPin() {
        sendEnrollment();
    }

    public void initViews() {
        setContentView(R.layout.activity_pin_with_confirmation);
        setupToolbar();
        setTitle(getIntent().getStringExtra(AppConstants.extraNav));
        showStepsHeader(5, 5, getString(R.string.msg_step_pin));
        pinField = findViewById(R.id.et_model_pin);
        confirmPinField = findViewById(R.id.et_model_pin_confirm);

        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    public void sendEnrollment() {
        EnrollmentRequestTask apiClient = new EnrollmentRequestTask(this);
        // The PIN is written onto the shared enrollment data before the request, which then sends
        // that whole object.
        AppState.getInstance().enrollmentData.pin = pinField.getText().toString();
        apiClient.requestEnrollmentCreateUser(AppState.getInstance().enrollmentData);
    }

    public void onClick(View view) {
        int viewID = view.getId();
        if (viewID == R.id.btn_validate) {
            validator.validate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

    }

    @Override
    public void onValidationSucceeded() {
        // Compares the two texts again; a mismatch marks the confirm field and returns before
        // anything is sent.
        if (!pinField.getText().toString().equals(confirmPinField.getText().toString())) {
            confirmPinField.setError(getString(R.string.err_no_same) + "!");
            return;
        } else
            submitNewPin();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages
            if (view instanceof EditText) {
                EditText et = (EditText) view;
                et.setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

}
