/*
 * Shows the terms and conditions. On creation it requests them from the server. Once the reply
 * payload is verified, it extracts a page address from it and loads that page in a
 * JavaScript-enabled WebView.
 */
package ma.s2m.samapay.customer.activities.register;

import android.os.Bundle;
import android.webkit.WebView;

import app.presenter.EnrollmentRequestTask;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;

public class RegisterTermAndConditionsActivity extends BaseActivity {

	
    WebView webView;
    
    EnrollmentRequestTask termsLoader;

	@Override
	public void onPayloadVerified(String payload, String code) {
		 String termsUrl = termsLoader.extractEnrollmentField(payload);
		 webView.loadUrl(termsUrl);
	}
	
	public void loadTerms()
	{
	     termsLoader = new EnrollmentRequestTask(this);
	     termsLoader.requestRegisterConditions();
	}

	public void initViews() {
		setContentView(R.layout.activity_register_tc);
		setupToolbar();
		setTitle(R.string.terms_conditions_nav);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are set up before the request, so webView already exists when onPayloadVerified
		// loads the address.
		initViews();
		loadTerms();
	}
}
