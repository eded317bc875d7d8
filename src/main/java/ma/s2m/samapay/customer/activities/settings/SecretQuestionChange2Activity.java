package ma.s2m.samapay.customer.activities.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import app.model.AccountRepository;
import app.model.AppState;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.profile.ProfileActivity;

public class SecretQuestionChange2Activity extends BaseActivity {

    /**
     * This is the final step (2 of 2), showing the done state of the secret question change.
     */
    public void initViews() {
        setContentView(R.layout.activity_secret_question_change_2);
        setupToolbar();
        setTitle(R.string.change_secret_question_nav);
        showStepsHeader(2, 2, getString(R.string.msg_step_done));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Back is swallowed so the finished change cannot be reopened or resubmitted from this screen.
     */
    @Override
    public void onBackPressed() {
        // allow no return
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_done:
                // Copies the new question (its code, then its text) into the account, where the
                // next change reads it. passwordData must still be set from the earlier steps.
                AccountRepository.getInstance().secretQuestion = AppState.getInstance().passwordData.encodedAnswer;
                // Clearing the task removes the earlier steps from the back stack.
                openScreenClearTask(ProfileActivity.class, true);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu holds no items.
        return true;
    }
}
