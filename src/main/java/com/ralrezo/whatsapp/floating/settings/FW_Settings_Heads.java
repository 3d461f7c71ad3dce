/*
 * Settings screen for the floating heads. It offers a size picker and a transparency picker, each
 * a seek-bar dialog with a live preview image. It also offers a background list whose dismissal
 * can open the system image picker. Size and alpha are saved when the user lifts a finger from the
 * seek bar. The picked image's file path comes back through onActivityResult and is saved under
 * "background_head". For a non-PRO install the background, alpha and whole "others" category are
 * disabled, so only size remains usable.
 */
package com.ralrezo.whatsapp.floating.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.Ralrezo;
import com.ralrezo.whatsapp.floating.statics.D;
import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;

public class FW_Settings_Heads extends PreferenceActivity
{
	/**
	 * Request code that onActivityResult uses to recognise the image picker's result.
	 */
	private static final int SELECT_PHOTO = 1;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_settings);
		G.prcKitKat_Settings(this);
		addPreferencesFromResource(R.xml.opciones_head);
		if(!Ralrezo.isPRO(getApplicationContext()))
		{
			findPreference("head_background").setEnabled(false);
			findPreference("head_alpha").setEnabled(false);
			PreferenceCategory vsOthers=(PreferenceCategory)findPreference("others");
			vsOthers.setEnabled(false);
		}
		findPreference("head_size").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Each click builds a fresh dialog, so the preview always starts from the saved
				// values.
				final Dialog voDialog=D.fncDialogSeekBar(FW_Settings_Heads.this, getString(R.string.setting_head));
				final SeekBar vsSeek=(SeekBar)voDialog.findViewById(R.id.dialog_head_seek);
				final ImageView vsImagen=(ImageView)voDialog.findViewById(R.id.dialog_head_imagen);
				int viSizeSaved=G.getSizeHead(getApplicationContext());
				// The preview is square at the current head size, placed below the seek bar and
				// aligned to both of its edges.
				final RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(viSizeSaved, viSizeSaved);
				layoutParams.addRule(RelativeLayout.BELOW, R.id.dialog_head_seek);
				layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.dialog_head_seek);
				layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.dialog_head_seek);
				vsImagen.setLayoutParams(layoutParams);
				// Nine steps, 0 to 8. The saved step is used as the start position, with 4 passed
				// as the fallback.
				vsSeek.setMax(8);
				vsSeek.setProgress(SP.getSharedint(getApplicationContext(), S.SHARED_FILE_SETTINGS, S.SIZE_HEAD_ID, 4));
				vsSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					public void onStopTrackingTouch(SeekBar seekBar)
					{
						// The step index is saved, not a pixel size. G.getSizeHead is read again
						// afterwards so the preview follows the new step. Nothing changes while
						// dragging, because onProgressChanged is empty.
						SP.setSharedInt(getApplicationContext(), S.SHARED_FILE_SETTINGS, S.SIZE_HEAD_ID, seekBar.getProgress());
						int viSize=G.getSizeHead(getApplicationContext());
						layoutParams.width=viSize;
						layoutParams.height=viSize;
						vsImagen.setLayoutParams(layoutParams);
					}
					public void onStartTrackingTouch(SeekBar seekBar){}
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){}
				});
				voDialog.show();
				return false;
			}
		});
		findPreference("head_alpha").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				final Dialog voDialog=D.fncDialogSeekBar(FW_Settings_Heads.this, getString(R.string.setting_widget_back_tt));
				final SeekBar vsSeek=(SeekBar)voDialog.findViewById(R.id.dialog_head_seek);
				final ImageView vsImagen=(ImageView)voDialog.findViewById(R.id.dialog_head_imagen);
				// Alpha is stored directly, with 200 passed as the fallback. The slider position
				// is alpha/10-10, using integer division. For example, 200 gives 10 and 205 also
				// gives 10.
				int viAlphaSaved=SP.getSharedInt(getApplicationContext(), S.SHARED_FILE_SETTINGS, "list_alpha", 200);
				vsImagen.setAlpha(viAlphaSaved);
				vsSeek.setProgress((viAlphaSaved/10)-10);
				vsSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					public void onStopTrackingTouch(SeekBar seekBar)
					{
						// This reverses the mapping above. Position 10 gives 200 and position 0
						// gives 100, so the lowest value the slider can produce is 100.
						int viAlpha=(seekBar.getProgress()+10)*10;
						vsImagen.setAlpha(viAlpha);
						SP.setSharedInt(getApplicationContext(), S.SHARED_FILE_SETTINGS, "list_alpha", viAlpha);
					}
					public void onStartTrackingTouch(SeekBar seekBar){}
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){}
				});
				voDialog.show();
				return false;
			}
		});
		findPreference("head_background").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// The list shows the fw_color labels against S.VALUES for the color setting key.
				final Dialog voDialog=D.fncDialogSettingsList(FW_Settings_Heads.this, getString(R.string.setting_chat_background_tt), getString(R.string.setting_key_color), getResources().getStringArray(R.array.fw_color), S.VALUES, 0);
				voDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						ListView voList=(ListView)voDialog.findViewById(R.id.dialog_list);
						// Only a list tagged 2 when the dialog closes opens the picker. A null tag
						// or any other value leaves it closed.
						if(voList.getTag()!=null && (Integer)voList.getTag()==2)
						{
							// The pick is limited to images in MediaStore's internal image
							// collection, and the answer returns to onActivityResult under
							// SELECT_PHOTO.
							Intent voPATH=new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
							voPATH.setType("image/*");
							startActivityForResult(voPATH, SELECT_PHOTO);
						}
					}
				});
				voDialog.show();
				return false;
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes and cancelled picks are ignored.
		if(requestCode==SELECT_PHOTO)
		{
			if(resultCode==RESULT_OK)
			{
				Uri imageUri=data.getData();
				Cursor voCursor=null;
				try
				{
					// The DATA column is asked for so that a file path, rather than the content
					// URI, is what gets saved.
					final String[] vsDataImagenes={MediaStore.Images.Media.DATA};
					voCursor=getApplicationContext().getContentResolver().query(imageUri, vsDataImagenes, null, null, null);
					int column_index=voCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					voCursor.moveToFirst();
					String pathFile=voCursor.getString(column_index);
					// Only the first row of the cursor is read.
					SP.setSharedStringDefault(getApplicationContext(), "background_head", pathFile);
				}
				catch (Exception e)
				{new com.ralrezo.whatsapp.floating.statics.Error(getApplicationContext(), e.getStackTrace()[0].getClassName()+"-"+e.getStackTrace()[0].getMethodName(), e);}
				finally
				{if(voCursor!=null) voCursor.close();}
			}
		}
	}
}
