/*
 * Accessibility service that acts only on notification-state events. Events from the app's own
 * package carry text flags that prcScreen turns into the AUDIO_SCREEN_ON setting. Events from the
 * messenger make prcMensaje read the newest incoming row from its database, count it as unread,
 * display it, maybe answer and mirror it, then play a tone and vibrate. The static goRingTone is
 * shared with FW_Receiver, which this service registers for SCREEN_ON in onServiceConnected and
 * unregisters in onDestroy. An exception in one event is logged and that event is dropped.
 */
package com.ralrezo.whatsapp.floating.accesibility;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.accessibility.AccessibilityEvent;

import com.pushbullet.android.extension.MessagingExtension;
import com.ralrezo.whatsapp.floating.FW_Receiver;
import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.NewMsg;
import com.ralrezo.whatsapp.floating.clases.Ralrezo;
import com.ralrezo.whatsapp.floating.clases.Response;
import com.ralrezo.whatsapp.floating.services.FW_Heads;
import com.ralrezo.whatsapp.floating.services.FW_Heads_Free;
import com.ralrezo.whatsapp.floating.statics.Chats;
import com.ralrezo.whatsapp.floating.statics.Emoji;
import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.Root;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;

import java.io.File;

/**
 * Listens to notification events. The messenger's events bring its newest incoming message out
 * as a head, popup or toast, with auto-response, mirroring, tone and vibration; the app's own
 * events (G.prcActiveScreenAccesibility) switch the screen-off tone on and off.
 */
public class FW_Service extends AccessibilityService {

	/**
	 * Tone of the last message; FW_Receiver stops it when the screen comes on.
	 */
	public static MediaPlayer goRingTone;

	/**
	 * Set only in onServiceConnected and unregistered in onDestroy.
	 */
	private FW_Receiver goScreenReceiver;

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {

		// All other event types are ignored.
		if (event.getEventType() != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED)
			return;

		// A null package name becomes "null", which matches neither branch.
		String vsPackage = String.valueOf(event.getPackageName());

		try {
			if (vsPackage.equals(getPackageName()))
				prcScreen(event);
			else if (vsPackage.equals("com.whatsapp"))
				prcMensaje();
		} catch (Exception e) {
			com.ralrezo.whatsapp.floating.statics.Error.prcLog(e, "FW_Service_onAccessibilityEvent", getApplicationContext());
		}
	}

	@Override
	public void onInterrupt() {
	}

	/**
	 * SCREEN_ON reaches only receivers registered at run time, so the service that plays the tone
	 * registers the FW_Receiver that stops it.
	 */
	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		goScreenReceiver = new FW_Receiver();
		registerReceiver(goScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(goScreenReceiver);
		super.onDestroy();
	}

	/**
	 * EB_SCREEN turns the screen-off tone on, DB_SCREEN turns it off.
	 */
	private void prcScreen(AccessibilityEvent poEvent) {
		// Every text item is checked; if both flags appear, the later one wins.
		for (CharSequence vsText : poEvent.getText()) {
			if (S.SCREEN_ENABLE.equals(String.valueOf(vsText)))
				SP.setSharedBoolean(getApplicationContext(), S.SHARED_FILE_SETTINGS, S.AUDIO_SCREEN_ON, true);
			else if (S.SCREEN_DISABLE.equals(String.valueOf(vsText)))
				SP.setSharedBoolean(getApplicationContext(), S.SHARED_FILE_SETTINGS, S.AUDIO_SCREEN_ON, false);
		}
	}

