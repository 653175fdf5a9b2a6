/*
 * Lets the user give an installed app a custom label and, when an icon pack is configured, a
 * custom icon taken from that pack. A background thread builds the app list and hands it to the
 * apps view on the UI thread. Tapping an app, whose AppInfo rides in the view tag, loads it into a
 * sliding panel; tapping the panel icon opens a grid of the pack's drawables; the save button
 * writes the choices to two SharedPreferences files once a reboot notice is confirmed.
 * mCurrentInfo, mCurrentDrawableInfo and the save button's visibility form the shared edit state,
 * which hidePanel clears.
 */
package mesh.com.meshui.ui.settings;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mesh.com.meshui.AllAppsList;
import mesh.com.meshui.AppFilter;
import mesh.com.meshui.AppInfo;
import mesh.com.meshui.BubbleTextView;
import mesh.com.meshui.IconCache;
import mesh.com.meshui.IconPackHelper;
import mesh.com.meshui.InvariantDeviceProfile;
import mesh.com.meshui.R;
import mesh.com.meshui.Utilities;
import mesh.com.meshui.allapps.AllAppsContainerView;
import mesh.com.meshui.compat.LauncherActivityInfoCompat;
import mesh.com.meshui.compat.LauncherAppsCompat;
import mesh.com.meshui.compat.UserHandleCompat;
import mesh.com.meshui.compat.UserManagerCompat;

public class AppsEditorActivity extends Activity implements View.OnClickListener {

    /**
     * These two, the icon cache and the app list are all assigned on the background thread in
     * loadAllApps, not in onCreate.
     */
    LauncherAppsCompat mLauncherApps;
    UserManagerCompat mUserManager;
    AllAppsContainerView mAppsView;
    private AllAppsList mBgAllAppsList;
    private IconCache mIconCache;

    private FloatingActionButton mSaveToggle;

    private SlidingUpPanelLayout mSlidingUpPanel;

    private BubbleTextView mCurrentAppIcon;
    private EditText mCurrentAppLabel;
    /**
     * App being edited, taken from the tag of the tapped app view; hidePanel sets it back to null.
     */
    private AppInfo mCurrentInfo;
    /**
     * Icon picked from the pack grid, or null when none was picked; saving stores a custom icon
     * only when it is set.
     */
    private DrawableInfo mCurrentDrawableInfo;
    /**
     * Watcher attached for the current app, kept so it can be removed before the next app's label
     * is loaded.
     */
    private TextWatcher mLabelWatcher;

    /**
     * Icon pack package from theming settings; an empty value means no pack, which leaves the
     * panel icon dimmed and not clickable.
     */
    private String mLoadedIconPack;

    /**
     * Dialog holding the icon grid; the grid's item listener dismisses it after a pick.
     */
    private Dialog mDialog;

    private ProgressBar mProgress;

