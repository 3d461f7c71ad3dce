/*
 * Tests how FW_Receiver handles ACTION_BOOT_COMPLETED by calling onReceive directly, twice, with
 * the application as context. First, flags in the shared file, a "FW_FREE_KEY" entry and one saved
 * head are prepared. The first broadcast, with the reboot setting off, must leave no notification
 * with id 2. The second, with it on, must clear the flags, remove the key, delete the heads and
 * post notification 2, whose tap starts FW_Head_Service. Flags and heads are checked only after
 * the second call, so this test does not show whether the first call already reset them.
 */
package com.ralrezo.whatsapp.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralrezo.whatsapp.floating.services.FW_Head_Service;
import com.ralrezo.whatsapp.floating.statics.Chats;
import com.ralrezo.whatsapp.floating.statics.S;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 20: what the system's boot broadcast does (screen-on: FW_ServiceTest). */
@RunWith(RobolectricTestRunner.class)
public class FW_ReceiverBootTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void bootResetsTheFlagsAndHeadsAndOffersTheRestoreNotification() {
		SharedPreferences flags = app.getSharedPreferences(S.SHARED_FILE, Context.MODE_PRIVATE);
		flags.edit().putBoolean(S.SHARED_KEY_AUTORESPONSE_BOOLEAN, true).putBoolean(S.SHARED_KEY_PUSHBULLET, true)
				.putString("FW_FREE_KEY", "34600111222@s.whatsapp.net").commit();
		// Stores one head row for the contact with chat_id_head, so that FW_IntentsCleanTest.heads
		// has a non-zero count to see reset.
		Chats.fncbInsert(app, "34600111222@s.whatsapp.net", "Ana Lopez", app.getString(R.string.chat_id_head), 0);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.setting_key_reboot), false).commit();

		// With the reboot setting false, notification id 2 must not be posted.
		new FW_Receiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(notifications).getNotification(2));

		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.setting_key_reboot), true).commit();
		new FW_Receiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

		// Reading with a default of true means a removed key would fail these checks; the receiver
		// has to store false.
		assertFalse(flags.getBoolean(S.SHARED_KEY_AUTORESPONSE_BOOLEAN, true));
		assertFalse(flags.getBoolean(S.SHARED_KEY_PUSHBULLET, true));
		// The free key, unlike the two flags, must be removed entirely.
		assertFalse(flags.contains("FW_FREE_KEY"));
		assertEquals(0, FW_IntentsCleanTest.heads(app));
		// getNotification returns null when nothing is posted under id 2, so a missing restore
		// notification fails on the next line with a NullPointerException.
		Notification restore = shadowOf(notifications).getNotification(2);
		assertEquals(app.getString(R.string.click_restore), restore.extras.getCharSequence(Notification.EXTRA_TEXT));
		// contentIntent is a PendingIntent; its saved intent shows that tapping the notification
		// targets FW_Head_Service.
		assertEquals(FW_Head_Service.class.getName(),
				shadowOf(restore.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
