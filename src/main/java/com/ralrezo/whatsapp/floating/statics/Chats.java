/*
 * Every method opens the heads database, runs SQL_INIT so the table exists, does its work and
 * closes the database again, so no connection is held between calls. fncbInsert and
 * prcBorrarYActualiza keep POSITION dense within each TYPE: a new head goes last and a removed
 * head closes its gap. prcMostrar ties this to the services by storing the head before it starts
 * FW_Heads or FW_Heads_Free. fncsWhatsName and prcNotifyText supply the name and the line that a
 * head shows.
 */
package com.ralrezo.whatsapp.floating.statics;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.NewMsg;
import com.ralrezo.whatsapp.floating.clases.Ralrezo;
import com.ralrezo.whatsapp.floating.services.FW_Heads;
import com.ralrezo.whatsapp.floating.services.FW_Heads_Free;
import com.ralrezo.whatsapp.floating.services.FW_Popup;

/**
 * The open chat heads, kept in the app's own database S.FW_HEADS (context.openOrCreateDatabase), in one
 * table, also named FW_HEADS:
 *
 * FW_HEADS(KEY VARCHAR, NAME VARCHAR, TYPE VARCHAR, POSITION INTEGER)
 *
 * KEY is the chat's jid, NAME the name shown, TYPE the way it was opened (the chat_id_head text), and
 * POSITION its place among the heads of that type (read ORDER BY POSITION). One row per KEY, at most
 * S.viHEADs per TYPE. The table exists once one of these methods has run (SQL_INIT).
 */
public class Chats {

	public static final String SQL_INIT = "CREATE TABLE IF NOT EXISTS FW_HEADS(KEY VARCHAR, NAME VARCHAR, TYPE VARCHAR, POSITION INTEGER);";

	/**
	 * Stores the head unless its key is already stored or S.viHEADs heads of that type are; true when
	 * it was stored.
	 */
	public static boolean fncbInsert(Context poContext, String psKey, String psName, String psType, int piPosition) {
		SQLiteDatabase voDB = null;
		try {
			voDB = poContext.openOrCreateDatabase(S.FW_HEADS, Context.MODE_PRIVATE, null);
			voDB.execSQL(SQL_INIT);
			// The key check spans all types, while the limit counts only psType, so a key stored
			// under another type also blocks the insert.
			if (DatabaseUtils.queryNumEntries(voDB, "FW_HEADS", "KEY = ?", new String[] { psKey }) > 0
					|| DatabaseUtils.queryNumEntries(voDB, "FW_HEADS", "TYPE = ?", new String[] { psType }) >= S.viHEADs)
				return false;
			ContentValues voValues = new ContentValues();
			voValues.put("KEY", psKey);
			voValues.put("NAME", psName);
			voValues.put("TYPE", psType);
			voValues.put("POSITION", piPosition);
			// insert returns -1 on failure, which gives false. Any exception is logged and also
			// gives false.
			return voDB.insert("FW_HEADS", null, voValues) >= 0;
		} catch (Exception e) {
			Error.prcLog(e, "Chats_fncbInsert", poContext);
			return false;
		} finally {
			if (voDB != null)
				voDB.close();
		}
	}

	/**
	 * Deletes the head of that key and moves the heads after it one place up. The gap is taken from
	 * the stored POSITION, as callers pass the index shown, which need not be the stored one.
	 */
	public static void prcBorrarYActualiza(String psKey, Context poContext, int piPosition, String psType) {
		SQLiteDatabase voDB = null;
		Cursor voCursor = null;
		try {
			voDB = poContext.openOrCreateDatabase(S.FW_HEADS, Context.MODE_PRIVATE, null);
			voDB.execSQL(SQL_INIT);
			// The stored POSITION is read before the delete, because the row is gone afterwards.
			// When no row has that key and type, nothing is deleted or moved.
			voCursor = voDB.rawQuery("SELECT POSITION FROM FW_HEADS WHERE KEY = ? AND TYPE = ?", new String[] { psKey, psType });
			if (voCursor.moveToFirst()) {
				int viStored = voCursor.getInt(0);
				voDB.delete("FW_HEADS", "KEY = ? AND TYPE = ?", new String[] { psKey, psType });
				// With positions 0, 1, 2 and 3, removing the head at 1 turns 2 and 3 into 1 and 2,
				// leaving 0, 1, 2.
				voDB.execSQL("UPDATE FW_HEADS SET POSITION = POSITION - 1 WHERE TYPE = ? AND POSITION > ?",
						new Object[] { psType, viStored });
			}
		} catch (Exception e) {
			Error.prcLog(e, "Chats_prcBorrarYActualiza", poContext);
		} finally {
			if (voCursor != null)
				voCursor.close();
			if (voDB != null)
				voDB.close();
		}
	}

	public static void prcBorrarTodo(Context poContext) {
		SQLiteDatabase voDB = null;
		try {
			voDB = poContext.openOrCreateDatabase(S.FW_HEADS, Context.MODE_PRIVATE, null);
			voDB.execSQL(SQL_INIT);
			// Removes the rows of every type; the table itself stays.
			voDB.delete("FW_HEADS", null, null);
		} catch (Exception e) {
			Error.prcLog(e, "Chats_prcBorrarTodo", poContext);
		} finally {
			if (voDB != null)
				voDB.close();
		}
	}

