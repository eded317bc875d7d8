/*
 * Drives the transfer screens end to end under Robolectric against the wallet server that the base
 * test holds, then checks what that server stored: card balances and the user's transfer records.
 * Each test reaches the transfers menu through menu(), which logs in, waits for both cards and
 * taps Transfer. The helpers open list-dialog rows, confirm with PIN 1234 and read balances
 * straight from the server data rather than from the app. The cases are the menu with no active
 * card, a transfer between the user's own cards, one to a third-party card, the menu's third-row
 * top-up with the fee paid by the destination, and a refusal for a balance that dropped after
 * loading.
 */
package ma.s2m.samapay.customer.activities.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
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
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.global.PinActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;
import ma.s2m.samapay.customer.config.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class TransferJobTest extends WalletTest {

    /**
     * Balances the assertions below start from: OWN_1 at 150000.00 and OWN_2 at 2500.50 (the
     * refused test leaves both there), and the third number at 0, since a 1000 top-up less a 150
     * fee leaves it at 850.00.
     */
    private static final String OWN_1 = "4000123412341234", OWN_2 = "4000567856785678", CAREEM = "5555555555555555";

    /** Login, home's Transfer, the transfers menu. */
    private TransferInitActivity menu() {
        homeActivity home = login();
        // The tests index the cards as 0 and 1, so Transfer is tapped only once both are in the
        // repository.
        waitFor(() -> AccountRepository.getInstance().cards.size() == 2);
        home.findViewById(R.id.img_transfer).performClick();
        return next(home, TransferInitActivity.class);
    }

    /**
     * Row 0 opens the transfer between own cards, row 1 the third-party transfer and row 2 the
     * top-up, as the tests below use them.
     */
    private static ViewGroup rows(Activity menu) {
        return (ViewGroup) menu.findViewById(R.id.options_list);
    }

    /** Picks a row of the list dialog the screen opened. */
    private static void pick(int which) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        // Idling the main looper runs the work the item click posted before the test reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirmation, PIN 1234, and the receipt. */
    private static TransferCard4Activity confirmWithPin(Activity confirmation) {
        confirmation.findViewById(R.id.btn_confirm).performClick();
        PinActivity pin = next(confirmation, PinActivity.class);
        type(pin, R.id.pin, "1234");
        pin.findViewById(R.id.btn_validate).performClick();
        return next(pin, TransferCard4Activity.class);
    }

    /**
     * Looks in the user's cards first, then in the shared otherCards. A number found in neither
     * fails the test with that number as the message.
     */
    private double balance(String number) throws JSONException {
        JSONArray cards = server.wallet.user("alice").getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++)
            if (cards.getJSONObject(i).getString("number").equals(number)) return cards.getJSONObject(i).getDouble("balance");
        cards = server.wallet.data.getJSONArray("otherCards");
        for (int i = 0; i < cards.length(); i++)
            if (cards.getJSONObject(i).getString("number").equals(number)) return cards.getJSONObject(i).getDouble("balance");
        throw new AssertionError(number);
    }

    private JSONObject lastTransfer() throws JSONException {
        JSONArray done = server.wallet.data.getJSONObject("transfers").getJSONArray("alice");
        // The newest record is last. An empty list asks for index -1, which makes getJSONObject
        // throw JSONException.
        return done.getJSONObject(done.length() - 1);
    }

    @Test
    public void menuOffersTheThreeTransfers() throws JSONException {
        // no card is active, so none is offered as the source
        for (int i = 0; i < 2; i++) server.wallet.user("alice").getJSONArray("cards").getJSONObject(i).put("active", false);
        TransferInitActivity menu = menu();
        // Even with no active source card, all three rows stay on the menu.
        assertEquals(3, rows(menu).getChildCount());
        assertEquals(menu.getString(R.string.careem_card_title),
                ((TextView) rows(menu).getChildAt(2).findViewById(R.id.option_title)).getText().toString());
        rows(menu).getChildAt(2).performClick();
        TransferCareemCard1Activity careem = next(menu, TransferCareemCard1Activity.class);
        assertEquals("", text(careem, R.id.transfer_from_card));
    }

    @Test
    public void betweenOwnCardsMovesTheMoneyAndHomeShowsTheNewBalances() throws JSONException {
        TransferInitActivity menu = menu();
        rows(menu).getChildAt(0).performClick();
        TransferInterCard1Activity step1 = next(menu, TransferInterCard1Activity.class);
        step1.findViewById(R.id.transfer_to).performClick();
        // Row 0 of the destination list turns out to be OWN_2, as step 2 shows, and the debit
        // falls on OWN_1.
        pick(0);
        type(step1, R.id.transfer_amount, "1000");
        step1.findViewById(R.id.btn_continue).performClick();
        TransferInterCard2Activity step2 = next(step1, TransferInterCard2Activity.class);
        assertEquals(BaseActivity.fillMask(OWN_2, AppConstants.maskedCardPattern), text(step2, R.id.transfer_to));
        assertEquals("SYP 1000.00", text(step2, R.id.transfer_amount));

        TransferCard4Activity receipt = confirmWithPin(step2);
        assertEquals(receipt.getString(R.string.msg_transfer_done), text(receipt, R.id.transaction_status));
        assertEquals(lastTransfer().getString("reference"), text(receipt, R.id.transfer_rrn));
        // No fee on this route: 150000.00 - 1000 = 149000.00, and 2500.50 + 1000 = 3500.50.
        assertEquals(149000.00, balance(OWN_1), 0.001);
        assertEquals(3500.50, balance(OWN_2), 0.001);

        receipt.findViewById(R.id.btn_done).performClick();
        next(receipt, homeActivity.class);
        // Home fills the repository again from the server, so the test waits for the new
        // second-card balance before it reads the first card.
        waitFor(() -> AccountRepository.getInstance().cards.size() == 2
                && AccountRepository.getInstance().cards.get(1).balance.toString().equals("SYP 3500.50"));
        assertEquals("SYP 149000.00", AccountRepository.getInstance().cards.get(0).balance.toString());
    }

    @Test
    public void toAThirdPartyCardFromTheSecondCardDebitsAmountAndFee() throws JSONException {
        TransferInitActivity menu = menu();
        rows(menu).getChildAt(1).performClick();
        TransferThirdCard1Activity step1 = next(menu, TransferThirdCard1Activity.class);
        step1.findViewById(R.id.transfer_from_card).performClick();
        // Row 1 of the source list makes OWN_2 the debited card.
        pick(1);
        type(step1, R.id.transfer_to_card, "4111222233334444");
        type(step1, R.id.transfer_amount, "2000");
        step1.findViewById(R.id.btn_continue).performClick();
        TransferThirdCard2Activity step2 = next(step1, TransferThirdCard2Activity.class);
        // Step 2 logs the masked destination under the printToCard tag, and this reads the first
        // such log entry.
        assertEquals(BaseActivity.fillMask("4111222233334444", AppConstants.maskedCardPattern),
                org.robolectric.shadows.ShadowLog.getLogsForTag("printToCard").get(0).msg);

        TransferCard4Activity receipt = confirmWithPin(step2);
        assertEquals(BaseActivity.fillMask("4111222233334444", AppConstants.maskedCardPattern), text(receipt, R.id.transfer_to));
        assertEquals(lastTransfer().getString("reference"), text(receipt, R.id.transfer_rrn));
        // The source pays the amount and the fee: 2500.50 - 2000 - 150 = 350.50. The destination
        // is credited only the 2000, going from 10000.00 to 12000.00.
        assertEquals(2500.50 - 2000 - 150, balance(OWN_2), 0.001);
        assertEquals(150000.00, balance(OWN_1), 0.001);
        assertEquals(12000.00, balance("4111222233334444"), 0.001);
    }

    @Test
    public void careemTopUpWithTheFeePaidByTheDestination() throws JSONException {
        TransferInitActivity menu = menu();
        rows(menu).getChildAt(2).performClick();
        TransferCareemCard1Activity step1 = next(menu, TransferCareemCard1Activity.class);
        type(step1, R.id.transfer_amount, "1000");
        step1.findViewById(R.id.transfer_fee_type).performClick();
        // Row 1 of the fee-type list charges the fee to the destination card.
        pick(1);
        step1.findViewById(R.id.btn_continue).performClick();
        TransferCareemCard2Activity step2 = next(step1, TransferCareemCard2Activity.class);
        assertEquals(step2.getString(R.string.fee_from_the_destination_card), text(step2, R.id.transfer_fee_type));

        TransferCard4Activity receipt = confirmWithPin(step2);
        assertEquals("Careem Card", text(receipt, R.id.transfer_to));
        assertEquals(step2.getString(R.string.fee_from_the_destination_card), text(receipt, R.id.transfer_memo));
        assertEquals("D", lastTransfer().getString("feePaidBy"));
        // With the fee moved to the destination, the source loses only the 1000, and the
        // destination gets 1000 - 150 = 850.00.
        assertEquals(149000.00, balance(OWN_1), 0.001);
        assertEquals(1000.00 - 150, balance(CAREEM), 0.001);
    }

    @Test
    public void amountAboveTheSourceBalanceIsRefusedByTheWallet() throws JSONException {
        TransferInitActivity menu = menu();
        // Spent elsewhere since the app loaded the cards: the app still shows SYP 150000.00.
        server.wallet.user("alice").getJSONArray("cards").getJSONObject(0).put("balance", 500.00);
        rows(menu).getChildAt(0).performClick();
        TransferInterCard1Activity step1 = next(menu, TransferInterCard1Activity.class);
        step1.findViewById(R.id.transfer_to).performClick();
        pick(0);
        type(step1, R.id.transfer_amount, "1000");
        step1.findViewById(R.id.btn_continue).performClick();
        TransferInterCard2Activity step2 = next(step1, TransferInterCard2Activity.class);
        // The steps are written out here instead of using confirmWithPin, because that helper
        // waits for a receipt screen that never opens.
        step2.findViewById(R.id.btn_confirm).performClick();
        PinActivity pin = next(step2, PinActivity.class);
        type(pin, R.id.pin, "1234");
        pin.findViewById(R.id.btn_validate).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertEquals(pin.getString(R.string.err_051),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // No activity was started, so the user stays on the PIN screen behind the dialog.
        assertNull(shadowOf(pin).getNextStartedActivity());
        // The wallet refused before moving anything: both balances are as set, and no transfer was
        // recorded.
        assertEquals(500.00, balance(OWN_1), 0.001);
        assertEquals(2500.50, balance(OWN_2), 0.001);
        assertEquals(0, server.wallet.data.getJSONObject("transfers").getJSONArray("alice").length());
    }
}
