/*
 * App widget provider that draws each clock widget from its own id-prefixed color and date
 * preferences and removes those preferences when widgets are deleted. updateAppWidget is shared
 * with the configuration screen, which calls it after saving.
 */
package mesh.com.meshui.ui.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import mesh.com.meshui.R;
import mesh.com.meshui.ui.settings.SettingsProvider;

/**
 * Implementation of App Widget functionality.
 */
public class ClockWidget extends AppWidgetProvider
{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// There may be multiple widgets active, so update all of them
		for (int appWidgetId : appWidgetIds)
		{
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		// Removes the same four id-prefixed keys the configuration screen writes, so no stale
		// settings remain under that id.
		for (int appWidgetId : appWidgetIds)
		{
			SettingsProvider.getInstance().getClockWidgetPreferences(context).edit()
					.remove(appWidgetId + "_background")
					.remove(appWidgetId + "_textcolor")
					.remove(appWidgetId + "_withdate")
					.remove(appWidgetId + "_datetextcolor").apply();

		}

		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * Missing keys fall back to defaults: a widget with no stored settings gets a transparent
	 * background, white clock and date text, and a visible date, since "_withdate" defaults to 1.
	 */
	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
	{
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.clock_widget);

		SharedPreferences preferences = SettingsProvider.getInstance().getClockWidgetPreferences(context);

		int backgroundColor = preferences.getInt(appWidgetId + "_background", Color.TRANSPARENT);
		int textColor = preferences.getInt(appWidgetId + "_textcolor", Color.WHITE);
		int dateTextColor = preferences.getInt(appWidgetId + "_datetextcolor", Color.WHITE);
		boolean withDate = preferences.getInt(appWidgetId + "_withdate", 1) == 1;

		// RemoteViews applies this by calling the container's setBackgroundColor method by name
		// with the stored int.
		views.setInt(R.id.clock_container, "setBackgroundColor", backgroundColor);
		views.setTextColor(R.id.clock_textclock, textColor);
		views.setTextColor(R.id.date_textclock, dateTextColor);

		views.setViewVisibility(R.id.date_textclock, withDate ? View.VISIBLE : View.GONE);

		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
}
