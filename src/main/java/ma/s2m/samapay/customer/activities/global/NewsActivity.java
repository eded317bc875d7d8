/*
 * Shows a list of news entries and opens the chosen one in a web view. onCreate attaches an
 * adapter over an empty list and requests the news. onPayloadVerified parses the reply and refills
 * the adapter from AccountRepository's news list. A tap reads that same repository list by
 * position and passes the entry's name and details to NewsDetailsActivity. Footer buttons lead to
 * feedback, home or alerts.
 */
package ma.s2m.samapay.customer.activities.global;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import app.model.AccountRepository;
import app.model.CardProduct;
import app.presenter.ServiceRequestTask2;

import java.util.ArrayList;
import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.NavigationDrawerActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;
import ma.s2m.samapay.customer.activities.offline.ContactFeedbackActivity;
import ma.s2m.samapay.customer.config.AppConstants;

public class NewsActivity extends NavigationDrawerActivity implements AdapterView.OnItemClickListener {

    //region================================== MODEL ATTRIBUTES - finale ===================================================================================

    ListView newsList;
    NewsAdapter adapter;
    /**
     * Created in loadNews and used again in onPayloadVerified to parse the reply, so loadNews must
     * have run first.
     */
    ServiceRequestTask2 newsService = null;

    //endregion

    //region================================== BIND MODEL TO VIEW - finale ===================================================================================

    @Override
    public void onPayloadVerified(String payload, String code) {
        // The return value of parseNews is not used; the entries are read back from
        // AccountRepository's news list.
        newsService.parseNews(payload);
        // Clearing before addAll replaces the content instead of appending, so a second reply does
        // not double the list.
        adapter.clear();
        adapter.addAll(AccountRepository.getInstance().news);
    }

    //endregion

    //region================================== CARDS FUNCTIONALITY - finale ===================================================================================

    void loadNews(){
        newsService = new ServiceRequestTask2(this);
        newsService.requestNews();
    }

    //endregion

    //region================================== SETUP VIEW - IMPLEMENTATIONS ===================================================================================

    @SuppressWarnings("deprecation")
    public void setupViews() {
        setTitle(R.string.news_nav);
        this.getLayoutInflater().inflate(R.layout.activity_news, this.contentContainer);


        // initialize the adapter
        adapter = new NewsAdapter(this, new ArrayList<CardProduct>());
        newsList = (ListView) findViewById(R.id.news);
        // attach the adapter to the listview
        newsList.setAdapter(adapter);
        // set item listener
        newsList.setOnItemClickListener(this);

        ((ImageView) findViewById(R.id.imageView2)).setImageDrawable(this.getResources().getDrawable(R.drawable.news_n));
    }

    //endregion

    //region================================== CALLBACK EVENTS - implementations ===================================================================================

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_footer_4:
                openScreen(ContactFeedbackActivity.class);
                break;
            case R.id.btn_footer_1:
                // btn_footer_1 returns to home and clears the task. Any id without a case does
                // nothing.
                openScreenClearTask(homeActivity.class, true);
                break;
            case R.id.btn_footer_3:
                openScreen(AlertsActivity.class);
                break;
            default:
        }
    }

    //endregion

    //region================================== ACTIVITY EVENTS ===================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupViews must come first, since the reply handler fills the adapter that it creates.
        setupViews();
        loadNews();
    }

    /**
     * A custom ArrayAdapter used by the aggregates {@link android.widget.AdapterView}
     * that presents a list of news items.
     */
    public class NewsAdapter extends ArrayAdapter<CardProduct> {

        NewsAdapter(Context context, List<CardProduct> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Inflated without a parent, and only when no recycled view is passed in.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_news_item, null);
            }
            TextView title = convertView.findViewById(R.id.model_title);
            TextView description = convertView.findViewById(R.id.model_description);
            ImageView img = convertView.findViewById(R.id.model_image);

            // Get the data item for this position
            CardProduct item = getItem(position);
            // For a null item the view is returned unchanged, so a recycled row keeps its earlier
            // content.
            if (item != null) {
                // item.code is handed to Picasso as the image location, and Picasso loads it
                // asynchronously into the row's image view.
                title.setText(item.name);
                description.setText(item.description);
                // Populate the data
                Picasso.with(getContext()).load(item.code).into(img);
            }
            return convertView;
        }
    }

    //endregion

    //region================================== ITEM LISTENER IMPLEMENTATION ===================================================================================

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads AccountRepository's news list rather than the adapter. The positions line up
        // because the adapter was filled from that list in the same order. The name becomes the
        // details title, and details is loaded there as the page URL.
        Intent intent = new Intent(this,NewsDetailsActivity.class);
        intent.putExtra(AppConstants.extraNav, AccountRepository.getInstance().news.get(position).name);
        intent.putExtra(AppConstants.extraService, AccountRepository.getInstance().news.get(position).details);
        startActivity(intent);
    }

    //endregion
}
