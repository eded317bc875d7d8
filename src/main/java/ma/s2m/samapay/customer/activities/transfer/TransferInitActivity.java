/*
 * Transfer menu that lists three options in an OptionsFragment and opens the matching first screen
 * when one is chosen. onCreate sets up the toolbar, pads and sizes the l_image row and adds the
 * transfer background image to it, then puts the fragment into R.id.container. onOptionSelected
 * maps positions 0, 1 and 2 to the inter-card, third-card and fixed-card transfer screens, so the
 * order of the items list must match that switch.
 */
package ma.s2m.samapay.customer.activities.transfer;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import app.model.OptionItem;
import app.ui.options.OptionsFragment;

import java.util.ArrayList;
import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;

public class TransferInitActivity extends BaseActivity implements OptionsFragment.OptionSelectionListener {

    @Override
    public void onOptionSelected(int position) {
        Class activity;
        switch (position) {
            case 0:
                activity = TransferInterCard1Activity.class;
                break;
            case 1:
                activity = TransferThirdCard1Activity.class;
                break;
            case 2:
                activity = TransferCareemCard1Activity.class;
                break;
            // Any other position is ignored and no screen opens.
            default:
                return;
        }

        openScreen(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_main);
        setupToolbar();
        setTitle(R.string.transfer_nav);

        LinearLayout r_image = (LinearLayout)findViewById(R.id.l_image);
        float scale = getResources().getDisplayMetrics().density;
// Compute the 40dp to px
        int topPadding = (int) (40 * scale);
// Set the padding
        r_image.setPadding(0, topPadding, 0, 0);
        // The height of 250 is in raw pixels, while the padding above is scaled by density; e.g.
        // density 2.0 gives 80 px of top padding.
        LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 250);
        r_image.setLayoutParams(params);
        r_image.setOrientation(LinearLayout.HORIZONTAL);
        ImageView imageview = new ImageView(this);
        imageview.setImageResource(R.drawable.transfer_bg);
        try {
            r_image.addView(imageview);
        } catch (Exception e) {
            e.getMessage();
        }
        List<OptionItem> items = new ArrayList<>();
        items.add(new OptionItem(R.string.inter_card_title, R.string.inter_card_subtitle));
        items.add(new OptionItem(R.string.third_card_title, R.string.third_card_subtitle));
        items.add(new OptionItem(R.string.careem_card_title, R.string.careem_card_subtitle));

        // replace removes any fragment already in the container; commit schedules the change
        // rather than applying it at once.
        OptionsFragment fragment = OptionsFragment.newInstance(items);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }
}
