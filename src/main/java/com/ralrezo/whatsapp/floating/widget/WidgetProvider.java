/*
 * Drives the chat list widget. onUpdate builds each widget's layout through updateWidgetListView,
 * binding the list to WidgetService and wiring refresh and configuration buttons, then sets the
 * click template that ListProvider's row fill-ins complete. A refresh tap broadcasts an action of
 * the form GerUPDATE_<id>. onReceive then sets the shared UPDATEWIDGET flag, rebinds that widget's
 * adapter, and broadcasts ACTION_APPWIDGET_UPDATE for every widget of this provider. onDeleted
 * restores the free-widget allowance for non-PRO users.
 */
package com.ralrezo.whatsapp.floating.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.ralrezo.whatsapp.floating.FW_Intents;
import com.ralrezo.whatsapp.floating.FW_Receiver;
import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.Ralrezo;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;

import java.util.Random;

public class WidgetProvider extends AppWidgetProvider {


    /**
     * Static, so it is visible to ListProvider in the same process; it is set true on refresh and
     * reset by ListProvider.getLoadingView once the reload starts.
     */
    public static boolean UPDATEWIDGET = false;

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        // Only non-PRO users get the flag restored, which lets FW_ConfigWidget_List accept one
        // more free widget.
        if (!Ralrezo.isPRO(context)) {
            SP.setSharedBoolean(context, S.SHARED_FILE_SETTINGS, S.SHARED_KEY_FREE_WIDGET, true);

        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        if (intent != null)
            if (intent.getAction().contains("GerUPDATE_")) {


                UPDATEWIDGET = true;

                // For an action such as GerUPDATE_42 the split gives GerUPDATE and 42, so
                // psParts[1] is the widget id; a non-numeric suffix makes parseInt throw.
                String[] psParts = intent.getAction().split("_");

                int appWidgetId = Integer.parseInt(psParts[1]);

                RemoteViews rViews = new RemoteViews(context.getPackageName(), R.layout.widget_list_layout);

                Intent svcIntent = new Intent(context, WidgetService.class);

                // A random data Uri, between 2 and 10000000, makes this adapter intent unequal to
                // the previous one, so the host binds it as a new adapter rather than reusing the
                // cached one.
                svcIntent.setData(Uri.fromParts("content", String.valueOf(new Random().nextInt(9999999) + 2), null));
                svcIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                svcIntent.setAction("GerUPDATE_" + appWidgetId);
                svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);


                rViews.setRemoteAdapter(appWidgetId, R.id.listViewWidget, svcIntent);

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                appWidgetManager.updateAppWidget(appWidgetId, rViews);


                // After rebinding, an update broadcast listing every widget of this provider
                // re-runs onUpdate, which rebuilds each layout and reapplies the click template.
                Intent updateIntent = new Intent(context, WidgetProvider.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

                ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

                context.sendBroadcast(updateIntent);
            }


        // Reached for every intent, so standard widget actions such as update and delete are still
        // dispatched to the callbacks in this class.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        final int N = appWidgetIds.length;
        PendingIntent pending = null;
        for (int i = 0; i < N; i++) {

            RemoteViews remoteViews = updateWidgetListView(context,
                    appWidgetIds[i]);

            // PRO users get a broadcast template to FW_Receiver with action WIDGET_MSG. Non-PRO
            // users get an activity template to FW_Intents, and their configuration button is
            // hidden.
            if (Ralrezo.isPRO(context)) {

                Intent intent = new Intent(context, FW_Receiver.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setAction(S.WIDGET_MSG);
                // Request code 0 with FLAG_UPDATE_CURRENT means every widget shares one pending
                // intent per target, refreshed on each pass of the loop.
                pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


            } else {
                Intent intent = new Intent(context, FW_Intents.class);
                intent.putExtra(S.FW_INTENTS_KEY, S.FW_INTENTS_KEY_MSG);
                pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                remoteViews.setViewVisibility(R.id.img_chat_config, View.GONE);
            }


            // Set the PendingIntent template for the list items
            remoteViews.setPendingIntentTemplate(R.id.listViewWidget, pending);

            appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);


        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private RemoteViews updateWidgetListView(Context context, int appWidgetId) {
        //which layout to show on widget
        RemoteViews remoteViews = new RemoteViews(
                context.getPackageName(), R.layout.widget_list_layout);

        //RemoteViews Service needed to provide adapter for ListView
        Intent svcIntent = new Intent(context, WidgetService.class);

        //passing app widget id to that RemoteViews Service
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);


        Intent intent = new Intent(context, WidgetProvider.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.setAction("GerUPDATE_" + appWidgetId);
        // Each widget's refresh intent differs by its action, so the shared request code 0 does
        // not merge them; FLAG_CANCEL_CURRENT replaces any earlier intent for the same widget.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.img_chat_refresh, pending);

        Intent configIntent = new Intent(context, FW_Intents.class);
        configIntent.putExtra(S.FW_INTENTS_KEY, S.FW_INTENTS_KEY_CONFIG_WIDGET);
        configIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every widget's configuration button opens FW_Intents with the CONFIG_WIDGET key through
        // the same pending intent.
        PendingIntent configPending = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.img_chat_config, configPending);


        // Data built from the intent itself keeps each widget's adapter intent distinct
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(appWidgetId, R.id.listViewWidget, svcIntent);


        // empty_view is shown in place of the list whenever the adapter has no rows, for example
        // after a failed database load.
        remoteViews.setEmptyView(R.id.listViewWidget, R.id.empty_view);
        return remoteViews;
    }
}
