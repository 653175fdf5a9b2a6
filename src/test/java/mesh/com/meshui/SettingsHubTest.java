/*
 * Checks the settings hub: each of six rows starts its own settings screen, and the upgrade row
 * links to the prime listing in the store or hides once prime is installed.
 */
package mesh.com.meshui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mesh.com.meshui.ui.settings.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest extends TestSupport {

    @Test
    public void eachRowOpensItsScreen() {
        SettingsActivity hub = start(SettingsActivity.class);
        // rows and screens are parallel arrays, so row i must start screen i; for example
        // setting_style, at index 3, opens ThemingSettingsActivity.
        int[] rows = {R.id.setting_workspace, R.id.setting_apps, R.id.setting_dock, R.id.setting_style,
                R.id.setting_theme_engine, R.id.setting_about};
        String[] screens = {"WorkspaceSettingsActivity", "AppSettingsActivity", "DockSettingsActivity",
                "ThemingSettingsActivity", "ThemeEngineActivity", "MiscSettingsActivity"};
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            assertEquals("mesh.com.meshui.ui.settings." + screens[i], nextStarted(hub).getComponent().getClassName());
        }
    }

    @Test
    public void upgradeRowOpensTheStoreListingWithoutPrime() {
        SettingsActivity hub = start(SettingsActivity.class);
        View upgrade = hub.findViewById(R.id.setting_prime);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        upgrade.performClick();
        // Without a store app installed, the click starts nothing.
        assertNull(nextStarted(hub));

        installStore();
        upgrade.performClick();
        Intent listing = nextStarted(hub);
        // With the store installed, the listing is a market URI for the prime package, sent
        // explicitly to the store's package.
        assertEquals("market://details?id=mesh.com.meshlauncherprime", listing.getDataString());
        assertEquals("com.android.vending", listing.getComponent().getPackageName());
    }

    @Test
    public void upgradeRowHidesWithPrime() {
        installPrime();
        assertEquals(View.GONE, start(SettingsActivity.class).findViewById(R.id.setting_prime).getVisibility());
    }
}
