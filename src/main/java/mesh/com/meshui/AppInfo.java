package mesh.com.meshui;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;

import mesh.com.meshui.compat.LauncherActivityInfoCompat;
import mesh.com.meshui.compat.UserHandleCompat;

/**
 * An app in the app lists: its launch component, title and icon for one user.
 */
public class AppInfo {
    public ComponentName componentName;
    public String title;
    public Bitmap iconBitmap;
    public UserHandleCompat user;

    /**
     * Title and icon come from the icon cache. Paused (quiet mode) apps are listed like the others.
     */
    public AppInfo(Context context, LauncherActivityInfoCompat info, UserHandleCompat user,
            IconCache iconCache, boolean quietModeEnabled) {
        this.componentName = info.getComponentName();
        this.user = user;
        iconCache.getTitleAndIcon(this, info);
    }
}
