/*
 * Settings screen that shows one ThemeEngineSingleHour row for "any hour" (hour -1), followed by
 * rows for hours 0 to 23, which are built on a worker thread while a blocking progress dialog is
 * shown. The color setters push a single color to every row. Image requests first check read
 * permission, then open the gallery. Request code 1020 saves the picked image as the workspace
 * wallpaper through ThemeProvider; 1021 sends the image to a 10:3 crop, and the crop result
 * (Crop.REQUEST_CROP) is saved as the dock background. mRequestFileHour carries the chosen hour
 * across these round trips, and a row's child index is its hour plus one.
 */
package mesh.com.meshui.ui.settings;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.InputStream;

import mesh.com.meshui.R;
import mesh.com.meshui.Utilities;
import mesh.com.meshui.ui.ThemeProvider;

public class ThemeEngineActivity extends SettingsBaseActivity implements View.OnClickListener {

    /**
     * Hour whose image is being picked or cropped, with -1 meaning every row; it is set just
     * before the picker launches and read again in onActivityResult, including in the later crop
     * step.
     */
    private int mRequestFileHour = -1;
    private LinearLayout mHourContainer;
    private ProgressDialog mLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_engine);
        mHourContainer = findViewById(R.id.theme_engine_container);

        // The dialog cannot be cancelled, so the screen stays blocked until the worker thread in
        // setupContainer has added all 24 hourly rows and dismisses it.
        mLoadingDialog = new ProgressDialog(this);
        mLoadingDialog.setIndeterminate(true);
        mLoadingDialog.setMessage(getString(R.string.loading));
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.show();
        setupContainer();
    }

    private void setupContainer() {

        // Clearing first keeps child order matching hour plus one, even if the container was
        // filled before.
        if (mHourContainer.getChildCount() > 0) {
            mHourContainer.removeAllViews();
        }

        final LayoutInflater inflater = getLayoutInflater();
        // The "any hour" row is added synchronously on the UI thread, so it is always child 0
        // before any hourly row is posted.
        ThemeEngineSingleHour themeEngineAnyHour = (ThemeEngineSingleHour) inflater.inflate(R.layout.theme_engine_hour, mHourContainer, false);
        themeEngineAnyHour.setHour(-1);
        mHourContainer.addView(themeEngineAnyHour);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Rows are inflated off the main thread, but each addView is posted through
                // runOnUiThread. The posts run in order, so hour h ends up at child index h + 1;
                // for example, hour 0 lands at index 1.
                for (int hour = 0; hour != 24; hour++) {
                    final ThemeEngineSingleHour themeEngineSingleHour = (ThemeEngineSingleHour) inflater.inflate(R.layout.theme_engine_hour, mHourContainer, false);
                    themeEngineSingleHour.setHour(hour);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mHourContainer != null) {
                                mHourContainer.addView(themeEngineSingleHour);
                            }
                        }
                    });
                }
                // Posted after the 24 addView runnables, so the dialog closes only once they have
                // run.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismiss();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Applies the color to every child, including the "any hour" row, and relies on every child
     * being a ThemeEngineSingleHour. The other set*Color methods below follow the same pattern.
     */
    public void setWorkspaceTextColor(int newColor) {
        for (int i = 0; i < mHourContainer.getChildCount(); i++) {
            ThemeEngineSingleHour themeEngineSingleHour = (ThemeEngineSingleHour) mHourContainer.getChildAt(i);
            themeEngineSingleHour.setNewWorkspaceTextColor(newColor);
        }
    }

    public void setDockColor(int newColor) {
        for (int i = 0; i < mHourContainer.getChildCount(); i++) {
            ThemeEngineSingleHour themeEngineSingleHour = (ThemeEngineSingleHour) mHourContainer.getChildAt(i);
            themeEngineSingleHour.setNewDockColor(newColor);
        }
    }

    public void setDockTextColor(int newColor) {
        for (int i = 0; i < mHourContainer.getChildCount(); i++) {
            ThemeEngineSingleHour themeEngineSingleHour = (ThemeEngineSingleHour) mHourContainer.getChildAt(i);
            themeEngineSingleHour.setNewDockTextColor(newColor);
        }
    }

    public void setDockArrowColor(int newColor) {
        for (int i = 0; i < mHourContainer.getChildCount(); i++) {
            ThemeEngineSingleHour themeEngineSingleHour = (ThemeEngineSingleHour) mHourContainer.getChildAt(i);
            themeEngineSingleHour.setNewDockArrowColor(newColor);
        }
    }

    public void setFolderColor(int newColor) {
        for (int i = 0; i < mHourContainer.getChildCount(); i++) {
            ThemeEngineSingleHour themeEngineSingleHour = (ThemeEngineSingleHour) mHourContainer.getChildAt(i);
            themeEngineSingleHour.setNewFolderColor(newColor);
        }
    }

    public void setFolderTextColor(int newColor) {
        for (int i = 0; i < mHourContainer.getChildCount(); i++) {
            ThemeEngineSingleHour themeEngineSingleHour = (ThemeEngineSingleHour) mHourContainer.getChildAt(i);
            themeEngineSingleHour.setNewFolderTextColor(newColor);
        }
    }

    public void setAllAppsColor(int newColor) {
        for (int i = 0; i < mHourContainer.getChildCount(); i++) {
            ThemeEngineSingleHour themeEngineSingleHour = (ThemeEngineSingleHour) mHourContainer.getChildAt(i);
            themeEngineSingleHour.setNewAllAppsColor(newColor);
        }
    }

    public void setAllAppsTextColor(int newColor) {
        for (int i = 0; i < mHourContainer.getChildCount(); i++) {
            ThemeEngineSingleHour themeEngineSingleHour = (ThemeEngineSingleHour) mHourContainer.getChildAt(i);
            themeEngineSingleHour.setNewAllAppsTextColor(newColor);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        }
    }

    /**
     * Requests image to pick up in gallery
     * @param hour - Hour
     */
    public void requestImagePickForHour(int hour) {
        // Without read permission, this call only requests permission with code 1022. The picker
        // is not opened, and mRequestFileHour keeps its previous value.
        if (!Utilities.hasReadPermissions(this)) {
            requestPermissions(new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, 1022);
        }
        else {
            mRequestFileHour = hour;
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            // Request code 1020 routes the result to the wallpaper branch of onActivityResult.
            startActivityForResult(photoPickerIntent, 1020);
        }
    }

    /**
     * Requests image to pick up in gallery and then crop it when picked
     * @param hour - Hour
     */
    public void requestImagePickForDockBackgroundHour(int hour) {
        // Same permission gate as requestImagePickForHour.
        if (!Utilities.hasReadPermissions(this)) {
            requestPermissions(new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, 1022);
        }
        else {
            mRequestFileHour = hour;
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            // Request code 1021 routes the picked image to the crop step instead of using it
            // directly.
            startActivityForResult(photoPickerIntent, 1021);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        InputStream inputStream = null;
        switch (requestCode) {

            // Picked image
            case 1020:
                if (resultCode == RESULT_OK) {
                    final Uri photoUri = data.getData();
                    if (photoUri != null) {
                        try {
                            // The URI string is stored for the hour before the drawable is
                            // decoded, so the saved setting does not depend on the preview
                            // decoding.
                            inputStream = getContentResolver().openInputStream(photoUri);
                            ThemeProvider.getInstance().setWorkspaceWallpaper(this, mRequestFileHour, photoUri.toString());

                            Drawable wallDrawable = Drawable.createFromStream(inputStream, photoUri.toString());
                            // Hour -1 updates every row. Any other hour updates only child hour +
                            // 1; for example, hour 7 updates child 8, because the "any hour" row
                            // occupies index 0.
                            if (mRequestFileHour == -1) {
                                for (int i = 0; i < mHourContainer.getChildCount(); i++) {
                                    ThemeEngineSingleHour themeEngineSingleHour = (ThemeEngineSingleHour) mHourContainer.getChildAt(i);
                                    themeEngineSingleHour.setNewWorkspaceWallpaper(wallDrawable);
                                }
                            } else {
                                ThemeEngineSingleHour themeEngineSingleHour = (ThemeEngineSingleHour) mHourContainer.getChildAt(mRequestFileHour + 1);
                                themeEngineSingleHour.setNewWorkspaceWallpaper(wallDrawable);
                            }
                            // The stream is closed only after the rows have been updated.
                            inputStream.close();
                        } catch (Exception e) { }
                    }
                }
                break;

            // Picked dock background, crop it
            case 1021:
                if (resultCode == RESULT_OK) {
                    final Uri photoUri = data.getData();
                    if (photoUri != null) {
                        // Every crop writes to the same cache file, so each new crop replaces the
                        // previous output file.
                        Uri destination = Uri.fromFile(new File(getCacheDir(), "dock_background"));
                        // The crop is fixed at a width-to-height ratio of 10:3. Its result comes
                        // back as Crop.REQUEST_CROP, handled below, while mRequestFileHour still
                        // holds the hour chosen before the pick.
                        Crop.of(photoUri, destination).withAspect(10, 3).start(this);
                    }
                }
                break;

            // Cropped
            case Crop.REQUEST_CROP:
                // A cancelled or failed crop leaves the stored dock background and the rows
                // unchanged.
                if (resultCode != RESULT_OK) {
                    break;
                }
                final Uri output = Crop.getOutput(data);
                // The cropped file's URI is stored for the hour, then loaded back as a drawable
                // for the preview.
                ThemeProvider.getInstance().setDockBackgroundUri(this, mRequestFileHour, output.toString());
                Drawable dockDrawable = Utilities.drawableFromUri(this, output.toString());
                // Uses the same indexing as the wallpaper case: -1 updates all rows, otherwise
                // only child hour + 1.
                if (mRequestFileHour == -1) {
                    for (int i = 0; i < mHourContainer.getChildCount(); i++) {
                        ThemeEngineSingleHour themeEngineSingleHour = (ThemeEngineSingleHour) mHourContainer.getChildAt(i);
                        themeEngineSingleHour.setNewDockBackgroundImage(dockDrawable);
                    }
                }
                else {
                    try {
                        ThemeEngineSingleHour themeEngineSingleHour = (ThemeEngineSingleHour) mHourContainer.getChildAt(mRequestFileHour + 1);
                        themeEngineSingleHour.setNewDockBackgroundImage(dockDrawable);
                    } catch (Exception e) { }
                }
                break;

        }
    }

}
