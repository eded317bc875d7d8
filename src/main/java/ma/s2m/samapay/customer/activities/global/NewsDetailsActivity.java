/*
 * Shows one news entry in a WebView. The entry's name from the extraNav extra goes into the
 * toolbar title, and the extraService extra is loaded as a URL. onCreate calls setupWebView once,
 * which sets the layout, the title and the web settings.
 */
package ma.s2m.samapay.customer.activities.global;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;

public class NewsDetailsActivity extends BaseActivity {

    WebView webView;

    //region================================== SETUP VIEW - IMPLEMENTATIONS ===================================================================================


    public void setupWebView() {
        super.setContentView(R.layout.activity_news_link);

        String titre = this.getIntent().getStringExtra(AppConstants.extraNav);
        super.setupToolbar();
        // The title is the news label followed by the entry name in brackets: label "News" and
        // name "Promo" give "News[Promo]".
        super.setTitle(this.getResources().getString(R.string.news_nav) + "[" + titre + "]");

        webView = (WebView) findViewById(R.id.webview);
        String url = this.getIntent().getStringExtra(AppConstants.extraService);
        // Initial scale 1, together with overview mode and a wide viewport, makes the page start
        // zoomed out to fit its width.
        webView.setInitialScale(1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(url);

        final int version = Build.VERSION.SDK_INT;
        // Mixed content mode exists from API 21. On API 19 and up the view draws on a hardware
        // layer, and below that on a software layer.
        if (version >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (version >= 19) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    //endregion

    //region================================== ACTIVITY EVENTS ===================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWebView();
    }
    //endregion
}
