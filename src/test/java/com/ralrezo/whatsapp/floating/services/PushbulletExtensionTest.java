/*
 * Calls PushbulletExtension's onMessageReceived and onConversationDismissed directly with a
 * conversation id and a text, then checks their effects. Those effects are messages in the message
 * store, counts in the clean preferences file, the mirroring flag, notification 4, started
 * services and activities, and broadcasts to the Pushbullet package. A conversation keyed by a
 * contact's id acts on that chat, while the conversation named after the app takes commands
 * starting with //. Both the app's answers and mirrored messages arrive as broadcasts, which
 * mirrored and answers filter out of the shadow's broadcast list.
 */
package com.ralrezo.whatsapp.floating.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.accessibility.AccessibilityEvent;

import com.ralrezo.whatsapp.floating.Messenger;
import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.accesibility.FW_Service;
import com.ralrezo.whatsapp.floating.clases.Response;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushbulletExtensionTest {

    private static final String ANA = "34600111222@s.whatsapp.net";
    /**
     * A second contact, so that actions on one chat can be shown to leave the other alone.
     */
    private static final String BEN = "34600333444@s.whatsapp.net";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created in setUp and used only through direct calls to its callbacks.
     */
    private PushbulletExtension extension;
    /**
     * The app's display name, which is also the id of the conversation that accepts commands.
     */
    private String own;

    @Before
    public void setUp() throws Exception {
        Messenger.install();
        PackageInfo pushbullet = new PackageInfo();
        pushbullet.packageName = "com.pushbullet.android";
        // An installed package with this name is how Pushbullet's presence is set up;
        // pushWithoutPushbulletOpensTheStore deletes it to reach the other branch.
        pushbullet.versionCode = 100;
        shadowOf(app.getPackageManager()).installPackage(pushbullet);
        // mirrorMessage hands its broadcast to a background task; run it at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        extension = Robolectric.buildService(PushbulletExtension.class).create().get();
        own = app.getString(R.string.app_name);
    }

    /** Job 21: a reply in a chat's conversation is sent; dismissing the conversation clears that chat's count only. */
    @Test
    public void replyIsSentAndDismissClearsItsCount() {
        // Counts of 2 and 1 let the dismiss check show that only the dismissed chat drops to 0,
        // while the other keeps 1.
        SP.setSharedInt(app, S.SHARED_FILE_CLEAN, ANA, 2);
        SP.setSharedInt(app, S.SHARED_FILE_CLEAN, BEN, 1);

        extension.onMessageReceived(ANA, "On my way");
        // The reply must be stored as outgoing (key_from_me = 1) under the conversation's key.
        assertEquals(ANA, Messenger.msgstore("SELECT key_remote_jid FROM messages WHERE data = ? AND key_from_me = 1", "On my way"));

        extension.onConversationDismissed(ANA);
        assertEquals(0, SP.getSharedint(app, S.SHARED_FILE_CLEAN, ANA, 0));
        assertEquals(1, SP.getSharedint(app, S.SHARED_FILE_CLEAN, BEN, 0));
    }

    /** The app's own conversation: //push toggles mirroring and notification 4, //chat sends, //clean clears, the rest is answered there. */
    @Test
    public void commandsRunInTheAppsConversation() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        extension.onMessageReceived(own, "//push");
        // The first //push turns the flag on and posts notification 4, and the second turns both
        // off, so the command toggles rather than sets.
        assertTrue(SP.getSharedBoolean(app, S.SHARED_FILE, S.SHARED_KEY_PUSHBULLET, false));
        assertNotNull(shadowOf(notifications).getNotification(4));
        extension.onMessageReceived(own, "//push");
        assertFalse(SP.getSharedBoolean(app, S.SHARED_FILE, S.SHARED_KEY_PUSHBULLET, true));
        assertNull(shadowOf(notifications).getNotification(4));

        // //chat takes a contact name that may span several words, then the message text. Here a
        // lower-case name must still match the second contact.
        extension.onMessageReceived(own, "//chat ben ortiz See you at 8");
        assertEquals(BEN, Messenger.msgstore("SELECT key_remote_jid FROM messages WHERE data = ? AND key_from_me = 1", "See you at 8"));

        // A count set just before //clean shows that the command resets counts in the clean file.
        SP.setSharedInt(app, S.SHARED_FILE_CLEAN, ANA, 2);
        extension.onMessageReceived(own, "//clean");
        assertEquals(0, SP.getSharedint(app, S.SHARED_FILE_CLEAN, ANA, 0));

        extension.onMessageReceived(own, "//fly");
        extension.onMessageReceived(own, "hello");
        // An unknown // command and plain text are each answered once, in that order, in the app's
        // own conversation.
        assertEquals(List.of(app.getString(R.string.push_invalid_command), app.getString(R.string.push_only_commands)), answers());
    }

    /** Without Pushbullet installed, //push leaves mirroring off and opens Pushbullet's store page. */
    @Test
    public void pushWithoutPushbulletOpensTheStore() {
        // With the package gone, //push is expected to take the store branch.
        shadowOf(app.getPackageManager()).deletePackage("com.pushbullet.android");
        extension.onMessageReceived(own, "//push");
        assertFalse(SP.getSharedBoolean(app, S.SHARED_FILE, S.SHARED_KEY_PUSHBULLET, false));
        // The store page is opened by a view intent, and mirroring stays off.
        assertEquals("market://details?id=com.pushbullet.android", shadowOf(app).getNextStartedActivity().getDataString());
    }

    /** A command names its contact by name (any case) or number (with or without "+"); none found is answered. */
    @Test
    public void commandContactsByNameOrNumber() {
        // A number with a leading + is matched to the contact's key. //head then starts FW_Heads
        // with that key and the contact's name as extras.
        extension.onMessageReceived(own, "//head +34600111222");
        Intent head = shadowOf(app).getNextStartedService();
        assertEquals(FW_Heads.class.getName(), head.getComponent().getClassName());
        assertEquals(ANA, head.getStringExtra(FW_Heads.INTENT_KEY));
        assertEquals("Ana Lopez", head.getStringExtra(FW_Heads.INTENT_NAME));

        // An upper-case name still finds the contact, so name matching ignores case.
        extension.onMessageReceived(own, "//chat ANA LOPEZ Hi there");
        assertEquals(ANA, Messenger.msgstore("SELECT key_remote_jid FROM messages WHERE data = ? AND key_from_me = 1", "Hi there"));

        extension.onMessageReceived(own, "//chat Nobody Hi");
        extension.onMessageReceived(own, "//chat 999 Hi");
        // An unknown name and a number with no contact get different answers, in the order they
        // were sent.
        assertEquals(List.of(app.getString(R.string.push_no_contact), app.getString(R.string.push_invalid_number)), answers());
    }

    /** Mirroring on: the messenger's notification reaches FW_Service, which mirrors the new message into that chat's conversation. */
    @Test
    public void incomingMessageIsMirrored() throws Exception {
        // Mirroring is switched on directly in preferences, without going through //push.
        SP.setSharedBoolean(app, S.SHARED_FILE, S.SHARED_KEY_PUSHBULLET, true);
        // Stores an incoming message for the second contact, which the mirror is then expected to
        // carry.
        Response.prcInsertFake(BEN, "Running late", app);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        // The event is marked as coming from the messenger's package, the case FW_Service must
        // pick up and mirror.
        event.setPackageName("com.whatsapp");
        Robolectric.buildService(FW_Service.class).create().get().onAccessibilityEvent(event);

        List<Intent> mirrors = mirrored();
        assertEquals(1, mirrors.size());
        // The extra is read as converstation_iden, spelled exactly as it stands, so renaming the
        // key on either side breaks these checks.
        assertEquals(BEN, mirrors.get(0).getStringExtra("converstation_iden"));
        assertEquals("Ben Ortiz", mirrors.get(0).getStringExtra("sender"));
        assertEquals("Running late", mirrors.get(0).getStringExtra("message"));
    }

    /** The texts mirrored into the app's own conversation. */
    private List<String> answers() {
        List<String> answers = new ArrayList<>();
        for (Intent mirror : mirrored()) {
            // Only broadcasts for the app's own conversation count as answers; mirrors of
            // contacts' messages are skipped.
            if (own.equals(mirror.getStringExtra("converstation_iden"))) {
                answers.add(mirror.getStringExtra("message"));
            }
        }
        return answers;
    }

    /** The broadcasts MessagingExtension.mirrorMessage sent to Pushbullet. */
    private List<Intent> mirrored() {
        List<Intent> mirrors = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Broadcasts without an explicit component are skipped, so only those addressed to the
            // Pushbullet package are kept.
            if (intent.getComponent() != null && "com.pushbullet.android".equals(intent.getComponent().getPackageName())) {
                mirrors.add(intent);
            }
        }
        return mirrors;
    }
}
