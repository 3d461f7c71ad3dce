/*
 * Main settings screen built from opciones_main. For a non-PRO install the message preference is
 * disabled, so its listener never fires. Otherwise a click opens a list dialog showing the
 * fw_messages labels against the fw_id values, for the message setting key, with 0 as the last
 * argument.
 */
package com.ralrezo.whatsapp.floating.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.Ralrezo;
import com.ralrezo.whatsapp.floating.statics.D;
import com.ralrezo.whatsapp.floating.statics.G;

public class FW_Settings_Main extends PreferenceActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_settings);
		G.prcKitKat_Settings(this);
		addPreferencesFromResource(R.xml.opciones_main);
		if(!Ralrezo.isPRO(getApplicationContext()))
		{
			// The key comes from a string resource, so it must match the key in opciones_main, or
			// findPreference returns null here.
			findPreference(getString(R.string.setting_key_message)).setEnabled(false);
		}
		findPreference(getString(R.string.setting_key_message)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Dialog voDialog=D.fncDialogSettingsList(FW_Settings_Main.this, getString(R.string.shortcut_id), getString(R.string.setting_key_message), getResources().getStringArray(R.array.fw_messages), getResources().getStringArray(R.array.fw_id), 0);
				voDialog.show();
				return false;
			}
		});
	}
}
