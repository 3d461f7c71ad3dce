/*
 * Feeds the stack widget a fixed set of icon buttons. onCreate fills the list with eleven entries,
 * each pairing a key with a drawable. getViewAt gives each row a fill-in intent whose
 * WidgetItemProvider.EXTRA_ITEM extra holds that entry's key, so the click handler can tell which
 * entry was tapped. The list is cleared in onDestroy.
 */
package com.ralrezo.whatsapp.floating.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.statics.S;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves the fixed icon list for the stack widget; item ids equal positions, which holds because
 * the list only changes in onCreate and onDestroy.
 */
class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private List<WidgetItem> mWidgetItems = new ArrayList<WidgetItem>();
    private Context mContext;

    public StackRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
    }

    /**
     * The order of the adds is the display order; the first entry uses the literal key "FW" rather
     * than a constant from S.
     */
    public void onCreate() {
        mWidgetItems.add(new WidgetItem("FW", R.drawable.ic_launcher));
        mWidgetItems.add(new WidgetItem(S.FW_INTENTS_KEY_SERVICE, R.drawable.fw_service));
        mWidgetItems.add(new WidgetItem(S.FW_INTENTS_KEY_SPINNER, R.drawable.fw_spinner));
        mWidgetItems.add(new WidgetItem(S.FW_INTENTS_KEY_CLEAN, R.drawable.fw_clean));
        mWidgetItems.add(new WidgetItem(S.FW_INTENTS_KEY_PHOTO, R.drawable.fw_camera));
        mWidgetItems.add(new WidgetItem(S.FW_INTENTS_KEY_IMAGEN, R.drawable.fw_gallery));
        mWidgetItems.add(new WidgetItem(S.FW_INTENTS_KEY_GPS, R.drawable.fw_maps));
        mWidgetItems.add(new WidgetItem(S.FW_INTENTS_KEY_AUTORESPONSE, R.drawable.fw_reply));
        mWidgetItems.add(new WidgetItem(S.FW_INTENTS_KEY_AUTORESPONSE_DIALOG, R.drawable.fw_reply_dialog));
        mWidgetItems.add(new WidgetItem(S.FW_INTENTS_KEY_JOKE, R.drawable.fw_joke));
        mWidgetItems.add(new WidgetItem(S.FW_INTENTS_KEY_PUSHBULLET, R.drawable.fw_pushbullet));


        // Short pause of 2 seconds before the items are served
        try {
            // Blocks the thread that called onCreate; an interrupt ends the pause early and is
            // logged under Error_WidgetItemService.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            com.ralrezo.whatsapp.floating.statics.Error.prcLog(e, "Error_WidgetItemService", mContext);
        }
    }

    public void onDestroy() {
        mWidgetItems.clear();
    }

    public int getCount() {
        return mWidgetItems.size();
    }

    public RemoteViews getViewAt(int position) {

        RemoteViews goRemoteView = new RemoteViews(mContext.getPackageName(),
                R.layout.item_simple_widget);

        Bundle extras = new Bundle();
        // The key travels only in the extras, because the fill-in intent sets no component or
        // action and relies on the list's template PendingIntent for those.
        extras.putString(WidgetItemProvider.EXTRA_ITEM, mWidgetItems.get(position).getKey());
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);

        goRemoteView.setOnClickFillInIntent(R.id.widget_item_liner, fillInIntent);


        goRemoteView.setImageViewResource(R.id.widget_item_imagen, mWidgetItems.get(position).getImagen());

        return goRemoteView;
    }

    public RemoteViews getLoadingView() {
        // Returning null uses the default loading view.
        return null;
    }

    public int getViewTypeCount() {
        // Every row is inflated from item_simple_widget, so a single view type covers the whole
        // list.
        return 1;
    }

    public long getItemId(int position) {
        return position;
    }

    public boolean hasStableIds() {
        return true;
    }

    public void onDataSetChanged() {
    }

}
