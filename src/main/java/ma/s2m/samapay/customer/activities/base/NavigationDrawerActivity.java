/*
 * Builds the drawer frame shared by the logged-in main screens and routes drawer taps to screens.
 * onCreate inflates activity_navigation_drawer, makes its toolbar the action bar through
 * BaseActivity.setupToolbar, binds the hamburger toggle to the drawer and registers this activity
 * as the menu listener. Subclasses then inflate their own layout into contentContainer, which is
 * set only once super.onCreate has run. A drawer tap closes the drawer first and then opens the
 * chosen screen; Home is the only item that clears the task.
 */
package ma.s2m.samapay.customer.activities.base;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.card.CardsActivity;
import ma.s2m.samapay.customer.activities.global.AlertsActivity;
import ma.s2m.samapay.customer.activities.global.NewsActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;
import ma.s2m.samapay.customer.activities.join.JoinTransactionsActivity;
import ma.s2m.samapay.customer.activities.offline.ContactFeedbackActivity;
import ma.s2m.samapay.customer.activities.offline.ForexActivity;
import ma.s2m.samapay.customer.activities.offline.LocationsActivity;
import ma.s2m.samapay.customer.activities.offline.LogoutActivity;
import ma.s2m.samapay.customer.activities.payment.PaymentInitActivity;
import ma.s2m.samapay.customer.activities.profile.HelpActivity;
import ma.s2m.samapay.customer.activities.profile.ProfileActivity;

/**
 * Base of the logged-in main screens: a drawer with the app's sections around a content container
 * that each screen inflates its layout into.
 */
public class NavigationDrawerActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Subclasses inflate their layout into this. It is null until onCreate has run, so a subclass
     * must call super.onCreate before it inflates here or calls applyLayoutBackground.
     */
    protected ViewGroup contentContainer;

    protected DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must be the content view before setupToolbar and the toggle run, because
        // both look up R.id.toolbar inside it.
        setContentView(R.layout.activity_navigation_drawer);
        setupToolbar();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        contentContainer = (ViewGroup) findViewById(R.id.content_container);
        // The toggle draws the hamburger icon on the toolbar and opens or closes the drawer when
        // the icon is tapped; the two strings describe those actions for accessibility.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, (Toolbar) findViewById(R.id.toolbar),
                R.string.drawer_open, R.string.drawer_close);
        // As a drawer listener the icon follows the drawer's slide; syncState then sets the icon
        // to the drawer's current open or closed state.
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
    }

    /** The screen's own background behind the content it inflated. */
    public void applyLayoutBackground() {
        // The background goes on the container that holds the inflated content, not on the whole
        // window.
        contentContainer.setBackgroundResource(R.color.background);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer is closed before navigating, so it is shut when the user comes back to this
        // screen with Back.
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.nav_item_home:
                // Home opens with the task cleared, so Back cannot return to the screens that were
                // open before it.
                openScreenClearTask(homeActivity.class, true);
                return true;
            case R.id.nav_item_my_cards:
                // The other items stack the new screen on top of this one, so Back returns here.
                openScreen(CardsActivity.class);
                return true;
            case R.id.nav_item_payments:
                openScreen(PaymentInitActivity.class);
                return true;
            case R.id.nav_item_transactions_to_validate:
                openScreen(JoinTransactionsActivity.class);
                return true;
            case R.id.nav_item_profile:
                openScreen(ProfileActivity.class);
                return true;
            case R.id.nav_item_news:
                openScreen(NewsActivity.class);
                return true;
            case R.id.nav_item_alerts:
                openScreen(AlertsActivity.class);
                return true;
            case R.id.nav_item_exchange_rates:
                openScreen(ForexActivity.class);
                return true;
            case R.id.nav_item_locations:
                openScreen(LocationsActivity.class);
                return true;
            case R.id.nav_item_contact:
                openScreen(ContactFeedbackActivity.class);
                return true;
            case R.id.nav_item_help:
                openScreen(HelpActivity.class);
                return true;
            case R.id.nav_item_logout:
                openScreen(LogoutActivity.class);
                return true;
        }
        // Ids with no case return false, so NavigationView does not show the item as selected.
        return false;
    }
}
