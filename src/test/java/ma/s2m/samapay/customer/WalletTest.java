package ma.s2m.samapay.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.material.navigation.NavigationView;

import app.model.AccountRepository;
import ma.s2m.samapay.customer.activities.home.homeActivity;
import ma.s2m.samapay.customer.activities.offline.LoginActivity;
import ma.s2m.samapay.customer.activities.offline.SplashActivity;
import ma.s2m.samapay.customer.activities.offline.VerificationActivity;
import ma.s2m.samapay.customer.config.AppConstants;
import ma.s2m.samapay.customer.config.Preferences;
import stub.wallet.WalletServer;

/**
 * Runs the app under Robolectric against the wallet server stand-in, started on this machine and
 * set as the app's server.
 */
public abstract class WalletTest {
    protected WalletServer server;

    @Before
    public void startWallet() throws Exception {
        server = WalletServer.start(0);
        Preferences.setPreference(AppConstants.keyWalletHost, "localhost");
        Preferences.setPreference(AppConstants.keyWalletPort, String.valueOf(server.getPort()));
        AccountRepository.clear();
    }

    /** Lets requests still on their way finish within this test, then stops the stand-in. */
    @After
    public void stopWallet() {
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Runs the main looper while a request's background thread works, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the screen starts another one, checks which, and starts it as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The message of the dialog shown last. */
    protected static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits until no request's wait dialog shows. */
    protected static void requestDone() {
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The drawer's item on a logged-in screen, and the screen it opens. */
    protected static <T extends Activity> T fromDrawer(homeActivity home, int item, Class<T> expected) {
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(item));
        return next(home, expected);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The launcher screen, then login after the splash's two seconds. */
    protected static LoginActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(splash, LoginActivity.class);
    }

    /** Alice: username and password, then PIN, phone and the code the server sent by SMS, up to home. */
    protected homeActivity login() {
        return login("alice", "Alice#2024", "1234");
    }

    /** Logs this user in with this password and PIN; the phone and the code are the stand-in's. */
    protected homeActivity login(String username, String password, String pin) {
        LoginActivity login = startApp();
        type(login, R.id.txt_login, username);
        type(login, R.id.txt_password, password);
        login.findViewById(R.id.btn_login).performClick();
        VerificationActivity verification = next(login, VerificationActivity.class);
        String phone;
        try {
            phone = server.wallet.user(username).getString("phone");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        type(verification, R.id.et_pin, pin);
        type(verification, R.id.et_phone_number, phone);
        type(verification, R.id.et_otp, server.wallet.lastOtp(phone));
        verification.findViewById(R.id.btn_login_verification).performClick();
        return next(verification, homeActivity.class);
    }
}
