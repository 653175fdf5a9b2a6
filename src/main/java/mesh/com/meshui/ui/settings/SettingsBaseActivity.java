package mesh.com.meshui.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import mesh.com.meshui.R;

/**
 * Base of the settings screens: haptic feedback on rows, and the prime gate.
 */
public class SettingsBaseActivity extends Activity {

    protected View.OnTouchListener mHapticFeedbackTouchListener;

    /**
     * Fires on ACTION_DOWN only and leaves the event unconsumed, so the view's click still runs.
     */
    protected void setHapticFeedback(View v) {
        if (mHapticFeedbackTouchListener == null) {
            mHapticFeedbackTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    }
                    return false;
                }
            };
        }
        v.setOnTouchListener(mHapticFeedbackTouchListener);
    }

    protected boolean havePrime() {
        return SettingsProvider.getInstance().getMiscSettings(this).havePrime(this) > 0;
    }

    /**
     * With prime the row gets haptic feedback and the listener. Without it the label is tinted
     * and a tap offers the purchase instead.
     */
    protected void thisPrefRequirePrime(View pref, TextView label, View.OnClickListener listener) {
        if (havePrime()) {
            setHapticFeedback(pref);
            pref.setOnClickListener(listener);
        } else {
            label.setTextColor(getColor(R.color.uninstall_target_hover_tint));
            pref.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPrimeDialog(v.getContext());
                }
            });
        }
    }

    /**
     * Purchase opens the store's listing of the prime package, when a store is installed.
     */
    public static void showPrimeDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.prime))
                .setMessage(context.getString(R.string.require_prime))
                .setIcon(R.mipmap.ic_launcher_prime)
                .setNegativeButton(context.getString(android.R.string.cancel), null)
                .setPositiveButton(context.getString(R.string.purchase), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openPrimeListing(context);
                    }
                })
                .show();
    }

    /**
     * The launch intent serves only as a base. Its component and data are replaced so the store
     * opens the listing of the prime package instead of its home screen.
     */
    static void openPrimeListing(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
        // the Play Store may not be installed
        if (launchIntent == null) {
            return;
        }
        launchIntent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
        launchIntent.setData(Uri.parse("market://details?id=mesh.com.meshlauncherprime"));
        context.startActivity(launchIntent);
    }
}
