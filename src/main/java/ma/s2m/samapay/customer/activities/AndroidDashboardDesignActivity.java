/*
 * Home screen built on the navigation-drawer base: it shows the account's merchant name and four
 * image tiles, then starts loading cards through a CardTask. Card data comes back through
 * onPayloadVerified, which hands the response to that same presenter for parsing. Back presses
 * close the drawer first; otherwise a second press inside a short window clears the account and
 * returns to login.
 */
package ma.s2m.samapay.customer.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.model.AccountRepository;

import app.presenter.CardTask;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.NavigationDrawerActivity;
import ma.s2m.samapay.customer.activities.card.CardsActivity;

public class AndroidDashboardDesignActivity extends NavigationDrawerActivity{
    /**
     * Stays null until setupPresenter runs at the end of onCreate, so onPayloadVerified relies on
     * that call having happened first.
     */
    CardTask presenter=null;
    /**
     * Set by a first back press and cleared by a delayed task three seconds later; while it is
     * true, back logs out.
     */
    boolean exitPending =false;
    @Override
    public void onPayloadVerified(String response, String code) {
        // The code argument is ignored; only the response text is parsed.
        presenter.parseCards(response);
    }
    void setupPresenter() {
        presenter = new CardTask(this);
        presenter.loadCards();
    }
    @Override
    public void onBackPressed() {
        // An open drawer takes priority, so a back press then only closes it and leaves the exit
        // state untouched.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (exitPending) {
            AccountRepository.clear();
            getCustomApp().redirectToLogin();
        }
        else{
            Toast.makeText(this, getResources().getString(R.string.home_logout_warning), Toast.LENGTH_SHORT).show();

            exitPending = true;

            // A second back press within three seconds logs out
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;

                }
            }, 3000);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.home_nav);
        getLayoutInflater().inflate(R.layout.activity_accounts, contentContainer);
        setContentView(R.layout.dashboard_layout);

        ImageView billsImage = (ImageView)findViewById(R.id.img_bills);
        ImageView cardsImage = (ImageView)findViewById(R.id.img_cards);
        ImageView topupImage = (ImageView)findViewById(R.id.img_topup);
        ImageView transferImage = (ImageView)findViewById(R.id.img_transfer);
        TextView cardholderText = (TextView)findViewById(R.id.tv_cardholder_name);
        TextView lastConnectionText = (TextView)findViewById(R.id.tv_last_connection);
        // Shows whatever merchant name the shared AccountRepository instance holds when the screen
        // is created.
        cardholderText.setText(AccountRepository.getInstance().merchantName);
        lastConnectionText.setText("12/08/2018 23:09:43");
        // All four tiles below open the same CardsActivity screen.
        billsImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                openScreen(CardsActivity.class);
            }

        });
        cardsImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                openScreen(CardsActivity.class);
            }

        });
        topupImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                openScreen(CardsActivity.class);
            }

        });
        transferImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                openScreen(CardsActivity.class);
            }

        });
        // Called last, so every tile listener is set before the card request starts.
        setupPresenter();
    }
}
