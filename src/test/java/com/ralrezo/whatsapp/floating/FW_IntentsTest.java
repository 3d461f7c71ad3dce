package com.ralrezo.whatsapp.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralrezo.whatsapp.floating.clases.WhatsUser;
import com.ralrezo.whatsapp.floating.services.FW_Heads;
import com.ralrezo.whatsapp.floating.services.FW_Popup;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

    @Test
    public void messageIntentSendsTheTextOrOpensTheChatAsTheSettingSaysAndWantsItsExtras() {
        start("MSG", "MSG_USR", ANA, "MSG_TXT", "Running late");
        assertEquals("Running late", Messenger.msgstore(LAST, ANA, "1"));

        setting(R.string.setting_key_message, R.string.chat_id_head);
        start("MSG", "MSG_USR", ANA, "MSG_TXT", "", "MSG_NAME", "Ana");
        assertEquals(FW_Heads.class.getName(), nextService().getComponent().getClassName());
        setting(R.string.setting_key_message, R.string.chat_id_popup);
        start("MSG", "MSG_USR", ANA, "MSG_TXT", "", "MSG_NAME", "Ana");
        Intent popup = nextService();
        assertEquals(FW_Popup.class.getName(), popup.getComponent().getClassName());
        assertEquals(ANA, popup.getStringExtra(FW_Popup.INTENT_KEY));

        start("MSG", "MSG_TXT", "Lost");
        assertEquals("Error", toastText());
        assertEquals("10", Messenger.msgstore(COUNT));
    }

    @Test
    public void autoResponseIsToggledAndItsTextStoredFromIntentOrDialog() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        start("AUTORESPONSE");
        assertTrue(SP.getSharedBoolean(app, S.SHARED_FILE, S.SHARED_KEY_AUTORESPONSE_BOOLEAN, false));
        assertNotNull(shadowOf(notifications).getNotification(3));

        start("FW_AR", "AUTO_TXT", "In a meeting");
        assertEquals("In a meeting", SP.getSharedString(app, S.SHARED_FILE, S.SHARED_KEY_AUTORESPONSE, null));

        Dialog dialog = dialogOf("FW_AR_DIALOG");
        ((EditText) dialog.findViewById(R.id.dialog_edt)).setText("Back at five");
        dialog.findViewById(R.id.dialog_icon_save).performClick();
        assertEquals("Back at five", SP.getSharedString(app, S.SHARED_FILE, S.SHARED_KEY_AUTORESPONSE, null));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void jokeAddsTheTextAsAnIncomingMessage() {
        Dialog dialog = dialogOf("JOKE_MSG");
        choose(dialog, ANA);
        ((EditText) dialog.findViewById(R.id.edt_chat_msg_msg)).setText("You won the lottery!");
        dialog.findViewById(R.id.img_chat_send).performClick();
        assertEquals("You won the lottery!", Messenger.msgstore(LAST, ANA, "0"));
    }

    static FW_Intents start(String type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FW_Intents.class).putExtra("TYPE", type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(FW_Intents.class, intent).setup().get();
    }

    static void setting(int key, int value) {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(key), app.getString(value)).commit();
    }

    static Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_Contact)).getText().toString();
    }

    static Dialog dialogOf(String type, String... extras) {
        start(type, extras);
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
