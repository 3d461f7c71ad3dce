/*
 * Launches FW_Intents with each TYPE value and checks what reaches the Messenger store,
 * preferences, started services and started activities. start builds the intent from alternating
 * key and value strings. dialogOf also requires a dialog to be showing, and choose picks a contact
 * by key from the list a spinner keeps in its tag. MediaStoreFake answers the camera and gallery
 * paths, and setUp installs Messenger before each test. A fresh store holds nine rows, which the
 * count assertions rely on.
 */
package com.ralrezo.whatsapp.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class FW_IntentsTest {

    static final String ANA = "34600111222@s.whatsapp.net";
    private static final String COUNT = "SELECT count(*) FROM messages";
    /**
     * Newest row first, so msgstore returns the latest message. "1" selects sent messages and "0"
     * received ones.
     */
    private static final String LAST = "SELECT data FROM messages WHERE key_remote_jid = ? AND key_from_me = ? ORDER BY _id DESC";

    @Before
    public void setUp() throws Exception {
        Messenger.install();
    }

    @Test
    public void spinnerAndWindowSendToTheChosenContactAndRefuseAnEmptyText() {
        Dialog dialog = dialogOf("WINDOW");
        EditText text = (EditText) dialog.findViewById(R.id.edt_chat_msg_msg);
        // An empty text must show an error and write nothing, leaving the store at its nine
        // starting rows.
        dialog.findViewById(R.id.img_chat_send).performClick();
        assertNotNull(text.getError());
        assertEquals("9", Messenger.msgstore(COUNT));

        dialog = dialogOf("SPINNER");
        choose(dialog, ANA);
        text = (EditText) dialog.findViewById(R.id.edt_chat_msg_msg);
        text.setText("See you at eight");
        dialog.findViewById(R.id.img_chat_send).performClick();
        assertEquals("See you at eight", Messenger.msgstore(LAST, ANA, "1"));
        text.setText("Or nine");
        // The keyboard's done action also sends, and it clears the field afterwards.
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Or nine", Messenger.msgstore(LAST, ANA, "1"));
        assertEquals("", text.getText().toString());
    }

    @Test
    public void messageIntentSendsTheTextOrOpensTheChatAsTheSettingSaysAndWantsItsExtras() {
        // With both a contact key and a text, the message is sent straight away.
        start("MSG", "MSG_USR", ANA, "MSG_TXT", "Running late");
        assertEquals("Running late", Messenger.msgstore(LAST, ANA, "1"));

        // With an empty text, the setting decides which window opens: the head service or the
        // popup service. The popup receives the contact key.
        setting(R.string.setting_key_message, R.string.chat_id_head);
        start("MSG", "MSG_USR", ANA, "MSG_TXT", "", "MSG_NAME", "Ana");
        assertEquals(FW_Heads.class.getName(), nextService().getComponent().getClassName());
        setting(R.string.setting_key_message, R.string.chat_id_popup);
        start("MSG", "MSG_USR", ANA, "MSG_TXT", "", "MSG_NAME", "Ana");
        Intent popup = nextService();
        assertEquals(FW_Popup.class.getName(), popup.getComponent().getClassName());
        assertEquals(ANA, popup.getStringExtra(FW_Popup.INTENT_KEY));

        // Without MSG_USR nothing is sent and the error toast appears. The count of 10 reflects
        // only the first send in this test.
        start("MSG", "MSG_TXT", "Lost");
        assertEquals("Error", toastText());
        assertEquals("10", Messenger.msgstore(COUNT));
    }

    @Test
    public void autoResponseIsToggledAndItsTextStoredFromIntentOrDialog() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Toggling on is checked through the stored flag and through a notification with id 3.
        start("AUTORESPONSE");
        assertTrue(SP.getSharedBoolean(app, S.SHARED_FILE, S.SHARED_KEY_AUTORESPONSE_BOOLEAN, false));
        assertNotNull(shadowOf(notifications).getNotification(3));

        start("FW_AR", "AUTO_TXT", "In a meeting");
        assertEquals("In a meeting", SP.getSharedString(app, S.SHARED_FILE, S.SHARED_KEY_AUTORESPONSE, null));

        // On the dialog path, the save icon stores the text and closes the dialog.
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
        // Joke messages land as received rows, key_from_me 0, in the chosen contact's chat.
        assertEquals("You won the lottery!", Messenger.msgstore(LAST, ANA, "0"));
    }

    @Test
    public void cameraPhotoAndPickedPictureGoToTheMessengersContactPicker() throws Exception {
        // Registers the fake under the real media authority so both the camera hand-over and the
        // picker query reach it.
        Robolectric.setupContentProvider(MediaStoreFake.class, MediaStore.AUTHORITY);
        FW_Intents activity = start("PHOTO");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The file exists but is empty before the cancelled result arrives, which is the case that
        // must count as no photo.
        new File(MediaStoreFake.scanned).createNewFile(); // the system makes the output file; a cancelled camera leaves it empty
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // The last started activity is still the camera, so a cancelled capture shares nothing and
        // the activity just finishes.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction()); // nothing after the camera
        assertTrue(activity.isFinishing());

        activity = start("PHOTO");
        camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Three bytes make the file non-empty, which together with RESULT_OK counts as a taken
        // photo.
        Files.write(new File(MediaStoreFake.scanned).toPath(), new byte[] { 1, 2, 3 });
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertSharedToContactPicker(activity, MediaStoreFake.scanned);

        activity = start("IMAGEN");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // No provider answers for this picture, so it has no path.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos.example/7")));
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction()); // nothing after the picker
        assertTrue(activity.isFinishing());

        // A real temp file gives the picker's DATA column a path that exists.
        MediaStoreFake.picked = File.createTempFile("picked", ".jpg").getPath();
        activity = start("IMAGEN");
        picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        Uri picked = Uri.parse("content://media/internal/images/media/7");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertSharedToContactPicker(activity, MediaStoreFake.picked);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void locationAsksForAFavouriteContactAndOpensTheMapForIt() {
        FW_Intents activity = start("GPS");
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // The favourites list keeps its contacts in its tag, so the loop finds the ANA row by key
        // rather than by position.
        for (int i = 0; i < list.getCount(); i++) {
            if (((Vector<WhatsUser>) list.getTag()).get(i).getKey().equals(ANA)) {
                list.performItemClick(null, i, i);
            }
        }
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals(FW_Maps.class.getName(), maps.getComponent().getClassName());
        // The map activity receives the contact key in its TYPE extra.
        assertEquals(ANA, maps.getStringExtra("TYPE"));
    }

    private static void assertSharedToContactPicker(FW_Intents activity, String path) {
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The shared file goes to the messenger's contact picker as a file Uri of the photo's
        // path, and the activity then finishes.
        assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker"), share.getComponent());
        assertEquals(Uri.fromFile(new File(path)), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(activity.isFinishing());
    }

    private static FW_Intents start(String type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FW_Intents.class).putExtra("TYPE", type);
        // Extras come as key, value pairs. An odd count would read past the end of the array at
        // the last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(FW_Intents.class, intent).setup().get();
    }

    private static void setting(int key, int value) {
        Context app = RuntimeEnvironment.getApplication();
        // Stores the resource string, not the resource id, under the key's resource string.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(key), app.getString(value)).commit();
    }

    private static Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_Contact)).getText().toString();
    }

    private static Dialog dialogOf(String type, String... extras) {
        start(type, extras);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each dialog type must show its dialog straight from setup, before any click.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Selects the contact of that key in the dialog's spinner. */
    @SuppressWarnings("unchecked")
    private static void choose(Dialog dialog, String key) {
        Spinner spinner = (Spinner) dialog.findViewById(R.id.dialog_spinner);
        Vector<WhatsUser> users = (Vector<WhatsUser>) spinner.getTag();
        for (int i = 0; i < users.size(); i++) {
            // The loop does not stop at a match. With unique keys, the last match is the only one.
            if (users.get(i).getKey().equals(key)) {
                spinner.setSelection(i);
            }
        }
    }

    /**
     * The system's media store, as far as the camera hand-over needs it (the framework has it scan the
     * file given as EXTRA_OUTPUT and hands the camera the content uri it returns) and the picker's DATA column.
     */
    public static class MediaStoreFake extends ContentProvider {
        /**
         * picked is the path that query returns in DATA. scanned keeps the camera output path that
         * arrives through call.
         */
        static String picked, scanned;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Every query, whatever its uri, answers one row holding picked, so any image uri
            // resolves to that path.
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            cursor.addRow(new Object[] { picked });
            return cursor;
        }

        public Bundle call(String method, String arg, Bundle extras) {
            // Keeps arg so the test can write the camera output to that same path.
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
