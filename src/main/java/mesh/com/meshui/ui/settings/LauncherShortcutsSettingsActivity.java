/*
 * Shows a one-time tutorial for launcher shortcuts and, after it, the toggle that enables them.
 * onCreate checks the theming settings' tutorial flag. At 0 it loads the installed apps on a
 * worker thread to find this launcher's own entry and then shows its icon; otherwise it goes
 * straight to setupPreferences. The first tap on the icon opens a popup with three sample shortcut
 * rows, and a second tap shows the preferences and dismisses the popup. On dismissal the tutorial
 * fades out and the flag is set to 1, so later visits open on the preferences.
 */
package mesh.com.meshui.ui.settings;

import android.animation.Animator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mesh.com.meshui.AppInfo;
import mesh.com.meshui.BubbleTextView;
import mesh.com.meshui.IconCache;
import mesh.com.meshui.InvariantDeviceProfile;
import mesh.com.meshui.Launcher;
import mesh.com.meshui.R;
import mesh.com.meshui.compat.LauncherActivityInfoCompat;
import mesh.com.meshui.compat.LauncherAppsCompat;
import mesh.com.meshui.compat.UserHandleCompat;
import mesh.com.meshui.compat.UserManagerCompat;
import mesh.com.meshui.ui.LauncherShortcutsHelper;

