/*
 * Shows and edits the workspace settings: two switches, the font style for the workspace and for
 * folders, and the action for each of five gestures. onCreate loads a
 * SettingsProvider.WorkspaceSettings object, fills every label and switch from it, and only then
 * attaches listeners. The font rows open FontStyleActivity with a "kind" extra. onResume fetches
 * the settings again so the font labels show what that activity saved. Each gesture row opens a
 * list of action indices 0 to 4. The chosen index is stored through the matching setter and its
 * label is updated, unless the camera permission is needed first.
 */
package mesh.com.meshui.ui.settings;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import mesh.com.meshui.R;
import mesh.com.meshui.Utilities;
import mesh.com.meshui.ui.ActionsController;

public class WorkspaceSettingsActivity extends SettingsBaseActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {

    private SettingsProvider mSettingsProvider;

    private View mWorkspaceFontStyle, mFolderFontStyle;
    private TextView mWorkspaceFontStylePreview, mFolderFontStylePreview;

    /**
     * Loaded once in onCreate. Switch and gesture changes are written through its setters, but
     * onResume reads font labels from a fresh getWorkspaceSettings call instead of this object.
     */
    private SettingsProvider.WorkspaceSettings mWorkspaceSettings;

    /**
     * The rows that can be tapped for each gesture; each has a matching label below that names its
     * current action.
     */
    private View mGestureSwipeUp, mGestureSwipeDown, mGestureDoubleTap, mGesturePinchOut, mGesturePinchIn;

    private TextView mGestureSwipeUpCurrent, mGestureSwipeDownCurrent, mGestureDoubleTapCurrent,
            mGesturePinchOutCurrent, mGesturePinchInCurrent;

