package com.ralrezo.whatsapp.floating.statics;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs an error and appends a line (time, where, exception) to Error_Log.txt in the app's folder on
 * external storage, the file FW_Settings_Help attaches to its error mail.
 */
public class Error {

	public Error(Context poContext, String psWhere, Exception poException) {
		prcLog(poException, psWhere, poContext);
	}

	public static void prcLog(Exception poException, String psWhere, Context poContext) {
		Log.e("FW", psWhere, poException);
		try {
			File voFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
					+ poContext.getPackageName() + "/Error_Log.txt");
			voFile.getParentFile().mkdirs();
			FileWriter voWriter = new FileWriter(voFile, true);
			voWriter.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + psWhere
					+ ": " + poException + "\n");
			voWriter.close();
		} catch (Exception e) {
			Log.e("FW", "Error_Log", e);
		}
	}
}