	/**
	 * The contact's name from the messenger's wa.db, else the key.
	 */
	public static String fncsWhatsName(String psKey) {
		// The key is returned when the database cannot be opened or read, and when no row has a
		// non-empty display_name.
		String vsName = psKey;
		SQLiteDatabase voDB = null;
		Cursor voCursor = null;
		try {
			Root.prcPermisosWhatsContacts();
			voDB = SQLiteDatabase.openDatabase(S.PATH_WA_DB_CONTACTS_ORIGINAL, null, SQLiteDatabase.OPEN_READONLY);
			// length(display_name) > 0 is false both for empty names and for NULL, so both fall
			// back to the key.
			voCursor = voDB.rawQuery("SELECT display_name FROM wa_contacts WHERE jid = ? AND length(display_name) > 0",
					new String[] { psKey });
			if (voCursor.moveToFirst())
				vsName = voCursor.getString(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (voCursor != null)
				voCursor.close();
			if (voDB != null)
				voDB.close();
		}
		return vsName;
	}

	/**
	 * The line the head's popup shows (read as HTML): the text, or for media (media_wa_type 1 image,
	 * 2 audio, 3 video, 4 contact, 5 location) its drawable and a word.
	 */
	public static String prcNotifyText(Context poContext, NewMsg poMsg) {
		// A message with no media_wa_type is read as text.
		String vsType = poMsg.getMedia_wa_type() == null ? "0" : poMsg.getMedia_wa_type();
		switch (vsType) {
		case "0":
			// A null text gives an empty line instead of null.
			return poMsg.getMsg() == null ? "" : poMsg.getMsg();
		case "1":
			return fncsMedia(poContext, "image");
		case "2":
			return fncsMedia(poContext, "audio");
		case "3":
			return fncsMedia(poContext, "video");
		case "4":
			return fncsMedia(poContext, "contact");
		case "5":
			return fncsMedia(poContext, "location");
		default:
			// Any type outside 0 to 5 gets the generic multimedia word, with no image.
			return poContext.getString(R.string.multimedia);
		}
	}

	/**
	 * R.java lists no ids for these words (media_txt_*), so they are found by name.
	 */
	private static String fncsMedia(Context poContext, String psMedia) {
		int viWord = poContext.getResources().getIdentifier("media_txt_" + psMedia, "string", poContext.getPackageName());
		// For "image" this gives "<img src='media_image'/> " followed by the string
		// media_txt_image. The src names a drawable for whichever image getter reads the HTML.
		return "<img src='media_" + psMedia + "'/> " + poContext.getString(viWord);
	}

	public static void prcShowPopup(Context poContext, String psKey, String psName) {
		Intent voIntent = new Intent(poContext, FW_Popup.class);
		voIntent.putExtra(FW_Popup.INTENT_KEY, psKey);
		voIntent.putExtra(FW_Popup.INTENT_NAME, psName);
		// The key and name travel as the service's intent extras, under FW_Popup's own extra
		// names.
		poContext.startService(voIntent);
	}

	/**
	 * Opens the chat as psOption says: chat_id_head stores it as a head (last place) and starts the
	 * heads service on it; any other option opens the popup.
	 */
	public static void prcMostrar(Context poContext, String psKey, String psName, String psOption) {
		// The option is compared with the string resource, so a match depends on the chat_id_head
		// text the resources give.
		String vsHead = poContext.getString(R.string.chat_id_head);
		if (vsHead.equals(psOption)) {
			int viPosition = 0;
			SQLiteDatabase voDB = null;
			try {
				voDB = poContext.openOrCreateDatabase(S.FW_HEADS, Context.MODE_PRIVATE, null);
				voDB.execSQL(SQL_INIT);
				// The count of heads of this type is the next free POSITION: with 3 stored at 0, 1
				// and 2, the new head gets 3.
				viPosition = (int) DatabaseUtils.queryNumEntries(voDB, "FW_HEADS", "TYPE = ?", new String[] { vsHead });
			} finally {
				if (voDB != null)
					voDB.close();
			}
			// The service is started whatever fncbInsert returns, so a chat that is already a
			// head, or a full set of heads, still reaches the service.
			fncbInsert(poContext, psKey, psName, vsHead, viPosition);
			Intent voIntent;
			// Ralrezo.isPRO picks which heads service runs. Both services get the key and name
			// under their own extra names.
			if (Ralrezo.isPRO(poContext)) {
				voIntent = new Intent(poContext, FW_Heads.class);
				voIntent.putExtra(FW_Heads.INTENT_KEY, psKey);
				voIntent.putExtra(FW_Heads.INTENT_NAME, psName);
			} else {
				voIntent = new Intent(poContext, FW_Heads_Free.class);
				voIntent.putExtra(FW_Heads_Free.INTENT_KEY, psKey);
				voIntent.putExtra(FW_Heads_Free.INTENT_NAME, psName);
			}
			poContext.startService(voIntent);
		} else {
			prcShowPopup(poContext, psKey, psName);
		}
	}
}