    private Switch mGoogleSearchToggle, mGooglePageToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_workspace);

        mSettingsProvider = SettingsProvider.getInstance();
        mWorkspaceSettings = mSettingsProvider.getWorkspaceSettings(this);

        mGoogleSearchToggle = findViewById(R.id.google_search_toggle);
        mGooglePageToggle = findViewById(R.id.google_page_toggle);
        mWorkspaceFontStyle = findViewById(R.id.workspace_font_style);
        mWorkspaceFontStylePreview = findViewById(R.id.workspace_font_style_preview);
        mFolderFontStyle = findViewById(R.id.folders_font_style);
        mFolderFontStylePreview = findViewById(R.id.folders_font_style_preview);

        mGestureSwipeUp = findViewById(R.id.settings_workspace_gestures_swipe_up);
        mGestureSwipeDown = findViewById(R.id.settings_workspace_gestures_swipe_down);
        mGestureDoubleTap = findViewById(R.id.settings_workspace_gestures_double_tap);
        mGesturePinchOut = findViewById(R.id.settings_workspace_gestures_pinch_out);
        mGesturePinchIn = findViewById(R.id.settings_workspace_gestures_pinch_in);

        mGestureSwipeUpCurrent = findViewById(R.id.settings_workspace_gestures_swipe_up_current);
        mGestureSwipeDownCurrent = findViewById(R.id.settings_workspace_gestures_swipe_down_current);
        mGestureDoubleTapCurrent = findViewById(R.id.settings_workspace_gestures_double_tap_current);
        mGesturePinchOutCurrent = findViewById(R.id.settings_workspace_gestures_pinch_out_current);
        mGesturePinchInCurrent = findViewById(R.id.settings_workspace_gestures_pinch_in_current);

        mGoogleSearchToggle.setChecked(mWorkspaceSettings.hasGoogleSearch > 0);
        // The page switch shows as on only when the package is installed and the stored value is
        // exactly 1. The search switch, by contrast, is on for any value above 0.
        mGooglePageToggle.setChecked(Utilities.isPackageInstalled(this, "com.google.android.googlequicksearchbox")
                && mWorkspaceSettings.hasGooglePage == 1);

        mWorkspaceFontStylePreview.setText(SettingsProvider.getInstance().parseCustomFontStyleLabel(mWorkspaceSettings.customFontStyle));
        mFolderFontStylePreview.setText(SettingsProvider.getInstance().parseCustomFontStyleLabel(mWorkspaceSettings.customFolderFontStyle));

        mGestureSwipeUpCurrent.setText(ActionsController.toString(this, mWorkspaceSettings.gestureSwipeUpAction));
        mGestureSwipeDownCurrent.setText(ActionsController.toString(this, mWorkspaceSettings.gestureSwipeDownAction));
        mGestureDoubleTapCurrent.setText(ActionsController.toString(this, mWorkspaceSettings.gestureDoubleTapAction));
        mGesturePinchOutCurrent.setText(ActionsController.toString(this, mWorkspaceSettings.gesturePinchOutAction));
        mGesturePinchInCurrent.setText(ActionsController.toString(this, mWorkspaceSettings.gesturePinchInAction));

        // Attached after the initial setChecked calls so that loading the stored values does not
        // store them again or show the reboot notice.
        mGoogleSearchToggle.setOnCheckedChangeListener(this);
        mGooglePageToggle.setOnCheckedChangeListener(this);

        setHapticFeedback(mWorkspaceFontStyle);

        setHapticFeedback(mFolderFontStyle);

        setHapticFeedback(mGestureSwipeUp);
        setHapticFeedback(mGestureSwipeDown);
        setHapticFeedback(mGestureDoubleTap);
        setHapticFeedback(mGesturePinchOut);
        setHapticFeedback(mGesturePinchIn);

        mWorkspaceFontStyle.setOnClickListener(this);
        mFolderFontStyle.setOnClickListener(this);
        mGestureSwipeUp.setOnClickListener(this);
        mGestureSwipeDown.setOnClickListener(this);
        mGestureDoubleTap.setOnClickListener(this);
        mGesturePinchOut.setOnClickListener(this);
        mGesturePinchIn.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // These are fetched from the provider again rather than from mWorkspaceSettings, so a font
        // style saved by FontStyleActivity shows on return.
        mWorkspaceFontStylePreview.setText(SettingsProvider.getInstance().parseCustomFontStyleLabel(SettingsProvider.getInstance().getWorkspaceSettings(this).customFontStyle));
        mFolderFontStylePreview.setText(SettingsProvider.getInstance().parseCustomFontStyleLabel(SettingsProvider.getInstance().getWorkspaceSettings(this).customFolderFontStyle));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.google_search_toggle:
                // The new value is stored first, then the reboot notice is shown; this path has no
                // way to cancel the change.
                mWorkspaceSettings.setHasGoogleSearch(this, isChecked ? 1 : 0);
                Utilities.showLauncherRebootRequired(this, null);
                break;
            case R.id.google_page_toggle:
                // Turning the page on is refused when the package is missing: the user sees a
                // toast and 0 is stored. Turning it off always stores 0.
                if (isChecked) {
                    if (!Utilities.isPackageInstalled(this, "com.google.android.googlequicksearchbox")) {
                        Toast.makeText(this, getString(R.string.google_now_is_not_installed), Toast.LENGTH_LONG).show();
                        // Unchecking from inside this listener does not run it again, so 0 is
                        // stored below.
                        mGooglePageToggle.setChecked(false);
                        isChecked = false;
                    }
                }
                mWorkspaceSettings.setHasGooglePage(this, isChecked ? 1 : 0);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.workspace_font_style:
                Intent workspaceFont = new Intent(this, FontStyleActivity.class);
                // kind 0 selects the workspace font style and kind 1 the folder font style; the
                // label is refreshed from the provider in onResume.
                workspaceFont.putExtra("kind", 0);
                startActivity(workspaceFont);
                break;
            case R.id.folders_font_style:
                Intent folderFont = new Intent(this, FontStyleActivity.class);
                folderFont.putExtra("kind", 1);
                startActivity(folderFont);
                break;
            case R.id.settings_workspace_gestures_swipe_up:
                // Gesture codes 0 to 4 are swipe up, swipe down, double tap, pinch out and pinch
                // in. They must match the cases in toggleGestureSelectionDialog.
                toggleGestureSelectionDialog(0);
                break;
            case R.id.settings_workspace_gestures_swipe_down:
                toggleGestureSelectionDialog(1);
                break;
            case R.id.settings_workspace_gestures_double_tap:
                toggleGestureSelectionDialog(2);
                break;
            case R.id.settings_workspace_gestures_pinch_out:
                toggleGestureSelectionDialog(3);
                break;
            case R.id.settings_workspace_gestures_pinch_in:
                toggleGestureSelectionDialog(4);
                break;
        }
    }

    /**
     * gesture is final so the item listener can read it later to choose which setter and label to
     * update.
     */
    private void toggleGestureSelectionDialog(final int gesture) {
        // Entries are in action index order, so the tapped position is the action index that gets
        // stored. For example, tapping the second entry stores action 1 and labels the row with
        // ActionsController.toString(this, 1).
        CharSequence entries[] = {
                ActionsController.toString(this, 0),
                ActionsController.toString(this, 1),
                ActionsController.toString(this, 2),
                ActionsController.toString(this, 3),
                ActionsController.toString(this, 4)
        };
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.select_action))
                .setItems(entries, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Action 4 needs the camera permission
                        if (which == 4
                                && ContextCompat.checkSelfPermission(WorkspaceSettingsActivity.this, Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            // On this path nothing is stored and the row keeps its old label; the
                            // dialog closes after the permission request is made.
                            ActivityCompat.requestPermissions(WorkspaceSettingsActivity.this,
                                    new String[]{Manifest.permission.CAMERA}, 1058);
                            dialog.dismiss();
                        } else {
                            // Reached for any action other than 4, or for 4 once the camera
                            // permission is granted. The new action is stored, then the row's
                            // label is set from the same index.
                            switch (gesture) {
                                case 0:
                                    mWorkspaceSettings.setGestureSwipeUpAction(WorkspaceSettingsActivity.this, which);
                                    mGestureSwipeUpCurrent.setText(ActionsController.toString(WorkspaceSettingsActivity.this, which));
                                    break;
                                case 1:
                                    mWorkspaceSettings.setGestureSwipeDownAction(WorkspaceSettingsActivity.this, which);
                                    mGestureSwipeDownCurrent.setText(ActionsController.toString(WorkspaceSettingsActivity.this, which));
                                    break;
                                case 2:
                                    mWorkspaceSettings.setGestureDoubleTapAction(WorkspaceSettingsActivity.this, which);
                                    mGestureDoubleTapCurrent.setText(ActionsController.toString(WorkspaceSettingsActivity.this, which));
                                    break;
                                case 3:
                                    mWorkspaceSettings.setGesturePinchOutAction(WorkspaceSettingsActivity.this, which);
                                    mGesturePinchOutCurrent.setText(ActionsController.toString(WorkspaceSettingsActivity.this, which));
                                    break;
                                case 4:
                                    mWorkspaceSettings.setGesturePinchInAction(WorkspaceSettingsActivity.this, which);
                                    mGesturePinchInCurrent.setText(ActionsController.toString(WorkspaceSettingsActivity.this, which));
                                    break;
                            }
                        }
                    }
                })
                .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    // Cancelling changes neither the stored action nor the label.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

}
