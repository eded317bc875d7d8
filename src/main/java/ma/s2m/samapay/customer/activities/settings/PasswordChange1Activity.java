/*
 * Collects the old password and a new password typed twice, checks them with Saripaar annotations
 * and then by hand, and sends the change through ServiceRequestTask. onCreate builds the views and
 * the validator, and the confirm button starts validation. The success callback compares the
 * fields and calls sendPasswordChange. The server reply arrives in onPayloadVerified, which opens
 * PasswordChange2Activity. The navigation extra marks an expired password: when it equals "YES", a
 * dialog explains this on entry and the value is passed on to the next step.
 */
package ma.s2m.samapay.customer.activities.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;

import app.model.PasswordData;
import app.presenter.ServiceRequestTask;

import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;

/**
 * Change password first step
 */
public class PasswordChange1Activity extends BaseActivity
		implements Validator.ValidationListener {
	@NotEmpty(messageResId = R.string.field_required)
	private EditText oldPasswordInput;

	/**
	 * The new password needs at least 8 characters and, by the Password scheme, a mix of upper-
	 * and lower-case letters, digits and symbols.
	 */
	@Length(min = 8, messageResId = R.string.input_lenght_8)
	@Password(scheme = Password.Scheme.ALPHA_NUMERIC_MIXED_CASE_SYMBOLS, messageResId = R.string.password_error)
	private EditText newPasswordInput;

	/**
	 * Saripaar compares this field with the field annotated with Password.
	 */
	@ConfirmPassword(messageResId = R.string.err_no_same)
	private EditText confirmPasswordInput;

	private Validator validator;
	private ServiceRequestTask api;


	@Override
	public void onPayloadVerified(String response, String code) {
		// A missing extra counts as "NO", so only the exact string "YES" is forwarded;
		// PasswordChange2Activity uses it to choose between the login and profile screens.
		String isExpired = getIntent().getStringExtra(AppConstants.extraNav);
		if (isExpired == null) isExpired = "NO";

		if(isExpired.equals("YES")){
			openScreenWithExtra(PasswordChange2Activity.class, getIntent().getStringExtra(AppConstants.extraNav));
		}else{
			openScreen(PasswordChange2Activity.class);
		}

	}

	/**
	 * The old password goes in secret and the new one in newPassword; the reply comes back through
	 * onPayloadVerified.
	 */
	public void sendPasswordChange(){
		api = new ServiceRequestTask(this);
		PasswordData passwordData = new PasswordData();
		passwordData.secret = oldPasswordInput.getText().toString();
		passwordData.newPassword = newPasswordInput.getText().toString();

		api.changePassword(passwordData);
	}

	public void setupViews() {
		setContentView(R.layout.activity_password_change_1);

		setupToolbar();
		setTitle(R.string.change_password_nav);
		// Shows step 1 of a 2-step header.
		showStepsHeader(2, 1, getString(R.string.msg_step_from));

		String isExpired = getIntent().getStringExtra(AppConstants.extraNav);
		if (isExpired == null) isExpired = "NO";

		if(isExpired.equals("YES")){
			showErrorDialog(getString(R.string.msg_info), getString(R.string.msg_password_expired));
		}

		// setup inputs
		oldPasswordInput = findViewById(R.id.model_password_old);
		newPasswordInput = findViewById(R.id.model_password_new);
		confirmPasswordInput = findViewById(R.id.et_model_password_confirm);

		// setup validator
		validator = new Validator(this);
		// This must be set before any click, because onClick calls validate on it.
		validator.setValidationListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_confirm: {
				validator.validate();
				break;
			}
			// Cancel goes back just as the back key does.
			case R.id.btn_cancel: {
				onBackPressed();
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
	}

	@Override
	public void onValidationFailed(List<ValidationError> errors) {
		// Each error is shown on its own EditText; an error on any other kind of view falls back
		// to a long toast.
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

	@Override
	public void onValidationSucceeded() {
		// Runs only after the annotations pass. It checks the confirmation again, then rejects a
		// new password equal to the old one; for example, old "Abc123!x" and new "Abc123!x" give
		// the err_no_same_pass dialog and send nothing.
		if(!newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())){
			confirmPasswordInput.setError(getString(R.string.err_no_same)+"!");
		}else{
			if(oldPasswordInput.getText().toString().equals(newPasswordInput.getText().toString())){
				showErrorDialog(getString(R.string.alert_error), getString(R.string.err_no_same_pass));
			}else{
				sendPasswordChange();
			}
		}
	}
}
