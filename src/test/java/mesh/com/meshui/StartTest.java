/*
 * Boots the app in a Robolectric device with native graphics and checks both of its entry points:
 * the activity that answers the home intent, then the other launcher-category activity. Each
 * screen is fully set up, then its visible texts are printed and its window is drawn to a PNG, so
 * a run leaves a record of what each screen shows.
 */
package mesh.com.meshui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the host does: the home intent, then the settings' launcher entry. Prints each
 * screen's texts and writes its screenshot to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends TestSupport {

    @Test
    public void homeThenSettings() throws Exception {
        // Scoping the intent to this package keeps other home apps on the device out of the
        // resolution.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(app.getPackageName());
        ActivityInfo alias = app.getPackageManager().resolveActivity(home, 0).activityInfo;
        assertEquals("mesh.com.meshui.MeshLauncher", alias.name);
        // The alias name goes into the intent, as a host launch would send it, while Launcher is
        // the class actually built.
        Launcher launcher = Robolectric.buildActivity(Launcher.class, home.setClassName(app, alias.name)).setup().get();
        // After setup the launcher must be the callback the shared model reports to.
        assertSame(launcher, LauncherAppState.getInstance().getModel().getCallback());
        assertEquals(View.VISIBLE, launcher.mWeightWatcher.getVisibility());
        show("launcher", launcher);

        Intent entry = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String settings = null;
        // Every launcher entry other than the home alias is taken; if several existed, the last
        // one listed would win, and the assertion below pins it to the settings activity.
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(entry, 0)) {
            if (!info.activityInfo.name.equals(alias.name)) settings = info.activityInfo.name;
        }
        assertEquals("mesh.com.meshui.ui.settings.SettingsActivity", settings);
        show("settings", Robolectric.buildActivity(Class.forName(settings).asSubclass(Activity.class),
                entry.setClassName(app, settings)).setup().get());
    }

    private static void show(String name, Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder("== " + name + " ==");
        collectTexts(root, texts);
        System.out.println(texts);
        // createBitmap rejects a zero width or height, so this relies on setup() having laid out
        // the window.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown also requires every ancestor to be visible, so text inside hidden containers is
        // left out; the walk is depth-first in child order.
        if (view instanceof TextView && view.isShown()) texts.append('\n').append(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
