/*
 * Robolectric tests for the message dialogs that D opens with the home activity as their context.
 * Before each test, setUp installs the Messenger data and builds MainActivity. The send helper
 * picks a contact in the latest dialog's spinner by key, using the users held in the spinner's
 * tag, then types the text and taps send. Results are checked by querying the message store
 * through Messenger.msgstore with LAST and COUNT.
 */
package com.ralrezo.whatsapp.floating.statics;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.ralrezo.whatsapp.floating.MainActivity;
import com.ralrezo.whatsapp.floating.Messenger;
import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.WhatsUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Vector;

/** The home screen's message and joke actions call these with itself as the context (jobs 6, 9, 23). */
@RunWith(RobolectricTestRunner.class)
public class DTest {

    private static final String BEN = "34600333444@s.whatsapp.net";
    private static final String COUNT = "SELECT count(*) FROM messages";
    /**
     * ORDER BY _id DESC puts the newest row first. key_from_me is "1" for the row the contact
     * dialog stores and "0" for the fake dialog's row.
     */
    private static final String LAST = "SELECT data FROM messages WHERE key_remote_jid = ? AND key_from_me = ? ORDER BY _id DESC";

    private Activity home;

    @Before
    public void setUp() throws Exception {
        Messenger.install();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void contactDialogSendsAndFakeDialogAddsAnIncomingRow() {
        D.prcDialogSpinnerContact(home);
        send(BEN, "Running ten minutes late");
        assertEquals("Running ten minutes late", Messenger.msgstore(LAST, BEN, "1"));

        D.prcDialogSpinnerFake(home);
        send(BEN, "I owe you a coffee");
        assertEquals("I owe you a coffee", Messenger.msgstore(LAST, BEN, "0"));
    }

    @Test
    public void fakeDialogWithNoChatsAsksForAContact() {
        // Deleting every chat_list row leaves the fake dialog with no chats. The connection is
        // closed before the dialog opens the database itself.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(S.PATH_WA_DB_MSG, null, SQLiteDatabase.OPEN_READWRITE);
        database.delete("chat_list", null, null);
        database.close();
        // The count is taken before sending to prove that the refused send adds no row.
        String before = Messenger.msgstore(COUNT);

        D.prcDialogSpinnerFake(home);
        send(BEN, "I owe you a coffee");
        EditText text = ShadowDialog.getLatestDialog().findViewById(R.id.edt_chat_msg_msg);
        // With no chats, the send is refused and an error is shown on the text field instead.
        assertEquals(home.getString(R.string.shortcut_no_contact), text.getError().toString());
        assertEquals(before, Messenger.msgstore(COUNT));
    }

    /** Job 23: the contact dialog's emoji panel shows the categories by tab, a tapped emoji joins the text, a long-tapped one the favourites tab. */
    @Test
    public void contactDialogEmojiPanel() {
        D.prcDialogSpinnerContact(home);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TabHost tabs = dialog.findViewById(R.id.tabemojis);
        GridView grid = dialog.findViewById(R.id.gridview1);
        EditText text = dialog.findViewById(R.id.edt_chat_msg_msg);

        // The dialog opens on tab 1, whose grid size matches the smile set.
        assertEquals(1, tabs.getCurrentTab());
        assertEquals(Emoji.EMOJI_SMILE_R.length, grid.getAdapter().getCount());

        // Robolectric's TabHost keeps no indicator views to tap; a tapped indicator sets the current tab.
        tabs.setCurrentTab(3);
        assertEquals(Emoji.EMOJI_OBJECTS_R.length, grid.getAdapter().getCount());
        // Tapping item 2 on tab 3 appends the objects key at index 2 to the empty text.
        grid.performItemClick(null, 2, 2);
        assertEquals(Emoji.EMOJI_OBJECTS_KEY[2], text.getText().toString());

        // A long tap on item 5 makes it a favourite. Tab 0 then holds only that item, and the item
        // is its drawable resource, not its key.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 5, 5);
        tabs.setCurrentTab(0);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(Emoji.EMOJI_OBJECTS_R[5], grid.getAdapter().getItem(0));
    }

    /** Picks that contact in the latest dialog's spinner, types the text and taps send. */
    @SuppressWarnings("unchecked")
    private static void send(String key, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner spinner = (Spinner) dialog.findViewById(R.id.dialog_spinner);
        Vector<WhatsUser> users = (Vector<WhatsUser>) spinner.getTag();
        // The loop has no break, so the spinner ends on the last match; with no match the
        // selection is left as it was.
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getKey().equals(key)) {
                spinner.setSelection(i);
            }
        }
        ((EditText) dialog.findViewById(R.id.edt_chat_msg_msg)).setText(text);
        dialog.findViewById(R.id.img_chat_send).performClick();
    }
}
