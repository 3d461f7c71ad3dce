/*
 * Robolectric tests for the Shortcuts activity, started with ACTION_CREATE_SHORTCUT. The first
 * test follows the message row: Shortcuts starts FW_Message for a result, whose create button
 * refuses while no contact is chosen and returns OK once a contact and a label are given. That
 * result is handed back to Shortcuts, whose own result intent, run through FW_Intents, sends the
 * text, or opens FW_Popup when the text is empty. The second test checks TYPE, target class and
 * icon for a table of rows and sub-rows through pick(), then the auto-response row that asks for
 * text and a name. assertIcon checks each icon by name and by id.
 */
package com.ralrezo.whatsapp.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrezo.whatsapp.floating.services.FW_Popup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 13 (single-message shortcut, through FW_Message) and 14 (launcher shortcuts). */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

    private static final String ANA = "34600111222@s.whatsapp.net";

    @Before
    public void setUp() throws Exception {
        Messenger.install();
    }

    @Test
    public void messageRowReturnsTheShortcutOfFwMessageAndItSendsTheText() {
        Shortcuts shortcuts = start();
        // Row 1 does not finish with a result; it asks FW_Message for one, which the shadow
        // records.
        FW_GroupTest.click(shortcuts.findViewById(R.id.lst_shortcuts), 1);
        ShadowActivity.IntentForResult asked = shadowOf(shortcuts).getNextStartedActivityForResult();
        // The ID extra tells FW_Message that it is building a shortcut.
        assertEquals(FW_Message.ID_SHORTCUT, asked.intent.getStringExtra(FW_Message.ID));
        // FW_Message is built with the exact intent Shortcuts asked with, so it sees the same
        // extras.
        FW_Message message = Robolectric.buildActivity(FW_Message.class, asked.intent).setup().get();

        ((EditText) message.findViewById(R.id.edt_msg)).setText("On my way");
        message.findViewById(R.id.btn_msg_create).performClick();    // no contact yet
        // With no contact chosen, the error is set on the name TextView and the activity stays
        // open.
        assertEquals(message.getString(R.string.shortcut_no_contact),
                String.valueOf(((TextView) message.findViewById(R.id.txt_msg_name)).getError()));
        assertFalse(message.isFinishing());

        message.findViewById(R.id.relative_msg).performClick();
        // The contacts dialog is the latest one shown after tapping the contact area.
        FW_GroupTest.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list), 1);    // Ana Lopez
        ((EditText) message.findViewById(R.id.edt_msg_name)).setText("Ana way");
        message.findViewById(R.id.btn_msg_create).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(message).getResultCode());

        // Robolectric does not pass FW_Message's result on by itself; receiveResult hands it to
        // Shortcuts, which then sets its own result.
        shadowOf(shortcuts).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(message).getResultIntent());
        Intent result = shadowOf(shortcuts).getResultIntent();
        assertEquals("Ana way", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertIcon(R.drawable.fw_message, result);
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut intent carries the contact key in MSG_USR.
        assertEquals(ANA, shortcut.getStringExtra("MSG_USR"));
        // Running FW_Intents with the shortcut must send the text exactly once, which the count
        // query below checks.
        Robolectric.buildActivity(FW_Intents.class, shortcut).setup();
        assertEquals("1", Messenger.msgstore(
                "SELECT count(*) FROM messages WHERE key_remote_jid = ? AND key_from_me = 1 AND data = 'On my way'", ANA));

        // The extra is changed on the same Intent object, so the only difference from the first
        // run is the empty text.
        shortcut.putExtra("MSG_TXT", "");    // the same shortcut made with no text opens the chat
        Robolectric.buildActivity(FW_Intents.class, shortcut).setup();
        // The service started by FW_Intents is read from the application's shadow.
        Intent opened = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FW_Popup.class.getName(), opened.getComponent().getClassName());
        assertEquals(ANA, opened.getStringExtra(FW_Popup.INTENT_KEY));
    }

    @Test
    public void eachRowReturnsItsShortcut() {
        // The group is created before any Shortcuts activity starts, so row 5's list offers it and
        // its name comes back in ID_TASKER_MSG_GROUP.
        FW_GroupTest.group("Friends", "Hello friends");
        Object[][] rows = {    // row, row of its sub-list (-1: none), TYPE (null: MainActivity), icon
                { 0, -1, null, R.drawable.ic_launcher }, { 2, -1, "SERVICE_PRO", R.drawable.fw_service },
                { 3, -1, "SPINNER", R.drawable.fw_spinner }, { 4, 0, "CLEAN", R.drawable.fw_clean },
                { 4, 1, "PHOTO", R.drawable.fw_camera }, { 4, 2, "IMAGEN", R.drawable.fw_gallery },
                { 4, 3, "GPS", R.drawable.fw_maps }, { 4, 4, "PROBLEMS", R.drawable.fw_fix },
                { 5, 1, "ID_TASKER_MSG_GROUP", R.drawable.fw_group }, { 6, 0, "AUTORESPONSE", R.drawable.fw_reply },
                { 6, 1, "FW_AR_DIALOG", R.drawable.fw_reply_dialog }, { 7, -1, "JOKE_MSG", R.drawable.fw_joke },
                { 8, -1, "PUSHBULLET", R.drawable.fw_pushbullet } };
        // Each row gets a new Shortcuts activity from pick(), because each one finishes once it
        // has set its result.
        for (Object[] row : rows) {
            String type = (String) row[2];
            Intent shortcut = pick((Integer) row[0], (Integer) row[1], (Integer) row[3]);
            assertEquals(type, shortcut.getStringExtra("TYPE"));
            // A null TYPE marks the one row whose shortcut targets MainActivity; all others target
            // FW_Intents.
            assertEquals((type == null ? MainActivity.class : FW_Intents.class).getName(),
                    shortcut.getComponent().getClassName());
        }
        assertEquals("Friends", pick(5, 1, R.drawable.fw_group).getStringExtra("ID_TASKER_MSG_GROUP"));

        // Row 6, sub-row 2 opens two more dialogs before any result exists, so it cannot go
        // through pick(), which checks for a result right after the clicks.
        Shortcuts shortcuts = start();    // own auto-response: its text, then a name
        FW_GroupTest.click(shortcuts.findViewById(R.id.lst_shortcuts), 6);
        FW_GroupTest.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list), 2);
        Dialog text = ShadowDialog.getLatestDialog();
        ((EditText) text.findViewById(R.id.dialog_edt)).setText("");
        text.findViewById(R.id.dialog_txt_btn_ok).performClick();
        // The empty text is refused and the dialog stays up.
        assertTrue(text.isShowing());    // an empty text is refused
        ((EditText) text.findViewById(R.id.dialog_edt)).setText("Busy, later");
        text.findViewById(R.id.dialog_txt_btn_ok).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.dialog_edt)).setText("Busy");
        name.findViewById(R.id.dialog_txt_btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();    // the dialog's dismiss listener runs from the looper
        Intent result = shadowOf(shortcuts).getResultIntent();
        assertEquals("Busy", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // This icon differs from those of row 6's other sub-rows.
        assertIcon(R.drawable.fw_reply_save, result);
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The typed text travels in AUTO_TXT under TYPE FW_AR; the second dialog's text only
        // becomes the label.
        assertEquals("FW_AR", shortcut.getStringExtra("TYPE"));
        assertEquals("Busy, later", shortcut.getStringExtra("AUTO_TXT"));
    }

    /** Picks a row (and a row of the list it opens) and returns the shortcut intent handed back. */
    private static Intent pick(int piRow, int piSubRow, int piIcon) {
        Shortcuts shortcuts = start();
        FW_GroupTest.click(shortcuts.findViewById(R.id.lst_shortcuts), piRow);
        // A negative sub-row in the table means the row returns its shortcut without opening a
        // list.
        if (piSubRow >= 0) {
            FW_GroupTest.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list), piSubRow);
        }
        // The result must already be OK right after the clicks.
        assertEquals(Activity.RESULT_OK, shadowOf(shortcuts).getResultCode());
        Intent result = shadowOf(shortcuts).getResultIntent();
        // Every returned shortcut must have a non-empty label.
        assertFalse(result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME).isEmpty());
        assertIcon(piIcon, result);
        return result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    }

    private static void assertIcon(int piIcon, Intent poResult) {
        Context context = RuntimeEnvironment.getApplication();
        Intent.ShortcutIconResource icon = poResult.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // The icon is carried as a resource name; comparing it with getResourceName and resolving
        // it back to an id checks that the name is right and that it leads to piIcon.
        assertEquals(context.getResources().getResourceName(piIcon), icon.resourceName);
        assertEquals(piIcon, context.getResources().getIdentifier(icon.resourceName, null, null));
    }

    private static Shortcuts start() {
        // ACTION_CREATE_SHORTCUT is the request action that the activity answers with a shortcut
        // result.
        return Robolectric.buildActivity(Shortcuts.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
    }
}
