/*
 * Stand-alone phone step: validates a phone number of at least 10 characters and stores it as the
 * msisdn in the shared enrollment data. It then opens the code step and passes on the navigation
 * extra. It reuses the card step's layout but binds only the phone field, and it sends no request
 * itself.
 */
package ma.s2m.samapay.customer.activities.register;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;

import app.model.AppState;

import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;

public class not_used_Enrollment2_Phone_Activity extends BaseActivity 
												 implements Validator.ValidationListener{
	/**
	 * Validation framework attribute
	 */
	private Validator validator;
	
	@Length(min=10,messageResId=R.string.input_lenght_10)
	private EditText phoneField;

	public void savePhoneAndNext() {
		
		// Writes into the existing enrollment data, so an earlier step must have created it.
		AppState.getInstance().enrollmentData.msisdn = phoneField.getText().toString();
		openScreenWithExtra(Enrollment2_OPT_Activity.class, 
				getIntent().getStringExtra(AppConstants.extraNav));
	}
	
	public void initViews() {
		setContentView(R.layout.activity_cardnumber_expirydate_phonenumber);
		setupToolbar();
		setTitle(getIntent().getStringExtra(AppConstants.extraNav));
		showStepsHeader(5, 2, getString(R.string.msg_step_phone));
		
		phoneField = (EditText) findViewById(R.id.et_model_phone);
		
		validator = new Validator(this);
		validator.setValidationListener(this);
	}

	public void onClick(View view) {

		switch (view.getId()) {

		// Only the confirm button id starts validation, and success calls savePhoneAndNext.
		case R.id.btn_confirm:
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
		savePhoneAndNext();
	}


}
