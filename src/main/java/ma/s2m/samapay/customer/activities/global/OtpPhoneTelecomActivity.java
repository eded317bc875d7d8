/*
 * Collects the OTP for a telecom bill and checks it against the code held in AccountRepository.
 * The validate button runs the non-empty check, and submitOtp sends the check request.
 * onPayloadVerified then opens the bills list or the bill history, depending on the bill type in
 * AppState's payment request. The step header is built from intent extras, with the same defaults
 * as the general OTP screen.
 */
package ma.s2m.samapay.customer.activities.global;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import app.model.AccountRepository;
import app.model.AppState;
import app.presenter.ServiceRequestTask;

import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.card.BillerBillsActivity;
import ma.s2m.samapay.customer.activities.card.BillerBillsHistoryActivity;
import ma.s2m.samapay.customer.config.AppConstants;

public class OtpPhoneTelecomActivity extends BaseActivity implements Validator.ValidationListener {

    //region================================== MODEL ATTRIBUTES - finale ===================================================================================

    @NotEmpty(messageResId = R.string.field_required)
    protected EditText otpField;
    private Validator validator;
    private ServiceRequestTask service;
    /**
     * Default step counts used when the caller passes no step extras: step 3 of 4.
     */
    int stepTotal = 4;
    int step = 3;

    //endregion

    //region================================== SETUP VIEW - IMPLEMENTATIONS ===================================================================================

    public void setupViews() {
        super.setContentView(R.layout.activity_otp);

        super.setupToolbar();
        super.setTitle(this.getIntent().getStringExtra(AppConstants.extraNav));

        // Extras override the defaults: extras 5 and 4 show step 4 of 5 in the header.
        stepTotal = this.getIntent().getIntExtra(AppConstants.extraAllSteps, stepTotal);
        step = this.getIntent().getIntExtra(AppConstants.extraCurrentStep, step);

        showStepsHeader(stepTotal, step, this.getString(R.string.msg_step_otp));
        step += 1;
        otpField = (EditText) findViewById(R.id.model_otp);
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    //endregion

    //region================================== CALLBACK EVENTS - implementations ===================================================================================

    public void submitOtp() {
        // A new request task per submission; its reply returns through onPayloadVerified.
        service = new ServiceRequestTask(this);
        // Checks the OTP against the code id (009) of the telecom OTP reply, which the opening
        // screen stored before this screen opens.
        service.checkOtpTelecom(AccountRepository.getInstance().otpCode, this.otpField.getText().toString());
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_validate:
                // validate() checks @NotEmpty on otpField and replies through the two validation
                // callbacks below.
                validator.validate();
                break;
            default:
        }
    }

    /**
     * Both checks run, but a bill has one type, so at most one screen opens. The payload and code
     * of the reply are not read here.
     */
    @Override
    public void onPayloadVerified(String payload, String code) {
        // The bill type 1 (Continue) opens the bills list and 2 (history) opens the history. Any
        // other value leaves this screen open.
        if(AppState.getInstance().paymentRequest.bill.type == 1) {
            openScreen(BillerBillsActivity.class);
        }
        if(AppState.getInstance().paymentRequest.bill.type == 2) {
            openScreen(BillerBillsHistoryActivity.class);
        }
    }

    //endregion

    //region================================== ACTIVITY EVENTS ===================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupViews creates the validator that onClick needs, so it runs at creation.
        setupViews();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failed rule is shown as the EditText's inline error, or else as a long toast.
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
        // Only a non-empty code reaches the check request.
        submitOtp();
    }
    //endregion
}
