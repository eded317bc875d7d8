/*
 * Shows the profile that EditProfileAddressActivity.submitAddress stored in AppState.profileData,
 * read-only, as step 2 of a 4-step edit. The confirm button opens PinActivity tagged with the
 * edit-profile title and the service name; the cancel button goes back. Nothing here writes to
 * AppState or AccountRepository.
 */
package ma.s2m.samapay.customer.activities.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.model.ProfileData;
import app.model.AppState;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.global.PinActivity;
import ma.s2m.samapay.customer.config.AppConstants;

/**
 * Class representing second step of Editing a profile. It populate data with the new entries and proceed to the next step.
 */
public class EditProfile2Activity extends BaseActivity {

    /**
     * These views cover only the fields the address form edits; name and phone are not shown on
     * this step.
     */
    protected TextView emailView,
            cityView,
            addressView,
            address2View,
            poBoxView,
            zipCodeView,
            streetView;

    public void populateFields() {
        setContentView(R.layout.activity_profile_edit_2);
        setupToolbar();
        setTitle(R.string.edit_profile_nav);
        showStepsHeader(4, 2, getString(R.string.msg_step_confirmation));
        // Must be set before this screen opens; its city must be non-null, because the city's name
        // is read below.
        ProfileData data = AppState.getInstance().profileData;
        emailView = (TextView) findViewById(R.id.model_email);
        cityView = (TextView) findViewById(R.id.model_city);
        addressView = (TextView) findViewById(R.id.model_address);
        address2View = (TextView) findViewById(R.id.model_address2);
        poBoxView = (TextView) findViewById(R.id.model_poBox);
        zipCodeView = (TextView) findViewById(R.id.model_zipCode);
        streetView = (TextView) findViewById(R.id.model_street);

        emailView.setText(data.email);
        cityView.setText(data.city.name);
        addressView.setText(data.address);
        address2View.setText(data.address2);
        streetView.setText(data.street);
        poBoxView.setText(data.poBox);
        zipCodeView.setText(data.zipCode);

    }

    /**
     * move current step to PinActivity
     */
    public void openPinActivity() {
        Intent pinIntentAct = new Intent(this, PinActivity.class);
        pinIntentAct.putExtra(AppConstants.extraNav, getString(R.string.edit_profile_nav));
        // No profile data is put in the intent; the profile stays in AppState.profileData for the
        // later steps to read.
        pinIntentAct.putExtra(AppConstants.extraService, "editprofile");
        startActivity(pinIntentAct);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                openPinActivity();
                break;
            case R.id.btn_cancel:
                // Cancel leaves AppState.profileData as it is.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        populateFields();
    }
}
