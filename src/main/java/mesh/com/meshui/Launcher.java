package mesh.com.meshui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The home activity. It registers itself with the model, so other screens can reach it.
 */
public class Launcher extends Activity implements LauncherModel.Callbacks {

    /**
     * Debug readout of the app's heap in use, shown while "debug.show_mem" is set (the default).
     */
    public TextView mWeightWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);

        mWeightWatcher = (TextView) findViewById(R.id.weight_watcher);
        boolean showMem = Utilities.getPrefs(this).getBoolean("debug.show_mem", true);
        mWeightWatcher.setVisibility(showMem ? View.VISIBLE : View.GONE);

        LauncherAppState.getInstance().getModel().initialize(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Runtime runtime = Runtime.getRuntime();
        mWeightWatcher.setText((runtime.totalMemory() - runtime.freeMemory()) / 1024 + " KB");
    }

    /**
     * A popup shown just under a view. A touch outside it dismisses it.
     */
    public static class BaloonView extends PopupWindow {

        public BaloonView(View anchor) {
            super(anchor.getContext());
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Not focusable, so a touch outside also reaches the views below it (the tutorial's
            // second tap on its icon), while the popup hears it and closes. Outside touches only
            // dismiss a popup that has a background.
            setOutsideTouchable(true);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        public void showUnderView(View anchor, View content) {
            setContentView(content);
            showAsDropDown(anchor);
        }
    }
}
