/*
 * Success screen of the PIN change. The done button opens the profile screen on a cleared task,
 * and both the back key and the up arrow are disabled.
 */
package ma.s2m.samapay.customer.activities.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.profile.ProfileActivity;

/**
 * Change pin second step (success)
 */
public class PinChange2Activity extends BaseActivity {

	public void setupViews() {
		setContentView(R.layout.activity_pin_change_2);

		setupToolbar();
		setTitle(R.string.change_pin_nav);
		showStepsHeader(2, 2, getString(R.string.msg_step_done));

		// Hides the up arrow so that only the done button leaves the screen.
		if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_done) {
			// go to profile tab
			openScreenClearTask(ProfileActivity.class, true);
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
	 * Intentionally empty so the back key cannot return to the PIN form.
	 */
	@Override
	public void onBackPressed() {
		// disabled
	}
}
