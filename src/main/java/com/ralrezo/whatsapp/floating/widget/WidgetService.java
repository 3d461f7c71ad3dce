/*
 * Hands the host a new ListProvider for each adapter binding. It passes the application context
 * rather than the service, and the binding intent unchanged.
 */
package com.ralrezo.whatsapp.floating.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Adapter service of the chat list widget (WidgetProvider): each binding gets a new ListProvider
 * built on the application context.
 */
public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ListProvider(this.getApplicationContext(), intent);
    }

}
