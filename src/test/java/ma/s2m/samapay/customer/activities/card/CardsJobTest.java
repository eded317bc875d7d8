/*
 * Exercises the card screens end to end against the local wallet server after logging in. It
 * covers list and detail display, card actions confirmed by PIN, paged transactions, new-card
 * creation, restrictions, and buying an e-commerce card. Helpers chain screens as a user would,
 * each step waiting for the next started activity. Assertions check both what the screens show and
 * the server's own JSON for the logged-in user, whose two cards are FIRST and SECOND. Requests run
 * in the background, so waits poll the repository or an adapter until a response lands.
 */
package ma.s2m.samapay.customer.activities.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.model.AccountRepository;
import app.model.CardAccount;
import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.WalletTest;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.ecommerceCrd.EcommerceCard;
import ma.s2m.samapay.customer.activities.ecommerceCrd.EcommerceCard4;
import ma.s2m.samapay.customer.activities.ecommerceCrd.EcommerceCardConfirm;
import ma.s2m.samapay.customer.activities.global.PinActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;

@RunWith(RobolectricTestRunner.class)
public class CardsJobTest extends WalletTest {
    /**
     * These are the two card numbers the server holds for the logged-in user. Rows are found by
     * number, so no list order is assumed.
     */
    static final String FIRST = "4000123412341234", SECOND = "4000567856785678";

    /**
     * Reads the server's live JSON for a card by its position in the user's cards array.
     * Assertions therefore see what the requests changed, not what the app displays.
     */
    private JSONObject card(int index) throws JSONException {
        return server.wallet.user("alice").getJSONArray("cards").getJSONObject(index);
    }

    /** Login, then the cards icon of home. */
    private CardsActivity openCards() {
        homeActivity home = login();
        // Login loads the cards, and waiting for both keeps the list from opening in the middle of
        // that request.
        waitFor(() -> AccountRepository.getInstance().cards.size() == 2);
        home.findViewById(R.id.img_cards).performClick();
        return next(home, CardsActivity.class);
    }

    private static ListView list(BaseActivity screen, int id) {
        return (ListView) screen.findViewById(id);
    }