    /**
     * Launcher large icon size, read the first time an app is opened; 0 means it has not been read
     * yet.
     */
    private int mIconsSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_editor);

        mSlidingUpPanel = findViewById(R.id.sliding_layout);
        // The panel is opened and closed only from code (an app tap, back, or the discard dialog),
        // so touch dragging is disabled.
        mSlidingUpPanel.setTouchEnabled(false);
        mSlidingUpPanel.setDragView(null);

        mAppsView = findViewById(R.id.apps_view);
        // The apps view stays hidden, with the progress bar showing, until the loader thread
        // delivers the list.
        mAppsView.setVisibility(View.GONE);
        mProgress = findViewById(R.id.app_editor_progress);

        mCurrentAppIcon = findViewById(R.id.app_editor_icon);
        mCurrentAppLabel = findViewById(R.id.app_editor_label);

        if (mLoadedIconPack == null)
            mLoadedIconPack = SettingsProvider.getInstance().getThemingSettings(AppsEditorActivity.this).customIconPack;

        // With no pack the icon is dimmed to 0.3 alpha and gets no click listener, so only the
        // label can be edited.
        if (mLoadedIconPack.isEmpty()) {
            findViewById(R.id.no_icon_pack_loaded).setVisibility(View.VISIBLE);
            mCurrentAppIcon.setAlpha(0.3f);
        } else {
            findViewById(R.id.no_icon_pack_loaded).setVisibility(View.GONE);
            mCurrentAppIcon.setAlpha(1f);
            mCurrentAppIcon.setOnClickListener(this);
        }

        mSaveToggle = findViewById(R.id.app_editor_save_toggle);
        mSaveToggle.setOnClickListener(this);

        loadAllApps();
    }

    private void loadAllApps() {
        // Fetch all apps (this could take time, so do this async)
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The icon cache, app filter and list are built on this thread because loading
                // every app and its icon is slow; the view is touched only from the runOnUiThread
                // block below.
                InvariantDeviceProfile invariantDeviceProfile = new InvariantDeviceProfile(AppsEditorActivity.this);

                mIconCache = new IconCache(AppsEditorActivity.this,
                        invariantDeviceProfile);

                final AppFilter appFilter = AppFilter.loadByName(getString(R.string.app_filter_class));
                mBgAllAppsList = new AllAppsList(mIconCache, appFilter);

                mLauncherApps = LauncherAppsCompat.getInstance(AppsEditorActivity.this);
                mUserManager = UserManagerCompat.getInstance(AppsEditorActivity.this);

                List<UserHandleCompat> profiles = mUserManager.getUserProfiles();
                // Fill up pretty much everything in mAllAppsList applications
                for (UserHandleCompat user : profiles) {
                    List<LauncherActivityInfoCompat> apps = mLauncherApps.getActivityList(null, user);

                    // A profile without apps, such as an empty work profile, is skipped
                    if (apps == null || apps.isEmpty()) {
                        continue;
                    }

                    // Quiet mode is read once per profile and passed to each AppInfo of that
                    // profile.
                    boolean quietModeEnabled = mUserManager.isQuietModeEnabled(user);

                    for (int i = 0; i < apps.size(); i++) {
                        LauncherActivityInfoCompat app = apps.get(i);

                        // Apps on the blacklist, looked up by flattened component name, are left
                        // out of the editor.
                        if (SettingsProvider.getInstance().isAppBlacklisted(AppsEditorActivity.this, app.getComponentName().flattenToString(), false))
                            continue;

                        mBgAllAppsList.add(new AppInfo(AppsEditorActivity.this, app, user, mIconCache, quietModeEnabled));
                    }
                }

                // Takes the apps collected in the list's added buffer and gives the list a fresh
                // buffer, so the view receives this collected batch on its own.
                final ArrayList<AppInfo> added = mBgAllAppsList.added;
                mBgAllAppsList.added = new ArrayList<>();

                // Update the apps view
                AppsEditorActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mAppsView != null) {
                            mAppsView.setApps(added);
                            mAppsView.setVisibility(View.VISIBLE);
                            // Once the list is set, the progress bar is hidden and the content
                            // view is made visible at full alpha.
                            mAppsView.invalidateSearchVisibility(View.VISIBLE);
                            mProgress.setVisibility(View.GONE);
                            mAppsView.getContentView().setVisibility(View.VISIBLE);
                            mAppsView.getContentView().setAlpha(1f);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // One handler serves app taps, the panel icon and the save button; both preference files
        // are opened up front because label loading and the save callback need them.
        final SharedPreferences customIconsPrefs =
                getSharedPreferences("custom_icons", Context.MODE_PRIVATE);

        final SharedPreferences customNamesPrefs =
                getSharedPreferences("custom_names", Context.MODE_PRIVATE);

        // Only app views carry an AppInfo tag; the panel icon and save button have none, so they
        // keep working on the app chosen earlier.
        if (v.getTag() != null)
            mCurrentInfo = (AppInfo) v.getTag();

        // Key used in both preference files: package name, a colon, then the title; a package
        // com.example.mail titled Mail gives "com.example.mail:Mail".
        final String component = mCurrentInfo.componentName.getPackageName() + ":" + mCurrentInfo.title.toString();

        if (v.getId() == R.id.app_editor_icon) {
            FrameLayout container = new FrameLayout(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Columns are as wide as the launcher's large icon size; AUTO_FIT with
            // STRETCH_COLUMN_WIDTH fits as many as the width allows and spreads leftover space
            // across them.
            int size = am.getLauncherLargeIconSize();

            GridView gridview = new GridView(this);
            gridview.setNumColumns(GridView.AUTO_FIT);

            gridview.setHorizontalSpacing(40);
            gridview.setVerticalSpacing(40);
            gridview.setPadding(20, 20, 20, 0);
            gridview.setFastScrollEnabled(true);

            gridview.setColumnWidth(size);

            gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // The adapter is built from the icon pack in the current theming settings, not from
            // mLoadedIconPack.
            gridview.setAdapter(new ImageAdapter(this, SettingsProvider.getInstance().getThemingSettings(this).customIconPack));

            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // A pick previews the drawable on the panel icon, shows the save button to
                    // mark an unsaved change, and closes the grid dialog.
                    mCurrentDrawableInfo = (DrawableInfo) parent.getAdapter().getItem(position);
                    mCurrentAppIcon.applyFromDrawableInfo(mCurrentDrawableInfo);
                    mSaveToggle.setVisibility(View.VISIBLE);
                    mDialog.dismiss();
                }
            });

            container.addView(gridview);
            builder.setView(container);

            mDialog = builder.create();
            mDialog.show();

        } else if (v.getId() == R.id.app_editor_save_toggle) {
            // Store the custom icon and label once the reboot notice is confirmed
            Utilities.showLauncherRebootRequired(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Copies, since sets returned by getStringSet must not be modified
                    Set<String> customIcons =
                            new HashSet<String>(customIconsPrefs.getStringSet("custom_icons", new HashSet<String>()));

                    Set<String> customNames =
                            new HashSet<String>(customNamesPrefs.getStringSet("custom_names", new HashSet<String>()));

                    // The icon is stored as the drawable's resource name under the component key,
                    // and the key joins the custom_icons set listing apps that have one.
                    if (mCurrentDrawableInfo != null) {
                        customIcons.add(component);
                        customIconsPrefs.edit().putStringSet("custom_icons", customIcons)
                                .putString(component, mCurrentDrawableInfo.resource_name).apply();

                        // A new IconCache runs updateDbIcons with an empty set after each stored
                        // change, so a save that changes both icon and label runs it twice.
                        IconCache iconCache = new IconCache(AppsEditorActivity.this, new InvariantDeviceProfile());
                        iconCache.updateDbIcons(new HashSet<String>());
                    }

                    // The label is stored only when the text differs from the app's title, as a
                    // string under the component key plus an entry in the custom_names set.
                    if (!mCurrentAppLabel.getText().toString().equals(mCurrentInfo.title)) {
                        customNames.add(component);
                        customNamesPrefs.edit().putStringSet("custom_names", customNames)
                                .putString(component, mCurrentAppLabel.getText().toString()).apply();

                        IconCache iconCache = new IconCache(AppsEditorActivity.this, new InvariantDeviceProfile());
                        iconCache.updateDbIcons(new HashSet<String>());
                    }
                }
            });
        } else {
            // Any other clicked view is an app from the list, loaded into the panel below; the
            // icon size is read only on the first such tap.
            if (mIconsSize == 0) {
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                mIconsSize = am.getLauncherLargeIconSize();
            }

            // The panel icon shows the app's icon with its text cleared, since the label is edited
            // in the text field.
            mCurrentAppIcon.applyFromApplicationInfo(mCurrentInfo, false);
            mCurrentAppIcon.setText("");

            // Use the custom label if one is set
            Set<String> customNames =
                    customNamesPrefs.getStringSet("custom_names", new HashSet<String>());

            String prefLabel = mCurrentInfo.title.toString();

            // A name in the custom_names set takes precedence over the title; its string is read
            // with "" as the fallback.
            if (customNames.contains(component))
                prefLabel = customNamesPrefs.getString(component, "");

            // The previous app's watcher goes first, so loading the label does not count as a change.
            mCurrentAppLabel.removeTextChangedListener(mLabelWatcher);
            mCurrentAppLabel.setText(prefLabel);

            // Puts the cursor at the end of the loaded label, for example position 4 for "Mail".
            int pos = prefLabel.length();
            Editable etext = mCurrentAppLabel.getText();
            Selection.setSelection(etext, pos);

            mCurrentAppLabel.addTextChangedListener(mLabelWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Any edit leaving text unequal to the title shows the save button; changing
                    // the text back does not hide it.
                    if (!s.toString().equals(mCurrentInfo.title)) {
                        if (mSaveToggle.getVisibility() != View.VISIBLE)
                            mSaveToggle.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Opening the panel is what makes back close it instead of leaving the activity.
            mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open panel, asking before discarding when the save button is
        // visible, and leaves the activity only when the panel is already collapsed.
        if (mSlidingUpPanel.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            // This means that we have made changes (label or icon), display cancel dialog
            if (mSaveToggle.getVisibility() == View.VISIBLE) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.attention));
                builder.setMessage(getString(R.string.q_discard_changes));
                builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK discards by collapsing the panel and clearing the edit state; nothing
                        // is written to preferences.
                        hidePanel();
                    }
                });
                builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog discardDialog = builder.create();
                discardDialog.show();
            } else
                hidePanel();
        } else
            super.onBackPressed();
    }

    /**
     * Clears the edit state so the next app tap starts with no picked icon and a hidden save
     * button.
     */
    private void hidePanel() {
        mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        mCurrentDrawableInfo = null;
        mCurrentInfo = null;
        mSaveToggle.setVisibility(View.GONE);
    }

    /**
     * One icon pack drawable: its resource name, which is what gets saved as the custom icon, its
     * resolved id, and a weak reference to the image once the grid has loaded it.
     */
    public class DrawableInfo {
        final String resource_name;
        final int resource_id;
        public WeakReference<Drawable> drawable;

        DrawableInfo(String resource_name, int resource_id) {
            this.resource_name = resource_name;
            this.resource_id = resource_id;
        }
    }

    /**
     * Grid adapter over one icon pack's drawables, listed once in the constructor and loaded cell
     * by cell with FetchDrawable.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private Resources mResources;
        private ArrayList<DrawableInfo> mDrawables = new ArrayList<DrawableInfo>();

        public ImageAdapter(Context c, String pkgName) {
            mContext = c;
            ArrayList<String> drawables = new ArrayList<String>();
            // The map's values are drawable names; duplicates are dropped and the rest sorted so
            // each drawable appears once, in name order.
            Map<String, String> iconPackResources = IconPackHelper.getIconPackResources(c, pkgName);
            try {
                // If the pack package is not installed, NameNotFoundException leaves the list
                // empty and the grid shows nothing.
                mResources = c.getPackageManager().getResourcesForApplication(pkgName);
                drawables = new ArrayList<String>(iconPackResources.values());

                // Use a HashSet to remove duplicates
                HashSet<String> uniqueDrawables = new HashSet<String>();
                uniqueDrawables.addAll(drawables);
                drawables.clear();
                drawables.addAll(uniqueDrawables);

                try {
                    // A sorting error is ignored so the names are still listed; null names are
                    // skipped in the loop below.
                    Collections.sort(drawables);
                } catch (Exception e) {
                }

                for (String s : drawables) {
                    if (s == null)
                        continue;
                    // Names that do not resolve to a drawable in the pack (id 0) are dropped, so
                    // every item has a usable resource id.
                    int id = mResources.getIdentifier(s, "drawable", pkgName);
                    if (id != 0) {
                        mDrawables.add(new DrawableInfo(s, id));
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        public int getCount() {
            return mDrawables.size();
        }

        public DrawableInfo getItem(int position) {
            return mDrawables.get(position);
        }

        public long getItemId(int position) {
            // Items have no distinct ids; the click listener uses getItem(position) instead.
            return 0;
        }

        // create a new ImageView for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                imageView = new ImageView(mContext);
                // A cell is a column wide and square: its image loads later, so it can't size it.
                imageView.setLayoutParams(new GridView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ((GridView) parent).getColumnWidth()));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                imageView = (ImageView) convertView;

                // get the old task of this ImageView
                Object tag = imageView.getTag();
                // A recycled cell may still have a load running for its old position; cancelling
                // it stops that result from being set on the reused view.
                if (tag != null && tag instanceof FetchDrawable) {
                    ((FetchDrawable) tag).cancel(true);
                }
            }

            // Each bind starts a new task and keeps it in the tag so a later rebind of this view
            // can cancel it.
            FetchDrawable req = new FetchDrawable(imageView);
            imageView.setTag(req);
            req.execute(position);

            return imageView;
        }

        /**
         * Loads one pack drawable off the UI thread and sets it on its cell; the ImageView is held
         * weakly so a pending task does not keep the view alive.
         */
        public class FetchDrawable extends AsyncTask<Integer, Void, Drawable> {

            WeakReference<ImageView> mImageView;

            FetchDrawable(ImageView imgView) {
                mImageView = new WeakReference<>(imgView);
            }

            @Override
            protected Drawable doInBackground(Integer... position) {
                DrawableInfo info = getItem(position[0]);
                int resourceID = info.resource_id;
                Drawable draw = null;
                try {
                    // A missing resource leaves draw null, and onPostExecute then leaves the cell
                    // unchanged.
                    draw = mResources.getDrawable(resourceID);
                    info.drawable = new WeakReference<Drawable>(draw);
                } catch (Resources.NotFoundException e) {
                }

                return draw;
            }

            @Override
            public void onPostExecute(Drawable result) {
                // Skips the update if the view has been collected or nothing was loaded.
                if (null != mImageView.get() && null != result) {
                    mImageView.get().setImageDrawable(result);
                }
            }
        }
    }
}
