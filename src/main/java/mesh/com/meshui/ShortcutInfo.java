package mesh.com.meshui;

import android.content.Intent;

/**
 * A launcher item that starts an intent.
 */
public class ShortcutInfo {
    public Intent intent;

    public Intent getIntent() {
        return intent;
    }
}
