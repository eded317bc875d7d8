/*
 * Lets the user pick a new secret question from a list and type an answer, then hands over to
 * PinActivity for confirmation. The list comes from AccountRepository.offices when that is
 * non-empty; otherwise ServiceRequestTask2 requests it, and onPayloadVerified parses the reply.
 * Choosing an entry writes its code into AppState.passwordData. When validation passes, the answer
 * is added to the same object and PinActivity starts with the navigation flag and the service name
 * "changequestion".
 */
package ma.s2m.samapay.customer.activities.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import app.model.AccountRepository;
import app.model.AppState;
import app.model.Office;
import app.model.PasswordData;
import app.presenter.ServiceRequestTask;
import app.presenter.ServiceRequestTask2;

import java.util.ArrayList;
import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.global.PinActivity;
import ma.s2m.samapay.customer.config.AppConstants;

/**
 * Change secret question first step
 */
public class SecretNewQuestionChange1Activity extends BaseActivity
		implements Validator.ValidationListener {

	@NotEmpty(messageResId = R.string.field_required)
	private EditText questionInput;
	@NotEmpty(messageResId = R.string.field_required)
	private EditText answerInput;
	private Validator validator;
	/**
	 * Set only when the list has to be requested.
	 */
	private ServiceRequestTask2 questionService;
	/**
	 * Starts empty in setupViews, then holds either the repository list or the parsed reply.
	 */
	private List<Office> questions;

	@Override
	public void onPayloadVerified(String response, String code) {
		// Only the first reply that arrives while the list is empty is parsed; later replies are
		// ignored. A list taken from AccountRepository is non-empty, so questionService, which
		// is set only when requesting, is not read then.
		if(questions.isEmpty()){
			questions = questionService.parseQuestions(response);
		}
	}

	/**
	 * Adds newAnswer to the PasswordData already in AppState; if none is stored, this throws
	 * NullPointerException. The write-back stores the same reference again.
	 */
	public void submitChange(){
		new ServiceRequestTask(this);
		PasswordData passwordData = AppState.getInstance().passwordData;
		passwordData.newAnswer = answerInput.getText().toString();
		AppState.getInstance().passwordData = passwordData;

		Intent pinIntent = new Intent(this, PinActivity.class);
		// Forwards the expired-password flag received by this screen and names the service for
		// PinActivity.
		pinIntent.putExtra(AppConstants.extraNav, getIntent().getStringExtra(AppConstants.extraNav));
		pinIntent.putExtra(AppConstants.extraService, "changequestion");

		startActivity(pinIntent);
	}
	
	/**
	 * The labels are built from each entry's name in list order, so the tapped index `which`
	 * points to the same entry in questions. If the list is still empty because the reply has not
	 * arrived, the dialog shows no items.
	 */
	private void showQuestionPicker() {
		List<String> namesList = new ArrayList<String>();
		for (Office question : questions) {
			namesList.add(question.name);
		}
		final String[] names = namesList.toArray(new String[0]);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				questionInput.setText(names[which]);
				questionInput.setError(null);
				
				// question holds the trimmed code, and encodedAnswer joins the untrimmed code with
				// the label just set. For example, code "Q1 " and name "Pet?" give question "Q1"
				// and encodedAnswer "Q1 Pet?".
				AppState.getInstance().passwordData.question = questions.get(which).code.trim();
				AppState.getInstance().passwordData.encodedAnswer = questions.get(which).code + questionInput.getText().toString() ;
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void loadQuestions(){
		if(AccountRepository.getInstance().offices.isEmpty()){ // Check if questions list already in Repository
			// The request's reply is handled in onPayloadVerified.
			questionService = new ServiceRequestTask2(this);
			questionService.requestQuestions();
		}else{
			questions = AccountRepository.getInstance().offices;
		}
	}

	public void setupViews() {
		setContentView(R.layout.activity_secret_newquestion);

		setupToolbar();
		setTitle(R.string.change_secret_question_nav);
		showStepsHeader(2, 1, getString(R.string.msg_step_secret));

		// setup inputs
		questionInput = findViewById(R.id.et_model_secret_new_question);
		answerInput = findViewById(R.id.et_model_answer_question);

		// Must run before loadQuestions and before any reply, because onPayloadVerified calls
		// isEmpty on this list; onCreate keeps that order.
		questions = new ArrayList<>();

		// setup validator
		validator = new Validator(this);
		validator.setValidationListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_continue: {
				validator.validate();
				break;
			}
			// Tapping the question field opens the picker.
			case R.id.et_model_secret_new_question: {
				showQuestionPicker();
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
		loadQuestions();
	}

	@Override
	public void onValidationFailed(List<ValidationError> errors) {
		for (ValidationError error : errors) {
			View view = error.getView();
			String message = error.getCollatedErrorMessage(this);

			if (view instanceof EditText) {
				((EditText) view).setError(message);
			} else {
				// Errors that do not belong to an EditText are shown as a long toast.
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onValidationSucceeded() {
		submitChange();
	}
}
