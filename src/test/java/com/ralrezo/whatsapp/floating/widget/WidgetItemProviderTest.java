/*
 * Follows the items widget from configuration to tap. Id 11 is bound to WidgetItemProvider,
 * FW_ConfigWidget_Items runs with that id, and an update broadcast makes the shadow
 * AppWidgetManager inflate the host view for it. The host is then measured and laid out so the
 * StackView builds its frames. tap renders a tile into the front frame, clicks it and idles the
 * main looper, so each started activity is recorded before the next tap. The order holds
 * throughout: configure, update, lay out, then tap.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RemoteViews;

import com.ralrezo.whatsapp.floating.FW_Intents;
import com.ralrezo.whatsapp.floating.MainActivity;
import com.ralrezo.whatsapp.floating.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetItemProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Job 17: the configured items widget stacks its tiles; the app tile opens MainActivity, any other its FW_Intents TYPE. */
    @Test
    public void tilesRunTheirActions() {
        // The shadow manager both binds ids to providers and keeps the host view that each update
        // inflates, which getViewFor returns later.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.bindAppWidgetId(11, new ComponentName(app, WidgetItemProvider.class));
        Activity config = Robolectric.buildActivity(FW_ConfigWidget_Items.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 11)).setup().get();
        // A RESULT_OK result that carries the same id is what tells the host the widget was
        // placed.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(11, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        new WidgetItemProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 11 }));
        View host = widgets.getViewFor(11);
        // Without measure and layout the stack has no child frames, so the front frame that tap
        // reads would not exist.
        host.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        host.layout(0, 0, 480, 800);
        AdapterView<?> stack = host.findViewById(R.id.stack_view);
        // Eleven tiles. Position 0 is the app tile that opens MainActivity, and position 2 must
        // start FW_Intents with TYPE "SPINNER".
        assertEquals(11, stack.getAdapter().getCount());

        tap(stack, 0);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tap(stack, 2);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FW_Intents.class.getName(), started.getComponent().getClassName());
        assertEquals("SPINNER", started.getStringExtra("TYPE"));
    }

    /** Shows tile position in the stack's front frame, as the host does, and taps it. */
    private void tap(AdapterView<?> stack, int position) {
        // The same front frame is reused for every tap. Its first child is the view each tile's
        // RemoteViews is reapplied onto, whatever the position.
        View frame = stack.getSelectedView();
        // The host's adapter service marks each tile as a collection item before showing it; Robolectric's does not.
        RemoteViews tile = (RemoteViews) stack.getAdapter().getItem(position);
        // With this flag set, the tile's fill-in intent is kept on the view and merged with the
        // stack's pending intent template when the item is clicked.
        tile.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        tile.reapply(app, ((ViewGroup) frame).getChildAt(0));
        // performItemClick returns true only when an item click listener handled it, which here is
        // the template listener the RemoteViews installed.
        assertTrue(stack.performItemClick(frame, position, position));
        // The start is posted to the main looper, so it must run before the test reads
        // getNextStartedActivity.
        shadowOf(app.getMainLooper()).idle();
    }
}
