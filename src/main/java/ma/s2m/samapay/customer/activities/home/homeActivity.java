/*
 * Shows the home screen inside the navigation drawer and loads the user's cards. onCreate first
 * runs initViews, which inflates the home layout, swaps tile icons for Arabic or "ku" locales and
 * fills the greeting and last-connection lines from AccountRepository. It then runs initPresenter,
 * which starts a CardTask request whose response comes back through onPayloadVerified. Taps on
 * tiles and footer buttons open other screens through openScreen. Back either closes the drawer or
 * asks the user to confirm a logout.
 */
package ma.s2m.samapay.customer.activities.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.AccountRepository;
import app.model.AppState;
import app.presenter.CardTask;
import app.presenter.ServiceRequestTask2;

import java.util.Locale;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.NavigationDrawerActivity;
import ma.s2m.samapay.customer.activities.card.CardActivity;
import ma.s2m.samapay.customer.activities.card.CardsActivity;
import ma.s2m.samapay.customer.activities.global.AlertsActivity;
import ma.s2m.samapay.customer.activities.global.NewsActivity;
import ma.s2m.samapay.customer.activities.offline.ContactFeedbackActivity;
import ma.s2m.samapay.customer.activities.payment.newBillPayement.BillPayement1NewActivity;
import ma.s2m.samapay.customer.activities.payment.newEtopupPayement.EtopupPayement1NewActivity;
import ma.s2m.samapay.customer.activities.payment.newEvoucherPayement.EvoucherPayement1NewActivity;
import ma.s2m.samapay.customer.activities.qrcode.QRCodeScannerActivity;
import ma.s2m.samapay.customer.activities.transfer.TransferInitActivity;
import ma.s2m.samapay.customer.config.AppConstants;

public class homeActivity extends NavigationDrawerActivity implements AdapterView.OnItemClickListener {

    /**
     * Kept as fields so initViews can replace their drawables to match the device language after
     * the layout is inflated.
     */
    ImageView cardsIcon,transferIcon,billsIcon,topupIcon,evoucherIcon;

    /** Business delegate to deal with cards. */
    CardTask presenter=null;

    /**
     * Passes the card response to the presenter's parser. Once the logout dialog has been
     * confirmed, logoutPending is true and AccountRepository has been cleared, so a response that
     * arrives late is ignored instead of parsed.
     */
    @Override
    public void onPayloadVerified( String response, String code ) {
        if ( !logoutPending ) {
            presenter.parseCards( response );
        }
    }

    /**
     * Needs the views from initViews to exist first, which is why onCreate calls it second;
     * loadCards starts the request that ends in onPayloadVerified.
     */
    void initPresenter() {
        presenter = new CardTask(this);
        presenter.loadCards();
    }

