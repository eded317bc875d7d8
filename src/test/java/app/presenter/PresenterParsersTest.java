/*
 * Robolectric tests that feed hand-built server answers to the parsers of CardTask, BillTask,
 * ServiceRequestTask, ServiceRequestTask2 and EnrollmentRequestTask and check what ends up in
 * AccountRepository or is returned. Answers are built from three helpers: field writes tag, length
 * and value, with a 5-digit length for LONG_TAGS and 3 digits otherwise; element writes items
 * inside list fields; pad fills fixed-width record columns. Each test starts from a cleared
 * repository and a constructed LoginActivity passed to each task. tearDown removes the payment
 * request that the bill test puts in AppState.
 */
package app.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.joda.money.CurrencyUnit;
import org.joda.money.Money;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model.AccountRepository;
import app.model.AppState;
import app.model.PaymentRequest;
import app.model.BillDetails;
import app.model.BillerItem;
import app.model.CardAccount;
import app.model.CurrencyRecord;
import ma.s2m.samapay.customer.activities.offline.LoginActivity;

/**
 * Robolectric provides the Android classes, so the activity and its resources work on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenterParsersTest {

    /** RequestMessageBuilder.longLengthTags: these answer tags carry a 5-digit length, all others 3 digits. */
    private static final List<String> LONG_TAGS = Arrays.asList("501", "505", "512", "517", "532", "536",
            "700", "720", "701", "721", "702", "722", "703", "723", "704", "724", "705", "725", "480");

    private LoginActivity activity;

    @Before
    public void setUp() {
        // The repository is shared static state; clearing it keeps the cards or bills of one test
        // out of the next.
        AccountRepository.clear();
        // get() only constructs the activity; no lifecycle method such as onCreate runs.
        activity = Robolectric.buildActivity(LoginActivity.class).get();
    }

    @After
    public void tearDown() {
        // AppState is a singleton, so the request set in the bill test would otherwise outlive it.
        AppState.getInstance().paymentRequest = null;
    }

    /** One answer field: tag, its length (5 or 3 digits), value. */
    private static String field(String tag, String value) {
        // Example: field("039", "000") gives "039003000", and field("501", "ABCDE") gives
        // "50100005ABCDE".
        return tag + String.format(LONG_TAGS.contains(tag) ? "%05d" : "%03d", value.length()) + value;
    }

    /** One element inside a list field: tag (not checked), 3-digit length, value. */
    private static String element(String tag, String value) {
        return tag + String.format("%03d", value.length()) + value;
    }

    private static String pad(String text, int width) {
        // Left-justifies the text and fills it with spaces to width. Longer text is not cut, and
        // it would shift every later column.
        return String.format("%-" + width + "s", text);
    }

    /** 104: number 16, expiry 4, holder 25, card number 10, status, type, category, flag, sign, amount 12, currency 3, 1. */
    private static String card(String number, String expiry, String cardNumber, String flag, String sign, String amount,
                               String currency) {
        // Each record is 76 characters. "AP2" supplies status A, type P and category 2 at once,
        // and the trailing space fills the last column.
        return pad(number, 16) + expiry + pad("ALI HASSAN", 25) + pad(cardNumber, 10) + "AP2" + flag + sign + amount
                + currency + " ";
    }

    @Test
    public void cardListPutsActiveCardsFirstWithSignedBalancesAndReadsPrograms() {
        // Only the first card has flag "0", and the test expects it last and inactive; the others
        // keep their input order. Sign "D" gives a negative balance. The short number "40007777"
        // is padded to 16 and expected back without the padding.
        String cards = card("4000111122223333", "2612", "C000000001", "0", "C", "000000150.00", "SYP")
                + card("4000444455556666", "2701", "C000000002", "1", "D", "000000075.50", "USD")
                + card("40007777", "2802", "C3", "1", "C", "000001000.00", "SYP");
        // Each program record is 155 characters: code 10, a "-" separator, title 44 and
        // description 100, with the padding expected trimmed.
        String programs = pad("GOLD", 10) + "-" + pad("Gold card", 44) + pad("For frequent travellers", 100)
                + pad("CLASSIC", 10) + "-" + pad("Classic card", 44) + pad("Everyday payments", 100);

        new CardTask(activity).parseCards(field("039", "000") + field("104", cards) + field("105", programs));

        AccountRepository repository = AccountRepository.getInstance();
        assertEquals(3, repository.cards.size());
        CardAccount first = repository.cards.get(0);
        assertEquals("C000000002", first.cardNumber);
        assertEquals("4000444455556666", first.card.getNumber());
        assertEquals("ALI HASSAN", first.card.getName());
        assertEquals("2701", new SimpleDateFormat("yyMM").format(first.card.getExpiryDate()));
        assertEquals("A", first.status);
        assertEquals("P", first.type);
        assertEquals("2", first.category);
        assertEquals(Money.parse("USD -75.50"), first.balance);
        assertEquals("40007777", repository.cards.get(1).card.getNumber());
        assertEquals(Money.parse("SYP 1000.00"), repository.cards.get(1).balance);
        CardAccount inactive = repository.cards.get(2);
        assertEquals("C000000001", inactive.cardNumber);
        assertFalse(inactive.active);
        assertEquals(Money.parse("SYP 150.00"), inactive.balance);
        // activeCards holds only the flag "1" cards, as the same objects found in cards.
        assertEquals(Arrays.asList(first, repository.cards.get(1)), repository.activeCards);

        assertEquals(2, repository.cardPrograms.size());
        assertEquals("GOLD", repository.cardPrograms.get(0).code);
        assertEquals("Gold card", repository.cardPrograms.get(0).title);
        assertEquals("For frequent travellers", repository.cardPrograms.get(0).description);
        assertEquals("CLASSIC", repository.cardPrograms.get(1).code);
        assertEquals("Everyday payments", repository.cardPrograms.get(1).description);
    }

    /** 184+185: reference 10, sign, issue 8, service 40, customer 40, due 8, total 12, currency, paid at 14, paid 12, currency. */
    private static String bill(String reference, String total, String paidAt, String paid) {
        return pad(reference, 10) + "+" + "20260105" + pad("WATER", 40) + pad("ALI HASSAN", 40) + "20260131" + total
                + "SYP" + pad(paidAt, 14) + paid + "SYP";
    }

    @Test
    public void billsReadHeaderOnlineBillAndRecordsSplitOverTwoFields() {
        // Bills are parsed with a payment request in AppState whose bill reference is "-01";
        // tearDown removes it again.
        AppState.getInstance().paymentRequest = new PaymentRequest();
        AppState.getInstance().paymentRequest.bill.billRef = "-01";
        // Header columns are 8, 8, 12, 12 and 1 wide. As the asserts below show, "00000010" is
        // read as min total 10.00, "00000500" as max total 500.00, the 12-digit ones as min and
        // max due 1000.00 and 50000.00, and "1" as the status.
        String header = "00000010" + "00000500" + "000000001000" + "000000050000" + "1";
        // Online bill: total 15, amount 15, reference 20 and currency 3.
        String online = "000000000250.00" + "000000000100.00" + pad("REF-778899", 20) + "SYP";
        // Each bill record is 151 characters, so two records make 302. Splitting at 200 puts the
        // second record partly in 184 and partly in 185, which checks that the parser joins both
        // fields before cutting records.
        String records = bill("B000000001", "000000100.00", "20260110093000", "000000040.00")
                + bill("B000000002", "000000020.00", "", "000000000.00");

        new BillTask(activity).parseBills(field("039", "000") + field("112", header) + field("187", online)
                + field("184", records.substring(0, 200)) + field("185", records.substring(200)));

        List<BillDetails> bills = AccountRepository.getInstance().bills;
        assertEquals(3, bills.size());
        BillDetails first = bills.get(0);
        // The online bill from 187 comes first with type "O"; the 184/185 records follow with type
        // "F".
        assertEquals("O", first.billType);
        assertEquals("REF-778899", first.billNumber);
        assertEquals(Money.parse("SYP 250.00"), first.totalAmount);
        assertEquals(Money.parse("SYP 100.00"), first.amount);
        assertEquals(Money.parse("SYP 10.00"), first.minTotal);
        assertEquals(Money.parse("SYP 500.00"), first.maxTotal);
        assertEquals("1", first.status);

        BillDetails paid = bills.get(1);
        assertEquals("F", paid.billType);
        assertEquals("B000000001", paid.billNumber);
        assertEquals("05/01/2026", paid.issueDate);
        assertEquals("WATER", paid.serviceName);
        assertEquals("ALI HASSAN", paid.customerName);
        assertEquals("31/01/2026", paid.dueDate);
        assertEquals("10/01/2026 09:30:00", paid.paymentTime);
        // Remaining is total minus paid: 100.00 - 40.00 = 60.00.
        assertEquals(Money.parse("SYP 60.00"), paid.remainingAmount);
        BillDetails unpaid = bills.get(2);
        assertEquals("B000000002", unpaid.billNumber);
        // A paid-at column of 14 spaces gives a null payment time.
        assertNull(unpaid.paymentTime);
        assertEquals(Money.parse("SYP 20.00"), unpaid.remainingAmount);
        assertEquals(Money.parse("SYP 1000.00"), unpaid.minDue);
        assertEquals(Money.parse("SYP 50000.00"), unpaid.maxDue);
    }

    @Test
    public void billerCategoriesThenBillersMatchedOnCategoryCode() {
        ServiceRequestTask task = new ServiceRequestTask(activity);
        // 501 is a long tag, so its list gets a 5-digit length, while the elements inside use 3
        // digits. 502 carries the count 2, followed by pairs of code 503 and name 504.
        task.parseBillerCodes(field("039", "000") + field("501", element("502", "2")
                + element("503", "10") + element("504", "Electricity")
                + element("503", "20") + element("504", "Water")));
        assertEquals(2, AccountRepository.getInstance().billerCodes.size());
        assertEquals("20", AccountRepository.getInstance().billerCodes.get(1).code);
        assertEquals("Water", AccountRepository.getInstance().billerCodes.get(1).name);

        // Codes are parsed first on the same task because join transactions are matched on their
        // 507 code against billerCodes in the repository: "20" finds Water and "10" Electricity.
        // Each item has the six elements 507 to 512.
        task.parseJoinTransactions(field("039", "000") + field("505", element("506", "2")
                + element("507", "20") + element("508", "0933111222") + element("509", "1500.00")
                + element("510", "U") + element("511", "x") + element("512", "20260110")
                + element("507", "10") + element("508", "77001") + element("509", "25.50")
                + element("510", "P") + element("511", "y") + element("512", "20251231")));

        List<BillerItem> billers = AccountRepository.getInstance().billerItems;
        assertEquals(2, billers.size());
        assertEquals("20", billers.get(0).biller.code);
        assertEquals("Water", billers.get(0).biller.name);
        assertEquals("0933111222", billers.get(0).billerId);
        // These expectations fix which element fills each BillerItem field: 508 billerId, 509
        // name, 510 billerType and 512 currency; 511 is not checked.
        assertEquals("1500.00", billers.get(0).name);
        assertEquals("U", billers.get(0).billerType);
        assertEquals("20260110", billers.get(0).currency);
        assertEquals("Electricity", billers.get(1).biller.name);
        assertEquals("77001", billers.get(1).billerId);
        assertEquals("P", billers.get(1).billerType);
        assertEquals("20251231", billers.get(1).currency);
    }

    @Test
    public void currencyListDropsRecordWhoseNumericCodeDoesNotMatch() {
        // Each record is 46 characters: numeric code 3, name 40 and alphabetic code 3. 760, 840
        // and 978 are the ISO 4217 numbers of SYP, USD and EUR. "999" with EUR does not match, so
        // that record is dropped and the later 978 Euro is kept.
        String records = "760" + pad("Syrian Pound", 40) + "SYP" + "840" + pad("US Dollar", 40) + "USD"
                + "999" + pad("Euro", 40) + "EUR" + "978" + pad("Euro", 40) + "EUR";

        List<CurrencyRecord> currencies = new ServiceRequestTask2(activity)
                .parseCurrencyList(field("039", "000") + field("194", records));

        assertEquals(3, currencies.size());
        assertEquals(CurrencyUnit.of("SYP"), currencies.get(0).currency);
        assertEquals("Syrian Pound", currencies.get(0).name);
        assertEquals(CurrencyUnit.USD, currencies.get(1).currency);
        assertEquals("US Dollar", currencies.get(1).name);
        assertEquals(CurrencyUnit.EUR, currencies.get(2).currency);
        assertEquals("Euro", currencies.get(2).name);
    }

    @Test
    public void enrollmentFieldIsFoundAfterALongTagAndKeptUntrimmed() {
        // 501 carries a 5-digit length, so a reader that took 3 digits would lose track of where
        // 113 starts; the 113 value ends in spaces to check they are kept.
        String answer = field("039", "000") + field("501", "ABCDE") + field("113", "0933111222  ") + field("135", "xyz");

        String value = new EnrollmentRequestTask(activity).extractEnrollmentField(answer);

        assertEquals("0933111222  ", value);
        // Confirms that the helper wrote the long form, so the test really exercises skipping a
        // 5-digit length.
        assertTrue(answer.contains("50100005ABCDE"));
    }
}
