/*
 * Drives the customer app's payments menu and its payment flows through the real activities under
 * Robolectric, from login to the receipt, and checks both the screens and what the wallet server
 * recorded. Each flow test goes through paymentsMenu and option to a form, fills it with pick and
 * type, then uses pin, which confirms, enters the PIN and returns the receipt screen. Server
 * checks read Alice's lists in the wallet data through list and lastPayment, and her first card's
 * balance, which the five flow tests each expect to drop from 150000 by what they paid. The last
 * tests open PinActivity directly, after putting a beneficiary, cheque or cash request in the
 * AppState singleton, and wait for the matching server record.
 */
package ma.s2m.samapay.customer.activities.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.model.AccountRepository;
import app.model.Account;
import app.model.AppState;
import app.model.Beneficiary;
import app.model.CashRequest;
import app.model.CheckData;
import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.WalletTest;
import ma.s2m.samapay.customer.activities.card.BillerBillsActivity;
import ma.s2m.samapay.customer.activities.global.PinActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;
import ma.s2m.samapay.customer.config.AppConstants;

/** The payments menu and the older payment flows, from login to the receipt, against the wallet stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest extends WalletTest {
    /**
     * Card number put on the Account that account() builds for the cheque and cash requests.
     */
    private static final String CARD = "4000123412341234";

    /** Logged in, the cards loaded, then the drawer's Payments item. */
    private PaymentInitActivity paymentsMenu() {
        homeActivity home = login();
        // Waits until both of Alice's cards are in the repository, so the menu opens only after
        // the home screen's card load has finished.
        waitFor(() -> AccountRepository.getInstance().cards.size() == 2);
        // Calls the drawer's item handler directly instead of tapping the drawer, with the
        // Payments item looked up in the navigation view's menu.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_item_payments));
        PaymentInitActivity menu = next(home, PaymentInitActivity.class);
        // Runs pending main-looper work so the options list is built before callers index into its
        // children.
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /**
     * Taps the option row at that position and returns the screen it starts; the tests show the
     * order 0 bill, 1 top-up, 2 voucher, 3 loan, 4 send money.
     */
    private static <T extends Activity> T option(PaymentInitActivity menu, int position, Class<T> screen) {
        ((LinearLayout) menu.findViewById(R.id.options_list)).getChildAt(position).performClick();
        return next(menu, screen);
    }

    /** Opens a picker by its field and picks an item of the list dialog. */
    private static void pick(Activity screen, int field, int item) {
        screen.findViewById(field).performClick();
        // Clicks an item of whatever alert dialog is latest, so it relies on the tap having just
        // opened a list dialog; a tap that opened nothing would click an older one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * Used by every flow after its confirmation screen: confirm, type the PIN on the PinActivity
     * that opens, validate, then return the receipt of the given class.
     */
    private static <T extends Activity> T pin(Activity confirm, Class<T> receipt) {
        confirm.findViewById(R.id.btn_confirm).performClick();
        PinActivity pin = next(confirm, PinActivity.class);
        type(pin, R.id.pin, "1234");
        pin.findViewById(R.id.btn_validate).performClick();
        return next(pin, receipt);
    }

    /** Alice's list of that name in the wallet's data, empty while she has none. */
    private JSONArray list(String key) {
        // optJSONArray gives null when Alice has no entry under that key, and the fallback turns
        // that into an empty array so callers can still use length() and optJSONObject.
        JSONArray list = server.wallet.data.optJSONObject(key).optJSONArray("alice");
        return list != null ? list : new JSONArray();
    }

    private JSONObject lastPayment() {
        // On an empty list the index is -1 and optJSONObject returns null, which waitForPayment
        // checks before reading the code.
        return list("payments").optJSONObject(list("payments").length() - 1);
    }

    private double balance() throws Exception {
        // Balance of Alice's first card as the server holds it, the card whose debit each flow
        // test checks.
        return server.wallet.user("alice").getJSONArray("cards").getJSONObject(0).getDouble("balance");
    }

    @Test
    public void paymentsMenuOffersBillTopUpVoucherLoanAndSendMoney() {
        PaymentInitActivity menu = paymentsMenu();
        // Five options, one per flow; opening position 2 checks that it leads to the voucher
        // screen.
        assertEquals(5, ((LinearLayout) menu.findViewById(R.id.options_list)).getChildCount());
        option(menu, 2, Evoucher1Activity.class);
    }

    @Test
    public void billPaymentOfTheChosenOfTwoBillsToReceipt() throws Exception {
        // a biller of a category the list does not hold is read past, and the list is kept
        server.wallet.data.getJSONArray("billers").put(new JSONObject().put("category", "09").put("id", "WATR01")
                .put("name", "City Water").put("type", "F").put("refHint", "Account number").put("currency", "SYP"));
        // With the extra biller, the repository should end up with three biller items, the added
        // one last.
        BillPayment1Activity bill = option(paymentsMenu(), 0, BillPayment1Activity.class);
        waitFor(() -> AccountRepository.getInstance().billerItems.size() == 3);
        assertEquals("WATR01", AccountRepository.getInstance().billerItems.get(2).billerId);
        // First category, then its first biller, whose reference hint the next assertion reads
        // from the layout.
        pick(bill, R.id.et_model_cat_biller, 0);
        pick(bill, R.id.et_model_biller, 0);
        assertEquals("Meter number", ((TextInputLayout) bill.findViewById(R.id.et_model_bill_ref_hint)).getHint().toString());
        type(bill, R.id.et_model_bill_number, "E000123456");
        bill.findViewById(R.id.btn_continue).performClick();
        BillerBillsActivity bills = next(bill, BillerBillsActivity.class);
        waitFor(() -> AccountRepository.getInstance().bills.size() == 2);
        ListView list = bills.findViewById(R.id.biller_bills);
        // Clicks the second of the two bills the biller returns; afterwards the server shows it as
        // the bill at index 3 of Alice's list paid, while index 0 stays unpaid.
        list.performItemClick(null, 1, 1);
        BillPayment2Activity confirm = next(bills, BillPayment2Activity.class);
        assertEquals("City Power", text(confirm, R.id.model_biller));
        BillPayment4Activity receipt = pin(confirm, BillPayment4Activity.class);
        assertEquals("SYP 4700.00", text(receipt, R.id.tv_model_amount));
        JSONObject payment = lastPayment();
        assertEquals("143", payment.getString("code"));
        assertEquals(payment.getString("reference"), text(receipt, R.id.tv_model_transaction_id));
        // The debit equals the bill amount: 150000 - 4700 = 145300, with the receipt showing SYP
        // 4700.00.
        assertEquals(150000 - 4700, balance(), 0.001);
        assertEquals(4700, list("bills").getJSONObject(3).getDouble("paid"), 0.001);
        assertEquals(0, list("bills").getJSONObject(0).getDouble("paid"), 0.001);
    }

    @Test
    public void topUpWithItsFeeToReceipt() throws Exception {
        Etopup1Activity topUp = option(paymentsMenu(), 1, Etopup1Activity.class);
        waitFor(() -> AccountRepository.getInstance().operators.size() == 2);
        pick(topUp, R.id.model_operator, 0);
        // The third amount entry opens a dialog with an input for another amount, which the next
        // lines fill with 500 and confirm.
        pick(topUp, R.id.model_amount, 2);
        AlertDialog other = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) other.findViewById(R.id.emet_other_amount)).setText("500");
        other.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper so the amount field shows the confirmed value before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Otheramount [SYP 500.00]", text(topUp, R.id.model_amount));
        pick(topUp, R.id.model_amount, 0);
        type(topUp, R.id.model_phone, "+963933444555");
        // Keeps the current dialog so the wait below can tell the fee dialog apart from it.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        topUp.findViewById(R.id.btn_continue).performClick();
        // Waits past the progress dialog of the fee request to the dialog that shows the fee.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != picker
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog fee = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(topUp.getString(R.string.fessetopup) + " 25.00", ((TextView) fee.findViewById(android.R.id.message)).getText().toString());
        fee.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Etopup2Activity confirm = next(topUp, Etopup2Activity.class);
        // Total is amount plus fee, 500 + 25 = 525, which is also the debit: 150000 to 149475.
        assertEquals("SYP 525.00", text(confirm, R.id.tv_model_total_amount));
        Etopup4Activity receipt = pin(confirm, Etopup4Activity.class);
        assertEquals("525.00 SYP", text(receipt, R.id.amount));
        JSONObject payment = lastPayment();
        assertEquals("+963933444555", payment.getString("phone"));
        assertEquals(payment.getString("reference"), text(receipt, R.id.referencecode));
        assertEquals(150000 - 525, balance(), 0.001);
    }

    @Test
    public void voucherToReceipt() throws Exception {
        Evoucher1Activity voucher = option(paymentsMenu(), 2, Evoucher1Activity.class);
        assertEquals(voucher.getString(R.string.evoucher_nav), voucher.getTitle().toString());
        waitFor(() -> AccountRepository.getInstance().operators.size() == 2);
        pick(voucher, R.id.model_operator, 0);
        // The second amount gives 1000, shown on the receipt and debited: 150000 to 149000.
        pick(voucher, R.id.model_amount, 1);
        type(voucher, R.id.model_memo, "gift");
        voucher.findViewById(R.id.btn_continue).performClick();
        Evoucher4Activity receipt = pin(next(voucher, Evoucher2Activity.class), Evoucher4Activity.class);
        assertEquals("1,000.00 SYP", text(receipt, R.id.amount));
        JSONObject payment = lastPayment();
        assertEquals("gift", payment.getString("memo"));
        assertEquals(payment.getString("reference"), text(receipt, R.id.referencecode));
        assertEquals(150000 - 1000, balance(), 0.001);
    }

    @Test
    public void loanRepaymentToItsReceipt() throws Exception {
        LoanPayment1Activity loan = option(paymentsMenu(), 3, LoanPayment1Activity.class);
        type(loan, R.id.model_loan_number, "LN00042");
        type(loan, R.id.model_amount, "5000");
        type(loan, R.id.model_memo, "May");
        loan.findViewById(R.id.btn_continue).performClick();
        LoanPayment4Activity receipt = pin(next(loan, LoanPayment2Activity.class), LoanPayment4Activity.class);
        assertEquals("LN00042", text(receipt, R.id.model_loan_number));
        assertEquals(receipt.getString(R.string.msg_payment_done), text(receipt, R.id.transaction_status));
        assertEquals(lastPayment().getString("reference"), text(receipt, R.id.model_rrn));
        // The repayment lands on the bill at index 2 of Alice's bills, which the test expects at
        // 25000 paid after this 5000.
        assertEquals(25000, server.wallet.data.getJSONObject("bills").getJSONArray("alice").getJSONObject(2).getDouble("paid"), 0.001);
        assertEquals(150000 - 5000, balance(), 0.001);
    }

    @Test
    public void sendMoneyToAnAgentToItsReceipt() throws Exception {
        SendPayment1Activity send = option(paymentsMenu(), 4, SendPayment1Activity.class);
        type(send, R.id.model_agent_number, "0944777888");
        // A decimal amount: the record and the debit keep the fraction, 150000 - 1500.50 =
        // 148499.50.
        type(send, R.id.model_amount, "1500.50");
        type(send, R.id.model_memo, "rent");
        send.findViewById(R.id.btn_continue).performClick();
        SendPayment4Activity receipt = pin(next(send, SendPayment2Activity.class), SendPayment4Activity.class);
        assertEquals(receipt.getString(R.string.send_payment_nav), receipt.getTitle().toString());
        assertEquals(receipt.getString(R.string.msg_payment_done), text(receipt, R.id.transaction_status));
        JSONObject payment = lastPayment();
        assertEquals("110", payment.getString("code"));
        assertEquals("0944777888", payment.getString("phone"));
        assertEquals(1500.50, payment.getDouble("amount"), 0.001);
        assertEquals(payment.getString("reference"), text(receipt, R.id.model_rrn));
        assertEquals(150000 - 1500.50, balance(), 0.001);
    }

    /** Logged in, then PinActivity for the service, as a screen of that service would open it. */
    private void pinFor(String service) {
        login();
        // The tests show the service extra chooses the request sent after validation, since each
        // service below leads to a different server record.
        Intent intent = new Intent().putExtra(AppConstants.extraNav, "PIN").putExtra(AppConstants.extraService, service);
        // Built directly with the intent, so the request's data must already sit in AppState
        // before this call.
        PinActivity pin = Robolectric.buildActivity(PinActivity.class, intent).setup().get();
        type(pin, R.id.pin, "1234");
        pin.findViewById(R.id.btn_validate).performClick();
    }

    private static Account account() {
        // Only the number is set, which is all the cheque and cash tests put on the account.
        Account account = new Account();
        account.number = CARD;
        return account;
    }

    @Test
    public void pinAddsABeneficiary() throws Exception {
        Beneficiary beneficiary = new Beneficiary();
        beneficiary.number = "0955123123";
        beneficiary.name = "Lina";
        beneficiary.type = "1";
        // Alice starts with one beneficiary, so the new one is expected at index 1 once the list
        // holds two.
        AppState.getInstance().beneficiary = beneficiary;
        pinFor("beneficiaryadd");
        waitFor(() -> list("beneficiaries").length() == 2);
        assertEquals("0955123123", list("beneficiaries").getJSONObject(1).getString("number"));
    }

    @Test
    public void pinDeletesABeneficiary() throws Exception {
        Beneficiary beneficiary = new Beneficiary();
        beneficiary.name = "Rami";
        // Only the name is set, yet the wait expects Alice's list to become empty.
        AppState.getInstance().beneficiary = beneficiary;
        pinFor("beneficiarydelete");
        waitFor(() -> list("beneficiaries").length() == 0);
    }

    private void waitForPayment(String code) {
        // Waits until the last payment record carries that code; the null check covers an empty
        // list.
        waitFor(() -> lastPayment() != null && lastPayment().optString("code").equals(code));
    }

    @Test
    public void pinOrdersAChequeBook() throws Exception {
        CheckData check = new CheckData();
        check.account = account();
        check.checkNumber = "1001";
        check.checkCount = "25";
        AppState.getInstance().checkInfo = check;
        pinFor("checknew");
        // The order is matched by its code and then by the cheque count it carries.
        waitForPayment("230");
        assertEquals("25", lastPayment().getString("count"));
    }

    @Test
    public void pinStopsACheque() throws Exception {
        CheckData check = new CheckData();
        check.account = account();
        check.checkNumber = "1007";
        check.reason = "lost";
        AppState.getInstance().checkInfo = check;
        pinFor("checkstop");
        // Matched by code, then by the stop reason the request carried.
        waitForPayment("231");
        assertEquals("lost", lastPayment().getString("reason"));
    }

    @Test
    public void pinRequestsCash() throws Exception {
        CashRequest cash = new CashRequest();
        cash.account = account();
        cash.amount = 12.5;
        cash.currency = "SYP";
        cash.description = "branch";
        AppState.getInstance().cashRequest = cash;
        pinFor("cashrequest");
        waitForPayment("120");
        // The amount keeps its fraction, 12.5, in the server record.
        assertEquals(12.5, lastPayment().getDouble("amount"), 0.001);
    }
}
