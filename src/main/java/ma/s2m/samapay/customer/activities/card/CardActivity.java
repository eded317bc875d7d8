/*
 * Shows the details of the card held in AppState.selectedCard and routes the user to its actions.
 * onCreate calls setupCardView, which reads the card once into a field. It fills the name, number,
 * status, balance, expiry, renewal and opposition labels, and matches the card program to get the
 * image and type title. onClick then uses that field to pick an action. Actions needing the PIN
 * step open PinActivity with a title in extraNav and a service key in extraService. The other
 * buttons open screens, save a snapshot of the card layout or copy the number.
 */
package ma.s2m.samapay.customer.activities.card;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import app.model.AccountRepository;
import app.model.AppState;
import app.model.CardAccount;
import app.model.CardListItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.activities.global.AlertsActivity;
import ma.s2m.samapay.customer.activities.global.NewsActivity;
import ma.s2m.samapay.customer.activities.global.PinActivity;
import ma.s2m.samapay.customer.activities.home.homeActivity;
import ma.s2m.samapay.customer.activities.offline.ContactFeedbackActivity;
import ma.s2m.samapay.customer.config.AppConstants;

public class CardActivity extends BaseActivity {

    /**
     * Set from AppState in setupCardView and read by copyCardNumber and onClick, so both depend on
     * onCreate having run setupCardView.
     */
    private CardAccount card;

