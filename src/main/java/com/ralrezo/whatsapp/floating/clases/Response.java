/*
 * Each insert opens msgstore.db read-write and, in one transaction, adds the message row and
 * updates or adds the chat_list row, then closes the file. The public methods only choose
 * key_from_me, the text, media_wa_type and the location fields. prcGroup walks the rows stored for
 * a group in the app's own database and sends each one as a plain message. The notification
 * methods drop entries from the preferences file S.SHARED_FILE_CLEAN and then run CMD_CLEAN
 * through Root.
 */
package com.ralrezo.whatsapp.floating.clases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.Root;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;

import java.util.UUID;

/**
 * Writes into the messenger's msgstore.db: a message row in messages, and its chat_list row pointed
 * at it. A write that fails throws (an unchecked SQLException), so callers can put the text back.
 */
public class Response {

	/**
	 * Clears every notification the messenger shows (INotificationManager.cancelAllNotifications of its
	 * package, user 0); the system keeps no per-chat notification apart.
	 */
	private static final String CMD_CLEAN = "service call notification 1 s16 com.whatsapp i32 0";

	public static void prcInsertMensaje(String psKey, String psTexto, Context poContext, boolean pbToast) {
		// key_from_me 1 and media_wa_type "0" make an outgoing text with no location.
		prcInsert(psKey, 1, psTexto, "0", 0, 0, null);
		if (pbToast)
			G.Toast_Response(poContext, psKey);
	}

	/**
	 * The same text as an incoming message of that chat.
	 */
	public static void prcInsertFake(String psKey, String psTexto, Context poContext) {
		prcInsert(psKey, 0, psTexto, "0", 0, 0, null);
	}

	public static void prcInsertGPS(String psKey, double pdLat, double pdLon, String psPlace, Context poContext) {
		// Type "5" leaves the text null. The place goes in media_name and the coordinates go in
		// latitude and longitude.
		prcInsert(psKey, 1, null, "5", pdLat, pdLon, psPlace);
	}

	/**
	 * Sends each message of the group (rows of MUL_MSG with that ID: KEY the contact, MSG the text).
	 */
	public static void prcGroup(String psGroup, Context poContext) {
		SQLiteDatabase voDB = poContext.openOrCreateDatabase(S.BD_TASKER_MULTIPLE_BD, Context.MODE_PRIVATE, null);
		Cursor voCursor = null;
		try {
			// Creates the table when it does not exist, so the query below works on a fresh
			// database.
			voDB.execSQL(S.BD_TASKER_MULTIPLE_SQL_INIT);
			voCursor = voDB.rawQuery("SELECT KEY, MSG FROM " + S.BD_TASKER_MULTIPLE_TABLE + " WHERE ID = ?", new String[] { psGroup });
			// An empty result runs the loop zero times. Each row gets its own prcInsert and its
			// own transaction, so when one row throws, the rows sent before it stay and the rest
			// are skipped; the catch below reports the error.
			for (voCursor.moveToFirst(); !voCursor.isAfterLast(); voCursor.moveToNext())
				prcInsertMensaje(voCursor.getString(0), voCursor.getString(1), poContext, false);
		} catch (Exception e) {
			Root.prcErrorGeneral(poContext, "Response_prcGroup");
		} finally {
			if (voCursor != null)
				voCursor.close();
			// Runs in finally on success and failure alike, closing the cursor before the
			// database.
			voDB.close();
		}
	}

	/**
	 * Forgets the chat's unread count and clears the messenger's notification.
	 */
	public static void prcLimpiaNotificacion(String psKey, Context poContext) {
		SP.removeShared(poContext, S.SHARED_FILE_CLEAN, psKey);
		Root.execCommands(CMD_CLEAN);
	}

	public static void prcLimpiaNotificacionAll(Context poContext) {
		SP.removeSharedFile(poContext, S.SHARED_FILE_CLEAN);
		Root.execCommands(CMD_CLEAN);
	}

	/**
	 * Adds the message (a new key_id, status 0, timestamp now in ms) and points the chat's chat_list
	 * row at it, adding that row when the chat has none.
	 */
	private static void prcInsert(String psKey, int piFromMe, String psTexto, String psType, double pdLat, double pdLon,
			String psMediaName) {
		// Runs before every open of the file.
		Root.prcPermisosWhatsMSG();
		SQLiteDatabase voDB = SQLiteDatabase.openDatabase(S.PATH_WA_DB_MSG, null, SQLiteDatabase.OPEN_READWRITE);
		try {
			// The message and the chat_list change land together or not at all. If either insert
			// throws, setTransactionSuccessful is skipped and endTransaction rolls both back.
			voDB.beginTransaction();
			ContentValues voValues = new ContentValues();
			voValues.put("key_remote_jid", psKey);
			voValues.put("key_from_me", piFromMe);
			// A random UUID without its four dashes, in upper case, gives 32 hex characters per
			// message.
			voValues.put("key_id", UUID.randomUUID().toString().replace("-", "").toUpperCase());
			voValues.put("status", 0);
			voValues.put("data", psTexto);
			voValues.put("timestamp", System.currentTimeMillis());
			voValues.put("media_url", "");
			voValues.put("media_mime_type", "");
			voValues.put("media_wa_type", psType);
			voValues.put("media_size", 0);
			voValues.put("media_name", psMediaName == null ? "" : psMediaName);
			voValues.put("latitude", pdLat);
			voValues.put("longitude", pdLon);
			voValues.put("remote_resource", "");
			// insertOrThrow gives the new row id, which chat_list then points at. It throws
			// instead of returning -1.
			long vlId = voDB.insertOrThrow("messages", null, voValues);

			ContentValues voChat = new ContentValues();
			voChat.put("message_table_id", vlId);
			// update returns the number of rows changed. A result of 0 means the chat has no
			// chat_list row yet, so one is added; voChat already holds message_table_id.
			if (voDB.update("chat_list", voChat, "key_remote_jid = ?", new String[] { psKey }) == 0) {
				voChat.put("key_remote_jid", psKey);
				voDB.insertOrThrow("chat_list", null, voChat);
			}
			voDB.setTransactionSuccessful();
		} finally {
			// endTransaction and close run even when an insert threw, and the exception then goes
			// on to the caller.
			voDB.endTransaction();
			voDB.close();
		}
	}
}
