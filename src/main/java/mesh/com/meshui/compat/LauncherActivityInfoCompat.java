package mesh.com.meshui.compat;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * One launchable activity, as resolved by the package manager.
 */
public class LauncherActivityInfoCompat {
    private final PackageManager mPackageManager;
    private final ResolveInfo mResolveInfo;

    LauncherActivityInfoCompat(PackageManager packageManager, ResolveInfo resolveInfo) {
        mPackageManager = packageManager;
        mResolveInfo = resolveInfo;
    }

    /**
     * For an activity-alias the class is the alias name, e.g. mesh.com.meshui/.MeshLauncher.
     */
    public ComponentName getComponentName() {
        return new ComponentName(mResolveInfo.activityInfo.packageName, mResolveInfo.activityInfo.name);
    }

    public CharSequence getLabel() {
        return mResolveInfo.loadLabel(mPackageManager);
    }

    public Drawable getIcon() {
        return mResolveInfo.loadIcon(mPackageManager);
    }
}
