/*
 * Toggles the persisted "debug.show_mem" preference and applies the new value to the running
 * launcher's weight watcher view, then closes without showing any UI.
 */
package mesh.com.meshui.testing;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import mesh.com.meshui.Launcher;
import mesh.com.meshui.LauncherAppState;
import mesh.com.meshui.Utilities;

/**
 * Small activity to toggle weight watcher on/off.
 */
public class ToggleWeightWatcher extends Activity {
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = Utilities.getPrefs(this);
        // The default is true, so on a fresh install the first launch stores false and hides the
        // watcher.
        boolean show = !sp.getBoolean("debug.show_mem", true);
        // The setting is stored before the view is touched, so the new value persists even when no
        // launcher is attached.
        sp.edit().putBoolean("debug.show_mem", show).apply();

        // The model's callback is used as the running Launcher; it may be absent, so the view
        // update below is skipped when it is null.
        Launcher launcher = (Launcher) LauncherAppState.getInstance().getModel().getCallback();
        if (launcher != null && launcher.mWeightWatcher != null) {
            launcher.mWeightWatcher.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        // Finishing right away leaves the visible state unchanged apart from the toggle.
        finish();
    }
}
