/*
 * Shows the security preferences from their XML resource in the shared settings layout, after the
 * same PRO check the other settings screens use.
 */
package com.ralrezo.whatsapp.floating.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.Ralrezo;
import com.ralrezo.whatsapp.floating.statics.G;

public class FW_Settings_Security extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Ralrezo.isPRO(this.getApplicationContext()))
            super.finish();

        setContentView(R.layout.layout_settings);

        G.prcKitKat_Settings(this);

        addPreferencesFromResource(R.xml.opciones_security);
    }
}
