/*
 * Signs the user in with a username and password as the first login step. Tapping the login button
 * runs the annotation-based validator over the two required fields. On success, performLogin sends
 * the credentials and the stored bill code through ServiceRequestTask2, and the reply comes back
 * in onPayloadVerified. A successful reply saves or clears the remembered username and passes both
 * credentials as extras to VerificationActivity for the second step. A locked account opens the
 * password change screen, and any other reply shows a generic error. The remaining buttons open
 * screens reachable while logged out.
 */
package ma.s2m.samapay.customer.activities.offline;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import app.model.AccountRepository;

import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.forgot.ForgotInitActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;
import ma.s2m.samapay.customer.activities.register.Enrollment1_Card_Activity;
import ma.s2m.samapay.customer.activities.register.Enrollment_Card_Web_View_Activity;
import ma.s2m.samapay.customer.activities.settings.PasswordChange1Activity;
import ma.s2m.samapay.customer.config.AppConstants;
import ma.s2m.samapay.customer.config.BillCodeStore;
import ma.s2m.samapay.customer.config.Preferences;
import app.presenter.ServiceRequestTask2;

public class LoginActivity extends BaseActivity implements Validator.ValidationListener {

    /**
     * Its checked state decides, at a successful login, whether the username is kept under the
     * "user.username" preference; onCreate pre-checks it when that preference already exists.
     */
    private AppCompatCheckBox rememberCheckBox;

    /**
     * A new task is created on each login attempt, so onPayloadVerified always talks to the task
     * that sent the latest request; it stays null until the first attempt.
     */
    private ServiceRequestTask2 authenticator = null;

    /**
     * The Validator reads these annotations, so an empty field blocks the request and shows the
     * field_required message instead.
     */
    @NotEmpty(messageResId = R.string.field_required)
    private EditText usernameField;

    @NotEmpty(messageResId = R.string.field_required)
    private EditText passwordField;

    private TextView versionText;

    private Validator validator;

    // Remember or forget the username depending on the checkbox
    private void saveUsername() {
        // Called only after a successful reply, so a failed or locked attempt leaves the stored
        // username unchanged.
        if (rememberCheckBox.isChecked())
            Preferences.setPreference("user.username", usernameField.getText().toString());
        else
            Preferences.removePreference("user.username");
    }

    @Override
    public void onPayloadVerified(String serverResponse, String code) {
        // Session data is stored before the outcome is checked, so it is kept for locked and
        // failed replies too.
        authenticator.storeSessionData(serverResponse);
        if (authenticator.isSuccessful(serverResponse)) {
            saveUsername();
            Intent intent = new Intent(LoginActivity.this, VerificationActivity.class);
            intent.putExtra(AppConstants.keyUsername, usernameField.getText().toString());
            // Both credentials are forwarded because VerificationActivity sends username and
            // password again with its own request.
            intent.putExtra(AppConstants.keyPassword, passwordField.getText().toString());
            startActivity(intent);
        } else if (authenticator.isLocked(serverResponse)) {
            // A locked account skips the verification step and goes to the password change flow
            // with the extra "YES".
            openScreenWithExtra(PasswordChange1Activity.class, "YES");
        } else {
            // Any reply that is neither successful nor locked ends here with the message looked up
            // for code err_006.
            showErrorDialog(getString(R.string.alert_error), getMessageByCode("err_006"));
        }
    }

    void performLogin() {
        authenticator = new ServiceRequestTask2(this);
        authenticator.requestLogin(
                usernameField.getText().toString(),
                passwordField.getText().toString(),
                BillCodeStore.getBillCode(getApplicationContext()));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Validation does not log in by itself; performLogin runs only from
                // onValidationSucceeded once both fields pass.
                validator.validate();
                break;
            case R.id.btn_forgot:
                openScreen(ForgotInitActivity.class);
                break;
            case R.id.btn_register:
                openScreenWithExtra(Enrollment1_Card_Activity.class, getString(R.string.enrollment_new_customer));
                break;
            case R.id.open_kyc:
                openScreenWithExtra(Enrollment_Card_Web_View_Activity.class, getString(R.string.kyc_nav));
                break;
            case R.id.btn_privacy:
                this.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse(AppConstants.privacyPolicyUrl)));
                break;
            // Exchange rates, locations and contact also work logged out, with their own layouts.
            case R.id.btn_exchange_rates:
                openScreen(ForexActivity.class);
                break;
            case R.id.btn_locations:
                openScreen(LocationsActivity.class);
                break;
            case R.id.btn_contact:
                openScreen(ContactFeedbackActivity.class);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Initialize UI Fields
        usernameField = (EditText) findViewById(R.id.txt_login);
        passwordField = (EditText) findViewById(R.id.txt_password);
        passwordField.setTypeface(Typeface.DEFAULT);
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        versionText = (TextView) findViewById(R.id.tv_version);
        versionText.setText(AppConstants.appVersion);

        // Initialize checkbox
        rememberCheckBox = (AppCompatCheckBox) findViewById(R.id.checkbox);
        // The username is prefilled only when one was remembered; otherwise the checkbox keeps its
        // layout default.
        if (Preferences.hasPreference("user.username")) {
            usernameField.setText(Preferences.getPreference("user.username"));
            rememberCheckBox.setChecked(true);
        }

        // Show an info message when opened with a navigation extra
        String navInfo = getIntent().getStringExtra(AppConstants.extraNav);
        // Any non-empty value shows the same err_142 info message; the text of the extra itself is
        // not used.
        if (navInfo != null && !navInfo.isEmpty()) {
            showErrorDialog(getString(R.string.msg_info), getString(R.string.err_142));
        }

        // Initialize validator
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen marks the shared repository as logged out, whichever screen
        // came before.
        AccountRepository.getInstance().loggedIn = false;
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // A failing field gets its message inline when it is an EditText; any other view gets a
        // long toast.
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
        performLogin();
    }
}
