/*
 * Configuration screen shown when a clock widget is placed: it reads the widget id from the
 * launching intent, lets the user pick background, clock text and date text colors, and lets them
 * toggle the date line, mirroring each choice live on an in-layout preview. Each picked color is
 * kept as the Integer tag of its small circle preview, so those tags are the only state carried
 * between picker callbacks and the save click. Saving writes the tagged colors and the date flag
 * under keys prefixed with the widget id, redraws the widget through ClockWidget.updateAppWidget
 * and returns RESULT_OK.
 */
package mesh.com.meshui.ui.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextClock;

import com.onegravity.colorpicker.ColorPickerListener;
import com.onegravity.colorpicker.SetColorPickerListenerEvent;

import de.hdodenhof.circleimageview.CircleImageView;

import mesh.com.meshui.R;
import mesh.com.meshui.ui.libs.ColorPickerDialogNoAppCompact;
import mesh.com.meshui.ui.settings.SettingsBaseActivity;
import mesh.com.meshui.ui.settings.SettingsProvider;

public class ClockConfigurationActivity extends SettingsBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	private View mClockBackgroundToggle;
	private View mClockTextColorToggle;
	private View mClockDateTextColorToggle;

	private View mSaveToggle;

	/**
	 * Each circle shows its color as a ColorDrawable and, once the user has picked a color, also
	 * holds it as its tag; a null tag means nothing was picked for that setting.
	 */
	private CircleImageView mClockBackgroundPreview;
	private CircleImageView mClockTextColorPreview;
	private CircleImageView mClockDateTextColorPreview;

	/**
	 * Stays INVALID_APPWIDGET_ID unless the launching intent carries EXTRA_APPWIDGET_ID; every
	 * preference key is built from it, so widget 7 stores "7_background", "7_textcolor",
	 * "7_datetextcolor" and "7_withdate".
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	private FrameLayout mClockPreviewContainer;
	private TextClock mClockPreview;
	private TextClock mDatePreview;

	private Switch mClockDateToggle;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set the result to CANCELED.  This will cause the widget host to cancel
		// out of the widget placement if the user presses the back button.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.clock_widget_configufation);

		Intent intent = getIntent();
		Bundle            extras = intent.getExtras();

		if (extras != null)
		{
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// Without a valid widget id the activity finishes, leaving the RESULT_CANCELED set above
		// as its result.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
		{
			finish();
		}

		mClockPreviewContainer = findViewById(R.id.clock_widget_preview_container);
		mClockPreview			= findViewById(R.id.clock_widget_clock);
		mDatePreview			= findViewById(R.id.clock_widget_date);

		mClockBackgroundToggle			= findViewById(R.id.clock_background_toggle);
		mClockTextColorToggle			= findViewById(R.id.clock_text_color_toggle);
		mClockDateTextColorToggle		= findViewById(R.id.clock_date_text_color_toggle);

		mClockBackgroundPreview			= findViewById(R.id.clock_background_preview);
		mClockTextColorPreview			= findViewById(R.id.clock_text_color_preview);
		mClockDateTextColorPreview  	= findViewById(R.id.clock_date_text_color_preview);

		mClockDateToggle				= findViewById(R.id.clock_widget_date_toggle);

		mSaveToggle = findViewById(R.id.clock_configuration_save);

		// These start values match the defaults ClockWidget.updateAppWidget falls back to, so an
		// untouched preview looks like the widget will; no tag is set here, so untouched colors
		// are not saved.
		mClockBackgroundPreview.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		mClockTextColorPreview.setImageDrawable(new ColorDrawable(Color.WHITE));
		mClockDateTextColorPreview.setImageDrawable(new ColorDrawable(Color.WHITE));

		mClockBackgroundToggle.setOnClickListener(this);
		mClockTextColorToggle.setOnClickListener(this);
		mClockDateTextColorToggle.setOnClickListener(this);
		mSaveToggle.setOnClickListener(this);

		// The switch only changes the preview; its checked state is read again at save time.
		mClockDateToggle.setOnCheckedChangeListener(this);

		setHapticFeedback(mClockBackgroundToggle);
		setHapticFeedback(mClockTextColorToggle);
		setHapticFeedback(mClockDateTextColorToggle);
	}

	/**
	 * Draws the widget right away from the stored preferences, because a host that launches a
	 * configuration activity does not send onUpdate for the newly added widget; only then does it
	 * close with RESULT_OK.
	 */
	public void finishAddAppWidget()
	{
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		ClockWidget.updateAppWidget(this, appWidgetManager, mAppWidgetId);

		// Make sure we pass back the original appWidgetId
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		switch (id)
		{
			case R.id.clock_background_toggle:
			{
				// The picker opens at the last picked color, or at transparent when no tag exists
				// yet; the id returned by show() ties the dialog to the listener registered next.
				int color = Color.TRANSPARENT;
				if ((mClockBackgroundPreview.getTag() != null) && (mClockBackgroundPreview.getTag() instanceof Integer))
				{
					color = (int) mClockBackgroundPreview.getTag();
				}

				int dlgId = new ColorPickerDialogNoAppCompact(this, color, true /*show Alpha Slider*/).show();
				SetColorPickerListenerEvent.setListener(dlgId, new ColorPickerListener() {
					@Override
					public void onDialogClosing()
					{

					}

					@Override
					public void onColorChanged(int newColor)
					{
						// new color available
						mClockPreviewContainer.setBackgroundColor(newColor);
						mClockBackgroundPreview.setImageDrawable(new ColorDrawable(newColor));
						mClockBackgroundPreview.setTag(newColor);
					}
				});
				break;
			}

			case R.id.clock_text_color_toggle:
			{
				// Same pattern as the background, starting from white and recoloring only the
				// clock text preview.
				int color = Color.WHITE;
				if ((mClockTextColorPreview.getTag() != null) && (mClockTextColorPreview.getTag() instanceof Integer))
				{
					color = (int) mClockTextColorPreview.getTag();
				}

				int dlgId = new ColorPickerDialogNoAppCompact(this, color, true /*show Alpha Slider*/).show();
				SetColorPickerListenerEvent.setListener(dlgId, new ColorPickerListener() {
					@Override
					public void onDialogClosing()
					{

					}

					@Override
					public void onColorChanged(int newColor)
					{
						// new color available
						mClockPreview.setTextColor(newColor);
						mClockTextColorPreview.setImageDrawable(new ColorDrawable(newColor));
						mClockTextColorPreview.setTag(newColor);
					}
				});
				break;
			}

			case R.id.clock_date_text_color_toggle:
			{
				int color = Color.WHITE;
				if ((mClockDateTextColorPreview.getTag() != null) && (mClockDateTextColorPreview.getTag() instanceof Integer))
				{
					color = (int) mClockDateTextColorPreview.getTag();
				}

				int dlgId = new ColorPickerDialogNoAppCompact(this, color, true /*show Alpha Slider*/).show();
				SetColorPickerListenerEvent.setListener(dlgId, new ColorPickerListener() {
					@Override
					public void onDialogClosing()
					{

					}

					@Override
					public void onColorChanged(int newColor)
					{
						// new color available
						mDatePreview.setTextColor(newColor);
						mClockDateTextColorPreview.setImageDrawable(new ColorDrawable(newColor));
						mClockDateTextColorPreview.setTag(newColor);
					}
				});
				break;
			}

			case R.id.clock_configuration_save:
			{
				SharedPreferences.Editor edit = SettingsProvider.getInstance().getClockWidgetPreferences(this).edit();

				// Only colors the user actually picked are written; a missing key makes
				// ClockWidget.updateAppWidget use its default instead.
				if ((mClockBackgroundPreview.getTag() != null) && (mClockBackgroundPreview.getTag() instanceof Integer))
				{
					edit.putInt(mAppWidgetId + "_background", (int) mClockBackgroundPreview.getTag()).apply();
				}

				if ((mClockTextColorPreview.getTag() != null) && (mClockTextColorPreview.getTag() instanceof Integer))
				{
					edit.putInt(mAppWidgetId + "_textcolor", (int) mClockTextColorPreview.getTag()).apply();
				}

				if ((mClockDateTextColorPreview.getTag() != null) && (mClockDateTextColorPreview.getTag() instanceof Integer))
				{
					edit.putInt(mAppWidgetId + "_datetextcolor", (int) mClockDateTextColorPreview.getTag()).apply();
				}

				// The date flag is always written, as 1 or 0, because the widget treats a missing
				// key as 1 and would otherwise show the date.
				edit.putInt(mAppWidgetId + "_withdate", mClockDateToggle.isChecked() ? 1 : 0).apply();

				edit.apply();
				// Runs after the edits are applied, and apply() updates the in-memory preferences
				// at once, so the redraw reads the new values.
				finishAddAppWidget();
				break;
			}
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
	{
		int id = compoundButton.getId();
		switch (id)
		{
			case R.id.clock_widget_date_toggle:
				// GONE rather than INVISIBLE removes the date line's space, matching how
				// ClockWidget.updateAppWidget hides it on the real widget.
				mDatePreview.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				break;
		}
	}
}
