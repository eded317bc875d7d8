/*
 * Walks a logged-in user from the drawer's payments menu to the telecom biller, then checks two
 * cases. A line the server does not know is refused. A known line, once its one-time code is
 * typed, opens both its bills to pay and its paid history. Every step runs real requests, so each
 * waits on the shared repository or on the next started screen before going on.
 */
package ma.s2m.samapay.customer.activities.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.model.AccountRepository;
import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.WalletTest;
import ma.s2m.samapay.customer.activities.global.OtpPhoneTelecomActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;
import ma.s2m.samapay.customer.activities.payment.BillPayment1Activity;
import ma.s2m.samapay.customer.activities.payment.BillPayment2Activity;
import ma.s2m.samapay.customer.activities.payment.PaymentInitActivity;
import stub.wallet.Bills;

/** Telecom bills: the line's one-time code, then its bills to pay or its paid history, and one bill's details. */
@RunWith(RobolectricTestRunner.class)
public class BillerBillsTest extends WalletTest {

    /**
     * Opens a field's choice dialog and clicks an item by its index. Idling the main looper
     * afterwards lets the click's listener fill the field before the caller taps the next one.
     */
    private static void pick(Activity screen, int field, int item) {
        screen.findViewById(field).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The code sent to the line, typed on the telecom OTP screen. */
    private OtpPhoneTelecomActivity otp(BillPayment1Activity bill, int button) throws JSONException {
        bill.findViewById(button).performClick();
        OtpPhoneTelecomActivity otp = next(bill, OtpPhoneTelecomActivity.class);
        type(otp, R.id.model_otp, Bills.lastTelecomOtp(server.wallet.data, "0933111222"));
        otp.findViewById(R.id.btn_validate).performClick();
        return otp;
    }

    /** Drawer's Payments, Bill payment, the telecom biller and this line. */
    private BillPayment1Activity telecomLine(String line) {
        homeActivity home = login();
        // Waiting for both cards lets the login's card request finish before the payments flow
        // starts requests of its own.
        waitFor(() -> AccountRepository.getInstance().cards.size() == 2);
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_item_payments));
        PaymentInitActivity menu = next(home, PaymentInitActivity.class);
        // Idling lets the payments menu build its options list; its first row is then tapped to
        // reach bill payment.
        shadowOf(Looper.getMainLooper()).idle();
        ((LinearLayout) menu.findViewById(R.id.options_list)).getChildAt(0).performClick();
        BillPayment1Activity bill = next(menu, BillPayment1Activity.class);
        // Billers arrive by request, and both items must be loaded before the choice dialogs can
        // list them.
        waitFor(() -> AccountRepository.getInstance().billerItems.size() == 2);
        // Category index 0 and then biller index 1 select the telecom biller in the server's data.
        pick(bill, R.id.et_model_cat_biller, 0);
        pick(bill, R.id.et_model_biller, 1);
        type(bill, R.id.et_model_bill_ref, line);
        return bill;
    }

    @Test
    public void anUnknownTelecomLineIsRefusedWithItsOwnMessage() {
        BillPayment1Activity bill = telecomLine("0933999999");
        bill.findViewById(R.id.btn_continue).performClick();
        // A refused line shows an AppCompat alert rather than the framework one, so the wait tests
        // for that class. The message must be err_026, and no screen may start.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertEquals(bill.getString(R.string.err_026), dialogMessage());
        assertNull(shadowOf(bill).getNextStartedActivity());
    }

    @Test
    public void aTelecomLinesBillsToPayAndItsPaidHistoryAfterItsCode() throws JSONException {
        BillPayment1Activity bill = telecomLine("0933111222");
        // otp() returns the OTP screen, and next() waits until that screen starts the bills list
        // once the code is accepted.
        BillerBillsActivity bills = next(otp(bill, R.id.btn_continue), BillerBillsActivity.class);
        // The repository's bills list is refilled by each bills request, so one entry means the
        // response arrived.
        waitFor(() -> AccountRepository.getInstance().bills.size() == 1);
        ((ListView) bills.findViewById(R.id.biller_bills)).performItemClick(null, 0, 0);
        BillPayment2Activity unpaid = next(bills, BillPayment2Activity.class);
        assertEquals("City Telecom", text(unpaid, R.id.model_biller));
        assertEquals("0933111222", text(unpaid, R.id.model_bill_number));
        assertEquals("SYP 2750.00", text(unpaid, R.id.model_amount));

        // Goes back to the same bill screen, which still holds the line, and uses the history
        // button, which asks for a fresh code.
        BillerBillsHistoryActivity history = next(otp(bill, R.id.btn_history_bills), BillerBillsHistoryActivity.class);
        waitFor(() -> AccountRepository.getInstance().bills.size() == 1);
        ((ListView) history.findViewById(R.id.biller_bills)).performItemClick(null, 0, 0);
        BillerBillHistoryActivity paid = next(history, BillerBillHistoryActivity.class);
        assertEquals("T000002610", text(paid, R.id.tv_model_bill_number));
        assertEquals("01/10/2026", text(paid, R.id.tv_model_issue_date));
        assertEquals("SYP 2600.00", text(paid, R.id.tv_model_paid_amount));
    }
}
