/*
 * Builds each items widget as a stack view whose rows come from WidgetItemService, then turns the
 * tiles' click broadcasts into activity launches. onUpdate wires the adapter, the empty view and
 * one shared click template for every id. onReceive catches ACTION_ITEM, reads the key a tile
 * filled in, and opens MainActivity or FW_Intents with that key.
 */
package com.ralrezo.whatsapp.floating.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.ralrezo.whatsapp.floating.FW_Intents;
import com.ralrezo.whatsapp.floating.MainActivity;
import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.statics.S;

/**
 * Provider for the items widget: a stack of action tiles served by WidgetItemService. A tapped
 * tile broadcasts back here with its key in EXTRA_ITEM, and the key picks the action.
 */
public class WidgetItemProvider extends AppWidgetProvider {

    public static final String ACTION_ITEM = "com.ralrezo.whatsapp.floating.widget.ACTION_ITEM";
    /**
     * Same key that StackRemoteViewsFactory puts in each tile's fill-in intent.
     */
    public static final String EXTRA_ITEM = "com.ralrezo.whatsapp.floating.widget.EXTRA_ITEM";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only this provider's tile broadcast is handled here. A null intent or any other action
        // goes straight to the base class.
        if (intent != null && ACTION_ITEM.equals(intent.getAction())) {

            String vsKey = intent.getStringExtra(EXTRA_ITEM);

            // A broadcast without a key starts nothing.
            if (vsKey != null) {
                Intent voIntent;
                // "FW" is the app tile; every other key is a TYPE that FW_Intents handles.
                if (vsKey.equals("FW")) {
                    voIntent = new Intent(context, MainActivity.class);
                } else {
                    voIntent = new Intent(context, FW_Intents.class);
                    voIntent.putExtra(S.FW_INTENTS_KEY, vsKey);
                }
                // A broadcast receiver's context has no task of its own, so the activity needs a
                // new one.
                voIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(voIntent);
            }
        }

        // Called in every case so that update, delete and enable broadcasts still reach onUpdate
        // and the other callbacks.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        for (int i = 0; i < appWidgetIds.length; i++) {

            RemoteViews remoteViews = new RemoteViews(
                    context.getPackageName(), R.layout.widget_list_items);

            Intent svcIntent = new Intent(context, WidgetItemService.class);
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Data built from the intent itself keeps each widget's adapter intent distinct
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

            remoteViews.setRemoteAdapter(appWidgetIds[i], R.id.stack_view, svcIntent);
            // The host shows this view while the adapter has no rows.
            remoteViews.setEmptyView(R.id.stack_view, R.id.empty_view);

            // Tiles fill in EXTRA_ITEM on this template, which broadcasts back to this provider.
            Intent voIntent = new Intent(context, WidgetItemProvider.class);
            voIntent.setAction(ACTION_ITEM);
            // Request code 0 and an identical intent for every widget id give one shared
            // PendingIntent. That is enough because the filled-in key alone decides the action.
            PendingIntent pending = PendingIntent.getBroadcast(context, 0, voIntent, 0);
            remoteViews.setPendingIntentTemplate(R.id.stack_view, pending);

            // Replaces the whole layout for this id, so the adapter, empty view and template must
            // all be set before this call.
            appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
