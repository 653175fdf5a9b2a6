/*
 * Covers three launcher pieces: the ToggleWeightWatcher activity, which flips a debug preference
 * and the running launcher's memory view; LauncherShortcutsHelper, which reads static shortcuts
 * from a package's XML and caches the result per package; and PackageManagerHelper, which reports
 * enabled, SD-card and suspended state. Fake packages are installed through the package-manager
 * shadow. installShortcutsApp serves the shortcut XML through a resources object registered for
 * the package.
 */
package mesh.com.meshui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;

import mesh.com.meshui.testing.ToggleWeightWatcher;
import mesh.com.meshui.ui.LauncherShortcutsHelper;
import mesh.com.meshui.ui.LauncherShortcutsHelper.LauncherShortcutInfo;
import mesh.com.meshui.util.PackageManagerHelper;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends TestSupport {

    @Test
    public void toggleWeightWatcherFlipsTheRunningLaunchersWatcher() {
        Launcher launcher = start(Launcher.class);
        // The toggle activity finishes at once after storing debug.show_mem as false, which hides
        // the watcher both in the launcher already running and in a new one.
        assertTrue(start(ToggleWeightWatcher.class).isFinishing());
        assertFalse(Utilities.getPrefs(app).getBoolean("debug.show_mem", true));
        assertEquals(View.GONE, launcher.mWeightWatcher.getVisibility());
        assertEquals(View.GONE, start(Launcher.class).mWeightWatcher.getVisibility());

        // A second toggle flips the preference back, so the next launcher shows the watcher.
        start(ToggleWeightWatcher.class);
        assertEquals(View.VISIBLE, start(Launcher.class).mWeightWatcher.getVisibility());
    }

    private static final String MAIL = "com.example.mail";

    /** Installs MAIL whose Main activity declares static shortcuts, read from the given XML. */
    private ComponentName installShortcutsApp(String xml) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = MAIL;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = MAIL;
        // Compose is exported and Secret is not, giving the parser one allowed and one refused
        // shortcut target.
        info.activities = new ActivityInfo[]{activity("Main", true), activity("Compose", true), activity("Secret", false)};
        info.activities[0].metaData = new Bundle();
        // Any resource id works here, since getXml below ignores the id and always returns the
        // same parser.
        info.activities[0].metaData.putInt("android.app.shortcuts", 1);
        packages().installPackage(info);

        XmlPullParser parser = Xml.newPullParser();
        // Namespace processing binds the a: prefix to the android namespace URI declared in the
        // XML.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(xml));
        ShadowPackageManager.resources.put(MAIL, new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), null) {
            @Override
            public XmlResourceParser getXml(int id) {
                // Each call goes to the same-named XmlPullParser method; close is swallowed, and a
                // method that XmlPullParser lacks fails the getMethod lookup.
                return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{XmlResourceParser.class},
                        (proxy, method, args) -> method.getName().equals("close") ? null
                                : XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(parser, args));
            }
        });
        // The test's ShortcutInfo points at this component.
        return new ComponentName(MAIL, MAIL + ".Main");
    }

    private static ActivityInfo activity(String name, boolean exported) {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = MAIL;
        activity.name = MAIL + "." + name;
        activity.exported = exported;
        return activity;
    }

    @Test
    public void staticShortcutsKeepExportedTargetsWithTheirLabelsIconAndIntent() throws Exception {
        ShortcutInfo item = new ShortcutInfo();
        // Attributes reference resources by numeric id. The first shortcut has an icon, short and
        // long labels, a SEND action and a to extra. The second targets the unexported Secret, and
        // the third gives its class as the relative .Compose.
        item.intent = new Intent().setComponent(installShortcutsApp("<shortcuts xmlns:a='http://schemas.android.com/apk/res/android'>"
                + "<shortcut a:icon='@" + R.mipmap.ic_launcher + "' a:shortcutShortLabel='@" + R.string.app_name + "' a:shortcutLongLabel='@" + R.string.prime + "'>"
                + "<intent a:action='android.intent.action.SEND' a:targetClass='" + MAIL + ".Compose'/><extra a:name='to' a:value='me'/></shortcut>"
                + "<shortcut a:shortcutShortLabel='@" + R.string.hidden + "'><intent a:targetClass='" + MAIL + ".Secret'/></shortcut>"
                + "<shortcut a:shortcutShortLabel='@" + R.string.normal + "'><intent a:targetClass='.Compose'/></shortcut></shortcuts>"));
        LauncherShortcutsHelper.getInstance().parseLauncherShortcuts(app, item);

        List<LauncherShortcutInfo> shortcuts = LauncherShortcutsHelper.getInstance().getLauncherShortcutInfos(MAIL);
        // Only the first shortcut survives.
        assertEquals(1, shortcuts.size());
        LauncherShortcutInfo compose = shortcuts.get(0);
        // The short label resolves through the app's own resources to its app name.
        assertEquals("MeshUI", compose.shortText);
        assertEquals(app.getString(R.string.prime), compose.longText);
        assertNotNull(compose.iconDrawable);
        assertEquals(new ComponentName(MAIL, MAIL + ".Compose"), compose.intent.getComponent());
        assertEquals(Intent.ACTION_SEND, compose.intent.getAction());
        assertEquals("me", compose.intent.getStringExtra("to"));

        // Cached: a second request does not parse again.
        ShadowPackageManager.resources.remove(MAIL);
        // Once the resources and the package are both gone, a fresh parse could not rebuild the
        // list, so an equal result can only come from the cached entry.
        packages().deletePackage(MAIL);
        LauncherShortcutsHelper.getInstance().parseLauncherShortcuts(app, item);
        assertEquals(shortcuts, LauncherShortcutsHelper.getInstance().getLauncherShortcutInfos(MAIL));
    }

    @Test
    public void shortcutsOfUnknownAppsCacheAFailureAndAppsWithoutThemNothing() {
        ShortcutInfo unknown = new ShortcutInfo();
        unknown.intent = new Intent().setClassName("com.example.gone", "com.example.gone.Main");
        LauncherShortcutsHelper.getInstance().parseLauncherShortcuts(app, unknown);
        // A package unknown to the package manager caches an empty list.
        assertTrue(LauncherShortcutsHelper.getInstance().getLauncherShortcutInfos("com.example.gone").isEmpty());

        ShortcutInfo plain = new ShortcutInfo();
        plain.intent = new Intent().setComponent(installApp("com.example.plain", "com.example.plain.Main", Intent.ACTION_MAIN));
        LauncherShortcutsHelper.getInstance().parseLauncherShortcuts(app, plain);
        // An installed app without shortcut metadata leaves no entry, so the lookup gives null
        // rather than an empty list.
        assertNull(LauncherShortcutsHelper.getInstance().getLauncherShortcutInfos("com.example.plain"));

        ShortcutInfo implicit = new ShortcutInfo();
        implicit.intent = new Intent(Intent.ACTION_VIEW);
        // An intent with no component must pass without throwing; there is nothing to assert.
        LauncherShortcutsHelper.getInstance().parseLauncherShortcuts(app, implicit);
    }

    @Test
    public void packageStateComesFromThePackageManager() {
        PackageManager pm = app.getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.off";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.enabled = false;
        // The asserts below expect this flag bit, together with enabled false, to report the
        // package as disabled and suspended.
        info.applicationInfo.flags = 1 << 30;
        packages().installPackage(info);

        assertTrue(PackageManagerHelper.isAppEnabled(pm, app.getPackageName()));
        // Under Robolectric the test app's own package reports enabled, on SD card and not
        // suspended.
        assertTrue(PackageManagerHelper.isAppOnSdcard(pm, app.getPackageName()));
        assertFalse(PackageManagerHelper.isAppSuspended(pm, app.getPackageName()));
        assertFalse(PackageManagerHelper.isAppEnabled(pm, "com.example.off"));
        assertTrue(PackageManagerHelper.isAppSuspended(pm, "com.example.off"));
        // An unknown package answers false to all three questions rather than throwing.
        assertFalse(PackageManagerHelper.isAppEnabled(pm, "com.example.unknown"));
        assertFalse(PackageManagerHelper.isAppOnSdcard(pm, "com.example.unknown"));
        assertFalse(PackageManagerHelper.isAppSuspended(pm, "com.example.unknown"));
    }
}