    public void copyCardNumber() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Copies the number exactly as getNumber returns it, without the display mask, as plain
        // text labelled "card Number".
        ClipData clip = ClipData.newPlainText("card Number", card.card.getNumber());
        clipboard.setPrimaryClip(clip);
    }

    void setupCardView() {
        // selectedCard must be set before this screen opens, because every label below
        // dereferences it.
        card = AppState.getInstance().selectedCard;

        setContentView(R.layout.activity_card);
        setupToolbar();
        setTitle(R.string.card_details_nav);
        getWindow().setFlags(8192, 8192);

        TextView mTvCardName = (TextView) findViewById(R.id.card_name);
        TextView mTvCardNumber = (TextView) findViewById(R.id.card_number);
        ImageView mIvCardStatus = (ImageView) findViewById(R.id.card_status);
        TextView mTvCardBalance = (TextView) findViewById(R.id.tv_model_balance);
        ImageView mIvCardType = (ImageView) findViewById(R.id.card_type);
        TextView mTvCardStatus = (TextView) findViewById(R.id.tv_status);
        TextView mTvCardType = (TextView) findViewById(R.id.card_type_txt);
        TextView mTvCardExp = (TextView) findViewById(R.id.card_expiry);
        TextView mTvCardRenewed= (TextView) findViewById(R.id.card_renew);
        TextView mTvCardOpposed = (TextView) findViewById(R.id.card_opposed);

        TextView mBtnAction1 = (TextView)findViewById(R.id.card_action_1);
        TextView mBtnAction2 = (TextView)findViewById(R.id.card_action_2);
        TextView mBtnAction3 = (TextView)findViewById(R.id.card_action_3);
        TextView mBtnAction4 = (TextView)findViewById(R.id.card_action_4);

        ImageView mHomeImg = (ImageView)findViewById(R.id.imageView1);
        mHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.home_n));

        // The second action toggles between two labels. A blocked card offers activation and any
        // other card offers blocking, matching the two branches of card_action_2 in onClick.
        mBtnAction2.setText((card.isBlocked() ? R.string.active_btn : R.string.block_btn));

        // Account information
        mTvCardName.setText(card.card.getName());
        // The number is displayed through fillMask with a pattern of four groups of four.
        mTvCardNumber.setText(BaseActivity.fillMask(card.card.getNumber(), "#### #### #### ####"));
        // manage multiple status
        if (card.isDefault) {
            mIvCardStatus.setImageDrawable(getResources().getDrawable(R.drawable.star));
            mTvCardBalance.setTextColor(getResources().getColor(R.color.color_yellow));
            mBtnAction1.setText(getResources().getText(R.string.issetasdefault_btn));
            mTvCardStatus.setText(R.string.asdefault_btn);
            mTvCardStatus.setTextColor(getResources().getColor(R.color.color_yellow));
        }
        else if (card.active) {
            mIvCardStatus.setImageDrawable(getResources().getDrawable(R.drawable.ok));
            mTvCardBalance.setTextColor(getResources().getColor(R.color.color_green));
            mBtnAction1.setText(getResources().getText(R.string.setasdefault_btn));
            mTvCardStatus.setText(R.string.active_status);
            mTvCardStatus.setTextColor(getResources().getColor(R.color.color_green));
        }
        else if (card.isBlocked()) {
            mIvCardStatus.setImageDrawable(getResources().getDrawable(R.drawable.none));
            mTvCardBalance.setTextColor(getResources().getColor(R.color.color_red));
            mTvCardStatus.setText(R.string.block_status);
            mTvCardStatus.setTextColor(getResources().getColor(R.color.color_red));
        }

        mTvCardBalance.setText(card.balance.toString());
        mTvCardBalance.setTextColor(getResources().getColor(R.color.color_green));

        RelativeLayout cardLayout = (RelativeLayout) findViewById(R.id.layout2);
        ImageView mCardImg = (ImageView)findViewById(R.id.card_image);
        Log.d("cardProg**", AccountRepository.getInstance().cardPrograms.size() + " dd");
        // Looks for the first program whose code equals the card's programCode. That match sets
        // the type title and, if its image URL is non-empty, loads the image with Picasso behind a
        // colour placeholder, then the loop stops. Without a match, the image and type label keep
        // their layout values.
        for (CardListItem cc : AccountRepository.getInstance().cardPrograms){
            Log.d("carddd", cc.code + " " + card.programCode + " " + cc.title);
            if (cc.code.equals(card.programCode)) {
                String url = cc.imageUrl;
                if (url != null && !url.equals("")) {
                    Picasso.with(getApplicationContext()).load(cc.imageUrl).placeholder(R.color.colorPrimaryDark).into(mCardImg);
                }
                mTvCardType.setText(cc.title);
                break;
            }
        }

        // The raw expiry date from the card is formatted by the base class helper before display.
        mTvCardExp.setText(formatCardExpiry(card.card.getExpiryDate()));

        // Renewal status
        mTvCardRenewed.setText(getMessageByCode("msg_" + card.renewStatus));

        // Opposition status
        mTvCardOpposed.setText(getMessageByCode("msg_" + card.oppositionStatus));

    }

    /**
     * Renders the card layout into card.jpg in the app's private files directory, replacing any
     * earlier file of that name.
     */
    public void saveCardImage() {
        RelativeLayout cardLayout = (RelativeLayout) findViewById(R.id.layout2);
        Bitmap bm;
        cardLayout.setDrawingCacheEnabled(true);
        cardLayout.buildDrawingCache(true);
        // The cache bitmap is copied before caching is disabled, because disabling the cache
        // releases its bitmap.
        bm = Bitmap.createBitmap(cardLayout.getDrawingCache());
        cardLayout.setDrawingCacheEnabled(false); // clear drawing cache
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The image is compressed as JPEG at quality 100 fully into memory before the file is
        // opened.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        File f = new File(getFilesDir(), "card.jpg");
        try {
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (Exception e) {
            // A write failure is only logged and the user sees no message.
            Log.e("cardexeption", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Click handler declared in the layout for the footer and card action buttons
     */
    public void onClick(View v) {
        // One PinActivity intent is built up front. Only the cases that start it fill extraNav
        // with a screen title and extraService with a service key.
        Intent intent = new Intent(this, PinActivity.class);
        Class toAct;
        switch (v.getId()) {
            case R.id.btn_footer_1:
                // Clears the task back to the home screen instead of stacking home on top of the
                // card screens.
                openScreenClearTask(homeActivity.class, true);
                break;
            case R.id.btn_footer_2:
                toAct = NewsActivity.class;
                openScreen(toAct);
                break;
            case R.id.btn_footer_3:
                toAct = AlertsActivity.class;
                openScreen(toAct);
                break;
            case R.id.btn_footer_4:
                toAct = ContactFeedbackActivity.class;
                openScreen(toAct);
                break;
            case R.id.card_action_6:
                saveCardImage();
                break;
            case R.id.card_action_7:
                copyCardNumber();
                break;
            case R.id.card_action_3:
                toAct = CardTransactionsActivity.class;
                openScreen(toAct);
                break;
            case R.id.card_action_1:
                // Does nothing for a card that is already the default, which matches the "is set
                // as default" label given to this button in setupCardView.
                if (!card.isDefault) {
                    intent.putExtra(AppConstants.extraNav, getString(R.string.setasdefault_btn).toUpperCase());
                    intent.putExtra(AppConstants.extraService, "cardasdefault");
                    startActivity(intent);
                }
                break;
            case R.id.card_action_2:
                // The service follows the card's current state: "cardactive" for a blocked card
                // and "cardblock" otherwise, mirroring the label chosen in setupCardView.
                if (card.isBlocked()) {
                    intent.putExtra(AppConstants.extraNav, getString(R.string.active_card_nav));
                    intent.putExtra(AppConstants.extraService, "cardactive");
                    startActivity(intent);
                } else {
                    intent.putExtra(AppConstants.extraNav, getString(R.string.block_card_nav));
                    intent.putExtra(AppConstants.extraService, "cardblock");
                    startActivity(intent);
                }
                break;
            case R.id.card_action_4:
                toAct = CardRestrictionActivity.class;
                openScreen(toAct);
                break;
            case R.id.card_action_5:
                intent.putExtra(AppConstants.extraNav, getString(R.string.pin_btn));
                intent.putExtra(AppConstants.extraService, "getpin");
                startActivity(intent);
                break;
            case R.id.card_action_8:
                intent.putExtra(AppConstants.extraNav, getString(R.string.stolen_card_nav));
                intent.putExtra(AppConstants.extraService, "cardstolen");
                startActivity(intent);
                break;
            case R.id.card_action_9:
                intent.putExtra(AppConstants.extraNav, getString(R.string.damaged_card_nav));
                intent.putExtra(AppConstants.extraService, "carddamage");
                startActivity(intent);
                break;
            case R.id.card_action_10:
                intent.putExtra(AppConstants.extraNav, getString(R.string.withdrawal_card_nav));
                intent.putExtra(AppConstants.extraService, "cardwithdrawal");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupCardView();
    }

    /**
     * Handle Option Menu selection
     * The first toolbar item opens the card transactions, others are passed to super
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The first toolbar item is consumed by returning true, and any other item goes to the
        // base class.
        if (id == R.id.toolbar_menu_1) {
            openScreen(CardTransactionsActivity.class);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
