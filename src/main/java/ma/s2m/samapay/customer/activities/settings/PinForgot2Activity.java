package ma.s2m.samapay.customer.activities.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import app.model.AccountRepository;
import app.model.AppState;

import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;

/**
 * Forgot pin second step (secret question)
 */
public class PinForgot2Activity extends BaseActivity
		implements Validator.ValidationListener {

	@NotEmpty(messageResId = R.string.field_required)
	private EditText secretQuestionInput;
	@NotEmpty(messageResId = R.string.field_required)
	private EditText answerInput;

	private Validator validator;

	public void setupViews() {
		setContentView(R.layout.activity_pin_forgot_2);

		setupToolbar();
		setTitle(R.string.forgot_pin_nav);
		showStepsHeader(4, 2, getString(R.string.msg_step_secret));

		// setup inputs
		secretQuestionInput = findViewById(R.id.et_model_secret_question);
		answerInput = findViewById(R.id.et_model_answer_question);
		
		// secretQuestion holds a two-character prefix before the question text, and only the
		// text is shown. For example, "ABxyz" shows "xyz". A value shorter than two characters
		// throws StringIndexOutOfBoundsException.
		secretQuestionInput.setText(AccountRepository.getInstance().secretQuestion.substring(2));
		// Disabling the field prevents edits; it still holds text, so its @NotEmpty check passes.
		secretQuestionInput.setEnabled(false);

		// setup validator
		validator = new Validator(this);
		validator.setValidationListener(this);
	}

	public void proceedToNextStep() {
		// NOTE: account.passwordData is already set
		// set answer
		String answer = answerInput.getText().toString();
		// Needs the PasswordData stored by step 1, and throws if it is null. The two-character
		// prefix is kept next to the answer, which is stored as typed.
		AppState.getInstance().passwordData.questionPrefix = AccountRepository.getInstance().secretQuestion.substring(0, 2);
		AppState.getInstance().passwordData.answer = answer;

		// go to next step
		openScreen(PinForgot3Activity.class);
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

	@Override
	public void onValidationSucceeded() {
		proceedToNextStep();
	}
}
