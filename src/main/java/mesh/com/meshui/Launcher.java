package mesh.com.meshui;

import android.app.Activity;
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

        mWeightWatcher = findViewById(R.id.weight_watcher);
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
     * A popup shown just under a view. It is neither focusable nor outside-touchable, so a touch
     * beside it reaches the views below and leaves it open; only its owner's dismiss() closes it.
     */
    public static class BaloonView extends PopupWindow {

        public BaloonView(View anchor) {
            super(anchor.getContext());
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        public void showUnderView(View anchor, View content) {
            setContentView(content);
            showAsDropDown(anchor);
        }
    }
}
