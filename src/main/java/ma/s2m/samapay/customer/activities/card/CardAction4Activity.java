/*
 * Final confirmation step of a card request flow, and its only exit is the done button. The
 * extraNav intent extra supplies the title and also picks the content. When it equals the my-cards
 * navigation string, the new card request stored in AppState is shown; any other value hides the
 * five detail rows. Back press is ignored and the up arrow is turned off, so btn_done is the way
 * out; it clears the task and opens CardsActivity.
 */
package ma.s2m.samapay.customer.activities.card;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.AppState;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;
import ma.s2m.samapay.customer.config.AppConstants;

public class CardAction4Activity extends BaseActivity {

    public void showCardDetails() {
        setContentView(R.layout.activity_card_action_4);
        setupToolbar();
        // The extraNav extra must be present, because nav.equals below throws on null.
        String nav = getIntent().getStringExtra(AppConstants.extraNav);
        setTitle(getIntent().getStringExtra(AppConstants.extraNav));
        showStepsHeader(4, 4, getString(R.string.msg_step_done));
        if (getSupportActionBar() != null) {
            // The up arrow is hidden on this last step, in line with the ignored back key.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        TextView mTvCardProduct = (TextView) findViewById(R.id.tv_model_card_product);
        TextView mTvAccountProgram = (TextView) findViewById(R.id.tv_model_account_program);
        TextView mTvNameToBePrinted = (TextView) findViewById(R.id.tv_model_name_to_be_printed);
        TextView mTvCardType = (TextView) findViewById(R.id.tv_model_card_type);
        TextView mTvDefaultTopupAmount = (TextView) findViewById(R.id.tv_model_default_topup_amount);
        TextView mTvDefaultCurrency = (TextView) findViewById(R.id.tv_model_default_currency);

        // Only the my-cards flow has a new card request to show. Here product, accountProgram and
        // limit in AppState.newCardRequest must be non-null, or reading them throws.
        if (nav.equals(getString(R.string.nav_item_my_cards))) {
            mTvCardProduct.setText(AppState.getInstance().newCardRequest.product.name);
            mTvAccountProgram.setText(AppState.getInstance().newCardRequest.accountProgram.name);
            mTvNameToBePrinted.setText(AppState.getInstance().newCardRequest.cardName);
            mTvCardType.setText(AppState.getInstance().newCardRequest.cardType);
            mTvDefaultTopupAmount.setText(AppState.getInstance().newCardRequest.limit.toString());
            mTvDefaultCurrency.setText(AppState.getInstance().newCardRequest.currencyCode);
        }
        else {
            ((LinearLayout)findViewById(R.id.layout1)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.layout4)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.layout45)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.layout3)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.layout50)).setVisibility(View.GONE);
        }

        TextView mAction = (TextView) findViewById(R.id.card_action_success);

    }


    /**
     * Click handler declared in the layout
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                // Clears the task so the finished flow's screens cannot be reached again with
                // back.
                openScreenClearTask(CardsActivity.class, true);
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showCardDetails();
    }

    /**
     * Left empty so that the back key does nothing on this step.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
