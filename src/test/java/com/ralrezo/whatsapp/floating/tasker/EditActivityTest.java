/*
 * Robolectric tests in which the test plays the Tasker host. start opens EditActivity with
 * EDIT_SETTING and a breadcrumb. result and the shadow read back what EditActivity returns. kept
 * reduces a result to the plugin bundle a host stores. fire passes that bundle to
 * FireReceiver.onReceive under FIRE_SETTING. For a message, EditActivity starts FW_Message for a
 * result, and result routes FW_Message's answer back through receiveResult.
 */
package com.ralrezo.whatsapp.floating.tasker;

import static com.ralrezo.whatsapp.floating.FW_GroupTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.ralrezo.whatsapp.floating.FW_Message;
import com.ralrezo.whatsapp.floating.Messenger;
import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.statics.S;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 18: the Tasker plugin. The host (Tasker) is played by the test: it starts EditActivity with
 * EDIT_SETTING and fires FireReceiver with the extras of the result it kept.
 */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    private static final String ANA = "34600111222@s.whatsapp.net";

    @Test
    public void shortcutsRowsReturnTheirActionAndFiringCleanClearsTheCounts() throws Exception {
        // The actions follow the row order of the shortcuts dialog: choosing row i must return
        // actions[i] as ID_TASKER.
        String[] actions = { S.WIDGET_MAIN, S.WIDGET_SERVICE, "FW_WID_WINDOWS", "PHOTO", "IMAGEN", S.WIDGET_CLEAN,
                S.WIDGET_AUTORESPONSE, "JOKE_MSG", "PUSHBULLET" };
        Intent clean = null;
        for (int i = 0; i < actions.length; i++) {
            // A fresh activity is built for each action so its result code and intent belong to
            // that one choice.
            EditActivity edit = start(new Bundle());
            click(edit.findViewById(R.id.lst_shortcuts), 0);
            click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list), i);
            assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
            Intent result = shadowOf(edit).getResultIntent();
            assertEquals(actions[i], result.getStringExtra("ID_TASKER"));
            // Only the presence of the blurb is checked, not its wording.
            assertNotNull(result.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));
            clean = actions[i].equals(S.WIDGET_CLEAN) ? result : clean;
        }
        Context app = RuntimeEnvironment.getApplication();
        // A count of 3 under the contact's key must be wiped when the kept clean action fires.
        app.getSharedPreferences(S.SHARED_FILE_CLEAN, Context.MODE_PRIVATE).edit().putInt(ANA, 3).commit();
        fire(clean);
        assertTrue(app.getSharedPreferences(S.SHARED_FILE_CLEAN, Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void messageIsMadeInFwMessageReopenedWithItsValuesAndFiringSendsIt() throws Exception {
        Messenger.install();
        EditActivity edit = start(new Bundle());
        // Row 1 makes EditActivity start FW_Message for a result rather than open a dialog.
        click(edit.findViewById(R.id.lst_shortcuts), 1);
        FW_Message message = message(edit);
        message.findViewById(R.id.relative_msg).performClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list), 1);    // Ana Lopez
        ((EditText) message.findViewById(R.id.edt_msg)).setText("Leaving now");
        Intent result = result(edit, message);
        assertEquals("MSG", result.getStringExtra("ID_TASKER"));

        // With only the kept bundle, FW_Message must reopen with the stored text, and creating
        // again must give the same user key.
        EditActivity again = start(kept(result));    // the host opens the action it kept
        message = message(again);
        assertEquals("Leaving now", ((EditText) message.findViewById(R.id.edt_msg)).getText().toString());
        assertEquals(ANA, result(again, message).getStringExtra("MSG_USR"));

        fire(result);
        // Firing must add exactly one sent row with that text for the contact.
        assertEquals("1", Messenger.msgstore(
                "SELECT count(*) FROM messages WHERE key_remote_jid = ? AND key_from_me = 1 AND data = 'Leaving now'", ANA));
    }

    @Test
    public void autoResponseRefusesAnEmptyTextAndFiringStoresItAndTurnsItOn() {
        Bundle host = new Bundle();
        // The host's relevant variables are listed here. The save icon opens a list of them, and
        // row 0 appends its name to the typed text.
        host.putStringArray("net.dinglisch.android.tasker.RELEVANT_VARIABLES", new String[] { "%SMSRF" });
        EditActivity edit = start(host);
        click(edit.findViewById(R.id.lst_shortcuts), 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.dialog_edt);
        text.setText("");
        dialog.findViewById(R.id.dialog_txt_btn_ok).performClick();
        // An empty text is refused with an error on the field and no result is set.
        assertEquals("Error", String.valueOf(text.getError()));
        text.setText("Driving, call ");
        dialog.findViewById(R.id.dialog_icon_save).performClick();    // the host's variables
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list), 0);
        // OK is pressed on the first dialog, which stays open while the variable is picked.
        dialog.findViewById(R.id.dialog_txt_btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        Intent result = shadowOf(edit).getResultIntent();
        start(kept(result));    // the host opens the action it kept: its text is shown
        assertEquals("Driving, call %SMSRF", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edt))
                .getText().toString());

        Context app = RuntimeEnvironment.getApplication();
        fire(result);
        assertEquals("Driving, call %SMSRF", app.getSharedPreferences(S.SHARED_FILE, Context.MODE_PRIVATE)
                .getString(S.SHARED_KEY_AUTORESPONSE, null));
        assertTrue(app.getSharedPreferences(S.SHARED_FILE, Context.MODE_PRIVATE)
                .getBoolean(S.SHARED_KEY_AUTORESPONSE_BOOLEAN, false));
        // Firing also stores the text, switches auto-response on and posts a notification under id
        // 3.
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(3));
    }

    /** EditActivity as the host starts it: EDIT_SETTING with its breadcrumb and the given extras. */
    private static EditActivity start(Bundle poExtras) {
        // The extras passed in are merged after the breadcrumb, so they add to it or replace it.
        Intent intent = new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING")
                .putExtra("com.twofortyfouram.locale.intent.extra.BREADCRUMB", "Tasker > Action")
                .putExtras(poExtras);
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    private static FW_Message message(EditActivity poEdit) {
        // peek leaves the request queued, because result later takes it with
        // getNextStartedActivityForResult. The request must carry ID_TASKER as its ID extra.
        Intent asked = shadowOf(poEdit).peekNextStartedActivityForResult().intent;
        assertEquals(FW_Message.ID_TASKER, asked.getStringExtra(FW_Message.ID));
        return Robolectric.buildActivity(FW_Message.class, asked).setup().get();
    }

    /** Creates the message and hands FW_Message's result back to EditActivity; returns EditActivity's. */
    private static Intent result(EditActivity poEdit, FW_Message poMessage) {
        // Tapping create sets FW_Message's result. receiveResult hands that result to
        // EditActivity, matched by the requesting intent.
        poMessage.findViewById(R.id.btn_msg_create).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(poEdit).getNextStartedActivityForResult();
        shadowOf(poEdit).receiveResult(asked.intent, shadowOf(poMessage).getResultCode(),
                shadowOf(poMessage).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(poEdit).getResultCode());
        return shadowOf(poEdit).getResultIntent();
    }

    /** What the host keeps of a result, and hands back to edit or fire the action: its plugin bundle. */
    public static Bundle kept(Intent poResult) {
        // Only the plugin bundle is kept, so ID_TASKER, the blurb and the breadcrumb at the top
        // level are dropped. Editing and firing must therefore work from the bundle alone.
        Bundle voKept = new Bundle();
        voKept.putBundle("com.twofortyfouram.locale.intent.extra.BUNDLE", poResult.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE"));
        return voKept;
    }

    /** The host fires the action with the bundle of the result it kept. */
    private static void fire(Intent poResult) {
        Intent fire = new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING").putExtras(kept(poResult));
        // onReceive is called directly with the application context, so its effects can be checked
        // as soon as it returns.
        new FireReceiver().onReceive(RuntimeEnvironment.getApplication(), fire);
    }
}
