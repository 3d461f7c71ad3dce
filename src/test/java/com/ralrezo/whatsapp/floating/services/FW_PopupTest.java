/*
 * Opens the popup reply window through Chats.prcShowPopup, creates the service from the intent
 * that call queued, and checks the shown chat, the emoji grid and sending. setUp starts one popup
 * for the first contact before each test, so every test begins with that popup's views in place.
 * Sent text and the total message count are read from the message store with the SQL constants.
 */
package com.ralrezo.whatsapp.floating.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrezo.whatsapp.floating.Messenger;
import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.Windows;
import com.ralrezo.whatsapp.floating.statics.Chats;
import com.ralrezo.whatsapp.floating.statics.Emoji;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 4: the popup reply window that Chats.prcShowPopup opens.
 */
@RunWith(RobolectricTestRunner.class)
public class FW_PopupTest {

    private static final String ANA = "34600111222@s.whatsapp.net";
    private static final String BEN = "34600333444@s.whatsapp.net";
    /**
     * Reads outgoing messages for one key, newest first, so the value returned is the last one
     * sent.
     */
    private static final String SENT = "SELECT data FROM messages WHERE key_remote_jid = ? AND key_from_me = 1 ORDER BY _id DESC";
    /**
     * Counting every message lets emptyTextIsRefused compare the store before and after a send.
     */
    private static final String COUNT = "SELECT count(*) FROM messages";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that a test can deliver a second start intent to the same running service.
     */
    private ServiceController<FW_Popup> popup;

    @Before
    public void setUp() throws Exception {
        Messenger.install();
        Chats.prcShowPopup(app, ANA, "Ana Lopez");
        // The start intent prcShowPopup queued is taken from the shadow application and becomes a
        // created service with start id 1.
        popup = Robolectric.buildService(FW_Popup.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void popupShowsTheChatWithEmojisAndSendsTheText() {
        assertEquals("Ana Lopez", ((TextView) Windows.find(R.id.edt_chat_contact)).getText().toString());
        BitmapDrawable photo = (BitmapDrawable) ((ImageView) Windows.find(R.id.img_chat_refresh)).getDrawable();
        // Robolectric's shadow bitmap records its source, so this shows the photo was loaded from
        // the avatar file named by the contact's key.
        assertTrue(shadowOf(photo.getBitmap()).getDescription().contains("Avatars/" + ANA + ".j"));
        // The grid must hold one cell per entry in EMOJI_SMILE_R.
        assertEquals(Emoji.EMOJI_SMILE_R.length, ((GridView) Windows.find(R.id.gridview1)).getAdapter().getCount());

        EditText text = Windows.find(R.id.edt_chat_msg_msg);
        text.setText("See you at 8");
        Windows.find(R.id.img_chat_send).performClick();
        assertEquals("See you at 8", Messenger.msgstore(SENT, ANA));
        // A successful send clears the field.
        assertEquals("", text.getText().toString());
    }

    @Test
    public void eachOpenPopupSendsItsOwnTextToItsOwnContact() {
        // Both views are looked up before the second contact's popup arrives, so they belong to
        // the first popup.
        EditText text = Windows.find(R.id.edt_chat_msg_msg);
        View send = Windows.find(R.id.img_chat_send);
        Chats.prcShowPopup(app, BEN, "Ben Ortiz");
        // The same service gets a second start, with id 2, carrying the other contact's intent.
        popup.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);

        text.setText("See you at 8");
        send.performClick();
        // Text typed in the first popup must still go to the first contact, not to the contact of
        // the later start.
        assertEquals("See you at 8", Messenger.msgstore(SENT, ANA));
        assertEquals("", text.getText().toString());
    }

    @Test
    public void emptyTextIsRefused() {
        // msgstore returns its value as a String, so the counts are compared as text.
        String before = Messenger.msgstore(COUNT);
        Windows.find(R.id.img_chat_send).performClick();
        assertEquals(before, Messenger.msgstore(COUNT));
        // The refusal shows a toast with a custom view, and its txt_Contact view carries the
        // FW_SendEmpty message.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.txt_Contact);
        assertEquals(app.getString(R.string.FW_SendEmpty), toast.getText().toString());
    }
}
