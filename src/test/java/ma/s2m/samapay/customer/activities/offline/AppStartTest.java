/*
 * Checks app launch without the WalletTest server. The splash screen starts nothing at once, then
 * after two seconds of main-looper time it starts the login screen. The login activity is built
 * from that same intent and checked for its version text, its unchecked remember-me box and its
 * visible forgot and register buttons. A login tap with both fields empty must mark each field as
 * required, show no wait dialog and start no other screen.
 */
package ma.s2m.samapay.customer.activities.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ma.s2m.samapay.customer.R;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The launcher shows the splash, then after two seconds the login screen. */
    @Test
    public void splashOpensLoginWhichRefusesEmptyFields() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Peeking leaves the queue untouched, so the later getNextStartedActivity still sees the
        // start that the splash issues.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // a push registration completing while the splash shows
        LocalBroadcastManager.getInstance(splash).sendBroadcastSync(new Intent("registrationComplete"));
        // Advancing the main looper's clock by two seconds runs the splash's delayed start without
        // any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // Building login from the splash's own intent starts it exactly as the app would.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("2.8.9", ((TextView) login.findViewById(R.id.tv_version)).getText().toString());
        assertFalse(((CheckBox) login.findViewById(R.id.checkbox)).isChecked());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_forgot).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_register).getVisibility());

        login.findViewById(R.id.btn_login).performClick();
        // Idling runs any work posted by the click before the field errors are read.
        shadowOf(Looper.getMainLooper()).idle();
        String required = login.getString(R.string.field_required);
        assertEquals(required, ((EditText) login.findViewById(R.id.txt_login)).getError().toString());
        assertEquals(required, ((EditText) login.findViewById(R.id.txt_password)).getError().toString());
        // nothing was sent: no wait dialog, no next screen
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
