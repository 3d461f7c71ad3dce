/*
 * Covers group messages end to end against the store that Messenger.install sets up. Groups are
 * named and filled in FW_Group, listed and deleted from the home screen, and sent from a launcher
 * shortcut or a plug-in fire. Most tests seed a group straight into the MSG_GROUP database through
 * group(). FW_Group is then reached the way Android would reach it, by building it from the intent
 * its caller started. forResult and result pass those intents and results between activities by
 * hand.
 */
package com.ralrezo.whatsapp.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.ralrezo.whatsapp.floating.tasker.EditActivity;
import com.ralrezo.whatsapp.floating.tasker.EditActivityTest;
import com.ralrezo.whatsapp.floating.tasker.FireReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 12: group messages. */
@RunWith(RobolectricTestRunner.class)
public class FW_GroupTest {

    private static final String ANA = "34600111222@s.whatsapp.net";
    /**
     * Counts outgoing rows with a given text. msgstore gives the count as a string, which is why
     * the assertions compare against "2" and "0".
     */
    private static final String SENT = "SELECT count(*) FROM messages WHERE key_from_me = 1 AND data = ?";

    @Before
    public void setUp() throws Exception {
        Messenger.install();
    }

    @Test
    public void namedGroupGetsRowsListedDeletedAndAllSent() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 0 starts FW_Group. getNextStartedActivity consumes that intent so the activity can
        // be built from it.
        click(groups(home), 0);    // "new"
        FW_Group activity = Robolectric.buildActivity(FW_Group.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        Dialog naming = ShadowDialog.getLatestDialog();
        EditText name = naming.findViewById(R.id.dialog_edt);
        // Pressing OK with an empty name must keep the dialog up and set an error on the field.
        naming.findViewById(R.id.dialog_txt_btn_ok).performClick();
        assertEquals("Error", String.valueOf(name.getError()));
        name.setText("Friends");
        naming.findViewById(R.id.dialog_txt_btn_ok).performClick();
        assertFalse(naming.isShowing());

        activity.findViewById(R.id.btn_Contacts_fav).performClick();    // one contact, one text
        Dialog single = ShadowDialog.getLatestDialog();
        ((Spinner) single.findViewById(R.id.dialog_spinner)).setSelection(1);    // Ana Lopez
        ((EditText) single.findViewById(R.id.edt_chat_msg_msg)).setText("Hi Ana");
        // Adds one row: the contact at spinner position 1, with its own text.
        single.findViewById(R.id.img_chat_send).performClick();

        activity.findViewById(R.id.btn_Contacts_chat).performClick();   // one text, chosen contacts
        Dialog text = ShadowDialog.getLatestDialog();
        ((EditText) text.findViewById(R.id.edt_chat_msg_msg)).setText("See you");
        // Sending here opens a contact selection dialog instead of adding rows at once.
        text.findViewById(R.id.img_chat_send).performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        ListView contacts = select.findViewById(R.id.dialog_list);
        click(contacts, 1);
        click(contacts, 2);
        // Two chosen contacts sharing one text give two rows, three in all with the single row.
        select.findViewById(R.id.dialog_txt_btn_ok).performClick();

        ListView rows = activity.findViewById(R.id.list_muliple_msg);
        assertEquals(3, rows.getAdapter().getCount());
        // The row icon asks for confirmation, and only OK removes the row, leaving the two "See
        // you" rows.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.list_one_img).performClick();   // "Hi Ana"
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_txt_btn_ok).performClick();
        assertEquals(2, rows.getAdapter().getCount());

