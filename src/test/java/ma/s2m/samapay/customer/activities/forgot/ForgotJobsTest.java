/*
 * Drives the two forgot-credentials journeys from the login screen through the app's real screens,
 * against the test server that WalletTest provides. forgot() walks from Login through the option
 * list to the security-question form and fills it. otpThenDone() then takes any screen that leads
 * to OTP entry, types the code the server recorded and returns the success message on the way back
 * to login. Each test fills its own step in between: card data for the username, a new password
 * typed twice for the password. Results are also checked on the server side, through its last SMS
 * and its stored user record.
 */
package ma.s2m.samapay.customer.activities.forgot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.model.AccountRepository;
import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.WalletTest;
import ma.s2m.samapay.customer.activities.global.OtpActivity;
import ma.s2m.samapay.customer.activities.offline.LoginActivity;
import ma.s2m.samapay.customer.activities.offline.VerificationActivity;

@RunWith(RobolectricTestRunner.class)
public class ForgotJobsTest extends WalletTest {

    /** Login's Forgot, then the option at this position (0 username, 1 password). */
    private <T extends Activity> T forgot(int option, Class<T> expected) {
        LoginActivity login = startApp();
        login.findViewById(R.id.btn_forgot).performClick();
        ForgotInitActivity init = next(login, ForgotInitActivity.class);
        // Idling the main looper lets the posted option rows appear before one is picked by its
        // position.
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) init.findViewById(R.id.options_list)).getChildAt(option).performClick();
        T screen = next(init, expected);
        // The question form is touched only once the shared repository's offices list has reached
        // four entries, so later steps do not overlap that load.
        waitFor(() -> AccountRepository.getInstance().offices.size() == 4);
        screen.findViewById(R.id.et_model_secret_question).performClick();
        AlertDialog questions = ShadowAlertDialog.getLatestAlertDialog();
        // The question is chosen by its text rather than its position, so the test still finds it
        // if the order of the list changes.
        shadowOf(questions).clickOnItem(Arrays.asList(shadowOf(questions).getItems()).indexOf("What is your favourite colour?"));
        type(screen, R.id.et_model_answer_question, "blue");
        // The phone is typed with its international prefix, while the OTP and SMS lookups use the
        // local form 0933111222, so the flow must map one form to the other.
        type(screen, R.id.et_model_phone, "+963933111222");
        return screen;
    }

    /** The code the server sent by SMS, then the done screen, whose message is returned. */
    private String otpThenDone(Activity from) {
        OtpActivity otp = next(from, OtpActivity.class);
        // The server keeps the last OTP for each number, so typing that code makes the validation
        // succeed.
        type(otp, R.id.model_otp, server.wallet.enrollment.lastOtp("0933111222"));
        otp.findViewById(R.id.btn_validate).performClick();
        ForgotEnd_Done_Activity done = next(otp, ForgotEnd_Done_Activity.class);
        // The message is read before Done is tapped, because tapping Done leaves this screen for
        // login.
        String message = ((TextView) done.findViewById(R.id.message_success)).getText().toString();
        done.findViewById(R.id.btn_done).performClick();
        next(done, LoginActivity.class);
        return message;
    }

    @Test
    public void forgotUsernameSendsItBySms() {
        ForgotLogin2_Question_Activity ask = forgot(0, ForgotLogin2_Question_Activity.class);
        type(ask, R.id.et_model_cardNumber, "4000123412341234");
        type(ask, R.id.et_model_expDate, "2812");
        ask.findViewById(R.id.btn_continue).performClick();
        assertEquals(ask.getString(R.string.msg_forgot_username_success), otpThenDone(ask));
        // The server's last SMS to the number must carry the recovered username.
        assertEquals("your username is alice", server.wallet.enrollment.lastSms("0933111222"));
    }

    @Test
    public void forgotPasswordSetsTheNewOneThatThenLogsIn() throws Exception {
        ForgotPassword2_Question_Activity ask = forgot(1, ForgotPassword2_Question_Activity.class);
        type(ask, R.id.et_model_username, "alice");
        ask.findViewById(R.id.btn_continue).performClick();
        ForgotPassword3_Password_PasswordConfirmation_Activity password =
                next(ask, ForgotPassword3_Password_PasswordConfirmation_Activity.class);
        type(password, R.id.et_model_password, "Alice2025new");
        type(password, R.id.et_model_password_confirm, "Alice2025new");
        password.findViewById(R.id.btn_confirm).performClick();
        assertEquals(password.getString(R.string.msg_forgot_password_success), otpThenDone(password));
        // The server's user record must now hold the new password exactly as it was typed.
        assertEquals("Alice2025new", server.wallet.user("alice").getString("password"));

        // A fresh login with the new password that reaches verification shows the server accepts
        // it.
        LoginActivity login = startApp();
        type(login, R.id.txt_login, "alice");
        type(login, R.id.txt_password, "Alice2025new");
        login.findViewById(R.id.btn_login).performClick();
        next(login, VerificationActivity.class);
    }
}
