package mesh.com.meshui;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import java.util.HashMap;
import java.util.Set;

import mesh.com.meshui.compat.LauncherActivityInfoCompat;
import mesh.com.meshui.compat.UserHandleCompat;

/**
 * Titles and icon bitmaps of activities. The cache is shared by every instance in the process and
 * keyed by component and user, so an entry is loaded once at the size of the profile that first
 * asked for it.
 */
public class IconCache {
    private static final HashMap<Pair<ComponentName, UserHandleCompat>, CacheEntry> sCache = new HashMap<>();

    private final int mIconSize;

    private static class CacheEntry {
        String title;
        Bitmap icon;
    }

    public IconCache(Context context, InvariantDeviceProfile profile) {
        mIconSize = profile.iconBitmapSize;
    }

    /**
     * Sets the app's title and iconBitmap, loading them from the activity on the first request.
     */
    public void getTitleAndIcon(AppInfo app, LauncherActivityInfoCompat info) {
        Pair<ComponentName, UserHandleCompat> key = Pair.create(app.componentName, app.user);
        CacheEntry entry;
        synchronized (sCache) {
            entry = sCache.get(key);
            if (entry == null) {
                entry = new CacheEntry();
                entry.title = info.getLabel().toString();
                entry.icon = createIconBitmap(info.getIcon());
                sCache.put(key, entry);
            }
        }
        app.title = entry.title;
        app.iconBitmap = entry.icon;
    }

    /**
     * Drops the entries of every package not in ignorePackages, so they are read again on the
     * next request.
     */
    public void updateDbIcons(Set<String> ignorePackages) {
        synchronized (sCache) {
            sCache.keySet().removeIf(key -> !ignorePackages.contains(key.first.getPackageName()));
        }
    }

    private Bitmap createIconBitmap(Drawable icon) {
        Bitmap bitmap = Bitmap.createBitmap(mIconSize, mIconSize, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, mIconSize, mIconSize);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }
}
