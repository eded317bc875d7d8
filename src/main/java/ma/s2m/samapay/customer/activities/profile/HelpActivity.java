/*
 * Fetches a help address from the service and loads it in a WebView with JavaScript enabled.
 * setupWebView runs before initHelpService, so webView exists when onPayloadVerified uses the
 * response.
 */
package ma.s2m.samapay.customer.activities.profile;

import android.os.Bundle;
import android.webkit.WebView;

import app.presenter.ServiceRequestTask;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;

/**
 * Class to Show help with the embedded webview
 */
public class HelpActivity extends BaseActivity {

    WebView webView;
    ServiceRequestTask helpService;

    /**
     * Treatment after the response payload is received.
     *
     * @see app.presenter.ServiceRequestTask
     */
    @Override
    public void onPayloadVerified(String response, String code) {
        // The value read from the response is passed to loadUrl as is.
        String path = helpService.readResponseField112(response);
        webView.loadUrl(path);
    }

    public void initHelpService() {
        helpService = new ServiceRequestTask(this);
        // The request starts straight from onCreate; its answer comes back through
        // onPayloadVerified.
        helpService.showHelp();
    }

    public void setupWebView() {
        setContentView(R.layout.activity_help);
        setupToolbar();
        setTitle(R.string.help_nav);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWebView();
        initHelpService();
    }
}
