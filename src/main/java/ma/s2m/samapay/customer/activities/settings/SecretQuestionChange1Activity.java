/*
 * Collects the answer to the account's current secret question as the first of two steps of
 * changing it. initViews shows the question text from AccountRepository with its two-character
 * prefix cut off, and the continue button runs the saripaar Validator over the two @NotEmpty
 * fields. When both are filled, the prefix and the typed answer go into a new PasswordData on the
 * shared AppState before SecretNewQuestionChange1Activity opens; on failure each error is shown on
 * its own field. onPayloadVerified hands the response string to the ServiceRequestTask2
 * presenter's parseQuestions.
 */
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
import app.model.PasswordData;
import app.presenter.ServiceRequestTask2;

import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;

public class SecretQuestionChange1Activity extends BaseActivity implements Validator.ValidationListener {

    private Validator validator;
    private ServiceRequestTask2 presenter;

    // Question field
    @NotEmpty(messageResId = R.string.field_required)
    private EditText questionField;

    // Response field
    @NotEmpty(messageResId = R.string.field_required)
    private EditText answerField;


    @Override
    public void onPayloadVerified(String response, String code) {
        presenter.parseQuestions(response);
    }

    public void initViews() {
        setContentView(R.layout.activity_secret_question);
        setupToolbar();
        setTitle(R.string.change_secret_question_nav);
        showStepsHeader(2, 1, getString(R.string.msg_step_secret));

        questionField  = (EditText) findViewById(R.id.et_model_secret_question);
        answerField = (EditText) findViewById(R.id.et_model_answer_question);
        // secretQuestion holds a two-character prefix followed by the question text; only the text
        // is shown here, and onValidationSucceeded takes the prefix. A value shorter than two
        // characters throws StringIndexOutOfBoundsException.
        questionField.setText(AccountRepository.getInstance().secretQuestion.substring(2));
        presenter = new ServiceRequestTask2(this);

        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    /**
     * Only the continue button's id is handled; any other view id does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_continue:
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
        // getCollatedErrorMessage joins the messages of every rule that failed for that view; text
        // fields show it inline, anything else as a toast.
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
        // A fresh PasswordData replaces any left from an earlier attempt. Only the prefix and
        // answer are set here; SecretQuestionChange2Activity later reads passwordData.encodedAnswer
        // back.
        AppState.getInstance().passwordData = new PasswordData();
        // The prefix is trimmed of surrounding whitespace, so a stored value starting with "7 "
        // gives "7".
        AppState.getInstance().passwordData.questionPrefix = AccountRepository.getInstance().secretQuestion.substring(0, 2).trim();
        AppState.getInstance().passwordData.answer = answerField.getText().toString();
        openScreen(SecretNewQuestionChange1Activity.class);
    }
}
