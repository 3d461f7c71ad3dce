/*
 * Follows the list widget through setup, refresh and a row click against the Messenger store,
 * which is installed before each test. After id 9 is configured, an update broadcast makes
 * WidgetProvider fill listViewWidget with chat names, newest first. A new message for Ana is then
 * inserted and the refresh button clicked, which must move her chat to the top. Her row is
 * rendered and clicked as the host would do it, and FW_Popup must start with her key and name.
 * Views are recreated on every update, so the list is looked up again after each refresh.
 */
package com.ralrezo.whatsapp.floating.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ralrezo.whatsapp.floating.Messenger;
import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.Response;
import com.ralrezo.whatsapp.floating.services.FW_Popup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Messenger.install();
    }

    /**
     * Job 16: the configured list widget shows the recent chats by name, newest first; its refresh
     * button re-runs onUpdate (the list keeps its row template) and a row opens that chat.
     */
    @Test
    public void listsChatsRefreshesAndOpensChat() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // With recreation on, each update inflates a fresh host view. References taken before the
        // refresh go stale, which is why the host and list are fetched again afterwards.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        widgets.bindAppWidgetId(9, new ComponentName(app, WidgetProvider.class));
        Activity config = Robolectric.buildActivity(FW_ConfigWidget_List.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9)).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(9, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        new WidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 9 }));
        ListView list = widgets.getViewFor(9).findViewById(R.id.listViewWidget);
        // Four chats come from the installed store, with "Weekend trip" first and "Ben Ortiz"
        // third before any new message arrives.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Weekend trip", name(list, 0));
        assertEquals("Ben Ortiz", name(list, 2));

        // Robolectric also hands an explicit broadcast to other receivers whose filter takes its action; Android does not.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver instanceof WidgetItemProvider) {
                app.unregisterReceiver(receiver.broadcastReceiver);
            }
        }
        // The new message makes Ana's chat the newest, so after the refresh it must sit at
        // position 0 ahead of "Weekend trip".
        Response.prcInsertMensaje("34600111222@s.whatsapp.net", "Back home", app, false);
        widgets.getViewFor(9).findViewById(R.id.img_chat_refresh).performClick();
        // The refresh button's click goes out as a broadcast. Idling the main looper delivers it
        // and runs the update before the list is read again.
        shadowOf(app.getMainLooper()).idle();
        View host = widgets.getViewFor(9);
        list = host.findViewById(R.id.listViewWidget);
        assertEquals("Ana Lopez", name(list, 0));

        // Layout gives the list its child rows. Without it, getChildAt(0) returns null and there
        // is no view to reapply the row onto.
        host.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        host.layout(0, 0, 480, 800);
        View rowView = list.getChildAt(0);
        // The host's adapter service marks each row as a collection item before showing it; Robolectric's does not.
        RemoteViews row = (RemoteViews) list.getAdapter().getItem(0);
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        row.reapply(app, rowView);
        assertTrue("the refreshed list keeps the row click template", list.performItemClick(rowView, 0, 0));
        // The popup service start is posted, so the looper must be idled before
        // getNextStartedService can see it.
        shadowOf(app.getMainLooper()).idle();
        Intent popup = shadowOf(app).getNextStartedService();
        assertEquals(FW_Popup.class.getName(), popup.getComponent().getClassName());
        assertEquals("34600111222@s.whatsapp.net", popup.getStringExtra(FW_Popup.INTENT_KEY));
        assertEquals("Ana Lopez", popup.getStringExtra(FW_Popup.INTENT_NAME));
    }

    /**
     * Builds a detached row through the adapter's getView, with no view to reuse, and reads its
     * item_widget_name text. This works before the list has been laid out.
     */
    private static String name(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.item_widget_name)).getText().toString();
    }
}
