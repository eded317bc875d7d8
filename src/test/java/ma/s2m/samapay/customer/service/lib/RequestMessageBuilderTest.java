/*
 * Checks how RequestMessageBuilder frames and reads messages, and that Encryption turns text back
 * into itself. A built request is decrypted and read back field by field. Hand-written answer
 * strings show the 3- and 5-digit length rule.
 */
package ma.s2m.samapay.customer.service.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestMessageBuilderTest {

    /** A request leaves encrypted; decrypted, it is "MSG" + code, then tag-length-value blocks with 3- or 5-digit lengths. */
    @Test
    public void encryptedRequestReadsBackFieldByField() {
        Map<String, String> billing = new HashMap<>();
        billing.put("billerId", "12");
        billing.put("inquiryMode", "1");
        billing.put("billingCount", "1");
        billing.put("billingNumber", "998877");
        billing.put("billNumber", "");
        billing.put("ServiceType", "WATER");
        billing.put("flagPaidBills", "N");
        RequestMessageBuilder builder = new RequestMessageBuilder();
        String sent = builder.buildBillingRequest("0933111222", billing);

        assertTrue(!sent.contains("MSG"));
        String plain = new Encryption().decrypt(sent);
        // The 6 characters after MSG hold the transaction code, which is why parseFields is given
        // plain.substring(6).
        assertTrue(plain.startsWith("MSG770"));
        // Field 135 is framed as tag 135, length 010, then the 10-digit number.
        assertTrue(plain.contains("1350100933111222"));

        RequestMessageBuilder reader = new RequestMessageBuilder();
        reader.parseFields(plain.substring(6), false);
        assertEquals("0933111222", reader.getField("135"));
        String details = reader.getField("700");
        // The billing map becomes 750 "12", 761 "1", 711 "1", 751 "998877" and 753 "WATER", each
        // with a 3-digit length; 750002 "12" is one example.
        assertTrue(details.startsWith("7500021276100117100011751006998877753005WATER"));
        // Field 700 itself is framed with a 5-digit length, formatted here with %05d.
        assertTrue(plain.contains("700" + String.format("%05d", details.length()) + details));
        // a later request on the same builder carries none of these fields
        assertTrue(!new Encryption().decrypt(builder.buildTermsRequest()).contains("1350100933111222"));
    }

    @Test
    public void encryptionIsReversibleAndNotPlain() {
        Encryption encryption = new Encryption();
        String text = "MSG400117005alice";
        String once = encryption.encrypt(text);
        assertNotEquals(text, once);
        assertEquals(text, encryption.decrypt(once));
        assertEquals(text, encryption.decrypt(encryption.encrypt(text)));
    }

    /** Answers are read with the same framing, 5-digit lengths for the long tags. */
    @Test
    public void answerWithLongTagIsParsed() {
        RequestMessageBuilder reader = new RequestMessageBuilder();
        // The three blocks read as 039 + 003 + "000", 501 + 00005 + "ABCDE" and 135 + 003 + "xyz";
        // only 501 gets the 5-digit length.
        reader.parseFields("039003000" + "50100005ABCDE" + "135003xyz", false);
        assertEquals("000", reader.getField("039"));
        assertEquals("ABCDE", reader.getField("501"));
        assertEquals("xyz", reader.getField("135"));
    }
}
