/*
 * Shows the user's profile from AccountRepository inside the navigation drawer's content area and
 * routes to the screens that change it. Four footer buttons lead to address editing, password
 * change, secret-question change and PIN setup, and the toolbar's first menu item also opens
 * address editing. Back goes to the home screen on a cleared task, not to the previous screen. The
 * values are read once in onCreate; EditProfile4Activity updates the repository before it reopens
 * this screen.
 */
package ma.s2m.samapay.customer.activities.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.model.AppState;
import app.model.AccountRepository;
import app.model.ForgotData;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.NavigationDrawerActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;
import ma.s2m.samapay.customer.activities.settings.PasswordChange1Activity;
import ma.s2m.samapay.customer.activities.settings.PinInitActivity;
import ma.s2m.samapay.customer.activities.settings.SecretQuestionChange1Activity;
import ma.s2m.samapay.customer.config.AppConstants;

/**
 * Class representing the user profile. It displays the profile information and opens the other screens to modify:
 * <p>the address, the city and the email</p>
 * <p>the password</p>
 * <p>the secret question</p>
 * <p>the PIN</p>
 */
public class ProfileActivity extends NavigationDrawerActivity {

    /**
     * Display the user info in his profile
     */
    public void showProfile() {
        setTitle(R.string.profile_title);
        LayoutInflater inflater = getLayoutInflater();
        // The layout is inflated into contentContainer from NavigationDrawerActivity rather than
        // set with setContentView, so it sits inside the parent's container.
        inflater.inflate(R.layout.activity_profile, contentContainer);

        TextView name = (TextView) findViewById(R.id.model_name);
        TextView clientID = (TextView) findViewById(R.id.model_id_client);
        TextView phone = (TextView) findViewById(R.id.et_model_phone);
        TextView address = (TextView) findViewById(R.id.model_address);
        TextView email = (TextView) findViewById(R.id.model_email);
        TextView city = (TextView) findViewById(R.id.model_city);

        TextView address2 = (TextView) findViewById(R.id.model_address2);
        TextView street = (TextView) findViewById(R.id.model_street);
        TextView zipCode = (TextView) findViewById(R.id.model_zipCode);
        TextView poBox = (TextView) findViewById(R.id.model_poBox);

        name.setText(AccountRepository.getInstance().merchantName);
        clientID.setText(AccountRepository.getInstance().customerId);
        phone.setText(AccountRepository.getInstance().phone);
        address.setText(AccountRepository.getInstance().address);
        // The repository's city must be non-null, because its name is read.
        city.setText(AccountRepository.getInstance().city.name);
        email.setText(AccountRepository.getInstance().email);
        address2.setText(AccountRepository.getInstance().address2);
        street.setText(AccountRepository.getInstance().street);
        zipCode.setText(AccountRepository.getInstance().zipCode);
        poBox.setText(AccountRepository.getInstance().poBox);
    }

    @Override
    public void onBackPressed() {
        // Back ignores the stack and reopens homeActivity with the task cleared.
        openScreenClearTask(homeActivity.class, true);
    }

    /**
     * Behaviours to do after clicking a view.
     */
    public void onClick(View v) {
        // screen stays null only on the default branch, which returns early, so openScreen never
        // receives null.
        Class<?> screen = null;
        switch (v.getId()) {
            case R.id.btn_footer_1:
                screen = EditProfileAddressActivity.class;
                break;
            case R.id.btn_footer_2:
                screen = PasswordChange1Activity.class;
                break;
            case R.id.btn_footer_3:
                // A fresh ForgotData is stored before the secret-question change instead of
                // reusing an earlier one.
                AppState.getInstance().forgotData = new ForgotData();
                // Forwards the nav extra this screen was opened with; getStringExtra gives null if
                // none was set.
                openScreenWithExtra(SecretQuestionChange1Activity.class, getIntent().getStringExtra(AppConstants.extraNav));
                return;
            case R.id.btn_footer_4:
                screen = PinInitActivity.class;
                break;
            default:
                return;
        }

        openScreen(screen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showProfile();
    }

    /**
     * Creation of design menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu_nav, menu);
        // Item 0 of toolbar_menu_nav gets the edit icon, so the menu must have at least one item.
        menu.getItem(0).setIcon(R.drawable.edit);
        return true;
    }

    /**
     * Motion after each menu item is clicked
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only toolbar_menu_1 is handled here; every other item goes to NavigationDrawerActivity's
        // handling.
        return item.getItemId() == R.id.toolbar_menu_1 ? openAddressEdit() : super.onOptionsItemSelected(item);
    }

    /**
     * Moving to the next activity
     */
    private boolean openAddressEdit() {
        // Returns true so the menu event counts as consumed.
        openScreen(EditProfileAddressActivity.class);
        return true;
    }
}
