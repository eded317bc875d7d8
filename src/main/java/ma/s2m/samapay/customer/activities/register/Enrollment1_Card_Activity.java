/*
 * Collects card number, expiry date and phone number for the first of five enrollment steps. It
 * sends them to the server check, and once a reply payload is verified it moves on to the code
 * step. A valid form with the terms box ticked builds a fresh EnrollmentData, stores it in the
 * shared AppState and sends it through ServiceRequestTask; the later steps write onto that same
 * object. The terms box is set from AppState.termsAccepted on each resume. A text watcher keeps
 * the phone field starting with a fixed prefix.
 */
package ma.s2m.samapay.customer.activities.register;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;

import app.model.AccountRepository;
import app.model.AppState;
import app.model.EnrollmentData;
import app.presenter.ServiceRequestTask;

import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;
import ma.s2m.samapay.customer.utils.CustomEditText;

public class Enrollment1_Card_Activity extends BaseActivity 
								implements Validator.ValidationListener {
	
	/**
	 * Validation framework attribute
	 */
	private Validator validator;
	private TextView termsText;
	private CheckBox termsCheckBox;
	
	 
	@Length(min=16,messageResId=R.string.input_lenght_16)
	private EditText cardNumber;
	
	@Length(min=4,max=4,messageResId=R.string.input_lenght_4)
	private EditText expiryDate;
	
	/**
	 * The 10-character minimum counts the four-character prefix, so "+963" plus six digits is the
	 * shortest number that passes.
	 */
	@Length(min=10,messageResId=R.string.input_lenght_10)
	private CustomEditText phoneNumber;

	@Override
	public void onPayloadVerified(String payload, String code) {
		// The payload is handed to storeOtpCodes before navigateToOtp runs, and navigateToOtp then
		// copies the reference and code from AccountRepository into the shared enrollment data.
		new ServiceRequestTask(this).storeOtpCodes(payload);
		//navigate to the next activity
		navigateToOtp();
	}
	
	public void navigateToOtp()
	{
		    AppState.getInstance().enrollmentData.otpReference = AccountRepository.getInstance().otpReference;
			AppState.getInstance().enrollmentData.otpCode = AccountRepository.getInstance().otpCode;
			// The navigation extra this screen received is passed on, so the next step sets the
			// same title from it.
			openScreenWithExtra(Enrollment2_OPT_Activity.class, 
			getIntent().getStringExtra(AppConstants.extraNav));
	}
	
	public void initViews() {
		setContentView(R.layout.activity_cardnumber_expirydate_phonenumber);
		
		setupToolbar();
		setTitle(getIntent().getStringExtra(AppConstants.extraNav));
		showStepsHeader(5, 1, getString(R.string.msg_step_card));
		
		cardNumber = (EditText) findViewById(R.id.et_model_cardNumber);
		expiryDate = (EditText) findViewById(R.id.et_model_expDate);
		phoneNumber = (CustomEditText) findViewById(R.id.et_model_phone);
		
		//terms and conditions text
		termsText = (TextView) findViewById(R.id.terms_tv);
		termsCheckBox = (CheckBox) findViewById(R.id.terms_checkbox);
		termsText.setPaintFlags(termsText.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
	    termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Log.d("terms", "1");
            	openScreen(RegisterTermAndConditionsActivity.class);
            }
        });
		
		// The prefix is written first and the cursor is placed after it, so typing appends digits.
		phoneNumber.setText("+963");
		phoneNumber.setHint("70000000000");
		Selection.setSelection(phoneNumber.getText(), phoneNumber.getText().length());
		phoneNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit that breaks the prefix resets the whole field to the prefix alone. For
				// example, deleting the 3 from +96312345 leaves +963 and drops the typed digits.
				// The setText call fires this watcher again, but the new text starts with the
				// prefix, so it stops there.
				if (!s.toString().startsWith("+963")) {
					phoneNumber.setText("+963");
					Selection.setSelection(phoneNumber.getText(), phoneNumber.getText().length());
				}
			}
		});
		
		validator = new Validator(this);
		validator.setValidationListener(this);
	}

	public void onClick(View view) {

		switch (view.getId()) {
		
		// Only the confirm button id starts validation; the outcome arrives in
		// onValidationSucceeded or onValidationFailed.
		case R.id.btn_confirm:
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
	protected void onResume() {
	    super.onResume();
	    // Each resume, for instance on coming back from the terms screen, overwrites the box with
	    // the shared flag, so a tick made before leaving is replaced by AppState.termsAccepted.
	    if(AppState.getInstance().termsAccepted){
	    	termsCheckBox.setChecked(true);
	    } else {
	    	termsCheckBox.setChecked(false);
	    }
	}

	@Override
	public void onValidationFailed(List<ValidationError> errors) {
		// Each failed rule is shown on its own field when the view is an EditText; any other view
		// gets a long toast instead.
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
	public void onValidationSucceeded() 
	{
		// If the box is not ticked, nothing is sent and only a short toast appears.
		if(termsCheckBox.isChecked()){
			ServiceRequestTask task=new ServiceRequestTask(this);
			EnrollmentData enrollmentData =new EnrollmentData();
			// The card number is stored as the activation code, and this new object replaces any
			// enrollment data left in AppState from an earlier attempt.
			enrollmentData.activationCode= this.cardNumber.getText().toString();
			enrollmentData.expiryDate = this.expiryDate.getText().toString();
			enrollmentData.msisdn=this.phoneNumber.getText().toString();
			AppState.getInstance().enrollmentData =enrollmentData;
			task.checkEnrollmentData(AppState.getInstance().enrollmentData);

		} else {
			Toast.makeText(this, getString(R.string.terms_msg_validation), Toast.LENGTH_SHORT).show();
		}
	}

}
