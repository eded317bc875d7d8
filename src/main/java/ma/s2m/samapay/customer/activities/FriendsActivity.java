/*
 * Plain activity that only displays the friends layout, with no further logic.
 */
package ma.s2m.samapay.customer.activities;

import android.app.Activity;
import android.os.Bundle;

import ma.s2m.samapay.customer.R;

public class FriendsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.friends_layout);
	}
	
}
