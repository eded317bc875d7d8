/*
 * Edits the profile's address, city and email. The form is filled from AccountRepository, the city
 * is chosen from a sorted dialog, and Saripaar checks the annotated fields when the validate
 * button is clicked. On success the entries, plus the name, phone, birth date and gender taken
 * unchanged from the repository, go into AppState.profileData and EditProfile2Activity opens.
 * onPayloadVerified writes the entered values straight into AccountRepository and opens
 * ProfileActivity. selectedCity starts as the repository's City object and changes only when a
 * city is picked.
 */
package ma.s2m.samapay.customer.activities.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Optional;

import app.model.ProfileData;
import app.model.AppState;
import app.model.AccountRepository;
import app.model.City;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;

/**
 * Class representing the first step of the process for editing profile (address).
 */
public class EditProfileAddressActivity extends BaseActivity implements Validator.ValidationListener {

    @NotEmpty(messageResId = R.string.field_required)
    EditText addressInput;
    @Optional
    EditText address2Input;
    @Optional
    EditText streetInput;
    @Optional
    EditText zipCodeInput;
    @Optional
    EditText poBoxInput;
    @NotEmpty(messageResId = R.string.field_required)
    EditText cityInput;
    @NotEmpty(messageResId = R.string.field_required)
    @Email
    EditText emailInput;

    /**
     * Created in initViews with this activity as listener, so validate() reports through
     * onValidationSucceeded or onValidationFailed.
     */
    Validator validator;
    /** The city to submit: the repository's until the user picks another in the dialog. */
    City selectedCity = AccountRepository.getInstance().city;

