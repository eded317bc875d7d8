/*
 * Plain activity that only displays the news feed layout, with no further logic.
 */
package ma.s2m.samapay.customer.activities;

import android.app.Activity;
import android.os.Bundle;

import ma.s2m.samapay.customer.R;

public class NewsFeedActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.news_feed_layout);
	}
	
}
