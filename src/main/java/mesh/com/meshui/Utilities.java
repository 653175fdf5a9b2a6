/*
 * Stateless static helpers. They read preferences, ask the package manager about packages, convert
 * colours and sizes, and load drawables from content uris. Two of them build and show dialogs at
 * once and report the user's choice later through a callback. requestPassword checks the entered
 * text against the password that SettingsProvider stores for a component.
 */
package mesh.com.meshui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;

import mesh.com.meshui.ui.settings.SettingsProvider;

/**
 * Various utilities shared by the launcher and its settings screens.
 */
public final class Utilities {

    /**
     * Computed once at class load; VERSION_CODES.N is API level 24, so this is true on Android 7.0
     * and later.
     */
    public static final boolean ATLEAST_N = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

    public interface PasswordListener {
        void onPasswordCorrect();

        void onPasswordWrong();
    }

    /**
     * The app's own preferences file, apart from the settings files of SettingsProvider.
     */
    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask only for basic package info; a NameNotFoundException is the only sign of
            // absence this method uses.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True only when the package was installed by the store.
     */
    public static boolean isStoreVersion(Context context, String packageName) {
        // The constant goes first in equals, so a package with no recorded installer, where the
        // call yields null, gives false.
        return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(packageName));
    }

    /**
     * Dark colours take white text, light ones black.
     */
    public static boolean isColorDark(int color) {
        // Luminance runs from 0 to 1, so black (0) counts as dark and white (1) as light, with 0.5
        // as the cut-off.
        return Color.luminance(color) < 0.5f;
    }

    public static int pxFromDp(float size, DisplayMetrics metrics) {
        // applyDimension multiplies by the screen density and the result is rounded: 48dp at
        // density 2.0 gives 96, and 10.3dp at density 1.5 gives 15.45, which rounds to 15.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics));
    }

    public static boolean hasReadPermissions(Context context) {
        return context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Null when the image at the uri can't be read.
     */
    public static Drawable drawableFromUri(Context context, String uri) {
        // A missing file makes openInputStream throw FileNotFoundException, an IOException, and a
        // missing grant throws SecurityException; both return null. The stream is closed after
        // decoding.
        try (InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(uri))) {
            return Drawable.createFromStream(inputStream, uri);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * Cancel only closes the notice. Reboot first runs the listener, which may be null, then ends
     * the process so the launcher starts again with the new settings.
     */
    public static void showLauncherRebootRequired(Activity activity, final DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.reboot))
                .setMessage(activity.getString(R.string.reboot_to_apply))
                .setNegativeButton(activity.getString(android.R.string.cancel), null)
                .setPositiveButton(activity.getString(R.string.reboot), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                        // Ends this process immediately. The listener has already run above, so
                        // its work finishes before the process exits.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }).show();
    }

    /**
     * Asks for the password of the component; the listener hears whether it matched the stored
     * one.
     */
    public static void requestPassword(final Context context, final String component, final PasswordListener listener) {
        // Inflated with no parent, because the dialog supplies the container through setView.
        View passContainer = LayoutInflater.from(context).inflate(R.layout.dialog_password_input, null);
        final EditText pass = passContainer.findViewById(R.id.password);
        // Only one entry is needed to check a password, so the confirmation field is hidden.
        passContainer.findViewById(R.id.password_confirm).setVisibility(View.GONE);

        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.password_protected))
                .setView(passContainer)
                .setNegativeButton(context.getString(android.R.string.cancel), null)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An exact, case-sensitive match is required. If nothing is stored for the
                        // component, equals gets null and returns false, so onPasswordWrong runs.
                        // Cancel calls neither callback.
                        if (pass.getText().toString().equals(SettingsProvider.getInstance().getAppPassword(context, component))) {
                            listener.onPasswordCorrect();
                        } else {
                            listener.onPasswordWrong();
                        }
                    }
                }).show();
    }
}
