/*
 * Lets the user give each installed app one of three launch modes: normal, hidden or password
 * protected. onCreate hides the editor containers and shows the secure-app options with a progress
 * bar. It then calls loadAllApps, which builds the app list on a background thread and hands it to
 * mAppsView on the UI thread. A click on a tagged view stores its AppInfo, and a click on the
 * options view then opens the mode dialog for that app, behind a password check if the app is
 * already protected. Each chosen mode is written through SettingsProvider, followed by an adapter
 * refresh and a reboot-required prompt.
 */
package mesh.com.meshui.ui.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import mesh.com.meshui.AllAppsList;
import mesh.com.meshui.AppFilter;
import mesh.com.meshui.AppInfo;
import mesh.com.meshui.IconCache;
import mesh.com.meshui.InvariantDeviceProfile;
import mesh.com.meshui.R;
import mesh.com.meshui.Utilities;
import mesh.com.meshui.allapps.AllAppsContainerView;
import mesh.com.meshui.compat.LauncherActivityInfoCompat;
import mesh.com.meshui.compat.LauncherAppsCompat;
import mesh.com.meshui.compat.UserHandleCompat;
import mesh.com.meshui.compat.UserManagerCompat;

/**
 * Serves as the click listener for both the options view and the save toggle; onClick tells them
 * apart by view id.
 */
public class SecureAppsActivity extends SettingsBaseActivity implements View.OnClickListener {

