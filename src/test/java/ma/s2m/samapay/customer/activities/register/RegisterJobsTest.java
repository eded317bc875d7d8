/*
 * Runs enrollment and the login screen's links under Robolectric against the test server. card
 * starts the app, opens registration, fills card number, expiry "2909" and an international phone,
 * ticks the terms box and confirms. The main test goes on through OTP, username and password,
 * secret question and PIN, then logs the new user in. Other tests check the KYC web view and its
 * location prompt, the privacy link, the refusal of an unknown card, and a PIN mismatch caught
 * before any request.
 */
package ma.s2m.samapay.customer.activities.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.model.AccountRepository;
import app.model.AppState;
import app.model.EnrollmentData;
import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.WalletTest;
import ma.s2m.samapay.customer.activities.global.PinConfirmationActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;
import ma.s2m.samapay.customer.activities.offline.LoginActivity;
import ma.s2m.samapay.customer.activities.offline.VerificationActivity;
import ma.s2m.samapay.customer.config.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest extends WalletTest {

    /** Login's Register, then card, expiry and phone with the terms accepted. */
    private Enrollment1_Card_Activity card(String number) {
        LoginActivity login = startApp();
        login.findViewById(R.id.btn_register).performClick();
        Enrollment1_Card_Activity card = next(login, Enrollment1_Card_Activity.class);
        // The title shows the screen opened for a new customer.
        assertEquals(card.getString(R.string.enrollment_new_customer), card.getTitle().toString());
        type(card, R.id.et_model_cardNumber, number);
        type(card, R.id.et_model_expDate, "2909");
        type(card, R.id.et_model_phone, "+963955777888");
        ((CheckBox) card.findViewById(R.id.terms_checkbox)).setChecked(true);
        // Confirm sends the card check; callers then follow the started screen or the error
        // dialog.
        card.findViewById(R.id.btn_confirm).performClick();
        return card;
    }

    @Test
    public void registrationCreatesTheUserWhoThenLogsIn() throws Exception {
        Enrollment1_Card_Activity card = card("4000777788889999");
        // The terms screen is started from the card screen before the OTP screen, and next reads
        // them in that order.
        card.findViewById(R.id.terms_tv).performClick();
        WebView terms = next(card, RegisterTermAndConditionsActivity.class).findViewById(R.id.webview);
        waitFor(() -> shadowOf(terms).getLastLoadedUrl() != null);
        assertEquals(server.wallet.data.getString("termsUrl"), shadowOf(terms).getLastLoadedUrl());

        Enrollment2_OPT_Activity otp = next(card, Enrollment2_OPT_Activity.class);
        // The phone was typed as "+963955777888", but the server keeps the OTP under the local
        // form "0955777888".
        type(otp, R.id.model_otp, server.wallet.enrollment.lastOtp("0955777888"));
        otp.findViewById(R.id.btn_validate).performClick();
        Enrollment3_Login_Password_Activity login = next(otp, Enrollment3_Login_Password_Activity.class);
        type(login, R.id.et_model_username, "carol;2025");
        type(login, R.id.et_model_password, "Carol2025x");
        type(login, R.id.et_model_password_confirm, "Carol2025x");
        login.findViewById(R.id.btn_validate).performClick();
        // "carol;2025" is refused with the validator's error and the screen stays; "carol-2025",
        // differing only in the separator, then passes.
        assertEquals(login.getString(R.string.switch_id_validator), ((EditText) login.findViewById(R.id.et_model_username)).getError().toString());
        type(login, R.id.et_model_username, "carol-2025");
        login.findViewById(R.id.btn_validate).performClick();
        Enrollment4_Question_Activity question = next(login, Enrollment4_Question_Activity.class);
        // The question list is loaded into the repository's offices list; waiting for its 4
        // entries keeps the picker from opening empty.
        waitFor(() -> AccountRepository.getInstance().offices.size() == 4);
        question.findViewById(R.id.et_model_secret_question).performClick();
        AlertDialog questions = ShadowAlertDialog.getLatestAlertDialog();
        // The question is picked by its label; the server stores this one as question "03".
        shadowOf(questions).clickOnItem(Arrays.asList(shadowOf(questions).getItems()).indexOf("What was the name of your first pet?"));
        type(question, R.id.et_model_answer_question, "rex");
        question.findViewById(R.id.btn_continue).performClick();
        PinConfirmationActivity pin = next(question, PinConfirmationActivity.class);
        type(pin, R.id.et_model_pin, "5555");
        type(pin, R.id.et_model_pin_confirm, "5555");
        pin.findViewById(R.id.btn_validate).performClick();
        // Enrollment ends on the login screen, not on home.
        next(pin, LoginActivity.class);
        JSONObject carol = server.wallet.user("carol-2025");
        assertEquals("5555 03 rex 0955777888", carol.getString("pin") + " " + carol.getString("question") + " "
                + carol.getString("answer") + " " + carol.getString("phone"));

        // Logging in with the new credentials and PIN, then waiting for one card, shows the new
        // account works end to end.
        login("carol-2025", "Carol2025x", "5555");
        waitFor(() -> AccountRepository.getInstance().cards.size() == 1);
    }

    @Test
    public void onlineApplicationAndPrivacyPolicyOpenTheirPages() {
        LoginActivity login = startApp();
        login.findViewById(R.id.open_kyc).performClick();
        Enrollment_Card_Web_View_Activity kyc = next(login, Enrollment_Card_Web_View_Activity.class);
        assertEquals(kyc.getString(R.string.kyc_nav), kyc.getTitle().toString());
        // This URL is fixed, unlike the terms page, whose URL comes from the server data.
        assertEquals("https://wallet.example/kyc_new.php", shadowOf((WebView) kyc.findViewById(R.id.webview)).getLastLoadedUrl());
        // a page asking for the location gets the user's answer
        List<Boolean> allowed = new ArrayList<>();
        shadowOf((WebView) kyc.findViewById(R.id.webview)).getWebChromeClient()
                .onGeolocationPermissionsShowPrompt("https://wallet.example", (origin, allow, retain) -> allowed.add(allow));
        // Nothing is answered until the dialog is used.
        assertEquals("[]", allowed.toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling lets the callback run; the negative button answers false.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[false]", allowed.toString());
        // the file picker answering a screen made again while it was open
        kyc.onActivityResult(32, Activity.RESULT_CANCELED, null);
        login.findViewById(R.id.btn_privacy).performClick();
        Intent privacy = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // Privacy opens outside the app as a VIEW intent on AppConstants.privacyPolicyUrl.
        assertEquals(AppConstants.privacyPolicyUrl, privacy.getData().toString());
    }

    @Test
    public void unknownCardIsRefusedAndShown() {
        Enrollment1_Card_Activity card = card("4000111122223333");
        // Waits for an androidx AlertDialog specifically, so a dialog of another type shown first
        // does not end the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertEquals(card.getString(R.string.err_014),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The refusal keeps the user on the card screen.
        assertNull(shadowOf(card).getNextStartedActivity());
    }

    @Test
    public void pinAndConfirmationThatDifferAreNotSent() throws Exception {
        // A new, empty EnrollmentData lets the PIN screen be built directly, without the earlier
        // steps.
        AppState.getInstance().enrollmentData = new EnrollmentData();
        PinConfirmationActivity pin = Robolectric.buildActivity(PinConfirmationActivity.class).setup().get();
        type(pin, R.id.et_model_pin, "5555");
        type(pin, R.id.et_model_pin_confirm, "5556");
        pin.findViewById(R.id.btn_validate).performClick();
        assertEquals(pin.getString(R.string.err_no_same), ((EditText) pin.findViewById(R.id.et_model_pin_confirm)).getError().toString());
        assertNull(shadowOf(pin).getNextStartedActivity());
        // The users array still holds two entries, so no user was created.
        assertEquals(2, server.wallet.data.getJSONArray("users").length());
    }
}
