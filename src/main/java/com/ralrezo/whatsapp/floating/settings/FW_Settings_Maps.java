/*
 * Builds a settings screen for map options from a preference XML resource, behind the same PRO
 * check as the other settings screens. Two preferences, found by the send and received key
 * strings, each open a list dialog from D when clicked. Both dialogs share one label array loaded
 * once in onCreate and the value set S.VALUES, and each is given its own preference key. An
 * options menu adds a help item that opens a general dialog with the map help text.
 */
package com.ralrezo.whatsapp.floating.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.Ralrezo;
import com.ralrezo.whatsapp.floating.statics.D;
import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.S;

public class FW_Settings_Maps extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the PRO check fails the activity is asked to finish, but finish() does not return
        // from onCreate, so the layout and preferences below are still set up before it closes.
        if (!Ralrezo.isPRO(this.getApplicationContext()))
            super.finish();

        setContentView(R.layout.layout_settings);

        G.prcKitKat_Settings(this);

        addPreferencesFromResource(R.xml.opciones_maps);

        // Loaded once and captured by both click listeners, so the two dialogs pair the same
        // labels with the same S.VALUES.
        final String[] psLabels = getResources().getStringArray(R.array.fw_maps);

        findPreference(getString(R.string.setting_maps_key_send)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The title joins the general settings heading with the section heading in
                // parentheses, e.g. a heading "Settings" and a section "Send" give "Settings
                // (Send)".
                String psTT = getString(R.string.title_settings_head) + " (" + getString(R.string.setting_maps_head_send) + ")";
                String psKey = getString(R.string.setting_maps_key_send);
                Dialog voDialog = D.fncDialogSettingsList(FW_Settings_Maps.this, psTT, psKey, psLabels, S.VALUES, 0);
                voDialog.show();
                // Returning false reports the click as unhandled, so the framework's default
                // preference click handling still runs after the dialog is shown.
                return false;
            }
        });

        findPreference(getString(R.string.setting_maps_key_received)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String psTT = getString(R.string.title_settings_head) + " (" + getString(R.string.setting_maps_head_received) + ")";
                String psKey = getString(R.string.setting_maps_key_received);
                Dialog voDialog = D.fncDialogSettingsList(FW_Settings_Maps.this, psTT, psKey, psLabels, S.VALUES, 0);
                voDialog.show();
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.maps, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean lbRet = false;
        // Only the help item is handled here; every other item falls through to the superclass,
        // and its result is returned.
        switch (item.getItemId()) {
            case R.string.help_about:
                D.prcDialogGeneral(getString(R.string.title_settings_gps), getString(R.string.maps_help), this);
                lbRet = true;
                break;
            default:
                lbRet = super.onOptionsItemSelected(item);
                break;
        }
        return lbRet;
    }
}
