/*
 * Collects a one-time password and submits it for whichever operation the caller named in the
 * "service" extra. When the validate button is tapped, the Validator checks that the field is not
 * empty. Only then does submitOtp pick the request that pairs the OTP with that operation's data
 * held in AppState. The reply comes back to onPayloadVerified, which uses the same service name to
 * store result fields and open the matching result screen. The step header and step counts come
 * from intent extras.
 */
package ma.s2m.samapay.customer.activities.global;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import app.model.AppState;
import app.presenter.ServiceRequestTask;

import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.card.CardAction4Activity;
import ma.s2m.samapay.customer.activities.forgot.ForgotEnd_Done_Activity;
import ma.s2m.samapay.customer.activities.join.JoinAction4Activity;
import ma.s2m.samapay.customer.activities.payment.BillPayment4Activity;
import ma.s2m.samapay.customer.activities.profile.EditProfile4Activity;
import ma.s2m.samapay.customer.activities.transfer.TransferCard4Activity;
import ma.s2m.samapay.customer.config.AppConstants;

public class OtpActivity extends BaseActivity implements Validator.ValidationListener {

    //region================================== MODEL ATTRIBUTES - finale ===================================================================================

    @NotEmpty(messageResId = R.string.field_required)
    protected EditText otpField;
    private Validator validator;
    private ServiceRequestTask service;
    /**
     * Set in submitOtp and read again in onPayloadVerified, so reply handling relies on a
     * submission having run first.
     */
    private String serviceName;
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
        // The step is advanced after the header is drawn, so the forgot flows are handed the next
        // step number (3 becomes 4).
        step += 1;
        otpField = (EditText) findViewById(R.id.model_otp);
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    //endregion

    //region================================== CALLBACK EVENTS - implementations ===================================================================================

    public void submitOtp() {
        // If this extra is missing, switching on the null value throws a NullPointerException.
        serviceName = this.getIntent().getStringExtra("service");
        // A fresh request task per submission. It is kept so onPayloadVerified can read reply
        // fields through it.
        service = new ServiceRequestTask(this);
        // Each case sends the OTP text with the AppState object that the operation's earlier
        // screens filled. A name without a case sends nothing.
        switch (serviceName) {
            // These three flows share one OTP check based on forgotData.
            case "forgotusername":
            case "enrollment":
            case "forgotpassword":
                service.checkOtpForgotUsername(AppState.getInstance().forgotData, this.otpField.getText().toString());
                break;
            case "transfercard":
                service.transferCardToCard(AppState.getInstance().transferRequest, this.otpField.getText().toString());
                break;
            case "beneficiaryadd":
                service.addBeneficiary(AppState.getInstance().beneficiary, this.otpField.getText().toString());
                break;
            // All card operations act on AppState.selectedCard and differ only in the request
            // method called.
            case "cardactivate":
                service.activateCard(AppState.getInstance().selectedCard, this.otpField.getText().toString());
                break;
            case "carddamage":
                service.damageCard(AppState.getInstance().selectedCard, this.otpField.getText().toString());
                break;
            case "cardstolen":
                service.stolenCard(AppState.getInstance().selectedCard, this.otpField.getText().toString());
                break;
            case "cardwithdrawal":
                service.withdrawalCard(AppState.getInstance().selectedCard, this.otpField.getText().toString());
                break;
            case "sendmoney":
                service.sendMoney(AppState.getInstance().sendMoneyInfo, this.otpField.getText().toString());
                break;
            case "cashrequest":
                service.cashRequest(AppState.getInstance().cashRequest, this.otpField.getText().toString());
                break;
            case "editprofile":
                service.editProfile(AppState.getInstance().profileData, this.otpField.getText().toString());
                break;
            case "cardblock":
                service.blockCard(AppState.getInstance().selectedCard, this.otpField.getText().toString());
                break;
            case "checkstop":
                service.stopCheck(AppState.getInstance().checkInfo, this.otpField.getText().toString());
                break;
            case "checknew":
                service.newCheck(AppState.getInstance().checkInfo, this.otpField.getText().toString());
                break;
            case "beneficiarydelete":
                service.deleteBeneficiary(AppState.getInstance().beneficiary, this.otpField.getText().toString());
                break;
            case "payment":
                AppState.getInstance().paymentRequest.statusCode = "000";
                AppState.getInstance().paymentRequest.referenceNumber = "710008624335";
                service.payBill(AppState.getInstance().paymentRequest, this.otpField.getText().toString());
                break;
            case "joinactivate":
                service.activeJoinTransaction(AppState.getInstance().selectedJoinRecord, this.otpField.getText().toString());
                break;
            case "joindelete":
                service.deleteJoinTransaction(AppState.getInstance().selectedJoinRecord, this.otpField.getText().toString());
                break;
            case "transfer":
                service.transfer(AppState.getInstance().transferRequest, this.otpField.getText().toString());
                break;
            default:
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_validate:
                // validate() runs the @NotEmpty check on otpField and answers through
                // onValidationSucceeded or onValidationFailed.
                validator.validate();
                break;
            default:
        }
    }

