package mesh.com.meshui;

import java.util.ArrayList;

/**
 * Collects apps for a list, each component and user once.
 */
public class AllAppsList {
    /**
     * Apps added so far. Callers take this list and put a fresh one in its place.
     */
    public ArrayList<AppInfo> added = new ArrayList<>();

    private final AppFilter mAppFilter;

    public AllAppsList(IconCache iconCache, AppFilter appFilter) {
        mAppFilter = appFilter;
    }

    /**
     * Skips apps the filter (when set) rejects and apps already added for the same user.
     */
    public void add(AppInfo info) {
        if (mAppFilter != null && !mAppFilter.shouldShowApp(info.componentName))
            return;

        for (AppInfo app : added) {
            if (app.componentName.equals(info.componentName) && app.user.equals(info.user))
                return;
        }
        added.add(info);
    }
}
