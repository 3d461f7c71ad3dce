/*
 * Robolectric tests that send FW_Service, an accessibility service, notification events from the
 * messenger package. receive() first inserts an incoming row into the messages database and then
 * sends the event. If the service asks for FW_Heads, that service is created once, started again
 * for each later message, and kept in heads so tearDown can destroy it. Tests then tap the active
 * FloatingView, idle the main looper, and find the head, the chat list and its buttons through
 * Windows. Other cases cover a refused anchor window, recycled media rows, the messenger launcher,
 * maps, a second head, auto-response rules and the ring tone.
 */
package com.ralrezo.whatsapp.floating.accesibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrezo.whatsapp.floating.Messenger;
import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.Windows;
import com.ralrezo.whatsapp.floating.clases.WhatsUser;
import com.ralrezo.whatsapp.floating.services.FW_Heads;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;
import com.xlythe.floatingview.FloatingView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * Job 2: a notification event of the messenger brings its new message out as a chat head; job 8: it is
 * answered when auto-response is on.
 */
@RunWith(RobolectricTestRunner.class)
public class FW_ServiceTest {

    private static final String ANA = "34600111222@s.whatsapp.net";
    private static final String BEN = "34600333444@s.whatsapp.net";

    private final Application app = RuntimeEnvironment.getApplication();
    private FW_Service service;
    /**
     * Null until the first receive() that starts FW_Heads; after that it is reused, so later
     * messages reach the same service instance.
     */
    private ServiceController<FW_Heads> heads;
    /**
     * The start id handed to startCommand, counting from 1 within each test.
     */
    private int starts;
    /**
     * Advanced by one in each receive(), so messages inserted within the same millisecond still
     * get strictly increasing timestamps.
     */
    private long clock = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        Messenger.install();
        // The service is only created here; only the tone test calls onServiceConnected.
        service = Robolectric.buildService(FW_Service.class).create().get();
    }

    @After
    public void tearDown() {
        // goRingTone is static, so a tone from one test would otherwise still be set in the next.
        FW_Service.goRingTone = null;
        if (heads != null) {
            // Destroyed so that the next test's receive() builds its own FW_Heads.
            heads.destroy();
        }
    }

    @Test
    public void newMessagesRaiseTheCountAndShowTheHeadWithBadgeAndPopupLine() {
        receive(ANA, "Running late");
        receive(ANA, "Ten minutes");

        // Per-contact counts live in the clean preferences file under the contact's key; two
        // messages give 2.
        assertEquals(2, SP.getSharedint(app, S.SHARED_FILE_CLEAN, ANA, 0));
        TextView badge = Windows.find(R.id.chat_head_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        Bitmap photo = ((BitmapDrawable) ((ImageView) Windows.find(R.id.chat_head_photo)).getDrawable()).getBitmap();
        // Robolectric records the source of a decoded bitmap in its description, so this shows
        // that the avatar file named after the key was loaded.
        assertTrue(shadowOf(photo).getDescription().contains("Avatars/" + ANA + ".j"));
        String line = ((TextView) Windows.find(R.id.txtNotify)).getText().toString();
        assertTrue(line, line.contains("Running late") && line.contains("Ten minutes"));
    }

    @Test
    public void tapOnTheHeadShowsTheChatAndSendsTheReply() {
        receive(ANA, "Running late");
        // mInactiveButton is the collapsed head; the chat it opens is built on the main looper,
        // hence the idle.
        FloatingView.ACTIVE_VIEW.mInactiveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView chat = Windows.find(R.id.list_chats);
        // The message just received is at position 0, and index 1 of a row's String[] holds its
        // text.
        assertEquals(4, chat.getAdapter().getCount());
        assertEquals("Running late", ((String[]) chat.getAdapter().getItem(0))[1]);
        // "Open chats on the lock screen" is off by default.
        assertFalse(Windows.showWhenLocked());

        ((EditText) Windows.find(R.id.edt_rp_mensaje)).setText("On my way");
        // Sending writes an outgoing row and the open list grows from 4 to 5 without being
        // reopened.
        Windows.find(R.id.img_rp_sent).performClick();
        assertEquals("On my way", Messenger.msgstore(
                "SELECT data FROM messages WHERE key_remote_jid = ? AND key_from_me = 1 ORDER BY _id DESC", ANA));
        assertEquals(5, chat.getAdapter().getCount());
    }

    @Test
    public void aRefusedAnchorWindowStopsTheHeadWithoutOpeningTheChat() throws Exception {
        receive(ANA, "Running late");
        // Reflection reaches FW_Heads' private WindowManager field; the proxy wraps the real
        // manager, so every call except the refused one still goes through.
        Field field = FW_Heads.class.getDeclaredField("goWindowManager");
        field.setAccessible(true);
        WindowManager manager = (WindowManager) field.get(heads.get());
        // The system refuses the zero-size anchor window, as it may refuse an overlay type.
        field.set(heads.get(), Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { WindowManager.class }, (proxy, method, args) -> {
            // Only an addView whose width is 0 is refused; windows of any other width are still
            // added.
            if (method.getName().equals("addView") && ((WindowManager.LayoutParams) args[1]).width == 0) {
                throw new WindowManager.BadTokenException("permission denied for window type");
            }
            return method.invoke(manager, args);
        }));
        FloatingView.ACTIVE_VIEW.mInactiveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(Windows.find(R.id.list_chats));
        // After the refusal the head service must stop itself, and no chat list may exist.
        assertTrue(shadowOf(heads.get()).isStoppedBySelf());
    }

    @Test
    public void mediaRowsShowAndARecycledTextRowKeepsNoTapOfAVideo() throws Exception {
        Messenger.receiveAudioAndVideo(ANA);
        receive(ANA, "Running late");
        FloatingView.ACTIVE_VIEW.mInactiveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView chat = Windows.find(R.id.list_chats);
        // A video row is built first and then passed as convertView for a text row, as a ListView
        // does when it recycles a row.
        View video = chat.getAdapter().getView(Messenger.row(chat, "3"), null, chat);
        View text = chat.getAdapter().getView(Messenger.row(chat, "0"), video, chat);
        // If the recycled view kept the video's tap handler on the message text, this click would
        // start an activity.
        text.findViewById(R.id.txt_chat_lst_msg).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theMessengerButtonOpensTheMessengerWhenNoContactRowAnswers() throws Exception {
        // The messenger's main activity is registered with a launcher filter, so the package
        // manager can resolve a launch intent for its package.
        ComponentName main = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        receive(ANA, "Running late");
        FloatingView.ACTIVE_VIEW.mInactiveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Windows.find(R.id.notification_img_whats).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        // Opening the messenger also closes the chat window.
        assertNull(Windows.find(R.id.list_chats));
    }

    /** Job 11 from a head: its map button sends the network fix with the place the map page reports. */
    @Test
    public void theMapButtonSendsTheLocation() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.setting_maps_key_send), S.VALUES[1]).commit();
        receive(ANA, "Where are you?");
        FloatingView.ACTIVE_VIEW.mInactiveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled before the button is tapped, and the location arrives
        // only afterwards as an update.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Windows.find(R.id.notification_img_maps).performClick();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(40.4168);
        fix.setLongitude(-3.7038);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        WebView web = Windows.find(R.id.dialog_web_maps);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("file:///android_asset/maps/maps_send.html?lat=40.4168&lon=-3.7038"));
        // The alert's coordinates, not the provider's, are what the stored row must contain.
        shadowOf(web).getWebChromeClient().onJsAlert(web, shadowOf(web).getLastLoadedUrl(), "(40.4169, -3.7035), Puerta del Sol", null);
        Windows.find(R.id.btn_Ok).performClick();
        assertEquals("5|40.4169|-3.7035|Puerta del Sol", Messenger.msgstore("SELECT media_wa_type || '|' || latitude || '|' || longitude"
                + " || '|' || media_name FROM messages WHERE key_remote_jid = ? AND key_from_me = 1 ORDER BY _id DESC", ANA));
    }

    @Test
    public void aSecondChatAddsAHeadThatCanBeShownAndClosed() {
        receive(ANA, "Running late");
        FloatingView.ACTIVE_VIEW.mInactiveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        receive(BEN, "Coming too?");

        // After the second contact's message, the gallery lists two heads and the heads table has
        // two rows.
        Gallery gallery = Windows.find(R.id.horizontallistview);
        assertEquals(2, gallery.getAdapter().getCount());
        assertEquals(2, heads());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the chat reload, done before the idle below
        gallery.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // gskey is static on FW_Heads; after the selection it holds the second contact's key.
        assertEquals(BEN, FW_Heads.gskey);
        assertEquals("Ben Ortiz", ((TextView) Windows.find(R.id.txt_rp_contact)).getText().toString());
        assertEquals("Coming too?", ((String[]) ((ListView) Windows.find(R.id.list_chats)).getAdapter().getItem(0))[1]);

        // Closing the selected second head leaves the first one in the gallery; closing that one
        // too empties the table and stops FW_Heads.
        Windows.find(R.id.img_rp_close_head).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heads());
        assertEquals(ANA, ((WhatsUser) gallery.getAdapter().getItem(0)).getKey());
        Windows.find(R.id.img_rp_close_head).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, heads());
        assertEquals(FW_Heads.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void incomingMessagesAreAnsweredForAllOrOnlyForChosenContacts() {
        // The text of the newest outgoing row for a contact.
        String last = "SELECT data FROM messages WHERE key_remote_jid = ? AND key_from_me = 1 ORDER BY _id DESC";
        SP.setSharedString(app, S.SHARED_FILE, S.SHARED_KEY_AUTORESPONSE, "Driving now");
        // A reply text is set but the flag is still off, so the newest outgoing row stays the one
        // from msgstore.sql.
        receive(BEN, "Are you there?");
        assertEquals("Where shall we meet?", Messenger.msgstore(last, BEN));

        // With the flag on, every incoming message gets the reply text.
        SP.setSharedBoolean(app, S.SHARED_FILE, S.SHARED_KEY_AUTORESPONSE_BOOLEAN, true);
        receive(BEN, "Are you coming?");
        assertEquals("Driving now", Messenger.msgstore(last, BEN));

        // The second value of the reply-contact setting limits replies to contacts marked true in
        // the reply file, and only ANA is marked.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.setting_key_reply_contact), S.VALUES[1]).commit();
        SP.setSharedBoolean(app, S.SHARED_FILE_REPLY, ANA, true);
        receive(BEN, "Hello?");
        // BEN still has exactly one reply from earlier, so "Hello?" went unanswered.
        assertEquals("1", Messenger.msgstore("SELECT count(*) FROM messages WHERE key_remote_jid = ? AND data = 'Driving now'", BEN));
        receive(ANA, "Where are you?");
        assertEquals("Driving now", Messenger.msgstore(last, ANA));
    }

    /** Job 20: the tone played for a message while the screen is off stops when the screen comes on. */
    @Test
    public void screenOnStopsTheTonePlayedWhileTheScreenWasOff() {
        Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Registers a 5000 ms length for the default notification sound, so that the shadow media
        // player has info for that source and can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(5000, 0));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("audio_accesibilty", true).commit();
        SP.setSharedBoolean(app, S.SHARED_FILE_SETTINGS, S.AUDIO_SCREEN_ON, true);
        // The screen is off when the message arrives, which is when the tone is played.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        service.onServiceConnected();
        receive(ANA, "Running late");
        assertTrue(FW_Service.goRingTone.isPlaying());

        // The broadcast goes through the application; idling the looper delivers it to registered
        // receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FW_Service.goRingTone.isPlaying());
    }

    private long heads() {
        // Counts the rows of the FW_HEADS table in the database whose name is held in S.FW_HEADS.
        SQLiteDatabase database = app.openOrCreateDatabase(S.FW_HEADS, Context.MODE_PRIVATE, null);
        try {
            return DatabaseUtils.queryNumEntries(database, "FW_HEADS");
        } finally {
            database.close();
        }
    }

    /** The messenger stores the incoming message and posts its notification. */
    private void receive(String key, String text) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(S.PATH_WA_DB_MSG, null, SQLiteDatabase.OPEN_READWRITE);
        // key_id gets nanoTime so every inserted row has its own id, and the timestamp takes the
        // pre-incremented clock.
        database.execSQL("INSERT INTO messages (key_remote_jid, key_from_me, key_id, status, data, timestamp, media_wa_type, media_size)"
                + " VALUES (?, 0, ?, 0, ?, ?, '0', 0)", new Object[] { key, "T" + System.nanoTime(), text, ++clock });
        database.close();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName("com.whatsapp");
        service.onAccessibilityEvent(event);
        // Android starts the service that the event asked for (created once, then started again).
        Intent start = shadowOf(app).getNextStartedService();
        // The value is null when the event started no service.
        if (start != null) {
            assertEquals(FW_Heads.class.getName(), start.getComponent().getClassName());
            if (heads == null) {
                // Created once from the first start intent; later messages reuse this controller.
                heads = Robolectric.buildService(FW_Heads.class, start).create();
            }
            // Each start gets the next id, as repeated startService calls would.
            heads.withIntent(start).startCommand(0, ++starts);
        }
        // Work that the head service posted to the main looper finishes before the caller looks at
        // windows or rows.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
