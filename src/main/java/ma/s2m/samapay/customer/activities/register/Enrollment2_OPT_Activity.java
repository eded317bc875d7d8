/*
 * Second enrollment step: takes the verification code the user received and sends it with the
 * shared enrollment data. After the reply payload is verified, it records the code and reference
 * and opens the login and password step. It relies on AppState.enrollmentData having been set by
 * the card step. Validation only requires the code field to be non-empty.
 */
package ma.s2m.samapay.customer.activities.register;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import app.model.AppState;
import app.model.AccountRepository;
import app.presenter.EnrollmentRequestTask;

import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;

public class Enrollment2_OPT_Activity extends BaseActivity
		implements Validator.ValidationListener {
	
	/**
	 * Validation framework attribute
	 */
	private Validator validator;

	@NotEmpty(messageResId = R.string.field_required)
	protected EditText otpField;

	@Override
	public void onPayloadVerified(String payload, String code) {
		goToPasswordStep();
	}
	
	public void goToPasswordStep()
	{
		    // The typed code replaces the code copied from AccountRepository in the card step,
		    // while the reference is read again from the repository. The navigation extra is
		    // passed on to the next step.
		    AppState.getInstance().enrollmentData.otpCode = otpField.getText().toString();
			AppState.getInstance().enrollmentData.otpReference = AccountRepository.getInstance().otpReference;
			openScreenWithExtra(Enrollment3_Login_Password_Activity.class,getIntent().getStringExtra(AppConstants.extraNav));
	}
	
	public void initViews() {
		setContentView(R.layout.activity_otp);
		setupToolbar();
		setTitle(getIntent().getStringExtra(AppConstants.extraNav));
		showStepsHeader(5, 2, getString(R.string.verification_code_hint));
		if(getSupportActionBar() !=null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
		
		otpField = (EditText) findViewById(R.id.model_otp);
		validator = new Validator(this);
		validator.setValidationListener(this);
	}

	public void submitOtp() {
		// The code is written into the shared data before the request, so requestEnrollmentOtp
		// receives enrollment data that already carries it.
		AppState.getInstance().enrollmentData.otpCode = otpField.getText().toString();
		new EnrollmentRequestTask(this).requestEnrollmentOtp(AppState.getInstance().enrollmentData);
	}
	
	public void onClick(View view) {

		switch (view.getId()) {
		
		// Only the validate button id starts validation, and success leads to submitOtp.
		case R.id.btn_validate:
			validator.validate();
			break;
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	public void onValidationFailed(List<ValidationError> errors) {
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
		submitOtp();
	}
}
