/*
 * Checks the clock widget's configure, update and delete cycle. The configuration activity stores
 * colours and the date choice for one widget id, an update broadcast draws the widget from those
 * stored values, and deleting the widget removes them again. Robolectric's widget shadow supplies
 * the id and the drawn view.
 */
package mesh.com.meshui;

import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import mesh.com.meshui.ui.widgets.ClockConfigurationActivity;
import mesh.com.meshui.ui.widgets.ClockWidget;

@RunWith(RobolectricTestRunner.class)
public class ClockWidgetTest extends TestSupport {

    @Test
    public void configuredWidgetIsDrawnFromItsKeysUntilDeleted() {
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        // Without a widget id extra the screen finishes at once with a cancelled result.
        ClockConfigurationActivity noId = start(ClockConfigurationActivity.class, configure);
        assertTrue(noId.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noId).getResultCode());

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(ClockWidget.class, R.layout.clock_widget);
        ClockConfigurationActivity config = start(ClockConfigurationActivity.class, configure.putExtra(EXTRA_APPWIDGET_ID, id));
        // Colours are entered as AARRGGBB hex, so 80112233 becomes 0x80112233 with alpha 0x80.
        pickColor(config.findViewById(R.id.clock_background_toggle), "80112233");
        pickColor(config.findViewById(R.id.clock_text_color_toggle), "FF445566");
        pickColor(config.findViewById(R.id.clock_date_text_color_toggle), "FF778899");
        // One click on the date toggle hides the date line, which the drawn widget shows as GONE.
        config.findViewById(R.id.clock_widget_date_toggle).performClick();
        config.findViewById(R.id.clock_configuration_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(EXTRA_APPWIDGET_ID, -1));
        // The save leaves exactly four entries for this widget in the clock_widget store.
        assertEquals(4, prefs("clock_widget").getAll().size());

        // Makes the shadow build the returned view afresh from each update's remote views.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(EXTRA_APPWIDGET_IDS, new int[]{id});
        // The update is sent explicitly to the provider for just this id; idle() then lets it run
        // before the view is read.
        app.sendBroadcast(update.setComponent(new ComponentName(app, ClockWidget.class)));
        idle();
        View widget = widgets.getViewFor(id);
        assertEquals(0x80112233, ((ColorDrawable) widget.findViewById(R.id.clock_container).getBackground()).getColor());
        assertEquals(0xFF445566, ((TextView) widget.findViewById(R.id.clock_textclock)).getCurrentTextColor());
        assertEquals(0xFF778899, ((TextView) widget.findViewById(R.id.date_textclock)).getCurrentTextColor());
        assertEquals(View.GONE, widget.findViewById(R.id.date_textclock).getVisibility());

        // Delivering the deleted action straight to the provider must remove every entry stored
        // for the id.
        widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(EXTRA_APPWIDGET_ID, id));
        assertTrue(prefs("clock_widget").getAll().isEmpty());
    }
}
