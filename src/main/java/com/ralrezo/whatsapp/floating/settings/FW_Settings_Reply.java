/*
 * Settings screen for automatic replies, behind the PRO check, where the reply group's enabled
 * state follows a stored contact-mode choice. Picking a mode in a list dialog decides the next
 * step when that dialog closes. Index 0 re-enables the group and clears the reply file, while
 * index 1 disables the group and opens a multi-select contact dialog. That second dialog toggles
 * an active flag on each user in a Vector held as the list's tag. Its OK button rewrites the reply
 * file with one true entry per active user's key.
 */
package com.ralrezo.whatsapp.floating.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.Ralrezo;
import com.ralrezo.whatsapp.floating.clases.WhatsUser;
import com.ralrezo.whatsapp.floating.statics.D;
import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;

import java.util.Vector;

public class FW_Settings_Reply extends PreferenceActivity {
    protected static final int REQUEST_CODE = 10;
    protected static final int REQUEST_MP3 = 11;
    protected static final int REQUEST_TONE = 12;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Ralrezo.isPRO(getApplicationContext()))
            super.finish();


        setContentView(R.layout.layout_settings);

        G.prcKitKat_Settings(this);

        addPreferencesFromResource(R.xml.opciones_reply);


        // The stored mode defaults to S.VALUES[0]; only when it equals S.VALUES[1] does the group
        // start disabled, which matches the dismiss handler below where index 1 disables it.
        if (SP.getSharedStringDefault(getApplicationContext(), getString(R.string.setting_key_reply_contact), S.VALUES[0]).equals(S.VALUES[1]))
            findPreference("autoresponse_group").setEnabled(false);

        findPreference("autoresponse_custom").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final Dialog voDialog = D.fncDialogSettingsList(FW_Settings_Reply.this, getString(R.string.autoresponse_title_contacts), getString(R.string.setting_key_reply_contact), getResources().getStringArray(R.array.fw_reply), S.VALUES, 0);
                voDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ListView voList = (ListView) voDialog.findViewById(R.id.dialog_list);
                        // Both branches check the tag for null before unboxing it; a null tag or
                        // any index other than 0 or 1 leaves the group and the stored file
                        // untouched.
                        if (voList.getTag() != null && (Integer) voList.getTag() == 0) {
                            findPreference("autoresponse_group").setEnabled(true);
                            SP.removeSharedFile(getApplicationContext(), S.SHARED_FILE_REPLY);
                        } else if (voList.getTag() != null && (Integer) voList.getTag() == 1) {
                            findPreference("autoresponse_group").setEnabled(false);
                            prcListContacts();
                        }
                    }
                });
                voDialog.show();
                return false;
            }
        });
    }

    private void prcListContacts() {
        final Dialog voDialogo = D.fncoDialogSelectContacts(this, true);
        voDialogo.show();
        ListView voList = (ListView) voDialogo.findViewById(R.id.dialog_list);
        voList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // The list's tag is cast to the user Vector, and list positions are used directly as
        // indexes into it, so the rows and the Vector must stay in the same order.
        final Vector<WhatsUser> voUsers = (Vector<WhatsUser>) voList.getTag();

        voList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap flips the user's active flag and swaps the row background to match: the
                // transparent drawable when inactive, the teal color when active.
                if (voUsers.get(position).isActive()) {
                    voUsers.get(position).setActive(false);
                    view.setBackground(getResources().getDrawable(R.drawable.list_widget_transparent));
                } else {
                    voUsers.get(position).setActive(true);
                    view.setBackgroundColor(getResources().getColor(R.color.mt_teal));
                }


            }
        });

        voDialogo.findViewById(R.id.dialog_txt_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the file first drops users deselected in this session; e.g. with three
                // users where only the first and third are active, the file ends with exactly
                // those two keys set to true.
                SP.removeSharedFile(getApplicationContext(), S.SHARED_FILE_REPLY);
                for (int i = 0; i < voUsers.size(); i++) {
                    if (voUsers.get(i).isActive())
                        SP.setSharedBoolean(getApplicationContext(), S.SHARED_FILE_REPLY, voUsers.get(i).getKey(), true);
                }
                voDialogo.dismiss();
            }
        });

        voDialogo.findViewById(R.id.dialog_txt_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel writes nothing, so the reply file keeps whatever it held before.
                voDialogo.dismiss();
            }
        });
    }
}
