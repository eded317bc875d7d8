/*
 * Shows two side-by-side lists filled from string arrays and keeps them scrolling together.
 * Touches on one list are replayed on the other, and each scroll recomputes the other list's
 * offset from row heights recorded per position.
 */
package ma.s2m.samapay.customer.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ma.s2m.samapay.customer.R;
import ma.s2m.samapay.customer.activities.base.BaseActivity;

public class ItemsActivity extends BaseActivity {

	private ListView leftList;
	private ListView rightList;

	// Forwards touches from one list to the other so both scroll together
	View.OnTouchListener touchSync = new View.OnTouchListener() {
		// Guards re-entry: dispatching to the other list fires this same listener for it, and the
		// flag stops the event bouncing back.
		boolean dispatching = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.equals(leftList) && !dispatching) {
				dispatching = true;
				rightList.dispatchTouchEvent(event);
			} else if (v.equals(rightList) && !dispatching) {
				dispatching = true;
				leftList.dispatchTouchEvent(event);
			}
			dispatching = false;
			// Returning false lets the touched list still handle the event itself.
			return false;
		}
	};

	ListView.OnScrollListener scrollSync = new ListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {				
			// Skips the call while the list has no laid-out rows yet.
			if (view.getChildAt(0) != null) {				
				// Offset for the other list is its recorded heights above its first visible row,
				// minus this list's heights above its own, plus this row's top. Example: right
				// heights 50 and 60 above row 2 give 110, left height 40 above row 1 gives 70, and
				// a top of -10 gives 60.
				int topY = 0; 
				if (view.equals(leftList)) {					
					//update the height in the array
					leftHeights[view.getFirstVisiblePosition()] = view.getChildAt(0).getHeight();
					
					//calculate the position of the same item in the right array				
					for (int i=0; i<rightList.getFirstVisiblePosition(); i++) {
						topY += rightHeights[i];
					}
					
					for (int i=0; i<leftList.getFirstVisiblePosition(); i++) {
						topY -= leftHeights[i];
					}
					
					topY += view.getChildAt(0).getTop();
					
					rightList.setSelectionFromTop(rightList.getFirstVisiblePosition(), topY);
				} else if (view.equals(rightList)) {
					//update the height in the array
					rightHeights[view.getFirstVisiblePosition()] = view.getChildAt(0).getHeight();
					
					//calculate the position of the same item in the left array
					for (int i=0; i<leftList.getFirstVisiblePosition(); i++) {
						topY += leftHeights[i];
					}
					
					for (int i=0; i<rightList.getFirstVisiblePosition(); i++) {
						topY -= rightHeights[i];
					}
					
					topY += view.getChildAt(0).getTop();
					
					leftList.setSelectionFromTop(leftList.getFirstVisiblePosition(), topY);					
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Do nothing at this state
		};
	};

	/**
	 * One height per row, filled only as each row becomes the first visible one; rows never seen
	 * count as zero.
	 */
	int[] leftHeights;
	int[] rightHeights;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.items_list);
		leftList = (ListView) findViewById(R.id.list_view_left);
		rightList = (ListView) findViewById(R.id.list_view_right);

		// Runs before the listeners are attached, because onScroll indexes the height arrays
		// created here.
		initListViews();

		leftList.setOnTouchListener(touchSync);
		rightList.setOnTouchListener(touchSync);

		leftList.setOnScrollListener(scrollSync);
		rightList.setOnScrollListener(scrollSync);
		
	}

	/** Both lists from their string arrays, with one height slot a row. */
	private void initListViews() {
		String[] leftItems = getResources().getStringArray(R.array.items_left);
		String[] rightItems = getResources().getStringArray(R.array.items_right);
		leftList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, leftItems));
		rightList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rightItems));
		leftHeights = new int[leftItems.length];
		rightHeights = new int[rightItems.length];
	}
}
