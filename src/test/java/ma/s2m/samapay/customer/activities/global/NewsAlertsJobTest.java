/*
 * Checks the news and alerts screens reached from the home footer after login, reading rows
 * straight from each list's adapter. News rows carry a title and a description, and a tapped row
 * opens an article screen whose WebView loads the article's address. Alert rows show a reference,
 * a shortened summary and a date. Opening an alert shows its full text and sets its read flag on
 * the server, which read() looks up. scrollToEnd() simulates a finished scroll so the alerts list
 * asks for its next page, until a page comes back shorter than five.
 */
package ma.s2m.samapay.customer.activities.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.WalletTest;
import ma.s2m.samapay.customer.activities.home.homeActivity;

@RunWith(RobolectricTestRunner.class)
public class NewsAlertsJobTest extends WalletTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private AlertsActivity openAlerts() {
        homeActivity home = login();
        home.findViewById(R.id.btn_footer_3).performClick();
        return next(home, AlertsActivity.class);
    }

    /**
     * Follows the server data down to the user's alerts array and returns the stored read flag of
     * the alert at this index.
     */
    private boolean read(int index) {
        return server.wallet.data.optJSONObject("alerts").optJSONArray("alice").optJSONObject(index).optBoolean("read");
    }

    /** Lays the whole list out and stops a scroll at its end, as a person does. */
    private static void scrollToEnd(ListView list) {
        // Waits until no progress dialog is showing, so the list is not scrolled while a page is
        // still loading.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
        // Measuring 480 wide by 100000 tall lays every loaded row out at once, so the last row is
        // visible and the list counts as scrolled to its end.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000);
        // ListView has no public getter for its scroll listener, so the private field is read by
        // reflection and told that the scroll has come to rest.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void newsListShowsTheArticlesAndOneOpensInAWebView() {
        homeActivity home = login();
        home.findViewById(R.id.btn_footer_2).performClick();
        NewsActivity news = next(home, NewsActivity.class);
        ListView list = news.findViewById(R.id.news);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Passing a null convertView builds row 1 fresh, which is enough to read its texts.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Pay your bills from the app", text(row, R.id.model_title));
        assertEquals("Electricity and telecom bills can now be paid in two taps.", text(row, R.id.model_description));

        list.performItemClick(row, 1, 1);
        NewsDetailsActivity article = next(news, NewsDetailsActivity.class);
        // The article screen's title is the news prefix string followed by the article title in
        // square brackets.
        assertEquals(news.getString(R.string.news_nav) + "[Pay your bills from the app]", article.getTitle().toString());
        assertEquals("https://wallet.example/news/bills", shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void anOpenedAlertShowsItsTextAndIsMarkedRead() {
        AlertsActivity alerts = openAlerts();
        ListView list = alerts.findViewById(R.id.alerts);
        waitFor(() -> list.getAdapter().getCount() == 5);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("AL000000000000000007", text(row, R.id.model_title));
        // The summary is the first 19 characters of the alert text followed by an ellipsis: "Your
        // card ending 12" plus "...".
        assertEquals("Your card ending 12...", text(row, R.id.model_subtitle));
        assertEquals("12/12/2026 09:30:00", text(row, R.id.model_date));

        list.performItemClick(row, 0, 0);
        AlertActivity alert = next(alerts, AlertActivity.class);
        assertEquals("Your card ending 1234 was debited 1,000.00 SYP at SUPERMARKET ALSHAM.", text(alert.getWindow().getDecorView(), R.id.model_details));
        // Marking the alert read reaches the server asynchronously, so the flag is polled rather
        // than asserted at once.
        waitFor(() -> read(0));
        assertTrue(((app.model.TransactionItem) list.getAdapter().getItem(0)).isRead());
        // the row of the read alert, reused for an unread one, shows it unread
        View reused = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals(R.drawable.list_icon, shadowOf(((ImageView) reused.findViewById(R.id.model_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theLastPageOfAlertsIsTheFirstShorterThanFive() throws Exception {
        // an alert shorter than its 19-character summary is listed too
        server.wallet.data.getJSONObject("alerts").getJSONArray("alice").getJSONObject(6).put("text", "Welcome.");
        AlertsActivity alerts = openAlerts();
        ListView list = alerts.findViewById(R.id.alerts);
        waitFor(() -> list.getAdapter().getCount() == 5);
        scrollToEnd(list);
        // The second page adds two rows, seven in all; two is fewer than five, so this page is the
        // last one.
        waitFor(() -> list.getAdapter().getCount() == 7);
        scrollToEnd(list);
        // A further scroll to the end fetches nothing more and reports that with a toast.
        assertEquals(alerts.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        // The seventh row shows the reference that closes the list.
        assertEquals("AL000000000000000001", text(list.getAdapter().getView(6, null, list), R.id.model_title));
    }
}
