/*
 * Exercises the hourly theme store and its settings screen. The engine screen lists a header row
 * and one row per hour; the tests check that colour, wallpaper and dock picks made there land in
 * the theme_engine preferences under that hour's key, with the header row writing all hours.
 * Direct calls on the theme provider check per-hour and all-hours setters, reloading after its
 * statics are dropped, change notifications, text colours defaulted from background darkness, and
 * the range of material background picks.
 */
package mesh.com.meshui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soundcloud.android.crop.CropImageActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mesh.com.meshui.ui.ThemeProvider;
import mesh.com.meshui.ui.settings.ThemeEngineActivity;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest extends TestSupport {
    /**
     * WHITE is -1 because 0xFFFFFFFF as an int is -1; BLACK is opaque black.
     */
    private static final int WHITE = -1, BLACK = 0xFF000000;
    /**
     * Holds the row container from the latest open, shared by row and swatch.
     */
    private ViewGroup rows;

    private ThemeEngineActivity open(ThemeEngineActivity engine) throws Exception {
        rows = engine.findViewById(R.id.theme_engine_container);
        // The rows are filled by background work; 25 is the header row plus one row per hour, so
        // row index i shows hour i - 1.
        await(() -> rows.getChildCount() == 25);
        return engine;
    }

    private View row(int index, int id) {
        return rows.getChildAt(index).findViewById(id);
    }

    private Uri image() throws Exception {
        File image = new File(app.getCacheDir(), "image.png");
        // Copies a bundled asset to a file so the picker result can carry a file Uri the app can
        // open.
        try (InputStream png = app.getAssets().open("drawable/bgs/1.png")) {
            Files.copy(png, image.toPath());
        }
        return Uri.fromFile(image);
    }

    private int swatch(int index, int id) {
        // Preview swatches hold a ColorDrawable, so the shown colour can be read back directly.
        return ((ColorDrawable) ((ImageView) row(index, id)).getDrawable()).getColor();
    }

    @Test
    public void themeEngineStoresEachPickForItsRow() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AtomicBoolean wallpaperClosed = new AtomicBoolean();
        try (InputStream png = app.getAssets().open("drawable/bgs/2.png")) {
            // The stream served for the stored content Uri records its close, so the test can
            // check that loading the preview releases it.
            shadowOf(app.getContentResolver()).registerInputStream(Uri.parse("content://wall/7"), new ByteArrayInputStream(png.readAllBytes()) {
                @Override
                public void close() {
                    wallpaperClosed.set(true);
                }
            });
        }
        // The key suffix is the hour, so this stored wallpaper should appear in row 8 when the
        // screen opens.
        prefs("theme_engine").edit().putString("tecwwu_7", "content://wall/7").commit();
        ThemeEngineActivity engine = open(start(ThemeEngineActivity.class));
        assertNotNull(((ImageView) row(8, R.id.theme_engine_hour_workspace_wallpaper_preview)).getDrawable());
        assertTrue(wallpaperClosed.get());
        assertEquals(engine.getString(R.string.settings_button_text), ((TextView) row(0, R.id.theme_engine_hour_label)).getText());
        assertEquals("00:00", ((TextView) row(1, R.id.theme_engine_hour_label)).getText());
        assertEquals("23:00", ((TextView) row(24, R.id.theme_engine_hour_label)).getText());
        SharedPreferences stored = prefs("theme_engine");

        // Row 0 is the header, so one pick writes all 24 hours' keys, and row 24 (hour 23) shows
        // the colour.
        pickColor(row(0, R.id.theme_engine_hour_workspace_textcolor), "FF112233");
        for (int hour = 0; hour < 24; hour++) assertEquals(0xFF112233, stored.getInt("tecwktc_" + hour, 0));
        assertEquals(0xFF112233, swatch(24, R.id.theme_engine_hour_workspace_textcolor_preview));
        // Row 6 is hour 5: only that hour's key is written, and row 5 above it keeps the default
        // swatch.
        pickColor(row(6, R.id.theme_engine_hour_folder_background), "FF445566");
        assertEquals(0xFF445566, stored.getInt("tecfc_5", 0));
        assertFalse(stored.contains("tecfc_4"));
        assertEquals(0xFF445566, swatch(6, R.id.theme_engine_hour_folder_preview));
        assertEquals(0xFFF5F5F5, swatch(5, R.id.theme_engine_hour_folder_preview));

        // The wallpaper pick goes out as an ACTION_PICK intent; feeding back a file Uri stores it
        // under hour 2's key and loads the preview.
        row(3, R.id.theme_engine_hour_workspace_wallpaper).performClick();
        Intent pick = nextStarted(engine);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri image = image();
        shadowOf(engine).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image.toString(), stored.getString("tecwwu_2", null));
        assertNotNull(((ImageView) row(3, R.id.theme_engine_hour_workspace_wallpaper_preview)).getDrawable());
        // The dock background offers a choice first; the first item leads to a picker whose result
        // is passed on to the crop activity, and the crop's output Uri is what gets stored for
        // hour 2.
        row(3, R.id.theme_engine_hour_dock_background).performClick();
        idle();
        clickItem(dialog(), 0);
        shadowOf(engine).receiveResult(nextStarted(engine), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/2")));
        Intent crop = nextStarted(engine);
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        shadowOf(engine).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file:///crop")));
        assertEquals("file:///crop", stored.getString("techwu2", null));

        // Without the prime package, tapping an hour's label shows the prime dialog instead of
        // expanding the row.
        row(3, R.id.theme_engine_hour_label).performClick();
        idle();
        assertEquals(engine.getString(R.string.prime), shadowOf(dialog()).getTitle());
        assertEquals(View.GONE, row(3, R.id.expandable_container).getVisibility());
    }

    @Test
    public void hourRowExpandsWithPrime() throws Exception {
        // With the prime package installed by the store, the same tap expands the row.
        installPrime();
        open(start(ThemeEngineActivity.class));
        row(3, R.id.theme_engine_hour_label).performClick();
        assertEquals(View.VISIBLE, row(3, R.id.expandable_container).getVisibility());
    }

    /**
     * Matches the shape of each per-colour setter, so all eight can be driven by one loop.
     */
    private interface ColorSetter {
        void set(Context context, int hour, int color);
    }

    @Test
    public void hourlyModelsFollowTheirSetters() throws Exception {
        ThemeProvider theme = ThemeProvider.getInstance();
        // With nothing stored, hour 0 gets empty Uris and the default colours, in the order colors
        // lists them.
        ThemeProvider.ThemeModel model = theme.getThemeModel(app, 0);
        assertEquals("", model.wallpaperUri);
        assertEquals("", model.hotseatBackgroundUri);
        assertArrayEquals(new int[]{WHITE, WHITE, 0, WHITE, 0xFFF5F5F5, BLACK, 0xFFF5F5F5, BLACK}, colors(model));
        // Hours run from 0 to 23; hour 24 yields no model.
        assertNull(theme.getThemeModel(app, 24));
        AtomicInteger heard = new AtomicInteger();
        // The threads alive now are recorded so that a thread started later by the provider can be
        // told apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        theme.setThemeChangedCallback(heard::incrementAndGet);

        ColorSetter[] setters = {theme::setArrowColor, theme::setWorkspaceTextColor, theme::setDockColor,
                theme::setDockTextColor, theme::setAllAppsColor, theme::setAllAppsTextColor, theme::setFolderColor,
                theme::setFolderTextColor};
        // Hour -1 sets every hour and hour 3 then overrides it: setter i writes i + 1 everywhere
        // and i + 11 at hour 3, e.g. the dock setter at index 2 gives 3 at hour 23 and 13 at hour
        // 3.
        for (int i = 0; i < setters.length; i++) {
            setters[i].set(app, -1, i + 1);
            setters[i].set(app, 3, i + 11);
        }
        theme.setWorkspaceWallpaper(app, -1, "content://all");
        theme.setWorkspaceWallpaper(app, 3, "content://three");
        theme.setDockBackgroundUri(app, 3, "content://dock");
        // The second pass runs after the provider's statics are dropped, so the same values must
        // come back from the stored preferences rather than from a cache.
        for (int fresh = 0; fresh < 2; fresh++) {
            assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7, 8}, colors(theme.getThemeModel(app, 23)));
            assertArrayEquals(new int[]{11, 12, 13, 14, 15, 16, 17, 18}, colors(theme.getThemeModel(app, 3)));
            assertEquals("content://all", theme.getThemeModel(app, 0).wallpaperUri);
            assertEquals("content://three", theme.getThemeModel(app, 3).wallpaperUri);
            assertEquals("content://dock", theme.getThemeModel(app, 3).hotseatBackgroundUri);
            if (fresh == 0) dropStatics(ThemeProvider.class);
        }
        theme = ThemeProvider.getInstance();
        // Setting a dock colour for an hour clears that hour's dock image, both in the model and
        // as an empty stored string.
        theme.setDockColor(app, 3, 21);
        assertEquals("", theme.getThemeModel(app, 3).hotseatBackgroundUri);
        assertEquals("", prefs("theme_engine").getString("techwu3", null));
        // 8 setters called twice plus 3 Uri setters give 19; the count expects nothing from the
        // dock colour set after dropStatics.
        assertEquals(setters.length * 2 + 3, heard.get());

        // Polls for a thread started after the recording whose stack passes through ThemeProvider;
        // because anyMatch stops at the first match, beat[0] ends up holding that thread.
        Thread[] beat = new Thread[1];
        await(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> !before.contains(beat[0] = e.getKey())
                && Arrays.toString(e.getValue()).contains(ThemeProvider.class.getName())));
        // Interrupting that thread must lead to exactly one more callback, which await waits for.
        beat[0].interrupt();
        await(() -> heard.get() == setters.length * 2 + 4);
    }

    private static int[] colors(ThemeProvider.ThemeModel m) {
        return new int[]{m.arrowColor, m.workspaceTextColor, m.hotseatColor, m.hotseatTextColor, m.allAppsColor,
                m.allAppsTextColor, m.folderColor, m.folderTextColor};
    }

    @Test
    public void textColorsDefaultByTheirBackgroundsDarkness() {
        // Hour 1 gets dark dock, all-apps and folder backgrounds and hour 2 light ones; no text
        // colours are stored.
        prefs("theme_engine").edit().putInt("techc_1", BLACK).putInt("tecac_1", 0xFF202020).putInt("tecfc_1", 0xFF303030)
                .putInt("techc_2", WHITE).putInt("tecac_2", 0xFFE0E0E0).putInt("tecfc_2", 0xFFD0D0D0).apply();
        // Expected text colours per hour: white over the dark backgrounds, black over the light
        // ones.
        int[][] text = {{WHITE, WHITE, WHITE}, {BLACK, BLACK, BLACK}};
        for (int hour = 1; hour < 3; hour++) {
            ThemeProvider.ThemeModel m = ThemeProvider.getInstance().getThemeModel(app, hour);
            assertArrayEquals(text[hour - 1], new int[]{m.hotseatTextColor, m.allAppsTextColor, m.folderTextColor});
        }
    }

    @Test
    public void materialBackgroundsComeFromTheAssets() {
        ThemeProvider theme = ThemeProvider.getInstance();
        // Index 0 is unused because valid picks run from 1 to 44.
        boolean[] picked = new boolean[45];
        // 800 seeds, negative ones included, across 24 hours sample the pick function, and every
        // result must fall in range.
        for (int seed = -400; seed < 400; seed++) {
            for (int hour = 0; hour < 24; hour++) {
                int pick = theme.getMaterialBackgroundPick(seed, hour);
                assertTrue(pick >= 1 && pick <= 44);
                picked[pick] = true;
            }
        }
        for (int pick = 1; pick <= 44; pick++) {
            // Only the picks actually produced are loaded, and each must resolve to an image.
            if (picked[pick]) assertNotNull(theme.getMaterialBackground(app, pick));
        }
        // The three-argument form returns an image of the requested height, 90 here.
        assertEquals(90, theme.getMaterialBackground(app, 44, 90).getHeight());
    }
}
