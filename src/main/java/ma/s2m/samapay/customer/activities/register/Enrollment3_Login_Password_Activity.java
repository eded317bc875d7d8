/*
 * Third enrollment step: collects a username and a password, checks them locally and stores them
 * in the shared enrollment data, then opens the secret question step. No request is sent here; the
 * values travel with AppState.enrollmentData to later steps. Validation runs on the validate
 * button. On success the two password fields are still compared again before anything is stored.
 */
package ma.s2m.samapay.customer.activities.register;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Pattern;

import app.model.AppState;

import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;

public class Enrollment3_Login_Password_Activity extends BaseActivity
		implements Validator.ValidationListener {
	
	/**
	 * Validation framework attribute
	 */
	private Validator validator;

	/**
	 * The username may contain letters, digits, underscore, dot, at sign and hyphen, and must be 6
	 * to 20 characters long. For example, abc_12 passes while ab cd12 fails on the space.
	 */
	@Pattern(regex="^[A-Za-z0-9_.@-]+$", messageResId=R.string.switch_id_validator)
	@Length(min=6,max=20,messageResId=R.string.switch_id_validator)
	private EditText usernameField;

	/**
	 * The password must meet the mixed-case alphanumeric scheme and be at least 8 characters; each
	 * rule reports its own message.
	 */
	@Password(scheme=Password.Scheme.ALPHA_NUMERIC_MIXED_CASE ,messageResId=R.string.password_error)
	@Length(min=8,messageResId=R.string.input_lenght_8)
	private EditText passwordField;
	
	@ConfirmPassword( messageResId=R.string.err_no_same)
	private EditText confirmPasswordField;

	public void initViews() {
		setContentView(R.layout.activity_username_password);
		setupToolbar();
		setTitle(getIntent().getStringExtra(AppConstants.extraNav));
		showStepsHeader(5, 3, getString(R.string.password_hint) + "/" + getString(R.string.username_hint));
		
		if(getSupportActionBar() !=null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
		
		passwordField = (EditText) findViewById(R.id.et_model_password);
		usernameField = (EditText) findViewById(R.id.et_model_username);
		confirmPasswordField = (EditText) findViewById(R.id.et_model_password_confirm);
		
		validator = new Validator(this);
		validator.setValidationListener(this);

	}

	public void onClick(View view) {
		switch (view.getId()) {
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
		// Equality is checked again here on the raw text. A mismatch puts the message plus an
		// exclamation mark on the confirm field, and the user stays on this screen.
		if (!passwordField.getText().toString()
				.equals(confirmPasswordField.getText().toString())) {
			confirmPasswordField.setError(getString(R.string.err_no_same) + "!");
		} else {
			// Writing into the existing enrollment data requires the card step to have created it
			// already.
			AppState.getInstance().enrollmentData.password = passwordField.getText().toString();
			AppState.getInstance().enrollmentData.login = usernameField.getText().toString();

			openScreenWithExtra(Enrollment4_Question_Activity.class, getIntent().getStringExtra(AppConstants.extraNav));
		}
	}

}