    @Override
    public void onPayloadVerified(String payload, String code) {
        // The title received from the previous screen is passed on, so the result screens keep it.
        String nav = this.getIntent().getStringExtra(AppConstants.extraNav);
        Class screen;
        // A service name without a case here leaves this screen open after the reply.
        switch (serviceName) {
            case "transfercard":
                // The reply code and the value from readResponseField037 are written onto the
                // shared transfer request before the result screen opens.
                AppState.getInstance().transferRequest.statusCode = code;
                AppState.getInstance().transferRequest.referenceNumber = service.readResponseField037(payload);
                screen = TransferCard4Activity.class;
                openScreenWithExtra(screen, nav);
                break;
            case "cardactivate":
                // Every card case opens CardAction4Activity, and only the second extra names the
                // action: cardstolen gives "oppose" and carddamage gives "replace".
                openScreenWithTwoExtras(CardAction4Activity.class, nav, "activate");
                break;
            case "cardstolen":
                openScreenWithTwoExtras(CardAction4Activity.class, nav, "oppose");
                break;
            case "cardwithdrawal":
                openScreenWithTwoExtras(CardAction4Activity.class, nav, "withdrawal");
                break;
            case "carddamage":
                openScreenWithTwoExtras(CardAction4Activity.class, nav, "replace");
                break;
            case "cardblock":
                openScreenWithTwoExtras(CardAction4Activity.class, nav, "block");
                break;
            case "payment":
                // This overwrites the placeholder status and reference set in submitOtp with the
                // code and the reply field.
                AppState.getInstance().paymentRequest.statusCode = code;
                AppState.getInstance().paymentRequest.referenceNumber = service.readResponseField037(payload);
                screen = BillPayment4Activity.class;
                openScreen(screen);
                break;
            case "forgotusername":
                // Forgot flows pass the username or password key with the total and the advanced
                // step; with the defaults these are 4 and 4.
                openScreenWithFourExtras(ForgotEnd_Done_Activity.class, nav, AppConstants.keyUsername, stepTotal, step);
                break;
            case "forgotpassword":
                openScreenWithFourExtras(ForgotEnd_Done_Activity.class, nav, AppConstants.keyPassword, stepTotal, step);
                break;
            case "editprofile":
                screen = EditProfile4Activity.class;
                openScreen(screen);
                break;
            case "joinactivate":
                // The reference is read with readResponseField037, as for the transfer and payment
                // replies.
                AppState.getInstance().selectedJoinRecord.referenceNumber = service.readResponseField037(payload);
                // The secret code is read from the reply by the record's type. The case then falls
                // through, so both join flows open JoinAction4Activity.
                AppState.getInstance().selectedJoinRecord.secretCode = service.readResponseStatus(payload, AppState.getInstance().selectedJoinRecord.type);
                // falls through
            case "joindelete":
                screen = JoinAction4Activity.class;
                openScreenWithExtra(screen, nav);
                break;
            default:
        }
    }

    //endregion

    //region================================== ACTIVITY EVENTS ===================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupViews must run at creation, because onClick uses the validator it creates.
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
        // Reached only when otpField is non-empty, so no request is sent for a blank code.
        submitOtp();
    }
    //endregion
}
