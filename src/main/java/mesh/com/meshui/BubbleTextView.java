package mesh.com.meshui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import mesh.com.meshui.ui.settings.AppsEditorActivity;

/**
 * An app tile: the icon drawn above the title.
 */
public class BubbleTextView extends TextView {

    public BubbleTextView(Context context) {
        super(context);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the app's icon and title, and keeps the app as the tag for click handlers.
     */
    public void applyFromApplicationInfo(AppInfo info, boolean promiseStateChanged) {
        setCompoundDrawablesWithIntrinsicBounds(null,
                new BitmapDrawable(getResources(), info.iconBitmap), null, null);
        setText(info.title);
        setTag(info);
    }

    /**
     * Replaces the icon with a picked icon pack drawable, at the size of the current icon.
     */
    public void applyFromDrawableInfo(AppsEditorActivity.DrawableInfo info) {
        Drawable icon = info.drawable.get();
        icon.setBounds(getCompoundDrawables()[1].getBounds());
        setCompoundDrawables(null, icon, null, null);
    }
}
