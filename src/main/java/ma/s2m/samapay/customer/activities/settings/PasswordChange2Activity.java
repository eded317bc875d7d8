/*
 * Success screen of the password change. Its done button either clears the account and returns to
 * login, when the navigation extra is "YES", or opens the profile screen on a cleared task. The
 * back key and the up arrow are both disabled, so the done button is the only way out.
 */
package ma.s2m.samapay.customer.activities.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import app.model.AccountRepository;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.profile.ProfileActivity;
import ma.s2m.samapay.customer.config.AppConstants;

/**
 * Change password second step (success)
 */
public class PasswordChange2Activity extends BaseActivity {

	public void setupViews() {
		setContentView(R.layout.activity_password_change_2);

		setupToolbar();
		setTitle(R.string.change_password_nav);
		showStepsHeader(2, 2, getString(R.string.msg_step_done));

		// The action bar may be absent, hence the null check.
		if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_done) {
			String isExpired = getIntent().getStringExtra(AppConstants.extraNav);
			if (isExpired == null) isExpired = "NO";

			// After an expired password, the stored account is cleared and the user must log in
			// again with the new one.
			if(isExpired.equals("YES")){
				AccountRepository.clear();
				getCustomApp().redirectToLogin();
			}else{
				// go to profile tab
				openScreenClearTask(ProfileActivity.class, true);
			}


		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		return true;
	}

	/**
	 * The empty body stops the back key from returning to the form that already sent the change.
	 */
	@Override
	public void onBackPressed() {
		// disable
	}
}
