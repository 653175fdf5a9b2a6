package mesh.com.meshui;

import java.lang.ref.WeakReference;

/**
 * Holds the activity currently showing the launcher, held weakly so it can still be collected.
 */
public class LauncherModel {

    /**
     * Implemented by the activity that shows the model.
     */
    public interface Callbacks {
    }

    private WeakReference<Callbacks> mCallbacks;

    public void initialize(Callbacks callbacks) {
        mCallbacks = new WeakReference<>(callbacks);
    }

    /**
     * Null until a launcher has registered, or once it has been collected.
     */
    public Callbacks getCallback() {
        return mCallbacks == null ? null : mCallbacks.get();
    }
}
