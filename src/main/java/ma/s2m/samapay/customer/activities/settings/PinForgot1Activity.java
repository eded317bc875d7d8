/*
 * First of four steps for a forgotten PIN: checks that a password was entered and stores it in the
 * shared AppState, without sending anything. Later steps add the answer and the new PIN to the
 * same PasswordData object, and step 3 sends the request.
 */
package ma.s2m.samapay.customer.activities.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import app.model.AppState;
import app.model.PasswordData;

import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;

/**
 * Forgot pin first step (password)
 */
public class PinForgot1Activity extends BaseActivity
		implements Validator.ValidationListener {

	@NotEmpty(messageResId = R.string.field_required)
	private EditText passwordInput;

	private Validator validator;

	public void setupViews() {
		setContentView(R.layout.activity_pin_forgot_1);

		setupToolbar();
		setTitle(R.string.forgot_pin_nav);
		// Shows step 1 of a 4-step header.
		showStepsHeader(4, 1, getString(R.string.msg_step_password));

		// setup inputs
		passwordInput = findViewById(R.id.et_model_password);

		// setup validator
		validator = new Validator(this);
		validator.setValidationListener(this);
	}

	/**
	 * Replaces any PasswordData left in AppState with a new one holding only the password.
	 * PinForgot2Activity and PinForgot3Activity then write into this object, so this step must run
	 * first.
	 */
	public void proceedToNextStep() {
		PasswordData passwordData = new PasswordData();
		passwordData.secret = passwordInput.getText().toString();
		AppState.getInstance().passwordData = passwordData;
		openScreen(PinForgot2Activity.class);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_continue) {
			validator.validate();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
	}

	@Override
	public void onValidationFailed(List<ValidationError> errors) {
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

	/**
	 * The only rule is that the password field is not empty.
	 */
	@Override
	public void onValidationSucceeded() {
		proceedToNextStep();
	}
}
