/*
 * A navigation-drawer screen that lists the user's cards. initViews inflates the content into the
 * drawer's container and binds an adapter over AccountRepository's cards. onCreate then asks
 * CardTask for the cards, and onPayloadVerified parses the reply and reloads the adapter. Tapping
 * a card stores it as AppState's selectedCard and opens CardActivity. The footer buttons, the
 * create-virtual-card button and the toolbar menu item each open another screen. Back goes to the
 * home screen through openScreenClearTask.
 */
package ma.s2m.samapay.customer.activities.card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.model.AccountRepository;
import app.model.AppState;
import app.model.CardAccount;
import app.presenter.CardTask;

import java.text.SimpleDateFormat;
import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.NavigationDrawerActivity;
import ma.s2m.samapay.customer.activities.ecommerceCrd.EcommerceCard;
import ma.s2m.samapay.customer.activities.global.AlertsActivity;
import ma.s2m.samapay.customer.activities.global.NewsActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;
import ma.s2m.samapay.customer.activities.offline.ContactFeedbackActivity;
import ma.s2m.samapay.customer.config.AppConstants;

public class CardsActivity extends NavigationDrawerActivity implements AdapterView.OnItemClickListener {
    ListView cardsList;
    CardAdapter adapter;
    CardTask cardService = null;

    @Override
    public void onPayloadVerified(String data, String code) {
        // The reply is parsed by the task that made the latest request, and the adapter is then
        // reloaded from the repository's cards list.
        cardService.parseCards(data);

        adapter.clear();
        adapter.addAll(AccountRepository.getInstance().cards);
    }

    void loadCards() {
        cardService = new CardTask(this);
        cardService.loadCards();
    }

    /**
     * Make layout setup here
     */
    public void initViews() {
        setTitle(R.string.nav_item_my_cards);
        // The layout is inflated into the drawer's content container instead of being set with
        // setContentView, so the drawer layout stays in place.
        getLayoutInflater().inflate(R.layout.activity_cards, contentContainer);

        adapter = new CardAdapter(this, AccountRepository.getInstance().cards);

        cardsList = (ListView) findViewById(R.id.samapayCards);
        cardsList.setAdapter(adapter);
        cardsList.setOnItemClickListener(this);
        ImageView homeIcon = (ImageView) findViewById(R.id.imageView1);
        homeIcon.setImageDrawable(getResources().getDrawable(R.drawable.home_n));

    }

    @Override
    public void onBackPressed() {
        // Back does not do its default action. It opens the home screen through
        // openScreenClearTask.
        openScreenClearTask(homeActivity.class,true);
    }

    public void onClick(View v) {
        // Stays null until a case matches. The default branch returns, so openScreen is never
        // called with null.
        Class<?> activityToOpen = null;

        switch (v.getId()) {
            case R.id.btn_footer_1:
                activityToOpen = homeActivity.class;
                break;
            case R.id.btn_footer_2:
                activityToOpen = NewsActivity.class;
                break;
            case R.id.btn_footer_3:
                activityToOpen = AlertsActivity.class;
                break;
            case R.id.btn_footer_4:
                activityToOpen = ContactFeedbackActivity.class;
                break;
            case R.id.btn_create_vitual_card:
                activityToOpen =  EcommerceCard.class;
                break;
            default:
                return;
        }

        openScreen(activityToOpen);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        loadCards();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is used as an index into the repository's cards, the same list the
        // adapter was built on.
        final CardAccount cardAccount = AccountRepository.getInstance().cards.get(position);

        //Set here selected card on global model
        AppState.getInstance().selectedCard = cardAccount;

        openScreen(CardActivity.class);
    }

    /**
     * Open the new card screen from the toolbar menu
     *
     * @param item : MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        // Only toolbar_menu_1 is handled here; it opens the new-card flow. Other menu items go to
        // the superclass.
        if (id == R.id.toolbar_menu_1) {
            openScreen(CardNewCreateActivity.class);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Available Card Adapter
     */
    public class CardAdapter extends ArrayAdapter<CardAccount> {

        CardAdapter(Context context, List<CardAccount> cards) {
            super(context, 0, cards);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_card_item, null);

            TextView nameText = (TextView) convertView.findViewById(R.id.card_name);
            TextView numberText = (TextView) convertView.findViewById(R.id.card_number);
            ImageView statusImage = (ImageView) convertView.findViewById(R.id.card_status);
            TextView expirationText = (TextView) convertView.findViewById(R.id.card_expiry_date);
            TextView balanceText = (TextView) convertView.findViewById(R.id.card_balance);
            ImageView typeImage = (ImageView) convertView.findViewById(R.id.card_type);

            CardAccount entry = getItem(position);
            if (entry != null) {
                nameText.setText(entry.card.getName());
                // The card number is passed through fillMask with AppConstants.maskedCardPattern
                // before it is shown.
                numberText.setText(fillMask(entry.card.getNumber(), AppConstants.maskedCardPattern));
                SimpleDateFormat fd = new SimpleDateFormat("MM/yy");
                // The expiry date is shown as a two-digit month and a two-digit year, separated by
                // a slash.
                expirationText.setText(fd.format(entry.card.getExpiryDate()));
                balanceText.setText(entry.balance.toString());
                // Negative balances use colorPrimary, and all other balances use color_green.
                balanceText.setTextColor (entry.balance.isNegative() ?
                        CardsActivity.this.getResources().getColor(R.color.colorPrimary) : CardsActivity.this.getResources().getColor(R.color.color_green));
                // The status checks run in order. A default card shows the star even if it is also
                // active or blocked. Then active shows ok, blocked shows none, and anything else
                // shows wait.
                if (entry.isDefault) {
                    statusImage.setImageDrawable(CardsActivity.this.getResources().getDrawable(R.drawable.star));
                } else
                if (entry.active) {
                    statusImage.setImageDrawable(CardsActivity.this.getResources().getDrawable(R.drawable.ok));
                } else
                if (entry.isBlocked()) {
                    statusImage.setImageDrawable(CardsActivity.this.getResources().getDrawable(R.drawable.none));
                    // For blocked cards, the name, number and balance take the expiry text's
                    // default colour. This replaces the balance colour set above, and the method
                    // returns early.
                    nameText.setTextColor(expirationText.getTextColors().getDefaultColor());
                    numberText.setTextColor(expirationText.getTextColors().getDefaultColor());
                    balanceText.setTextColor(expirationText.getTextColors().getDefaultColor());
                    return convertView;
                } else
                    statusImage.setImageDrawable(CardsActivity.this.getResources().getDrawable(R.drawable.wait));
            }
            return convertView;
        }
    }
}
