/*
 * Builds the miscellaneous settings screen: a reset row guarded by a confirmation dialog, a row
 * that opens SecureAppsActivity and two rows that open web pages. onCreate binds the views and
 * sends their clicks to onClick, which switches on the view id.
 */
package mesh.com.meshui.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import mesh.com.meshui.R;

public class MiscSettingsActivity extends SettingsBaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private SettingsProvider.MiscSettings mMiscSettings;
    private View mResetLauncherToggle;
    private SettingsProvider mSettingsProvider;
    private View mSecureApps;
    private View mDiscordToggle;
    private View mWebsiteToggle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_misc);
        mSettingsProvider = SettingsProvider.getInstance();
        mMiscSettings = mSettingsProvider.getMiscSettings(this);
        mResetLauncherToggle = findViewById(R.id.restore_launcher_toggle);
        mSecureApps = findViewById(R.id.secure_applications_toggle);
        mDiscordToggle = findViewById(R.id.discord_toggle);
        mWebsiteToggle = findViewById(R.id.website_toggle);
        // The secure applications row is handed to thisPrefRequirePrime along with its label and
        // this activity. Unlike the other rows, it gets no setOnClickListener or setHapticFeedback
        // call here; its case in onClick opens SecureAppsActivity.
        thisPrefRequirePrime(mSecureApps, findViewById(R.id.secure_applications_label), this);
        setHapticFeedback(mResetLauncherToggle);
        setHapticFeedback(mDiscordToggle);
        setHapticFeedback(mWebsiteToggle);
        mResetLauncherToggle.setOnClickListener(this);
        mDiscordToggle.setOnClickListener(this);
        mWebsiteToggle.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        switch (buttonView.getId()) {
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.restore_launcher_toggle:
                // Nothing is reset until the positive button is pressed; cancel only dismisses the
                // dialog.
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.q_sure))
                        .setMessage(getString(R.string.reset_launcher_confirmation))
                        .setNegativeButton(getString(android.R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(getString(android.R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // restoreSettings runs with this activity as the context.
                                        // The dialog closes itself after a button press, so no
                                        // dismiss call is needed here.
                                        SettingsProvider.getInstance().restoreSettings(MiscSettingsActivity.this);
                                    }
                                })
                        .show();
                break;
            case R.id.secure_applications_toggle:
                startActivity(new Intent(MiscSettingsActivity.this, SecureAppsActivity.class));
                break;
            // The braces give each link case its own scope, so both cases can declare url and i.
            case R.id.discord_toggle: {
                final String url = "https://discord.gg/example";
                // ACTION_VIEW with a web URI lets the system choose a browser or a matching app to
                // open the page.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
                break;
            case R.id.website_toggle: {
                final String url = "https://www.project.example/";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
                break;
        }
    }
}
