/*
 * Shows a header image and an OptionsFragment with two entries: change PIN and forgotten PIN. The
 * fragment reports the chosen index to onOptionSelected, which opens the first step of the
 * matching flow.
 */
package ma.s2m.samapay.customer.activities.settings;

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

/**
 * Pin options activity
 */
public class PinInitActivity extends BaseActivity
		implements OptionsFragment.OptionSelectionListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setup views
		setContentView(R.layout.container_main);

		setupToolbar();
		setTitle(R.string.pin_nav);
		// Add image
		LinearLayout imageLayout = findViewById(R.id.l_image);
		// Converts 40 dp to pixels; for example, a density of 2.0 gives 80 px. The height of 250
		// is used as raw pixels, without scaling.
		int topPadding = (int) (40 * getResources().getDisplayMetrics().density);
		int height = 250;
		imageLayout.setPadding(0, topPadding, 0, 0);
		imageLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		imageLayout.setOrientation(LinearLayout.HORIZONTAL);
		ImageView imgView = new ImageView(this);

		imgView.setImageResource(R.drawable.pin_bg);
		
		// Any exception from addView is swallowed, so the options still appear without the image.
		try {
			imageLayout.addView(imgView);
		} catch (Exception e) {
		}

		// setup options
		List<OptionItem> optionsList = new ArrayList<>();

		// The order of these entries sets the indices used in onOptionSelected: 0 is change PIN, 1
		// is forgotten PIN.
		optionsList.add(new OptionItem(R.string.msg_change_pin, R.string.msg_change_pin_cell));
		optionsList.add(new OptionItem(R.string.msg_forgot_pin, R.string.msg_forgot_pin_cell));

		// init fragment
		OptionsFragment optionsFragment = OptionsFragment.newInstance(optionsList);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// replace removes any fragment already in the container.
		transaction.replace(R.id.container, optionsFragment);
		transaction.commit();
	}

	/**
	 * Pin options item selection listener
	 */
	@Override
	public void onOptionSelected(int which) {
		Class classToNav = null;

		// Any index other than 0 or 1 returns without opening a screen.
		switch (which) {
			case 0: {
				classToNav = PinChange1Activity.class;
				break;
			}
			case 1: {
				classToNav = PinForgot1Activity.class;
				break;
			}
			default: {
				return;
			}
		}

		openScreen(classToNav);
	}
}
