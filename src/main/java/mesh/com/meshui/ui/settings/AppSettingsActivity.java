/*
 * Runs the all-apps settings screen: two switches mirror integer flags stored through
 * SettingsProvider, and a font style row opens FontStyleActivity. onCreate reads the settings
 * once, sets the switches and only then attaches listeners, and each toggle writes straight back
 * through the settings object. onResume re-reads the settings to refresh the font preview label,
 * so a font picked in FontStyleActivity shows when the user returns.
 */
package mesh.com.meshui.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import mesh.com.meshui.R;

public class AppSettingsActivity extends SettingsBaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private Switch mShowSearch;
    private Switch mShowPredictions;
    private View mFontStyle;
    private TextView mFontStylePreview;

    /**
     * Settings read once in onCreate; each toggle writes through its setters, passing this
     * activity as context.
     */
    private SettingsProvider.AppSettings mAppsSettings;

    private SettingsProvider mSettingsProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_apps);

        mSettingsProvider = SettingsProvider.getInstance();
        mAppsSettings = mSettingsProvider.getAppsSettings(this);

        mShowSearch = findViewById(R.id.show_search_toggle);
        mShowPredictions = findViewById(R.id.show_prediction_toggle);
        mFontStyle = findViewById(R.id.allapps_font_style);
        mFontStylePreview = findViewById(R.id.allapps_font_style_preview);

        // Flags are stored as ints where 1 means on and any other value leaves the switch off. The
        // switches are set before their listeners are attached, so loading them does not write the
        // values back.
        mShowSearch.setChecked(mAppsSettings.hasShowSearch == 1);
        mShowPredictions.setChecked(mAppsSettings.hasShowPredictions == 1);

        mFontStylePreview.setText(SettingsProvider.getInstance().parseCustomFontStyleLabel(mAppsSettings.customFontStyle));

        setHapticFeedback(mFontStyle);

        mShowSearch.setOnCheckedChangeListener(this);
        mShowPredictions.setOnCheckedChangeListener(this);

        mFontStyle.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches by view id; ids other than the two toggles are ignored.
        switch (buttonView.getId()) {
            case R.id.show_search_toggle:
                // Checked stores 1 and unchecked stores 0, matching the == 1 test used when
                // loading.
                mAppsSettings.setHasShowSearch(this, isChecked ? 1 : 0);
                break;
            case R.id.show_prediction_toggle:
                mAppsSettings.setHasShowPredictions(this, isChecked ? 1 : 0);
                break;
            default:
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the settings again rather than using mAppsSettings, so a font style chosen in
        // FontStyleActivity appears here after returning.
        mFontStylePreview.setText(SettingsProvider.getInstance().parseCustomFontStyleLabel(SettingsProvider.getInstance().getAppsSettings(this).customFontStyle));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.allapps_font_style:
                Intent fontStyleIntent = new Intent(AppSettingsActivity.this, FontStyleActivity.class);
                // The all-apps row passes "kind" 2 to FontStyleActivity; the dock settings row
                // passes 3.
                fontStyleIntent.putExtra("kind", 2);
                startActivity(fontStyleIntent);
                break;
        }
    }
}
