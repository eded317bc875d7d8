/*
 * Follows the profile screens from the home drawer under Robolectric. One test edits address,
 * e-mail and city through a PIN-confirmed flow and checks both the refreshed screen and the user
 * stored on the test server. The other checks that the help screen loads the URL held in the
 * server's data. fromDrawer, next, type and text are inherited from WalletTest and move between
 * the started screens.
 */
package ma.s2m.samapay.customer.activities.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.WalletTest;
import ma.s2m.samapay.customer.activities.global.PinActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest extends WalletTest {

    /** The drawer's item on the home screen. */
    @Test
    public void editAddressCityAndEmailWithPinShowsTheNewProfile() throws Exception {
        // Alice's starting profile, which the rest of the test changes.
        ProfileActivity profile = fromDrawer(login(), R.id.nav_item_profile, ProfileActivity.class);
        assertEquals("ALICE HADDAD", text(profile, R.id.model_name));
        assertEquals("0933111222", text(profile, R.id.et_model_phone));
        assertEquals("12 Baron Street", text(profile, R.id.model_address));
        assertEquals("Aleppo", text(profile, R.id.model_city));

        profile.findViewById(R.id.btn_footer_1).performClick();
        EditProfileAddressActivity edit = next(profile, EditProfileAddressActivity.class);
        // a city picked and left without validating is not kept
        edit.findViewById(R.id.model_city).performClick();
        // The city is found by its label in the dialog's items, so the test does not depend on the
        // list order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).indexOf("Homs"));
        // Back leaves without validating, so reopening the screen must show Aleppo again.
        edit.onBackPressed();
        profile.findViewById(R.id.btn_footer_1).performClick();
        edit = next(profile, EditProfileAddressActivity.class);
        assertEquals("Aleppo", text(edit, R.id.model_city));
        type(edit, R.id.model_address, "7 New Road");
        type(edit, R.id.model_email, "alice@example.com");
        edit.findViewById(R.id.model_city).performClick();
        // Kept in a local so that the items read and the click go to the same dialog.
        AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(cities).clickOnItem(Arrays.asList(shadowOf(cities).getItems()).indexOf("Damascus"));
        edit.findViewById(R.id.btn_validate).performClick();

        EditProfile2Activity review = next(edit, EditProfile2Activity.class);
        assertEquals("Damascus", text(review, R.id.model_city));
        // Confirming asks for the PIN; the change reaches the server only after it is validated.
        review.findViewById(R.id.btn_confirm).performClick();
        PinActivity pin = next(review, PinActivity.class);
        type(pin, R.id.pin, "1234");
        pin.findViewById(R.id.btn_validate).performClick();
        EditProfile4Activity done = next(pin, EditProfile4Activity.class);
        done.findViewById(R.id.btn_done).performClick();

        // Done returns to the profile, which must now show the saved values.
        profile = next(done, ProfileActivity.class);
        assertEquals("7 New Road", text(profile, R.id.model_address));
        assertEquals("Damascus", text(profile, R.id.model_city));
        assertEquals("alice@example.com", text(profile, R.id.model_email));
        JSONObject alice = server.wallet.user("alice");
        // Joined into one string so that a single assertion reports all three stored fields at
        // once.
        assertEquals("7 New Road Damascus alice@example.com",
                alice.getString("address") + " " + alice.getString("city") + " " + alice.getString("email"));
    }

    @Test
    public void helpShowsThePageTheServerNames() throws Exception {
        HelpActivity help = fromDrawer(login(), R.id.nav_item_help, HelpActivity.class);
        WebView page = help.findViewById(R.id.webview);
        // The WebView is given its URL only after the screen opens, so the wait holds until one
        // has been loaded.
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(server.wallet.data.getString("helpUrl"), shadowOf(page).getLastLoadedUrl());
    }
}
