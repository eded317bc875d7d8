/*
 * Fourth enrollment step: the user picks a secret question from a list and types an answer, and
 * both are stored in the shared enrollment data before the PIN confirmation screen opens. The
 * questions come from AccountRepository.offices when it already holds entries. Otherwise they come
 * from a request whose reply payload is parsed in onPayloadVerified. The picker, the payload
 * handler and the loading code all share the questions list, so onCreate creates it before any of
 * them can run.
 */
package ma.s2m.samapay.customer.activities.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import app.presenter.ServiceRequestTask2;

import java.util.ArrayList;
import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.global.PinConfirmationActivity;

public class Enrollment4_Question_Activity extends BaseActivity 
								implements Validator.ValidationListener {
	
	/**
	 * Validation framework attribute
	 */
	private Validator validator;
	private ServiceRequestTask2 questionService;

	@NotEmpty(messageResId = R.string.field_required)
	private EditText questionField;
	
	@NotEmpty(messageResId = R.string.field_required)
	private EditText answerField;
	
	/**
	 * Office items whose name is shown in the picker and whose code is stored; the list order
	 * matches the picker rows.
	 */
	private List<Office> questions;

	private void showQuestionPicker() {
		List<String> listItems = new ArrayList<String>();
		for (Office question : questions)
			listItems.add(question.name);
		
		// Row index which in the dialog matches the same index in questions. For example, choosing
		// the third name stores the trimmed code of questions.get(2).
		final String[] items = listItems.toArray(new String[0]);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setItems(items, 
	            new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	questionField.setText(items[which]);
	                	// Clears any required-field error left from a failed validation once a
	                	// question is chosen.
	                	questionField.setError(null);
	                	AppState.getInstance().enrollmentData.question = questions.get(which).code.trim();
	                }
	            }
	    );
	    builder.create().show(); 
	}
	
	@Override
	public void onPayloadVerified(String payload, String code) {
		// An empty list marks the first reply as the question list; any payload that arrives after
		// the list has entries moves straight to PIN confirmation.
		if (questions.isEmpty())
			questions = questionService.parseQuestions(payload);
		else 
				goToPinConfirmation();
		
	}
	
	public void loadQuestions()
	{
		// questionService is created only on this branch. When the repository already has entries
		// it stays null, and the payload handler then takes the branch that does not use it.
		if (AccountRepository.getInstance().offices.isEmpty()) {
			questionService = new ServiceRequestTask2(this);
			questionService.requestQuestions();
		} else
			questions = AccountRepository.getInstance().offices;
	}
	
	public void goToPinConfirmation()
	{
		// Only the answer is written here; the question code was stored when a row was picked.
		AppState.getInstance().enrollmentData.answer = answerField.getText().toString();
		openScreen(PinConfirmationActivity.class);
	}
	
	public void initViews() {
		setContentView(R.layout.activity_secret_question);
		setupToolbar();
		setTitle(R.string.enrollment_new_customer);

		showStepsHeader(5, 4, getString(R.string.secret_question_hint));
		questionField = (EditText) findViewById(R.id.et_model_secret_question);
		
		answerField = (EditText) findViewById(R.id.et_model_answer_question);
		validator = new Validator(this);
		validator.setValidationListener(this);
	}

	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.btn_continue:
			
			validator.validate();
			break;
		// Tapping the question field opens the picker rather than accepting typed text; with an
		// empty list the dialog has no rows.
		case R.id.et_model_secret_question:
			showQuestionPicker();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		questions = new ArrayList<Office>();
		initViews();
		loadQuestions();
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
		goToPinConfirmation();
	}
}
