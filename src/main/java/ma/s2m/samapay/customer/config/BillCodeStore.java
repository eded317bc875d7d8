/*
 * Gives the app one persistent random identifier. The first call writes a random UUID to a
 * "billCode" file in the app's internal files directory if the file is not there yet, then reads
 * it back and caches it for the life of the process.
 */
package ma.s2m.samapay.customer.config;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class BillCodeStore {
    private static String cachedBillCode;

    /**
     * Synchronized so that concurrent first calls cannot both create the file or race on the
     * cache.
     */
    public static synchronized String getBillCode(Context context) {
        if (cachedBillCode == null) {
            File codeFile = new File(context.getFilesDir(), "billCode");
            try {
                if (!codeFile.exists()) {
                    // A new code is written only when the file is missing, so the same code is
                    // returned across app restarts.
                    writeNewCode(codeFile);
                }
                cachedBillCode = readCodeFile(codeFile);
            } catch (Exception e) {
                // Any I/O failure is rethrown unchecked. The cache stays null, so the next call
                // tries again.
                throw new RuntimeException(e);
            }
        }
        return cachedBillCode;
    }

    private static String readCodeFile(File codeFile) throws IOException {
        RandomAccessFile file = new RandomAccessFile(codeFile, "r");
        // Reads the whole file, whatever its size, and decodes it with the platform default
        // charset.
        byte[] bytes = new byte[(int)file.length()];
        file.readFully(bytes);
        file.close();
        return new String(bytes);
    }

    private static void writeNewCode(File outputFile) throws IOException {
        FileOutputStream os = new FileOutputStream(outputFile);
        String data = UUID.randomUUID().toString();
        os.write(data.getBytes());
        os.close();
    }
}
