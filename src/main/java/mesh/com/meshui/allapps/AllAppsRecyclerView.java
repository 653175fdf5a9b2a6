/*
 * Lays app tiles out in a vertical grid with a fixed column count.
 */
package mesh.com.meshui.allapps;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * The grid of app tiles in {@link AllAppsContainerView}.
 */
public class AllAppsRecyclerView extends RecyclerView {
    /**
     * Tiles fill each row left to right, so 10 apps give rows of 4, 4 and 2.
     */
    private static final int NUM_COLUMNS = 4;

    public AllAppsRecyclerView(Context context) {
        super(context);
        setLayoutManager(new GridLayoutManager(context, NUM_COLUMNS));
    }
}
