/*
 * Tests SettingsProvider, the singleton that loads each settings file into a typed object with
 * defaults and writes setter values back with a broadcast. It also tracks whether the launcher
 * must be redrawn, wipes stale counters, and keeps the hidden and password-protected app lists.
 * dropStatics resets its static state so that the next read runs as in a fresh process.
 */
package mesh.com.meshui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mesh.com.meshui.ui.settings.SettingsProvider;

@RunWith(RobolectricTestRunner.class)
public class SettingsProviderTest extends TestSupport {
    private final SettingsProvider provider = SettingsProvider.getInstance();

    @Test
    public void eachFileLoadsWithItsDefaultsAndStoresWhatIsSet() {
        // A value stored before the first read must show up, as dock.hasShadow does below.
        prefs("dock").edit().putInt("dock_shadow", 1).apply();
        SettingsProvider.WorkspaceSettings workspace = provider.getWorkspaceSettings(app);
        // Values are joined with spaces for one comparison; the empty default icon pack is why the
        // theming string starts with a space.
        assertEquals("1 1 0 0 0", workspace.hasGoogleSearch + " " + workspace.hasGooglePage + " " + workspace.gestureSwipeUpAction
                + " " + workspace.customFontStyle + " " + workspace.customFolderFontStyle);
        SettingsProvider.AppSettings apps = provider.getAppsSettings(app);
        assertEquals("1 1 0", apps.hasShowSearch + " " + apps.hasShowPredictions + " " + apps.customFontStyle);
        SettingsProvider.DockSettings dock = provider.getDockSettings(app);
        assertEquals("1 1 0", dock.hasShadow + " " + dock.hasShowArrow + " " + dock.hasShowShortcutLabel);
        SettingsProvider.ThemingSettings theming = provider.getThemingSettings(app);
        assertEquals(" 2 1 -3394765 0 0", theming.customIconPack + " " + theming.iconsSize + " " + theming.badges + " "
                + theming.badgesColor + " " + theming.launcherShortcutTutorial + " " + theming.launcherShortcutsEnabled);

        workspace.setGesturePinchInAction(app, 3);
        theming.setCustomIconPack(app, "com.example.pack");
        assertEquals(3, prefs("workspace").getInt("gesture_pinch_in", 0));
        assertEquals("com.example.pack", prefs("theming").getString("custom_icon_pack", ""));
        // Each setter broadcasts UPDATE_SETTINGS in call order, with int values as newValue and
        // strings as newValueText.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.mesh.meshui.UPDATE_SETTINGS", sent.get(0).getAction());
        assertEquals(3, sent.get(0).getIntExtra("newValue", 0));
        assertEquals("com.example.pack", sent.get(1).getStringExtra("newValueText"));
    }

    @Test
    public void invalidationIsReadOnceAndRaisedOnlyByDrawingSetters() {
        // Reading the flag clears it. The gesture and show-search setters leave it false, the
        // icon-size setter raises it once, and requestLauncherInvalidation raises it by hand.
        assertFalse(provider.requireLauncherInvalidation());
        provider.getWorkspaceSettings(app).setGestureSwipeUpAction(app, 1);
        provider.getAppsSettings(app).setHasShowSearch(app, 0);
        assertFalse(provider.requireLauncherInvalidation());
        provider.getThemingSettings(app).setIconsSize(app, 4);
        assertTrue(provider.requireLauncherInvalidation());
        assertFalse(provider.requireLauncherInvalidation());
        provider.requestLauncherInvalidation();
        assertTrue(provider.requireLauncherInvalidation());
    }

    @Test
    public void countersAreWipedAfterFiveMinutes() throws Exception {
        // A handshake 290 s old is under the five-minute limit, so the counter value 2 is kept.
        prefs("counters").edit().putLong("handshake", System.currentTimeMillis() - 290_000).putInt("opened", 2).commit();
        assertEquals(2, provider.getCounterPrefs(app).getInt("opened", 0));

        // After a static reset, a handshake 310 s old is past the limit, so the counters are
        // cleared and a fresh handshake from within the last second is written.
        dropStatics(SettingsProvider.class);
        prefs("counters").edit().putLong("handshake", System.currentTimeMillis() - 310_000).commit();
        SharedPreferences counters = provider.getCounterPrefs(app);
        assertEquals(0, counters.getInt("opened", 0));
        assertTrue(counters.getLong("handshake", 0) > System.currentTimeMillis() - 1000);
    }

    @Test
    public void hiddenAndProtectedApps() {
        String own = "mesh.com.meshui/mesh.com.meshui.MeshLauncher";
        String prime = "mesh.com.meshlauncherprime/mesh.com.meshlauncherprime.MainActivity";
        String mail = "com.example.mail/.Main";
        // The app's own launcher counts as hidden when the flag is true, and the prime app even
        // when it is false; an added app counts only with false.
        assertTrue(provider.isAppBlacklisted(app, own, true) && provider.isAppBlacklisted(app, prime, false));
        assertFalse(provider.isAppBlacklisted(app, mail, false));
        provider.addAppToBlacklist(app, mail);
        assertTrue(provider.isAppBlacklisted(app, mail, false));
        assertFalse(provider.isAppBlacklisted(app, mail, true));
        provider.removeAppFromBlacklist(app, mail);
        assertFalse(provider.isAppBlacklisted(app, mail, false));

        // An empty password does not protect; after removal the password reads back as empty.
        provider.setAppProtected(app, mail, "");
        assertFalse(provider.isAppProtected(app, mail));
        provider.setAppProtected(app, mail, "1234");
        assertTrue(provider.isAppProtected(app, mail));
        assertEquals("1234", provider.getAppPassword(app, mail));
        provider.removeAppProtection(app, mail);
        assertFalse(provider.isAppProtected(app, mail));
        assertEquals("", provider.getAppPassword(app, mail));
    }
}
