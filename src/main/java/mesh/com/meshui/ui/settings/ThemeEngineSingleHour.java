/*
 * A settings row that previews and edits one hour's theme, or the general theme when the hour is
 * -1, as a set of circular color or image swatches. setHour must run after inflation: it records
 * the hour, looks up the child views, paints each swatch from the ThemeProvider model and makes
 * the row its own click listener. onClick opens a color picker for most swatches, whose callback
 * writes the choice to ThemeProvider and then repaints this row or, for the general row, passes it
 * to ThemeEngineActivity. Decoded wallpaper previews are cached in a static map shared by every
 * row, and expand and collapse animate the height of the row's hidden section.
 */
package mesh.com.meshui.ui.settings;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.onegravity.colorpicker.ColorPickerDialog;
import com.onegravity.colorpicker.ColorPickerListener;
import com.onegravity.colorpicker.SetColorPickerListenerEvent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.InputStream;
import java.util.WeakHashMap;

import mesh.com.meshui.R;
import mesh.com.meshui.Utilities;
import mesh.com.meshui.ui.ThemeProvider;

public class ThemeEngineSingleHour extends LinearLayout implements View.OnClickListener {
    /**
     * Assigned in setHour; expand and collapse dereference it, so setHour must have run before
     * either is called.
     */
    private View mExpandableContainer;
    /**
     * Tracks which way the label toggle goes next; false matches the GONE state setHour leaves an
     * hour row in.
     */
    private boolean mExpanded = false;
    /**
     * -1 marks the general row, which reads the current theme and forwards edits to the activity;
     * any other value is shown as an "HH:00" label and passed to ThemeProvider as the hour to
     * edit.
     */
    private int mHour;
    /**
     * Decoded wallpaper previews keyed by URI string, shared across all rows. Weak keys let an
     * entry vanish once nothing else holds its key string, so a lookup can miss and decode again;
     * the "default_wallpaper" literal is an interned constant and so stays reachable.
     */
    private static final WeakHashMap<String, Drawable> sWallpaperDrawables = new WeakHashMap<String, Drawable>();

    /**
     * Created lazily by setHapticFeedback and shared by every view it is attached to.
     */
    protected View.OnTouchListener mHapticFeedbackTouchListener;

    /**
     * The constructors only delegate; the row holds no usable state until setHour is called.
     */
    public ThemeEngineSingleHour(Context context) {
        super(context);
    }

