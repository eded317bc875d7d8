// Stand-in for the camera QR scanner view (me.dm7 barcodescanner, which no registry serves).
// It holds only the members QRCodeScannerActivity calls. With no camera it shows nothing;
// a test hands the screen a scanned text through deliverResult(String), as the camera would.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public class ZXingScannerView extends View {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler mResultHandler;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void startCamera() {
    }

    public void stopCamera() {
    }

    /**
     * Re-arms scanning: like the camera view, a decoded code is delivered once and the handler is
     * dropped until this is called again.
     */
    public void resumeCameraPreview(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    /**
     * Delivers text as a scanned QR code to the current handler, as a camera frame would. Does
     * nothing when no handler is armed.
     */
    public void deliverResult(String text) {
        if (mResultHandler == null)
            return;
        ResultHandler handler = mResultHandler;
        mResultHandler = null;
        handler.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
    }
}
