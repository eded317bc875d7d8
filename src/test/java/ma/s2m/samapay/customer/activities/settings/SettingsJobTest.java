/*
 * Exercises the profile's security settings under Robolectric: password change, a forced change on
 * a locked login, PIN change, forgotten PIN and secret-question change, each checked against the
 * user stored on the test server. profile, footer and pinOption chain together to reach a screen:
 * login, the drawer's profile, a footer button, and for the PIN menu one of its option rows.
 * Several tests end by logging in again with the new value. The refusal tests assert that no
 * screen starts and that the stored value is unchanged.
 */
package ma.s2m.samapay.customer.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.model.AccountRepository;
import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.WalletTest;
import ma.s2m.samapay.customer.activities.global.PinActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;
import ma.s2m.samapay.customer.activities.offline.LoginActivity;
import ma.s2m.samapay.customer.activities.offline.VerificationActivity;
import ma.s2m.samapay.customer.activities.profile.ProfileActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest extends WalletTest {

    /** Logs alice in and opens her profile from the drawer. */
    private ProfileActivity profile() {
        // Every test here starts logged in as alice.
        return fromDrawer(login(), R.id.nav_item_profile, ProfileActivity.class);
    }

    /** From the profile: a footer button, then the screen it opens. */
    private static <T extends Activity> T footer(ProfileActivity profile, int button, Class<T> expected) {
        // Footer 2 opens password change, footer 3 the secret question and footer 4 the PIN menu.
        profile.findViewById(button).performClick();
        return next(profile, expected);
    }

    /** The PIN menu's option (0 change, 1 forgot) and the screen it opens. */
    private static <T extends Activity> T pinOption(ProfileActivity profile, int option, Class<T> expected) {
        PinInitActivity menu = footer(profile, R.id.btn_footer_4, PinInitActivity.class);
        // Idles so that the option rows have been added before getChildAt picks one.
        shadowOf(Looper.getMainLooper()).idle();
        ((LinearLayout) menu.findViewById(R.id.options_list)).getChildAt(option).performClick();
        return next(menu, expected);
    }

    /**
     * Used only with a matching new password and confirmation, since it expects the second screen
     * to start.
     */
    private static PasswordChange2Activity changePassword(PasswordChange1Activity change, String old, String fresh) {
        type(change, R.id.model_password_old, old);
        type(change, R.id.model_password_new, fresh);
        type(change, R.id.et_model_password_confirm, fresh);
        change.findViewById(R.id.btn_confirm).performClick();
        return next(change, PasswordChange2Activity.class);
    }

    @Test
    public void changePasswordThenTheNewOneLogsInAndTheOldIsRefused() throws Exception {
        PasswordChange1Activity change = footer(profile(), R.id.btn_footer_2, PasswordChange1Activity.class);
        PasswordChange2Activity done = changePassword(change, "Alice#2024", "Alice#2025");
        done.findViewById(R.id.btn_done).performClick();
        next(done, ProfileActivity.class);
        // The server now stores the new password.
        assertEquals("Alice#2025", server.wallet.user("alice").getString("password"));

        LoginActivity login = startApp();
        type(login, R.id.txt_login, "alice");
        type(login, R.id.txt_password, "Alice#2024");
        login.findViewById(R.id.btn_login).performClick();
        // Waits for an androidx AlertDialog, so a dialog of another type does not end the wait;
        // the old password yields err_006.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertEquals(login.getString(R.string.err_006), dialogMessage());
        type(login, R.id.txt_password, "Alice#2025");
        login.findViewById(R.id.btn_login).performClick();
        // The new password reaches the verification step.
        next(login, VerificationActivity.class);
    }

    @Test
    public void lockedLoginForcesPasswordChangeThenLogsOutAndUnlocks() throws Exception {
        LoginActivity login = startApp();
        type(login, R.id.txt_login, "bob");
        type(login, R.id.txt_password, "Bob#2024");
        login.findViewById(R.id.btn_login).performClick();
        // bob's login opens password change instead of verification.
        PasswordChange1Activity change = next(login, PasswordChange1Activity.class);
        PasswordChange2Activity done = changePassword(change, "Bob#2024", "Bob#2025!");
        done.findViewById(R.id.btn_done).performClick();
        // The login screen is started through the application, so its intent is read from the
        // application's shadow rather than from the done screen.
        Intent loginAgain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginAgain.getComponent().getClassName());
        // A null session token shows that the logout took place.
        assertNull(AccountRepository.getInstance().sessionToken);

        // The new password together with PIN 4321 logs bob in.
        login("bob", "Bob#2025!", "4321");
    }

    @Test
    public void changePinThenTheNewPinConfirms() throws Exception {
        PinChange1Activity change = pinOption(profile(), 0, PinChange1Activity.class);
        type(change, R.id.model_pin_old, "1234");
        type(change, R.id.model_pin_new, "5678");
        type(change, R.id.et_model_pin_confirm, "5678");
        change.findViewById(R.id.btn_confirm).performClick();
        PinChange2Activity done = next(change, PinChange2Activity.class);
        done.findViewById(R.id.btn_done).performClick();
        next(done, ProfileActivity.class);

        // Logging in with PIN 5678 shows the new PIN is the one in use.
        login("alice", "Alice#2024", "5678");
    }

    @Test
    public void forgotPinWithPasswordAndSecretAnswerSetsANewPin() throws Exception {
        PinForgot1Activity password = pinOption(profile(), 1, PinForgot1Activity.class);
        type(password, R.id.et_model_password, "Alice#2024");
        password.findViewById(R.id.btn_continue).performClick();
        PinForgot2Activity question = next(password, PinForgot2Activity.class);
        // The screen shows alice's current question, which her answer "blue" must match.
        assertEquals("What is your favourite colour?", text(question, R.id.et_model_secret_question));
        type(question, R.id.et_model_answer_question, "blue");
        question.findViewById(R.id.btn_continue).performClick();
        PinForgot3Activity newPin = next(question, PinForgot3Activity.class);
        type(newPin, R.id.model_pin_new, "8642");
        type(newPin, R.id.et_model_pin_confirm, "8642");
        newPin.findViewById(R.id.btn_confirm).performClick();
        next(newPin, PinForgot4Activity.class);
        // The server stores the new PIN.
        assertEquals("8642", server.wallet.user("alice").getString("pin"));
    }

    @Test
    public void changeSecretQuestionThenTheNextChangeAsksTheNewOne() throws Exception {
        ProfileActivity profile = profile();
        SecretQuestionChange1Activity current = footer(profile, R.id.btn_footer_3, SecretQuestionChange1Activity.class);
        assertEquals("What is your favourite colour?", text(current, R.id.et_model_secret_question));
        type(current, R.id.et_model_answer_question, "blue");
        current.findViewById(R.id.btn_continue).performClick();
        SecretNewQuestionChange1Activity pick = next(current, SecretNewQuestionChange1Activity.class);
        // The question list fills the repository's offices list, and the picker is opened only
        // once it has entries.
        waitFor(() -> !AccountRepository.getInstance().offices.isEmpty());
        pick.findViewById(R.id.et_model_secret_new_question).performClick();
        AlertDialog questions = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(questions).clickOnItem(Arrays.asList(shadowOf(questions).getItems()).indexOf("In which city were you born?"));
        type(pick, R.id.et_model_answer_question, "Homs");
        pick.findViewById(R.id.btn_continue).performClick();
        PinActivity pin = next(pick, PinActivity.class);
        type(pin, R.id.pin, "1234");
        pin.findViewById(R.id.btn_validate).performClick();
        SecretQuestionChange2Activity done = next(pin, SecretQuestionChange2Activity.class);
        done.findViewById(R.id.btn_done).performClick();
        profile = next(done, ProfileActivity.class);
        // The born-city question is stored as "02", together with the answer "Homs".
        assertEquals("02 Homs", server.wallet.user("alice").getString("question") + " " + server.wallet.user("alice").getString("answer"));

        current = footer(profile, R.id.btn_footer_3, SecretQuestionChange1Activity.class);
        // Reopening the change screen must now ask the new question.
        assertEquals("In which city were you born?", text(current, R.id.et_model_secret_question));
    }

    @Test
    public void newPasswordAndConfirmationThatDifferAreNotSent() throws Exception {
        PasswordChange1Activity change = footer(profile(), R.id.btn_footer_2, PasswordChange1Activity.class);
        type(change, R.id.model_password_old, "Alice#2024");
        type(change, R.id.model_password_new, "Alice#2025");
        type(change, R.id.et_model_password_confirm, "Alice#2026");
        change.findViewById(R.id.btn_confirm).performClick();
        assertEquals(change.getString(R.string.err_no_same),
                String.valueOf(((EditText) change.findViewById(R.id.et_model_password_confirm)).getError()));
        assertNull(shadowOf(change).getNextStartedActivity());
        // The stored password is still the old one.
        assertEquals("Alice#2024", server.wallet.user("alice").getString("password"));
    }

    @Test
    public void wrongCurrentPinIsRefusedAndShown() throws Exception {
        PinChange1Activity change = pinOption(profile(), 0, PinChange1Activity.class);
        type(change, R.id.model_pin_old, "9999");
        type(change, R.id.model_pin_new, "5678");
        type(change, R.id.et_model_pin_confirm, "5678");
        change.findViewById(R.id.btn_confirm).performClick();
        // Same wait as for the login error: only the androidx AlertDialog carries the server's
        // refusal.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertEquals(change.getString(R.string.err_055), dialogMessage());
        assertNull(shadowOf(change).getNextStartedActivity());
        // The stored PIN is still 1234.
        assertEquals("1234", server.wallet.user("alice").getString("pin"));
    }
}
