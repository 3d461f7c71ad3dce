/*
 * Static helpers shared across the app: custom toasts showing an icon or a contact avatar, avatar
 * loading from the image folder at S.PATH_WA_IMG with a round crop, contact and recent-chat lists
 * read from SQLite databases into WhatsUser vectors, toggles that pair a boolean preference with
 * an ongoing notification, and system bar tinting. Many methods take a Context and keep their
 * state in preferences through SP under keys from S. The toggle methods read a flag, store its
 * negation and then show or cancel the matching notification, so the preference and the
 * notification stay in step. Avatar helpers fall back to the sinwhats drawable when no usable
 * image file exists.
 */
package com.ralrezo.whatsapp.floating.statics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrezo.whatsapp.floating.FW_Receiver;
import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.Ralrezo;
import com.ralrezo.whatsapp.floating.clases.WhatsUser;
import com.ralrezo.whatsapp.floating.services.FW_Head_Service;
import com.ralrezo.whatsapp.floating.services.FW_Heads;
import com.ralrezo.whatsapp.floating.widget.WidgetProvider;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Vector;

/**
 * Holds only static methods; the InflateParams suppression covers the toast builders, which
 * inflate layouts with no parent because a toast view has none.
 */
@SuppressLint("InflateParams")
public class G {
	/**
	 * Sends only the enable announcement, and only when the audio_accesibilty preference is true;
	 * a missing preference counts as false, so nothing is sent.
	 */
	public static void prcCheckAccesibility(Context poContext) {
		if (SP.getSharedBooleanDefault(poContext, "audio_accesibilty", false)) {
			prcActiveScreenAccesibility(true, poContext);
		}

	}

	/**
	 * Posts a notification-state accessibility event whose text is S.SCREEN_ENABLE or
	 * S.SCREEN_DISABLE, tagged with the Context's class and package name so listeners can tell
	 * where it came from. Any exception, including unboxing a null pbActive, is logged through
	 * Error.prcLog rather than thrown.
	 */
	public static void prcActiveScreenAccesibility(Boolean pbActive, Context poContext) {
		try {
			final AccessibilityManager voAccMan = (AccessibilityManager) poContext
					.getSystemService(Context.ACCESSIBILITY_SERVICE);
			final AccessibilityEvent voAccEvn = AccessibilityEvent.obtain();
			voAccEvn.setEventType(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
			voAccEvn.setClassName(poContext.getClass().getName());
			voAccEvn.setPackageName(poContext.getPackageName());
			if (pbActive)
				voAccEvn.getText().add(S.SCREEN_ENABLE);
			else
				voAccEvn.getText().add(S.SCREEN_DISABLE);
			voAccMan.sendAccessibilityEvent(voAccEvn);
		} catch (Exception e) {
			Error.prcLog(e, "Error Accesibility", poContext);
		}
	}

	/**
	 * Opens one blocking HTTP connection and decodes the response body, so it has to run off the
	 * main thread; Android throws there, and that exception is caught like any other. Returns null
	 * on any failure, including a body BitmapFactory can't decode.
	 */
	public static Bitmap getBitmapFromURL(String imageUrl, Context mContext) {
		Bitmap vsBitmap = null;
		try {
			URL url = new URL(imageUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			vsBitmap = BitmapFactory.decodeStream(input);
			if (input != null)
				input.close();
		} catch (Exception ex) {
			vsBitmap = null;
		}
		return vsBitmap;
	}

	/**
	 * Uses the old text clipboard below Honeycomb and a plain-text ClipData from Honeycomb on,
	 * then toasts the Copy string followed by the quoted text with emoji rendering. Any exception
	 * is swallowed, so a failed copy shows no toast.
	 */
	public static void copyToClipboard(Context context, String text) {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				@SuppressWarnings("deprecation")
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(text);
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Floating WhatsAppp", text);
				clipboard.setPrimaryClip(clip);
			}
			G.ToastEmoji(context, context.getString(R.string.Copy) + '"' + text + '"');
		} catch (Exception ex) {

		}
	}

