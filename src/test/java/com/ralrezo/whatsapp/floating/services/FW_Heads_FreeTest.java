/*
 * Starts the free chat head service directly with the extras a new notification would supply, then
 * drives its windows: the notification line, the quick reply opened by tapping the head, the chat
 * list and the send button. Messenger.install sets up the messenger data before each test. Each
 * test starts the service once through start, which keeps the controller so that tearDown can
 * destroy it. Results are read back from the message store with SQL and from views found through
 * Windows.find.
 */
package com.ralrezo.whatsapp.floating.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrezo.whatsapp.floating.Messenger;
import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.Windows;
import com.xlythe.floatingview.FloatingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Job 3: the free chat head, started as FW_Heads_Free.prcNewNotification starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class FW_Heads_FreeTest {

    /**
     * A chat key in the messenger's id form, used both as the service extra and when reading sent
     * messages back from the store.
     */
    private static final String ANA = "34600111222@s.whatsapp.net";

    /**
     * Set only by start, and tearDown dereferences it, so every test must call start or tearDown
     * throws on null.
     */
    private ServiceController<FW_Heads_Free> head;

    @Before
    public void setUp() throws Exception {
        // Runs before each test so that every service start finds the messenger data in place.
        Messenger.install();
    }

    @After
    public void tearDown() {
        head.destroy();
    }

    @Test
    public void headShowsThePopupAndItsTapOpensTheQuickReplyThatSends() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FW_Heads_Free.class)
                .putExtra(FW_Heads_Free.INTENT_KEY, ANA).putExtra(FW_Heads_Free.INTENT_NAME, "Ana Lopez")
                .putExtra(FW_Heads_Free.INTENT_NOTIFY, "Running late").putExtra(FW_Heads_Free.INTENT_POPUP, true);
        start(intent);
        String line = ((TextView) Windows.find(R.id.txtNotify)).getText().toString();
        assertTrue(line, line.contains("Running late"));

        // ACTIVE_VIEW is the floating view the head put on screen, and clicking its inactive
        // button is the tap on the collapsed head.
        FloatingView.ACTIVE_VIEW.mInactiveButton.performClick();
        // Idling lets the posted work that opens the quick reply window finish before its views
        // are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ana Lopez", ((TextView) Windows.find(R.id.txt_rp_contact)).getText().toString());
        // "Open chats on the lock screen" is off by default.
        assertFalse(Windows.showWhenLocked());
        ListView chat = Windows.find(R.id.list_chats);
        // The chat is expected to start with 3 rows from the installed data.
        assertEquals(3, chat.getAdapter().getCount());

        ((EditText) Windows.find(R.id.edt_rp_mensaje)).setText("On my way");
        Windows.find(R.id.img_rp_sent).performClick();
        // The newest outgoing message for the key must be the typed text, which shows the send
        // wrote to the store.
        assertEquals("On my way", Messenger.msgstore(
                "SELECT data FROM messages WHERE key_remote_jid = ? AND key_from_me = 1 ORDER BY _id DESC", ANA));
        // The row count going from 3 to 4 shows the sent message is added to the open list without
        // reopening it.
        assertEquals(4, chat.getAdapter().getCount());
    }

    @Test
    public void mediaRowsShowAndARecycledTextRowKeepsNoTapOfAVideo() throws Exception {
        // Adds an audio message and a video message before the head starts, so the list contains
        // media rows.
        Messenger.receiveAudioAndVideo(ANA);
        start(new Intent(RuntimeEnvironment.getApplication(), FW_Heads_Free.class)
                .putExtra(FW_Heads_Free.INTENT_KEY, ANA).putExtra(FW_Heads_Free.INTENT_NAME, "Ana Lopez"));
        FloatingView.ACTIVE_VIEW.mInactiveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView chat = Windows.find(R.id.list_chats);
        View video = chat.getAdapter().getView(Messenger.row(chat, "3"), null, chat);
        // The video row is built first and passed as the convertView for the text row, so the
        // adapter has to reuse it.
        View text = chat.getAdapter().getView(Messenger.row(chat, "0"), video, chat);
        // A tap on the reused row's text must start no activity, so no tap handler from the video
        // row may survive recycling.
        text.findViewById(R.id.txt_chat_lst_msg).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private void start(Intent intent) {
        head = Robolectric.buildService(FW_Heads_Free.class, intent).create().startCommand(0, 1);
        // Idles so that views posted during start exist before Windows.find runs.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
