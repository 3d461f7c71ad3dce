/*
 * Takes a shortcut widget from configuration to tap in one test. The configure activity is
 * launched for widget id 7, a row is picked, and the stored choice and the activity result are
 * checked. A system update for ids 7 and 8 is then replayed through FW_Receiver, and the rebuilt
 * icon is tapped. Each step relies on the preferences and shadow widget state the previous step
 * left.
 */
package com.ralrezo.whatsapp.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;

import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class FW_ConfigWidgetTest {

    /**
     * Job 15: the launcher configures a shortcut widget; the chosen "clean" row is stored and wired, given again on
     * the system's update, and a tap on the widget clears the counts.
     */
    @Test
    public void chosenActionIsStoredWiredAndRuns() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The id must already be bound to FW_Receiver, as a launcher binds it when placing the
        // widget.
        widgets.bindAppWidgetId(7, new ComponentName(app, FW_Receiver.class));
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        Activity activity = Robolectric.buildActivity(FW_ConfigWidget.class, configure).setup().get();

        ListView list = activity.findViewById(R.id.lst_shortcuts);
        // The test expects position 5 to be the row that stores FW_WID_CLEAN. Reordering the
        // shortcut list changes which action gets stored.
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);

        assertEquals("FW_WID_CLEAN", SP.getSharedString(app, "FW_WIDGETS", "7", null));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(activity.isFinishing());

        // After a reboot the host shows the initial layout, and the system asks the widget's provider for its views again.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // Puts the bare initial layout back, so the icon checked below can only come from
        // FW_Receiver's own update.
        AppWidgetManager.getInstance(app).updateAppWidget(7, new RemoteViews(app.getPackageName(), R.layout.widget_layout));
        widgets.bindAppWidgetId(8, new ComponentName(app, FW_Receiver.class)); // placed, not configured yet
        new FW_Receiver().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 7, 8 }));
        // A placed but unconfigured widget is left without views rather than given a default.
        assertNull(widgets.getViewFor(8));
        ImageView icon = widgets.getViewFor(7).findViewById(R.id.img_widget);
        assertEquals(R.drawable.fw_clean, shadowOf(icon.getDrawable()).getCreatedFromResId());

        SP.setSharedInt(app, S.SHARED_FILE_CLEAN, "34600111222@s.whatsapp.net", 3);
        icon.performClick();
        // Runs whatever the click queued on the main looper before the count is read.
        shadowOf(app.getMainLooper()).idle();
        assertEquals(0, SP.getSharedint(app, S.SHARED_FILE_CLEAN, "34600111222@s.whatsapp.net", 0));
    }
}
