/*
 * Shows an enrollment web page in a WebView with JavaScript, DOM storage and file access turned
 * on. It lets the page ask for location through a dialog and sends page file inputs to a system
 * picker. When the picker returns, onActivityResult hands the chosen files back to the page. The
 * two sides share the filePathCallback field: onShowFileChooser sets it and onActivityResult
 * answers and clears it. A nested WebViewClient keeps links inside the view and decides SSL errors
 * by comparing the failing certificate with a list of trusted ones.
 */
package ma.s2m.samapay.customer.activities.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;

public class Enrollment_Card_Web_View_Activity extends BaseActivity {

    /**
     * The pending WebView file callback; it is null whenever no chooser is waiting for an answer.
     */
    ValueCallback filePathCallback;
    private WebView webView;


	public void initWebView() {
        setContentView(R.layout.activity_enrollement_web_view);
        setupToolbar();
		setTitle(getIntent().getStringExtra(AppConstants.extraNav));

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // A scale of 1 together with overview mode and a wide viewport starts the page zoomed out
        // to fit the screen width.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure subresources, such as
            // images, on API 21 and above.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // Asks the user whether this origin may have the location, without retaining the
                // choice, so the prompt comes back on a later request.
                new AlertDialog.Builder(Enrollment_Card_Web_View_Activity.this)
                        .setTitle(origin)
                        .setMessage(R.string.msg_location_permissions)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert text goes to the log and is confirmed at once. Returning true keeps
                // the WebView from showing its own dialog, so page scripts carry on without the
                // user seeing the message.
                Log.d("LogTag", message);
                result.confirm();
                return true;
            }


            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                Log.d(" first time", "1");
                // A chooser that is still waiting is answered with null, which the page treats as
                // cancelled, so only one callback is held at a time.
                if (Enrollment_Card_Web_View_Activity.this.filePathCallback != null) {
                    Enrollment_Card_Web_View_Activity.this.filePathCallback.onReceiveValue(null);
                    Enrollment_Card_Web_View_Activity.this.filePathCallback = null;
                }

                Enrollment_Card_Web_View_Activity.this.filePathCallback = filePathCallback;

                Intent intent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The intent built from the page's accept settings is widened to allow
                    // selecting several files.
                    intent = fileChooserParams.createIntent();
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                try {
                    // Returning true after the picker starts commits to answering the callback,
                    // which onActivityResult does.
                    Enrollment_Card_Web_View_Activity.this.startActivityForResult(intent, 32);
                } catch (ActivityNotFoundException e) {
                    // When no app can handle the intent, the callback is dropped and returning
                    // false tells the WebView it will not be answered.
                    Enrollment_Card_Web_View_Activity.this.filePathCallback = null;
                    Toast.makeText(getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }

                return true;
            }
        });
        webView.setWebViewClient(new SslTolerantWebViewClient());
        // The fixed enrollment page is loaded only after both clients are set, so they already
        // apply to the first request.
        webView.loadUrl("https://wallet.example/kyc_new.php");


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri[] results = null;
        // A cancelled pick keeps results null, which tells the page that no file was chosen.
        if (resultCode == Activity.RESULT_OK) {
            try {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                // Multiple picks arrive as clip data with one Uri per item; for example, two
                // photos give an array of length 2.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // A single data Uri, when present, replaces the clip results with a one-element
                // array.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            } catch (Exception e) {
                // Any exception, such as null data with RESULT_OK, is logged, and whatever results
                // were gathered so far are still passed on.
                e.printStackTrace();
            }
        }
        // A screen made again while the picker was open holds no callback to answer.
        if (filePathCallback != null)
            filePathCallback.onReceiveValue(results);
        // Cleared after each answer so the next chooser starts with no pending callback.
        filePathCallback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWebView();
    }

    private class SslTolerantWebViewClient extends WebViewClient {
        /**
         * The list starts empty; an SSL error can proceed only once a matching certificate has
         * been added to it.
         */
        private ArrayList<SslCertificate> trustedCertificates =
                new ArrayList<>();


        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println("on finish");

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler,
                                       SslError error) {

            SslCertificate errorCert = error.getCertificate();
            // Saved-state bundles let the two certificates be compared field by field.
            Bundle errCertBundle = SslCertificate.saveState(errorCert);

            // proceed only when the certificate matches a trusted one in every saved field
            for (SslCertificate trustedCert : trustedCertificates) {
                // The string forms must match first, and then every key of the trusted
                // certificate's bundle is compared.
                if (TextUtils.equals(errorCert.toString(), trustedCert.toString())) {
                    Bundle trustedCertBundle = SslCertificate.saveState(trustedCert);

                    Set<String> keySet = trustedCertBundle.keySet();

                    boolean keysEqual = true;
                    for (String s : keySet) {
                        Object errObject = errCertBundle.get(s);
                        Object trustObject = trustedCertBundle.get(s);

                        // Byte arrays are compared by content with Arrays.equals, because an
                        // array's own equals compares identity.
                        if (errObject instanceof byte[] && trustObject instanceof byte[]) {
                            byte[] errObjectBytes = (byte[]) errObject;
                            byte[] trustObjectBytes = (byte[]) trustObject;

                            if (!Arrays.equals(errObjectBytes, trustObjectBytes)) {
                                keysEqual = false;
                                break;
                            }
                        } else {
                            // A key whose value is null in the failing certificate's bundle is not
                            // compared and does not prevent a match.
                            if (errObject != null) {
                                if (!errObject.equals(trustObject)) {
                                    keysEqual = false;
                                    break;
                                }
                            }
                        }
                    }

                    if (keysEqual) {
                        // The first trusted certificate that matches in full lets the load
                        // continue.
                        handler.proceed();
                        return;
                    }
                }
            }

            // When nothing matches, the load is cancelled and the primary error code is logged.
            handler.cancel();
            Log.d("Error Message", "SSL Error " + error.getPrimaryError());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links handled here load in this same view, and returning true keeps them from being
            // passed to a browser.
            view.loadUrl(url);
            return true;
        }


    }


}
