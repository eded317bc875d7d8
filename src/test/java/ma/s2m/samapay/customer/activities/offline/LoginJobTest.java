/*
 * Tests the login journeys against the WalletTest server: success through OTP to the home screen,
 * remember-me, two ways to log out, and each refusal path. Success and logout are checked both in
 * the app's shared AccountRepository (logged-in flag, cards, session token) and in the server's
 * session list. Each refusal must show the matching error string in a dialog, read through
 * dialogMessage(), and must start no screen. The last test checks that user interaction resets the
 * app's inactivity timer.
 */
package ma.s2m.samapay.customer.activities.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.model.AccountRepository;
import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.WalletTest;
import ma.s2m.samapay.customer.activities.home.homeActivity;
import ma.s2m.samapay.customer.activities.settings.PasswordChange1Activity;
import ma.s2m.samapay.customer.config.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest extends WalletTest {

    /**
     * Reads starts issued through the application context rather than an activity, which is where
     * the logout paths start the login screen.
     */
    private static Intent nextFromApp() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void loginWithOtpOpensHomeWithGreetingAndCards() {
        homeActivity home = login();
        assertTrue(AccountRepository.getInstance().loggedIn);
        // The cards load after the home screen opens, so their count is polled before the greeting
        // is read.
        waitFor(() -> AccountRepository.getInstance().cards.size() == 2);
        assertEquals(home.getString(R.string.hello) + " ALICE HADDAD",
                ((TextView) home.findViewById(R.id.tv_cardholder_name)).getText().toString());
        // Only the end of the last-connection line is compared, which leaves out its leading
        // label.
        assertTrue(((TextView) home.findViewById(R.id.tv_last_connection)).getText().toString().endsWith("01/12/2026 09:30"));
    }

    @Test
    public void rememberMeKeepsTheUsername() {
        LoginActivity login = startApp();
        type(login, R.id.txt_login, "alice");
        type(login, R.id.txt_password, "Alice#2024");
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        next(login, VerificationActivity.class);

        // A newly built LoginActivity must read back the saved username and the checked box.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("alice", ((EditText) again.findViewById(R.id.txt_login)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void logoutFromHomeEndsTheSessionAndReturnsToLogin() {
        homeActivity home = login();
        waitFor(() -> AccountRepository.getInstance().cards.size() == 2);
        // Pressing back on the home screen asks for confirmation, and the positive button confirms
        // the logout.
        home.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's posted work, so the start of the login screen is queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), nextFromApp().getComponent().getClassName());
        assertNull(AccountRepository.getInstance().sessionToken);
        // The server drops the session only once the logout request arrives, so that is polled.
        waitFor(() -> server.wallet.sessions.isEmpty());
    }

    @Test
    public void logoutScreenEndsTheSessionAndReturnsToLogin() {
        login();
        // Just creating LogoutActivity ends the session and starts the login screen.
        Robolectric.buildActivity(LogoutActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextFromApp().getComponent().getClassName());
        assertNull(AccountRepository.getInstance().sessionToken);
        waitFor(() -> server.wallet.sessions.isEmpty());
    }

    @Test
    public void wrongPasswordShowsErr006AndStaysOnLogin() {
        LoginActivity login = startApp();
        type(login, R.id.txt_login, "alice");
        type(login, R.id.txt_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertEquals(login.getString(R.string.err_006), dialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The server opened no session for the refused password.
        assertTrue(server.wallet.sessions.isEmpty());
    }

    @Test
    public void lockedAccountOpensPasswordChange() {
        LoginActivity login = startApp();
        type(login, R.id.txt_login, "bob");
        type(login, R.id.txt_password, "Bob#2024");
        login.findViewById(R.id.btn_login).performClick();
        // Peeking waits without consuming the intent, which getNextStartedActivity then takes.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(PasswordChange1Activity.class.getName(), intent.getComponent().getClassName());
        // The password-change screen receives extraNav set to YES.
        assertEquals("YES", intent.getStringExtra(AppConstants.extraNav));
    }

    @Test
    public void wrongOtpShowsTheServerErrorAndStays() {
        LoginActivity login = startApp();
        type(login, R.id.txt_login, "alice");
        type(login, R.id.txt_password, "Alice#2024");
        login.findViewById(R.id.btn_login).performClick();
        VerificationActivity verification = next(login, VerificationActivity.class);
        type(verification, R.id.et_pin, "1234");
        type(verification, R.id.et_phone_number, "0933111222");
        String otp = server.wallet.lastOtp("0933111222");
        // The typed code is 000000 unless the server's own code is 000000, in which case it is
        // 111111, so it never matches the server's code.
        type(verification, R.id.et_otp, otp.equals("000000") ? "111111" : "000000");
        verification.findViewById(R.id.btn_login_verification).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertEquals(verification.getString(R.string.err_056), dialogMessage());
        assertNull(shadowOf(verification).getNextStartedActivity());
        // A refused OTP must leave the repository logged out.
        assertTrue(!AccountRepository.getInstance().loggedIn);
    }

    @Test
    public void noAnswerShowsTheTimeoutMessage() {
        LoginActivity login = startApp();
        // Stopping the server after the login screen is up leaves the request unanswered, which
        // must end in the timeout message.
        server.stop();
        type(login, R.id.txt_login, "alice");
        type(login, R.id.txt_password, "Alice#2024");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertEquals(login.getString(R.string.err_timeout), dialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void userInteractionResetsTheInactivityTimer() throws InterruptedException {
        LoginActivity login = startApp();
        // At least 30 ms of real sleep must show on the app's elapsed-time counter, and the
        // interaction must bring that counter back below 30.
        Thread.sleep(30);
        assertTrue(login.getCustomApp().getElapsedMillis() >= 30);
        login.onUserInteraction();
        assertTrue(login.getCustomApp().getElapsedMillis() < 30);
    }
}