    public ThemeEngineSingleHour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeEngineSingleHour(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Reads the row's model once and paints every swatch from it before wiring the click
     * listeners, so the first tap always sees current previews.
     */
    public void setHour(final int hour) {
        mHour = hour;

        ThemeProvider.ThemeModel themeModel = getRowThemeModel();

        mExpandableContainer = findViewById(R.id.expandable_container);
        TextView themeHour = findViewById(R.id.theme_engine_hour_label);
        View wallpaperToggle = findViewById(R.id.theme_engine_hour_workspace_wallpaper);
        View workspaceTextColorToggle = findViewById(R.id.theme_engine_hour_workspace_textcolor);
        View allappsBackgroundToggle = findViewById(R.id.theme_engine_hour_app_background);
        View allappsTextToggle = findViewById(R.id.theme_engine_hour_app_textcolor);
        View hotseatBackgroundToggle = findViewById(R.id.theme_engine_hour_dock_background);
        View hotseatTextToggle = findViewById(R.id.theme_engine_hour_dock_textcolor);
        View hotseatArrowColor = findViewById(R.id.theme_engine_hour_dock_arrowcolor);
        View folderBackgroundToggle = findViewById(R.id.theme_engine_hour_folder_background);
        View folderBackgroundTextToggle = findViewById(R.id.theme_engine_hour_folder_textcolor);

        // Zero-pads single digits: hour 7 gives "07:00" and hour 14 gives "14:00".
        if(mHour != -1) {
            String hourFormatted;
            if (hour < 10) {
                hourFormatted = "0" + String.valueOf(hour) + ":00";
            } else {
                hourFormatted = String.valueOf(hour) + ":00";
            }
            themeHour.setText(hourFormatted);
            themeHour.setOnClickListener(this);
            // Starts collapsed. Hidden directly, not through collapse(): rows are set up off the
            // UI thread, which has no looper to run an animation.
            mExpandableContainer.setVisibility(View.GONE);

            // Without prime the label is tinted as a locked marker, and onClick shows the prime
            // dialog instead of expanding.
            if(!havePrime()) {
                themeHour.setTextColor(getResources().getColor(R.color.uninstall_target_hover_tint));
            }
        } else {
            // The general row gets no label click listener and keeps whatever visibility its
            // layout gives the container.
            themeHour.setText(getContext().getString(R.string.settings_button_text));
        }

        // Any failure here, such as a null or unparsable URI, a missing file, or a decode that
        // returns null and so fails at setBounds, drops to the system-wallpaper fallback below.
        try {
            if(sWallpaperDrawables.get(themeModel.wallpaperUri) != null) {
                setNewWorkspaceWallpaper(sWallpaperDrawables.get(themeModel.wallpaperUri));
            } else {
                InputStream inputStream = getContext().getContentResolver().openInputStream(Uri.parse(themeModel.wallpaperUri));
                Drawable drawable = Drawable.createFromStream(inputStream, themeModel.wallpaperUri);
                inputStream.close();
                // The preview is bounded to a square of pxFromDp(120) on each side, the same size
                // used for the system-wallpaper fallback.
                drawable.setBounds(new Rect(0, 0, Utilities.pxFromDp(120, getResources().getDisplayMetrics()), Utilities.pxFromDp(120, getResources().getDisplayMetrics())));
                // Cached under the exact URI string, so rows sharing a wallpaper decode it only
                // once while the entry survives.
                sWallpaperDrawables.put(themeModel.wallpaperUri, drawable);
                setNewWorkspaceWallpaper(drawable);
            }
        } catch (Exception e) {
            // The system wallpaper is read once and reused by later rows whose own wallpaper
            // fails.
            if(sWallpaperDrawables.get("default_wallpaper") != null) {
                setNewWorkspaceWallpaper(sWallpaperDrawables.get("default_wallpaper"));
            } else {
                // The system wallpaper may be missing (null), unreadable without the storage
                // permission, or the wallpaper service absent: the preview then stays empty.
                try {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(getContext());
                    Drawable drawable = wallpaperManager.getDrawable();
                    drawable.setBounds(new Rect(0, 0, Utilities.pxFromDp(120, getResources().getDisplayMetrics()), Utilities.pxFromDp(120, getResources().getDisplayMetrics())));
                    sWallpaperDrawables.put("default_wallpaper", drawable);
                    setNewWorkspaceWallpaper(drawable);
                } catch (RuntimeException | LinkageError noWallpaper) {
                    // Passing null clears the preview circle instead of leaving a stale image.
                    setNewWorkspaceWallpaper(null);
                }
            }
        }

        setNewWorkspaceTextColor(themeModel.workspaceTextColor);
        setNewAllAppsColor(themeModel.allAppsColor);
        setNewAllAppsTextColor(themeModel.allAppsTextColor);

        // Three routes fall back to the plain dock color: no image URI, no read permission, or a
        // URI that yields no drawable.
        if(themeModel.hotseatBackgroundUri.isEmpty()) {
            setNewDockColor(themeModel.hotseatColor);
        } else {
            if(!Utilities.hasReadPermissions(getContext())) {
                setNewDockColor(themeModel.hotseatColor);
            } else {
                Drawable hotseatBackground = Utilities.drawableFromUri(getContext(), themeModel.hotseatBackgroundUri);
                if(hotseatBackground != null) {
                    setNewDockBackgroundImage(hotseatBackground);
                } else {
                    setNewDockColor(themeModel.hotseatColor);
                }
            }
        }
        setNewDockTextColor(themeModel.hotseatTextColor);
        setNewDockArrowColor(themeModel.arrowColor);

        setNewFolderColor(themeModel.folderColor);
        setNewFolderTextColor(themeModel.folderTextColor);

        // Every swatch routes to onClick, which picks the action by view id.
        wallpaperToggle.setOnClickListener(this);
        workspaceTextColorToggle.setOnClickListener(this);
        allappsBackgroundToggle.setOnClickListener(this);
        allappsTextToggle.setOnClickListener(this);
        hotseatBackgroundToggle.setOnClickListener(this);
        hotseatTextToggle.setOnClickListener(this);
        hotseatArrowColor.setOnClickListener(this);
        folderBackgroundToggle.setOnClickListener(this);
        folderBackgroundTextToggle.setOnClickListener(this);
    }

    /**
     * The listener triggers haptic feedback on the initial press only; masking with ACTION_MASK
     * strips the pointer-index bits so multi-touch downs still match. Returning false leaves the
     * event unconsumed, so the view's click handling still runs.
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

    @Override
    public void onClick(View v) {
        // Each case either opens a picker or hands off to ThemeEngineActivity; no case edits the
        // model directly outside a picker callback.
        switch (v.getId()) {
            case R.id.theme_engine_hour_label:
                // The break leaves mExpanded untouched, so the toggle state stays in step with the
                // container.
                if(!havePrime()) {
                    SettingsBaseActivity.showPrimeDialog(getContext());
                    break;
                }
                if(mExpanded) {
                    collapse();
                } else {
                    expand();
                }
                // The flag flips as soon as the animation starts, not when it ends, so a second
                // tap mid-animation starts the opposite animation from the current height.
                mExpanded = !mExpanded;
                break;
            case R.id.theme_engine_hour_workspace_wallpaper:
                // The picked image is handled by the activity; if the context is not that
                // activity, the tap does nothing.
                if(getContext() instanceof ThemeEngineActivity) {
                    ((ThemeEngineActivity)getContext()).requestImagePickForHour(mHour);
                }
                break;
            case R.id.theme_engine_hour_workspace_textcolor:
                // The picker opens on the row's current color, and the id returned by show() is
                // what the listener is registered against. The same pattern repeats in each color
                // case below.
                int workspaceTextColorId = new ColorPickerDialog(getContext(), getRowThemeModel().workspaceTextColor, true).show();
                SetColorPickerListenerEvent.setListener(workspaceTextColorId, new ColorPickerListener() {
                    @Override
                    public void onDialogClosing() {

                    }

                    @Override
                    public void onColorChanged(int color) {
                        // The provider is written first; hour rows then repaint their own swatch,
                        // while the general row leaves its preview to the activity's matching
                        // setter.
                        ThemeProvider.getInstance().setWorkspaceTextColor(getContext(), mHour, color);
                        if(mHour != -1) {
                            setNewWorkspaceTextColor(color);
                        } else {
                            if(getContext() instanceof ThemeEngineActivity) {
                                ((ThemeEngineActivity)getContext()).setWorkspaceTextColor(color);
                            }
                        }
                    }
                });
                break;
            case R.id.theme_engine_hour_app_background:
                // Starts from the row model's all-apps background color.
                int hourAllAppsId = new ColorPickerDialog(getContext(), getRowThemeModel().allAppsColor, true).show();
                SetColorPickerListenerEvent.setListener(hourAllAppsId, new ColorPickerListener() {
                    @Override
                    public void onDialogClosing() {
                    }

                    @Override
                    public void onColorChanged(int color) {
                        // Stores the all-apps color for this hour, or for the general row when
                        // mHour is -1.
                        ThemeProvider.getInstance().setAllAppsColor(getContext(), mHour, color);
                        if(mHour != -1) {
                            setNewAllAppsColor(color);
                        } else {
                            if(getContext() instanceof ThemeEngineActivity) {
                                ((ThemeEngineActivity)getContext()).setAllAppsColor(color);
                            }
                        }
                    }
                });
                break;
            case R.id.theme_engine_hour_app_textcolor:
                // Starts from the row model's all-apps text color.
                int hourAllAppsTextId = new ColorPickerDialog(getContext(), getRowThemeModel().allAppsTextColor, true).show();
                SetColorPickerListenerEvent.setListener(hourAllAppsTextId, new ColorPickerListener() {
                    @Override
                    public void onDialogClosing() {
                    }

                    @Override
                    public void onColorChanged(int color) {
                        // Stores the all-apps text color, then repaints or forwards as above.
                        ThemeProvider.getInstance().setAllAppsTextColor(getContext(), mHour, color);
                        if(mHour != -1) {
                            setNewAllAppsTextColor(color);
                        } else {
                            if(getContext() instanceof ThemeEngineActivity) {
                                ((ThemeEngineActivity)getContext()).setAllAppsTextColor(color);
                            }
                        }
                    }
                });
                break;
            case R.id.theme_engine_hour_dock_background:
                // The item order is what the index switch below relies on: 0 picks an image, 1
                // picks a color.
                String[] dockBackgroundItems = {getContext().getString(R.string.pick_image), getContext().getString(R.string.select_color)};

                new AlertDialog.Builder(getContext())
                        .setTitle(getContext().getString(R.string.background))
                        .setItems(dockBackgroundItems, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // i is the tapped item's index in dockBackgroundItems.
                                switch (i) {
                                    case 0:
                                        if(getContext() instanceof ThemeEngineActivity) {
                                            ((ThemeEngineActivity)getContext()).requestImagePickForDockBackgroundHour(mHour);
                                        }
                                        break;
                                    case 1:
                                        // The dock color picker opens from the item dialog, so it
                                        // starts from the model's stored dock color even when the
                                        // swatch shows an image.
                                        int dockColorId = new ColorPickerDialog(getContext(), getRowThemeModel().hotseatColor, true).show();
                                        SetColorPickerListenerEvent.setListener(dockColorId, new ColorPickerListener() {
                                            @Override
                                            public void onDialogClosing() {
                                            }

                                            @Override
                                            public void onColorChanged(int color) {
                                                // A chosen color goes to ThemeProvider's dock color;
                                                // for hour rows setNewDockColor then replaces any
                                                // image shown in the same swatch.
                                                ThemeProvider.getInstance().setDockColor(getContext(), mHour, color);
                                                if (mHour != -1) {
                                                    setNewDockColor(color);
                                                } else {
                                                    if (getContext() instanceof ThemeEngineActivity) {
                                                        ((ThemeEngineActivity) getContext()).setDockColor(color);
                                                    }
                                                }
                                            }
                                        });
                                        break;
                                }
                                // The item dialog is dismissed for either choice; the picker or
                                // image request opened above carries on by itself.
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(getContext().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        })
                        .show();
                break;
                case R.id.theme_engine_hour_dock_textcolor:
                    // Starts from the row model's dock text color.
                    int dockTextColorId = new ColorPickerDialog(getContext(), getRowThemeModel().hotseatTextColor, true).show();
                    SetColorPickerListenerEvent.setListener(dockTextColorId, new ColorPickerListener() {
                        @Override
                        public void onDialogClosing() {
                        }

                        @Override
                        public void onColorChanged(int color) {
                            // Stores the dock text color, then repaints or forwards as above.
                            ThemeProvider.getInstance().setDockTextColor(getContext(), mHour, color);
                            if(mHour != -1) {
                                setNewDockTextColor(color);
                            } else {
                                if(getContext() instanceof ThemeEngineActivity) {
                                    ((ThemeEngineActivity)getContext()).setDockTextColor(color);
                                }
                            }
                        }
                    });
                    break;
                case R.id.theme_engine_hour_dock_arrowcolor:
                    // Starts from the row model's arrow color.
                    int dockArrowColorId = new ColorPickerDialog(getContext(), getRowThemeModel().arrowColor, true).show();
                    SetColorPickerListenerEvent.setListener(dockArrowColorId, new ColorPickerListener() {
                        @Override
                        public void onDialogClosing() {
                        }

                        @Override
                        public void onColorChanged(int color) {
                            // Stores the arrow color, then repaints or forwards as above.
                            ThemeProvider.getInstance().setArrowColor(getContext(), mHour, color);
                            if(mHour != -1) {
                                setNewDockArrowColor(color);
                            } else {
                                if(getContext() instanceof ThemeEngineActivity) {
                                    ((ThemeEngineActivity)getContext()).setDockArrowColor(color);
                                }
                            }
                        }
                    });
                break;
                case R.id.theme_engine_hour_folder_background:
                    // Starts from the row model's folder background color.
                    int folderBackgroundId = new ColorPickerDialog(getContext(), getRowThemeModel().folderColor, true).show();
                    SetColorPickerListenerEvent.setListener(folderBackgroundId, new ColorPickerListener() {
                        @Override
                        public void onDialogClosing() {
                        }

                        @Override
                        public void onColorChanged(int color) {
                            // Stores the folder color, then repaints or forwards as above.
                            ThemeProvider.getInstance().setFolderColor(getContext(), mHour, color);
                            if(mHour != -1) {
                                setNewFolderColor(color);
                            } else {
                                if(getContext() instanceof ThemeEngineActivity) {
                                    ((ThemeEngineActivity)getContext()).setFolderColor(color);
                                }
                            }
                        }
                    });
                break;
                case R.id.theme_engine_hour_folder_textcolor:
                    // Starts from the row model's folder text color.
                    int folderTextColorId = new ColorPickerDialog(getContext(), getRowThemeModel().folderTextColor, true).show();
                    SetColorPickerListenerEvent.setListener(folderTextColorId, new ColorPickerListener() {
                        @Override
                        public void onDialogClosing() {
                        }

                        @Override
                        public void onColorChanged(int color) {
                            // Stores the folder text color, then repaints or forwards as above.
                            ThemeProvider.getInstance().setFolderTextColor(getContext(), mHour, color);
                            if(mHour != -1) {
                                setNewFolderTextColor(color);
                            } else {
                                if(getContext() instanceof ThemeEngineActivity) {
                                    ((ThemeEngineActivity)getContext()).setFolderTextColor(color);
                                }
                            }
                        }
                    });
                break;
        }
    }

    /**
     * The model this row shows and its pickers start from: the hour's own, or the current hour's
     * for the general row.
     */
    private ThemeProvider.ThemeModel getRowThemeModel() {
        return mHour == -1 ? ThemeProvider.getInstance().getThemeModel(getContext())
                : ThemeProvider.getInstance().getThemeModel(getContext(), mHour);
    }

    /**
     * Each setter looks its preview view up again on every call; a null drawable clears the
     * circle.
     */
    public void setNewWorkspaceWallpaper(Drawable wallpaper) {
        CircleImageView previewView = findViewById(R.id.theme_engine_hour_workspace_wallpaper_preview);
        previewView.setImageDrawable(wallpaper);
    }

    public void setNewWorkspaceTextColor(int newColor) {
        CircleImageView previewView = findViewById(R.id.theme_engine_hour_workspace_textcolor_preview);
        previewView.setImageDrawable(new ColorDrawable(newColor));
    }

    /**
     * Shares its preview view with setNewDockColor, so whichever of the two runs last decides what
     * the dock swatch shows.
     */
    public void setNewDockBackgroundImage(Drawable image) {
        CircleImageView previewView = findViewById(R.id.theme_engine_hour_dock_background_preview);
        previewView.setImageDrawable(image);
    }

    /**
     * Wraps the color in a ColorDrawable so it fills the circle like an image would.
     */
    public void setNewDockColor(int newColor) {
        CircleImageView previewView = findViewById(R.id.theme_engine_hour_dock_background_preview);
        previewView.setImageDrawable(new ColorDrawable(newColor));
    }

    public void setNewDockTextColor(int newColor) {
        CircleImageView previewView = findViewById(R.id.theme_engine_hour_dock_textcolor_preview);
        previewView.setImageDrawable(new ColorDrawable(newColor));
    }

    public void setNewDockArrowColor(int newColor) {
        CircleImageView previewView = findViewById(R.id.theme_engine_hour_dock_arrowcolor_preview);
        previewView.setImageDrawable(new ColorDrawable(newColor));
    }

    public void setNewAllAppsColor(int newColor) {
        CircleImageView previewView = findViewById(R.id.theme_engine_hour_app_background_preview);
        previewView.setImageDrawable(new ColorDrawable(newColor));
    }

    public void setNewAllAppsTextColor(int newColor) {
        CircleImageView previewView = findViewById(R.id.theme_engine_hour_app_textcolor_preview);
        previewView.setImageDrawable(new ColorDrawable(newColor));
    }

    public void setNewFolderColor(int newColor) {
        CircleImageView previewView = findViewById(R.id.theme_engine_hour_folder_preview);
        previewView.setImageDrawable(new ColorDrawable(newColor));
    }

    public void setNewFolderTextColor(int newColor) {
        CircleImageView previewView = findViewById(R.id.theme_engine_hour_folder_textcolor_preview);
        previewView.setImageDrawable(new ColorDrawable(newColor));
    }

    /**
     * Measures the container's full height, shrinks it to 1 px, makes it visible and grows it
     * linearly to that height.
     */
    public void expand() {
        mExpandableContainer.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        final int targetHeight = mExpandableContainer.getMeasuredHeight();
        mExpandableContainer.getLayoutParams().height = 1;
        mExpandableContainer.setVisibility(View.VISIBLE);
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height becomes WRAP_CONTENT rather than the measured
                // number, so later content changes still resize the container.
                mExpandableContainer.getLayoutParams().height = interpolatedTime == 1
                        ? LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                mExpandableContainer.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Duration is one millisecond per dp of height: 600 px at density 3.0 is 200 dp, so the
        // animation takes 200 ms.
        anim.setDuration((int) (targetHeight / getContext().getResources().getDisplayMetrics().density));
        mExpandableContainer.startAnimation(anim);
    }

    public void collapse() {
        // Uses the last measured height, which is the expanded size after a completed expand.
        final int initialHeight = mExpandableContainer.getMeasuredHeight();
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame hides the container rather than setting height 0; the layout
                // params keep the previous frame's height, which the next expand overwrites with
                // 1.
                if(interpolatedTime == 1){
                    mExpandableContainer.setVisibility(View.GONE);
                }else{
                    // Height shrinks linearly: 600 px at interpolatedTime 0.5 becomes 600 - 300 =
                    // 300 px.
                    mExpandableContainer.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    mExpandableContainer.requestLayout();
                }
            }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Uses the same one-millisecond-per-dp rule as expand, so both directions take the same
        // time for the same height.
        anim.setDuration((int) (initialHeight / getContext().getResources().getDisplayMetrics().density));
        mExpandableContainer.startAnimation(anim);
    }

    private boolean havePrime() {
        // Any count above zero counts as prime; zero or a negative value locks the hour rows.
        return SettingsProvider.getInstance().getMiscSettings(getContext()).havePrime(getContext()) > 0;
    }
}
