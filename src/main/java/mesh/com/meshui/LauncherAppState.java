/*
 * Creates one instance when the class is loaded, so every caller shares the same LauncherModel.
 */
package mesh.com.meshui;

/**
 * Process-wide launcher state: the one {@link LauncherModel}.
 */
public class LauncherAppState {
    private static final LauncherAppState sInstance = new LauncherAppState();

    private final LauncherModel mModel = new LauncherModel();

    public static LauncherAppState getInstance() {
        return sInstance;
    }

    public LauncherModel getModel() {
        return mModel;
    }
}
