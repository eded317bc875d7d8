/*
 * Builds merchant QR payloads as tag-length-value strings, feeds them to the scanner screen and
 * follows confirm, PIN and receipt, checking the merchant and card balances on the test server.
 * tlv and DATA make the payload up to the CRC tag "6304", and each test appends CrcUtils.calculate
 * over the exact string it scans, or a wrong checksum. scan logs in, opens the scanner from home,
 * empties the queue of started screens and delivers one code. deliver can be called again on the
 * same screen to send later frames.
 */
package ma.s2m.samapay.customer.activities.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.model.AccountRepository;
import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.WalletTest;
import ma.s2m.samapay.customer.activities.global.PinActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;
import ma.s2m.samapay.customer.utils.CrcUtils;

@RunWith(RobolectricTestRunner.class)
public class QrPaymentJobTest extends WalletTest {

    /**
     * Tag, then the value's length padded to two digits, then the value: tlv("54", "12.50") gives
     * "540512.50", and template 62 holds 9 + 14 = 23 characters, so it starts "6223". A value of
     * 100 characters or more would get a three-digit length, so values stay under 100.
     */
    private static String tlv(String tag, String value) {
        return tag + String.format(Locale.US, "%02d", value.length()) + value;
    }

    /** A merchant code for 12.50 SYP (760) up to its CRC tag; template 62 holds its own 01 and 02. */
    private static final String DATA = tlv("00", "01") + tlv("01", "12") + tlv("02", "4111222233") + tlv("26", "MRC0000012345")
            + tlv("27", "M0001") + tlv("52", "5411") + tlv("53", "760") + tlv("54", "12.50") + tlv("58", "SY")
            + tlv("59", "Damascus Grocery") + tlv("60", "0112223344") + tlv("62", tlv("01", "INV77") + tlv("02", "0999888777"))
            + "6304";

    private static void deliver(QRCodeScannerActivity scanner, String code) {
        // Runs pending main-looper work before the frame arrives; the scanner view is then taken
        // as the content view's first child, and deliverResult hands it the text as a decoded
        // frame.
        shadowOf(Looper.getMainLooper()).idle();
        ((ZXingScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0)).deliverResult(code);
    }

    private QRCodeScannerActivity scan(String code) {
        homeActivity home = login();
        // The confirm screen's account picker needs both cards loaded.
        waitFor(() -> AccountRepository.getInstance().cards.size() == 2);
        home.findViewById(R.id.img_qr_code).performClick();
        QRCodeScannerActivity scanner = next(home, QRCodeScannerActivity.class);
        // Drops the screen's camera permission requests
        while (shadowOf(scanner).getNextStartedActivity() != null) ;
        deliver(scanner, code);
        return scanner;
    }

    @Test
    public void scanConfirmAndPinPayTheMerchant() throws Exception {
        // The CRC is computed over DATA including "6304", matching what the scanner checks.
        QrCodeConfirmActivity confirm = next(scan(DATA + CrcUtils.calculate(DATA)), QrCodeConfirmActivity.class);
        assertEquals("Damascus Grocery", text(confirm, R.id.merchant_name));
        assertEquals("0112223344", text(confirm, R.id.merchant_phone));
        assertEquals("4111222233", text(confirm, R.id.merchant_account_id));
        // The 12.50 from tag 54 is shown with three decimals.
        assertEquals("12.500", text(confirm, R.id.transfer_amount));
        assertEquals("SYP", text(confirm, R.id.currency));
        assertEquals("SYP 150000.00", text(confirm, R.id.customer_account));
        // paid from the second of the cards the picker offers
        confirm.findViewById(R.id.customer_account).performClick();
        // The first card is chosen by default; clicking the account opens the picker, and item 1
        // switches to the second card.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("SYP 2500.50", text(confirm, R.id.customer_account));
        confirm.findViewById(R.id.btn_confirm).performClick();

        PinActivity pin = next(confirm, PinActivity.class);
        type(pin, R.id.pin, "1234");
        pin.findViewById(R.id.btn_validate).performClick();
        QrCodeCompletedActivity receipt = next(pin, QrCodeCompletedActivity.class);

        JSONObject merchant = server.wallet.data.getJSONArray("merchants").getJSONObject(0);
        JSONObject payment = merchant.getJSONArray("payments").getJSONObject(0);
        assertEquals(payment.getString("rrn"), text(receipt, R.id.rnn));
        // The reference begins with tag 27's value "M0001".
        assertEquals("M0001-000001", text(receipt, R.id.transfer_reference));
        assertEquals(12.5, merchant.getDouble("balance"), 0);
        // The second card goes from 2,500.50 to 2,488.00 after the 12.50 payment.
        assertEquals(2488.0, server.wallet.user("alice").getJSONArray("cards").getJSONObject(1).getDouble("balance"), 0.001);
    }

    @Test
    public void codeWithWrongCrcIsRefused() throws Exception {
        // The CRC of the data without "6304", which EMV's CRC covers
        String withoutTag = DATA.substring(0, DATA.length() - 4);
        // A wrong checksum is refused on the scanner itself, so the invalid dialog shows, no
        // screen starts and no payment is stored.
        QRCodeScannerActivity scanner = scan(DATA + CrcUtils.calculate(withoutTag));
        assertEquals(scanner.getString(R.string.qr_code_invalid),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertEquals(0, server.wallet.data.getJSONArray("merchants").getJSONObject(0).getJSONArray("payments").length());
        // later frames of the same code wait for the dialog; after it, any code is scanned again
        AlertDialog invalid = ShadowAlertDialog.getLatestAlertDialog();
        // The same code sent again while the dialog is open leaves that dialog as the latest,
        // showing that no second one opened.
        deliver(scanner, DATA + CrcUtils.calculate(withoutTag));
        assertSame(invalid, ShadowAlertDialog.getLatestAlertDialog());
        invalid.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the dismissal a non-payment text is scanned; its dialog is dismissed too, so the
        // valid code that follows gets read.
        deliver(scanner, "https://example.com");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        deliver(scanner, DATA + CrcUtils.calculate(DATA));
        next(scanner, QrCodeConfirmActivity.class);
    }

    @Test
    public void codeWithoutAmountPaysTheTypedAmountWhenConfirmedAgain() throws Exception {
        // Removing "540512.50" drops the amount tag; the CRC is recomputed on the shorter data so
        // only the missing amount differs.
        String data = DATA.replace(tlv("54", "12.50"), "");
        QrCodeConfirmActivity confirm = next(scan(data + CrcUtils.calculate(data)), QrCodeConfirmActivity.class);
        type(confirm, R.id.transfer_amount2, "20");
        confirm.findViewById(R.id.btn_confirm).performClick();
        // back from the PIN screen, then confirmed again
        next(confirm, PinActivity.class).finish();
        confirm.findViewById(R.id.btn_confirm).performClick();
        PinActivity pin = next(confirm, PinActivity.class);
        type(pin, R.id.pin, "1234");
        pin.findViewById(R.id.btn_validate).performClick();
        next(pin, QrCodeCompletedActivity.class);
        // A merchant balance of 20 shows that the typed amount was paid once, by the second
        // confirmation only.
        assertEquals(20.0, server.wallet.data.getJSONArray("merchants").getJSONObject(0).getDouble("balance"), 0);
    }
}
