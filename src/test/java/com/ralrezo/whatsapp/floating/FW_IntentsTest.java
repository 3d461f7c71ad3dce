package com.ralrezo.whatsapp.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralrezo.whatsapp.floating.clases.WhatsUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class FW_IntentsTest {

    static final String ANA = "34600111222@s.whatsapp.net";
    static final String COUNT = "SELECT count(*) FROM messages";
    static final String LAST = "SELECT data FROM messages WHERE key_remote_jid = ? AND key_from_me = ? ORDER BY _id DESC";

    @Before
    public void setUp() throws Exception {
        Messenger.install();
    }

    @Test
    public void spinnerAndWindowSendToTheChosenContactAndRefuseAnEmptyText() {
        Dialog dialog = dialogOf("WINDOW");
        EditText text = (EditText) dialog.findViewById(R.id.edt_chat_msg_msg);
        dialog.findViewById(R.id.img_chat_send).performClick();
        assertNotNull(text.getError());
        assertEquals("9", Messenger.msgstore(COUNT));

        dialog = dialogOf("SPINNER");
        choose(dialog, ANA);
        ((EditText) dialog.findViewById(R.id.edt_chat_msg_msg)).setText("See you at eight");
        dialog.findViewById(R.id.img_chat_send).performClick();
        assertEquals("See you at eight", Messenger.msgstore(LAST, ANA, "1"));
    }

    static Dialog dialogOf(String type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FW_Intents.class).putExtra("TYPE", type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Robolectric.buildActivity(FW_Intents.class, intent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Selects the contact of that key in the dialog's spinner. */
    @SuppressWarnings("unchecked")
    static void choose(Dialog dialog, String key) {
        Spinner spinner = (Spinner) dialog.findViewById(R.id.dialog_spinner);
        Vector<WhatsUser> users = (Vector<WhatsUser>) spinner.getTag();
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getKey().equals(key)) {
                spinner.setSelection(i);
            }
        }
    }
}
