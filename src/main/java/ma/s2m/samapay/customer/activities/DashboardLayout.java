package ma.s2m.samapay.customer.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out the visible children as a grid of equally sized cells, choosing the
 * column count that makes horizontal and vertical spacing most alike.
 */
public class DashboardLayout extends ViewGroup {

	// Stores the maximum width/height of child views in order to create an square layout grid.
	private int maxChildWidth = 0;
	/**
	 * Both maxima are set by onMeasure and read by onLayout, so layout relies on a measure pass
	 * having run first.
	 */
	private int maxChildHeight = 0;

	public DashboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int viewsX;
		int viewsY;

		int width = r - l;
		int height = b - t;

		int count = getChildCount();

		viewsX = 1;
		viewsY = 0;
		int xGap = 0;
		int yGap = 0;

		int numViews = 0;
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			if (view.getVisibility() != View.GONE) {
				numViews++;
			}
		}

		// No visible children means there is nothing to place.
		if (numViews==0) {
			return;
		} else {
			int lastErr = Integer.MAX_VALUE;
			for (int x=1;;x++) {
				// Rows needed for x columns, rounded up. For example, 5 views in 2 columns gives y
				// = 4/2+1 = 3.
				int y = ((numViews-1)/x)+1;

				xGap = (width-(x*maxChildWidth))/(x+1);
				yGap = (height-(y*maxChildHeight))/(y+1);
				// The error is how much the horizontal and vertical gaps differ. Grids with empty
				// cells are penalised tenfold, so a full grid wins over a near tie.
				int err = Math.abs(yGap-xGap);
				if ((x*y)!=numViews) {
					err *= 10;
				}
				if (err<lastErr) {
					lastErr = err;
					viewsX = x;
					viewsY = y;
					// One row means every view already fits side by side, so more columns cannot
					// help.
					if (y==1) {
						break;
					}
				} else {
					// The previous column count fitted better: step back to it.
					x = x-1;
					// The gaps still hold the worse candidate's values and must be recomputed for
					// x-1.
					y = ((numViews-1)/x)+1;

					xGap = (width-(x*maxChildWidth))/(x+1);
					yGap = (height-(y*maxChildHeight))/(y+1);
					viewsX = x;
					viewsY = y;
					break;
				}
			}
		}

		// A gap turns negative when the children are wider than their share. Clamping it to zero
		// makes the cells shrink to fill the space instead.
		xGap = Math.max(0, xGap);
		yGap = Math.max(0, yGap);
		int childWidth = (width-((viewsX+1)*xGap))/viewsX;
		int childHeight = (height-((viewsY+1)*yGap))/viewsY;

		int index = 0;
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			if (view.getVisibility() != View.GONE) {
				int j=index/viewsX;
				int k=index%viewsX;
				int x=(k*childWidth)+((k+1)*xGap);
				int y=(j*childHeight)+((j+1)*yGap);
				// With no gap, the last column or row stretches to the edge to take up the pixels
				// lost to integer division.
				view.layout(x, y,
						(xGap==0) && (k==(viewsX-1)) ? r : x+childWidth,
								(yGap==0) && (j==(viewsY-1)) ? b : y+childHeight);
				index++;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Reset
		maxChildWidth = 0;
		maxChildHeight = 0;

		int childWidthSpec = MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.AT_MOST);
		int count = getChildCount();

		// Measure once to find the maximum child size.
		for (int i = 0; i < count; i++) {
			final View view = getChildAt(i);

			if (view.getVisibility() != View.GONE) {
				// First pass: each child may be at most the parent's size.
				view.measure(childWidthSpec, childHeightSpec);

				maxChildWidth = Math.max(maxChildWidth, view.getMeasuredWidth());
				maxChildHeight = Math.max(maxChildHeight, view.getMeasuredHeight());
			}
		}

		// Measure again for each child to be exactly the same size.
		childWidthSpec = MeasureSpec.makeMeasureSpec(maxChildWidth, MeasureSpec.EXACTLY);
		childHeightSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);

		for (int i = 0; i < count; i++) {
			final View view = getChildAt(i);

			if (view.getVisibility() != View.GONE) {
				view.measure(childWidthSpec, childHeightSpec);
			}
		}

		// The layout reports the largest child's size, resolved against the parent's spec.
		setMeasuredDimension(resolveSize(maxChildWidth, widthMeasureSpec), resolveSize(maxChildHeight, heightMeasureSpec));
	}
}
