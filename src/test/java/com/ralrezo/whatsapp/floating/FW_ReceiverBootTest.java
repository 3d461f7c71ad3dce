package com.ralrezo.whatsapp.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import com.ralrezo.whatsapp.floating.accesibility.FW_Service;
import com.ralrezo.whatsapp.floating.services.FW_Head_Service;
import com.ralrezo.whatsapp.floating.statics.Chats;
import com.ralrezo.whatsapp.floating.statics.S;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Job 20: what the system's boot and screen-on broadcasts do. */
@RunWith(RobolectricTestRunner.class)
public class FW_ReceiverBootTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void bootResetsTheFlagsAndHeadsAndOffersTheRestoreNotification() {
		SharedPreferences flags = app.getSharedPreferences(S.SHARED_FILE, Context.MODE_PRIVATE);
		flags.edit().putBoolean(S.SHARED_KEY_AUTORESPONSE_BOOLEAN, true).putBoolean(S.SHARED_KEY_PUSHBULLET, true)
				.putString("FW_FREE_KEY", "34600111222@s.whatsapp.net").commit();
		Chats.fncbInsert(app, "34600111222@s.whatsapp.net", "Ana Lopez", app.getString(R.string.chat_id_head), 0);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.setting_key_reboot), false).commit();

		new FW_Receiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(notifications).getNotification(2));

		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.setting_key_reboot), true).commit();
		new FW_Receiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

		assertFalse(flags.getBoolean(S.SHARED_KEY_AUTORESPONSE_BOOLEAN, true));
		assertFalse(flags.getBoolean(S.SHARED_KEY_PUSHBULLET, true));
		assertFalse(flags.contains("FW_FREE_KEY"));
		assertEquals(0, FW_IntentsCleanTest.heads(app));
		Notification restore = shadowOf(notifications).getNotification(2);
		assertEquals(app.getString(R.string.click_restore), restore.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertEquals(FW_Head_Service.class.getName(),
				shadowOf(restore.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@After
	public void tearDown() {
		FW_Service.goRingTone = null;
	}

	@Test
	public void screenOnStopsThePlayingToneOnlyWhenTheToneSettingIsOn() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("tone"), new ShadowMediaPlayer.MediaInfo(5000, 0));
		FW_Service.goRingTone = new MediaPlayer();
		FW_Service.goRingTone.setDataSource("tone");
		FW_Service.goRingTone.prepare();
		FW_Service.goRingTone.start();

		new FW_Receiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		assertTrue(FW_Service.goRingTone.isPlaying());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("audio_accesibilty", true).commit();
		new FW_Receiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		assertFalse(FW_Service.goRingTone.isPlaying());
	}
}