	/**
	 * Free users lose the FW_FREE, S.FREE_KEY and FW_FREE_OPEN keys from S.SHARED_FILE, while PRO
	 * users have the FW_Heads service stopped instead. Both then have the S.SHARED_FILE_PUSHBULLET
	 * file removed, rerun Root.prcPermisosInicial, see the Fix_Problems toast and get
	 * Chats.prcBorrarTodo, in that order.
	 */
	public static void prcProblems(Context goContext) {
		if (!Ralrezo.isPRO(goContext)) {
			SharedPreferences goSHAREDP;
			goSHAREDP = goContext.getSharedPreferences(S.SHARED_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor voEditor = goSHAREDP.edit();
			voEditor.remove("FW_FREE");
			voEditor.remove(S.FREE_KEY);
			voEditor.remove("FW_FREE_OPEN");
			// commit() writes synchronously, so the keys are gone before the later steps run.
			voEditor.commit();

		} else {
			goContext.stopService(new Intent(goContext, FW_Heads.class));
		}
		SP.removeSharedFile(goContext, S.SHARED_FILE_PUSHBULLET);
		Root.prcPermisosInicial(goContext, true);
		G.Toast(goContext, goContext.getString(R.string.Fix_Problems));
		Chats.prcBorrarTodo(goContext);
	}

	/**
	 * Looks for <psKey>.j under S.PATH_WA_IMG and shows it, round-cropped when pbCircle is set, or
	 * the placeholder when the file is missing or decoding throws. A null view makes the call do
	 * nothing.
	 */
	public static void setImagenWhats(ImageView goImagen, String psKey, boolean pbCircle) {
		if (goImagen != null) {
			// The placeholder is decoded on every call so that any fallback branch can use it.
			Bitmap vsNoWhats = BitmapFactory.decodeResource(goImagen.getResources(), R.drawable.sinwhats);

			File voFile = new File(S.PATH_WA_IMG + "/" + psKey + ".j");
			if (voFile.exists()) {
				// An unreadable file gets Root.prcPermisosFile first so the decode below can open
				// it.
				if (!voFile.canRead()) {
					Root.prcPermisosFile(voFile);
				}
				try {
					// decodeFile returns null instead of throwing on a bad file; with pbCircle
					// that null makes getCroppedBitmap throw, and the catch then shows the round
					// placeholder.
					Bitmap voBmp = BitmapFactory.decodeFile(voFile.getAbsolutePath());
					if (pbCircle) {
						goImagen.setImageBitmap(getCroppedBitmap(voBmp));
					} else {
						goImagen.setImageBitmap(voBmp);

					}
				} catch (Exception ex) {
					if (pbCircle) {
						goImagen.setImageBitmap(getCroppedBitmap(vsNoWhats));
					} else {
						goImagen.setImageBitmap(vsNoWhats);
					}

				}
			} else {
				if (pbCircle) {
					goImagen.setImageBitmap(getCroppedBitmap(vsNoWhats));
				} else {
					goImagen.setImageBitmap(vsNoWhats);
				}
			}
		}
	}

	/**
	 * Same lookup as setImagenWhats, but the bitmap is returned instead of set on a view. When the
	 * file is missing or can't be decoded, the result is the placeholder rather than null.
	 */
	public static Bitmap setBitmapImagenWhats(Context goContext, String psKey, boolean pbCircle) {

		Bitmap vsNoWhats = BitmapFactory.decodeResource(goContext.getResources(), R.drawable.sinwhats);

		File voFile = new File(S.PATH_WA_IMG + "/" + psKey + ".j");
		if (voFile.exists()) {
			if (!voFile.canRead()) {
				Root.prcPermisosFile(voFile);
			}
			try {
				// An avatar that can't be decoded keeps the placeholder.
				Bitmap voBmp = BitmapFactory.decodeFile(voFile.getAbsolutePath());
				// With pbCircle, a null decode makes getCroppedBitmap throw, so the catch leaves
				// the placeholder as it was, uncropped.
				if (pbCircle) {
					vsNoWhats = getCroppedBitmap(voBmp);
				} else if (voBmp != null) {
					vsNoWhats = voBmp;
				}
			} catch (Exception ex) {

			}
		} else {
			if (pbCircle) {
				vsNoWhats = getCroppedBitmap(vsNoWhats);
			}
		}
		return vsNoWhats;

	}

	/**
	 * Inflates toast_noti, puts the glob_you bubble behind the text and the drawable piimagen in
	 * the icon slot, and shows it for the short duration. setBackground needs API 16 or later.
	 */
	public static void Toast(int piimagen, Context poContext, CharSequence psString) {

		LayoutInflater voLayout = (LayoutInflater) poContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = voLayout.inflate(R.layout.toast_noti, null);
		TextView voTexto = (TextView) view.findViewById(R.id.txt_Contact);
		voTexto.setBackground(poContext.getResources().getDrawable(R.drawable.glob_you));
		voTexto.setText(psString);

		ImageView voImg = (ImageView) view.findViewById(R.id.img_toast_noti);
		voImg.setImageDrawable(poContext.getResources().getDrawable(piimagen));

		Toast voToast = new Toast(poContext);
		voToast.setDuration(Toast.LENGTH_SHORT);
		voToast.setView(view);
		voToast.show();

	}

	/**
	 * Same toast with the launcher icon.
	 */
	public static void Toast(Context poContext, CharSequence psString) {
		Toast(R.drawable.ic_launcher, poContext, psString);
	}

	/**
	 * Reuses the toast_noti layout but fills only the round avatar for psKey; the text view keeps
	 * whatever the layout defines.
	 */
	public static void Toast_Response(Context poContext, String psKey) {

		LayoutInflater voLayout = (LayoutInflater) poContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = voLayout.inflate(R.layout.toast_noti, null);

		ImageView imgWhats = (ImageView) view.findViewById(R.id.img_toast_noti);
		G.setImagenWhats(imgWhats, psKey, true);

		Toast voToast = new Toast(poContext);
		voToast.setDuration(Toast.LENGTH_SHORT);
		voToast.setView(view);
		voToast.show();
	}

	/**
	 * Inflates toast_close and puts pIconIzq in img_toast_1 and pIconDer in img_toast_2.
	 */
	public static void ToastClean(Context poContext, String ptxtIzq, int pIconIzq, String ptxtDer, int pIconDer) {

		LayoutInflater voLayout = (LayoutInflater) poContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = voLayout.inflate(R.layout.toast_close, null);

		ImageView vImag1 = (ImageView) view.findViewById(R.id.img_toast_1);
		vImag1.setImageDrawable(poContext.getResources().getDrawable(pIconIzq));
		ImageView vImag2 = (ImageView) view.findViewById(R.id.img_toast_2);
		vImag2.setImageDrawable(poContext.getResources().getDrawable(pIconDer));

		Toast voToast = new Toast(poContext);
		voToast.setDuration(Toast.LENGTH_SHORT);
		voToast.setView(view);
		voToast.show();

	}

	/**
	 * Shows the round avatar for psKey beside psTexto, with emoji rendered through
	 * Emoji.fncsEmojis.
	 */
	public static void ToastNotification(Context poContext, String psKey, String psTexto, int size, int height) {

		LayoutInflater vsLayout = (LayoutInflater) poContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = vsLayout.inflate(R.layout.toast_noti, null);

		ImageView imgWhats = (ImageView) view.findViewById(R.id.img_toast_noti);
		G.setImagenWhats(imgWhats, psKey, true);

		TextView voContact = (TextView) view.findViewById(R.id.txt_Contact);
		voContact.setText(Emoji.fncsEmojis(psTexto, poContext));

		Toast voToast = new Toast(poContext);
		voToast.setDuration(Toast.LENGTH_SHORT);
		// Gravity.TOP with zero offsets moves the toast from its default bottom position to the
		// top edge.
		voToast.setGravity(Gravity.TOP, 0, 0);
		voToast.setView(view);
		voToast.show();
	}

	/**
	 * Returns a copy of the same size, clipped to a circle centred on the bitmap with a radius of
	 * half its width. For a 100x150 bitmap the circle is centred at (50, 75) with radius 50, so 25
	 * rows at the top and bottom end up transparent. A null bitmap throws.
	 */
	public static Bitmap getCroppedBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		paint.setAntiAlias(true);
		// Alpha 0 leaves the canvas fully transparent; the other channels have no visible effect.
		canvas.drawARGB(0, 255, 0, 0);
		// Only the circle's alpha matters; its grey never shows, because SRC_IN below replaces it.
		paint.setColor(0xff424242);
		canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
				bitmap.getWidth() / 2, paint);
		// SRC_IN keeps source pixels only where the destination is opaque, so the bitmap shows
		// through the circle and everything outside it stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);