        // Playing the group sends every remaining row after confirmation, so the deleted text must
        // not appear among the sent messages.
        shadowOf(activity).clickMenuItem(R.string.group_play);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_txt_btn_ok).performClick();
        assertEquals("2", Messenger.msgstore(SENT, "See you"));
        assertEquals("0", Messenger.msgstore(SENT, "Hi Ana"));
    }

    @Test
    public void shortcutRefusesTakenNameAndItsIntentSendsTheGroup() {
        // Seeds Friends so that typing FRIENDS later shows the name check ignores case.
        group("Friends", "Hello friends");
        Shortcuts shortcuts = Robolectric.buildActivity(Shortcuts.class, new Intent(Intent.ACTION_CREATE_SHORTCUT))
                .setup().get();
        // Row 5 of the shortcut list is the group entry. It opens a dialog of groups whose row 0
        // is "new".
        click(shortcuts.findViewById(R.id.lst_shortcuts), 5);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list), 0);    // "new"
        FW_Group activity = forResult(shortcuts);
        Dialog naming = ShadowDialog.getLatestDialog();
        EditText name = naming.findViewById(R.id.dialog_edt);
        name.setText("FRIENDS");
        naming.findViewById(R.id.dialog_txt_btn_ok).performClick();
        assertEquals(activity.getString(R.string.group_name_exist), String.valueOf(name.getError()));
        name.setText("Family");
        naming.findViewById(R.id.dialog_txt_btn_ok).performClick();
        // Back is what hands the group to the caller: after it, result() requires FW_Group's
        // result code to be RESULT_OK.
        back(activity);

        Intent result = result(shortcuts, activity);
        assertEquals("Family", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(FW_Intents.class.getName(), shortcut.getComponent().getClassName());
        // Gives Family a row only now, so the count of 1 below can only come from firing the
        // shortcut's intent.
        group("Family", "Hello family");
        // Launching FW_Intents with the shortcut's intent must send Family's row and leave Friends
        // unsent.
        Robolectric.buildActivity(FW_Intents.class, shortcut).setup();
        assertEquals("1", Messenger.msgstore(SENT, "Hello family"));
        assertEquals("0", Messenger.msgstore(SENT, "Hello friends"));
    }

    @Test
    public void taskerOpensTheKeptGroupAndFiringItsResultSendsTheGroup() {
        group("Friends", "Hello friends");
        // Mimics a stored plug-in bundle: ID_TASKER holds the action type, and the key it names
        // holds the group.
        Bundle action = new Bundle();    // as Tasker keeps it
        action.putString("ID_TASKER", "ID_TASKER_MSG_GROUP");
        action.putString("ID_TASKER_MSG_GROUP", "Friends");
        Intent edit = new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING")
                .putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", action);
        EditActivity tasker = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        // The edit activity must pass the stored group on, so FW_Group opens showing the one
        // seeded row.
        FW_Group activity = forResult(tasker);
        assertEquals(1, ((ListView) activity.findViewById(R.id.list_muliple_msg)).getAdapter().getCount());
        back(activity);

        Intent fired = new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
                .putExtras(EditActivityTest.kept(result(tasker, activity)));
        new FireReceiver().onReceive(RuntimeEnvironment.getApplication(), fired);
        assertEquals("1", Messenger.msgstore(SENT, "Hello friends"));
    }

    @Test
    public void homeGroupListOpensAGroupAndItsIconDeletesIt() {
        group("Friends", "Hello friends");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView groups = groups(home);
        // Row 0 is "new", so one seeded group gives two rows.
        assertEquals(2, groups.getAdapter().getCount());    // "new", Friends
        click(groups, 1);
        Intent opened = shadowOf(home).getNextStartedActivity();
        FW_Group activity = Robolectric.buildActivity(FW_Group.class, opened).setup().get();
        assertEquals(1, ((ListView) activity.findViewById(R.id.list_muliple_msg)).getAdapter().getCount());

        // Opens the groups dialog again and deletes Friends from its row icon. A fresh list then
        // holds only "new".
        groups = groups(home);
        groups.getAdapter().getView(1, null, groups).findViewById(R.id.list_one_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_txt_btn_ok).performClick();
        assertEquals(1, groups(home).getAdapter().getCount());
    }

    @Test
    public void deletingARowLeavesTheSameRowOfAnotherGroup() {
        // Both groups get identical rows, so the test can show that a delete touches only the open
        // group.
        group("Friends", "Hello");
        group("Family", "Hello");
        // The ID_TASKER_MSG_GROUP extra alone opens a named group directly.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FW_Group.class).putExtra("ID_TASKER_MSG_GROUP", "Friends");
        FW_Group activity = Robolectric.buildActivity(FW_Group.class, open).setup().get();
        ListView rows = activity.findViewById(R.id.list_muliple_msg);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.list_one_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_txt_btn_ok).performClick();
        assertEquals(0, rows.getAdapter().getCount());

        SQLiteDatabase db = activity.openOrCreateDatabase("MSG_GROUP", Context.MODE_PRIVATE, null);
        // Checks the table directly, since Family's row is not visible from this activity.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "MUL_MSG", "ID = ?", new String[] { "Family" }));
        db.close();
    }

    @Test
    public void openedWithNoExtrasItCloses() {
        FW_Group activity = Robolectric.buildActivity(FW_Group.class, new Intent(RuntimeEnvironment.getApplication(), FW_Group.class))
                .setup().get();
        // An intent with no extras must make FW_Group finish straight away.
        assertTrue(activity.isFinishing());
    }

    private static ListView groups(MainActivity home) {
        // Item 4 of the home list opens the groups dialog. Every call returns that newest dialog's
        // list, so each call gets a fresh adapter.
        click(home.findViewById(R.id.lst_main), 4);
        return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
    }

    /** The activity that poCaller started for a result, as Android would start it. */
    private static FW_Group forResult(Activity poCaller) {
        // Peeks rather than takes, so result() can still take the same intent when it delivers the
        // result.
        Intent intent = shadowOf(poCaller).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FW_Group.class, intent).setup().get();
    }

    /** Hands poCalled's result back to poCaller; returns poCaller's own result. */
    private static Intent result(Activity poCaller, Activity poCalled) {
        assertEquals(Activity.RESULT_OK, shadowOf(poCalled).getResultCode());
        // Delivers poCalled's result intent to poCaller as the answer to the request taken here.
        // Then it checks that poCaller set a result of its own.
        shadowOf(poCaller).receiveResult(shadowOf(poCaller).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(poCalled).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(poCaller).getResultCode());
        return shadowOf(poCaller).getResultIntent();
    }

    private static void back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    public static void click(ListView list, int position) {
        // Uses position as both position and id. The adapter's view is built only to stand in as
        // the clicked view.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** A group with one row for Ana, as FW_Group stores it. */
    static void group(String psGroup, String psText) {
        // Creates both tables if needed, then writes one group and one row. Calling it with
        // different names leaves every earlier group in place.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("MSG_GROUP", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS MUL_GROUP(ID VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS MUL_MSG(ID VARCHAR, KEY VARCHAR,NAME VARCHAR, MSG VARCHAR, IMAGEN VARCHAR);");
        db.execSQL("INSERT INTO MUL_GROUP(ID) VALUES (?)", new Object[] { psGroup });
        ContentValues row = new ContentValues();
        row.put("ID", psGroup);
        row.put("KEY", ANA);
        row.put("NAME", "Ana Lopez");
        row.put("MSG", psText);
        row.put("IMAGEN", "1");
        db.insert("MUL_MSG", null, row);
        db.close();
    }
}
