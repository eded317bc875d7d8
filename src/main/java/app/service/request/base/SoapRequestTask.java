/*
 * Sends one SOAP 1.1 request to a wallet web service over HTTPS on a background thread and passes
 * the result back to the activity that created the task. doInBackground shows a wait dialog on the
 * UI thread and then calls sendRequest. sendRequest wraps the platform index, token and
 * requestBody into four string properties and posts them through a socket factory that trusts only
 * a bundled CA certificate. onPostExecute dismisses the dialog and gives the response text to
 * handleResponse, or a failure code to handleFailure. The readField helpers each parse a message
 * and return one numbered field.
 */
package app.service.request.base;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;
import ma.s2m.samapay.customer.config.Preferences;
import ma.s2m.samapay.customer.service.lib.RequestMessageBuilder;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsServiceConnectionSE;
import org.ksoap2.transport.HttpsTransportSE;

public class SoapRequestTask extends AsyncTask<Void, Void, String> {

    /**
     * Sent as the second property; it stays "0" unless it is changed before execute.
     */
    protected String token = "0";

    /**
     * Message text sent as the third property; it must be set before the task runs.
     */
    protected String requestBody;

    /**
     * Static, so every task shares the activity stored by the most recent activity constructor;
     * the dialog is shown on that activity.
     */
    private static BaseActivity currentActivity;

    /**
     * Receives the outcome callbacks and supplies the resources used to load the certificate.
     */
    protected BaseActivity activity;

    /**
     * Created on the UI thread in doInBackground and dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Created lazily by getInstance.
     */
    public static SoapRequestTask instance = null;


    /**
     * Leaves activity unset; doInBackground then uses whatever currentActivity an earlier
     * constructor stored.
     */
    public SoapRequestTask() {

    }

    public SoapRequestTask(BaseActivity activity) {
        this.activity = activity;
        this.currentActivity = activity;
    }

    private String sendRequest() {
        // The namespace and method name must match those published in the service's WSDL.
        SoapObject request = new SoapObject("http://wallet_db/Mobile_ws.wsdl", "wsMobileRequest");
        request.addProperty("String_1", AppConstants.platformIndex);
        request.addProperty("String_2", token);
        request.addProperty("String_3", requestBody);
        request.addProperty("String_4", "");

        Log.v("REQUEST", " platformIndex:" + AppConstants.platformIndex + " === Request ===> " + requestBody);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        // Timeout is in milliseconds, so 185000 is 185 seconds.
        // Host and port are settings (Preferences); without them, the production service.
        String host = Preferences.hasPreference(AppConstants.keyWalletHost) ? Preferences.getPreference(AppConstants.keyWalletHost) : "portal.wallet.example";
        // The port preference must hold an integer, because it is parsed here outside the try
        // block.
        int port = Preferences.hasPreference(AppConstants.keyWalletPort) ? Integer.parseInt(Preferences.getPreference(AppConstants.keyWalletPort)) : 443;
        HttpsTransportSE androidHttpTransport = new HttpsTransportSE(host, port, "/mobile_ws/mobile_wsPort?WSDL", 185000);
        String response = null;
        try {
            androidHttpTransport.debug = true;
            // The cast relies on HttpsTransportSE handing out an HTTPS connection; the socket
            // factory is replaced before call so the request uses the bundled trust store.
            HttpsServiceConnectionSE se = (HttpsServiceConnectionSE) androidHttpTransport.getServiceConnection();
            se.setSSLSocketFactory(createSocketFactory());
            androidHttpTransport.call("http://wallet_db/Mobile_ws.wsdl/wsMobileRequest", envelope);
            // A response that is not a single primitive makes the cast fail; the catch below then
            // leaves response null.
            response = ((SoapPrimitive) envelope.getResponse()).toString();
            Log.v("RESPONSE", "=== Response ===> " + response);


        } catch (Exception exception) {
            // Every failure ends here with response still null, and onPostExecute reports that
            // null as a failure.
            exception.printStackTrace();
            Log.d("Erroror2", String.valueOf(exception.getLocalizedMessage()));
        } finally {
            try {
                Log.v("WS", "CLOSE CONNECTION" + "Try to close connection!!!");
                // Runs whether or not the call succeeded; any error while closing is only logged.
                androidHttpTransport.reset();
                androidHttpTransport.getServiceConnection().disconnect();
                Log.v("WS", "CLOSE CONNECTION" + "Closed");
            } catch (Exception e2) {
                Log.v("WS", "CLOSE CONNECTION" + "Already Close : " + e2.getMessage());
                Log.d("Erroror3", e2.getLocalizedMessage());
            }
        }

        return response;
    }

    /**
     * Returns the shared task, building it with the no-argument constructor on the first call.
     */
    public static SoapRequestTask getInstance() {
        if (instance == null) {
            instance = new SoapRequestTask();
        }

        return instance;
    }


    /**
     * Builds a TLS context whose trust managers accept only server chains that end at the X.509
     * certificate read from the raw resource.
     */
    private SSLSocketFactory createSocketFactory() {
        SSLContext context = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = activity.getResources().openRawResource(R.raw.samapaycertif);
            Certificate ca = cf.generateCertificate(caInput);
            caInput.close();
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with nulls creates an empty key store, which is needed before the
            // certificate entry can be added.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered.
            context.init(null, tmf.getTrustManagers(), null);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException | KeyManagementException e) {
            e.printStackTrace();
        }
        return context.getSocketFactory();
    }

    /**
     * Get request as String and return 39 field of the request
     */
    public String readField039(String request) {
        // Each call parses the whole message again, so reading several fields costs one parse per
        // field.
        RequestMessageBuilder builder = new RequestMessageBuilder();
        builder.parseFields(request, false);


        return builder.getField("039");
    }


    @Override
    protected String doInBackground(Void... voids) {
        // doInBackground runs on a worker thread, so the dialog is posted to the UI thread; the
        // post is not awaited, and the request may start before the dialog appears.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = ProgressDialog.show(currentActivity, "", currentActivity.getResources().getString(R.string.please_wait));
            }
        });
        return sendRequest();
    }

    /**
     * Multiply the number by 100, rounded, and return the result as a String
     */
    protected String toPercent(Double number) {
        // In hundredths: 0.75 gives "75", 1.5 gives "150".
        return String.valueOf(Math.round(number * 100));
    }

    /**
     * Get request as String and return 99 field of the request
     */
    public String readField099(String request) {
        // Same parsing as readField039, but returns field 099.
        RequestMessageBuilder builder = new RequestMessageBuilder();
        builder.parseFields(request, false);


        return builder.getField("099");
    }

    /**
     * Get request as String and return 994 field of the request
     */
    public String readField994(String request) {
        RequestMessageBuilder builder = new RequestMessageBuilder();
        builder.parseFields(request, false);


        return builder.getField("994");
    }

    @Override
    protected void onPostExecute(String response) {
        // onPostExecute already runs on the UI thread, so this posted dismissal runs right away.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });
        cancel(true);

        // With the network up, any failure is reported as "timeout"; "network" is used only when
        // isNetworkAvailable returns false.
        if (response != null)
            activity.handleResponse(response);
        else {
            String responseCode = "timeout";
            if (!activity.isNetworkAvailable()) responseCode = "network";
            activity.handleFailure(responseCode);
        }
    }

    /**
     * Get request as String and return 993 field of the request
     */
    public String readField993(String request) {
        // Same parsing as the other readers, but returns field 993.
        RequestMessageBuilder builder = new RequestMessageBuilder();
        builder.parseFields(request, false);


        return builder.getField("993");
    }


}
