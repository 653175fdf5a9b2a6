/*
 * Stand-in for the colour picker dialog of the com.onegravity.colorpicker library, which no
 * registry serves: a dialog to enter the colour as (A)RGB hex digits, starting at the initial one.
 * show() returns the id under which SetColorPickerListenerEvent holds the dialog's listener; OK
 * hands it the entered colour, and closing the dialog calls onDialogClosing.
 */
package com.onegravity.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.EditText;

public class ColorPickerDialog {
    private static int sLastId;

    private final Context mContext;
    private final int mInitialColor;
    private final boolean mUseAlpha;

    public ColorPickerDialog(Context context, int initialColor, boolean useAlpha) {
        mContext = context;
        mInitialColor = initialColor;
        mUseAlpha = useAlpha;
    }

    public int show() {
        final int id = ++sLastId;
        final EditText input = new EditText(mContext);
        input.setText(mUseAlpha ? String.format("%08X", mInitialColor)
                : String.format("%06X", mInitialColor & 0xFFFFFF));
        new AlertDialog.Builder(mContext)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ColorPickerListener listener = SetColorPickerListenerEvent.getListener(id);
                        if (listener == null) {
                            return;
                        }
                        try {
                            // parseColor reads 6 digits as opaque; 8 digits carry their alpha.
                            int color = Color.parseColor("#" + input.getText().toString().trim());
                            listener.onColorChanged(mUseAlpha ? color : color | 0xFF000000);
                        } catch (IllegalArgumentException ignored) {
                            // not a colour: nothing changes
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ColorPickerListener listener = SetColorPickerListenerEvent.getListener(id);
                        SetColorPickerListenerEvent.removeListener(id);
                        if (listener != null) {
                            listener.onDialogClosing();
                        }
                    }
                })
                .show();
        return id;
    }
}
