package mesh.com.meshui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;

/**
 * Device-wide sizes the app lists draw at.
 */
public class InvariantDeviceProfile {
    /**
     * Edge of an app icon bitmap, in pixels.
     */
    public final int iconBitmapSize;

    /**
     * Without a context the system's standard app icon size is used.
     */
    public InvariantDeviceProfile() {
        iconBitmapSize = Resources.getSystem().getDimensionPixelSize(android.R.dimen.app_icon_size);
    }

    public InvariantDeviceProfile(Context context) {
        iconBitmapSize = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getLauncherLargeIconSize();
    }
}
