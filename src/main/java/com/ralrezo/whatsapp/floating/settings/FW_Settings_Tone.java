/*
 * Settings screen for notification sound and vibration, behind the PRO check. Turning the
 * accessibility audio switch on shows a confirmation dialog whose OK passes an am start command to
 * Root.execCommands, and every change of that switch is passed on to G. Choosing from the sound
 * list dialog launches one of three pickers once the dialog closes. onActivityResult then stores
 * the returned audio URI under one settings key, so a later pick replaces an earlier one. The
 * vibration list only shows its dialog.
 */
package com.ralrezo.whatsapp.floating.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.Ralrezo;
import com.ralrezo.whatsapp.floating.statics.D;
import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.Root;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;

public class FW_Settings_Tone extends PreferenceActivity {

    /**
     * REQUEST_TONE marks ringtone picker results and REQUEST_MP3 marks both media-picker routes;
     * onActivityResult tells them apart by these values.
     */
    protected static final int REQUEST_TONE = 12;
    protected static final int REQUEST_MP3 = 11;
    protected static final int REQUEST_CODE = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Ralrezo.isPRO(getApplicationContext()))
            super.finish();

        setContentView(R.layout.layout_settings);

        G.prcKitKat_Settings(this);

        addPreferencesFromResource(R.xml.opciones_tone);


        findPreference("audio_accesibilty").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // The dialog appears only when the switch turns on; turning it off skips straight
                // to the call below.
                if ((Boolean) newValue) {
                    final Dialog voDialog = D.fncoDialogOkCancel(FW_Settings_Tone.this, getString(R.string.title_settings_tone), getString(R.string.audio_config_dialog));
                    voDialog.findViewById(R.id.dialog_txt_btn_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            voDialog.dismiss();
                            // The dialog is dismissed before the command runs; am start -n
                            // launches the activity named as package/class.
                            Root.execCommands("am start -n com.whatsapp/com.whatsapp.SettingsNotifications");
                        }
                    });

                    voDialog.findViewById(R.id.dialog_txt_btn_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            voDialog.dismiss();
                        }
                    });

                    voDialog.show();
                }
                // Called for both on and off, right after the dialog is shown and before the user
                // answers it.
                G.prcActiveScreenAccesibility((Boolean) newValue, getApplicationContext());
                // Returning true lets the preference store the new value.
                return true;
            }
        });


        findPreference("audio_list_contact").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The same string array is passed as both labels and values, so each option's
                // value equals its label.
                final Dialog voDialog = D.fncDialogSettingsList(FW_Settings_Tone.this, getString(R.string.setting_audio_sound_tt), "audio_list_contact", getResources().getStringArray(R.array.fw_sound), getResources().getStringArray(R.array.fw_sound), 0);
                voDialog.show();

                voDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ListView voList = (ListView) voDialog.findViewById(R.id.dialog_list);
                        if (voList.getTag() != null)
                            switch ((Integer) voList.getTag()) {
                                case 0:
                                    Intent voRingtone = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                                    voRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                                    startActivityForResult(voRingtone, REQUEST_TONE);
                                    break;
                                case 1:
                                    Intent voMP3 = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(voMP3, REQUEST_MP3);
                                    break;
                                case 2:
                                    Intent voAudio = new Intent(Intent.ACTION_GET_CONTENT);
                                    voAudio.addCategory(Intent.CATEGORY_OPENABLE);
                                    voAudio.setType("audio/*");
                                    startActivityForResult(voAudio, REQUEST_MP3);
                                    break;
                                default:
                                    break;
                            }
                    }
                });
                return false;
            }
        });

        findPreference("vibrate_list").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // As with the sound list, the labels double as values, and no dismiss handling
                // follows.
                Dialog voDialog = D.fncDialogSettingsList(FW_Settings_Tone.this, getString(R.string.setting_vibrate_tt), "vibrate_list", getResources().getStringArray(R.array.fw_vibrar), getResources().getStringArray(R.array.fw_vibrar), 0);
                voDialog.show();
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_TONE) {
            if (resultCode == RESULT_OK) {
                // The ringtone picker returns its choice in an extra rather than in the intent
                // data; a null URI leaves the stored path unchanged.
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null) {
                    SP.setSharedString(getApplicationContext(), S.SHARED_FILE_SETTINGS, S.AUDIO_PATH_CONTACT, uri.toString());
                }
            }


        } else if (requestCode == REQUEST_MP3) {
            if (resultCode == RESULT_OK) {
                // A cancelled pick stores nothing; otherwise the data URI is stored as text under
                // the same key as the ringtone pick, so whichever pick finishes last wins.
                SP.setSharedString(getApplicationContext(), S.SHARED_FILE_SETTINGS, S.AUDIO_PATH_CONTACT, data.getDataString());
            }
        }

    }
}
