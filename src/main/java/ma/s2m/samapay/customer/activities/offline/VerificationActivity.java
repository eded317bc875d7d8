/*
 * Second login step: it collects a PIN, a phone number and a one-time code and sends them through
 * ServiceRequestTask2, together with the username and password that LoginActivity passed as
 * extras. All three fields are required by annotation, so the request goes out only from
 * onValidationSucceeded. When the reply arrives, onPayloadVerified marks the shared account
 * repository as logged in, stores the entered phone number and opens the home screen; the reply
 * text is not examined here.
 */
package ma.s2m.samapay.customer.activities.offline;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import app.model.AccountRepository;
import app.presenter.ServiceRequestTask2;

import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;
import ma.s2m.samapay.customer.config.AppConstants;
import ma.s2m.samapay.customer.utils.CustomEditText;

public class VerificationActivity extends BaseActivity implements Validator.ValidationListener {

    @NotEmpty(messageResId = R.string.field_required)
    private EditText pinField;

    @NotEmpty(messageResId = R.string.field_required)
    private CustomEditText phoneField;

    @NotEmpty(messageResId = R.string.field_required)
    private EditText otpField;

    /**
     * A new task is created on each submission.
     */
    private ServiceRequestTask2 verifier = null;
    private Validator validator;

    @Override
    public void onPayloadVerified(String serverResponse, String code) {
        AccountRepository.getInstance().loggedIn = true;
        // The phone number is taken from the input field, not from the server reply.
        AccountRepository.getInstance().phone = phoneField.getText().toString();
        openScreen(homeActivity.class);
    }

    void submitVerification() {
        verifier = new ServiceRequestTask2(this);
        verifier.requestLoginVerification(
                getIntent().getStringExtra(AppConstants.keyUsername),
                getIntent().getStringExtra(AppConstants.keyPassword),
                pinField.getText().toString(),
                phoneField.getText().toString(),
                otpField.getText().toString());
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_verification:
                validator.validate();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        setupToolbar();
        setTitle(R.string.verification_nav);

        pinField = (EditText) findViewById(R.id.et_pin);
        phoneField = (CustomEditText) findViewById(R.id.et_phone_number);
        otpField = (EditText) findViewById(R.id.et_otp);

        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All three fields are emptied each time the screen returns to the foreground, so earlier
        // input is not kept after leaving and coming back.
        pinField.setText("");
        phoneField.setText("");
        otpField.setText("");
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Failures are handled as in LoginActivity: an inline error on EditText views, a toast
        // otherwise.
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
        submitVerification();
    }
}
