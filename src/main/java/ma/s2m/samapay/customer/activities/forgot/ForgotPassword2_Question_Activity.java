/*
 * Secret-question step of the forgot-password flow. The user picks a question, answers it and
 * re-enters username and phone; the screen sends these in a forgot-password request and then opens
 * the new-password screen. Setup puts a fresh ForgotData in AppState and loads questions from
 * AccountRepository or from the server. onPayloadVerified handles both replies: while the question
 * list is empty, a payload is parsed as questions; afterwards, it is the forgot-password reply,
 * whose session data is copied into ForgotData before moving on.
 */
package ma.s2m.samapay.customer.activities.forgot;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import app.model.AccountRepository;
import app.model.AppState;
import app.model.ForgotData;
import app.model.Office;
import app.presenter.ServiceRequestTask;
import app.presenter.ServiceRequestTask2;

import java.util.ArrayList;
import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;
import ma.s2m.samapay.customer.utils.CustomEditText;

public class ForgotPassword2_Question_Activity extends BaseActivity implements Validator.ValidationListener {

    /**
     * Defaults to step 1 of 4, and intent extras override both. currentStep is advanced after the
     * header, so the password screen receives the next step.
     */
    private int allSteps = 4;
    private int currentStep = 1;
    private Validator validator;
    /**
     * Backs the question dialog by position. It starts empty in onCreate, and onPayloadVerified
     * uses that emptiness to tell the question reply from the request reply.
     */
    private List<Office> questions;
    private ServiceRequestTask2 serviceRequestTaskForGetQuestion;
    private ServiceRequestTask apiClient;

    @NotEmpty(messageResId = R.string.field_required)
    private EditText secretQuestionEditText; // question

    @NotEmpty(messageResId = R.string.field_required)
    private EditText secretAnswerEditText; // reponse

    /**
     * Username and phone are entered again here. setupViews replaces the ForgotData from the
     * previous screen, so these fields supply the values that are sent.
     */
    @NotEmpty(messageResId = R.string.field_required)
    private EditText usernameEditText; // username

    @Length(min = 10, messageResId = R.string.input_lenght_10)
    private CustomEditText phoneEditText; // phone

    /**
     * Lists the question names in order, so position which maps to the same Office. Choosing one
     * shows its name, clears the field error and stores its code in ForgotData. An empty list
     * gives an empty dialog.
     */
    private void showQuestionDialog() {
        List<String> listItems = new ArrayList<>();
        for(Office question: questions) {
            listItems.add(question.name);
        }
        final String[] names = listItems.toArray(new String[0]);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                secretQuestionEditText.setText(names[which]);
                secretQuestionEditText.setError(null);
                AppState.getInstance().forgotData.question = questions.get(which).code;
            }
        });
        alert.create().show();
    }

    @Override
    public void onPayloadVerified(String payload, String code) {
        // Example: with no cached offices, the first reply fills questions; the reply to
        // forgotPasswordWithoutPin then takes the else branch.
        if(questions.isEmpty()) {
            questions = serviceRequestTaskForGetQuestion.parseQuestions(payload);
        } else {
            apiClient.storeOtpCodes(payload);

            // Copied after storeOtpCodes has processed the payload, so later screens find the
            // session token, session id and OTP code in ForgotData.
            AppState.getInstance().forgotData.sessionToken = AccountRepository.getInstance().sessionToken;
            AppState.getInstance().forgotData.sessionId = AccountRepository.getInstance().sessionId;
            AppState.getInstance().forgotData.otpCode = AccountRepository.getInstance().otpCode;
            goToNextScreen();
        }
    }

    /**
     * Reuses AccountRepository.offices when it is non-empty, sharing that list. Otherwise it
     * requests the questions and waits for onPayloadVerified.
     */
    public void loadQuestions() {
        if(AccountRepository.getInstance().offices.isEmpty()) {
            serviceRequestTaskForGetQuestion = new ServiceRequestTask2(this);
            serviceRequestTaskForGetQuestion.requestQuestions();
        } else {
            questions = AccountRepository.getInstance().offices;
        }
    }

    /**
     * Stores the answer, then sets question to the field's visible text, replacing the code the
     * dialog stored. It then opens the password screen with the nav title, a null extra and the
     * advanced step.
     */
    public void goToNextScreen() {
        AppState.getInstance().forgotData.answer = secretAnswerEditText.getText().toString();
        AppState.getInstance().forgotData.question = secretQuestionEditText.getText().toString();
        openScreenWithFourExtras(ForgotPassword3_Password_PasswordConfirmation_Activity.class,
                getIntent().getStringExtra(AppConstants.extraNav), null, allSteps, currentStep);
    }

    public void setupViews() {
        apiClient = new ServiceRequestTask(this);
        setContentView(R.layout.activity_phone_number);
        setupToolbar();
        setTitle(getIntent().getStringExtra(AppConstants.extraNav));

        allSteps = getIntent().getIntExtra(AppConstants.extraAllSteps, allSteps);
        currentStep = getIntent().getIntExtra(AppConstants.extraCurrentStep, currentStep);

        showStepsHeader(allSteps, currentStep, getString(R.string.msg_step_secret));
        // Example: arriving as step 2 of 5 shows 2 and passes 3 to the password screen.
        currentStep++;

        // bind views
        secretQuestionEditText = (EditText) findViewById(R.id.et_model_secret_question);
        secretAnswerEditText = (EditText) findViewById(R.id.et_model_answer_question);
        usernameEditText = (EditText) findViewById(R.id.et_model_username);
        phoneEditText =  findViewById(R.id.et_model_phone);
        // Pre-fills the country prefix, with the cursor placed after it below.
        phoneEditText.setText("+963");
        phoneEditText.setHint("+9637000000000");

        Selection.setSelection(phoneEditText.getText(), phoneEditText.getText().length());
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit that breaks the +963 prefix resets the field to the bare prefix with
                // the cursor at the end; for example, +96 becomes +963. The reset text passes this
                // check, so the repeated watcher call changes nothing.
                if(!editable.toString().startsWith("+963")) {
                    phoneEditText.setText("+963");
                    Selection.setSelection(phoneEditText.getText(), phoneEditText.getText().length());
                }
            }
        });

        // Starts a fresh ForgotData, dropping whatever the previous screen stored there.
        AppState.getInstance().forgotData = new ForgotData();

        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_continue:
                validator.validate();
                break;
            // The question field acts as a button that opens the picker.
            case R.id.et_model_secret_question:
                showQuestionDialog();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set first so the dialog and onPayloadVerified never see a null list, even if setup
        // throws.
        questions = new ArrayList<>();
        try {
            super.onCreate(savedInstanceState);
            setupViews();
            loadQuestions();
        }
        catch(Exception e)
        {
            // Any exception from setup or loading is shown in a long toast.
            Toast.makeText(this, "getListQuestions : e"+ e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onValidationSucceeded() {
        // Fills mobile, identifier and answer. At this point question still holds the code chosen
        // in the dialog.
        apiClient = new ServiceRequestTask(this);
        AppState.getInstance().forgotData.mobile = phoneEditText.getText().toString();
        AppState.getInstance().forgotData.identifier = usernameEditText.getText().toString();
        AppState.getInstance().forgotData.answer = secretAnswerEditText.getText().toString();
        apiClient.forgotPasswordWithoutPin(AppState.getInstance().forgotData);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failing EditText shows its collated message inline; any other view falls back to a
        // toast.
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
}
