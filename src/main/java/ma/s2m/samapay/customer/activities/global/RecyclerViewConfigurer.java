/*
 * Sets a RecyclerView up as a vertical, non-reversed list with nested scrolling turned off.
 */
package ma.s2m.samapay.customer.activities.global;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewConfigurer {
    public static void configure(Context context , RecyclerView recyclerView){

        recyclerView.setNestedScrollingEnabled(false);
        // A fresh pool on each call keeps this list's recycled views from being shared with other
        // lists.
        recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);


    }
}
