/*
 * Configuration activity for the list widget. It accepts PRO users, and it accepts non-PRO users
 * only while a shared-preference flag says a free widget is available. Accepting a free widget
 * clears the flag. WidgetProvider.onDeleted sets the flag back to true when a non-PRO user removes
 * a widget, so another free widget can be placed after a deletion.
 */
package com.ralrezo.whatsapp.floating.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.Ralrezo;
import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;

public class FW_ConfigWidget_List
        extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcuts);
        if (Ralrezo.isPRO(getApplicationContext())) {
            Intent resultadoIntent = new Intent();
            int widgetID = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            resultadoIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
            setResult(RESULT_OK, resultadoIntent);
            super.finish();
        } else {

            // Defaults to true, so the first widget placed by a non-PRO user is accepted.
            if (SP.getSharedBoolean(getApplicationContext(), S.SHARED_FILE_SETTINGS, S.SHARED_KEY_FREE_WIDGET, true)) {

                // Cleared before the result is returned, so the next non-PRO configuration falls
                // into the toast branch until a widget is deleted.
                SP.setSharedBoolean(getApplicationContext(), S.SHARED_FILE_SETTINGS, S.SHARED_KEY_FREE_WIDGET, false);

                Intent resultadoIntent = new Intent();
                int widgetID = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                resultadoIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
                setResult(RESULT_OK, resultadoIntent);

            } else {

                G.Toast(getApplicationContext(), getString(R.string.NO_PRO) + "");

            }
            // Shared by both non-PRO branches; in the toast branch no result was set, so the
            // activity finishes with the default canceled result.
            super.finish();
        }
    }
}
