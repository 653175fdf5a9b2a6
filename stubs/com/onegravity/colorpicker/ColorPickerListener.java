/*
 * Stand-in for the listener of the com.onegravity.colorpicker library, which no registry serves.
 */
package com.onegravity.colorpicker;

public interface ColorPickerListener {
    void onColorChanged(int color);

    void onDialogClosing();
}
