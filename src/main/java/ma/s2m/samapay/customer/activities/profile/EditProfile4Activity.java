/*
 * Final step (4 of 4) of the profile edit: it shows the profile held in AppState.profileData and
 * copies those values into AccountRepository, so ProfileActivity and any later edit start from
 * them. Back is disabled and the up arrow hidden, so the user leaves through the done button,
 * which reopens ProfileActivity.
 */
package ma.s2m.samapay.customer.activities.profile;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import app.model.ProfileData;
import app.model.AppState;
import app.model.AccountRepository;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;

/**
 * Class representing the last step of Editing a profile. It display data with a confirmation message
 */
public class EditProfile4Activity extends BaseActivity {
    TextView addressView, address2View, poBoxView, zipCodeView, streetView, cityView, emailView;

    public void populateFields() {
        setContentView(R.layout.activity_profile_edit_4);
        setupToolbar();
        setTitle(R.string.edit_profile_nav);
        showStepsHeader(4, 4, getString(R.string.msg_step_done));
        // The up arrow is hidden, like the disabled back button, so a finished edit cannot be
        // stepped back into.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        addressView = (TextView) findViewById(R.id.model_address);
        address2View = (TextView) findViewById(R.id.model_address2);
        streetView = (TextView) findViewById(R.id.model_street);
        zipCodeView = (TextView) findViewById(R.id.model_zipCode);
        poBoxView = (TextView) findViewById(R.id.model_poBox);
        cityView = (TextView) findViewById(R.id.model_city);
        emailView = (TextView) findViewById(R.id.model_email);

        // This is the same object step 2 displayed; its city must be non-null, because the city's
        // name is read.
        ProfileData payloadData = AppState.getInstance().profileData;
        emailView.setText(payloadData.email);
        cityView.setText(payloadData.city.name);
        addressView.setText(payloadData.address);
        address2View.setText(payloadData.address2);
        streetView.setText(payloadData.street);
        poBoxView.setText(payloadData.poBox);
        zipCodeView.setText(payloadData.zipCode);

        //Update data in repository
        AccountRepository.getInstance().email = payloadData.email;
        // The City reference is assigned, not copied, so the repository and AppState.profileData
        // hold the same instance.
        AccountRepository.getInstance().city = payloadData.city;
        AccountRepository.getInstance().address = payloadData.address;
        AccountRepository.getInstance().address2 = payloadData.address2;
        AccountRepository.getInstance().street = payloadData.street;
        AccountRepository.getInstance().poBox = payloadData.poBox;
        AccountRepository.getInstance().zipCode = payloadData.zipCode;
    }

    /**
     * Cancel the back action
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * move current step to ProfileActivity
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btn_done) {
            openScreenClearTask(ProfileActivity.class, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        populateFields();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu, so this step shows no toolbar items.
        return true;
    }

}
