/*
 * Third step of the forgotten-PIN flow. It reads a new PIN typed twice, adds it to the
 * PasswordData that the earlier steps stored in AppState, and sends that object through
 * ServiceRequestTask.forgotPin. The reply reaches onPayloadVerified, which opens the success step.
 */
package ma.s2m.samapay.customer.activities.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Password;

import app.model.AppState;
import app.presenter.ServiceRequestTask;

import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;

/**
 * Forgot pin third step (new pin)
 */
public class PinForgot3Activity extends BaseActivity
		implements Validator.ValidationListener {
	
	/**
	 * The only rule is a minimum of 4 characters.
	 */
	@Password(min = 4, messageResId = R.string.input_lenght_4)
	private EditText newPinInput;

	/**
	 * Checked by Saripaar against newPinInput.
	 */
	@ConfirmPassword(messageResId = R.string.err_no_same)
	private EditText confirmPinInput;

	private Validator validator;
	private ServiceRequestTask api;

	/**
	 * Opens the success step without looking at the response.
	 */
	@Override
	public void onPayloadVerified(String response, String code) {
		openScreen(PinForgot4Activity.class);
	}

	/**
	 * Depends on AppState.passwordData having been created in step 1. If it is null, the
	 * assignment throws NullPointerException. The PIN is written into the shared object, so a
	 * second attempt sends the same object with the latest PIN.
	 */
	public void sendPinReset(){
		api = new ServiceRequestTask(this);
		AppState.getInstance().passwordData.newPin = newPinInput.getText().toString();

		api.forgotPin(AppState.getInstance().passwordData);
	}

	public void setupViews() {
		setContentView(R.layout.activity_pin_forgot_3);

		setupToolbar();
		setTitle(R.string.forgot_pin_nav);
		showStepsHeader(4, 3, getString(R.string.msg_step_new_pin));

		// setup inputs
		newPinInput = findViewById(R.id.model_pin_new);
		confirmPinInput = findViewById(R.id.et_model_pin_confirm);

		// setup validator
		validator = new Validator(this);
		validator.setValidationListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_confirm: {
				validator.validate();
				break;
			}
			// Cancel behaves like the back key.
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
		// The only manual check is that the two entries match; unlike the PIN change, no old PIN
		// is compared here.
		if(!newPinInput.getText().toString().equals(confirmPinInput.getText().toString())){
			confirmPinInput.setError(getString(R.string.err_no_same)+"!");
		}else{
			sendPinReset();
		}
	}
}
