/*
 * Drives each settings screen by clicking its rows and answering the dialogs that follow. It then
 * checks the values stored in the workspace, apps, dock, theming and other preference files, the
 * labels shown, and the screens or links started. kindStarted ties each font-style row to the kind
 * extra it passes to FontStyleActivity, and one test checks where each kind stores its choice.
 * Features that need prime, a store, a camera grant or an installed package are tried both without
 * and with them.
 */
package mesh.com.meshui;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mesh.com.meshui.ui.settings.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest extends TestSupport {
    /**
     * Package whose presence lets the Google page switch turn on.
     */
    private static final String GOOGLE = "com.google.android.googlequicksearchbox";

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Clicks a font-style row, requires that it starts FontStyleActivity, and returns the kind
     * extra, or -1 when it is absent.
     */
    private int kindStarted(Activity a, int row) {
        a.findViewById(row).performClick();
        Intent i = nextStarted(a);
        assertEquals(FontStyleActivity.class.getName(), i.getComponent().getClassName());
        return i.getIntExtra("kind", -1);
    }

    @Test
    public void workspaceSettings() {
        installApp(GOOGLE, GOOGLE + ".Main", Intent.ACTION_MAIN);
        WorkspaceSettingsActivity a = start(WorkspaceSettingsActivity.class);
        a.findViewById(R.id.google_search_toggle).performClick();
        assertEquals(0, prefs("workspace").getInt("google_search_bar", 1));
        // Turning the search bar off stores 0 and asks for a reboot.
        assertEquals(a.getString(R.string.reboot_to_apply), message(dialog()));
        a.findViewById(R.id.google_page_toggle).performClick();
        assertEquals(0, prefs("workspace").getInt("google_page", 1));

        int[] rows = {R.id.settings_workspace_gestures_swipe_up, R.id.settings_workspace_gestures_swipe_down,
                R.id.settings_workspace_gestures_double_tap, R.id.settings_workspace_gestures_pinch_out,
                R.id.settings_workspace_gestures_pinch_in};
        String[] keys = {"gesture_swipe_up", "gesture_swipe_down", "gesture_double_tap", "gesture_pinch_out",
                "gesture_pinch_in"};
        int[] shown = {R.id.settings_workspace_gestures_swipe_up_current, R.id.settings_workspace_gestures_swipe_down_current,
                R.id.settings_workspace_gestures_double_tap_current, R.id.settings_workspace_gestures_pinch_out_current,
                R.id.settings_workspace_gestures_pinch_in_current};
        // Item 1 + i % 3 cycles through 1, 2, 3, 1, 2 over the five gestures; for example pinch
        // out, at i = 3, gets item 1 and shows the app-drawer label.
        for (int i = 0; i < 5; i++) {
            a.findViewById(rows[i]).performClick();
            clickItem(dialog(), 1 + i % 3);
            assertEquals(1 + i % 3, prefs("workspace").getInt(keys[i], 0));
            assertEquals(a.getString(new int[]{R.string.action_app_drawer, R.string.action_notifications,
                    R.string.action_launcher_settings}[i % 3]), text(a, shown[i]));
        }
        // The workspace and folder font rows pass kinds 0 and 1.
        assertEquals(0, kindStarted(a, R.id.workspace_font_style));
        assertEquals(1, kindStarted(a, R.id.folders_font_style));
    }

    @Test
    public void googlePageRefusedWithoutGoogleApp() {
        WorkspaceSettingsActivity a = start(WorkspaceSettingsActivity.class);
        Switch page = a.findViewById(R.id.google_page_toggle);
        page.performClick();
        // Without GOOGLE the switch snaps back with a toast, and 0 is written explicitly, since
        // the default passed to getInt is 1.
        assertFalse(page.isChecked());
        assertEquals(a.getString(R.string.google_now_is_not_installed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs("workspace").getInt("google_page", 1));
    }

    @Test
    public void flashlightGestureNeedsTheCamera() {
        WorkspaceSettingsActivity a = start(WorkspaceSettingsActivity.class);
        a.findViewById(R.id.settings_workspace_gestures_double_tap).performClick();
        // Item 4 first asks for the camera permission and stores nothing; once the permission is
        // granted, the same choice is stored.
        clickItem(dialog(), 4);
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(prefs("workspace").contains("gesture_double_tap"));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.settings_workspace_gestures_double_tap).performClick();
        clickItem(dialog(), 4);
        assertEquals(4, prefs("workspace").getInt("gesture_double_tap", 0));
    }

    @Test
    public void workspaceFontStyleShownAfterRestart() throws Exception {
        WorkspaceSettingsActivity a = start(WorkspaceSettingsActivity.class);
        a.findViewById(R.id.workspace_font_style).performClick();
        // The font screen is started with the very intent the workspace row produced, so it edits
        // the workspace kind.
        start(FontStyleActivity.class, nextStarted(a)).findViewById(R.id.font_style).performClick();
        clickItem(dialog(), 2);
        // Resetting the statics makes the new workspace screen read the stored choice 2, which it
        // shows as Light.
        dropStatics(SettingsProvider.class);
        assertEquals("Light", text(start(WorkspaceSettingsActivity.class), R.id.workspace_font_style_preview));
    }

    @Test
    public void appDrawerSettings() {
        AppSettingsActivity a = start(AppSettingsActivity.class);
        // One click on each switch stores 0 for search and predictions.
        a.findViewById(R.id.show_search_toggle).performClick();
        a.findViewById(R.id.show_prediction_toggle).performClick();
        assertEquals(0, prefs("apps").getInt("show_search", 1));
        assertEquals(0, prefs("apps").getInt("show_predictions", 1));
        assertEquals(2, kindStarted(a, R.id.allapps_font_style));
    }

    @Test
    public void dockSettings() {
        DockSettingsActivity a = start(DockSettingsActivity.class);
        a.findViewById(R.id.dock_shadow_toggle).performClick();
        a.findViewById(R.id.dock_arrow_toggle).performClick();
        a.findViewById(R.id.dock_shortcuts_label_toggle).performClick();
        // One click each leaves shadow at 1, arrow at 0 and labels at 1; the dock font row passes
        // kind 3.
        assertEquals(1, prefs("dock").getInt("dock_shadow", 0));
        assertEquals(0, prefs("dock").getInt("show_arrow", 1));
        assertEquals(1, prefs("dock").getInt("show_shortcut_text", 0));
        assertEquals(3, kindStarted(a, R.id.dock_font_style));
    }

    @Test
    public void dockFontRowOnlyWhileLabelsShow() {
        prefs("dock").edit().putInt("show_shortcut_text", 1).commit();
        DockSettingsActivity a = start(DockSettingsActivity.class);
        // The dock font row is enabled only while shortcut labels are shown.
        assertTrue(a.findViewById(R.id.dock_font_style).isEnabled());
        a.findViewById(R.id.dock_shortcuts_label_toggle).performClick();
        assertFalse(a.findViewById(R.id.dock_font_style).isEnabled());
    }

    @Test
    public void fontStylePicker() {
        prefs("dock").edit().putInt("custom_font_style", 1).commit();
        FontStyleActivity a = start(FontStyleActivity.class, new Intent().putExtra("kind", 3));
        // Kind 3 reads the dock's stored style 1, shown as Thin in the thin sans-serif typeface;
        // picking item 4 stores 4 and shows Medium.
        assertEquals("Thin", text(a, R.id.font_style_preview));
        assertEquals(Typeface.create("sans-serif-thin", Typeface.NORMAL),
                ((TextView) a.findViewById(R.id.preview_label)).getTypeface());
        a.findViewById(R.id.font_style).performClick();
        clickItem(dialog(), 4);
        assertEquals(4, prefs("dock").getInt("custom_font_style", 0));
        assertEquals("Medium", text(a, R.id.font_style_preview));
    }

    @Test
    public void fontStyleKindsStoreApartAndNoKindCloses() {
        String[][] stores = {{"workspace", "custom_font_style"}, {"workspace", "custom_folder_font_style"},
                {"apps", "custom_font_style"}, {"dock", "custom_font_style"}};
        // Kind k picks item k + 1, and each value must land in its own file and key from stores;
        // for example kind 1 goes to workspace's custom_folder_font_style.
        for (int kind = 0; kind < 4; kind++) {
            start(FontStyleActivity.class, new Intent().putExtra("kind", kind)).findViewById(R.id.font_style).performClick();
            clickItem(dialog(), kind + 1);
        }
        for (int kind = 0; kind < 4; kind++) {
            assertEquals(kind + 1, prefs(stores[kind][0]).getInt(stores[kind][1], 0));
        }
        // Started with no kind extra, the screen finishes at once.
        assertTrue(start(FontStyleActivity.class).isFinishing());
    }

    @Test
    public void themingSettings() {
        ThemingSettingsActivity a = start(ThemingSettingsActivity.class);
        a.findViewById(R.id.size_toggle).performClick();
        // Item 3 stores size 3, shown with the large label, and asks for a reboot.
        clickItem(dialog(), 3);
        assertEquals(3, prefs("theming").getInt("icons_size", 2));
        assertEquals(a.getString(R.string.large), text(a, R.id.size_current));
        assertEquals(a.getString(R.string.reboot_to_apply), message(dialog()));

        a.findViewById(R.id.badges_toggle).performClick();
        assertEquals(0, prefs("theming").getInt("badges", 1));
        // The badge colour row is enabled only while badges are on.
        assertFalse(a.findViewById(R.id.badges_color).isEnabled());
        a.findViewById(R.id.badges_toggle).performClick();
        assertEquals(1, prefs("theming").getInt("badges", 0));
        assertTrue(a.findViewById(R.id.badges_color).isEnabled());

        a.findViewById(R.id.app_editor_toggle).performClick();
        assertEquals(AppsEditorActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        a.findViewById(R.id.launcher_shortcut_toggle).performClick();
        assertEquals(LauncherShortcutsSettingsActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void iconPackChooser() {
        installApp("com.pack", "com.pack.Theme", "org.adw.launcher.THEMES");
        // One package answering two theme actions must be listed only once.
        installApp("com.pack", "com.pack.Theme", "com.novalauncher.THEME");
        prefs("theming").edit().putString("custom_icon_pack", "gone").commit();
        ThemingSettingsActivity a = start(ThemingSettingsActivity.class);
        // A stored pack that is not installed shows the default title.
        assertEquals(a.getString(R.string.default_iconpack_title), text(a, R.id.choose_icon_pack_toggle_current));
        a.findViewById(R.id.choose_icon_pack_toggle).performClick();
        CharSequence[] items = shadowOf((AlertDialog) dialog()).getItems();
        // Item 0 is the labelled default entry and item 1 the single pack.
        assertEquals(2, items.length);
        assertEquals("com.pack", items[1].toString());
        assertFalse("default entry unlabelled", items[0].toString().isEmpty());
        clickItem(dialog(), 1);
        assertEquals("com.pack", prefs("theming").getString("custom_icon_pack", ""));
        assertEquals("com.pack", text(start(ThemingSettingsActivity.class), R.id.choose_icon_pack_toggle_current));
    }

    /** Prime is checked at most every 30 s, so the prime half starts as a new process. */
    @Test
    public void badgeColourNeedsPrime() throws Exception {
        installStore();
        ThemingSettingsActivity a = start(ThemingSettingsActivity.class);
        a.findViewById(R.id.badges_color).performClick();
        // Without prime, confirming the badge colour dialog opens the prime store listing and
        // stores no colour.
        clickButton(dialog(), BUTTON_POSITIVE);
        assertEquals("market://details?id=mesh.com.meshlauncherprime", nextStarted(a).getDataString());
        assertFalse(prefs("theming").contains("badges_color"));

        installPrime();
        dropStatics(SettingsProvider.class);
        a = start(ThemingSettingsActivity.class);
        a.findViewById(R.id.badges_color).performClick();
        ((EditText) shadowOf((AlertDialog) dialog()).getView()).setText("8000FF00");
        clickButton(dialog(), BUTTON_POSITIVE);
        assertEquals(0x8000FF00, prefs("theming").getInt("badges_color", 0));
        assertEquals(0x8000FF00, ((ColorDrawable) ((ImageView) a.findViewById(R.id.badges_color_preview)).getDrawable()).getColor());
    }

    @Test
    public void miscSettings() {
        String[] files = {"workspace", "apps", "dock", "misc", "custom_icons", "custom_names", "theme_engine", "theming",
                "apps_blacklist", "apps_protection"};
        // Seeds one entry in each of the ten files the reset must empty.
        for (String f : files) prefs(f).edit().putInt("k", 1).commit();
        MiscSettingsActivity a = start(MiscSettingsActivity.class);
        a.findViewById(R.id.restore_launcher_toggle).performClick();
        assertEquals(a.getString(R.string.reset_launcher_confirmation), message(dialog()));
        clickButton(dialog(), BUTTON_POSITIVE);
        for (String f : files) assertEquals(f, 0, prefs(f).getAll().size());
        // The reset broadcast is not sent at once, only after 2 s of simulated time.
        assertFalse(resetBroadcast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(resetBroadcast());

        a.findViewById(R.id.secure_applications_toggle).performClick();
        // Without prime, the secure-apps row starts nothing and shows the require-prime message.
        assertNull(nextStarted(a));
        assertEquals(a.getString(R.string.require_prime), message(dialog()));
        // Both link rows open an https page through a view intent.
        for (int link : new int[]{R.id.discord_toggle, R.id.website_toggle}) {
            a.findViewById(link).performClick();
            Intent view = nextStarted(a);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString().startsWith("https://"));
        }
    }

    /**
     * True once any broadcast sent so far carried the pref extra launcher_reset.
     */
    private boolean resetBroadcast() {
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "launcher_reset".equals(i.getStringExtra("pref")));
    }

    @Test
    public void secureAppsRowOpensWithPrime() {
        installPrime();
        MiscSettingsActivity a = start(MiscSettingsActivity.class);
        a.findViewById(R.id.secure_applications_toggle).performClick();
        assertEquals(SecureAppsActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }
}
