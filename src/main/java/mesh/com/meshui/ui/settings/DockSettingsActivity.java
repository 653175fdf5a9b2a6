/*
 * Runs the dock settings screen: three switches store integer flags through SettingsProvider's
 * dock settings, and a font style row opens FontStyleActivity. The shortcut label switch gates the
 * font row; invalidateDockLabels applies that gate and refreshes the font preview. It runs in
 * onCreate after the switches are set, in onResume, and whenever the label switch changes.
 */
package mesh.com.meshui.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import mesh.com.meshui.R;

public class DockSettingsActivity extends SettingsBaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private SettingsProvider mSettingsProvider;
    /**
     * Settings read once in onCreate; each toggle writes through its setters, passing this
     * activity as context.
     */
    private SettingsProvider.DockSettings mDockSettings;

    private Switch mShowShortcutLabelToggle;
    private Switch mShadowToggle;
    private Switch mDockArrow;
    private View mFontStyle;
    private TextView mFontStylePreview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_dock);
        mSettingsProvider = SettingsProvider.getInstance();
        mDockSettings = mSettingsProvider.getDockSettings(this);
        mShowShortcutLabelToggle = findViewById(R.id.dock_shortcuts_label_toggle);
        mShadowToggle = findViewById(R.id.dock_shadow_toggle);
        mDockArrow = findViewById(R.id.dock_arrow_toggle);
        mFontStyle = findViewById(R.id.dock_font_style);
        mFontStylePreview = findViewById(R.id.dock_font_style_preview);

        // Any positive stored value counts as on. The switches are set before their listeners are
        // attached, so loading them does not write the values back.
        mShadowToggle.setChecked(mDockSettings.hasShadow > 0);
        mDockArrow.setChecked(mDockSettings.hasShowArrow > 0);
        mShowShortcutLabelToggle.setChecked(mDockSettings.hasShowShortcutLabel > 0);

        invalidateDockLabels();

        setHapticFeedback(mFontStyle);

        mFontStyle.setOnClickListener(this);
        mShadowToggle.setOnCheckedChangeListener(this);
        mDockArrow.setOnCheckedChangeListener(this);
        mShowShortcutLabelToggle.setOnCheckedChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        invalidateDockLabels();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.dock_shadow_toggle:
                // Checked stores 1 and unchecked stores 0.
                mDockSettings.setHasShadow(this, isChecked ? 1 : 0);
                break;
            case R.id.dock_arrow_toggle:
                mDockSettings.setHasShowArrow(this, isChecked ? 1 : 0);
                break;
            case R.id.dock_shortcuts_label_toggle:
                mDockSettings.setHasShowShortcutLabel(this, isChecked ? 1 : 0);

                // Runs again so the font row follows the new label switch state at once.
                invalidateDockLabels();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dock_font_style:
                Intent fontStyleIntent = new Intent(DockSettingsActivity.this, FontStyleActivity.class);
                // The dock row passes "kind" 3 to FontStyleActivity; the all-apps settings row
                // passes 2.
                fontStyleIntent.putExtra("kind", 3);
                startActivity(fontStyleIntent);
                break;
        }
    }

    /**
     * Enabled, clickable, focusable and alpha all follow the label switch, so with labels off the
     * row is dimmed to 0.3 and ignores taps. The preview is read from freshly fetched dock
     * settings, so a font picked in FontStyleActivity shows after returning.
     */
    private void invalidateDockLabels() {
        mFontStyle.setEnabled(mShowShortcutLabelToggle.isChecked());
        mFontStyle.setClickable(mShowShortcutLabelToggle.isChecked());
        mFontStyle.setFocusable(mShowShortcutLabelToggle.isChecked());
        mFontStyle.setAlpha(mShowShortcutLabelToggle.isChecked() ? 1f : 0.3f);

        mFontStylePreview.setText(SettingsProvider.getInstance().parseCustomFontStyleLabel(SettingsProvider.getInstance().getDockSettings(this).customFontStyle));
    }
}
