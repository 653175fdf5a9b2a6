package mesh.com.meshui.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import mesh.com.meshui.Utilities;
import mesh.com.meshui.ui.settings.SettingsProvider;

/**
 * Class and auxiliary methods associated with the Theme Engine.
 */
public class ThemeProvider {

    private static ThemeProvider sInstance;
    private SharedPreferences mThemeEnginePrefs;
    private OnThemeChanged mOnThemeChangedCallback;
    private Thread mHeartBeatThread;

    /**
     * Cache shared by every instance, keyed by the hour as a string ("0" to "23"). Setters change
     * these objects in place, so readers holding a model see the new values without a rebuild.
     */
    private final static ConcurrentHashMap<String, ThemeModel> sThemeModels = new ConcurrentHashMap<>();

    /**
     * Created lazily on first call. There is no locking, so two threads calling this at the same
     * time could each create an instance.
     */
    public static ThemeProvider getInstance() {
        if (sInstance == null)
            sInstance = new ThemeProvider();
        return sInstance;
    }

    /**
     * Drops every cached model so the next getThemeModel call rebuilds all 24 from preferences.
     * Listeners are told the theme changed.
     */
    public void purge() {
        sThemeModels.clear();
        if (mOnThemeChangedCallback != null) {
            mOnThemeChangedCallback.onThemeChanged();
        }
    }