    /**
     * Display a dialog containing a list of cities.
     */
    private void showCityDialog() {
        String[] regions;

        // The language code is compared upper-cased, so "ar" selects the Arabic names; every other
        // language gets the English ones.
        if (getBaseContext().getResources().getConfiguration().locale.getLanguage().toUpperCase().equals("AR")) {
            regions = AppConstants.regionNamesArabic;
        } else {
            regions = AppConstants.regionNamesEnglish;
        }

        final List<City> cities = new ArrayList<>();
        for (String region : regions) {
            City current = new City();
            // Each entry must be at least seven characters: characters 4 to 6 are the code and the
            // rest is the name, and the first four are not read. A shorter entry throws
            // StringIndexOutOfBoundsException.
            current.code = region.substring(4, 7);
            current.name = region.substring(7);
            cities.add(current);
        }
        //Cities in alphabetical order
        Collections.sort(cities, new Comparator<City>() {
            @Override
            public int compare(City city1, City city2) {

                // String.valueOf turns a null name into the text "null", so a missing name is
                // sorted instead of throwing.
                return String.valueOf(city1.name).compareTo(String.valueOf(city2.name));
            }
        });

        int i = 0;
        // Names are copied in sorted order, so the dialog's index which points at the same city in
        // the sorted list.
        String[] citiesList = new String[cities.size()];
        for (City city : cities) {
            citiesList[i] = city.name;
            i++;
        }

        AlertDialog.Builder cityDialog = new AlertDialog.Builder(this);

        // Picking a city keeps it for the submit; AccountRepository gets it only once the edit is
        // done. It also clears the error left by @NotEmpty on the city field.
        cityDialog.setItems(citiesList, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                cityInput.setText(cities.get(which).name);
                selectedCity = cities.get(which);
                cityInput.setError(null);
            }
        });
        cityDialog.create().show();

    }

    /**
     * Behaviour after the payload response is received
     *
     * @see app.presenter.ServiceRequestTask
     * */
    @Override
    public void onPayloadVerified(String response, String code) {
        // The values come from the inputs as they are now, not from AppState.profileData;
        // selectedCity is the picked City or the original one.
        AccountRepository.getInstance().city = selectedCity;
        AccountRepository.getInstance().address = addressInput.getText().toString();
        AccountRepository.getInstance().address2 = address2Input.getText().toString();
        AccountRepository.getInstance().street = streetInput.getText().toString();
        AccountRepository.getInstance().zipCode = zipCodeInput.getText().toString();
        AccountRepository.getInstance().poBox = poBoxInput.getText().toString();
        AccountRepository.getInstance().email = emailInput.getText().toString();
        openScreen(ProfileActivity.class);
    }

    /**
     * Proceed to the next step of editing profile address (preparing data).
     */
    public void submitAddress() {
        // Called only from onValidationSucceeded, so address, city and email are non-empty here.
        ProfileData profileData = new ProfileData();
        profileData.address = addressInput.getText().toString();
        profileData.address2 = address2Input.getText().toString();
        profileData.street = streetInput.getText().toString();
        profileData.zipCode = zipCodeInput.getText().toString();
        profileData.poBox = poBoxInput.getText().toString();
        profileData.city.name = cityInput.getText().toString();
        // profileData takes the picked City, or shares the repository's when none was picked.
        profileData.city = selectedCity;
        profileData.email = emailInput.getText().toString();
        profileData.note = "";
        // The edit request also carries the fields this screen does not edit, as they stand.
        profileData.phone = AccountRepository.getInstance().phone;
        profileData.firstName = AccountRepository.getInstance().firstName;
        profileData.lastName = AccountRepository.getInstance().lastName;
        profileData.birthDate = AccountRepository.getInstance().birthDate;
        profileData.gender = AccountRepository.getInstance().gender;

        // EditProfile2Activity and EditProfile4Activity read this object back from AppState.
        AppState.getInstance().profileData = profileData;
        openScreen(EditProfile2Activity.class);
    }

    /**
     * Setting default selected city as the actual city.
     */
    void selectCurrentCity() {
        // Looks up the current city name in the list for the device language and writes the
        // matching code into the repository's City; if no name matches, the code is left
        // unchanged. Because selectedCity is that same object, it gets the code too.
        String cityName = AccountRepository.getInstance().city.name;
        String[] regions;
        if (getBaseContext().getResources().getConfiguration().locale.getLanguage().toUpperCase().equals("AR")) {
            regions = AppConstants.regionNamesArabic;
        } else {
            regions = AppConstants.regionNamesEnglish;
        }
        for (String region : regions) {
            City current = new City();
            current.code = region.substring(4, 7);
            current.name = region.substring(7);
            if (current.name.equals(cityName)) {
                AccountRepository.getInstance().city.code = current.code;
                break;
            }
        }
    }

    /**
     * Initiate views
     */
    public void initViews() {
        setContentView(R.layout.activity_edit_profile);
        setupToolbar();
        setTitle(R.string.edit_profile_nav);
        showStepsHeader(3, 2, getString(R.string.edit_profile_nav));

        addressInput = (EditText) findViewById(R.id.model_address);
        address2Input = (EditText) findViewById(R.id.model_address2);
        zipCodeInput = (EditText) findViewById(R.id.model_zipCode);
        streetInput = (EditText) findViewById(R.id.model_street);
        poBoxInput = (EditText) findViewById(R.id.model_poBox);
        cityInput = (EditText) findViewById(R.id.model_city);
        emailInput = (EditText) findViewById(R.id.model_email);
        // The form starts from the saved profile, so fields the user does not touch are
        // resubmitted unchanged.
        addressInput.setText(AccountRepository.getInstance().address);
        address2Input.setText(AccountRepository.getInstance().address2);
        zipCodeInput.setText(AccountRepository.getInstance().zipCode);
        streetInput.setText(AccountRepository.getInstance().street);
        poBoxInput.setText(AccountRepository.getInstance().poBox);
        cityInput.setText(AccountRepository.getInstance().city.name);
        // Gives the preselected City a code that matches its name, so a submit without picking
        // another city still carries a code.
        selectCurrentCity();
        emailInput.setText(AccountRepository.getInstance().email);
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    /**
     * Behaviour after a view is clicked
     */
    public void onClick(View v) {
        // A click on the city field opens the picker dialog.
        if (v.getId() == R.id.model_city)
            showCityDialog();
        else if (v.getId() == R.id.btn_validate) {
            validator.validate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Behaviour in case of a Validation failed
     *
     * @param errors list of errors happened
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            // getView gives the field that failed; getCollatedErrorMessage joins all of that
            // field's rule messages into one string.
            View view  = error.getView();
            String message = error.getCollatedErrorMessage(this);
            // Display error messages
            if (view instanceof EditText) {
                EditText et = (EditText) view;

                // The error shows on the field itself; picking a city in the dialog clears the
                // city field's error.
                et.setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Behaviour in the case of a validation succeeded
     * */
    @Override
    public void onValidationSucceeded() {
        submitAddress();
    }
}
