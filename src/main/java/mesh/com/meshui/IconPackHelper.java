/*
 * Finds icon packs and reads the map from app components to icon drawable names that each pack
 * ships. getIconPackResources gets the pack's Resources from the package manager and parses either
 * its compiled XML resource or its raw asset with a pull parser; both routes feed readAppFilter,
 * which fills one map. pickIconPack queries installed activities for each theme action and builds
 * two parallel lists of package names and labels, with the default entry first. The chosen package
 * is saved to the theming settings before the activity is recreated, so the rebuilt screen reads
 * the new value.
 */
package mesh.com.meshui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mesh.com.meshui.ui.settings.SettingsProvider;

/**
 * Finds installed icon packs and reads their appfilter.
 */
public class IconPackHelper {
    /**
     * Intent actions that icon packs answer.
     */
    private static final String[] ICON_PACK_ACTIONS = {"org.adw.launcher.THEMES", "com.novalauncher.THEME"};

    /**
     * Maps each component of the pack's appfilter, as written (e.g. "ComponentInfo{pkg/cls}"), to
     * its drawable name. res/xml/appfilter is read first, else assets/appfilter.xml. Empty when
     * neither can be read.
     */
    public static Map<String, String> getIconPackResources(Context context, String packageName) {
        // readAppFilter fills this map in place; on any failure a new empty map is returned
        // instead, so entries read before an error are dropped.
        Map<String, String> iconPackResources = new HashMap<>();
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            // getIdentifier returns 0 when the pack has no compiled appfilter, and that case falls
            // through to the asset file.
            int id = res.getIdentifier("appfilter", "xml", packageName);
            if (id != 0) {
                try (XmlResourceParser parser = res.getXml(id)) {
                    readAppFilter(parser, iconPackResources);
                }
            } else {
                try (InputStream in = res.getAssets().open("appfilter.xml")) {
                    XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                    // With a null encoding the parser takes the encoding from the XML declaration
                    // or its default.
                    parser.setInput(in, null);
                    readAppFilter(parser, iconPackResources);
                }
            }
        } catch (PackageManager.NameNotFoundException | XmlPullParserException | IOException e) {
            return new HashMap<>();
        }
        return iconPackResources;
    }

    private static void readAppFilter(XmlPullParser parser, Map<String, String> iconPackResources)
            throws XmlPullParserException, IOException {
        // Every event is visited until END_DOCUMENT, but only START_TAG events named item are
        // used, so other tags and nesting are ignored; for example <item
        // component="ComponentInfo{a/b}" drawable="x"/> yields the entry "ComponentInfo{a/b}" to
        // "x".
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                String component = parser.getAttributeValue(null, "component");
                String drawable = parser.getAttributeValue(null, "drawable");
                // Items lacking either attribute are skipped; a component listed twice keeps the
                // drawable of its last item, because put overwrites.
                if (component != null && drawable != null)
                    iconPackResources.put(component, drawable);
            }
        }
    }

    /**
     * Lists the default entry (package "") and every installed icon pack. The pick is stored and
     * the activity recreated so it shows the new pack.
     */
    public static void pickIconPack(final Activity activity) {
        PackageManager pm = activity.getPackageManager();
        // packages and labels grow together, so the dialog's item index picks the package whose
        // label was tapped; index 0 is the default "".
        final ArrayList<String> packages = new ArrayList<>();
        ArrayList<CharSequence> labels = new ArrayList<>();
        packages.add("");
        labels.add(activity.getString(R.string.default_iconpack_title));

        for (String action : ICON_PACK_ACTIONS) {
            for (ResolveInfo info : pm.queryIntentActivities(new Intent(action), 0)) {
                // A pack answering both actions is listed once.
                if (!packages.contains(info.activityInfo.packageName)) {
                    packages.add(info.activityInfo.packageName);
                    labels.add(info.activityInfo.applicationInfo.loadLabel(pm));
                }
            }
        }

        new AlertDialog.Builder(activity)
                .setTitle(R.string.icon_pack)
                .setItems(labels.toArray(new CharSequence[0]), (dialog, which) -> {
                    SettingsProvider.getInstance().getThemingSettings(activity)
                            .setCustomIconPack(activity, packages.get(which));
                    activity.recreate();
                })
                .show();
    }
}
