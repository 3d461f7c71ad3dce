/*
 * Help and about screen built from opciones_help. One entry runs G.prcProblems. Another opens a
 * mail chooser for an error report containing app version, language, Android release, model,
 * device and three RootTools checks, with the error log attached when it exists. The version
 * entry's title shows the installed version name, and clicking it shows the about text. Spanish
 * locales get the Spanish about file and all others get the English one.
 */
package com.ralrezo.whatsapp.floating.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.statics.D;
import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.S;
import com.stericson.RootTools.RootTools;

import java.io.File;
import java.util.Locale;

public class FW_Settings_Help extends PreferenceActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_settings);
		G.prcKitKat_Settings(this);
		addPreferencesFromResource(R.xml.opciones_help);
		//Fix problems
        findPreference("fix_problems").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				G.prcProblems(getApplicationContext());
				return false;
			}
		});
        //Email error
        findPreference("emailError").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// message/rfc822 limits the chooser to mail apps. The read-URI grant covers the
				// attached log.
				Intent intent=new Intent(android.content.Intent.ACTION_SEND);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setType("message/rfc822");
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { S.EMAIL_DEVELOPER_ERROR, "" });
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Error");
				// This placeholder stays in the report if the package lookup below fails.
				String vsInfo="Ver x-x \n";
				try
				{vsInfo="Ver: "+getPackageManager().getPackageInfo(getPackageName(),0).versionName+"\n";}
				catch (android.content.pm.PackageManager.NameNotFoundException e){}
				vsInfo+="Lan: "+Locale.getDefault().getDisplayLanguage()+"\n";
				vsInfo+="Android: "+android.os.Build.VERSION.RELEASE+"\n";
				vsInfo+="Model: "+android.os.Build.MODEL+"\n";
				vsInfo+="Dev: "+android.os.Build.DEVICE+"\n \n";
				// Reports whether root is available, whether access was granted and whether
				// BusyBox is present.
				vsInfo+="Root: "+RootTools.isRootAvailable()+"\n";
				vsInfo+="RootAcces: "+RootTools.isAccessGiven()+"\n";
				vsInfo+="RootBusyBox: "+RootTools.isBusyboxAvailable()+"\n";
				// The log is looked for under external storage at
				// Android/data/<package>/Error_Log.txt.
				File vsFile=new File(Environment.getExternalStorageDirectory()+"/Android/data/"+getPackageName()+"/Error_Log.txt");
				// Both branches set the same body text, and only the attachment depends on the
				// file existing.
				if(vsFile.exists())
				{
					intent.putExtra(Intent.EXTRA_TEXT, vsInfo);
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(vsFile));
				}
				else
					intent.putExtra(Intent.EXTRA_TEXT, vsInfo);
				startActivity(intent);
				return false;
			}
		});
        //About Version
        Preference voVersion=findPreference("aboutVersion");
		// On lookup failure the title falls back to "Version " with no number.
		try
        {voVersion.setTitle("Version "+getPackageManager().getPackageInfo(getPackageName(),0).versionName);}
		catch (android.content.pm.PackageManager.NameNotFoundException e)
        {voVersion.setTitle("Version ");}
		findPreference("aboutVersion").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
                // getDisplayLanguage names the language in the current locale, so a Spanish device
                // yields "español" and gets about_esp. An English device yields "English" and gets
                // about_eng.
                D.prcDialogScroll("About", Locale.getDefault().getDisplayLanguage().equals("espa\u00f1ol") ? G.readRawTextFile(getApplicationContext(), R.raw.about_esp) : G.readRawTextFile(getApplicationContext(), R.raw.about_eng), FW_Settings_Help.this);
				return false;
			}
		});
	}
}
