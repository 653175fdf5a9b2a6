/*
 * Keeps the launcher's settings in Android SharedPreferences files, one file per area (workspace,
 * apps, dock, theming, misc), plus files for the app blacklist, app protection, the clock widget
 * and counters. Each area getter builds its settings object from the file on the first call,
 * caches it in a static field and returns that same object afterwards. The setters in the nested
 * classes update the cached field, persist the value through writePref and broadcast an
 * UPDATE_SETTINGS intent. Setters that change layout or look raise a static flag, which
 * requireLauncherInvalidation reads and clears once. restoreSettings wipes the files and caches so
 * that the next getters reload default values.
 */
package mesh.com.meshui.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import mesh.com.meshui.Utilities;
import mesh.com.meshui.ui.ThemeProvider;

public class SettingsProvider {
    /**
     * Created on the first getInstance call. All state below is static, so every instance would
     * share the same caches and flag.
     */
    private static SettingsProvider sInstance;

    /**
     * Cached area objects. Null means not loaded yet, or cleared by restoreSettings, and the
     * matching getter then rebuilds it from its file.
     */
    private static WorkspaceSettings sWorkspaceSettings;
    private static AppSettings sAppsSettings;
    private static DockSettings sDockSettings;
    private static ThemingSettings sThemingSettings;
    private static MiscSettings sMiscSettings;

    /**
     * One-shot flag. It is set by requestLauncherInvalidation and directly by several setters, and
     * requireLauncherInvalidation clears it when read.
     */
    private static boolean sRequireLauncherInvalidation = false;

    /**
     * Lazily opened preference handles, kept so that later calls skip getSharedPreferences.
     */
    private static SharedPreferences sClockWidgetPreferences;
    private static SharedPreferences sAppBlacklistPrefs;
    private static SharedPreferences sAppProtectionPrefs;
    private static SharedPreferences sCounterPrefs;

    public static SettingsProvider getInstance() {
        if (sInstance == null) {
            sInstance = new SettingsProvider();
        }

        return sInstance;
    }

    /**
     * The context is used only on the first call; later calls return the cached object even if the
     * file has changed since. Each key falls back to the same value as the field's initializer
     * when absent, so an empty file yields a search bar and page flag of 1 and every gesture and
     * font index at 0.
     */
    public WorkspaceSettings getWorkspaceSettings(Context context) {
        if (sWorkspaceSettings == null) {
            sWorkspaceSettings = new WorkspaceSettings();
            SharedPreferences wsSettings = context.getSharedPreferences("workspace", Context.MODE_PRIVATE);
            sWorkspaceSettings.hasGoogleSearch = wsSettings.getInt("google_search_bar", 1);
            sWorkspaceSettings.hasGooglePage = wsSettings.getInt("google_page", 1);
            sWorkspaceSettings.customFontStyle = wsSettings.getInt("custom_font_style", 0);
            sWorkspaceSettings.customFolderFontStyle = wsSettings.getInt("custom_folder_font_style", 0);
            sWorkspaceSettings.gestureSwipeUpAction = wsSettings.getInt("gesture_swipe_up", 0);
            sWorkspaceSettings.gestureSwipeDownAction = wsSettings.getInt("gesture_swipe_down", 0);
            sWorkspaceSettings.gestureDoubleTapAction = wsSettings.getInt("gesture_double_tap", 0);
            sWorkspaceSettings.gesturePinchOutAction = wsSettings.getInt("gesture_pinch_out", 0);
            sWorkspaceSettings.gesturePinchInAction = wsSettings.getInt("gesture_pinch_in", 0);
        }
        return sWorkspaceSettings;
    }

    /**
     * Same lazy pattern: absent keys give search and predictions 1 and font index 0.
     */
    public AppSettings getAppsSettings(Context context) {
        if (sAppsSettings == null) {
            sAppsSettings = new AppSettings();
            SharedPreferences appsSettings = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
            sAppsSettings.hasShowSearch = appsSettings.getInt("show_search", 1);
            sAppsSettings.hasShowPredictions = appsSettings.getInt("show_predictions", 1);
            sAppsSettings.customFontStyle = appsSettings.getInt("custom_font_style", 0);
        }
        return sAppsSettings;
    }

