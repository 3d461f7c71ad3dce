/*
 * Drives FW_Receiver.onReceive directly with widget actions and reads what it started or posted
 * from Robolectric shadows. The chat-row action starts FW_Popup with the contact key by default.
 * Once the widget setting holds chat_id_head, the same action starts FW_Heads with the display
 * name instead. The auto-response action flips the stored flag and posts or cancels notification
 * id 3. Each call uses a new receiver, so everything that carries over between calls lives in
 * shared preferences.
 */
package com.ralrezo.whatsapp.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ralrezo.whatsapp.floating.services.FW_Heads;
import com.ralrezo.whatsapp.floating.services.FW_Popup;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FW_ReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void chatListRowOpensTheChatAsTheWidgetSettingSays() {
        // A chat-list row arrives with key, name and an empty MSG_TXT.
        Intent row = new Intent(app, FW_Receiver.class).setAction(S.WIDGET_MSG)
                .putExtra("MSG_USR", FW_IntentsTest.ANA).putExtra("MSG_TXT", "").putExtra("MSG_NAME", "Ana Lopez");
        new FW_Receiver().onReceive(app, row);
        // getNextStartedService takes the entry off the queue, so the read after the second call
        // sees only the service started by that call.
        Intent popup = shadowOf(app).getNextStartedService();
        assertEquals(FW_Popup.class.getName(), popup.getComponent().getClassName());
        assertEquals(FW_IntentsTest.ANA, popup.getStringExtra(FW_Popup.INTENT_KEY));

        // The widget setting is written through SP into the settings file, not into the default
        // preferences.
        SP.setSharedString(app, S.SHARED_FILE_SETTINGS, app.getString(R.string.setting_key_widget), app.getString(R.string.chat_id_head));
        new FW_Receiver().onReceive(app, row);
        Intent head = shadowOf(app).getNextStartedService();
        assertEquals(FW_Heads.class.getName(), head.getComponent().getClassName());
        assertEquals("Ana Lopez", head.getStringExtra(FW_Heads.INTENT_NAME));
    }

    @Test
    public void autoResponseActionTogglesTheFlagAndNotificationThree() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent toggle = new Intent(app, FW_Receiver.class).setAction(S.WIDGET_AUTORESPONSE);

        // The flag starts absent, so the first toggle must store true and post notification 3.
        new FW_Receiver().onReceive(app, toggle);
        assertEquals(true, SP.getSharedBoolean(app, S.SHARED_FILE, S.SHARED_KEY_AUTORESPONSE_BOOLEAN, false));
        assertNotNull(shadowOf(notifications).getNotification(3));

        new FW_Receiver().onReceive(app, toggle);
        // The default of true on this read means only a stored false passes.
        assertEquals(false, SP.getSharedBoolean(app, S.SHARED_FILE, S.SHARED_KEY_AUTORESPONSE_BOOLEAN, true));
        // The second toggle also cancels notification 3.
        assertNull(shadowOf(notifications).getNotification(3));
    }
}
