/*
 * Shared base for the Robolectric tests: before each test it empties the statics of the app's
 * process-wide singletons, and it offers helpers that set up the fake package manager, start this
 * app's activities through their components, run the main looper, deliver taps and dialog clicks,
 * and read started intents and shared preferences. The helpers that trigger work idle the main
 * looper themselves, so assertions made right after them see the result.
 */
package mesh.com.meshui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowUiAutomation;

import mesh.com.meshui.compat.LauncherAppsCompat;
import mesh.com.meshui.compat.UserManagerCompat;
import mesh.com.meshui.ui.LauncherShortcutsHelper;
import mesh.com.meshui.ui.ThemeProvider;
import mesh.com.meshui.ui.settings.SettingsProvider;

/**
 * Base of the tests: each starts like a fresh process, and drives the app through the host.
 */
public abstract class TestSupport {
    /**
     * Set anew before every test; subclasses use it for the package manager, resources and
     * preferences.
     */
    protected Application app;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // These classes keep state in statics that would otherwise carry over from one test to the
        // next in the same JVM.
        for (Class<?> c : new Class<?>[]{SettingsProvider.class, ThemeProvider.class, LauncherShortcutsHelper.class,
                UserManagerCompat.class, LauncherAppsCompat.class, IconCache.class}) {
            dropStatics(c);
        }
    }

    /** The process-wide caches are statics; a new process starts without them. */
    protected static void dropStatics(Class<?> c) throws Exception {
        for (Field f : c.getDeclaredFields()) {
            // Instance fields are left alone; only class-level state is reset.
            if (!Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            // A map is emptied in place, which also works for final fields, so every holder of
            // that map sees it empty; a null map falls through to the next branch.
            if (Map.class.isAssignableFrom(f.getType()) && f.get(null) != null) {
                ((Map<?, ?>) f.get(null)).clear();
            } else if (!Modifier.isFinal(f.getModifiers())) {
                // Final non-map statics keep their value; booleans go back to false and everything
                // else to null, so the listed classes must hold no other non-final primitive
                // statics, since Field.set rejects null for them.
                f.set(null, f.getType() == boolean.class ? (Object) false : null);
            }
        }
    }

    protected ShadowPackageManager packages() {
        return shadowOf(app.getPackageManager());
    }

    /** Installs a package whose activity answers the given action (launcher entry by default). */
    protected ComponentName installApp(String pkg, String cls, String action) {
        ComponentName component = new ComponentName(pkg, cls);
        // IfNotPresent makes a repeated install of the same component harmless, though the filter
        // below is added again each time.
        packages().addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // Both categories are needed: LAUNCHER for launcher-entry queries and DEFAULT for implicit
        // starts.
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages().addIntentFilterForActivity(component, filter);
        return component;
    }

    protected void installStore() {
        installApp("com.android.vending", "com.android.vending.AssetBrowserActivity", Intent.ACTION_MAIN);
    }

    /** The only way past the prime check: the prime package, installed by the store. */
    protected void installPrime() {
        PackageInfo prime = new PackageInfo();
        prime.packageName = "mesh.com.meshlauncherprime";
        packages().installPackage(prime);
        // Recording the store as installer is what makes this more than a plain install of the
        // package.
        app.getPackageManager().setInstallerPackageName(prime.packageName, "com.android.vending");
    }

    /** Starts an activity of this app as the host does, through its manifest entry. */
    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        // Setting the component explicitly gives the activity the intent a host launch would,
        // keeping any action, extras or data the caller put in.
        ActivityController<T> controller = Robolectric.buildActivity(activity,
                intent.setComponent(new ComponentName(app, activity)));
        // setup drives create, start, post-create and resume and makes the window visible before
        // the activity is returned.
        return controller.setup().get();
    }

    protected <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the app's background work has posted its result. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep and an idle, so about five seconds before giving up;
        // the sleep lets background threads run and the idle delivers what they posted.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checked once more so a condition met in the last round still passes.
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** A real tap at (x, y) in the view, delivered to whichever window on screen takes it there. */
    protected static void touch(View v, float x, float y) {
        int[] at = new int[2];
        // Screen coordinates are needed because the event is injected at the display, not sent to
        // this view.
        v.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one timestamp, so the gesture is a tap with no movement and no
            // long-press delay.
            ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0));
        }
        idle();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void clickItem(Dialog dialog, int position) {
        // Both the framework and the support AlertDialog are handled; any other Dialog type fails
        // with a ClassCastException.
        ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                : ((android.support.v7.app.AlertDialog) dialog).getListView();
        // getChildAt counts only the list's laid-out children, so position must be a row currently
        // on screen while the list sits at its first item.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    protected static void clickButton(Dialog dialog, int which) {
        View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    /** Opens the colour picker through its row and enters the (A)RGB hex colour, if any, then OK. */
    protected static void pickColor(View row, String hex) {
        // The row's click shows the picker; idling lets it appear before dialog() reads the latest
        // one.
        row.performClick();
        idle();
        Dialog picker = dialog();
        // The hex field is taken as the first child of the dialog's custom view; with null hex,
        // whatever colour the field already holds is confirmed.
        if (hex != null) ((EditText) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0)).setText(hex);
        clickButton(picker, DialogInterface.BUTTON_POSITIVE);
    }

    protected Intent nextStarted(Activity activity) {
        // Each call removes the intent it returns, so successive calls walk through the started
        // activities in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected SharedPreferences prefs(String file) {
        // Mode 0 is MODE_PRIVATE; the same file name reaches the preferences the app itself reads
        // and writes.
        return app.getSharedPreferences(file, 0);
    }
}
