/*
 * Covers the information screens that can be reached both after login and straight from the login
 * screen: contact and feedback, exchange rates and locations. pick() opens a field's list dialog
 * and chooses an item by its text, and fromLogin() opens a screen from a login-screen button.
 * convert() uses pick() to set both currencies before it converts. Data comes from the WalletTest
 * server, so the tests poll with waitFor until it is shown, and feedback is checked in the
 * server's stored data. Outgoing dial, link and mail intents are read from the activity's shadow
 * rather than launched.
 */
package ma.s2m.samapay.customer.activities.offline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.WalletTest;
import ma.s2m.samapay.customer.activities.home.homeActivity;

@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest extends WalletTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The drawer's item on the home screen. */
    /** Taps the field and picks the item of its list dialog; gives the list. */
    private static String pick(Activity screen, int field, String item) {
        // requestDone() runs first; the tap then opens the field's dialog, and its items are read
        // back from the latest alert dialog.
        requestDone();
        screen.findViewById(field).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
        // The item is found by its text, and indexOf gives its position in the dialog's list.
        shadowOf(dialog).clickOnItem(items.indexOf(item));
        // Idling runs what the choice posts, so the screen already shows the new value when pick
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        // The list's string form, for example "[SYP, USD]", lets the caller check which items were
        // offered.
        return items.toString();
    }

    /** The login screen's button, and the screen it opens without logging in. */
    private <T extends Activity> T fromLogin(int button, Class<T> expected) {
        LoginActivity login = startApp();
        login.findViewById(button).performClick();
        return next(login, expected);
    }

    @Test
    public void contactFromTheLoginScreenRatesTheServiceAsCustomerZero() throws JSONException {
        ContactFeedbackActivity contact = fromLogin(R.id.btn_contact, ContactFeedbackActivity.class);
        // The contact details come from the server, so the phone field is polled until it is
        // filled.
        waitFor(() -> text(contact, R.id.contact_phone).equals("0112223333"));
        ((RatingBar) contact.findViewById(R.id.rate_stars)).setRating(5);
        contact.findViewById(R.id.btn_rate).performClick();
        waitFor(() -> server.wallet.data.optJSONArray("feedback").length() == 1);
        // Sent without a login, the feedback is stored with customerId 0, while the logged-in test
        // gets the user's id instead.
        assertEquals("0 5", server.wallet.data.getJSONArray("feedback").getJSONObject(0).getString("customerId") + " "
                + server.wallet.data.getJSONArray("feedback").getJSONObject(0).getInt("stars"));
    }

    @Test
    public void contactCallsAndMailsTheServersContactAndRatesTheService() throws JSONException {
        homeActivity home = login();
        home.findViewById(R.id.btn_footer_4).performClick();
        ContactFeedbackActivity contact = next(home, ContactFeedbackActivity.class);
        waitFor(() -> text(contact, R.id.contact_phone).equals("0112223333"));
        assertEquals("Customer service", text(contact, R.id.contact_from));
        assertEquals("care@example.com", text(contact, R.id.contact_email));
        // Choosing another contact changes the displayed phone number to that contact's number.
        pick(contact, R.id.contact_from, "Card support");
        assertEquals("0114445555", text(contact, R.id.contact_phone));

        contact.findViewById(R.id.btn_call).performClick();
        Intent call = shadowOf(contact).getNextStartedActivity();
        // The call button only opens the dialer with a tel: URI for the shown number.
        assertEquals(Intent.ACTION_DIAL + " tel:0114445555", call.getAction() + " " + call.getData());
        contact.findViewById(R.id.btn_footer_twitter).performClick();
        assertEquals("https://twitter.com/examplecompany", shadowOf(contact).getNextStartedActivity().getData().toString());

        ResolveInfo gmail = new ResolveInfo();
        gmail.activityInfo = new ActivityInfo();
        gmail.activityInfo.packageName = "com.google.android.gm";
        gmail.activityInfo.name = "com.google.android.gm.ComposeActivityGmail";
        // The package manager is given a mail app that handles ACTION_SEND of text/html, so the
        // send button has a compose activity to target.
        shadowOf(contact.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/html"), gmail);
        type(contact, R.id.contact_email, "cards@example.com");
        type(contact, R.id.contact_subject, "Card limit");
        type(contact, R.id.contact_message, "Please raise my card limit.");
        // The typed address replaces the server's address, and the mail intent must carry the
        // typed value.
        contact.findViewById(R.id.btn_send).performClick();
        Intent mail = shadowOf(contact).getNextStartedActivity();
        assertEquals("com.google.android.gm.ComposeActivityGmail", mail.getComponent().getClassName());
        assertEquals("cards@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Card limit", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        ((RatingBar) contact.findViewById(R.id.rate_stars)).setRating(4);
        type(contact, R.id.rate_message, "Quick and easy");
        contact.findViewById(R.id.btn_rate).performClick();
        // The rating is sent to the server, and the appearance of the confirmation dialog marks
        // its reply.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertEquals(contact.getString(R.string.msg_contact_0_success),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        JSONObject feedback = server.wallet.data.getJSONArray("feedback").getJSONObject(0);
        // The stored feedback must hold the logged-in user's customer id, the four stars and the
        // message.
        assertEquals("1000001 4 Quick and easy", feedback.getString("customerId") + " " + feedback.getInt("stars") + " " + feedback.getString("message"));
    }

    private static ForexActivity convert(ForexActivity forex, String from, String to, String amount) {
        assertEquals("[SYP, USD]", pick(forex, R.id.model_from, from));
        assertEquals("[SYP, USD]", pick(forex, R.id.model_to, to));
        type(forex, R.id.model_amount, amount);
        forex.findViewById(R.id.btn_continue).performClick();
        // The result panel layout1 turns visible only once the server's conversion has arrived.
        waitFor(() -> forex.findViewById(R.id.layout1).getVisibility() == View.VISIBLE);
        return forex;
    }

    @Test
    public void exchangeRatesPickBothCurrenciesAndConvert() {
        ForexActivity forex = convert(fromDrawer(login(), R.id.nav_item_exchange_rates, ForexActivity.class), "USD", "SYP", "12.5");
        // 12.5 USD converting to 162,500.00 SYP means 13,000 SYP per USD.
        assertEquals("162,500.00 SYP", text(forex, R.id.model_converted_amount));
    }

    @Test
    public void fromTheLoginScreenSwappedCurrenciesConvertTheOtherWayToTheNearestHundredth() {
        ForexActivity forex = convert(fromLogin(R.id.btn_exchange_rates, ForexActivity.class), "SYP", "USD", "100000");
        // 100,000 SYP divided by 13,000 is 7.6923..., shown rounded to two decimals as 7.69 USD.
        assertEquals("7.69 USD", text(forex, R.id.model_converted_amount));
        forex.findViewById(R.id.btn_exchange).performClick();
        assertEquals("USD SYP", text(forex, R.id.model_from) + " " + text(forex, R.id.model_to));
        // Swapping keeps the amount 100000, now read as USD: 100,000 × 13,000 gives
        // 1,300,000,000.00 SYP.
        forex.findViewById(R.id.btn_continue).performClick();
        waitFor(() -> text(forex, R.id.model_converted_amount).equals("1,300,000,000.00 SYP"));
    }

    @Test
    public void locationsListTheNearestBranchesAtmsAndAgentsByTab() {
        LocationsActivity locations = fromDrawer(login(), R.id.nav_item_locations, LocationsActivity.class);
        ListView list = locations.findViewById(R.id.locations);
        // The branches tab opens first and lists two rows from the server.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        // Title, address and distance in kilometres are checked together in one assertion.
        assertEquals("Cupertino branch / 1 Infinite Loop / 0.05Km",
                text(row, R.id.model_title) + " / " + text(row, R.id.model_subtitle) + " / " + text(row, R.id.model_distance));
        assertEquals("Sunnyvale branch", text(list.getAdapter().getView(1, null, list), R.id.model_title));
        assertEquals(locations.getString(R.string.msg_near_branch), text(locations, R.id.neartxt));

        locations.findViewById(R.id.btn_footer_2).performClick();
        // The ATM tab's count is asserted without waiting, so switching tabs must refill the list
        // at once.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("De Anza ATM", text(list.getAdapter().getView(0, null, list), R.id.model_title));
        locations.findViewById(R.id.btn_footer_3).performClick();
        assertEquals("Stevens Creek agent", text(list.getAdapter().getView(0, null, list), R.id.model_title));
        assertEquals(locations.getString(R.string.msg_near_agent), text(locations, R.id.neartxt));
        // "locate me": without Google Play services no position is known, which the screen says
        shadowOf(locations.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
        shadowOf(locations).clickMenuItem(R.id.toolbar_menu_1);
        assertEquals(locations.getString(R.string.msg_location_permissions), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationsFromTheLoginScreenListTheNearestBranches() {
        LocationsActivity locations = fromLogin(R.id.btn_locations, LocationsActivity.class);
        ListView list = locations.findViewById(R.id.locations);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Cupertino branch", text(list.getAdapter().getView(0, null, list), R.id.model_title));
    }
}
