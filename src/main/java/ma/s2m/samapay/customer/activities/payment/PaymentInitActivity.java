/*
 * Shows the payment menu. It sets up the toolbar, adds a banner image to the top of the layout,
 * and fills the container with an OptionsFragment holding five payment options. When the fragment
 * reports a selected position through onOptionSelected, the activity maps that index to the first
 * screen of the matching flow and opens it.
 */
package ma.s2m.samapay.customer.activities.payment;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.model.OptionItem;
import app.ui.options.OptionsFragment;

import java.util.ArrayList;
import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;

public class PaymentInitActivity extends BaseActivity
        implements OptionsFragment.OptionSelectionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_main);
        setupToolbar();
        setTitle(R.string.payment_nav);

        LinearLayout imageLayout = findViewById(R.id.l_image);

        // The top padding is 40 dp converted to pixels, so a density of 1.5 gives 60 px. The
        // height of 250 in the layout parameters is in raw pixels.
        imageLayout.setPadding(0, (int) (40 * getResources().getDisplayMetrics().density), 0, 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 250);
        imageLayout.setLayoutParams(layoutParams);
        imageLayout.setOrientation(LinearLayout.HORIZONTAL);
        ImageView imgView = new ImageView(this);

        imgView.setImageResource(R.drawable.pin_bg);

        try {
            imageLayout.addView(imgView);
        } catch (Exception e) {
            e.getMessage();
        }

        // The order added here sets the positions handled in onOptionSelected: 0 is bill payment,
        // 1 is e-top-up, 2 is e-voucher, 3 is loan payment, 4 is send money.
        List<OptionItem> items = new ArrayList<>();
        items.add(new OptionItem(R.drawable.init_payment2,
                R.string.msg_bill_payment, R.string.msg_bill_payment_sub));
        items.add(new OptionItem(R.drawable.init_payment3,
                R.string.msg_etopup_payment, R.string.msg_etopup_payment_sub));
        items.add(new OptionItem(R.drawable.h_evoucher,
                R.string.msg_evoucher_payment, R.string.msg_evoucher_payment_sub));
        // The loan and send options are built without a drawable argument.
        items.add(new OptionItem(R.string.loan_payment_nav, R.string.msg_loan_payment_sub));
        items.add(new OptionItem(R.string.send_payment_nav, R.string.msg_send_payment_sub));
        // The fragment receives the list in this order, and its positions come back to
        // onOptionSelected.
        OptionsFragment fragment = OptionsFragment.newInstance(items);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace swaps out anything already in R.id.container for the new fragment.
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    public void onOptionSelected(int position) {
        // Only positions 0 to 4 map to a screen.
        Class<?> screenClass;
        switch (position) {
            case 0:
                screenClass = BillPayment1Activity.class;
                break;
            case 1:
                screenClass = Etopup1Activity.class;
                break;
            case 2:
                screenClass = Evoucher1Activity.class;
                break;
            case 3:
                screenClass = LoanPayment1Activity.class;
                break;
            case 4:
                screenClass = SendPayment1Activity.class;
                break;
            // Any other position returns without opening a screen.
            default:
                return;
        }
        openScreen(screenClass);
    }
}
