/*
 * Top-level settings screen whose rows each open a sub-settings activity. The exception is the
 * prime row, which calls openPrimeListing instead. That row is shown and clickable only when
 * havePrime() returns false.
 */
package mesh.com.meshui.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import mesh.com.meshui.R;

public class SettingsActivity extends SettingsBaseActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        findViewById(R.id.setting_workspace).setOnClickListener(this);
        findViewById(R.id.setting_apps).setOnClickListener(this);
        findViewById(R.id.setting_dock).setOnClickListener(this);
        findViewById(R.id.setting_style).setOnClickListener(this);
        findViewById(R.id.setting_theme_engine).setOnClickListener(this);
        findViewById(R.id.setting_about).setOnClickListener(this);


        // When havePrime() is true the row is hidden and gets no listener, so setting_prime clicks
        // reach onClick only otherwise.
        View primeToggle = findViewById(R.id.setting_prime);
        if (havePrime()) {
            primeToggle.setVisibility(View.GONE);
        } else {
            primeToggle.setVisibility(View.VISIBLE);
            primeToggle.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // An id matching no case does nothing; the setting_about row opens MiscSettingsActivity.
        switch (view.getId()) {
            case R.id.setting_workspace: {
                startActivity(new Intent(view.getContext(), WorkspaceSettingsActivity.class));
                break;
            }
            case R.id.setting_apps: {
                startActivity(new Intent(view.getContext(), AppSettingsActivity.class));
                break;
            }
            case R.id.setting_dock: {
                startActivity(new Intent(view.getContext(), DockSettingsActivity.class));
                break;
            }
            case R.id.setting_style: {
                startActivity(new Intent(view.getContext(), ThemingSettingsActivity.class));
                break;
            }
            case R.id.setting_theme_engine: {
                startActivity(new Intent(view.getContext(), ThemeEngineActivity.class));
                break;
            }
            case R.id.setting_prime: {
                openPrimeListing(this);
                break;
            }
            case R.id.setting_about: {
                startActivity(new Intent(view.getContext(), MiscSettingsActivity.class));
                break;
            }
        }
    }
}
