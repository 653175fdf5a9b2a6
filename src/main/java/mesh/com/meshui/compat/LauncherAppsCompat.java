package mesh.com.meshui.compat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists launchable activities through the package manager, so activity-aliases such as this app's
 * own MeshLauncher are included.
 */
public class LauncherAppsCompat {
    private static LauncherAppsCompat sInstance;

    private final PackageManager mPackageManager;

    private LauncherAppsCompat(Context context) {
        mPackageManager = context.getPackageManager();
    }

    public static synchronized LauncherAppsCompat getInstance(Context context) {
        if (sInstance == null)
            sInstance = new LauncherAppsCompat(context.getApplicationContext());

        return sInstance;
    }

    /**
     * The MAIN/LAUNCHER activities of packageName, or of every package when it is null. The query
     * runs as the calling user, so every profile gets the same activities.
     */
    public List<LauncherActivityInfoCompat> getActivityList(String packageName, UserHandleCompat user) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(packageName);
        List<LauncherActivityInfoCompat> activities = new ArrayList<>();
        for (ResolveInfo info : mPackageManager.queryIntentActivities(intent, 0))
            activities.add(new LauncherActivityInfoCompat(mPackageManager, info));

        return activities;
    }
}
