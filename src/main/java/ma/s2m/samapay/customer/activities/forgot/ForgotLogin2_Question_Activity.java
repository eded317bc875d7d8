/*
 * Second screen of the forgot-username flow. The user picks a secret question from a list, answers
 * it, and enters card number, expiry date and phone; the screen sends these and then opens the OTP
 * screen. onCreate builds the views, puts a fresh ForgotData in AppState, and loads the question
 * list either from AccountRepository or from the server. onPayloadVerified handles both server
 * replies: while the question list is still empty, a payload is parsed as questions; after that, a
 * payload is treated as the reply to the forgot-username request. The question dialog stores the
 * chosen code in ForgotData, and onValidationSucceeded adds the typed fields before sending.
 */
package ma.s2m.samapay.customer.activities.forgot;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import ma.s2m.samapay.customer.activities.global.OtpActivity;
import ma.s2m.samapay.customer.config.AppConstants;
import ma.s2m.samapay.customer.utils.CustomEditText;

public class ForgotLogin2_Question_Activity extends BaseActivity implements Validator.ValidationListener {

    /**
     * Step counters default to step 1 of 3, and intent extras replace both in setupViews.
     * currentStep is then advanced, so the OTP screen receives the following step.
     */
    private int allSteps = 3;
    private int currentStep = 1;
    private Validator validator;
    /**
     * Backs the question dialog, and item positions match list positions. It starts empty in
     * onCreate, and that emptiness is what tells onPayloadVerified which reply has arrived.
     */
    private List<Office> questions;
    private ServiceRequestTask2 serviceRequestTaskForGetQuestion;
    private ServiceRequestTask apiClient;

    @NotEmpty(messageResId = R.string.field_required)
    private EditText secretQuestionEditText; // question

    @NotEmpty(messageResId = R.string.field_required)
    private EditText secretAnswerEditText; // reponse

    /**
     * Saripaar checks these annotations when validate() runs: the card needs at least 16
     * characters, the expiry exactly 4, and the phone at least 10, with the +963 prefix counted.
     */
    @Length(min = 16, messageResId = R.string.input_lenght_16)
    private EditText cardEditText; // username

    @Length(min = 4, max=4, messageResId = R.string.input_lenght_4)
    private EditText dateExpirationEditText; // expiry_date

    @Length(min = 10, messageResId = R.string.input_lenght_10)
    private CustomEditText phoneEditText; // phone

    /**
     * Builds the dialog items from the question names in list order, so position which maps back
     * to the same Office in questions. Picking an item shows its name, clears any validation error
     * and stores its code, not its name, in ForgotData. An empty list gives a dialog with no
     * items.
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
                // Relies on setupViews having already put a ForgotData in AppState.
                AppState.getInstance().forgotData.question = questions.get(which).code;
            }
        });
        alert.create().show();
    }

    @Override
    public void onPayloadVerified(String payload, String code) {
        // Example: with no cached offices, the first reply fills questions; the next reply, from
        // forgotUsernameWithoutPin, takes the else branch.
        if(questions.isEmpty()) {
            questions = serviceRequestTaskForGetQuestion.parseQuestions(payload);
        } else {
            apiClient.storeOtpCodes(payload);

            // Copied after storeOtpCodes has handled the payload, so the OTP screen finds the
            // session token, session id and OTP code in ForgotData.
            AppState.getInstance().forgotData.sessionToken = AccountRepository.getInstance().sessionToken;
            AppState.getInstance().forgotData.sessionId = AccountRepository.getInstance().sessionId;
            AppState.getInstance().forgotData.otpCode = AccountRepository.getInstance().otpCode;
            openOtpScreen();
        }
    }

    /**
     * Uses the list cached in AccountRepository.offices when it is non-empty, sharing that same
     * list. Otherwise it requests the questions, and the result arrives in onPayloadVerified.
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
     * Forwards the nav title and step counters. The service extra is forgotusername when the nav
     * title equals the forgot-username nav string, and forgotpassword otherwise.
     */
    public void openOtpScreen() {
        Intent intent = new Intent(ForgotLogin2_Question_Activity.this, OtpActivity.class);
        intent.putExtra(AppConstants.extraNav, getIntent().getStringExtra(AppConstants.extraNav));
        intent.putExtra(AppConstants.extraAllSteps, allSteps);
        intent.putExtra(AppConstants.extraCurrentStep, currentStep);

        if (getIntent().getStringExtra(AppConstants.extraNav).equals(getString(R.string.forgot_username_nav))) {
            intent.putExtra(AppConstants.extraService, "forgotusername");
        } else {
            intent.putExtra(AppConstants.extraService, "forgotpassword");
        }

        startActivity(intent);
    }

    public void setupViews() {
        apiClient = new ServiceRequestTask(this);
        setContentView(R.layout.activity_forget_login_phone_number);
        setupToolbar();
        setTitle(getIntent().getStringExtra(AppConstants.extraNav));

        allSteps = getIntent().getIntExtra(AppConstants.extraAllSteps, allSteps);
        currentStep = getIntent().getIntExtra(AppConstants.extraCurrentStep, currentStep);

        showStepsHeader(allSteps, currentStep, getString(R.string.msg_step_secret));
        // Example: arriving at step 1 of 3 shows 1 in the header and passes 2 to the OTP screen.
        currentStep++;

        // bind views
        secretQuestionEditText = (EditText) findViewById(R.id.et_model_secret_question);
        secretAnswerEditText = (EditText) findViewById(R.id.et_model_answer_question);
        cardEditText = (EditText) findViewById(R.id.et_model_cardNumber);
        dateExpirationEditText = (EditText) findViewById(R.id.et_model_expDate);

        phoneEditText =  findViewById(R.id.et_model_phone);
        // Pre-fills the country prefix, and the next step puts the cursor after it.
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
                // the cursor at the end; for example, deleting the 3 turns +96 back into +963. The
                // reset text starts with the prefix, so the watcher call that setText triggers
                // leaves it alone.
                if(!editable.toString().startsWith("+963")) {
                    phoneEditText.setText("+963");
                    Selection.setSelection(phoneEditText.getText(), phoneEditText.getText().length());
                }
            }
        });

        // Replaces any ForgotData left from an earlier attempt. The dialog and the submit step
        // both write into this object.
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
        // Set before super.onCreate and setup, so the dialog and onPayloadVerified never see a
        // null list, even if setup throws.
        questions = new ArrayList<>();
        try {
            super.onCreate(savedInstanceState);
            setupViews();
            loadQuestions();
        }
        catch(Exception e)
        {
            // Any exception from setup or question loading is shown in a long toast instead of
            // ending the activity.
            Toast.makeText(this, "getListQuestions : e"+ e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onValidationSucceeded() {
        // Creates a new task for each submit. The question code is already in ForgotData from the
        // dialog, so only the typed fields are added here.
        apiClient = new ServiceRequestTask(this);
        AppState.getInstance().forgotData.answer = secretAnswerEditText.getText().toString();
        AppState.getInstance().forgotData.cardNumber = cardEditText.getText().toString();
        AppState.getInstance().forgotData.expiryDate = dateExpirationEditText.getText().toString();
        AppState.getInstance().forgotData.mobile = phoneEditText.getText().toString();

        apiClient.forgotUsernameWithoutPin(AppState.getInstance().forgotData);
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
