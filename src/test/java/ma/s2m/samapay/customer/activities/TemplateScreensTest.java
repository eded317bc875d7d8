/*
 * Builds each template screen without a server and checks that it set exactly one root view. It
 * then checks that the two item lists stay aligned through the activity's shared scroll listener.
 */
package ma.s2m.samapay.customer.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ma.s2m.samapay.customer.R;

@RunWith(RobolectricTestRunner.class)
public class TemplateScreensTest {

    @Test
    public void eachTemplateScreenShowsItsLayout() {
        Class<?>[] screens = {EventsActivity.class, FriendsActivity.class, MessagesActivity.class,
                NewsFeedActivity.class, PhotosActivity.class, PlacesActivity.class};
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The screen's simple name is the failure message, so a failure names which screen set
            // no layout or more than one.
            assertEquals(screen.getSimpleName(), 1, content.getChildCount());
        }
    }

    /** Both lists are filled, and a scroll of one measures its row and keeps the other in step. */
    @Test
    public void itemListsScrollTogether() {
        ItemsActivity activity = Robolectric.buildActivity(ItemsActivity.class).setup().get();
        ListView left = activity.findViewById(R.id.list_view_left);
        ListView right = activity.findViewById(R.id.list_view_right);
        assertEquals(30, left.getAdapter().getCount());
        assertEquals(30, right.getAdapter().getCount());

        // Calls the listener directly with the left list, first visible row 0, three visible rows
        // and 30 items. The left row's height must then be stored at index 0, and the right list's
        // first row must sit at the same top.
        activity.scrollSync.onScroll(left, 0, 3, 30);
        assertEquals(left.getChildAt(0).getHeight(), activity.leftHeights[0]);
        assertEquals(left.getChildAt(0).getTop(), right.getChildAt(0).getTop());
    }
}
