/*
 * Drives the dashboard after a full login through the local wallet server. It checks the greeting,
 * that the dashboard reloads the card list itself, where each tile leads, and the two-step Back
 * exit that clears the session and returns to login.
 */
package ma.s2m.samapay.customer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.model.AccountRepository;
import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.WalletTest;
import ma.s2m.samapay.customer.activities.card.CardsActivity;
import ma.s2m.samapay.customer.activities.offline.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends WalletTest {

    /** Logged in: greeting, cards loaded, every tile opens the cards, Back twice logs out. */
    @Test
    public void dashboardGreetsLoadsCardsAndLogsOutOnSecondBack() {
        login();
        // Emptying the shared card list before the dashboard starts lets the wait below prove that
        // the dashboard refilled it, rather than the login having already loaded both cards.
        AccountRepository.getInstance().cards = new ArrayList<>();
        AndroidDashboardDesignActivity dashboard = Robolectric.buildActivity(AndroidDashboardDesignActivity.class).setup().get();
        assertEquals("ALICE HADDAD", ((TextView) dashboard.findViewById(R.id.tv_cardholder_name)).getText().toString());
        // The cards load on a background request, so the main looper is pumped until the user's
        // two cards arrive.
        waitFor(() -> AccountRepository.getInstance().cards.size() == 2);
        for (int tile : new int[]{R.id.img_cards, R.id.img_transfer, R.id.img_bills, R.id.img_topup}) {
            dashboard.findViewById(tile).performClick();
            assertEquals(CardsActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }

        dashboard.onBackPressed();
        // The first Back only warns by toast, and no screen is started from the application.
        assertEquals(dashboard.getString(R.string.home_logout_warning), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        dashboard.onBackPressed();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The second Back starts the login screen and also clears the repository's session token.
        assertNull(AccountRepository.getInstance().sessionToken);
    }
}
