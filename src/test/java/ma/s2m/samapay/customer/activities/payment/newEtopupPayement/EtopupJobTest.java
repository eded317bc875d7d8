/*
 * Runs the newer top-up flow from the home screen's Top-up tile: category and operator on step
 * one, a service type on step two that shows either a denomination list or a free amount input
 * beside the operator's fields, a fee summary on step three, then PIN and the shared
 * Etopup4Activity receipt. topUpService brings each test to a ready step two, and pick, text and
 * field are the small helpers the tests share. Outcomes are checked on screen, in Alice's prepaid
 * payments and on her first card's balance.
 */
package ma.s2m.samapay.customer.activities.payment.newEtopupPayement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.model.AccountRepository;
import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.WalletTest;
import ma.s2m.samapay.customer.activities.global.PinActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;
import ma.s2m.samapay.customer.activities.payment.Etopup4Activity;

@RunWith(RobolectricTestRunner.class)
public class EtopupJobTest extends WalletTest {

    /** Picks a line of the list dialog the last tap opened. */
    public static void pick(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        // Idles the main looper so the choice's effects on the screen have run before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The input of the operator's field at that row of step 2. */
    public static EditText field(Activity screen, int row) {
        // Field rows sit inside customLayout, each with its input as child 1.
        return (EditText) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.customLayout)).getChildAt(row)).getChildAt(1);
    }

    JSONObject card(int index) throws JSONException {
        return server.wallet.user("alice").getJSONArray("cards").getJSONObject(index);
    }

    /** Home's Top-up, category "Mobile recharge", operator Syria Mobile, then the service type at that line. */
    EtopupPayement2NewActivity topUpService(int service) {
        homeActivity home = login();
        waitFor(() -> AccountRepository.getInstance().cards.size() == 2);
        home.findViewById(R.id.img_topup).performClick();
        EtopupPayement1NewActivity step1 = next(home, EtopupPayement1NewActivity.class);
        // This flow's category and operator lists come from two biller items.
        waitFor(() -> AccountRepository.getInstance().billerItems.size() == 2);
        step1.findViewById(R.id.et_model_cat_biller).performClick();
        pick(0);
        step1.findViewById(R.id.et_model_biller).performClick();
        pick(0);
        step1.findViewById(R.id.btn_continue).performClick();
        EtopupPayement2NewActivity step2 = next(step1, EtopupPayement2NewActivity.class);
        // Three service types: the tests use 0 with denominations, 1 with a free amount and 2
        // without a mobile field.
        waitFor(() -> AccountRepository.getInstance().serviceTypes.size() == 3);
        step2.findViewById(R.id.et_model_biller_service_type).performClick();
        pick(service);
        // Continue turns visible once the chosen service is set up, and callers fill the form only
        // after that.
        waitFor(() -> step2.findViewById(R.id.btn_continue).getVisibility() == View.VISIBLE);
        return step2;
    }

    @Test
    public void topUpWithADenominationDebitsAmountAndFee() throws JSONException {
        EtopupPayement2NewActivity step2 = topUpService(0);
        step2.findViewById(R.id.et_model_denom_list).performClick();
        // The second denomination: 1,000 due plus a 25 fee gives 1,025 on the receipt and 150,000
        // - 1,025 = 148,975 on the card.
        pick(1);
        field(step2, 0).setText("0944123456");
        step2.findViewById(R.id.btn_continue).performClick();

        EtopupPayement3NewActivity step3 = next(step2, EtopupPayement3NewActivity.class);
        // Waits for the fee to arrive before reading the summary; the fee is shown unformatted,
        // unlike the due amount.
        waitFor(() -> text(step3, R.id.evoucherFee).length() > 0);
        assertEquals("1,000.00 SYP", text(step3, R.id.evoucher_dueAmount));
        assertEquals("25.0 SYP", text(step3, R.id.evoucherFee));
        step3.findViewById(R.id.btn_continue).performClick();

        PinActivity pin = next(step3, PinActivity.class);
        type(pin, R.id.pin, "1234");
        pin.findViewById(R.id.btn_validate).performClick();
        Etopup4Activity receipt = next(pin, Etopup4Activity.class);
        assertEquals("Mobile recharge", text(receipt, R.id.model_categoryBiller));
        assertEquals("Syria Mobile", text(receipt, R.id.model_biller));
        assertEquals("Prepaid line", text(receipt, R.id.model_service_type));
        assertEquals("1,025.00 SYP", text(receipt, R.id.amount));
        assertEquals(148975.0, card(0).getDouble("balance"), 0.001);
        JSONObject payment = server.wallet.data.getJSONObject("prepaidPayments").getJSONArray("alice").getJSONObject(0);
        assertEquals("0944123456", payment.getString("number"));
        assertEquals(payment.getString("reference"), text(receipt, R.id.referencecode));
    }

    @Test
    public void freeAmountOutsideTheOperatorsRangeIsRefused() throws JSONException {
        EtopupPayement2NewActivity step2 = topUpService(1);
        assertEquals(View.VISIBLE, step2.findViewById(R.id.denom_input).getVisibility());
        // 25000 is outside the operator's range, so the flow stops at an err_013 dialog, starts no
        // step three and leaves the balance at 150,000.
        type(step2, R.id.et_model_denom_input, "25000");
        field(step2, 0).setText("0944123456");
        step2.findViewById(R.id.btn_continue).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(step2.getString(R.string.err_013), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(step2).getNextStartedActivity());
        assertEquals(150000.0, card(0).getDouble("balance"), 0.001);
    }

    @Test
    public void aServiceWithoutMobileFieldAfterADenominationAsksThePhoneAndDropsTheDenomination() {
        EtopupPayement2NewActivity step2 = topUpService(0);
        step2.findViewById(R.id.et_model_denom_list).performClick();
        pick(0);
        step2.findViewById(R.id.et_model_biller_service_type).performClick();
        // Switches to service 2, which has no mobile field, after a denomination was picked for
        // service 0.
        pick(2);
        waitFor(() -> step2.findViewById(R.id.btn_continue).getVisibility() == View.VISIBLE);
        // Without a mobile field the screen asks for the phone in its own input, and the amount
        // goes into the free input.
        assertEquals(View.VISIBLE, step2.findViewById(R.id.phone_number_input).getVisibility());
        type(step2, R.id.et_model_denom_input, "1000");
        field(step2, 0).setText("SUB1234");
        type(step2, R.id.et_model_phone_number_input, "0944123456");
        step2.findViewById(R.id.btn_continue).performClick();

        EtopupPayement3NewActivity step3 = next(step2, EtopupPayement3NewActivity.class);
        // The nav map passed to step three has no pre_paid_denom, so the denomination picked
        // earlier is not carried into this service.
        assertNull(((Map<?, ?>) step3.getIntent().getSerializableExtra("nav")).get("pre_paid_denom"));
    }
}
