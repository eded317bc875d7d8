/*
 * Drives the e-voucher purchase through its screens under Robolectric against the test server,
 * then checks the screens, the card balance and what the server stored. playNetService walks from
 * home through step one's card, category and biller pickers to step two's service type. giftCard
 * builds on it by choosing a denomination and a region. Each test starts from one of these
 * helpers, fills step two's dynamic fields with field(...) and follows the started screens with
 * next(...).
 */
package ma.s2m.samapay.customer.activities.payment.newEvoucherPayement;

import static ma.s2m.samapay.customer.activities.payment.newEtopupPayement.EtopupJobTest.field;
import static ma.s2m.samapay.customer.activities.payment.newEtopupPayement.EtopupJobTest.pick;
import static ma.s2m.samapay.customer.activities.payment.newEtopupPayement.EtopupJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.AccountRepository;
import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.WalletTest;
import ma.s2m.samapay.customer.activities.global.PinActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;
import ma.s2m.samapay.customer.activities.payment.Evoucher4Activity;

@RunWith(RobolectricTestRunner.class)
public class EvoucherJobTest extends WalletTest {

    /** Home's E-voucher with the first card, PlayNet's gift card, its "10 USD card" value and the region Europe. */
    EvoucherPayement2NewActivity giftCard() {
        // Service 0 is the gift card, so the denomination and region fields below belong to it.
        EvoucherPayement2NewActivity step2 = playNetService(0);
        step2.findViewById(R.id.et_model_denom_list).performClick();
        pick(0);
        // Field 1 is the region picker; its choices land in the repository's beneficiaries list,
        // so the wait below holds the pick until both entries have arrived.
        field(step2, 1).performClick();
        waitFor(() -> AccountRepository.getInstance().beneficiaries.size() == 2);
        // Idles the main looper so the picker opened by the click is showing before pick(0) runs.
        shadowOf(Looper.getMainLooper()).idle();
        pick(0);
        return step2;
    }

    /** Home's E-voucher with the first card, then PlayNet's service type at that line. */
    EvoucherPayement2NewActivity playNetService(int service) {
        homeActivity home = login();
        // Each wait ends only when the repository holds the count the test server serves: two
        // cards, then one biller item, then two service types.
        waitFor(() -> AccountRepository.getInstance().cards.size() == 2);
        home.findViewById(R.id.img_evoucher).performClick();
        EvoucherPayement1NewActivity step1 = next(home, EvoucherPayement1NewActivity.class);
        waitFor(() -> AccountRepository.getInstance().billerItems.size() == 1);
        step1.findViewById(R.id.et_model_cardNumber).performClick();
        pick(0);
        step1.findViewById(R.id.et_model_cat_biller).performClick();
        pick(0);
        step1.findViewById(R.id.et_model_biller).performClick();
        pick(0);
        // Continue is pressed only after the card, category and biller are set; step two is
        // started from here.
        step1.findViewById(R.id.btn_continue).performClick();
        EvoucherPayement2NewActivity step2 = next(step1, EvoucherPayement2NewActivity.class);
        waitFor(() -> AccountRepository.getInstance().serviceTypes.size() == 2);
        step2.findViewById(R.id.et_model_biller_service_type).performClick();
        pick(service);
        // The denomination inputs become visible only after a service type is picked, so callers
        // can press the denomination list right away.
        waitFor(() -> step2.findViewById(R.id.denom_input_list).getVisibility() == View.VISIBLE);
        return step2;
    }

    @Test
    public void buyAVoucherShowsItsSerialCodeAndExpiry() throws JSONException {
        EvoucherPayement2NewActivity step2 = giftCard();
        field(step2, 0).setText("0944123456");
        step2.findViewById(R.id.btn_continue).performClick();

        EvoucherPayement3NewActivity step3 = next(step2, EvoucherPayement3NewActivity.class);
        // The fee arrives after the screen opens; waiting for non-empty text keeps the assertions
        // from reading a blank field.
        waitFor(() -> text(step3, R.id.evoucherFee).length() > 0);
        assertEquals("12,500.00 SYP", text(step3, R.id.evoucher_dueAmount));
        assertEquals("187.5 SYP", text(step3, R.id.evoucherFee));
        step3.findViewById(R.id.btn_continue).performClick();

        PinActivity pin = next(step3, PinActivity.class);
        type(pin, R.id.pin, "1234");
        pin.findViewById(R.id.btn_validate).performClick();
        Evoucher4Activity receipt = next(pin, Evoucher4Activity.class);
        assertEquals("PlayNet", text(receipt, R.id.model_biller));
        assertEquals("Gift card", text(receipt, R.id.model_service_type));
        // The receipt amount is the due 12,500.00 plus the 187.5 fee, which gives 12,687.50.
        assertEquals("12,687.50 SYP", text(receipt, R.id.amount));
        assertEquals("PN-0000101", text(receipt, R.id.voucherSerial));
        assertEquals("7Q4M-22KD-91XA", text(receipt, R.id.voucherCode));
        assertEquals("31 December 2027", text(receipt, R.id.expiryDate));
        JSONObject user = server.wallet.user("alice");
        // The first card starts at 150,000, so 137,312.5 remains after the purchase; the tolerance
        // absorbs rounding in doubles.
        assertEquals(150000.0 - 12687.5, user.getJSONArray("cards").getJSONObject(0).getDouble("balance"), 0.001);
        JSONObject payment = server.wallet.data.getJSONObject("prepaidPayments").getJSONArray("alice").getJSONObject(0);
        // The billing number joins the field values with "|" in field order: the phone from field
        // 0, then the region's code.
        assertEquals("0944123456|EU", payment.getString("number"));
    }

    @Test
    public void aFieldShorterThanItsMinimumIsNotSent() {
        EvoucherPayement2NewActivity step2 = giftCard();
        field(step2, 0).setText("09441");
        step2.findViewById(R.id.btn_continue).performClick();

        // "09441" has 5 digits against a minimum of 10; the error text is the string resource
        // followed by the minimum and " !".
        assertEquals(step2.getString(R.string.min_phone_length_error) + " 10 !", field(step2, 0).getError().toString());
        // No started screen shows the request was stopped on step two.
        assertNull(shadowOf(step2).getNextStartedActivity());
    }

    @Test
    public void aFieldOfAnotherTypeKeepsItsPlaceInTheBillingNumber() {
        // Service 1 has a field of another type, which stays unfilled here.
        EvoucherPayement2NewActivity step2 = playNetService(1);
        step2.findViewById(R.id.et_model_denom_list).performClick();
        pick(0);
        field(step2, 0).setText("0944123456");
        step2.findViewById(R.id.btn_continue).performClick();

        EvoucherPayement3NewActivity step3 = next(step2, EvoucherPayement3NewActivity.class);
        // The unfilled field still adds an empty segment after the "|", so the values after it
        // keep their positions.
        assertEquals("0944123456|", ((Map<?, ?>) step3.getIntent().getSerializableExtra("nav")).get("billingNumber"));
    }
}
