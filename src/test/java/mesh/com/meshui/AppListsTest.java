/*
 * Drives the app-editor, secure-apps and launcher-shortcut settings screens under Robolectric
 * against a small fake install. Most tests start a screen through open(), then use tap() to click
 * one tile while collecting every listed component in order. The editor tests change a label or
 * icon through the sliding panel, whose state panel() reads only after forcing frames, and check
 * what lands in the custom_names and custom_icons stores. The secure-apps tests set launch modes
 * and passwords through dialogs, and the shortcut tests walk the tutorial balloon before reaching
 * the stored switch.
 */
package mesh.com.meshui;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.COLLAPSED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.util.Xml;
import android.view.*;
import android.widget.*;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.xmlpull.v1.XmlPullParser;

import mesh.com.meshui.allapps.AllAppsContainerView;
import mesh.com.meshui.ui.settings.AppsEditorActivity;
import mesh.com.meshui.ui.settings.LauncherShortcutsSettingsActivity;
import mesh.com.meshui.ui.settings.SecureAppsActivity;

@RunWith(RobolectricTestRunner.class)
public class AppListsTest extends TestSupport {
    /**
     * Components in ComponentName's package/class flattened form; K is the package:class form the
     * editor uses as its preference key, and SETTINGS ends in a space so that it matches the tail
     * of tap()'s output.
     */
    static final String X = "com.x/com.x.Main", H = "com.h/com.h.Main", K = "com.x:com.x.Main",
            SETTINGS = "mesh.com.meshui/mesh.com.meshui.ui.settings.SettingsActivity ";
    /**
     * Activity and tile list of the screen under test, set by open() or start() and read by the
     * helpers below.
     */
    Activity a;
    RecyclerView rv;

    /** Installs com.x and a hidden com.h, then starts the screen and waits for its tiles. */
    void open(Class<? extends Activity> screen) throws Exception {
        installApp("com.x", "com.x.Main", Intent.ACTION_MAIN);
        installApp("com.h", "com.h.Main", Intent.ACTION_MAIN);
        // The hidden-app store maps the flattened component to itself; seeding H before the start
        // keeps it out of the editor list, while the secure-apps list still shows it.
        prefs("apps_blacklist").edit().putString(H, H).commit();
        a = start(screen);
        rv = (RecyclerView) ((AllAppsContainerView) a.findViewById(R.id.apps_view)).getContentView();
        // The list fills after the start, so taps must wait until at least one tile is bound.
        await(() -> rv.getChildCount() > 0);
    }

    /** Taps the tile of the component; returns the listed components, each followed by a space. */
    String tap(String component) {
        String listed = "";
        for (int i = 0; i < rv.getChildCount(); i++) {
            View tile = rv.getChildAt(i);
            // Every child must carry an AppInfo tag; the loop keeps going after the click so the
            // result names all tiles, for example X then SETTINGS in the editor.
            String c = ((AppInfo) tile.getTag()).componentName.flattenToString();
            if (c.equals(component)) tile.performClick();
            listed += c + " ";
        }
        return listed;
    }

