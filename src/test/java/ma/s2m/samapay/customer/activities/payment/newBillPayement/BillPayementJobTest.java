/*
 * Walks the newer bill payment flow from the home screen's Bills tile: card, category and biller
 * on step one, a service type whose fields are built at run time on step two, an inquiry by due
 * dates, bill selection and per-bill editing on step three, then summary, PIN and receipt. fields,
 * inquiry and dates chain into the step two inquiry; row lays out the recycler so its rows exist;
 * edit runs the edit screen for a result that the test passes back to step three by hand; pay goes
 * from step four to the receipt. Results are checked against Alice's postpaid bills and payments
 * and her first card's balance in the wallet data.
 */
package ma.s2m.samapay.customer.activities.payment.newBillPayement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.model.AccountRepository;
import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.WalletTest;
import ma.s2m.samapay.customer.activities.global.PinActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;

@RunWith(RobolectricTestRunner.class)
public class BillPayementJobTest extends WalletTest {

    /** Picks a row of the list dialog a view opens (not the "Please wait" of a request). */
    private static void pick(View opener, int which) {
        // Keeps the latest dialog so the wait can tell the dialog this tap opens from an older
        // one.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        opener.performClick();
        // A ProgressDialog is an AlertDialog too, so requiring a list view is what skips the wait
        // dialog of a request and stops at the picker.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
        // Idles the looper so the item's effects, such as loading service types, have run before
        // the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Home's Bills: card, category and this biller of it, its first service type; gives the service's fields. */
    private ViewGroup fields(homeActivity home, int biller, int count, BillPayement2NewActivity[] step2) {
        waitFor(() -> AccountRepository.getInstance().cards.size() == 2);
        home.findViewById(R.id.img_bills).performClick();
        BillPayement1NewActivity step1 = next(home, BillPayement1NewActivity.class);
        waitFor(() -> AccountRepository.getInstance().billerItems.size() == 3);
        pick(step1.findViewById(R.id.et_model_cat_biller), 0);
        pick(step1.findViewById(R.id.et_model_biller), biller);
        // Keeps the current serviceTypes reference so the wait after continuing detects the new
        // list by identity, even if it has the same size as the old one.
        Object serviceTypes = AccountRepository.getInstance().serviceTypes;
        step1.findViewById(R.id.btn_continue).performClick();
        // Step two comes back through the one-element array because the method's own result is the
        // field layout.
        step2[0] = next(step1, BillPayement2NewActivity.class);
        waitFor(() -> AccountRepository.getInstance().serviceTypes != serviceTypes);
        pick(step2[0].findViewById(R.id.et_model_biller_service_type), 0);
        ViewGroup fields = step2[0].findViewById(R.id.customLayout);
        // Waits for the service's field count: two for biller 0, Damascus Water, and one for
        // biller 1, City Electricity.
        waitFor(() -> fields.getChildCount() == count);
        return fields;
    }

    /** Damascus Water: Area and phone, the due dates, then the inquiry. */
    private BillPayement2NewActivity inquiry(homeActivity home, String from, String to) {
        BillPayement2NewActivity[] step2 = new BillPayement2NewActivity[1];
        ViewGroup fields = fields(home, 0, 2, step2);
        // Each field row holds its input at child 1; the first row's input is a picker whose first
        // item is chosen, and the second row takes the phone.
        pick(((ViewGroup) fields.getChildAt(0)).getChildAt(1), 0);
        ((EditText) ((ViewGroup) fields.getChildAt(1)).getChildAt(1)).setText("0933111222");
        return dates(step2[0], from, to);
    }

    /**
     * Returns the same step two so a caller can check a refused inquiry on it as well as move on
     * to step three.
     */
    private static BillPayement2NewActivity dates(BillPayement2NewActivity step2, String from, String to) {
        type(step2, R.id.et_dueDate_from_ref, from);
        type(step2, R.id.et_dueDate_to_ref, to);
        step2.findViewById(R.id.btn_continue).performClick();
        return step2;
    }

    private static ViewGroup row(BillPayement3NewActivity step3, int position) {
        RecyclerView list = step3.findViewById(R.id.recycler_view);
        // Measures and lays out the recycler at a fixed 1080 by 1920, since without a layout pass
        // it has no child rows for getChildAt to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        return (ViewGroup) list.getChildAt(position);
    }

    /** Opens the edit screen of a bill and picks its first payment mode (partial when it has both). */
    private static EditBillNewActivity edit(BillPayement3NewActivity step3, int position, ShadowActivity.IntentForResult[] request) {
        row(step3, position).findViewById(R.id.bill_edit).performClick();
        // The edit screen is started for a result, kept in request so the test can pass the result
        // back; the plain started-activity queue is drained too, so a later next does not find it
        // there.
        request[0] = shadowOf(step3).getNextStartedActivityForResult();
        shadowOf(step3).getNextStartedActivity();
        // Built by hand from the recorded intent, then its payment mode is chosen through the same
        // list-dialog pick.
        EditBillNewActivity edit = Robolectric.buildActivity(EditBillNewActivity.class, request[0].intent).setup().get();
        pick(edit.findViewById(R.id.payementMode), 0);
        return edit;
    }

    /** The summary with this total to pay, the PIN, then the receipt. */
    private static BillPayement5NewActivity pay(BillPayement3NewActivity step3, String total) {
        step3.findViewById(R.id.btn_continue).performClick();
        BillPayement4NewActivity step4 = next(step3, BillPayement4NewActivity.class);
        // The summary's total is compared as shown, without the currency.
        assertEquals(total, text(step4, R.id.totalToPay));
        step4.findViewById(R.id.btn_continue).performClick();
        PinActivity pin = next(step4, PinActivity.class);
        type(pin, R.id.pin, "1234");
        pin.findViewById(R.id.btn_validate).performClick();
        return next(pin, BillPayement5NewActivity.class);
    }

    private JSONObject bill(int index) throws JSONException {
        // Alice's postpaid bills by index: 1 and 2 are the two Damascus Water bills paid in the
        // first test, 3 the City Electricity one.
        return server.wallet.data.getJSONObject("postpaid").getJSONObject("bills").getJSONArray("alice").getJSONObject(index);
    }

    @Test
    public void payTwoBillsOneInPartThenTheInquiryShowsWhatIsLeft() throws JSONException {
        homeActivity home = login();
        BillPayement3NewActivity step3 = next(inquiry(home, "1/11/2026", "31/12/2026"), BillPayement3NewActivity.class);
        assertEquals("W-2611", ((TextView) row(step3, 0).findViewById(R.id.bill_number)).getText().toString());
        row(step3, 0).findViewById(R.id.bill_check).performClick();
        row(step3, 1).findViewById(R.id.bill_check).performClick();
        // Both bills checked total 8000; the edit below shows the split is 4200 for W-2611 and
        // 3800 for the other.
        assertEquals("8,000.00 SYP", text(step3, R.id.totalCheckedAmount));

        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        EditBillNewActivity edit = edit(step3, 0, request);
        // Pays 2000 of W-2611 instead of 4200, so the checked total becomes 2000 + 3800 = 5800.
        type(edit, R.id.payAmount, "2000");
        edit.findViewById(R.id.btn_confirm).performClick();
        // Hands the edit screen's result back to step three by hand, as the system would after the
        // edit screen finishes.
        shadowOf(step3).receiveResult(request[0].intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("5,800.00 SYP", text(step3, R.id.totalCheckedAmount));
        // Total to pay is 5,900, 100 more than the checked bills, and that is the amount the card
        // loses.
        assertEquals("5,900.00 SYP", text(step3, R.id.totalToPay));

        BillPayement5NewActivity receipt = pay(step3, "5,900.00");
        assertEquals("W-2611\nW-2612", text(receipt, R.id.model_bill_number));
        assertEquals("Water and power", text(receipt, R.id.model_categoryBiller));
        assertEquals("Damascus Water", text(receipt, R.id.model_biller));
        assertEquals("Home subscription", text(receipt, R.id.model_service_type));
        assertEquals("5,800.00 SYP", text(receipt, R.id.amount));
        JSONObject payment = server.wallet.data.getJSONObject("postpaid").getJSONObject("payments").getJSONArray("alice").getJSONObject(0);
        assertEquals(payment.getString("reference"), text(receipt, R.id.referencecode));
        assertEquals(150000 - 5900, server.wallet.user("alice").getJSONArray("cards").getJSONObject(0).getDouble("balance"), 0.001);
        assertEquals(2000, bill(1).getDouble("paid"), 0.001);
        assertEquals(3800, bill(2).getDouble("paid"), 0.001);

        receipt.findViewById(R.id.btn_done).performClick();
        home = next(receipt, homeActivity.class);
        step3 = next(inquiry(home, "1/11/2026", "31/12/2026"), BillPayement3NewActivity.class);
        // Back home, the same inquiry finds one bill: W-2611 with 4200 - 2000 = 2200 left, while
        // W-2612 was paid in full.
        assertEquals(1, AccountRepository.getInstance().voucherResult.getItems().size());
        assertEquals("W-2611", ((TextView) row(step3, 0).findViewById(R.id.bill_number)).getText().toString());
        assertEquals("2,200.00", ((TextView) row(step3, 0).findViewById(R.id.bill_amount)).getText().toString());
    }

    @Test
    public void aOneFieldBillIsFoundAndOverPaidWithinItsLimit() throws JSONException {
        BillPayement2NewActivity[] step2 = new BillPayement2NewActivity[1];
        // Biller 1 has a one-field service, so only one row is waited for.
        ViewGroup fields = fields(login(), 1, 1, step2);
        ((EditText) ((ViewGroup) fields.getChildAt(0)).getChildAt(1)).setText("0955123987");
        BillPayement3NewActivity step3 = next(dates(step2[0], "1/11/2026", "30/11/2026"), BillPayement3NewActivity.class);
        assertEquals("E-2611", ((TextView) row(step3, 0).findViewById(R.id.bill_number)).getText().toString());
        row(step3, 0).findViewById(R.id.bill_check).performClick();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        EditBillNewActivity edit = edit(step3, 0, request);
        type(edit, R.id.payAmount, "5300");
        edit.findViewById(R.id.btn_confirm).performClick();
        shadowOf(step3).receiveResult(request[0].intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("5,300.00 SYP", text(step3, R.id.totalCheckedAmount));

        // 5,375 = 5,300 for the bill + 75 more, and the card is debited both.
        BillPayement5NewActivity receipt = pay(step3, "5,375.00");
        assertEquals("City Electricity", text(receipt, R.id.model_biller));
        assertEquals(5300, bill(3).getDouble("paid"), 0.001);
        assertEquals(150000 - 5300 - 75, server.wallet.user("alice").getJSONArray("cards").getJSONObject(0).getDouble("balance"), 0.001);
    }

    @Test
    public void aPartialAmountBelowTheBillsMinimumIsRefused() {
        BillPayement3NewActivity step3 = next(inquiry(login(), "1/11/2026", "31/12/2026"), BillPayement3NewActivity.class);
        EditBillNewActivity edit = edit(step3, 0, new ShadowActivity.IntentForResult[1]);
        // The edit screen states the bill's minimum partial amount before anything is typed.
        assertEquals("* Min partial amount to pay is 1000.0 SYP", text(edit, R.id.minAmountToPayMsg));
        // Confirming with the field empty sets the invalid amount error on the input.
        edit.findViewById(R.id.btn_confirm).performClick();
        assertEquals(edit.getString(R.string.input_invalid_amount), ((EditText) edit.findViewById(R.id.payAmount)).getError().toString());
        type(edit, R.id.payAmount, "500");
        edit.findViewById(R.id.btn_confirm).performClick();
        // 500 is below the 1000 minimum, so the screen stays open and the minimum message turns
        // red instead of a result being returned.
        assertFalse(edit.isFinishing());
        assertEquals(Color.RED, ((TextView) edit.findViewById(R.id.minAmountToPayMsg)).getCurrentTextColor());
    }

    @Test
    public void anInquiryThatFindsNoBillSaysSoAndStays() throws JSONException {
        // a separator of two characters still gives the service's two fields
        server.wallet.data.getJSONObject("postpaid").getJSONArray("billers").getJSONObject(0).getJSONArray("services")
                .getJSONObject(0).put("separator", "--");
        // Due dates for which Alice has no bill, so the inquiry comes back empty.
        BillPayement2NewActivity step2 = inquiry(login(), "1/1/2027", "31/1/2027");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertEquals(step2.getString(R.string.err_check_your_list),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Step three is not started after the empty inquiry.
        assertNull(shadowOf(step2).getNextStartedActivity());

        // The service picked again rebuilds its fields, the area unpicked, which is then required.
        ViewGroup fields = step2.findViewById(R.id.customLayout);
        View area = fields.getChildAt(0);
        pick(step2.findViewById(R.id.et_model_biller_service_type), 0);
        // Compares the row's identity, since the rebuilt layout has the same number of rows as the
        // old one.
        waitFor(() -> fields.getChildAt(0) != area);
        EditText list = (EditText) ((ViewGroup) fields.getChildAt(0)).getChildAt(1);
        assertEquals("", list.getText().toString());
        ((EditText) ((ViewGroup) fields.getChildAt(1)).getChildAt(1)).setText("0933111222");
        step2.findViewById(R.id.btn_continue).performClick();
        // Continuing with the phone filled but the area empty sets field_required on the area's
        // input.
        assertEquals(step2.getString(R.string.field_required), list.getError().toString());
    }
}
