/*
 * Top-level settings menu. It loads opciones_general and then routes each entry click to its own
 * sub-settings activity. For a non-PRO install the tone, map, reply and security entries are
 * disabled. Their click listeners are still registered, but a disabled preference delivers no
 * clicks, so they stay inert until the check passes.
 */
package com.ralrezo.whatsapp.floating.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.Ralrezo;
import com.ralrezo.whatsapp.floating.statics.G;

public class FW_Settings_General extends PreferenceActivity implements Preference.OnPreferenceClickListener
{
	/**
	 * These keys must match the preference keys in opciones_general. If one does not match,
	 * findPreference returns null and onCreate fails at the matching setEnabled or listener call.
	 */
	private String key_general="general";
	private String key_head="head";
	private String key_gps="gps";
	private String key_reply="reply";
	private String key_security="security";
	private String key_tone="tone";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_settings);
		G.prcKitKat_Settings(this);
		addPreferencesFromResource(R.xml.opciones_general);
		// Only the general and head entries stay enabled for everyone.
		if(!Ralrezo.isPRO(getApplicationContext()))
		{
			findPreference(key_tone).setEnabled(false);
			findPreference(key_gps).setEnabled(false);
			findPreference(key_reply).setEnabled(false);
			findPreference(key_security).setEnabled(false);
		}
		findPreference(key_general).setOnPreferenceClickListener(this);
		findPreference(key_head).setOnPreferenceClickListener(this);
		findPreference(key_tone).setOnPreferenceClickListener(this);
		findPreference(key_gps).setOnPreferenceClickListener(this);
		findPreference(key_reply).setOnPreferenceClickListener(this);
		findPreference(key_security).setOnPreferenceClickListener(this);
	}
	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		// Keys are compared against the fields, so an unknown key simply starts nothing.
		String psKey=preference.getKey();
		if(psKey.equals(key_general))
			startActivity(new Intent(getApplicationContext(), FW_Settings_Main.class));
		else if(psKey.equals(key_tone))
			startActivity(new Intent(getApplicationContext(), FW_Settings_Tone.class));
		else if(psKey.equals(key_head))
			startActivity(new Intent(getApplicationContext(), FW_Settings_Heads.class));
		else if(psKey.equals(key_gps))
			startActivity(new Intent(getApplicationContext(), FW_Settings_Maps.class));
		else if(psKey.equals(key_reply))
			startActivity(new Intent(getApplicationContext(), FW_Settings_Reply.class));
		else if(psKey.equals(key_security))
			startActivity(new Intent(getApplicationContext(), FW_Settings_Security.class));
		// Returning false leaves the click unconsumed, so any default handling for the preference
		// still runs.
		return false;
	}
}