    /** The row of the card with this number, once the list shows it. */
    private static int row(CardsActivity cards, String number) {
        // Scans the adapter in order. It returns -1 while the number is not shown yet, which
        // item() treats as a reason to keep waiting.
        ListView list = list(cards, R.id.samapayCards);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((CardAccount) list.getAdapter().getItem(i)).card.getNumber().equals(number)) return i;
        }
        return -1;
    }

    private static CardAccount item(CardsActivity cards, String number) {
        waitFor(() -> row(cards, number) >= 0);
        // The row is looked up again after the wait, because a response can rebuild the list in
        // between.
        return (CardAccount) list(cards, R.id.samapayCards).getAdapter().getItem(row(cards, number));
    }

    private static CardActivity openCard(CardsActivity cards, String number) {
        int row = row(cards, number);
        // Clicks with no view, passing the row as both position and id, which is all the screen's
        // item listener uses here.
        list(cards, R.id.samapayCards).performItemClick(null, row, row);
        return next(cards, CardActivity.class);
    }

    /** Types the PIN and validates it. */
    private static void pin(PinActivity pin, String value) {
        type(pin, R.id.pin, value);
        pin.findViewById(R.id.btn_validate).performClick();
    }

    /** Card details, one action button, the PIN, the result screen and Done: back on the list. */
    private CardsActivity act(CardsActivity cards, String number, int action, String title) {
        CardActivity card = openCard(cards, number);
        card.findViewById(action).performClick();
        PinActivity pin = next(card, PinActivity.class);
        // 1234 is the PIN given at login; any other value is refused, as the wrong-PIN test shows.
        pin(pin, "1234");
        CardAction4Activity done = next(pin, CardAction4Activity.class);
        // The result screen's title names the action, so this checks which operation completed.
        assertEquals(title, done.getTitle().toString());
        done.findViewById(R.id.btn_done).performClick();
        // Done starts a fresh cards screen, and callers must continue with the returned one, since
        // it is the screen now shown.
        return next(done, CardsActivity.class);
    }

    /** Waits until a request's progress dialog is gone. */
    /** Taps the field until its list dialog opens (its list comes with a request), then picks an item. */
    private static void pick(BaseActivity screen, int field, int item) {
        // Remembers the current alert so a dialog left over from an earlier pick is not taken for
        // the new one.
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Each try first waits for any request dialog to close, then taps again, because the first
        // tap can come before the field's list has loaded. It stops once the latest dialog is a
        // new one and not a progress dialog.
        waitFor(() -> {
            requestDone();
            screen.findViewById(field).performClick();
            Dialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != before && !(latest instanceof ProgressDialog);
        });
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the whole list out and stops a scroll at its end, as a person does. */
    private static void scrollToEnd(ListView list) {
        // Measuring the list 480 wide and 100000 tall lays out every loaded row, so the listener
        // sees that the end of the list has been reached.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000);
        // The app's scroll listener is read from the private AbsListView field. Reporting the idle
        // state is what makes the screen load the next page or show the no-more-data toast.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void cardsListAndDetailsShowMaskedNumberBalanceStatusAndCopyTheNumber() {
        CardsActivity cards = openCards();
        ListView list = list(cards, R.id.samapayCards);
        // Builds the row straight from the adapter, so it can be checked without the list being
        // laid out.
        View first = list.getAdapter().getView(row(cards, FIRST), null, list);
        assertEquals("4000 **** **** 1234", ((TextView) first.findViewById(R.id.card_number)).getText().toString());
        assertEquals("SYP 150000.00", ((TextView) first.findViewById(R.id.card_balance)).getText().toString());
        assertEquals("12/28", ((TextView) first.findViewById(R.id.card_expiry_date)).getText().toString());
        // Shows which drawable resource the status icon came from; the star marks the default
        // card.
        assertEquals(R.drawable.star, shadowOf(((ImageView) first.findViewById(R.id.card_status)).getDrawable()).getCreatedFromResId());

        CardActivity card = openCard(cards, FIRST);
        // The details show all sixteen digits in groups of four, while the list masks the middle
        // eight.
        assertEquals("4000 1234 1234 1234", text(card, R.id.card_number));
        assertEquals("12/28", text(card, R.id.card_expiry));
        assertEquals(card.getString(R.string.asdefault_btn), text(card, R.id.tv_status));
        assertEquals(card.getString(R.string.msg_A), text(card, R.id.card_opposed));
        // Action 7 copies the full number to the clipboard, and action 6 saves the card as
        // card.jpg in the app's files directory.
        card.findViewById(R.id.card_action_7).performClick();
        ClipboardManager clipboard = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(FIRST, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        card.findViewById(R.id.card_action_6).performClick();
        assertTrue(new java.io.File(card.getFilesDir(), "card.jpg").exists());
    }

    @Test
    public void cardActionsAreConfirmedByPinAndTheListShowsTheNewState() throws JSONException {
        CardsActivity cards = openCards();
        // The result title for set-as-default is the button text in upper case.
        cards = act(cards, SECOND, R.id.card_action_1, cards.getString(R.string.setasdefault_btn).toUpperCase());
        // Lambdas need effectively final locals, so each reassigned screen is copied before it is
        // waited on.
        CardsActivity list = cards;
        waitFor(() -> item(list, SECOND).isDefault);
        assertFalse(item(cards, FIRST).isDefault);
        // The server moves the default flag to the second card and clears it on the first.
        assertTrue(card(1).getBoolean("default") && !card(0).getBoolean("default"));

        // Action 2 toggles the card's state: this first press blocks it with status B, and the
        // later press activates it again.
        cards = act(cards, FIRST, R.id.card_action_2, cards.getString(R.string.block_card_nav));
        assertEquals("B", card(0).getString("status"));
        CardsActivity blocked = cards;
        waitFor(() -> item(blocked, FIRST).isBlocked());
        View row = list(cards, R.id.samapayCards).getAdapter().getView(row(cards, FIRST), null, list(cards, R.id.samapayCards));
        // A blocked card's row shows the none drawable in place of the star.
        assertEquals(R.drawable.none, shadowOf(((ImageView) row.findViewById(R.id.card_status)).getDrawable()).getCreatedFromResId());

        cards = act(cards, FIRST, R.id.card_action_2, cards.getString(R.string.active_card_nav));
        CardsActivity active = cards;
        waitFor(() -> item(active, FIRST).active);

        // Action 5 sends the PIN, and the server records that it was sent.
        cards = act(cards, FIRST, R.id.card_action_5, cards.getString(R.string.pin_btn));
        assertTrue(card(0).getBoolean("pinSent"));
        int[] actions = {R.id.card_action_8, R.id.card_action_9, R.id.card_action_10};
        int[] titles = {R.string.stolen_card_nav, R.string.damaged_card_nav, R.string.withdrawal_card_nav};
        String[] states = {"S", "D", "W"};
        // Action 8 is applied to FIRST, while actions 9 and 10 are applied to SECOND. The server
        // must store S, D and then W on the card each action went to.
        for (int i = 0; i < 3; i++) {
            cards = act(cards, i == 0 ? FIRST : SECOND, actions[i], cards.getString(titles[i]));
            assertEquals(states[i], card(i == 0 ? 0 : 1).getString("status"));
        }
        CardsActivity last = cards;
        // After the last action the second card counts as blocked in the list.
        waitFor(() -> item(last, SECOND).isBlocked());
        CardActivity stolen = openCard(cards, FIRST);
        // The first card, reported stolen, now shows the msg_S opposition message in its details.
        assertEquals(stolen.getString(R.string.msg_S), text(stolen, R.id.card_opposed));
    }

    @Test
    public void wrongPinShowsTheServerErrorAndLeavesTheCard() throws JSONException {
        CardActivity card = openCard(openCards(), FIRST);
        card.findViewById(R.id.card_action_2).performClick();
        PinActivity pin = next(card, PinActivity.class);
        // 9999 differs from the login PIN, so the server refuses it with err_055. No result screen
        // starts, and the card stays active on the server.
        pin(pin, "9999");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertEquals(pin.getString(R.string.err_055),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(pin).getNextStartedActivity());
        assertTrue(card(0).getBoolean("active"));
    }

    @Test
    public void transactionsPageToTheEndAndOneShowsItsDetails() {
        CardActivity card = openCard(openCards(), FIRST);
        card.findViewById(R.id.card_action_3).performClick();
        CardTransactionsActivity transactions = next(card, CardTransactionsActivity.class);
        ListView list = list(transactions, R.id.card_transactions);
        // The first page brings 10 transactions.
        waitFor(() -> list.getAdapter().getCount() == 10);
        // Row 6 is built into the view made for row 0, so the adapter must reset a recycled view's
        // colours. The check expects the amount in the same colour as the date.
        View credit = list.getAdapter().getView(6, list.getAdapter().getView(0, null, list), list);
        assertEquals(((TextView) credit.findViewById(R.id.transaction_date)).getCurrentTextColor(),
                ((TextView) credit.findViewById(R.id.transaction_amount)).getCurrentTextColor());
        scrollToEnd(list);
        // The second page adds the remaining 2 transactions, for 12 in all. Once its request
        // dialog closes, another scroll to the end only shows the no-more-data toast, and the
        // count stays 12.
        waitFor(() -> list.getAdapter().getCount() == 12);
        requestDone();
        scrollToEnd(list);
        assertEquals(transactions.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        assertEquals(12, list.getAdapter().getCount());

        // Index 11 is the last of the 12 rows.
        list.performItemClick(null, 11, 11);
        CardTransactionActivity details = next(transactions, CardTransactionActivity.class);
        assertEquals("TRANSFER IN", text(details, R.id.model_subject));
        assertEquals("SYP 7750.00", text(details, R.id.model_amount));
        assertEquals("01/12/2026", text(details, R.id.model_date));
        assertEquals("A10012", text(details, R.id.model_auth_code));
        assertEquals("600034500012", text(details, R.id.model_rrn));
        assertEquals("SYP 0.00", text(details, R.id.model_commission));
    }

    @Test
    public void aPagePastTheLastAddsNothingAndStopsPaging() throws JSONException {
        // Index 11 is removed before 10 so that both removals hit the intended entries. This
        // leaves exactly 10 transactions, one full page.
        card(0).getJSONArray("transactions").remove(11);
        card(0).getJSONArray("transactions").remove(10);
        CardActivity card = openCard(openCards(), FIRST);
        card.findViewById(R.id.card_action_3).performClick();
        CardTransactionsActivity transactions = next(card, CardTransactionsActivity.class);
        ListView list = list(transactions, R.id.card_transactions);
        waitFor(() -> list.getAdapter().getCount() == 10);
        requestDone();
        scrollToEnd(list);
        // The page past the last returns nothing, which the repository reports as a transaction
        // count of 0. The list keeps its 10 rows, and the next scroll shows the toast.
        waitFor(() -> AccountRepository.getInstance().transactionCount == 0);
        requestDone();
        assertEquals(10, list.getAdapter().getCount());
        scrollToEnd(list);
        assertEquals(transactions.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newCardIsChosenReviewedConfirmedAndListed() throws JSONException {
        CardsActivity cards = openCards();
        // The toolbar's first menu item opens card creation.
        shadowOf(cards).clickMenuItem(R.id.toolbar_menu_1);
        CardNewCreateActivity create = next(cards, CardNewCreateActivity.class);
        pick(create, R.id.et_model_card_type, 0);
        pick(create, R.id.model_card_product, 1);
        pick(create, R.id.model_account_program, 0);
        // Choosing the product again clears the account program, so the program has to be picked a
        // second time.
        pick(create, R.id.model_card_product, 1);
        assertEquals("", text(create, R.id.model_account_program));
        pick(create, R.id.model_account_program, 0);
        pick(create, R.id.model_currency, 1);
        // Picking currency index 1 resets the default top-up amount to zero in that currency.
        assertEquals("USD 0.00", text(create, R.id.model_default_topup_amount));
        type(create, R.id.model_name_to_be_printed, "Alice Web");
        type(create, R.id.model_default_topup_amount, "USD 500.00");
        create.findViewById(R.id.btn_continue).performClick();

        CardNewCreateConfirmationActivity review = next(create, CardNewCreateConfirmationActivity.class);
        assertEquals("Virtual Gold", text(review, R.id.tv_model_card_product));
        review.findViewById(R.id.btn_confirm).performClick();
        PinActivity pin = next(review, PinActivity.class);
        pin(pin, "1234");
        CardAction4Activity done = next(pin, CardAction4Activity.class);
        assertEquals("Personal program", text(done, R.id.tv_model_account_program));
        assertEquals("USD", text(done, R.id.tv_model_default_currency));
        done.findViewById(R.id.btn_done).performClick();

        CardsActivity list = next(done, CardsActivity.class);
        // A count of 3 means the new card is listed; the server appends it as the third entry of
        // the cards array.
        waitFor(() -> list(list, R.id.samapayCards).getAdapter().getCount() == 3);
        JSONObject added = card(2);
        // The typed print name is stored in upper case, both on the server and on the listed card.
        assertEquals("ALICE WEB", added.getString("holder"));
        assertEquals("V", added.getString("type"));
        assertEquals("VGOLD", added.getString("product"));
        assertEquals("PRG01", added.getString("program"));
        assertEquals("USD", added.getString("currency"));
        assertEquals("ALICE WEB", item(list, added.getString("number")).card.getName());
    }

    @Test
    public void restrictionsOpenFromTheCardDetails() {
        CardActivity card = openCard(openCards(), FIRST);
        card.findViewById(R.id.card_action_4).performClick();
        next(card, CardRestrictionActivity.class);
    }

    @Test
    public void ecommerceCardIsBoughtWithACardAfterReviewAndPin() throws JSONException {
        CardsActivity cards = openCards();
        cards.findViewById(R.id.btn_create_vitual_card).performClick();
        EcommerceCard form = next(cards, EcommerceCard.class);
        // The denominations arrive by request and must be loaded before their dialog can list
        // them.
        waitFor(() -> AccountRepository.getInstance().denominations.size() == 2);
        pick(form, R.id.denomination_id, 0);
        type(form, R.id.fnametxt, "Alice");
        type(form, R.id.lastnametxt, "Haddad");
        type(form, R.id.name_on_card, "ALICE HADDAD");
        type(form, R.id.phone1, "+963933111222");
        type(form, R.id.phone2, "+963933111222");
        type(form, R.id.amount, "10000");
        // The paying card is picked at FIRST's list row, so the picker is assumed to order cards
        // as the list does.
        pick(form, R.id.et_model_cardNumber, row(cards, FIRST));
        form.findViewById(R.id.btn_continue).performClick();

        EcommerceCardConfirm review = next(form, EcommerceCardConfirm.class);
        assertEquals("Online shopping", text(review, R.id.t1));
        // The review shows the amount with grouping separators and two decimals, followed by the
        // currency.
        assertEquals("10,000.00 SYP", text(review, R.id.amount));
        review.findViewById(R.id.btn_confirm).performClick();
        PinActivity pin = next(review, PinActivity.class);
        pin(pin, "1234");
        EcommerceCard4 done = next(pin, EcommerceCard4.class);
        assertEquals("+963933111222", text(done, R.id.mnumber));

        // The first card's balance drops from 150000 by the 10000 paid, leaving 140000.
        assertEquals(140000.0, card(0).getDouble("balance"), 0.001);
        JSONObject bought = server.wallet.user("alice").getJSONArray("ecommerceCards").getJSONObject(0);
        assertEquals("EC1", bought.getString("denomination"));
        assertEquals(FIRST, bought.getString("paidWith"));
    }
}
