/*
 * Hands the widget host a StackRemoteViewsFactory built on the application context, which serves
 * the icon rows for the stack widget.
 */
package com.ralrezo.whatsapp.floating.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetItemService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new StackRemoteViewsFactory(this.getApplicationContext(), intent);
    }

}