    /**
     * When "show_arrow" is absent the loaded value is 1, although a freshly constructed
     * DockSettings starts at 0. The loaded value is what callers see, because every field is
     * assigned here.
     */
    public DockSettings getDockSettings(Context context) {
        if (sDockSettings == null) {
            sDockSettings = new DockSettings();
            SharedPreferences dockSettings = context.getSharedPreferences("dock", Context.MODE_PRIVATE);
            sDockSettings.hasShadow = dockSettings.getInt("dock_shadow", 0);
            sDockSettings.hasShowArrow = dockSettings.getInt("show_arrow", 1);
            sDockSettings.hasShowShortcutLabel = dockSettings.getInt("show_shortcut_text", 0);
            sDockSettings.customFontStyle = dockSettings.getInt("custom_font_style", 0);
        }
        return sDockSettings;
    }

    public ThemingSettings getThemingSettings(Context context) {
        if (sThemingSettings == null) {
            sThemingSettings = new ThemingSettings();
            SharedPreferences themeSettings = context.getSharedPreferences("theming", Context.MODE_PRIVATE);

            // Reads an empty string when no pack has been saved.
            sThemingSettings.customIconPack = themeSettings.getString("custom_icon_pack", "");
            sThemingSettings.iconsSize = themeSettings.getInt("icons_size", 2);
            sThemingSettings.badges = themeSettings.getInt("badges", 1);
            sThemingSettings.badgesColor = themeSettings.getInt("badges_color", 0xFFCC3333);
            sThemingSettings.launcherShortcutTutorial = themeSettings.getInt("launcher_shortcuts_tutorial", 0);
            sThemingSettings.launcherShortcutsEnabled = themeSettings.getInt("launcher_shortcuts", 0);
        }
        return sThemingSettings;
    }

    /**
     * Opens the "misc" file but reads no keys from it, so the state of MiscSettings lives only in
     * memory for the life of the process.
     */
    public MiscSettings getMiscSettings(Context context) {
        if (sMiscSettings == null) {
            sMiscSettings = new MiscSettings();
            context.getSharedPreferences("misc", Context.MODE_PRIVATE);
        }
        return sMiscSettings;
    }

    /**
     * Unlike the area caches, this handle and the counter handle are left in place by
     * restoreSettings.
     */
    public SharedPreferences getClockWidgetPreferences(Context context) {
        if (sClockWidgetPreferences == null) {
            sClockWidgetPreferences = context.getSharedPreferences("clock_widget", Context.MODE_PRIVATE);
        }

        return sClockWidgetPreferences;
    }

    /**
     * Returns true at most once per request. For example, two setters raise the flag, the first
     * call returns true and clears it, and a second call returns false until something raises it
     * again.
     */
    public boolean requireLauncherInvalidation() {
        boolean result = false;
        if (sRequireLauncherInvalidation) {
            sRequireLauncherInvalidation = false;
            result = true;
        }

        return result;
    }

    public void requestLauncherInvalidation() {
        sRequireLauncherInvalidation = true;
    }