    /**
     * Picks the model for the current wall-clock hour, so the result changes as the hour rolls
     * over.
     */
    public ThemeModel getThemeModel(Context context) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return getThemeModel(context, hour);
    }

    public ThemeModel getThemeModel(Context context, int hour) {
        // Populates lazily on first read, or after purge. Once any model exists, the cache is not
        // rebuilt here.
        if (sThemeModels.isEmpty())
            populateTheme(context);
        // Returns null for any hour outside 0 to 23, including -1, because only those 24 keys are
        // stored.
        return sThemeModels.get(String.valueOf(hour));
    }

    public void populateTheme(Context context) {
        // Cleared first so a rebuild never mixes old and new models.
        sThemeModels.clear();

        Calendar calendar = Calendar.getInstance();
        int dayOfTheYear = calendar.get(Calendar.DAY_OF_YEAR);

        // Builds exactly 24 entries. The setters' global branch relies on this set to write every
        // per-hour key.
        for (int i = 0; i < 24; i++) {
            sThemeModels.put(String.valueOf(i), buildThemeModel(context, dayOfTheYear, i));
        }
    }

    /**
     * Will provide with a callback which informs about changes to the theme.
     *
     * @param onThemeChanged Interface definition for a callback to be invoked when the theme for
     *                       one of the hours was changed, so as a result updated theme must be
     *                       redrawn
     */
    public void setThemeChangedCallback(OnThemeChanged onThemeChanged) {
        mOnThemeChangedCallback = onThemeChanged;
        // The heart beat runs once per hour on its own thread, started with the first callback.
        if (mHeartBeatThread == null) {
            mHeartBeatThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        themeProviderHeartBeat.run();
                    }
                }
            });
            mHeartBeatThread.setDaemon(true);
            mHeartBeatThread.start();
        }
    }

    /**
     * Sets the Workspace Wallpaper
     *
     * @param context Context to process the action
     * @param hour If -1 means it is a global setting, if it is between 0 and 23 it is set for
     *             specific hour
     * @param wallpaperUri Uri of the wallpaper to use
     */
    public void setWorkspaceWallpaper(Context context, int hour, String wallpaperUri) {
        // Opened lazily. Every setter and buildThemeModel use the same "theme_engine" file, so
        // keys written here are the ones read back when models are rebuilt.
        if (mThemeEnginePrefs == null) {
            mThemeEnginePrefs = context.getSharedPreferences("theme_engine", Context.MODE_PRIVATE);
        }

        // With an empty cache nothing is changed or persisted. The invalidation request and the
        // callback below still fire.
        if (!sThemeModels.isEmpty()) {
            // A specific hour updates one model and one key. Hour -1 has no key of its own: it
            // writes the per-hour key of every cached model.
            if (hour != -1) {
                getThemeModel(context, hour).wallpaperUri = wallpaperUri;
                mThemeEnginePrefs.edit().putString("tecwwu_" + hour, wallpaperUri).apply();
            } else {
                SharedPreferences.Editor editor = mThemeEnginePrefs.edit();
                // mHour is used as the key suffix, so each model writes the key buildThemeModel
                // later reads for that hour.
                for (ThemeModel themeModel : sThemeModels.values()) {
                    themeModel.wallpaperUri = wallpaperUri;
                    editor.putString("tecwwu_" + themeModel.mHour, wallpaperUri);
                }
                // A single apply for all hours, so the 24 writes are committed together,
                // asynchronously.
                editor.apply();
            }
        }

        // Asks the launcher to rebuild so the change becomes visible, then notifies the theme
        // listener.
        SettingsProvider.getInstance().requestLauncherInvalidation();

        if (mOnThemeChangedCallback != null) {
            mOnThemeChangedCallback.onThemeChanged();
        }
    }

    /**
     * Sets Scroll Arrow Color
     * @param context Context to process the action
     * @param hour If -1 means it is a global setting, if it is between 0 and 23 it is set for
     *             specific hour
     * @param color Resolved color to use
     */
    public void setArrowColor(Context context, int hour, int color) {
        if (mThemeEnginePrefs == null) {
            mThemeEnginePrefs = context.getSharedPreferences("theme_engine", Context.MODE_PRIVATE);
        }

        if (!sThemeModels.isEmpty()) {
            if (hour != -1) {
                getThemeModel(context, hour).arrowColor = color;
                mThemeEnginePrefs.edit().putInt("tecarc_" + hour, color).apply();
            } else {
                SharedPreferences.Editor editor = mThemeEnginePrefs.edit();
                for (ThemeModel themeModel : sThemeModels.values()) {
                    themeModel.arrowColor = color;
                    editor.putInt("tecarc_" + themeModel.mHour, color);
                }
                editor.apply();
            }
        }

        SettingsProvider.getInstance().requestLauncherInvalidation();

        if (mOnThemeChangedCallback != null) {
            mOnThemeChangedCallback.onThemeChanged();
        }
    }

    /**
     * Sets Workspace Text Color
     * @param context Context to process the action
     * @param hour If -1 means it is a global setting, if it is between 0 and 23 it is set for
     *             specific hour
     * @param color Resolved color to use
     */
    public void setWorkspaceTextColor(Context context, int hour, int color) {
        if (mThemeEnginePrefs == null) {
            mThemeEnginePrefs = context.getSharedPreferences("theme_engine", Context.MODE_PRIVATE);
        }

        if (!sThemeModels.isEmpty()) {
            if (hour != -1) {
                getThemeModel(context, hour).workspaceTextColor = color;
                mThemeEnginePrefs.edit().putInt("tecwktc_" + hour, color).apply();
            } else {
                SharedPreferences.Editor editor = mThemeEnginePrefs.edit();
                for (ThemeModel themeModel : sThemeModels.values()) {
                    themeModel.workspaceTextColor = color;
                    editor.putInt("tecwktc_" + themeModel.mHour, color);
                }
                editor.apply();
            }
        }

        SettingsProvider.getInstance().requestLauncherInvalidation();

        if (mOnThemeChangedCallback != null) {
            mOnThemeChangedCallback.onThemeChanged();
        }
    }

    /**
     * Sets the Dock Background Uri
     * @param context Context to process the action
     * @param hour If -1 means it is a global setting, if it is between 0 and 23 it is set for
     *             specific hour
     * @param uri Uri of the dock background to use
     */
    public void setDockBackgroundUri(Context context, int hour, String uri) {
        if (mThemeEnginePrefs == null) {
            mThemeEnginePrefs = context.getSharedPreferences("theme_engine", Context.MODE_PRIVATE);
        }

        if (!sThemeModels.isEmpty()) {
            if (hour != -1) {
                getThemeModel(context, hour).hotseatBackgroundUri = uri;
                // The "techwu" prefix has no underscore. It must stay identical to the key read in
                // buildThemeModel and written in setDockColor.
                mThemeEnginePrefs.edit().putString("techwu" + hour, uri).apply();
            } else {
                SharedPreferences.Editor editor = mThemeEnginePrefs.edit();
                for (ThemeModel themeModel : sThemeModels.values()) {
                    themeModel.hotseatBackgroundUri = uri;
                    editor.putString("techwu" + themeModel.mHour, uri);
                }
                editor.apply();
            }
        }

        if (mOnThemeChangedCallback != null)
            mOnThemeChangedCallback.onThemeChanged();
    }

    /**
     * Sets the Dock Color
     * @param context Context to process the action
     * @param hour If -1 means it is a global setting, if it is between 0 and 23 it is set for
     *             specific hour
     * @param color Resolved color to use
     */
    public void setDockColor(Context context, int hour, int color) {
        if (mThemeEnginePrefs == null) {
            mThemeEnginePrefs = context.getSharedPreferences("theme_engine", Context.MODE_PRIVATE);
        }

        if (!sThemeModels.isEmpty()) {
            if (hour != -1) {
                // Setting a dock color blanks any dock background uri, both in the model and in
                // preferences, so a rebuild from preferences matches the in-memory model.
                getThemeModel(context, hour).hotseatBackgroundUri = "";
                getThemeModel(context, hour).hotseatColor = color;
                mThemeEnginePrefs.edit()
                        .putInt("techc_" + hour, color)
                        .putString("techwu" + hour, "")
                        .apply();
            } else {
                SharedPreferences.Editor editor = mThemeEnginePrefs.edit();
                for (ThemeModel themeModel : sThemeModels.values()) {
                    themeModel.hotseatColor = color;
                    themeModel.hotseatBackgroundUri = "";
                    editor.putInt("techc_" + themeModel.mHour, color);
                    editor.putString("techwu" + themeModel.mHour, "");
                }
                editor.apply();
            }
        }

        if (mOnThemeChangedCallback != null)
            mOnThemeChangedCallback.onThemeChanged();
    }

    /**
     * Sets the Dock Text Color
     * @param context Context to process the action
     * @param hour If -1 means it is a global setting, if it is between 0 and 23 it is set for
     *             specific hour
     * @param color Resolved color to use
     */
    public void setDockTextColor(Context context, int hour, int color) {
        if (mThemeEnginePrefs == null) {
            mThemeEnginePrefs = context.getSharedPreferences("theme_engine", Context.MODE_PRIVATE);
        }

        if (!sThemeModels.isEmpty()) {
            if (hour != -1) {
                getThemeModel(context, hour).hotseatTextColor = color;
                mThemeEnginePrefs.edit().putInt("techtc_" + hour, color).apply();
            } else {
                SharedPreferences.Editor editor = mThemeEnginePrefs.edit();
                for (ThemeModel themeModel : sThemeModels.values()) {
                    themeModel.hotseatTextColor = color;
                    editor.putInt("techtc_" + themeModel.mHour, color);
                }
                editor.apply();
            }
        }

        SettingsProvider.getInstance().requestLauncherInvalidation();

        if (mOnThemeChangedCallback != null)
            mOnThemeChangedCallback.onThemeChanged();
    }

    /**
     * Sets the All Apps Drawer color
     * @param context Context to process the action
     * @param hour If -1 means it is a global setting, if it is between 0 and 23 it is set for
     *             specific hour
     * @param color Resolved color to use
     */
    public void setAllAppsColor(Context context, int hour, int color) {
        if (mThemeEnginePrefs == null) {
            mThemeEnginePrefs = context.getSharedPreferences("theme_engine", Context.MODE_PRIVATE);
        }

        if (!sThemeModels.isEmpty()) {
            if (hour != -1) {
                getThemeModel(context, hour).allAppsColor = color;
                mThemeEnginePrefs.edit().putInt("tecac_" + hour, color).apply();
            } else {
                SharedPreferences.Editor editor = mThemeEnginePrefs.edit();
                for (ThemeModel themeModel : sThemeModels.values()) {
                    themeModel.allAppsColor = color;
                    editor.putInt("tecac_" + themeModel.mHour, color);
                }
                editor.apply();
            }
        }

        if (mOnThemeChangedCallback != null)
            mOnThemeChangedCallback.onThemeChanged();
    }

    /**
     * Sets the color of app labels in the All Apps Drawer
     * @param context Context to process the action
     * @param hour If -1 means it is a global setting, if it is between 0 and 23 it is set for
     *             specific hour
     * @param color Resolved color to use
     */
    public void setAllAppsTextColor(Context context, int hour, int color) {
        if (mThemeEnginePrefs == null) {
            mThemeEnginePrefs = context.getSharedPreferences("theme_engine", Context.MODE_PRIVATE);
        }

        if (!sThemeModels.isEmpty()) {
            if (hour != -1) {
                getThemeModel(context, hour).allAppsTextColor = color;
                mThemeEnginePrefs.edit().putInt("tecatc_" + hour, color).apply();
            } else {
                SharedPreferences.Editor editor = mThemeEnginePrefs.edit();
                for (ThemeModel themeModel : sThemeModels.values()) {
                    themeModel.allAppsTextColor = color;
                    editor.putInt("tecatc_" + themeModel.mHour, color);
                }
                editor.apply();
            }
        }

        SettingsProvider.getInstance().requestLauncherInvalidation();

        if (mOnThemeChangedCallback != null)
            mOnThemeChangedCallback.onThemeChanged();
    }

    /**
     * Sets the color of folders
     * @param context Context to process the action
     * @param hour If -1 means it is a global setting, if it is between 0 and 23 it is set for
     *             specific hour
     * @param color Resolved color to use
     */
    public void setFolderColor(Context context, int hour, int color) {
        if (mThemeEnginePrefs == null) {
            mThemeEnginePrefs = context.getSharedPreferences("theme_engine", Context.MODE_PRIVATE);
        }

        if (!sThemeModels.isEmpty()) {
            if (hour != -1) {
                getThemeModel(context, hour).folderColor = color;
                mThemeEnginePrefs.edit().putInt("tecfc_" + hour, color).apply();
            } else {
                SharedPreferences.Editor editor = mThemeEnginePrefs.edit();
                for (ThemeModel themeModel : sThemeModels.values()) {
                    themeModel.folderColor = color;
                    editor.putInt("tecfc_" + themeModel.mHour, color);
                }
                editor.apply();
            }
        }

        if (mOnThemeChangedCallback != null)
            mOnThemeChangedCallback.onThemeChanged();
    }

    /**
     * Sets the color of folder text
     * @param context Context to process the action
     * @param hour If -1 means it is a global setting, if it is between 0 and 23 it is set for
     *             specific hour
     * @param color Resolved color to use
     */
    public void setFolderTextColor(Context context, int hour, int color) {
        if (mThemeEnginePrefs == null) {
            mThemeEnginePrefs = context.getSharedPreferences("theme_engine", Context.MODE_PRIVATE);
        }

        if (!sThemeModels.isEmpty()) {
            if (hour != -1) {
                getThemeModel(context, hour).folderTextColor = color;
                mThemeEnginePrefs.edit().putInt("tecftc_" + hour, color).apply();
            } else {
                SharedPreferences.Editor editor = mThemeEnginePrefs.edit();
                for (ThemeModel themeModel : sThemeModels.values()) {
                    themeModel.folderTextColor = color;
                    editor.putInt("tecftc_" + themeModel.mHour, color);
                }
                editor.apply();
            }
        }

        SettingsProvider.getInstance().requestLauncherInvalidation();

        if (mOnThemeChangedCallback != null)
            mOnThemeChangedCallback.onThemeChanged();
    }

    /**
     * Builds an individual theme model - a set of properties / theme nodes describing broad UI
     * characteristics for an hour of the day.
     *
     * @param context Context to process the action
     * @param seed The current day of the year
     * @param hour An hour of the day between 0 and 23 inclusively
     * @return Theme model
     */
    private ThemeModel buildThemeModel(Context context, int seed, int hour) {
        // May run before any setter, so it opens the same preferences file itself.
        if (mThemeEnginePrefs == null) {
            mThemeEnginePrefs = context.getSharedPreferences("theme_engine", Context.MODE_PRIVATE);
        }

        ThemeModel themeModel = new ThemeModel();
        // Used both as the default drawer and folder background and as the marker for "no stored
        // color" when text defaults are chosen below.
        int quantumDefBg = Color.parseColor("#FFF5F5F5");
        String wallpaperUri = mThemeEnginePrefs.getString("tecwwu_" + hour, "");
        int arrowColor = mThemeEnginePrefs.getInt("tecarc_" + hour, Color.WHITE);
        int workspaceTextColor = mThemeEnginePrefs.getInt("tecwktc_" + hour, Color.WHITE);
        String dockBackground = mThemeEnginePrefs.getString("techwu" + hour, "");
        // 0 means no dock color is stored. The dock text color then defaults to white. Otherwise
        // the text defaults to white on a dark dock and black on a light one.
        int dockColor = mThemeEnginePrefs.getInt("techc_" + hour, 0);
        int dockTextColor = mThemeEnginePrefs.getInt("techtc_" + hour, dockColor == 0 ? Color.WHITE :
                Utilities.isColorDark(dockColor) ? Color.WHITE : Color.BLACK);
        int allAppsColor = mThemeEnginePrefs.getInt("tecac_" + hour, quantumDefBg);
        // Text on the default light drawer background defaults to black. A stored drawer color
        // picks white or black by its darkness.
        int allAppsTextColor = mThemeEnginePrefs.getInt("tecatc_" + hour, allAppsColor == quantumDefBg ? Color.BLACK :
                Utilities.isColorDark(allAppsColor) ? Color.WHITE : Color.BLACK);
        int folderColor = mThemeEnginePrefs.getInt("tecfc_" + hour, quantumDefBg);
        int folderTextColor = mThemeEnginePrefs.getInt("tecftc_" + hour, folderColor == quantumDefBg ? Color.BLACK :
                Utilities.isColorDark(folderColor) ? Color.WHITE : Color.BLACK);

        // Arguments are positional and most are ints. The order here must match build's parameter
        // order, or colors land in the wrong fields without a compile error.
        themeModel.build(wallpaperUri, arrowColor, hour, dockBackground, dockColor, allAppsColor, folderColor, workspaceTextColor, dockTextColor, allAppsTextColor, folderTextColor);
        return themeModel;
    }

    /**
     * Auxiliary method for getting/tracking "random" material wallpapers depending on time of day
     *
     * @param seed A seed value predefined statically for a day
     * @param hour An hour of the day between 0 and 23 inclusively
     * @return A relative index of one of the material wallpapers in the drawable/bgs assets folder
     */
    public int getMaterialBackgroundPick(int seed, int hour) {
        // nextInt(11) + 1 is 1 to 11, times 4 gives 4 to 44. The time of day then subtracts 0
        // (hours 0-6), 3 (7-12), 2 (13-18) or 1 (19-23). Each pick therefore falls in a group of
        // four indices, one per part of the day. Example: a pick of 5 gives 20 at hour 3 and 17 at
        // hour 10. The result is always 1 to 44, and it is repeatable for the same seed + hour.
        return (new Random(seed+hour).nextInt(11) + 1) * 4 - (hour < 7 ? 0 : hour < 13 ? 3 : hour < 19 ? 2 : 1);
    }

    public int getMaterialColor() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY), colorPickIndex = 0;
        // Buckets: 0-3 gives 0, 4-6 gives 1, 7-9 gives 2, 10-12 gives 3, 13-15 gives 4, 16-18
        // gives 5, 19-21 gives 6 and 22-23 gives 7. HOUR_OF_DAY is always 0 to 23, so every hour
        // lands in one bucket.
        if (hour > 3 && hour < 7) {
            colorPickIndex = 1;
        } else if (hour > 6 && hour < 10) {
            colorPickIndex = 2;
        } else if (hour > 9 && hour < 13) {
            colorPickIndex = 3;
        } else if (hour > 12 && hour < 16) {
            colorPickIndex = 4;
        } else if (hour > 15 && hour < 19) {
            colorPickIndex = 5;
        } else if (hour > 18 && hour < 22) {
            colorPickIndex = 6;
        } else if (hour > 21 && hour < 24) {
            colorPickIndex = 7;
        }
        int workspaceBackgroundColor;
        switch (colorPickIndex) {
            case 0:
                workspaceBackgroundColor = Color.parseColor("#616161");
                break;
            case 1:
                workspaceBackgroundColor = Color.parseColor("#455A64");
                break;
            case 2:
                workspaceBackgroundColor = Color.parseColor("#1976D2");
                break;
            case 3:
                workspaceBackgroundColor = Color.parseColor("#388E3C");
                break;
            case 4:
                workspaceBackgroundColor = Color.parseColor("#D32F2F");
                break;
            case 5:
                workspaceBackgroundColor = Color.parseColor("#5D4037");
                break;
            case 6:
                workspaceBackgroundColor = Color.parseColor("#455A64");
                break;
            case 7:
                workspaceBackgroundColor = Color.parseColor("#5D4037");
                break;
            // Never reached, since colorPickIndex is always 0 to 7.
            default:
                workspaceBackgroundColor = Color.parseColor("#616161");
                break;
        }
        return workspaceBackgroundColor;
    }

    public Drawable getMaterialBackground(Context context, int index) {
        // Indices map to assets named "drawable/bgs/<index>.png". A missing asset yields null
        // rather than an exception.
        String filename = "drawable/bgs/" + index + ".png";
        Drawable drawable = null;
        try {
            InputStream ims = context.getAssets().open(filename);
            drawable = Drawable.createFromStream(ims, null);
            ims.close();
        } catch (IOException e) {
            // do nothing
        }
        return drawable;
    }

    public Bitmap getMaterialBackground(Context context, int index, int height) {
        String filename = "drawable/bgs/" + index + ".png";
        Bitmap bmp = null;
        InputStream ims = null;
        try {

            ims = context.getAssets().open(filename);
            bmp = BitmapFactory.decodeStream(ims);
            // Keeps the aspect ratio at the requested height. Example: a 1080x1920 image at height
            // 960 becomes 540 wide.
            int width = (int) ((float) bmp.getWidth() / bmp.getHeight() * height);
            bmp = Bitmap.createScaledBitmap(bmp, width, height, false);
        } catch (IOException e) {
            // Null on a missing or unreadable asset. The finally block still closes the stream.
            return null;
        } finally {
            if (ims != null) {
                try {
                    ims.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
        return bmp;
    }

    /**
     * An interface describing events invoked alongside any change in period or appearance of a theme
     */
    public interface OnThemeChanged {
        void onThemeChanged();
    }

    /**
     * Theme Model consists of defined nodes or properties of appearance for a time of the day.
     */
    public static class ThemeModel {

        /**
         * Filled only through build. A new ThemeModel holds nulls and zeros until then.
         */
        public String wallpaperUri, hotseatBackgroundUri;
        public int hotseatColor, folderColor, allAppsColor, arrowColor, workspaceTextColor,
                hotseatTextColor, allAppsTextColor, folderTextColor;
        /**
         * Key suffix for this model's preferences. The outer class reads it directly in the
         * setters' global branch.
         */
        private int mHour;

        public ThemeModel() {}

        public void build(String wallpaperUri, int arrowColor, int hour, String hotseatBackgroundUri,
                          int hotseatColor, int allAppsColor, int folderColor, int workspaceTextColor,
                          int hotseatTextColor, int allAppsTextColor, int folderTextColor) {

            mHour = hour;
            this.wallpaperUri = wallpaperUri;
            this.arrowColor = arrowColor;
            this.hotseatBackgroundUri = hotseatBackgroundUri;
            this.hotseatColor = hotseatColor;
            this.allAppsColor = allAppsColor;
            this.folderColor = folderColor;
            this.workspaceTextColor = workspaceTextColor;
            this.hotseatTextColor = hotseatTextColor;
            this.allAppsTextColor = allAppsTextColor;
            this.folderTextColor = folderTextColor;
        }

    }
    /**
     * A simple Theme Provider heart beat which waits until the start of the next hour and then
     * notifies the theme changed callback.
     */
    private final Runnable themeProviderHeartBeat = new Runnable() {
        @Override
        public void run() {
            // Sets minutes to 0 and adds one hour, leaving seconds and milliseconds as they are.
            // The wake-up therefore lands just past the hour boundary. Example: 14:37:20.5 gives
            // 15:00:20.5, a 23-minute sleep.
            long now = System.currentTimeMillis();
            Calendar current = Calendar.getInstance();
            current.set(Calendar.MINUTE, 0);
            current.add(Calendar.HOUR_OF_DAY, 1);
            long delta = current.getTimeInMillis() - now;

            try {
                // Blocks the thread that runs this, so it must not run on the UI thread.
                Thread.sleep(delta);
            } catch (InterruptedException ignored) {}

            // Fires once per run; the heart beat thread runs it again for the next hour.
            if (mOnThemeChangedCallback != null) {
                mOnThemeChangedCallback.onThemeChanged();
            }
        }
    };
}