    /** Robolectric draws no frames, and the sliding panel moves only while drawn. */
    SlidingUpPanelLayout.PanelState panel() {
        // Four rounds of one frame plus 300 ms of simulated time, 1.2 s in all, let the slide
        // settle before the state is read.
        for (int i = 0; i < 4; i++) {
            a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        return ((SlidingUpPanelLayout) a.findViewById(R.id.sliding_layout)).getPanelState();
    }

    EditText label() {
        return a.findViewById(R.id.app_editor_label);
    }

    /**
     * Opens the save confirmation and answers it with the given button; the negative answer leaves
     * the stores untouched.
     */
    void save(int button) {
        a.findViewById(R.id.app_editor_save_toggle).performClick();
        clickButton(dialog(), button);
    }

    /**
     * Fills the password and confirmation fields of a password dialog, then presses its positive
     * button.
     */
    static void password(AlertDialog d, String password, String confirm) {
        ((EditText) d.findViewById(R.id.password)).setText(password);
        ((EditText) d.findViewById(R.id.password_confirm)).setText(confirm);
        clickButton(d, BUTTON_POSITIVE);
    }

    /** No icon pack is set, so the panel's icon opens no picker. The open panel covers the list. */
    @Test
    public void appEditorStoresANewLabelOnceTheRestartIsConfirmed() throws Exception {
        open(AppsEditorActivity.class);
        // H is hidden, so the editor lists only X and the settings entry.
        assertEquals(X + " " + SETTINGS, tap(X));
        assertNotEquals(COLLAPSED, panel());
        // A tap at the centre of the settings tile must not retarget the editor, which still shows
        // X afterwards.
        View settings = rv.getChildAt(1);
        touch(settings, settings.getWidth() / 2f, settings.getHeight() / 2f);
        BubbleTextView icon = a.findViewById(R.id.app_editor_icon);
        assertEquals(X, ((AppInfo) icon.getTag()).componentName.flattenToString());
        // Index 1 of the compound drawables is the top one, which must be set.
        assertNotNull(icon.getCompoundDrawables()[1]);
        assertFalse(icon.performClick());
        // The label field starts from the listed app's label, here its class name.
        assertEquals("com.x.Main", label().getText().toString());
        label().setText("Mail");
        save(BUTTON_NEGATIVE);
        // Declining the restart stores nothing; confirming stores K in the name set and the new
        // label under K, and kills the process.
        assertTrue(prefs("custom_names").getAll().isEmpty());
        save(BUTTON_POSITIVE);
        assertEquals(Set.of(K), prefs("custom_names").getStringSet("custom_names", null));
        assertEquals("Mail", prefs("custom_names").getString(K, null));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void appEditorStoresAnIconPickedFromThePack() throws Exception {
        // An app answering the THEMES action makes com.pack an icon pack, and the theming pref
        // selects it.
        installApp("com.pack", "com.pack.Main", "org.adw.launcher.THEMES");
        prefs("theming").edit().putString("custom_icon_pack", "com.pack").commit();
        XmlPullParser filter = Xml.newPullParser();
        // The pack's filter maps component X to the drawable name mail.
        filter.setInput(new StringReader("<r><item component='ComponentInfo{" + X + "}' drawable='mail'/></r>"));
        Resources r = app.getResources();
        ShadowPackageManager.resources.put("com.pack", new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                // Any xml lookup yields id 1, which getXml ignores, and any other lookup yields
                // the app's launcher mipmap, so mail resolves to a real icon.
                return type.equals("xml") ? 1 : R.mipmap.ic_launcher;
            }

            @Override
            public XmlResourceParser getXml(int id) {
                // Forwards each parser call to the filter except close, which is swallowed; the
                // reflective invoke only works for methods the filter's class has.
                return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{XmlResourceParser.class},
                        (p, m, args) -> m.getName().equals("close") ? null : m.invoke(filter, args));
            }
        });
        open(AppsEditorActivity.class);
        tap(X);
        a.findViewById(R.id.app_editor_icon).performClick();
        // The picker dialog's view holds the icon grid as its first child.
        GridView grid = (GridView) ((ViewGroup) shadowOf((AlertDialog) dialog()).getView()).getChildAt(0);
        // The wait ends once the single mapped icon has its drawable.
        await(() -> grid.getChildCount() == 1 && ((ImageView) grid.getChildAt(0)).getDrawable() != null);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        save(BUTTON_POSITIVE);
        // Only the icon is stored, again keyed by K, with the drawable name as its value; the name
        // store stays empty.
        assertEquals(Set.of(K), prefs("custom_icons").getStringSet("custom_icons", null));
        assertEquals("mail", prefs("custom_icons").getString(K, null));
        assertTrue(prefs("custom_names").getAll().isEmpty());
    }

    /** Back closes the panel, asking first only with unsaved changes. */
    @Test
    public void appEditorPanelWithAStoredLabel() throws Exception {
        // Seeds the label Mail for X in the same format the editor writes: the key set, plus K
        // mapped to the label.
        prefs("custom_names").edit().putStringSet("custom_names", Set.of(K)).putString(K, "Mail").commit();
        open(AppsEditorActivity.class);
        // Two rounds check that reopening shows the stored label and that Back without changes
        // collapses the panel with no dialog.
        for (int i = 0; i < 2; i++) {
            tap(X);
            assertEquals("Mail", label().getText().toString());
            panel();
            a.onBackPressed();
            assertEquals(COLLAPSED, panel());
        }
        tap(X);
        label().setText("Post");
        panel();
        a.onBackPressed();
        // With the unsaved label Post, Back asks first; the negative answer keeps the panel open
        // and the positive one collapses it.
        clickButton(dialog(), BUTTON_NEGATIVE);
        assertNotEquals(COLLAPSED, panel());
        a.onBackPressed();
        clickButton(dialog(), BUTTON_POSITIVE);
        assertEquals(COLLAPSED, panel());
        ViewGroup layout = a.findViewById(R.id.sliding_layout);
        // Once collapsed, the list child again fills the whole sliding layout.
        assertEquals(layout.getHeight(), layout.getChildAt(0).getHeight());
    }

    /** A profile that lists no launchable activity still ends the load: here the only profile. */
    @Test
    public void appListsFinishLoadingWithAnEmptyProfile() throws Exception {
        for (String entry : new String[]{".MeshLauncher", ".ui.settings.SettingsActivity"}) {
            // Disables the app's own launcher and settings entries, so with nothing installed by
            // this test the launchable-activity query has nothing to return.
            app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, "mesh.com.meshui" + entry),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        }
        for (Class<? extends Activity> screen : new Class[]{AppsEditorActivity.class, SecureAppsActivity.class}) {
            a = start(screen);
            // Both screens must drop the progress view and show the list even though no tile is
            // ever bound.
            await(() -> !a.findViewById(R.id.app_editor_progress).isShown());
            assertTrue(a.findViewById(R.id.apps_view).isShown());
        }
    }

    @Test
    public void secureAppsListHiddenAppsAndStoreTheLaunchMode() throws Exception {
        open(SecureAppsActivity.class);
        // Unlike the editor, this list includes the hidden H, ahead of X.
        assertEquals(H + " " + X + " " + SETTINGS, tap(X));
        assertArrayEquals(new CharSequence[]{"Normal", "Hidden", "Password protected"},
                shadowOf((AlertDialog) dialog()).getItems());
        // Item 1 hides X; item 0 below makes H normal again by removing its entry.
        clickItem(dialog(), 1);
        assertEquals(X, prefs("apps_blacklist").getString(X, null));
        tap(H);
        clickItem(dialog(), 0);
        assertFalse(prefs("apps_blacklist").contains(H));
    }

    /** Protecting the hidden app unhides it; a protected app asks for its password before any change. */
    @Test
    public void secureAppsPassword() throws Exception {
        open(SecureAppsActivity.class);
        tap(H);
        // Item 2 is Password protected, which opens the password dialog.
        clickItem(dialog(), 2);
        AlertDialog set = (AlertDialog) dialog();
        // Neither a three-character password nor a mismatched confirmation closes the dialog or
        // stores anything.
        password(set, "abc", "abc");
        password(set, "abcd", "abce");
        assertTrue(set.isShowing());
        assertTrue(prefs("apps_protection").getAll().isEmpty());
        password(set, "abcd", "abcd");
        assertFalse(set.isShowing());
        // The password store maps H to the plain password.
        assertEquals("abcd", prefs("apps_protection").getString(H, null));
        assertFalse(prefs("apps_blacklist").contains(H));

        tap(H);
        AlertDialog ask = (AlertDialog) dialog();
        // With a wrong password the ask dialog stays the latest dialog, so no mode chooser opens.
        password(ask, "abce", "");
        assertSame(ask, dialog());
        tap(H);
        // The right password leads on to the mode chooser, where Normal clears the protection.
        password((AlertDialog) dialog(), "abcd", "");
        clickItem(dialog(), 0);
        assertTrue(prefs("apps_protection").getAll().isEmpty());
    }

    @Test
    public void launcherShortcutsTutorialThenSwitch() throws Exception {
        a = start(LauncherShortcutsSettingsActivity.class);
        BubbleTextView icon = a.findViewById(R.id.launcher_shortcuts_tutorial_icon);
        await(icon::isShown);
        // The tutorial icon shows the app's own launcher activity.
        assertEquals("mesh.com.meshui/.MeshLauncher", ((AppInfo) icon.getTag()).componentName.flattenToShortString());
        touch(icon, icon.getWidth() / 2f, icon.getHeight() / 2f);
        PopupWindow balloon = shadowOf(app).getLatestPopupWindow();
        ViewGroup rows = (ViewGroup) balloon.getContentView();
        // The balloon lists three shortcut rows, the third labelled Action: 2.
        assertEquals(3, rows.getChildCount());
        assertEquals("Action: 2", ((TextView) rows.getChildAt(2).findViewById(R.id.launcher_shortcut_label)).getText().toString());
        // A touch on the container away from the icon, plus 1.1 s, neither closes the balloon nor
        // ends the tutorial.
        touch(a.findViewById(R.id.launcher_shortcuts_tutorial_container), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(balloon.isShowing() && icon.isShown());
        // A second touch on the icon closes the balloon; after another 1.1 s the tutorial is
        // stored as done with 1, the icon hides and the switch appears.
        touch(icon, icon.getWidth() / 2f, icon.getHeight() / 2f);
        assertFalse(balloon.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(1, prefs("theming").getInt("launcher_shortcuts_tutorial", 0));
        assertFalse(icon.isShown());
        Switch toggle = a.findViewById(R.id.launcher_shortcuts_toggle);
        assertTrue(toggle.isShown());
        toggle.performClick();
        assertEquals(1, prefs("theming").getInt("launcher_shortcuts", 0));
        a.findViewById(R.id.launcher_shortcut_read_more_toggle).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted(a).getAction());
    }

    @Test
    public void launcherShortcutsAfterTheTutorialShowTheStoredSwitch() {
        // With the tutorial already done, the screen skips the icon and checks the switch from the
        // stored 1; one click then stores 0.
        prefs("theming").edit().putInt("launcher_shortcuts_tutorial", 1).putInt("launcher_shortcuts", 1).commit();
        a = start(LauncherShortcutsSettingsActivity.class);
        Switch toggle = a.findViewById(R.id.launcher_shortcuts_toggle);
        assertTrue(toggle.isShown() && toggle.isChecked());
        assertFalse(a.findViewById(R.id.launcher_shortcuts_tutorial_icon).isShown());
        toggle.performClick();
        assertEquals(0, prefs("theming").getInt("launcher_shortcuts", 1));
    }
}
