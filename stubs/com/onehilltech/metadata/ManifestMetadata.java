/*
 * Stand-in for the ManifestMetadata class of the com.onehilltech.metadata library, which no
 * registry serves: reads a component's <meta-data> through the PackageManager. Only the members
 * that this app calls.
 */
package com.onehilltech.metadata;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;

public class ManifestMetadata {
    private final Bundle mMetaData;

    private ManifestMetadata(Bundle metaData) {
        mMetaData = metaData;
    }

    /**
     * Throws NameNotFoundException when the package manager does not know the component.
     */
    public static ManifestMetadata get(Context context, ComponentName component)
            throws PackageManager.NameNotFoundException {
        return new ManifestMetadata(context.getPackageManager()
                .getActivityInfo(component, PackageManager.GET_META_DATA).metaData);
    }

    public boolean exists() {
        return mMetaData != null && !mMetaData.isEmpty();
    }

    /**
     * A meta-data entry given with android:resource holds the resource id, so with fromResource
     * the id is returned; an android:value entry holds the value itself.
     */
    public <T> T getValue(String name, boolean fromResource, Class<T> type)
            throws IllegalAccessException, InvocationTargetException, ClassNotFoundException {
        return type.cast(mMetaData.get(name));
    }
}