		return output;
	}

	public static void ToastEmoji(Context poContext, String psString) {
		G.Toast(poContext, Emoji.fncsEmojis(psString, poContext));
	}

	/**
	 * Copies the whole source from offset 0. FileOutputStream truncates dst first, so an existing
	 * file is overwritten. Errors propagate to the caller, and both streams are closed either way.
	 */
	public static void copy(File src, File dst) throws Exception {
		try (FileInputStream inStream = new FileInputStream(src); FileOutputStream outStream = new FileOutputStream(dst)) {
			FileChannel inChannel = inStream.getChannel();
			FileChannel outChannel = outStream.getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
			inChannel.close();
			inStream.close();
			outStream.close();
		}
	}

	/**
	 * Maps the stored size index, 4 by default, to one of nine dimension resources; any index
	 * outside 0 to 8 falls back to the same size as index 4. getDimension returns pixels for the
	 * current density and the cast truncates them, so 48.5px becomes 48.
	 */
	public static int getSizeHead(Context poContext) {
		int voSize = 0;

		switch (SP.getSharedint(poContext, S.SHARED_FILE_SETTINGS, S.SIZE_HEAD_ID, 4)) {
		case 0:
			voSize = (int) poContext.getResources().getDimension(R.dimen.primer_size_head);
			break;
		case 1:
			voSize = (int) poContext.getResources().getDimension(R.dimen.segundo_size_head);
			break;
		case 2:
			voSize = (int) poContext.getResources().getDimension(R.dimen.tercero_size_head);
			break;
		case 3:
			voSize = (int) poContext.getResources().getDimension(R.dimen.cuarto_size_head);
			break;
		case 4:
			voSize = (int) poContext.getResources().getDimension(R.dimen.quinto_size_head);
			break;
		case 5:
			voSize = (int) poContext.getResources().getDimension(R.dimen.sexto_size_head);
			break;
		case 6:
			voSize = (int) poContext.getResources().getDimension(R.dimen.septimo_size_head);
			break;
		case 7:
			voSize = (int) poContext.getResources().getDimension(R.dimen.octavo_size_head);
			break;
		case 8:
			voSize = (int) poContext.getResources().getDimension(R.dimen.noveno_size_head);
			break;
		default:
			voSize = (int) poContext.getResources().getDimension(R.dimen.quinto_size_head);
		}
		return voSize;
	}

	/**
	 * Works as a toggle: it first cancels the S.NOTIFY_SERVICE notification, then stops
	 * FW_Head_Service if it is running and starts it otherwise.
	 */
	public static void prcshowService(Context poContext) {
		Intent voIntent = new Intent(poContext, FW_Head_Service.class);

		try {
			NotificationManager mNotificationManager = (NotificationManager) poContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(S.NOTIFY_SERVICE);
			if (isServiceRunning(FW_Head_Service.class.getName(), poContext)) {
				poContext.stopService(voIntent);
			} else {
				poContext.startService(voIntent);
			}
		} catch (Exception ex) {
			// The top stack frame names the class and method where the exception was thrown.
			new Error(poContext,
					ex.getStackTrace()[0].getClassName() + "-" + ex.getStackTrace()[0].getMethodName(), ex);
		}

	}

	/**
	 * Compares psPackage with each running service's class name, so callers pass a fully qualified
	 * class name, as prcshowService does. On Android 8.0 and later getRunningServices lists only
	 * the caller's own services.
	 */
	public static boolean isServiceRunning(String psPackage, Context poContext) {
		// Get a reference to activity manager
		ActivityManager voActive = (ActivityManager) poContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Loop all running services
		for (ActivityManager.RunningServiceInfo p : voActive.getRunningServices(Integer.MAX_VALUE)) {
			// Compare the service class name
			if (psPackage.equals(p.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends '\n' after every line, so non-empty output always ends with a newline and "\r\n"
	 * endings become "\n". A read error returns an empty string instead of partial text.
	 */
	public static String readRawTextFile(Context ctx, int resId) {
		InputStream inputStream = ctx.getResources().openRawResource(resId);

		InputStreamReader inputreader = new InputStreamReader(inputStream);
		BufferedReader buffreader = new BufferedReader(inputreader);
		String line;
		StringBuilder text = new StringBuilder();

		try {
			while ((line = buffreader.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
		} catch (Exception ex) {
			return "";
		} finally {
			try {
				buffreader.close();
			} catch (Exception ex) {
			}
		}
		return text.toString();
	}

	/**
	 * Chooses the list background from setting_key_color: S.VALUES[1] makes it transparent,
	 * S.VALUES[2] loads the image at the background_head path, and any other value, including the
	 * "Default" fallback, uses backgroud_whats. A path that isn't a file, or an exception while
	 * loading, also ends up on backgroud_whats.
	 */
	public static void setBackGroundListView(ListView golstContacts, Context poContext) {

		String psURL = SP.getSharedStringDefault(poContext, poContext.getString(R.string.setting_key_color), "Default");
		if (psURL.equals(S.VALUES[1])) {
			golstContacts.setBackgroundColor(0x00000000);
		} else if (psURL.equals(S.VALUES[2])) {
			try {
				String pathName = SP.getSharedStringDefault(poContext, "background_head", "null");
				File voFile = new File(pathName);
				if (voFile.isFile()) {
					Resources res = poContext.getResources();
					// Decoded at reduced size to save memory; see decodeFile.
					Bitmap bitmap = decodeFile(voFile);
					BitmapDrawable bd = new BitmapDrawable(res, bitmap);
					golstContacts.setBackground(bd);
				} else {
					golstContacts.setBackground(poContext.getResources().getDrawable(R.drawable.backgroud_whats));
				}
			} catch (Exception ex) {
				golstContacts.setBackground(poContext.getResources().getDrawable(R.drawable.backgroud_whats));
			}
		} else {
			golstContacts.setBackground(poContext.getResources().getDrawable(R.drawable.backgroud_whats));
		}
	}

	/**
	 * Decodes in two passes: it measures first, then decodes at a power-of-two reduction. Returns
	 * null when the file can't be opened or read.
	 */
	private static Bitmap decodeFile(File f) {
		Bitmap b = null;

		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// A bounds-only pass fills outWidth and outHeight without allocating pixels.
			o.inJustDecodeBounds = true;
			try (FileInputStream voIn = new FileInputStream(f)) {
				BitmapFactory.decodeStream(voIn, null, o);
			}

			// Double the sample size while both halved sides stay at least 100px
			int scale = 1;
			// For a 1000x800 image: 500,400 gives scale 2, 250,200 gives 4, 125,100 gives 8, and
			// then 62 is below 100, so scale stays 8 and the image decodes to about 125x100. An
			// image under 200px on either side keeps scale 1.
			while (o.outWidth / scale / 2 >= 100 && o.outHeight / scale / 2 >= 100) {
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// With a scale of 8 the decoder keeps one pixel in eight per side, about 1/64 of the
			// full memory.
			o2.inSampleSize = scale;
			try (FileInputStream voIn = new FileInputStream(f)) {
				b = BitmapFactory.decodeStream(voIn, null, o2);
			}
		} catch (IOException e) {
		}
		return b;
	}

	/**
	 * Stores the auto-response flag, then shows or cancels the S.NOTIFY_AUTOREPLY notification to
	 * match. When enabled, the notification shows the stored reply text, or autoresponse_default,
	 * both as content and as expanded big text.
	 */
	public static void prcAutoNofication(Context poContext, boolean pbBoolean) {
		SP.setSharedBoolean(poContext, S.SHARED_FILE, S.SHARED_KEY_AUTORESPONSE_BOOLEAN, pbBoolean);

		NotificationManager mNotificationManager = (NotificationManager) poContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		if (pbBoolean) {		

			String psMensaje = SP.getSharedString(poContext, S.SHARED_FILE, S.SHARED_KEY_AUTORESPONSE,
					poContext.getString(R.string.autoresponse_default));

			// setOngoing keeps the notification from being swiped away. Its Cancel action
			// broadcasts S.WIDGET_AUTORESPONSE to FW_Receiver, and with request code 0 and no
			// flags, repeated calls reuse one PendingIntent for that action.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(poContext)
					.setSmallIcon(R.drawable.ic_notify_reply)
					.setLargeIcon(BitmapFactory.decodeResource(poContext.getResources(), R.drawable.fw_reply_icon))
					.addAction(
							R.drawable.ic_action_cancel_white,
							poContext.getString(android.R.string.cancel),
							PendingIntent.getBroadcast(poContext, 0, new Intent(poContext, FW_Receiver.class)
									.setAction(S.WIDGET_AUTORESPONSE), 0)).setContentTitle(poContext.getString(R.string.app_name))
									.setContentText(Emoji.getEmojiText(poContext, psMensaje))
									.setStyle(new NotificationCompat.BigTextStyle().bigText(Emoji.getEmojiText(poContext, psMensaje)))
									.setAutoCancel(true).setOngoing(true)
									.setTicker(poContext.getString(R.string.autoresponse));

			mNotificationManager.notify(S.NOTIFY_AUTOREPLY, mBuilder.build());
		} else {
			mNotificationManager.cancel(S.NOTIFY_AUTOREPLY);
		}
		SP.removeShared(poContext, S.SHARED_FILE, "null");
	}

	/**
	 * Flips the stored flag, which defaults to false, and passes the new value on; false becomes
	 * true, and the two-argument version stores it again and posts the notification.
	 */
	public static void prcAutoNofication(Context poContext) {
		boolean pbAutoResponse = SP.getSharedBoolean(poContext, S.SHARED_FILE, S.SHARED_KEY_AUTORESPONSE_BOOLEAN,
				false);
		SP.setSharedBoolean(poContext, S.SHARED_FILE, S.SHARED_KEY_AUTORESPONSE_BOOLEAN, !pbAutoResponse);

		prcAutoNofication(poContext, !pbAutoResponse);
	}

	/**
	 * Appends one WhatsUser per contact row with is_whatsapp_user = 1, sorted by display name, and
	 * adds one {"1"} entry to vsLista per contact when a list is given. Any failure reports a
	 * general root error and dismisses a showing dialog; rows added before the failure stay.
	 */
	public static void prcContactsAll(List<String[]> vsLista, Vector<WhatsUser> voWhatsUser, Dialog voDialog,
			Context poContext) {
		SQLiteDatabase voDB = null;
		Cursor voCursor = null;
		try {
			Root.prcPermisosWhatsContacts();
			// openOrCreateDatabase creates an empty file when none exists, so the query then fails
			// on the missing table and ends in the catch.
			voDB = SQLiteDatabase.openOrCreateDatabase(new File(S.PATH_WA_DB_CONTACTS_ORIGINAL), null);
			// length(NULL) is NULL and length('') is 0, so a contact with no display name is
			// listed under its jid.
			voCursor = voDB
					.rawQuery(
							"SELECT jid, CASE WHEN length(display_name)>0 THEN display_name ELSE jid END AS display_name FROM wa_contacts WHERE is_whatsapp_user = 1 ORDER BY display_name ",
							null);
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// runs zero times.
			voCursor.moveToFirst();
			while (!voCursor.isAfterLast()) {
				String psKey = voCursor.getString(voCursor.getColumnIndex("jid"));
				String psName = voCursor.getString(voCursor.getColumnIndex("display_name"));
				WhatsUser vsUser = new WhatsUser();
				vsUser.setKey(psKey);
				vsUser.setNombre(psName);
				voWhatsUser.add(vsUser);
				if (vsLista != null) {
					vsLista.add(new String[] { "1" });
				}

				voCursor.moveToNext();
			}
		} catch (Exception ex) {
			Root.prcErrorGeneral(poContext, "Message-ListContactsAll-General");
			if (voDialog != null && voDialog.isShowing()) {
				voDialog.dismiss();
			}
		} finally {
			if (voCursor != null)
				voCursor.close();
			if (voDB != null)
				voDB.close();
		}
	}

	/**
	 * First pass: appends one WhatsUser per chat_list row, newest message_table_id first. Second
	 * pass: fills in names from the contacts database, so a chat with no matching contact keeps no
	 * name. The first pass has no catch, so its errors reach the caller after closing; errors in
	 * the second pass are printed and ignored.
	 */
	public static void prcContactsFav(List<String[]> vsLista, Vector<WhatsUser> voWhatsUser, Dialog voDialog,
			Context poContext) {
		SQLiteDatabase voDB = null;
		Cursor voCursor = null;
		try {
			Root.prcPermisosWhatsMSG();
			voDB = SQLiteDatabase.openOrCreateDatabase(new File(S.PATH_WA_DB_MSG), null);
			voCursor = voDB.rawQuery("SELECT key_remote_jid FROM chat_list ORDER BY message_table_id desc ", null);
			voCursor.moveToFirst();
			while (!voCursor.isAfterLast()) {
				WhatsUser voContacto = new WhatsUser();
				voContacto.setKey(voCursor.getString(voCursor.getColumnIndex("key_remote_jid")));
				voWhatsUser.add(voContacto);
				if (vsLista != null) {
					vsLista.add(new String[] { "1" });
				}

				voCursor.moveToNext();
			}
		} finally {
			if (voCursor != null)
				voCursor.close();
			if (voDB != null)
				voDB.close();
		}
		// voDB and voCursor are already closed here and get reassigned for the contacts database.
		try {
			Root.prcPermisosWhatsContacts();
			voDB = SQLiteDatabase.openOrCreateDatabase(new File(S.PATH_WA_DB_CONTACTS_ORIGINAL), null);
			voCursor = voDB
					.rawQuery(
							"SELECT jid, CASE WHEN length(display_name)>0 THEN display_name ELSE jid END AS display_name FROM wa_contacts WHERE is_whatsapp_user = 1 ",
							null);
			voCursor.moveToFirst();
			while (!voCursor.isAfterLast()) {
				String vsKey = voCursor.getString(voCursor.getColumnIndex("jid"));
				// Each contact is checked linearly against every chat, and the loop stops at the
				// first matching key.
				for (int i = 0; i < voWhatsUser.size(); i++) {
					if (vsKey.equals(voWhatsUser.get(i).getKey())) {
						voWhatsUser.get(i).setNombre(
								voCursor.getString(voCursor.getColumnIndex("display_name")));
						break;
					}
				}
				voCursor.moveToNext();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (voCursor != null)
				voCursor.close();
			if (voDB != null)
				voDB.close();
		}

	}

	/**
	 * Sends one broadcast to WidgetProvider per placed widget, with the widget id appended to the
	 * action, so id 12 gives "GerUPDATE_12". With no widgets placed nothing is sent.
	 */
	public static void prcActualizaWidget(Context poContext) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(poContext);
		ComponentName thisWidget = new ComponentName(poContext, WidgetProvider.class);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		for (int widgetId : appWidgetIds) {
			Intent intent = new Intent(poContext, WidgetProvider.class);
			intent.setAction("GerUPDATE_" + widgetId);
			poContext.sendBroadcast(intent);
		}
	}

	/**
	 * Below KitKat this does nothing; from KitKat on both bars get a transparent tint.
	 */
	public static void prcKitKat_Transparent(Activity poActivity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(poActivity);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setStatusBarTintResource(android.R.color.transparent);
			tintManager.setNavigationBarTintResource(android.R.color.transparent);
		}
	}

	/**
	 * From KitKat on, tints the status bar mt_red and makes the navigation bar fully transparent,
	 * and from Lollipop on also colours the recents entry. Below KitKat it returns null, so
	 * callers must check.
	 */
	public static SystemBarTintManager prcKitKat_Activity(Activity poActivity) {
		SystemBarTintManager vsTint = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			vsTint = new SystemBarTintManager(poActivity);
			vsTint.setStatusBarTintEnabled(true);
			vsTint.setNavigationBarTintEnabled(true);
			vsTint.setStatusBarTintResource(R.color.mt_red);
			vsTint.setNavigationBarAlpha(0);
			vsTint.setNavigationBarTintResource(android.R.color.transparent);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				poActivity.setTaskDescription(new ActivityManager.TaskDescription(null, null, poActivity
						.getApplicationContext().getResources().getColor(R.color.mt_red)));

			}
		}

		return vsTint;
	}

	/**
	 * Same as prcKitKat_Activity but with mt_blue, and it returns nothing.
	 */
	public static void prcKitKat_Settings(Activity poActivity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(poActivity);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.mt_blue);
			tintManager.setNavigationBarTintResource(android.R.color.transparent);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				poActivity.setTaskDescription(new ActivityManager.TaskDescription(null, null, poActivity
						.getApplicationContext().getResources().getColor(R.color.mt_blue)));
			}

		}
	}


	/**
	 * getPackageInfo throws when the package isn't installed; any exception counts as not
	 * installed.
	 */
	public static boolean isPackageExisted(String targetPackage, Context poContext) {
		PackageManager pm = poContext.getPackageManager();
		try {
			pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * When the package is installed, flips the stored flag and passes the new value on. Otherwise
	 * it opens the store page for the package; FLAG_ACTIVITY_NEW_TASK lets this start from a
	 * Context that isn't an Activity.
	 */
	public static void prcPushbullet(Context poContext) {
		String psPackage = "com.pushbullet.android";
		if (isPackageExisted(psPackage, poContext)) {
			boolean pbPushbullet = SP.getSharedBoolean(poContext, S.SHARED_FILE, S.SHARED_KEY_PUSHBULLET, false);
			SP.setSharedBoolean(poContext, S.SHARED_FILE, S.SHARED_KEY_PUSHBULLET, !pbPushbullet);
			prcPushbullet(poContext, !pbPushbullet);
		} else {
			Intent vsIntent = new Intent(
					Intent.ACTION_VIEW);
			vsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			vsIntent.setData(Uri.parse("market://details?id=" + psPackage));
			// Without an app that handles the market scheme, ActivityNotFoundException reaches the
			// caller.
			poContext.startActivity(vsIntent);
		}


	}

	/**
	 * Stores the flag and shows or cancels the S.NOTIFY_PUSHBULLET notification, on the same
	 * pattern as prcAutoNofication. Its Cancel action broadcasts S.WIDGET_PUSHBULLET to
	 * FW_Receiver.
	 */
	private static void prcPushbullet(Context poContext, boolean pbBoolean) {
		SP.setSharedBoolean(poContext, S.SHARED_FILE, S.SHARED_KEY_PUSHBULLET, pbBoolean);

		NotificationManager mNotificationManager = (NotificationManager) poContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		if (pbBoolean) {

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(poContext)
					.setSmallIcon(R.drawable.fw_pushbullet_notify)
					.setLargeIcon(BitmapFactory.decodeResource(poContext.getResources(), R.drawable.fw_pushbullet_small))
					.addAction(
							R.drawable.ic_action_cancel_white,
							poContext.getString(android.R.string.cancel),
							PendingIntent.getBroadcast(poContext, 0, new Intent(poContext, FW_Receiver.class)
									.setAction(S.WIDGET_PUSHBULLET), 0))
									.setContentTitle(poContext.getString(R.string.app_name))
									.setContentText(poContext.getString(R.string.pushbullet)).setAutoCancel(true)
									.setOngoing(true)
									.setTicker(poContext.getString(R.string.app_name));

			mNotificationManager.notify(S.NOTIFY_PUSHBULLET, mBuilder.build());
		} else {
			// Disabling also removes the S.SHARED_FILE_PUSHBULLET preference file, the same file
			// prcProblems removes.
			SP.removeSharedFile(poContext, S.SHARED_FILE_PUSHBULLET);
			mNotificationManager.cancel(S.NOTIFY_PUSHBULLET);
		}
	}
}
