/*
 * Reads the app shortcuts XML that a package names under the "android.app.shortcuts" manifest
 * metadata key and turns each shortcut element into a LauncherShortcutInfo. Only shortcuts whose
 * target activity is exported are kept. Both parseLauncherShortcuts overloads resolve a package
 * and call parseShortcuts only when that package has no cached entry. Results go into one static
 * map keyed by package name, which getLauncherShortcutInfos reads. Within the XML, each intent and
 * extra element attaches to the most recently opened shortcut, so a shortcut element must come
 * first.
 */
package mesh.com.meshui.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.onehilltech.metadata.ManifestMetadata;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import mesh.com.meshui.AppInfo;
import mesh.com.meshui.ShortcutInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LauncherShortcutsHelper {
    public static class LauncherShortcutInfo {
        public Drawable iconDrawable;
        public String shortText;
        public String longText;
        public Intent intent;
        public String targetClass;

        /**
         * An empty default matches no activity name in the export filter, so a shortcut whose
         * intent has no targetClass is dropped.
         */
        public LauncherShortcutInfo() {
            targetClass = "";
        }

        @Override
        public String toString() {
            // Reports only whether an icon was loaded, not which one.
            return "Icon: " + (iconDrawable==null ? "null" : "ok") + "\n" +
                    "Short label: " + shortText + "\n" +
                    "Long label" + longText + "\n" +
                    "Intent: " + intent.toString();
        }
    }


    private static LauncherShortcutsHelper sInstance;
    /**
     * Shared by every instance and kept in insertion order. An empty list marks a package that was
     * parsed with no usable shortcuts or that failed, so it is not parsed again.
     */
    private static LinkedHashMap<String, ArrayList<LauncherShortcutInfo>> launcherShortcutInfos
            = new LinkedHashMap<>();

    /**
     * Created on first use.
     */
    public static LauncherShortcutsHelper getInstance() {
        if (sInstance == null)
            sInstance = new LauncherShortcutsHelper();

        return sInstance;
    }

    public void parseLauncherShortcuts(Context context, AppInfo appInfo) {
        // Any non-null entry, empty or not, counts as already parsed.
        if (launcherShortcutInfos.get(appInfo.componentName.getPackageName()) == null)
            parseShortcuts(context, appInfo.componentName);
    }

    /**
     * Items without an intent or without a component in it are skipped. The cache key is the
     * package of the intent's component.
     */
    public void parseLauncherShortcuts(Context context, ShortcutInfo shortcutInfo) {
        if (shortcutInfo.getIntent() != null && shortcutInfo.getIntent().getComponent() != null &&
                launcherShortcutInfos.get(shortcutInfo.getIntent().getComponent().getPackageName()) == null)
            parseShortcuts(context, shortcutInfo.getIntent().getComponent());
    }

    private void parseShortcuts(Context context, ComponentName componentName) {
        try {
            ManifestMetadata manifestMetadata = ManifestMetadata.get(context, componentName);

            if (manifestMetadata.exists()) {
                // Resource id of the shortcuts XML inside the target package.
                int shortcutLauncherId = manifestMetadata.getValue("android.app.shortcuts", true, Integer.class);

                // The target package's own Resources are needed because the XML and the icon and
                // label ids belong to that package.
                Resources resources = context.getPackageManager().getResourcesForApplication(componentName.getPackageName());


                XmlResourceParser xpp = resources.getXml(shortcutLauncherId);
                int eventType = xpp.getEventType();

                ArrayList<LauncherShortcutInfo> launcherShortcutInfosList = new ArrayList<>();

                // Pull loop: only start tags are acted on, and unknown tag names fall through the
                // switch.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String tagName = xpp.getName();
                        LauncherShortcutInfo launcherShortcutInfo = null;
                        switch (tagName) {
                            case "shortcut":
                                launcherShortcutInfo = new LauncherShortcutInfo();
                                for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                    try {
                                        // Resource attributes read as "@" plus a numeric id, so
                                        // "@123" becomes id 123. A non-numeric value is skipped by
                                        // the NumberFormatException catch.
                                        if (xpp.getAttributeName(i).equals("icon"))
                                            parseIcon(Integer.parseInt(xpp.getAttributeValue(i).replace("@", "")), resources, launcherShortcutInfo);
                                        else if (xpp.getAttributeName(i).equals("shortcutShortLabel"))
                                            parseShortLabel(Integer.parseInt(xpp.getAttributeValue(i).replace("@", "")), resources, launcherShortcutInfo);
                                        else if (xpp.getAttributeName(i).equals("shortcutLongLabel"))
                                            parseLongLabel(Integer.parseInt(xpp.getAttributeValue(i).replace("@", "")), resources, launcherShortcutInfo);
                                    }
                                    catch (NumberFormatException ignored){}
                                }
                                // Added even if no attribute matched, so later intent and extra
                                // tags always have a target.
                                launcherShortcutInfosList.add(launcherShortcutInfo);
                                break;
                            // Fills the intent of the latest shortcut; a second intent tag for the
                            // same shortcut replaces the first.
                            case "intent":
                                Intent intent = new Intent();
                                for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                    if (xpp.getAttributeName(i).equals("targetPackage"))
                                        intent.setPackage(xpp.getAttributeValue(i));
                                    else if (xpp.getAttributeName(i).equals("action"))
                                        intent.setAction(xpp.getAttributeValue(i));
                                    else if (xpp.getAttributeName(i).equals("targetClass")) {
                                        String tClass = xpp.getAttributeValue(i);
                                        // The component package is the one being parsed, not
                                        // targetPackage.
                                        intent.setClassName(componentName.getPackageName(), tClass);
                                        // Recorded for the exported-activity filter further down.
                                        launcherShortcutInfosList.get(launcherShortcutInfosList.size() -1).targetClass = tClass;
                                    } else if (xpp.getAttributeName(i).equals("data"))
                                        intent.setData(Uri.parse(xpp.getAttributeValue(i)));
                                }

                                launcherShortcutInfosList.get(launcherShortcutInfosList.size() - 1).intent = intent;
                                break;
                            case "extra":
                                // Extras are added to the latest shortcut's intent as string
                                // values. A missing name or value stays an empty string.
                                Intent shortcutIntent = launcherShortcutInfosList.get(launcherShortcutInfosList.size() - 1).intent;
                                String name = "", value = "";

                                for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                    if (xpp.getAttributeName(i).equals("name"))
                                        name = xpp.getAttributeValue(i);
                                    else if (xpp.getAttributeName(i).equals("value"))
                                        value = xpp.getAttributeValue(i);
                                }

                                shortcutIntent.putExtra(name, value);
                                break;
                        }
                    }

                    eventType = xpp.next();
                }
                xpp.close();

                PackageInfo pi = context.getPackageManager().getPackageInfo(componentName.getPackageName(), PackageManager.GET_ACTIVITIES);

                // Maps activity names to their info so each shortcut's targetClass can be looked
                // up. targetClass must equal the fully qualified activity name to match.
                ArrayList<ActivityInfo> appInfoList = new ArrayList<>(Arrays.asList(pi.activities));
                LinkedHashMap<String, ActivityInfo> appInfosMap = new LinkedHashMap<>();

                for (ActivityInfo ai : appInfoList) {
                    appInfosMap.put(ai.name, ai);
                }

                ArrayList<LauncherShortcutInfo> launcherShortcutInfosListSecure = new ArrayList<>();

                // keep only shortcuts whose target activity is exported
                for (LauncherShortcutInfo li  : launcherShortcutInfosList) {
                    // Shortcuts whose target is not an activity of this package are dropped as
                    // well as those that are not exported.
                    if (appInfosMap.get(li.targetClass) != null) {
                        if (appInfosMap.get(li.targetClass).exported)
                            launcherShortcutInfosListSecure.add(li);
                    }
                }

                // When the manifest metadata does not exist, nothing is stored, so the package is
                // parsed again on the next request.
                launcherShortcutInfos.put(componentName.getPackageName(), launcherShortcutInfosListSecure);
            }
        } catch (PackageManager.NameNotFoundException | IllegalAccessException | InvocationTargetException |
                ClassNotFoundException | XmlPullParserException | IOException ignored) {
            // On any listed failure, an empty list is cached so that failing packages are not
            // retried.
            launcherShortcutInfos.put(componentName.getPackageName(), new ArrayList<LauncherShortcutInfo>());
        }
    }

    private void parseIcon(int id, Resources resources, LauncherShortcutInfo launcherShortcutInfo) {
        try {
            // If the drawable is missing, iconDrawable stays null.
            launcherShortcutInfo.iconDrawable = resources.getDrawable(id);
        }
        catch (Resources.NotFoundException ignored) {}
    }

    private void parseShortLabel(int id, Resources resources, LauncherShortcutInfo launcherShortcutInfo) {
        launcherShortcutInfo.shortText = resources.getString(id);
    }

    private void parseLongLabel(int id, Resources resources, LauncherShortcutInfo launcherShortcutInfo) {
        launcherShortcutInfo.longText = resources.getString(id);
    }

    /**
     * Returns null for a package that has never been parsed or has no shortcuts metadata, and an
     * empty list for one that failed or had nothing exported.
     */
    public ArrayList<LauncherShortcutInfo> getLauncherShortcutInfos(String packageName) {
        return launcherShortcutInfos.get(packageName);
    }
}