	private void prcMensaje() {

		final Context voContext = getApplicationContext();
		NewMsg voMsg = fncoUltimoMensaje();
		if (voMsg == null)
			return;

		final String vsKey = voMsg.getKey();

		// One more unread message for this chat; the heads draw their badge from this count.
		SP.setSharedInt(voContext, S.SHARED_FILE_CLEAN, vsKey,
				SP.getSharedint(voContext, S.SHARED_FILE_CLEAN, vsKey, 0) + 1);

		// The message is shown before the auto-response is sent, and a failed response does not
		// stop the tone or the vibration.
		prcMostrar(voContext, voMsg);
		prcAutoResponse(voContext, vsKey);

		// Mirroring happens only with the Pushbullet flag on; the text is the same notify text
		// shown by the heads, with emoji rendered.
		if (SP.getSharedBoolean(voContext, S.SHARED_FILE, S.SHARED_KEY_PUSHBULLET, false))
			MessagingExtension.mirrorMessage(voContext, vsKey, voMsg.getName(),
					Emoji.getEmojiText(voContext, Chats.prcNotifyText(voContext, voMsg)).toString(),
					G.setBitmapImagenWhats(voContext, vsKey, false), null, 0);

		// The screen state is read once so that the tone and the vibration decide on the same
		// value.
		boolean vbScreenOn = ((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn();
		prcTono(voContext, vbScreenOn);
		prcVibrar(voContext, vbScreenOn);
	}

	/**
	 * The newest incoming row of msgstore.db, named from wa.db; null when there is none.
	 */
	private NewMsg fncoUltimoMensaje() {
		SQLiteDatabase voDB = null;
		Cursor voCursor = null;
		NewMsg voMsg = null;
		try {
			Root.prcPermisosWhatsMSG();
			// If the file is missing, openOrCreateDatabase creates an empty one; the query then
			// fails, the catch handles it, and the method returns null.
			voDB = SQLiteDatabase.openOrCreateDatabase(new File(S.PATH_WA_DB_MSG), null);
			// key_from_me = 0 keeps only incoming rows, and the descending timestamp with LIMIT 1
			// picks the newest of them.
			voCursor = voDB.rawQuery(
					"SELECT key_remote_jid, key_from_me, data, timestamp, media_url, media_mime_type, media_wa_type,"
							+ " media_size, media_name, latitude, longitude, remote_resource, status"
							+ " FROM messages WHERE key_from_me = 0 ORDER BY timestamp desc LIMIT 1", null);
			// With no incoming rows voMsg stays null and prcMensaje stops.
			if (voCursor.moveToFirst()) {
				voMsg = new NewMsg();
				voMsg.setKey(voCursor.getString(voCursor.getColumnIndex("key_remote_jid")));
				voMsg.setKey_from_me(voCursor.getString(voCursor.getColumnIndex("key_from_me")));
				voMsg.setMsg(voCursor.getString(voCursor.getColumnIndex("data")));
				voMsg.setTimestamp(voCursor.getString(voCursor.getColumnIndex("timestamp")));
				voMsg.setMedia_url(voCursor.getString(voCursor.getColumnIndex("media_url")));
				voMsg.setMedia_mime_type(voCursor.getString(voCursor.getColumnIndex("media_mime_type")));
				voMsg.setMedia_wa_type(voCursor.getString(voCursor.getColumnIndex("media_wa_type")));
				voMsg.setMedia_size(voCursor.getString(voCursor.getColumnIndex("media_size")));
				voMsg.setMedia_name(voCursor.getString(voCursor.getColumnIndex("media_name")));
				voMsg.setLatitude(voCursor.getString(voCursor.getColumnIndex("latitude")));
				voMsg.setLongitude(voCursor.getString(voCursor.getColumnIndex("longitude")));
				voMsg.setRemote_resource(voCursor.getString(voCursor.getColumnIndex("remote_resource")));
				voMsg.setStatus(voCursor.getString(voCursor.getColumnIndex("status")));
			}
		} catch (Exception e) {
			Root.prcErrorGeneral(getApplicationContext(), "FW_Service_fncoUltimoMensaje");
		} finally {
			if (voCursor != null)
				voCursor.close();
			if (voDB != null)
				voDB.close();
		}

		// The display name is looked up only after the database is closed, and only for a message
		// that was found.
		if (voMsg != null)
			voMsg.setName(Chats.fncsWhatsName(voMsg.getKey()));
		return voMsg;
	}

	/**
	 * Shows the message as the main setting says: a head (default), the popup, or a toast.
	 */
	private void prcMostrar(Context poContext, NewMsg poMsg) {
		String vsHead = getString(R.string.chat_id_head);
		// An unset main setting means heads.
		String vsOpcion = SP.getSharedStringDefault(poContext, getString(R.string.setting_key_main), vsHead);

		if (vsOpcion.equals(vsHead)) {
			// The chat is recorded in the stored heads before the head service is told about the
			// message.
			Chats.fncbInsert(poContext, poMsg.getKey(), poMsg.getName(), vsHead, 0);
			if (Ralrezo.isPRO(poContext))
				FW_Heads.prcNewNotification(poContext, poMsg);
			else
				FW_Heads_Free.prcNewNotification(poContext, poMsg);
		} else if (vsOpcion.equals(getString(R.string.chat_id_popup))) {
			Chats.prcShowPopup(poContext, poMsg.getKey(), poMsg.getName());
		} else {
			// The toast uses the head size for both width and height, and its text is HTML with
			// the sender name in bold.
			int viSize = G.getSizeHead(poContext);
			G.ToastNotification(poContext, poMsg.getKey(),
					"<b>" + poMsg.getName() + "</b><br/>" + Chats.prcNotifyText(poContext, poMsg), viSize, viSize);
		}
	}

	/**
	 * Answers with the stored text when auto-response is on and the contact qualifies: all
	 * contacts (S.VALUES[0]) or only those chosen in the reply settings (S.VALUES[1]).
	 */
	private void prcAutoResponse(Context poContext, String psKey) {
		if (!SP.getSharedBoolean(poContext, S.SHARED_FILE, S.SHARED_KEY_AUTORESPONSE_BOOLEAN, false))
			return;

		// An unset setting means all contacts.
		String vsContactos = SP.getSharedStringDefault(poContext, getString(R.string.setting_key_reply_contact), S.VALUES[0]);
		if (vsContactos.equals(S.VALUES[0])
				|| (vsContactos.equals(S.VALUES[1]) && SP.getSharedBoolean(poContext, S.SHARED_FILE_REPLY, psKey, false))) {
			String vsTexto = SP.getSharedString(poContext, S.SHARED_FILE, S.SHARED_KEY_AUTORESPONSE,
					getString(R.string.autoresponse_default));
			try {
				Response.prcInsertMensaje(psKey, vsTexto, poContext, false);
			} catch (Exception e) {
				com.ralrezo.whatsapp.floating.statics.Error.prcLog(e, "FW_Service_prcAutoResponse", poContext);
			}
		}
	}

	/**
	 * With the tone setting on (and switched on by EB_SCREEN) and the screen off, plays the chosen
	 * sound, or the default notification tone.
	 */
	private void prcTono(Context poContext, boolean pbScreenOn) {
		// The tone plays only if all three hold: the screen is off, the audio setting is on, and
		// EB_SCREEN has set AUDIO_SCREEN_ON.
		if (pbScreenOn || !SP.getSharedBooleanDefault(poContext, "audio_accesibilty", false)
				|| !SP.getSharedBoolean(poContext, S.SHARED_FILE_SETTINGS, S.AUDIO_SCREEN_ON, false))
			return;

		String vsPath = SP.getSharedString(poContext, S.SHARED_FILE_SETTINGS, S.AUDIO_PATH_CONTACT, null);
		Uri voUri = vsPath != null ? Uri.parse(vsPath) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// The previous player is stopped and released first, so only one tone plays and
		// FW_Receiver always holds the current one.
		if (goRingTone != null) {
			if (goRingTone.isPlaying())
				goRingTone.stop();
			goRingTone.release();
		}
		// MediaPlayer.create returns null when the sound cannot be opened; then nothing plays and
		// goRingTone stays null.
		goRingTone = MediaPlayer.create(poContext, voUri);
		if (goRingTone != null)
			goRingTone.start();
	}

	/**
	 * The vibrate setting holds an R.array.fw_vibrar entry: [0] never, [1] only with the screen
	 * off, [2] always.
	 */
	private void prcVibrar(Context poContext, boolean pbScreenOn) {
		String[] vsVibrar = getResources().getStringArray(R.array.fw_vibrar);
		String vsOpcion = SP.getSharedStringDefault(poContext, "vibrate_list", vsVibrar[0]);

		// Vibrates for 500 ms. An unset setting means [0], so there is no vibration.
		if (vsOpcion.equals(vsVibrar[2]) || (vsOpcion.equals(vsVibrar[1]) && !pbScreenOn))
			((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
	}
}