public class LauncherShortcutsSettingsActivity extends SettingsBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Switch mLauncherShortcutsToggle;
    private View mReadMoreToggle;
    private FrameLayout mPreferencesContainer;
    private FrameLayout mTutorialContainer;
    private BubbleTextView mTutorialBubble;
    /**
     * Null until the first icon tap; once it is set, the next icon tap shows the preferences
     * instead of building another popup.
     */
    private Launcher.BaloonView mTutorialPopup;
    private TextView mTutorialStatus;

    private ProgressBar mProgress;

    /**
     * This field, mUserManager and mIconCache are assigned only on the worker thread in
     * loadAllApps, and they stay null when onCreate goes straight to setupPreferences.
     */
    LauncherAppsCompat mLauncherApps;
    UserManagerCompat mUserManager;
    private IconCache mIconCache;

    /**
     * Written on the loader thread and read by showTutorial on the UI thread, which runOnUiThread
     * schedules only after the loop has finished.
     */
    private AppInfo mMeshLauncherAppInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher_shortcuts_settings);
        mTutorialContainer = findViewById(R.id.launcher_shortcuts_tutorial_container);
        mTutorialBubble = findViewById(R.id.launcher_shortcuts_tutorial_icon);
        mTutorialStatus = findViewById(R.id.launcher_shortcuts_tutorial_status);
        mPreferencesContainer = findViewById(R.id.launcher_shortcut_preferences_container);

        mLauncherShortcutsToggle = findViewById(R.id.launcher_shortcuts_toggle);
        mReadMoreToggle = findViewById(R.id.launcher_shortcut_read_more_toggle);
        mProgress = findViewById(R.id.app_editor_progress);

        // 0 means the tutorial has not been completed; the dismiss handler in showTutorialPopup
        // writes 1.
        if (SettingsProvider.getInstance().getThemingSettings(this).launcherShortcutTutorial == 0) {
            mProgress.setVisibility(View.VISIBLE);
            loadAllApps();
        } else {
            setupPreferences();
        }
    }

    private void loadAllApps() {
        // Building the icon cache and listing activities for every user profile run off the UI
        // thread, and the progress bar shown just before covers the wait.
        new Thread(new Runnable() {
            public void run() {
                InvariantDeviceProfile idp = new InvariantDeviceProfile(LauncherShortcutsSettingsActivity.this);
                mIconCache = new IconCache(LauncherShortcutsSettingsActivity.this, idp);
                mLauncherApps = LauncherAppsCompat.getInstance(LauncherShortcutsSettingsActivity.this);
                mUserManager = UserManagerCompat.getInstance(LauncherShortcutsSettingsActivity.this);
                final List<UserHandleCompat> profiles = mUserManager.getUserProfiles();
                for (UserHandleCompat user : profiles) {
                    final List<LauncherActivityInfoCompat> apps = mLauncherApps.getActivityList(null, user);
                    // A profile whose activity list is null or has no launchable activities is
                    // skipped.
                    if (apps == null || apps.isEmpty()) {
                        continue;
                    }
                    // Quiet mode is read once per profile and passed into any AppInfo built for
                    // it.
                    boolean quietModeEnabled = mUserManager.isQuietModeEnabled(user);
                    for (int i = 0; i < apps.size(); i++) {
                        LauncherActivityInfoCompat info = apps.get(i);
                        // Finds this launcher's own entry by its short component name. If nothing
                        // matches, mMeshLauncherAppInfo is still null when showTutorial runs.
                        if (info.getComponentName().flattenToShortString().equals("mesh.com.meshui/.MeshLauncher")) {
                            // Each match overwrites the field, so when several profiles list this
                            // launcher, the last profile's entry is kept.
                            mMeshLauncherAppInfo = new AppInfo(LauncherShortcutsSettingsActivity.this, info, user, mIconCache, quietModeEnabled);
                        }
                    }
                }
                // Views may only be touched on the UI thread, so hiding the progress bar and
                // showing the tutorial are posted back there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgress != null) {
                            mProgress.setVisibility(View.GONE);
                        }
                        showTutorial();
                    }
                });
            }
        }).start();
    }

    private void setupPreferences() {
        if (mPreferencesContainer != null) {
            mPreferencesContainer.setVisibility(View.VISIBLE);
            // The checked state is set before the listener is attached, so restoring it does not
            // call onCheckedChanged and write the setting back. Any value above 0 counts as
            // enabled.
            mLauncherShortcutsToggle.setChecked(SettingsProvider.getInstance().getThemingSettings(this).launcherShortcutsEnabled > 0);
            mLauncherShortcutsToggle.setOnCheckedChangeListener(this);
            mReadMoreToggle.setOnClickListener(this);
            setHapticFeedback(mReadMoreToggle);
        }
    }

    /**
     * Fills the tutorial icon from the entry found in loadAllApps and makes it clickable. Only the
     * loader's UI-thread callback reaches this method.
     */
    private void showTutorial() {
        if (mTutorialContainer != null) {
            mTutorialContainer.setVisibility(View.VISIBLE);
            mTutorialBubble.applyFromApplicationInfo(mMeshLauncherAppInfo, false);
            mTutorialBubble.setOnClickListener(this);
            mTutorialStatus.setText(getString(R.string.tap_icon));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.launcher_shortcuts_tutorial_icon:
                // The first tap opens the sample popup. Any later tap reveals the preferences and
                // dismisses the popup, whose dismiss listener then fades the tutorial out.
                if (mTutorialPopup == null) {
                    showTutorialPopup(view);
                } else {
                    setupPreferences();
                    mTutorialPopup.dismiss();
                }
                break;
            case R.id.launcher_shortcut_read_more_toggle:
                // Opens an external article in whatever app handles ACTION_VIEW for the URI.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://thenextweb.com/twitter/2016/11/07/twitter-for-android-gets-multi-window-support-launcher-shortcuts-and-a-shiny-new-circular-icon/"));
                startActivity(i);
                break;
        }
    }

    private void showTutorialPopup(View v) {
        LayoutInflater inflater = getLayoutInflater();
        View popupView = inflater.inflate(R.layout.launcher_shortcuts, null);
        LinearLayout shortcutsContainer = popupView.findViewById(R.id.shortcuts_container);
        ArrayList<LauncherShortcutsHelper.LauncherShortcutInfo> launcherShortcutInfos = new ArrayList<>();
        // Three placeholder entries, labelled with the action string and index 0, 1 and 2, each
        // using the app's launcher icon; they only demonstrate the layout.
        for (int i = 0; i < 3; i++) {
            LauncherShortcutsHelper.LauncherShortcutInfo demoInfo = new LauncherShortcutsHelper.LauncherShortcutInfo();
            demoInfo.iconDrawable = getDrawable(R.mipmap.ic_launcher);
            demoInfo.shortText = getString(R.string.action) + ": " + i;
            launcherShortcutInfos.add(demoInfo);
        }
        for (LauncherShortcutsHelper.LauncherShortcutInfo launcherShortcutInfo : launcherShortcutInfos) {
            // Inflated against the container for its layout params but with attachToRoot false,
            // and then added explicitly below.
            View launcherShortcutRow = inflater.inflate(R.layout.launcher_shortcut_row, shortcutsContainer, false);
            ImageView launcherShortcutIcon = launcherShortcutRow.findViewById(R.id.launcher_shortcut_icon);
            TextView launcherShortcutLabel = launcherShortcutRow.findViewById(R.id.launcher_shortcut_label);
            launcherShortcutIcon.setImageDrawable(launcherShortcutInfo.iconDrawable);
            launcherShortcutLabel.setText(launcherShortcutInfo.shortText);
            launcherShortcutRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            shortcutsContainer.addView(launcherShortcutRow);
        }
        // Assigning the popup here is what switches the next icon tap in onClick to the
        // preferences branch.
        mTutorialPopup = new Launcher.BaloonView(v);
        mTutorialPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Waits 500 ms after dismissal, then fades the tutorial container out over another
                // 500 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mTutorialContainer != null) {
                            mTutorialContainer.animate().alpha(0f).setDuration(500).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    // Only after the fade ends is the container hidden and the
                                    // tutorial flag stored as 1, so onCreate skips the tutorial
                                    // from then on.
                                    mTutorialContainer.setVisibility(View.GONE);
                                    SettingsProvider.getInstance().getThemingSettings(LauncherShortcutsSettingsActivity.this).setLauncherShortcutsTutorial(LauncherShortcutsSettingsActivity.this, 1);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            }).start();
                        }
                    }
                }, 500);
            }
        });
        // While the popup is showing, the status text changes from the tap prompt to the tutorial
        // summary.
        mTutorialStatus.setText(getString(R.string.launcher_shortcuts_summary_tutorial));
        mTutorialPopup.showUnderView(v, popupView);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.launcher_shortcuts_toggle:
                // Stored as 1 or 0, matching the test for a value above 0 in setupPreferences.
                SettingsProvider.getInstance().getThemingSettings(compoundButton.getContext()).setLauncherShortcutsEnabled(compoundButton.getContext(), isChecked ? 1 : 0);
                break;
        }
    }
}