    /**
     * The layout goes into contentContainer from the drawer base class rather than through
     * setContentView, so the drawer and toolbar stay in place around it.
     */
    public void initViews() {
        setTitle(R.string.home_nav);

        try {
            getLayoutInflater().inflate(R.layout.activity_accounts, contentContainer);
        }
        catch (Exception e) {
        }

        TextView lastConnectionView=(TextView)findViewById(R.id.tv_last_connection);
        TextView cardholderNameView=(TextView)findViewById(R.id.tv_cardholder_name);

        cardsIcon=(ImageView)findViewById(R.id.img_cards);
        transferIcon=(ImageView)findViewById(R.id.img_transfer);
        billsIcon=(ImageView)findViewById(R.id.img_bills);
        topupIcon=(ImageView)findViewById(R.id.img_topup);
        evoucherIcon=(ImageView)findViewById(R.id.img_evoucher);

        Configuration config = getBaseContext().getResources().getConfiguration();
        Locale loc = config.locale;
        Log.d("languageee", loc.getLanguage());
        // The language code is stored for the rest of the app, with French mapped to English and
        // every other code kept as it is: a French locale stores "en", an Arabic locale stores
        // "ar".
        AppConstants.language=loc.getLanguage().equals("fr")?"en":loc.getLanguage();
        // The code is upper-cased before comparing, so the locale's "ar" matches "AR"; any
        // language other than "ar" and "ku" keeps the layout's default icons.
        if(loc.getLanguage().toUpperCase().equals("AR"))
        {
            cardsIcon.setImageDrawable(getResources().getDrawable(R.drawable.h_my_card_ar));
            transferIcon.setImageDrawable(getResources().getDrawable(R.drawable.h_transfer_ar));
            billsIcon.setImageDrawable(getResources().getDrawable(R.drawable.h_pay_bills_ar));
            topupIcon.setImageDrawable(getResources().getDrawable(R.drawable.h_top_up_ar));
            evoucherIcon.setImageDrawable(getResources().getDrawable(R.drawable.h_evoucher_ar));

        }
        else if(loc.getLanguage().toUpperCase().equals("KU"))
        {
            cardsIcon.setImageDrawable(getResources().getDrawable(R.drawable.h_my_card_ku));
            transferIcon.setImageDrawable(getResources().getDrawable(R.drawable.h_transfer_ku));
            billsIcon.setImageDrawable(getResources().getDrawable(R.drawable.h_pay_bills_ku));
            topupIcon.setImageDrawable(getResources().getDrawable(R.drawable.h_top_up_ku));
        }

        // Builds text such as the last_connection string, a colon and then the repository's remark
        // value, with no space after the colon.
        lastConnectionView.setText(  getString(R.string.last_connection) + ":" + AccountRepository.getInstance().remark);
        cardholderNameView.setText( getString(R.string.hello) + " " + AccountRepository.getInstance().merchantName );

        ImageView footerImg=(ImageView)findViewById(R.id.imageView1);
        footerImg.setImageDrawable(getResources().getDrawable(R.drawable.home_n));
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press by itself, so closing the menu never shows the
        // logout prompt.
        if ( drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        else {
            new AlertDialog.Builder(this)
                    .setTitle("Logout")
                    .setMessage( getResources().getString(R.string.deconect) )
                    .setPositiveButton( getResources().getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The session id is read before AccountRepository.clear() runs, so the
                            // logout request carries the current session. Setting logoutPending
                            // then stops card parsing.
                            ServiceRequestTask2 serviceTask = new ServiceRequestTask2( homeActivity.this );
                            serviceTask.requestLogout( AccountRepository.getInstance().sessionToken );
                            AccountRepository.clear();
                            logoutPending = true;
                            getCustomApp().redirectToLogin();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                        // Cancel only dismisses the dialog, and the user stays on the home screen.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Routes a tapped view by its id to the matching screen; an id that is not listed does
     * nothing.
     */
    public void onClick( View view ) {
        switch ( view.getId() ) {
            case R.id.img_cards:
                openScreen(CardsActivity.class);
                return;

            case R.id.img_transfer:
                openScreen(TransferInitActivity.class);
                return;

            case R.id.img_bills:
                openScreen(BillPayement1NewActivity.class);
                return;

            case R.id.img_topup:
                openScreen(EtopupPayement1NewActivity.class);
                return;
            case R.id.img_evoucher:
                openScreen(EvoucherPayement1NewActivity.class);
                return;

            case R.id.img_qr_code:
                openScreen(QRCodeScannerActivity.class);
                return;

            case R.id.btn_footer_2:
                openScreen(NewsActivity.class);
                return;

            case R.id.btn_footer_3:
                openScreen(AlertsActivity.class);
                return;

            case R.id.btn_footer_4:
                openScreen(ContactFeedbackActivity.class);
                return;
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Views are set up before the presenter starts, so the card request begins only after the
        // layout is in place.
        initViews();
        initPresenter();
    }

    /** {@inheritDoc} */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is used directly as an index into AccountRepository's accounts
        // list, so that list must be in the same order as the rows on screen. The chosen card is
        // stored in AppState for CardActivity to read.
        AppState.getInstance().selectedCard =  AccountRepository.getInstance().accounts.get(position);
        openScreen(CardActivity.class);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.toolbar_menu_1) {
            // This toolbar item is reported as handled without any action; every other item goes
            // to the base class.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