    /**
     * Stays GONE until the background load has handed it the app list.
     */
    AllAppsContainerView mAppsView;
    /**
     * Created and filled on the loader thread, so it is null until that thread runs.
     */
    private AllAppsList mBgAllAppsList;
    LauncherAppsCompat mLauncherApps;
    UserManagerCompat mUserManager;
    private IconCache mIconCache;
    /**
     * Last AppInfo taken from a clicked view's tag; it persists across clicks, so the options view
     * acts on the most recently picked app.
     */
    private AppInfo mCurrentInfo;
    private SlidingUpPanelLayout mSlidingUpPanel;
    private ProgressBar mProgress;
    private FloatingActionButton mSaveToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_editor);

        mSlidingUpPanel = findViewById(R.id.sliding_layout);
        // Touch is turned off and no drag view is set, so the user cannot slide the panel.
        mSlidingUpPanel.setTouchEnabled(false);
        mSlidingUpPanel.setDragView(null);

        mAppsView = findViewById(R.id.apps_view);
        mAppsView.setVisibility(View.GONE);
        mProgress = findViewById(R.id.app_editor_progress);

        View secureAppOptions = findViewById(R.id.secure_app_container);
        mSaveToggle = findViewById(R.id.app_editor_save_toggle);

        //hide the unnecessary containers
        findViewById(R.id.no_icon_pack_loaded).setVisibility(View.GONE);
        findViewById(R.id.app_editor_container).setVisibility(View.GONE);
        secureAppOptions.setVisibility(View.VISIBLE);

        setHapticFeedback(secureAppOptions);
        secureAppOptions.setOnClickListener(this);
        mSaveToggle.setOnClickListener(this);

        // Returns at once; the list appears only when the loader thread posts back to the UI
        // thread.
        loadAllApps();
    }

    //load the normal activities into the AppsContainer view
    private void loadAllApps() {
        // All icon, filter and profile lookups run off the UI thread, and mIconCache,
        // mBgAllAppsList, mLauncherApps and mUserManager are assigned here rather than in
        // onCreate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final InvariantDeviceProfile profile = new InvariantDeviceProfile(
                        SecureAppsActivity.this);
                mIconCache = new IconCache(SecureAppsActivity.this, profile);
                AppFilter filter = AppFilter.loadByName(getString(
                        R.string.app_filter_class));
                mBgAllAppsList = new AllAppsList(mIconCache, filter);

                mLauncherApps = LauncherAppsCompat.getInstance(SecureAppsActivity.this);
                mUserManager = UserManagerCompat.getInstance(SecureAppsActivity.this);

                // Every user profile is scanned, so apps from each profile end up in one list; a
                // null package asks for all launcher activities of that user.
                List<UserHandleCompat> profiles = mUserManager.getUserProfiles();
                for (final UserHandleCompat user : profiles) {
                    List<LauncherActivityInfoCompat> apps =
                            mLauncherApps.getActivityList(null, user);
                    // a profile without activities is skipped
                    if (apps == null || apps.isEmpty()) {
                        continue;
                    }
                    // Quiet mode is read once per profile and passed to each AppInfo built for it.
                    boolean quietEnabled = mUserManager.isQuietModeEnabled(user);

                    //add every app that isn't hidden
                    for (int j = 0; j < apps.size(); j++) {
                        final LauncherActivityInfoCompat app = apps.get(j);
                        // Activities whose flattened component name is blacklisted are left out of
                        // the list.
                        if (!SettingsProvider.getInstance().isAppBlacklisted(
                                SecureAppsActivity.this, app.getComponentName()
                                        .flattenToString(), true)) {
                            mBgAllAppsList.add(new AppInfo(SecureAppsActivity.this, app,
                                    user, mIconCache, quietEnabled));
                        }
                    }
                }

                // Create the full list of apps
                final ArrayList<AppInfo> added = mBgAllAppsList.added;
                // The collected list is detached and replaced with a fresh one, so later adds to
                // mBgAllAppsList do not change the list given to the view.
                mBgAllAppsList.added = new ArrayList<AppInfo>();

                // UI-ify the apps
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Guarded because this runs later on the UI thread, not inside onCreate.
                        if (mAppsView != null) {
                            mAppsView.setApps(added);
                            mAppsView.setVisibility(View.VISIBLE);
                            mAppsView.invalidateSearchVisibility(View.VISIBLE);
                            mProgress.setVisibility(View.GONE);
                            // The content view is made visible and fully opaque, and the progress
                            // bar is gone, so the list is what the user sees.
                            mAppsView.getContentView().setVisibility(View.VISIBLE);
                            mAppsView.getContentView().setAlpha(1);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        // A click on an untagged view keeps the previous selection rather than clearing it.
        if (view.getTag() != null) mCurrentInfo = (AppInfo) view.getTag();

        // The save toggle only shows the reboot prompt; its dialog listener does nothing.
        if (view.getId() == R.id.app_editor_save_toggle) {
            Utilities.showLauncherRebootRequired(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {/* ignored */ }
            });
        } else {
            // nothing to edit until an app has been picked
            if (mCurrentInfo == null) return;
            // The flattened component name is the key for every SettingsProvider call that
            // follows.
            final String component = mCurrentInfo.componentName.flattenToString();

            //check to see if the app has a password set and show the proper dialog
            if (SettingsProvider.getInstance().isAppProtected(SecureAppsActivity.this,
                    component)) {
                Utilities.requestPassword(this, component, new Utilities.PasswordListener() {
                    @Override
                    public void onPasswordCorrect() {
                        showLaunchModeDialog(component);
                    }

                    @Override
                    public void onPasswordWrong() {/* ignored */ }
                });
            } else showLaunchModeDialog(component);
        }
    }

    private void showLaunchModeDialog(final String component) {
        // The order of these labels matters: the chosen index is matched against cases 0, 1 and 2
        // below.
        final CharSequence[] items = {getString(R.string.normal), getString(R.string.hidden),
                getString(R.string.password_protected)};

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.launch_mode))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            // Normal clears both the blacklist entry and any password, so the app
                            // ends up neither hidden nor protected.
                            case 0: //normal mode
                                SettingsProvider.getInstance().removeAppFromBlacklist(
                                        SecureAppsActivity.this, component);
                                SettingsProvider.getInstance().removeAppProtection(
                                        SecureAppsActivity.this, component);
                                break;
                            // Hidden blacklists the app and drops any password, so the two flags
                            // are not set together by this dialog.
                            case 1: //hidden
                                SettingsProvider.getInstance().addAppToBlacklist(
                                        SecureAppsActivity.this, component);
                                SettingsProvider.getInstance().removeAppProtection(
                                        SecureAppsActivity.this, component);
                                break;
                            // Returns early, skipping the refresh and reboot prompt here;
                            // showPasswordDialog does both once a valid password is entered.
                            case 2: //prompt for password
                                dialogInterface.dismiss();
                                showPasswordDialog(component);
                                return;
                        }

                        //refresh the list and ask for a restart
                        mAppsView.getAppsRecyclerView().getAdapter().notifyDataSetChanged();
                        Utilities.showLauncherRebootRequired(SecureAppsActivity.this,
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                    }
                })
                .setNegativeButton(getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    private void showPasswordDialog(final String component) {
        // Inflated with no parent, since the dialog itself hosts the view.
        View passContainer = getLayoutInflater().inflate(R.layout.dialog_password_input, null);
        final EditText pass = passContainer.findViewById(R.id.password);
        final EditText passConfirm = passContainer.findViewById(R.id.password_confirm);

        final Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.set_password))
                .setView(passContainer)
                .setPositiveButton(getString(android.R.string.ok), null)
                .setNegativeButton(getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();

        // The positive button's listener is set after the dialog is shown, which replaces the
        // builder's default and stops the dialog from closing on invalid input.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // At least four characters are needed; "abc" gets an error on the first
                        // field and the dialog stays open.
                        if (pass.getText().toString().length() < 4) {
                            pass.setError(getString(R.string.password_short));
                        } else {
                            String password = pass.getText().toString();
                            String confirm = passConfirm.getText().toString();
                            // A mismatch puts the error on the confirm field and keeps the dialog
                            // open.
                            if (!password.equals(confirm)) {
                                passConfirm.setError(getString(R.string.password_mismatch));
                            } else {
                                // On success the app is unblacklisted, the list is redrawn, the
                                // password is stored and the reboot prompt is shown, so a
                                // protected app is never also hidden.
                                dialog.dismiss();
                                SettingsProvider.getInstance().removeAppFromBlacklist(
                                        SecureAppsActivity.this, component);
                                mAppsView.getAppsRecyclerView().getAdapter()
                                        .notifyDataSetChanged();
                                SettingsProvider.getInstance().setAppProtected(
                                        SecureAppsActivity.this, component, password);
                                Utilities.showLauncherRebootRequired(SecureAppsActivity.this,
                                        new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });

                            }
                        }
                    }
                });
            }
        });

        dialog.show();
    }
}
