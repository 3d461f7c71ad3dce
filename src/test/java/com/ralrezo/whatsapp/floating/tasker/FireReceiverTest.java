/*
 * Drives FireReceiver the way a Tasker host would: fire turns key/value pairs into the plugin
 * bundle and hands it to onReceive under the FIRE_SETTING action. The one test fires three times
 * in order against the Messenger store. A text with a recipient becomes the newest outgoing row
 * for ANA. An empty text starts FW_Heads for that chat. A fire without MSG_USR shows an error
 * toast and leaves the messages table at ten rows.
 */
package com.ralrezo.whatsapp.floating.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.ralrezo.whatsapp.floating.Messenger;
import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.services.FW_Heads;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Tasker plays the host: it fires the extras that EditActivity / FW_Message returned. */
@RunWith(RobolectricTestRunner.class)
public class FireReceiverTest {

    private static final String ANA = "34600111222@s.whatsapp.net";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void messageActionSendsOrOpensTheChatAndWantsItsExtras() throws Exception {
        Messenger.install();
        fire("ID_TASKER", "MSG", "MSG_USR", ANA, "MSG_TXT", "On my way", "MSG_NAME", "Ana Lopez");
        assertEquals("On my way", Messenger.msgstore("SELECT data FROM messages WHERE key_remote_jid = ? AND key_from_me = 1 ORDER BY _id DESC", ANA));

        // The message setting is switched to the head choice and committed before the next fire,
        // so that onReceive reads it and starts FW_Heads for the empty text.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.setting_key_message), app.getString(R.string.chat_id_head)).commit();
        fire("ID_TASKER", "MSG", "MSG_USR", ANA, "MSG_TXT", "", "MSG_NAME", "Ana Lopez");
        Intent head = shadowOf(app).getNextStartedService();
        assertEquals(FW_Heads.class.getName(), head.getComponent().getClassName());
        assertEquals(ANA, head.getStringExtra(FW_Heads.INTENT_KEY));

        // With no MSG_USR the receiver has no chat key, and the contact field of the toast it
        // shows must read "Error".
        fire("ID_TASKER", "MSG", "MSG_TXT", "Lost");
        assertEquals("Error", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_Contact)).getText().toString());
        assertEquals("10", Messenger.msgstore("SELECT count(*) FROM messages"));
    }

    /**
     * Extras are alternating key and value strings, so ("MSG_TXT", "Lost") gives one entry. An odd
     * count throws on the last key, because its value index runs past the array.
     */
    private void fire(String... extras) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < extras.length; i += 2) {
            bundle.putString(extras[i], extras[i + 1]);
        }
        new FireReceiver().onReceive(app, new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
                .putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle));
    }
}
