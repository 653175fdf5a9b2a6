/*
 * Shows and edits the launcher's theming settings: icon pack, icon size and notification badges,
 * with links to the app editor and launcher shortcut screens. onCreate reads a
 * SettingsProvider.ThemingSettings object once, fills in the current labels and registers this
 * activity as the listener for the rows and the badge switch. onClick sends each row to its action
 * by view id. Picking a size stores its index and then offers a restart that ends the process. The
 * badge switch stores 1 or 0 and calls invalidateBadgesOptions, which enables or greys out the
 * badge colour row.
 */
package mesh.com.meshui.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.onegravity.colorpicker.ColorPickerDialog;
import com.onegravity.colorpicker.ColorPickerListener;
import com.onegravity.colorpicker.SetColorPickerListenerEvent;

import de.hdodenhof.circleimageview.CircleImageView;

import mesh.com.meshui.IconPackHelper;
import mesh.com.meshui.R;

public class ThemingSettingsActivity extends SettingsBaseActivity implements View.OnClickListener, Switch.OnCheckedChangeListener {

    private SettingsProvider mSettingsProvider;

    /**
     * Settings object read once in onCreate; every change on this screen is written through its
     * setters, passing this activity as the context.
     */
    private SettingsProvider.ThemingSettings mThemingSettings;

    private View mIconPackToggle;
    private TextView mIconPackToggleCurrent;

    private View mSizeToggle;
    private TextView mSizeCurrent;
    private View mAppEditorToggle;
    private View mLauncherShortcutsToggle;

    private Switch mBadgesToggle;
    private View mBadgesColorToggle;

    private CircleImageView mBadgesColorPreview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_theming);

        mSettingsProvider = SettingsProvider.getInstance();
        mThemingSettings = mSettingsProvider.getThemingSettings(this);

        mIconPackToggle = findViewById(R.id.choose_icon_pack_toggle);
        mIconPackToggleCurrent = findViewById(R.id.choose_icon_pack_toggle_current);
        mSizeToggle = findViewById(R.id.size_toggle);
        mSizeCurrent = findViewById(R.id.size_current);
        mAppEditorToggle = findViewById(R.id.app_editor_toggle);
        mLauncherShortcutsToggle = findViewById(R.id.launcher_shortcut_toggle);

        mBadgesToggle = findViewById(R.id.badges_toggle);
        mBadgesColorToggle = findViewById(R.id.badges_color);
        mBadgesColorPreview = findViewById(R.id.badges_color_preview);

        // An empty package name selects the default label. If the stored package is no longer
        // installed, getApplicationInfo throws and the default label is shown as well.
        if (!mThemingSettings.customIconPack.isEmpty()) {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo ai;
            try {
                ai = packageManager.getApplicationInfo(mThemingSettings.customIconPack, 0);
                mIconPackToggleCurrent.setText(packageManager.getApplicationLabel(ai));
            } catch (PackageManager.NameNotFoundException e) {
                mIconPackToggleCurrent.setText(getString(R.string.default_iconpack_title));
            }
        } else {
            mIconPackToggleCurrent.setText(getString(R.string.default_iconpack_title));
        }

        mBadgesToggle.setChecked(mThemingSettings.badges > 0);
        thisPrefRequirePrime(mBadgesColorToggle, findViewById(R.id.badges_color_label), this);
        // Runs once here so the colour row starts enabled or dimmed to match the stored badge
        // value.
        invalidateBadgesOptions();
        mBadgesToggle.setOnCheckedChangeListener(this);

        mBadgesColorPreview.setImageDrawable(new ColorDrawable(mThemingSettings.badgesColor));

        setHapticFeedback(mIconPackToggle);
        setHapticFeedback(mSizeToggle);
        setHapticFeedback(mAppEditorToggle);
        setHapticFeedback(mLauncherShortcutsToggle);

        mSizeCurrent.setText(sizeToString(mThemingSettings.iconsSize));

        mIconPackToggle.setOnClickListener(this);
        mSizeToggle.setOnClickListener(this);
        mAppEditorToggle.setOnClickListener(this);
        mLauncherShortcutsToggle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_icon_pack_toggle:
                IconPackHelper.pickIconPack(this);
                break;
            case R.id.size_toggle:
                pickSize();
                break;
            case R.id.app_editor_toggle:
                v.getContext().startActivity(new Intent(this, AppsEditorActivity.class));
                break;
            case R.id.launcher_shortcut_toggle:
                v.getContext().startActivity(new Intent(this, LauncherShortcutsSettingsActivity.class));
                break;
            case R.id.badges_color:
                // show() returns an id, and the listener is registered against that id through
                // SetColorPickerListenerEvent rather than on the dialog object.
                int badgesColorId = new ColorPickerDialog(this, mThemingSettings.badgesColor, true).show();
                SetColorPickerListenerEvent.setListener(badgesColorId, new ColorPickerListener() {
                    @Override
                    public void onDialogClosing() {

                    }

                    @Override
                    public void onColorChanged(int color) {
                        // Each colour reported while the picker is open is saved at once and shown
                        // in the preview; closing the picker does nothing extra.
                        mThemingSettings.setBadgesColor(ThemingSettingsActivity.this, color);
                        mBadgesColorPreview.setImageDrawable(new ColorDrawable(color));
                    }
                });
                break;
        }
    }

    private void pickSize() {
        // The order must match the sizes array in sizeToString, because the tapped index is stored
        // as the size. For example, tapping the third entry stores 2, which sizeToString shows as
        // medium.
        final CharSequence choices[] = {
                getString(R.string.extra_small),
                getString(R.string.small),
                getString(R.string.medium),
                getString(R.string.large),
                getString(R.string.extra_large)
        };
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.size))
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mThemingSettings.setIconsSize(ThemingSettingsActivity.this, which);
                        mSizeCurrent.setText(sizeToString(which));
                        dialog.dismiss();
                        // The size is already stored before this prompt, so cancelling it keeps
                        // the new value without a restart.
                        showRebootDialog();
                    }
                })
                .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * size must be 0 to 4; any other value is outside the array. For example, 4 returns the extra
     * large string.
     */
    private String sizeToString(int size) {
        final int[] sizes = {R.string.extra_small, R.string.small, R.string.medium, R.string.large, R.string.extra_large};
        return getString(sizes[size]);
    }

    private void showRebootDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.reboot))
                .setMessage(getString(R.string.reboot_to_apply))
                .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.reboot), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends this app's own process, which is the restart the dialog offers.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }).show();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.badges_toggle:
                mThemingSettings.setShowBadges(this, isChecked ? 1 : 0);
                invalidateBadgesOptions();
                break;
        }
    }

    /**
     * All four properties follow the switch: when it is off, the colour row cannot be clicked or
     * focused and is drawn at 30% opacity.
     */
    private void invalidateBadgesOptions() {
        mBadgesColorToggle.setEnabled(mBadgesToggle.isChecked());
        mBadgesColorToggle.setClickable(mBadgesToggle.isChecked());
        mBadgesColorToggle.setFocusable(mBadgesToggle.isChecked());
        mBadgesColorToggle.setAlpha(mBadgesToggle.isChecked() ? 1.0f : 0.3f);
    }

}
