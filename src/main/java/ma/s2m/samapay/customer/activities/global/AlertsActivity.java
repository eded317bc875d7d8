/*
 * Lists the user's alerts page by page and opens one when tapped. onCreate builds the list around
 * an empty items list, then requests page 0. Each server reply arrives in onPayloadVerified, which
 * appends the parsed page to that same list and refreshes the adapter. Scrolling to the bottom
 * asks for the next page while hasMore is true. A tap stores the alert in AppState.selectedAlert
 * and opens AlertActivity. Footer buttons switch to home, news or feedback.
 */
package ma.s2m.samapay.customer.activities.global;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.model.AppState;
import app.model.TransactionItem;
import app.presenter.ServiceRequestTask;

import java.util.ArrayList;
import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.NavigationDrawerActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;
import ma.s2m.samapay.customer.activities.offline.ContactFeedbackActivity;

public class AlertsActivity extends NavigationDrawerActivity implements AdapterView.OnItemClickListener {

    //region================================== MODEL ATTRIBUTES - finale ===================================================================================

    ListView alertList;
    AlertAdapter adapter;
    /**
     * Replaced by each loadAlerts call, and onPayloadVerified parses with whichever request was
     * sent last.
     */
    ServiceRequestTask alertService = null;
    /**
     * Backing list shared with the adapter: pages are appended to it, and onItemClick indexes into
     * it by position.
     */
    List<TransactionItem> items;
    /**
     * Index of the last page requested, as a decimal string. It starts at "0" and the scroll
     * listener adds one per request.
     */
    String page = "0";
    /**
     * Cleared once a reply holds fewer than five alerts; the scroll listener then shows a toast
     * instead of loading.
     */
    boolean hasMore = true;

    //endregion

    //region================================== BIND MODEL TO VIEW - finale ===================================================================================

    @Override
    public void onPayloadVerified(String payload, String code) {
        // The local list shadows the field. Only its items are copied into this.items, so the list
        // object the adapter holds stays the same.
        List<TransactionItem> items = alertService.parseTransactionList(payload);
        // Pages are treated as five alerts long: a reply of 5 keeps hasMore true, and a reply of 3
        // marks the last page. A final page of exactly 5 leads to one more request, whose shorter
        // reply then clears the flag.
        hasMore = items.size()>= 5;
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    //endregion

    //region================================== CARDS FUNCTIONALITY - finale ===================================================================================

    void loadAlerts(String pageIndex){
        // A new request task is made per page, so the field always refers to the latest request.
        alertService = new ServiceRequestTask(this);
        alertService.alertsList(pageIndex);
    }

    //endregion

    //region================================== SETUP VIEW - IMPLEMENTATIONS ===================================================================================

    @SuppressWarnings("deprecation")
    public void setupViews() {
        setTitle(R.string.alerts_nav);
        hasMore = true;
        // The layout is inflated into the drawer activity's content container rather than set as
        // the whole content view.
        this.getLayoutInflater().inflate(R.layout.activity_alerts, this.contentContainer);


        // initialize an empty list of items
        items = new ArrayList<>();
        // initialize the adapter
        adapter = new AlertAdapter(this, items);
        alertList = (ListView) findViewById(R.id.alerts);
        // attach the adapter to the listview
        alertList.setAdapter(adapter);
        // set item listener
        alertList.setOnItemClickListener(this);

        alertList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {

                // load the next page once the list has been scrolled to the bottom
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Compares the last visible row, less the header and footer counts, with the
                    // index of the last alert. Example: with 10 alerts, no headers and last
                    // visible position 9, 9 >= 9 holds, so the next page is requested.
                    if (((alertList.getLastVisiblePosition() - alertList.getHeaderViewsCount() - alertList.getFooterViewsCount()) >= (adapter.getCount() - 1))) {
                        if (hasMore) {
                            // Page "0" becomes "1", then "2", and so on, one step per bottom
                            // scroll that passes the hasMore check.
                            page = String.valueOf(Integer.valueOf(page) + 1);
                            loadAlerts(page);
                        } else {
                            Toast.makeText(AlertsActivity.this, AlertsActivity.this.getString(R.string.no_more_data), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        ((ImageView) findViewById(R.id.imageView3)).setImageDrawable(this.getResources().getDrawable(R.drawable.notification_n));
    }

    //endregion

    //region================================== CALLBACK EVENTS - implementations ===================================================================================

    public void onClick(View v) {
        switch (v.getId()) {
            // btn_footer_1 returns to home and clears the task. Any id without a case does
            // nothing.
            case R.id.btn_footer_1:
                openScreenClearTask(homeActivity.class, true);
                break;
            case R.id.btn_footer_2:
                openScreen(NewsActivity.class);
                break;
            case R.id.btn_footer_4:
                openScreen(ContactFeedbackActivity.class);
                break;
            default:
        }
    }

    //endregion

    //region================================== ACTIVITY EVENTS ===================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setupViews must run before loadAlerts, because the reply handler writes into the items
        // list and adapter that setupViews creates.
        super.onCreate(savedInstanceState);
        setupViews();
        loadAlerts(page);
    }

    /**
     * A custom ArrayAdapter used by the aggregates {@link android.widget.AdapterView}
     * that presents a list of alerts.
     */
    public class AlertAdapter extends ArrayAdapter<TransactionItem> {

        AlertAdapter(Context context, List<TransactionItem> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent, and only when no recycled view is passed in.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_alert_item, null);
            }
            TextView title = convertView.findViewById(R.id.model_title);
            TextView subtitle = convertView.findViewById(R.id.model_subtitle);
            TextView date = convertView.findViewById(R.id.model_date);
            ImageView img = convertView.findViewById(R.id.model_image);

            // Get the data item for this position
            TransactionItem item = getItem(position);
            // For a null item the view is returned unchanged, so a recycled row keeps its earlier
            // text.
            if (item != null) {
                // Populate the data
                title.setText(item.reference);
                subtitle.setText(item.summary);
                date.setText(formatDateTime(item.date));
                // Read alerts get the regular font and the alertoff icon; unread ones, also in a
                // recycled row, the bold font and list icon of the row layout.
                if(item.isRead()) {
                    title.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + AlertsActivity.this.getResources().getString(R.string.fnt_regular)));
                    img.setImageDrawable(AlertsActivity.this.getResources().getDrawable(R.drawable.alertoff));
                } else {
                    title.setTypeface(null, Typeface.BOLD);
                    img.setImageDrawable(AlertsActivity.this.getResources().getDrawable(R.drawable.list_icon));
                }
            }
            return convertView;
        }
    }

    //endregion

    //region================================== ITEM LISTENER IMPLEMENTATION ===================================================================================

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row is restyled as read right away, before the details screen sends the view
        // request.
        TextView title = view.findViewById(R.id.model_title);
        ImageView im = view.findViewById(R.id.model_image);

        title.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/" + getResources().getString( R.string.fnt_regular)));
        im.setImageDrawable(this.getResources().getDrawable(R.drawable.alertoff));

        // position is used directly as an index into items. This matches the adapter order because
        // no header views are added to this list.
        AppState.getInstance().selectedAlert = items.get(position);

        openScreen(AlertActivity.class);
    }

    //endregion
}
