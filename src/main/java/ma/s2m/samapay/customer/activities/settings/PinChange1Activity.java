/*
 * Collects the old PIN and a new PIN typed twice, validates them with Saripaar and by hand, and
 * sends them through ServiceRequestTask.changePin. The confirm button runs the validator; its
 * success callback checks that the confirmation matches and that the PIN changed, then sends the
 * request. The reply reaches onPayloadVerified, which opens PinChange2Activity.
 */
package ma.s2m.samapay.customer.activities.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;

import app.model.PasswordData;
import app.presenter.ServiceRequestTask;

import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;

/**
 * Change pin first step
 */
public class PinChange1Activity extends BaseActivity
		implements Validator.ValidationListener {
	@NotEmpty(messageResId = R.string.field_required)
	private EditText oldPinInput;

	/**
	 * The only rule set here is a minimum length of 4 characters.
	 */
	@Password(min = 4, messageResId = R.string.input_lenght_4)
	private EditText newPinInput;

	/**
	 * Checked by Saripaar against newPinInput, the field annotated with Password.
	 */
	@ConfirmPassword(messageResId = R.string.err_no_same)
	private EditText confirmPinInput;

	private Validator validator;
	private ServiceRequestTask api;

	@Override
	public void onPayloadVerified(String response, String code) {
		// Opens step 2 without looking at the response.
		openScreen(PinChange2Activity.class);
	}

	/**
	 * The old and new PINs go in oldPin and newPin of a fresh PasswordData; the result arrives in
	 * onPayloadVerified.
	 */
	public void sendPinChange(){
		api = new ServiceRequestTask(this);
		PasswordData passwordData = new PasswordData();
		passwordData.oldPin = oldPinInput.getText().toString();
		passwordData.newPin = newPinInput.getText().toString();

		api.changePin(passwordData);
	}

	public void setupViews() {
		setContentView(R.layout.activity_pin_change_1);

		setupToolbar();
		setTitle(R.string.change_pin_nav);
		showStepsHeader(2, 1, getString(R.string.msg_step_from));

		// setup inputs
		oldPinInput = findViewById(R.id.model_pin_old);
		newPinInput = findViewById(R.id.model_pin_new);

		confirmPinInput = findViewById(R.id.et_model_pin_confirm);


		// setup validator
		validator = new Validator(this);
		// Must be set before a confirm click reaches validate.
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
		// Errors go on their EditText where possible, otherwise into a long toast.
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
		// A mismatch marks the confirmation field with an error. An unchanged PIN, for example old
		// "1234" and new "1234", shows the err_no_same_pin dialog. Only when both checks pass is
		// the request sent.
		if(!newPinInput.getText().toString().equals(confirmPinInput.getText().toString())){
			confirmPinInput.setError(getString(R.string.err_no_same) +"!");
		}else{
			if(oldPinInput.getText().toString().equals(newPinInput.getText().toString())){
				showErrorDialog(getString(R.string.alert_error), getString(R.string.err_no_same_pin));
			}else{
				sendPinChange();
			}
		}
	}
}
