package com.ralrezo.whatsapp.floating.statics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;

import com.pushbullet.android.extension.MessagingExtension;
import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.Response;

import java.util.Locale;

/**
 * Commands sent from Pushbullet (D.prcPushCommands lists them), each starting with "//":
 * "//push" turns mirroring on/off, "//head <name or number>" opens that chat as a head,
 * "//chat <name or number> <text>" sends the text, "//clean" clears the notifications.
 * A name is a contact's name in wa.db (any case), a number its phone number with country code.
 * Failures are answered in the app's own conversation (app_name).
 */
public class PushCommands {

	public static void prcCommands(Context poContext, String psMessage, String psConversation) {
		String vsTexto = psMessage.trim();
		// Only the app's own conversation brings texts that are not commands.
		if (!vsTexto.startsWith("//")) {
			prcRespuesta(poContext, poContext.getString(R.string.push_only_commands));
			return;
		}
		String[] vsPartes = vsTexto.substring(2).trim().split("\\s+", 2);
		String vsComando = vsPartes[0].toLowerCase(Locale.US);
		String vsResto = vsPartes.length > 1 ? vsPartes[1] : "";

		if (vsComando.equals("push") && vsResto.length() == 0) {
			G.prcPushbullet(poContext);
		} else if (vsComando.equals("clean") && vsResto.length() == 0) {
			Response.prcLimpiaNotificacionAll(poContext);
		} else if (vsComando.equals("head") && vsResto.length() > 0) {
			String[] vsContacto = fncsContacto(poContext, vsResto, false);
			if (vsContacto != null)
				Chats.prcMostrar(poContext, vsContacto[0], vsContacto[1], poContext.getString(R.string.chat_id_head));
		} else if (vsComando.equals("chat") && vsResto.split("\\s+", 2).length == 2) {
			String[] vsContacto = fncsContacto(poContext, vsResto, true);
			if (vsContacto != null)
				Response.prcInsertMensaje(vsContacto[0], vsContacto[2], poContext, false);
		} else {
			prcRespuesta(poContext, poContext.getString(R.string.push_invalid_command));
		}
	}

	/**
	 * The contact psTexto names: { jid, name, text }. pbTexto false: psTexto is just the contact;
	 * true: the contact, a space and the text (the longest contact that fits). A contact is its name
	 * (any case) or its number (the jid's part before "@", "+" allowed). None found: answers
	 * push_invalid_number or push_no_contact and returns null.
	 */
	private static String[] fncsContacto(Context poContext, String psTexto, boolean pbTexto) {
		boolean vbNumero = psTexto.split("\\s+", 2)[0].matches("\\+?[0-9]+");
		String vsTexto = vbNumero && psTexto.startsWith("+") ? psTexto.substring(1) : psTexto;
		String vsLower = vsTexto.toLowerCase(Locale.getDefault());
		String[] vsContacto = null;
		SQLiteDatabase voDB = null;
		Cursor voCursor = null;
		try {
			Root.prcPermisosWhatsContacts();
			voDB = SQLiteDatabase.openDatabase(S.PATH_WA_DB_CONTACTS_ORIGINAL, null, SQLiteDatabase.OPEN_READONLY);
			voCursor = voDB.rawQuery("SELECT jid, CASE WHEN length(display_name)>0 THEN display_name ELSE jid END AS display_name "
					+ "FROM wa_contacts WHERE is_whatsapp_user = 1", null);
			for (voCursor.moveToFirst(); !voCursor.isAfterLast(); voCursor.moveToNext()) {
				String vsJid = voCursor.getString(0);
				String vsName = voCursor.getString(1);
				String vsClave = vbNumero ? vsJid.split("@")[0] : vsName.toLowerCase(Locale.getDefault());
				if (pbTexto ? vsLower.startsWith(vsClave + " ") : vsLower.equals(vsClave)) {
					String vsResto = vsTexto.substring(vsClave.length()).trim();
					if (vsContacto == null || vsResto.length() < vsContacto[2].length())
						vsContacto = new String[] { vsJid, vsName, vsResto };
				}
			}
		} catch (Exception e) {
			Root.prcErrorGeneral(poContext, "PushCommands_Contacto");
		} finally {
			if (voCursor != null)
				voCursor.close();
			if (voDB != null)
				voDB.close();
		}
		if (vsContacto == null)
			prcRespuesta(poContext, poContext.getString(vbNumero ? R.string.push_invalid_number : R.string.push_no_contact));
		return vsContacto;
	}

	/**
	 * Answers in the app's own conversation.
	 */
	private static void prcRespuesta(Context poContext, String psTexto) {
		String vsApp = poContext.getString(R.string.app_name);
		MessagingExtension.mirrorMessage(poContext, vsApp, vsApp, psTexto,
				BitmapFactory.decodeResource(poContext.getResources(), R.drawable.ic_launcher), null, S.NOTIFY_PUSHBULLET);
	}
}
