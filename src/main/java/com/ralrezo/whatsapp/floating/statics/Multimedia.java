package com.ralrezo.whatsapp.floating.statics;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;

import java.io.File;

/**
 * Media of the chats: the icon shown in a text for a kind of media, and the messenger's local copy of
 * a media file.
 */
public class Multimedia {

	/**
	 * The drawable of that name as an image inside a text, at piWidth x piHeight.
	 */
	public static Spanned fncsImagenHTML(String psDrawable, final int piWidth, final int piHeight,
			final Context poContext) {
		return Html.fromHtml("<img src='" + psDrawable + "'/>", new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String psSource) {
				Drawable voDrawable = poContext.getResources().getDrawable(
						poContext.getResources().getIdentifier(psSource, "drawable", poContext.getPackageName()));
				voDrawable.setBounds(0, 0, piWidth, piHeight);
				return voDrawable;
			}
		}, null);
	}

	/**
	 * A received file is known by its size: the path of the file in the folder (and its subfolders
	 * when pbSub) whose length is psSize, else null.
	 */
	public static String fncsBuscarMediaWhatsapp(String psTimestamp, String psSize, String psFolder, boolean pbSub) {
		return fncsBuscar(new File(Environment.getExternalStorageDirectory() + psFolder), psSize, pbSub);
	}

	private static String fncsBuscar(File poFolder, String psSize, boolean pbSub) {
		File[] voFiles = poFolder.listFiles();
		if (voFiles == null) {
			return null;
		}
		for (File voFile : voFiles) {
			if (voFile.isFile() && String.valueOf(voFile.length()).equals(psSize)) {
				return voFile.getAbsolutePath();
			}
		}
		if (pbSub) {
			for (File voFile : voFiles) {
				String vsPath = voFile.isDirectory() ? fncsBuscar(voFile, psSize, true) : null;
				if (vsPath != null) {
					return vsPath;
				}
			}
		}
		return null;
	}

	/**
	 * A sent file keeps its name: its path in the folder if it is there, else null.
	 */
	public static String fncsBuscarMediaWhatsappMe(String psName, String psFolder, boolean pbSub) {
		File voFile = new File(Environment.getExternalStorageDirectory() + psFolder, psName);
		return voFile.exists() ? voFile.getAbsolutePath() : null;
	}
}
