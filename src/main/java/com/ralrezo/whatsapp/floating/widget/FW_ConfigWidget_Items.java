/*
 * Configuration activity for a widget. When the app reports PRO status, it hands the widget id
 * back with RESULT_OK so the host keeps the widget. Otherwise it shows the NO_PRO message and
 * closes without setting a result.
 */
package com.ralrezo.whatsapp.floating.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.Ralrezo;
import com.ralrezo.whatsapp.floating.statics.G;

public class FW_ConfigWidget_Items
        extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcuts);
        if (Ralrezo.isPRO(getApplicationContext())) {
            Intent resultadoIntent = new Intent();
            // Reads the id the host passed in, falling back to INVALID_APPWIDGET_ID; the host
            // expects this same id back in the result.
            int widgetID = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            resultadoIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
            setResult(RESULT_OK, resultadoIntent);
            super.finish();
        } else {
            G.Toast(getApplicationContext(), getString(R.string.NO_PRO) + "");
            super.finish();
        }
    }
}
