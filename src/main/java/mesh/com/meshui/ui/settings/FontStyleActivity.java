/*
 * Shows and changes one stored font style, chosen by the integer "kind" extra: 0 and 1 pick the
 * workspace settings' customFontStyle and customFolderFontStyle, 2 picks the app settings and 3
 * the dock settings. onCreate reads the kind, binds the views and calls invalidate, which shows
 * the stored style as a label and as the preview's typeface. Tapping the font style row opens a
 * list of five names. The chosen index is saved through the settings object for the same kind, and
 * invalidate runs again so the label and preview follow the new value.
 */
package mesh.com.meshui.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import mesh.com.meshui.R;

public class FontStyleActivity extends SettingsBaseActivity implements View.OnClickListener {

    /**
     * Which setting this screen edits, 0 to 3, or -1 when the extra is absent. invalidate and the
     * dialog both branch on it with the same mapping, so a new kind needs a branch in each.
     */
    private int mKind;
    private View mFontStyleToggle;
    private TextView mFontStyleCurrent;
    private TextView mLabelPreview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mKind = getIntent().getIntExtra("kind", -1);
        // finish() only asks the activity to close, so the rest of onCreate still runs; with -1,
        // invalidate matches no branch and the views keep their layout text.
        if (mKind == -1) {
            finish(); //TODO handle errors
        }

        setContentView(R.layout.activity_font_style);

        mFontStyleToggle = findViewById(R.id.font_style);
        mFontStyleCurrent = findViewById(R.id.font_style_preview);
        mLabelPreview = findViewById(R.id.preview_label);

        // This must come after the three findViewById calls, since invalidate writes into those
        // views.
        invalidate();

        setHapticFeedback(mFontStyleToggle);
        mFontStyleToggle.setOnClickListener(this);
    }

    /**
     * Reads the settings again from SettingsProvider on every call, so it reflects a value saved
     * just before, as after a dialog choice. parseCustomFontStyleLabel gives the shown name and
     * parseCustomFontStyle gives the input to Typeface.create, always with the NORMAL style.
     */
    private void invalidate() {
        if (mKind == 0) {
            SettingsProvider.WorkspaceSettings workspaceSettings = SettingsProvider.getInstance().getWorkspaceSettings(this);
            mFontStyleCurrent.setText(SettingsProvider.getInstance().parseCustomFontStyleLabel(workspaceSettings.customFontStyle));
            mLabelPreview.setTypeface(Typeface.create(SettingsProvider.getInstance().parseCustomFontStyle(workspaceSettings.customFontStyle), Typeface.NORMAL));
        } else if (mKind == 1) {
            SettingsProvider.WorkspaceSettings workspaceSettings = SettingsProvider.getInstance().getWorkspaceSettings(this);
            mFontStyleCurrent.setText(SettingsProvider.getInstance().parseCustomFontStyleLabel(workspaceSettings.customFolderFontStyle));
            mLabelPreview.setTypeface(Typeface.create(SettingsProvider.getInstance().parseCustomFontStyle(workspaceSettings.customFolderFontStyle), Typeface.NORMAL));
        } else if (mKind == 2) {
            SettingsProvider.AppSettings appSettings = SettingsProvider.getInstance().getAppsSettings(this);
            mFontStyleCurrent.setText(SettingsProvider.getInstance().parseCustomFontStyleLabel(appSettings.customFontStyle));
            mLabelPreview.setTypeface(Typeface.create(SettingsProvider.getInstance().parseCustomFontStyle(appSettings.customFontStyle), Typeface.NORMAL));
        } else if (mKind == 3) {
            SettingsProvider.DockSettings dockSettings = SettingsProvider.getInstance().getDockSettings(this);
            mFontStyleCurrent.setText(SettingsProvider.getInstance().parseCustomFontStyleLabel(dockSettings.customFontStyle));
            mLabelPreview.setTypeface(Typeface.create(SettingsProvider.getInstance().parseCustomFontStyle(dockSettings.customFontStyle), Typeface.NORMAL));
        }
    }

    @Override
    public void onClick(View view) {
            switch (view.getId()) {
                case R.id.font_style:
                    // The position in this array is the value that gets stored: picking "Light"
                    // passes styleType 2 to the setter, and invalidate then reads it back through
                    // the parse methods.
                    final CharSequence[] styleItems = {"Regular", "Thin", "Light", "Condensed", "Medium"};
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.font_style))
                            .setItems(styleItems, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int styleType) {


                                    if (mKind == 0) {
                                        SettingsProvider.WorkspaceSettings workspaceSettings = SettingsProvider.getInstance().getWorkspaceSettings(FontStyleActivity.this);
                                        workspaceSettings.setCustomFontStyle(FontStyleActivity.this, styleType);
                                    } else if (mKind == 1) {
                                        SettingsProvider.WorkspaceSettings workspaceSettings = SettingsProvider.getInstance().getWorkspaceSettings(FontStyleActivity.this);
                                        workspaceSettings.setCustomFolderFontStyle(FontStyleActivity.this, styleType);
                                    } else if (mKind == 2) {
                                        SettingsProvider.AppSettings appSettings = SettingsProvider.getInstance().getAppsSettings(FontStyleActivity.this);
                                        appSettings.setCustomFontStyle(FontStyleActivity.this, styleType);
                                    } else if (mKind == 3) {
                                        SettingsProvider.DockSettings dockSettings = SettingsProvider.getInstance().getDockSettings(FontStyleActivity.this);
                                        dockSettings.setCustomFontStyle(FontStyleActivity.this, styleType);
                                    }
                                    // Refreshing after the save makes the label and preview show
                                    // the choice before the list closes.
                                    invalidate();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(getString(android.R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Cancel leaves the stored style untouched and does
                                            // not call invalidate.
                                            dialog.cancel();
                                        }
                                    }).show();
                    break;
            }
        }
    }
