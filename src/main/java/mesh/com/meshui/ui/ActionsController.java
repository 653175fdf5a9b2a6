package mesh.com.meshui.ui;

import android.content.Context;

import mesh.com.meshui.R;

/**
 * The actions a workspace gesture can run, by their stored number. 0 means none; 4 needs the
 * camera.
 */
public class ActionsController {
    private static final int[] ACTION_LABELS = {R.string.action_none, R.string.action_app_drawer,
            R.string.action_notifications, R.string.action_launcher_settings, R.string.action_flashlight};

    public static String toString(Context context, int action) {
        return context.getString(ACTION_LABELS[action]);
    }
}
