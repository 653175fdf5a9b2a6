package mesh.com.meshui;

import android.content.ComponentName;
import android.text.TextUtils;

/**
 * Decides which apps the lists show. This base filter shows them all; a subclass named by
 * R.string.app_filter_class can hide some.
 */
public class AppFilter {

    public boolean shouldShowApp(ComponentName app) {
        return true;
    }

    /**
     * Returns null when the name is empty or the class cannot be loaded as an AppFilter.
     */
    public static AppFilter loadByName(String className) {
        if (TextUtils.isEmpty(className))
            return null;

        try {
            return (AppFilter) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }
}
