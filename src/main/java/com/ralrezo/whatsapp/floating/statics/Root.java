package com.ralrezo.whatsapp.floating.statics;

import android.content.Context;

import com.ralrezo.whatsapp.floating.R;

import java.io.DataOutputStream;
import java.io.File;

/**
 * Root access: the messenger's files are private to it, so they are opened up for this app through
 * commands run as the super user.
 */
public class Root {

	/**
	 * Runs the commands in one su shell; true when su ran them and exited with 0.
	 */
	public static boolean execCommands(String... psCommands) {
		try {
			Process voProcess = Runtime.getRuntime().exec("su");
			DataOutputStream voOut = new DataOutputStream(voProcess.getOutputStream());
			for (String vsCommand : psCommands) {
				voOut.writeBytes(vsCommand + "\n");
			}
			voOut.writeBytes("exit\n");
			voOut.flush();
			voOut.close();
			return voProcess.waitFor() == 0;
		} catch (Exception e) {
			Error.prcLog(e, "Root_execCommands", null);
			return false;
		}
	}

	public static void prcPermisosFile(File poFile) {
		execCommands("chmod 777 \"" + poFile.getParent() + "\"", "chmod 666 \"" + poFile.getAbsolutePath() + "\"");
	}

	public static void prcPermisosWhatsMSG() {
		prcPermisosFile(new File(S.PATH_WA_DB_MSG));
	}

	public static void prcPermisosWhatsContacts() {
		prcPermisosFile(new File(S.PATH_WA_DB_CONTACTS_ORIGINAL));
	}

	/**
	 * Opens the messenger's databases and avatars to this app; with pbAviso the user is told when
	 * root is missing.
	 */
	public static void prcPermisosInicial(Context poContext, boolean pbAviso) {
		boolean vbRoot = execCommands("chmod 777 " + S.PATH_WA + " " + S.PATH_WA_FILE + " " + S.PATH_WA_DB + " "
				+ S.PATH_WA_IMG, "chmod 666 " + S.PATH_WA_DB_MSG + " " + S.PATH_WA_DB_CONTACTS_ORIGINAL,
				"chmod 644 " + S.PATH_WA_IMG + "/*");
		if (!vbRoot && pbAviso) {
			G.Toast(poContext, poContext.getString(R.string.RootNO));
		}
	}

	public static void prcErrorGeneral(Context poContext, String psWhere) {
		G.Toast(poContext, poContext.getString(R.string.ERR_PATH_WHATS));
		Error.prcLog(new Exception(poContext.getString(R.string.ERR_PATH_WHATS)), psWhere, poContext);
	}
}
