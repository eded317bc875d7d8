package ma.s2m.samapay.customer.activities.qrcode;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.model.AppState;
import app.model.TransferRequest;

import com.google.zxing.Result;

import core.field.value.AccountNumber;
import lib.card.data.AsciiValue;

import java.util.HashMap;
import java.util.Locale;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.utils.CrcUtils;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.joda.money.CurrencyUnit;

/**
 * Scans EMV merchant QR codes, checks their tag layout and CRC, and hands the decoded merchant and
 * amount to QrCodeConfirmActivity through AppState.pendingTransfer.
 */
public class QRCodeScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler {
    //publics attribues
    public static int cameraRequestCode = 5;

    //privates attribues
    private ZXingScannerView scannerView;
    /**
     * Flat map of tag ID to raw value, refilled for each scan. Sub-tags of nested templates land
     * in this same map under the template's ID followed by theirs, e.g. "6201".
     */
    private HashMap<String, String> tagValues;
    /**
     * Set once a valid code has opened the confirm screen so later frames are ignored. onResume
     * clears it again.
     */
    private boolean scanHandled = false;

    //Activity override methods
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
        tagValues = new HashMap<>();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while the screen is not visible; onResume starts it again.
        scannerView.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == cameraRequestCode) {
            // Only the first permission's result is acted on, since the loop returns on either
            // outcome.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Permissions CAMERA", "Permission Granted: " + permissions[i]);
                    // Access Camera
                    scannerView.startCamera();
                    return;
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Log.d("Permissions CAMERA", "Permission Denied: " + permissions[i]);
                    return;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-arms scanning when the user comes back from the confirm screen.
        scanHandled = false;
        scannerView.setResultHandler(this); // Register ourselves as a handler for scan results.

        // Programmatically initialize the scanner view
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below API 23 the permission comes with the install, so only the camera is started.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
            }
        }
        scannerView.startCamera();
    }

    //Custom methods

    //Get Tag value by Tag ID
    public String getTagValue(String tagID) {
        // Absent tags read as "" rather than null, so callers test with equals("").
        String value = tagValues.get(tagID);
        if (value == null)
            return "";

        return value;
    }

    //Parse EMV Tags
    public void parseEmvTags(String expression) {
        parseEmvTags("", expression);
    }

    //Parse the EMV Tags of a template, stored under the template's ID ("" at the top level)
    public void parseEmvTags(String template, String expression) {
        // Reads TLV data: a two-character tag, two decimal digits of length, then that many
        // characters. For example "000201" gives tag "00" with value "01".
        int i;
        for (i = 0; i < expression.length(); ) {
            // Fewer than four remaining characters cannot hold a tag and a length.
            if (expression.length() - i < 4)
                throw new IllegalArgumentException("Truncated EMV tag header");
            String tag = expression.substring(i, i + 2);
            i += 2;
            String lengthStr = expression.substring(i, i + 2);
            i += 2;
            // Non-digit lengths throw NumberFormatException, a subclass of
            // IllegalArgumentException, so the catch in handleResult covers them too.
            int length = Integer.parseInt(lengthStr);
            if (length < 0 || length > expression.length() - i)
                throw new IllegalArgumentException("Invalid EMV tag length");
            String value = expression.substring(i, i + length);
            i += length;
            // Templates 62 and 80 hold their own tag list. Their sub-tags are stored before the
            // template itself, under the template's ID, so they never replace a top-level tag.
            switch (tag) {
                case "62":
                case "80":
                    parseEmvTags(tag, value);
                    break;
            }
            tagValues.put(template + tag, value);
        }
    }

    @Override
    public void handleResult(Result rawResult) {

        if (scanHandled)
            return;

        System.out.println("result : " + rawResult.getText());

        //verify is a valid result
        if (!rawResult.getText().startsWith("000201")) {
            // Rejects payloads that do not begin with tag 00, length 02, value 01.
            showInvalidQrDialog();
            return;
        }

        // Parse the tags of this QRCode only
        tagValues.clear();
        try {
            parseEmvTags(rawResult.getText());
        } catch (IllegalArgumentException e) {
            // Drops partial results so no tag from a rejected code survives.
            tagValues.clear();
            showInvalidQrDialog();
            return;
        }

        //Getting CRC value of the QRCode
        String crcCompare = getTagValue("63");

        // EMV's CRC covers everything before the CRC value, "6304" included.
        String crcInput = rawResult.getText().substring(rawResult.getText().length() - crcCompare.length()); // example : the crc value "ABCD" of "...6304ABCD"
        String crcData = rawResult.getText().substring(0, rawResult.getText().length() - crcInput.length()); // crc data without crc input
        System.out.println("map : " + tagValues.toString());

        //calculate crc value from crc data
        String crcVal = CrcUtils.calculate(crcData);
        Log.d("crcCompare", crcCompare + " " + crcVal);

        //if the crc is validated
        if (!crcCompare.equals("")) {
            // Reached only when tag 63 was present. Without it no dialog appears and the preview
            // simply resumes; a bad CRC shows the dialog, which resumes it once closed.
            if (crcCompare.contains(crcVal)) {
                System.out.println("TAG_01 : " + getTagValue("01"));
                System.out.println("TAG_02 : " + getTagValue("02"));
                System.out.println("TAG_26 : " + getTagValue("26"));

                // Set before opening the next screen so frames still queued cannot start a second
                // transfer.
                scanHandled = true;

                //set transaction information
                TransferRequest transaction = new TransferRequest();
                transaction.destinationCard.accountNumber = new AccountNumber(new AsciiValue(getTagValue("26")));
                transaction.merchantAccount = getTagValue("26"); // Merchant account
                System.out.println("toEgateCard : " + transaction.destinationCard.accountNumber.getValue());

                transaction.merchantId = getTagValue("27"); // Merchant ID
                transaction.merchantName = getTagValue("59"); // Merchant Name
                transaction.mcc = getTagValue("52"); //MCC
                transaction.merchantPhone = getTagValue("60"); // Merchant Phone
                transaction.countryCode = getTagValue("58"); // Country Code
                transaction.merchantAccountId = getTagValue("02"); // Merchant Account ID

                // Amount and currency stay null only when both tags 54 and 53 are absent. The
                // confirm screen then shows editable amount and currency fields.
                if (getTagValue("54").equals("") && getTagValue("53").equals("")) {
                    transaction.qrAmount = null;
                    transaction.currency = null;
                } else {
                    try {
                        // Tag 54 is the amount as EMV writes it: "12.5" is formatted as "12.50",
                        // then becomes "12.500" in formatAmount. An empty tag 54 throws and goes
                        // to the catch.
                        Double transferAmount = Double.valueOf(getTagValue("54"));
                        Log.v("double --> " , transferAmount + "");
                        // Changes the default locale for the whole process, not only for this
                        // format call.
                        Locale.setDefault(Locale.US);
                        transaction.qrAmount = formatAmount(String.format(Locale.US,"%.2f", transferAmount)); // Transfer Amount
                        transaction.currency = CurrencyUnit.ofNumericCode(getTagValue("53")).getCode(); // Transfer Currency, e.g. "760" gives "SYP"
                    } catch (NumberFormatException e) {
                        // On this path currency stays null, so the confirm screen shows the
                        // editable fields.
                        transaction.qrAmount = formatAmount("0.0"); // Transfer Amount
                    }
                }

                transaction.merchantAccountId = getTagValue("02"); // Merchant Account ID

                AppState.getInstance().transferRequest = transaction;


                scannerView.resumeCameraPreview(this);
                openScreen(QrCodeConfirmActivity.class);

            } else { //if the crc isn't validated
                showInvalidQrDialog();
                return;
            }
        }

        scannerView.resumeCameraPreview(this);
    }

    public void showInvalidQrDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_info);
        builder.setMessage(getResources().getString(R.string.qr_code_invalid))
                .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                // Scanning starts again only once the dialog is closed.
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        scannerView.resumeCameraPreview(QRCodeScannerActivity.this);
                    }
                });
        AlertDialog d = builder.create();
        d.show();
    }

    /**
     * Pads the fraction to three digits, with "." as the separator. For example "7" gives "7.000"
     * and "12,5" gives "12.500". QrCodeConfirmActivity holds a copy of this method.
     */
    public String formatAmount(String amount) {

        String returnAmount = "";

        if (amount.contains(","))
            amount = amount.replace(",", ".");

        if (!amount.contains(".")) {
            returnAmount = amount + ".000";
        } else {
            String decimals = amount.substring(amount.indexOf(".") + 1, amount.length());
            int decimalCount = decimals.length();
            switch (decimalCount) {
                case 0:
                    returnAmount = amount + "000";
                    break;
                case 1:
                    returnAmount = amount + "00";
                    break;
                case 2:
                    returnAmount = amount + "0";
                    break;
                case 3:
                    returnAmount = amount;
                    break;
                default:
                    if (decimalCount > 3)
                        returnAmount = amount.substring(0, amount.indexOf(".") + 3);
                    else
                        returnAmount = "";
                    break;
            }
        }

        return returnAmount;
    }

}
