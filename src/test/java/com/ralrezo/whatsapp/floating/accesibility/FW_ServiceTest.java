package com.ralrezo.whatsapp.floating.accesibility;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityEvent;

import com.ralrezo.whatsapp.floating.Messenger;
import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.Response;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FW_ServiceTest {

    private static final String ANA = "34600111222@s.whatsapp.net";
    private static final String BEN = "34600333444@s.whatsapp.net";
    private static final String LAST = "SELECT data FROM messages WHERE key_remote_jid = ? AND key_from_me = 1 ORDER BY _id DESC";

    @Test
    public void incomingMessagesAreAnsweredForAllOrOnlyForChosenContacts() throws Exception {
        Messenger.install();
        FW_Service service = Robolectric.buildService(FW_Service.class).create().get();
        SP.setSharedString(service, S.SHARED_FILE, S.SHARED_KEY_AUTORESPONSE, "Driving now");
        receive(service, BEN, "Are you there?");
        assertEquals("Where shall we meet?", Messenger.msgstore(LAST, BEN));

        SP.setSharedBoolean(service, S.SHARED_FILE, S.SHARED_KEY_AUTORESPONSE_BOOLEAN, true);
        receive(service, BEN, "Are you coming?");
        assertEquals("Driving now", Messenger.msgstore(LAST, BEN));

        PreferenceManager.getDefaultSharedPreferences(service).edit()
                .putString(service.getString(R.string.setting_key_reply_contact), S.VALUES[1]).commit();
        SP.setSharedBoolean(service, S.SHARED_FILE_REPLY, ANA, true);
        receive(service, BEN, "Hello?");
        assertEquals("1", Messenger.msgstore("SELECT count(*) FROM messages WHERE key_remote_jid = ? AND data = 'Driving now'", BEN));
        receive(service, ANA, "Where are you?");
        assertEquals("Driving now", Messenger.msgstore(LAST, ANA));
    }

    /** The messenger stores an incoming message and posts its notification. */
    private static void receive(FW_Service service, String key, String text) throws InterruptedException {
        Thread.sleep(2);
        Response.prcInsertFake(key, text, service);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName("com.whatsapp");
        service.onAccessibilityEvent(event);
    }
}
