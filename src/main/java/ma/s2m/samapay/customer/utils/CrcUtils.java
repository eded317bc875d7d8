package ma.s2m.samapay.customer.utils;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * CRC of EMV merchant QR codes: CRC-16/CCITT-FALSE (polynomial 0x1021, initial value 0xFFFF).
 */
public class CrcUtils {

    /**
     * Computes the CRC over exactly the characters given and returns it as four upper-case hex
     * digits, e.g. "123456789" gives "29B1".
     */
    public static String calculate(String data) {
        int crc = 0xFFFF;
        for (byte b : data.getBytes(StandardCharsets.UTF_8)) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                if ((crc & 0x8000) != 0)
                    crc = (crc << 1) ^ 0x1021;
                else
                    crc = crc << 1;
            }
            crc &= 0xFFFF;
        }
        return String.format(Locale.US, "%04X", crc);
    }
}
