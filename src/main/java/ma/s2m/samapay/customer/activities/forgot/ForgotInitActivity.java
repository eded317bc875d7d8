/*
 * Starts the forgot flow. It shows a header image and an OptionsFragment with two choices,
 * forgotten username and forgotten password. onOptionSelected turns the tapped position into the
 * target screen and its navigation title, then opens that screen with the title as an extra.
 */
package ma.s2m.samapay.customer.activities.forgot;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import app.model.OptionItem;
import app.ui.options.OptionsFragment;

import java.util.ArrayList;
import java.util.List;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;

public class ForgotInitActivity extends BaseActivity implements OptionsFragment.OptionSelectionListener {


    @Override
    public void onOptionSelected(final int position) {
        // Position 0 opens the username question screen and position 1 the password one. Any other
        // position returns without opening a screen.
        Class<? extends BaseActivity> screen = null;
        int title = 0;
        switch (position) {
            case 0:
                screen = ForgotLogin2_Question_Activity.class;
                title = R.string.forgot_username_nav;
                break;
            case 1:
                screen = ForgotPassword2_Question_Activity.class;
                title = R.string.forgot_password_nav;
                break;
            default:
                return;
        }
        // The title resource is turned into text here and passed to the next screen as its nav
        // extra.
        this.openScreenWithExtra(screen, getString(title));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_main);
        setupToolbar();
        setTitle(R.string.forgot_nav);

        final LinearLayout layout = (LinearLayout) findViewById(R.id.l_image);
        // 40 is a dp value turned into pixels: at density 2.0 the top padding is 80 px.
        layout.setPadding(0, (int) (40 * getResources().getDisplayMetrics().density), 0, 0);
        // The height of 250 is raw pixels, not dp, so its visual size depends on screen density.
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 250);
        layout.setLayoutParams(lp);

        layout.setOrientation(LinearLayout.HORIZONTAL);

        ImageView imgMessage = new ImageView(this);
        imgMessage.setImageResource(R.drawable.pin_bg);

        try {

            // Any exception from adding the image is caught and dropped, so the options still show
            // without the image.
            layout.addView(imgMessage);
        } catch (Exception ex) {
        }

        // The order in which items are added sets the positions that onOptionSelected receives:
        // username is 0 and password is 1.
        final List<OptionItem> items = new ArrayList<>();
        items.add(new OptionItem(R.drawable.init_user1, R.string.msg_forgot_username, R.string.msg_forgot_username_cell));
        items.add(new OptionItem(R.drawable.init_password1, R.string.msg_forgot_password, R.string.msg_forgot_password_cell));
        final OptionsFragment optionsFragment = OptionsFragment.newInstance(items);
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace puts the options fragment into the container view, taking the place of any
        // fragment already there.
        ft.replace(R.id.container, optionsFragment);
        ft.commit();


    }

}