    /**
     * Clears ten preference files, including custom icons, custom names and the theme engine file,
     * which this class never reads. apply() empties the in-memory maps at once and writes to disk
     * in the background.
     */
    public void restoreSettings(final Context context) {
        SharedPreferences wsPref = context.getSharedPreferences("workspace", Context.MODE_PRIVATE);
        SharedPreferences appPref = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
        SharedPreferences dockPref = context.getSharedPreferences("dock", Context.MODE_PRIVATE);
        SharedPreferences miscPref = context.getSharedPreferences("misc", Context.MODE_PRIVATE);
        SharedPreferences iconsPref = context.getSharedPreferences("custom_icons", Context.MODE_PRIVATE);
        SharedPreferences namesPref = context.getSharedPreferences("custom_names", Context.MODE_PRIVATE);
        SharedPreferences themePref = context.getSharedPreferences("theme_engine", Context.MODE_PRIVATE);
        SharedPreferences themingPref = context.getSharedPreferences("theming", Context.MODE_PRIVATE);
        SharedPreferences blkPref = context.getSharedPreferences("apps_blacklist", Context.MODE_PRIVATE);
        SharedPreferences protectionPref = context.getSharedPreferences("apps_protection", Context.MODE_PRIVATE);

        wsPref.edit().clear().apply();
        appPref.edit().clear().apply();
        dockPref.edit().clear().apply();
        miscPref.edit().clear().apply();
        iconsPref.edit().clear().apply();
        namesPref.edit().clear().apply();
        themingPref.edit().clear().apply();
        themePref.edit().clear().apply();
        blkPref.edit().clear().apply();
        protectionPref.edit().clear().apply();

        // With the caches nulled, the next getter call reloads from the now-empty files and so
        // gets each getter's fallback defaults. The clock widget and counter handles are not reset
        // here.
        sWorkspaceSettings = null;
        sAppsSettings = null;
        sDockSettings = null;
        sMiscSettings = null;
        sAppBlacklistPrefs = null;
        sAppProtectionPrefs = null;
        sThemingSettings = null;

        // Asks ThemeProvider to purge, then raises the invalidation flag so that the next
        // requireLauncherInvalidation returns true.
        ThemeProvider.getInstance().purge();

        requestLauncherInvalidation();

        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, such as the main thread. After 2000 ms it broadcasts UPDATE_SETTINGS with
        // pref "launcher_reset" and no value extra.
        new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent resetIntent = new Intent("com.mesh.meshui.UPDATE_SETTINGS");
                    resetIntent.putExtra("pref", "launcher_reset");
                    context.sendBroadcast(resetIntent);
                }
            }, 2000);
    }

    /**
     * Only on the first call per process does this check the stored "handshake" time. If the stamp
     * is more than 300000 ms old, the whole file is cleared; in either case the stamp is then
     * reset to now. For example, a stamp from six minutes earlier causes a clear, while one from
     * four minutes earlier keeps the counters and only refreshes the stamp.
     */
    public SharedPreferences getCounterPrefs(Context context) {

        if (sCounterPrefs == null) {
            sCounterPrefs = context.getSharedPreferences("counters", Context.MODE_PRIVATE);

            // A stamp of 0 means none was ever written, so the age check is skipped and nothing is
            // cleared.
            if (sCounterPrefs.getLong("handshake", 0) != 0) {
                if ((System.currentTimeMillis() - sCounterPrefs.getLong("handshake", 0)) > 300000) { // 5 minutes
                    sCounterPrefs.edit().clear().apply();
                }
            }

            // Written even right after a clear, so the next process start measures age from this
            // call.
            sCounterPrefs.edit().putLong("handshake", System.currentTimeMillis()).apply();
        }

        return sCounterPrefs;
    }

    /**
     * Maps the font index stored in the customFontStyle fields to a font family name. For example,
     * 2 gives "sans-serif-light". Any index outside 0 to 4 returns null, so callers must handle
     * that case.
     */
    public String parseCustomFontStyle(int index) {
        String fontStyle = null;
        switch (index) {
            case 0:
                fontStyle = "sans-serif";
                break;
            case 1:
                fontStyle = "sans-serif-thin";
                break;
            case 2:
                fontStyle = "sans-serif-light";
                break;
            case 3:
                fontStyle = "sans-serif-condensed";
                break;
            case 4:
                fontStyle = "sans-serif-medium";
                break;
        }

        return fontStyle;
    }

    /**
     * Display labels for the same indices as parseCustomFontStyle. Both switches must stay
     * aligned, so index 3 gives "Condensed" here and "sans-serif-condensed" there. Indices outside
     * 0 to 4 return null.
     */
    public String parseCustomFontStyleLabel(int index) {
        String fontStyle = null;
        switch (index) {
            case 0:
                fontStyle = "Regular";
                break;
            case 1:
                fontStyle = "Thin";
                break;
            case 2:
                fontStyle = "Light";
                break;
            case 3:
                fontStyle = "Condensed";
                break;
            case 4:
                fontStyle = "Medium";
                break;
        }

        return fontStyle;
    }

    /**
     * comp is compared with full component strings, so it must be non-null. The launcher's own
     * component and one other fixed component always count as blacklisted, even when hiddenSection
     * is true. In the hidden section every other app returns false. Elsewhere an app is
     * blacklisted when a non-empty value is stored under its key.
     */
    public boolean isAppBlacklisted(Context context, String comp, boolean hiddenSection) {
        if (sAppBlacklistPrefs == null) {
            sAppBlacklistPrefs = context.getSharedPreferences("apps_blacklist", Context.MODE_PRIVATE);
        }

        if (comp.equals("mesh.com.meshui/mesh.com.meshui.MeshLauncher")) {
            return true;
        } else if (comp.equals("mesh.com.meshlauncherprime/mesh.com.meshlauncherprime.MainActivity")) {
            return true;
        }

        if (!hiddenSection) {
            return !sAppBlacklistPrefs.getString(comp, "").isEmpty();
        } else {
            return false;
        }
    }

    /**
     * Stores the component string as its own value, which satisfies the non-empty check in
     * isAppBlacklisted. An empty comp would store "" and still read as not blacklisted.
     */
    public void addAppToBlacklist(Context context, String comp) {
        if (sAppBlacklistPrefs == null) {
            sAppBlacklistPrefs = context.getSharedPreferences("apps_blacklist", Context.MODE_PRIVATE);
        }

        sAppBlacklistPrefs.edit().putString(comp, comp).apply();
    }

    /**
     * Removing a key that is not present leaves the file unchanged.
     */
    public void removeAppFromBlacklist(Context context, String comp) {
        if (sAppBlacklistPrefs == null) {
            sAppBlacklistPrefs = context.getSharedPreferences("apps_blacklist", Context.MODE_PRIVATE);
        }

        sAppBlacklistPrefs.edit().remove(comp).apply();
    }

    /**
     * Protection is keyed by package name, not component. A package counts as protected only while
     * a non-empty pin is stored, so passing "" to setAppProtected leaves it unprotected.
     */
    public boolean isAppProtected(Context context, String packageName) {
        if (sAppProtectionPrefs == null) {
            sAppProtectionPrefs = context.getSharedPreferences("apps_protection", Context.MODE_PRIVATE);
        }

        return !sAppProtectionPrefs.getString(packageName, "").isEmpty();
    }

    /**
     * The pin string itself is stored as the value, and getAppPassword later returns it as is.
     */
    public void setAppProtected(Context context, String packageName, String pin) {
        if (sAppProtectionPrefs == null) {
            sAppProtectionPrefs = context.getSharedPreferences("apps_protection", Context.MODE_PRIVATE);
        }

        sAppProtectionPrefs.edit().putString(packageName, pin).apply();
    }

    public void removeAppProtection(Context context, String packageName) {
        if (sAppProtectionPrefs == null) {
            sAppProtectionPrefs = context.getSharedPreferences("apps_protection", Context.MODE_PRIVATE);
        }

        sAppProtectionPrefs.edit().remove(packageName).apply();
    }

    /**
     * Returns "" when the package has no stored pin.
     */
    public String getAppPassword(Context context, String packageName) {
        if (sAppProtectionPrefs == null) {
            sAppProtectionPrefs = context.getSharedPreferences("apps_protection", Context.MODE_PRIVATE);
        }

        return sAppProtectionPrefs.getString(packageName, "");
    }

    /**
     * Each subclass names its own file. writePref persists to that file and then broadcasts the
     * change, so every setter both saves and notifies.
     */
    private static abstract class BaseSettings {

        protected abstract String getSettingsPrefsFile();

        /**
         * The int overload sends its value as the "newValue" extra, and the String overload uses
         * "newValueText", so receivers must read the extra that matches the setting's type.
         * Because apply() updates the in-memory preferences before returning, a receiver in the
         * same process that reads the file sees the new value even if the disk write is still
         * pending.
         */
        void writePref(Context context, String pref, int newValue) {
            context.getSharedPreferences(getSettingsPrefsFile(), Context.MODE_PRIVATE).edit().putInt(pref, newValue).apply();
            Intent intent = new Intent("com.mesh.meshui.UPDATE_SETTINGS");
            intent.putExtra("pref", pref);
            intent.putExtra("newValue", newValue);
            context.sendBroadcast(intent);
        }

        void writePref(Context context, String pref, String newValueText) {
            context.getSharedPreferences(getSettingsPrefsFile(), Context.MODE_PRIVATE).edit().putString(pref, newValueText).apply();
            Intent intent = new Intent("com.mesh.meshui.UPDATE_SETTINGS");
            intent.putExtra("pref", pref);
            intent.putExtra("newValueText", newValueText);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Its fields are never written to the "misc" file, so the cached status resets each time the
     * process starts.
     */
    public static class MiscSettings extends BaseSettings {
        // premium
        private long lastPrimeInvalidation = 0;
        private int primeStatus = 0; // 1 - prime installed from the store, 0 - otherwise

        public MiscSettings() {
        }

        @Override
        protected String getSettingsPrefsFile() {
            return "misc";
        }

        /**
         * Rechecks at most once every 30000 ms, and always on the first call, when the timestamp
         * is 0. For example, a check at 0 s returns its cached result for a call at 20 s and
         * checks again for a call at 31 s. The result is 1 only when the package is installed and
         * Utilities.isStoreVersion reports true; otherwise it is 0.
         */
        public int havePrime(Context context) {
            if (lastPrimeInvalidation == 0 || (System.currentTimeMillis() - lastPrimeInvalidation) > 30000) {
                lastPrimeInvalidation = System.currentTimeMillis();

                if (Utilities.isPackageInstalled(context, "mesh.com.meshlauncherprime")) {
                    if (Utilities.isStoreVersion(context, "mesh.com.meshlauncherprime")) {
                        primeStatus = 1;
                    } else {
                        primeStatus = 0;
                    }
                } else {
                    primeStatus = 0;
                }
            }

            return primeStatus;
        }
    }

    /**
     * Keys and defaults here mirror those read in getThemingSettings from the "theming" file.
     */
    public static class ThemingSettings extends BaseSettings {
        public String customIconPack = "";
        public int iconsSize = 2;
        public int badges = 1; // 0 - disabled, 1 - enabled
        public int badgesColor = 0xFFCC3333;
        public int launcherShortcutTutorial = 0; // 0 - not seen, 1 - seen
        public int launcherShortcutsEnabled = 0; // 0 - disabled, 1 - enabled

        public ThemingSettings() {}

        @Override
        protected String getSettingsPrefsFile() {
            return "theming";
        }

        /**
         * Changing the icon pack persists and broadcasts but does not raise the invalidation flag,
         * unlike the size and badge setters.
         */
        public void setCustomIconPack(Context context, String packName) {
            customIconPack = packName;
            writePref(context, "custom_icon_pack", packName);
        }

        /**
         * Sets the static flag directly, which has the same effect as requestLauncherInvalidation.
         */
        public void setIconsSize(Context context, int size) {
            iconsSize = size;
            sRequireLauncherInvalidation = true;
            writePref(context, "icons_size", size);
        }

        public void setShowBadges(Context context, int show) {
            badges = show;
            sRequireLauncherInvalidation = true;
            writePref(context, "badges", show);
        }

        public void setBadgesColor(Context context, int color) {
            badgesColor = color;
            sRequireLauncherInvalidation = true;
            writePref(context, "badges_color", color);
        }

        /**
         * Records that the tutorial has been seen, without raising the invalidation flag.
         */
        public void setLauncherShortcutsTutorial(Context context, int seen) {
            launcherShortcutTutorial = seen;
            writePref(context, "launcher_shortcuts_tutorial", seen);
        }

        public void setLauncherShortcutsEnabled(Context context, int enabled) {
            launcherShortcutsEnabled = enabled;
            writePref(context, "launcher_shortcuts", enabled);
        }
    }

    /**
     * Persists to the "apps" file. Only the font style setter raises the invalidation flag.
     */
    public static class AppSettings extends BaseSettings {
        public int hasShowSearch = 1; // 0 - false
        public int hasShowPredictions = 1; // 0 - false
        public int customFontStyle = 0; // 0 - regular; 1 - thin, 2 - light, 3 - condensed, 4 - medium

        public AppSettings() {}

        @Override
        protected String getSettingsPrefsFile() {
            return "apps";
        }

        public void setHasShowSearch(Context context, int hasShowSearch) {
            this.hasShowSearch = hasShowSearch;
            writePref(context, "show_search", hasShowSearch);
        }

        public void setHasShowPredictions(Context context, int hasShowPredictions) {
            this.hasShowPredictions = hasShowPredictions;
            writePref(context, "show_predictions", hasShowPredictions);
        }

        /**
         * The index should be one that parseCustomFontStyle accepts, 0 to 4, or font lookups get
         * null.
         */
        public void setCustomFontStyle(Context context, int customFontStyle) {
            this.customFontStyle = customFontStyle;
            sRequireLauncherInvalidation = true;
            writePref(context, "custom_font_style", customFontStyle);
        }
    }

    /**
     * Persists to the "dock" file. The shadow setter is the only one here that leaves the
     * invalidation flag untouched.
     */
    public static class DockSettings extends BaseSettings {
        public int hasShadow = 0; // 0 - false
        public int hasShowArrow = 0; // 0 - false
        public int hasShowShortcutLabel = 0; // 0 - false
        public int customFontStyle = 0; // 0 - regular; 1 - thin, 2 - light, 3 - condensed, 4 - medium

        public DockSettings() {}

        @Override
        protected String getSettingsPrefsFile() {
            return "dock";
        }

        public void setHasShadow(Context context, int hasShadow) {
            this.hasShadow = hasShadow;
            writePref(context, "dock_shadow", hasShadow);
        }

        public void setHasShowArrow(Context context, int hasShowArrow) {
            this.hasShowArrow = hasShowArrow;
            sRequireLauncherInvalidation = true;
            writePref(context, "show_arrow", hasShowArrow);
        }

        public void setHasShowShortcutLabel(Context context, int hasShowShortcutLabel) {
            this.hasShowShortcutLabel = hasShowShortcutLabel;
            sRequireLauncherInvalidation = true;
            writePref(context, "show_shortcut_text", hasShowShortcutLabel);
        }

        public void setCustomFontStyle(Context context, int customFontStyle) {
            this.customFontStyle = customFontStyle;
            sRequireLauncherInvalidation = true;
            writePref(context, "custom_font_style", customFontStyle);
        }
    }

    /**
     * Persists to the "workspace" file. The search bar, page and font setters raise the
     * invalidation flag, while the gesture setters only persist and broadcast.
     */
    public static class WorkspaceSettings extends BaseSettings {
        public int hasGoogleSearch = 1; // 1 - true
        public int hasGooglePage = 1; // 1 - true
        public int customFontStyle = 0; // 0 - regular; 1 - thin, 2 - light, 3 - condensed, 4 - medium
        public int customFolderFontStyle = 0; // 0 - regular; 1 - thin, 2 - light, 3 - condensed, 4 - medium
        public int gestureSwipeUpAction = 0; // 0 - none
        public int gestureSwipeDownAction = 0; // 0 - none
        public int gestureDoubleTapAction = 0; // 0 - none
        public int gesturePinchOutAction = 0; // 0 - none
        public int gesturePinchInAction = 0; // 0 - none

        public WorkspaceSettings() {}

        @Override
        protected String getSettingsPrefsFile() {
            return "workspace";
        }

        public void setHasGoogleSearch(Context context, int hasGoogleSearch) {
            this.hasGoogleSearch = hasGoogleSearch;
            sRequireLauncherInvalidation = true;
            writePref(context, "google_search_bar", hasGoogleSearch);
        }

        public void setHasGooglePage(Context context, int hasGooglePage) {
            this.hasGooglePage = hasGooglePage;
            sRequireLauncherInvalidation = true;
            writePref(context, "google_page", hasGooglePage);
        }

        public void setCustomFontStyle(Context context, int customFontStyle) {
            this.customFontStyle = customFontStyle;
            sRequireLauncherInvalidation = true;
            writePref(context, "custom_font_style", customFontStyle);
        }

        /**
         * Kept separately from customFontStyle, so folder labels can use a different index from 0
         * to 4.
         */
        public void setCustomFolderFontStyle(Context context, int customFolderFontStyle) {
            this.customFolderFontStyle = customFolderFontStyle;
            sRequireLauncherInvalidation = true;
            writePref(context, "custom_folder_font_style", customFolderFontStyle);
        }

        /**
         * The gesture setters store an action index where 0 means none, and they do not require
         * the launcher to be rebuilt.
         */
        public void setGestureSwipeUpAction(Context context, int gestureSwipeUpAction) {
            this.gestureSwipeUpAction = gestureSwipeUpAction;
            writePref(context, "gesture_swipe_up", gestureSwipeUpAction);
        }

        public void setGestureSwipeDownAction(Context context, int gestureSwipeDownAction) {
            this.gestureSwipeDownAction = gestureSwipeDownAction;
            writePref(context, "gesture_swipe_down", gestureSwipeDownAction);
        }

        public void setGestureDoubleTapAction(Context context, int gestureDoubleTapAction) {
            this.gestureDoubleTapAction = gestureDoubleTapAction;
            writePref(context, "gesture_double_tap", gestureDoubleTapAction);
        }

        public void setGesturePinchOutAction(Context context, int gesturePinchOutAction) {
            this.gesturePinchOutAction = gesturePinchOutAction;
            writePref(context, "gesture_pinch_out", gesturePinchOutAction);
        }

        public void setGesturePinchInAction(Context context, int gesturePinchInAction) {
            this.gesturePinchInAction = gesturePinchInAction;
            writePref(context, "gesture_pinch_in", gesturePinchInAction);
        }
    }
}
