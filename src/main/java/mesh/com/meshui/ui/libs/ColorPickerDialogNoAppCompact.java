package mesh.com.meshui.ui.libs;

import android.content.Context;

import com.onegravity.colorpicker.ColorPickerDialog;

/**
 * The colour picker for screens that are not on an AppCompat theme.
 */
public class ColorPickerDialogNoAppCompact extends ColorPickerDialog {
    public ColorPickerDialogNoAppCompact(Context context, int color, boolean showAlpha) {
        super(context, color, showAlpha);
    }
}
