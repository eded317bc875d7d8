/*
 * Shows the success screen that ends a forgot flow. The title comes from the nav extra, the step
 * header from step-count extras (4 of 4 when they are absent), and the message from a key built
 * from the action extra. Back is ignored and up is hidden, so the done button, which opens
 * LoginActivity, is the only exit.
 */
package ma.s2m.samapay.customer.activities.forgot;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.offline.LoginActivity;
import ma.s2m.samapay.customer.config.AppConstants;

public class ForgotEnd_Done_Activity extends BaseActivity {

    private int totalSteps = 4;
    private int currentStep = 4;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.showResult();
    }

    public void showResult() {
        setContentView(R.layout.activity_forgot_4);
        setupToolbar();
        setTitle(getIntent().getStringExtra(AppConstants.extraNav));

        // The field values are the defaults used when the caller passes no step extras.
        totalSteps = getIntent().getIntExtra(AppConstants.extraAllSteps, totalSteps);
        currentStep = getIntent().getIntExtra(AppConstants.extraCurrentStep, currentStep);
        showStepsHeader(totalSteps, currentStep, getString(R.string.msg_step_done));


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        // the success message is looked up by the action's message key
        final TextView messageView = (TextView) findViewById(R.id.message_success);
        final String action = getIntent().getStringExtra(AppConstants.extraAction);
        // An action of "password" gives the key "msg_forgot_password_success". A missing action
        // concatenates as "null", giving "msg_forgot_null_success".
        final String messageKey = "msg_forgot_" + action + "_success";
        final String message = getMessageByCode(messageKey);
        messageView.setText(message);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }

    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                openScreenClearTask(LoginActivity.class, true);
                break;
        }

    }

    /**
     * Back presses are ignored so the finished flow cannot be re-entered.
     */
    @Override
    public void onBackPressed() {
    }


}
