/*
 * Stand-in for the listener registry of the com.onegravity.colorpicker library, which no registry
 * serves: ties a listener to the id that ColorPickerDialog.show() returned.
 */
package com.onegravity.colorpicker;

import android.util.SparseArray;

public class SetColorPickerListenerEvent {
    private static final SparseArray<ColorPickerListener> sListeners = new SparseArray<>();

    public static void setListener(int dialogId, ColorPickerListener listener) {
        sListeners.put(dialogId, listener);
    }

    static ColorPickerListener getListener(int dialogId) {
        return sListeners.get(dialogId);
    }

    static void removeListener(int dialogId) {
        sListeners.remove(dialogId);
    }
}
