/*
 * Acts as a see-through trampoline Activity that can show over the lock screen. onCreate reads one
 * string extra under S.FW_INTENTS_KEY and dispatches on it. Most types call a helper in G,
 * Response, SP or Chats and then finish at once. Other types open a dialog whose dismiss listener
 * finishes the Activity. The gallery and camera types start a picker and resume in
 * onActivityResult, which hands the image to the com.whatsapp contact picker. When Ralrezo.isPRO
 * returns false, only the literal "MSG" type is handled.
 */
package com.ralrezo.whatsapp.floating;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrezo.whatsapp.floating.clases.Ralrezo;
import com.ralrezo.whatsapp.floating.clases.Response;
import com.ralrezo.whatsapp.floating.clases.WhatsUser;
import com.ralrezo.whatsapp.floating.statics.Chats;
import com.ralrezo.whatsapp.floating.statics.D;
import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;

import java.io.File;
import java.util.Vector;

public class FW_Intents extends Activity {

	/**
	 * Dispatch key read once in onCreate. It is the empty string when the Intent has no extras, so
	 * every type test fails and the Activity finishes.
	 */
	String gsType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		G.prcKitKat_Transparent(this);
		final Bundle voExtras = getIntent().getExtras();
		// Defaulting to "" keeps gsType non-null, so the equals tests below never throw even
		// without extras.
		gsType = voExtras != null ? voExtras.getString(S.FW_INTENTS_KEY, "") : "";
		Log.d("TYPE", gsType);

		// Lets the dialogs and pickers appear over the lock screen. The flag is added before any
		// of them is built.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		// This branch only honours the literal "MSG" type, read with the raw "MSG_TXT", "MSG_USR"
		// and "MSG_NAME" keys, and any other type closes at once. voExtras is never dereferenced
		// when null here, because gsType is then "" and fails the "MSG" test first.
		if (Ralrezo.isPRO(getApplicationContext()) == false) {
			if (gsType.equals("MSG")) {
				if (voExtras.getString("MSG_TXT") == null
						|| voExtras.getString("MSG_USR") == null) {
					G.Toast(getApplicationContext(), "Error");
					this.finish();
					return;
				}
				String vsKey = voExtras.getString("MSG_USR");
				// Non-empty text is inserted as a message for the user key. Empty text opens the
				// chat popup for that key instead, with "-" as the name when none is given.
				if (voExtras.getString("MSG_TXT").length() > 0) {
					Response.prcInsertMensaje(vsKey, getIntent().getExtras()
							.getString("MSG_TXT"), getApplicationContext(),
							true);
				} else {
					String vsName;
					if (voExtras.getString("MSG_NAME") == null) {
						vsName = "-";
					} else {
						vsName = voExtras.getString("MSG_NAME");
					}
					Chats.prcShowPopup(getApplicationContext(), vsKey, vsName);
				}
				this.finish();
			} else {
				this.finish();
			}
		} else {
			// Every action below needs extras, so a missing bundle simply finishes.
			if (voExtras != null) {
				if (gsType.equals(S.FW_INTENTS_KEY_IMAGEN)) {
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
					photoPickerIntent.setType("image/*");
					// The pick result returns in onActivityResult under SELECT_PHOTO, and the
					// Activity stays open until then.
					startActivityForResult(photoPickerIntent, SELECT_PHOTO);
				} else if (gsType.equals(S.FW_INTENTS_KEY_PHOTO)) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The folder is created if missing, and any earlier capture is deleted. That
					// way a non-zero goFile length in onActivityResult means the camera wrote a
					// new image. The single fixed file name means each capture overwrites the
					// last.
					File vsFolder = new File(Environment
							.getExternalStorageDirectory() + "/FloatingWhatsApp");
					if (!vsFolder.exists()) {
						vsFolder.mkdir();
					}
					goFile = new File(vsFolder.toString()
							+ "/FloatingWhatsApp.jpg");
					if (goFile.exists()) {
						goFile.delete();
					}
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(goFile));
					this.startActivityForResult(intent,
							CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE);
				} else if (gsType.equals(S.FW_INTENTS_KEY_SERVICE)) {
					G.prcshowService(getApplicationContext());
					this.finish();
				} else if (gsType.equals(S.FW_INTENTS_KEY_SPINNER) || gsType.equals(S.FW_INTENTS_KEY_WINDOW)) {
					prcSpinner();
				} else if (gsType.equals(S.FW_INTENTS_KEY_GPS)) {
					prcMaps();
				} else if (gsType.equals(S.FW_INTENTS_KEY_CLEAN)) {
					Response.prcLimpiaNotificacionAll(getApplicationContext());
					G.Toast(
							getApplicationContext(),
							getApplicationContext().getString(
									R.string.chat_clean_notification));
					this.finish();
				} else if (gsType.equals(S.FW_INTENTS_KEY_AUTORESPONSE_PRE)) {
					// Stores the supplied text as the auto-response and then calls
					// G.prcAutoNofication. Without the text extra, neither happens and the
					// Activity just finishes.
					if (getIntent().getExtras().getString(S.FW_AUTORESPONSE_TXT) != null) {
						String psText = getIntent().getExtras().getString(
								S.FW_AUTORESPONSE_TXT);
						SP.setSharedString(getApplicationContext(),
								S.SHARED_FILE, S.SHARED_KEY_AUTORESPONSE, psText);
						G.prcAutoNofication(getApplicationContext());
					}
					this.finish();
				} else if (gsType.equals(S.FW_INTENTS_KEY_PUSHBULLET)) {
					G.prcPushbullet(getApplicationContext());
					this.finish();

				} else if (gsType.equals(S.FW_INTENTS_KEY_AUTORESPONSE)) {
					G.prcAutoNofication(getApplicationContext());
					this.finish();
				} else if (gsType.equals(S.FW_INTENTS_KEY_AUTORESPONSE_DIALOG)) {
					prcAutoDialog();
				} else if (gsType.equals(S.FW_INTENTS_KEY_PROBLEMS)) {
					G.prcProblems(getApplicationContext());
					G.Toast(getApplicationContext(),
							getApplicationContext().getString(
									R.string.Fix_Problems));
					this.finish();
				} else if (gsType.equals(S.FW_INTENTS_KEY_MSG)) {
					prcMensaje(voExtras);
				} else if (gsType.equals(S.FW_INTENTS_KEY_JOKE)) {
					prcFakeMSG();
				} else if (gsType.equals(S.FW_INTENTS_KEY_MSG_GROUP)) {
					// The value is null when the extra is absent. prcGroup turns that into a
					// no-op.
					String psGroup = getIntent().getExtras().getString(
							S.FW_INTENTS_KEY_MSG_GROUP, null);
					prcGroup(psGroup);
				} else if (gsType.equals(S.FW_INTENTS_KEY_CONFIG_WIDGET)) {
					Log.d("TYPE","WIDGET");
					prcConfigWidget();
				} else {
					this.finish();
				}
			} else {
				this.finish();
			}
		}
	}

	/**
	 * Builds the contact-spinner dialog with false as its flag and a different spinner background.
	 * The spinner's tag holds the Vector of WhatsUser behind its items, so the selected position
	 * indexes straight into it. Each send goes through Response.prcInsertFake, clears the box and
	 * shows a toast. The dialog stays open for more sends, and dismissing it finishes the
	 * Activity.
	 */
	private void prcFakeMSG() {
		final Dialog voDialog = D.fncoDialogSpinnerContact(this, false);
		final EditText edtMsg = (EditText) voDialog
				.findViewById(R.id.edt_chat_msg_msg);
		final Spinner voList = (Spinner) voDialog
				.findViewById(R.id.dialog_spinner);
		voList.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.spinner_fake));
		final Vector<WhatsUser> voWhatsUser = (Vector<WhatsUser>) voList.getTag();
		ImageButton img = (ImageButton) voDialog.findViewById(R.id.img_chat_send);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text raises an error on the field instead of sending, and the dialog stays
				// open.
				if (edtMsg.getText().toString().length() > 0) {
					Response.prcInsertFake(voWhatsUser.get(voList.getSelectedItemPosition()).getKey(), edtMsg.getText().toString(),getApplicationContext());
					edtMsg.setText("");
					G.Toast(R.drawable.fw_joke_icon ,getApplicationContext(),getApplicationContext().getString(R.string.Whatsapp));
					
				} else {
					edtMsg.setError(getApplicationContext().getString(
							R.string.FW_SendEmpty));
				}
			}
		});

		voDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		voDialog.show();
	}

	/**
	 * The save icon always dismisses the dialog, and the dismiss listener finishes the Activity.
	 * So an empty entry closes without touching the stored auto-response.
	 */
	private void prcAutoDialog() {
		final Dialog voDialog = D.fncDialogAutoRespond(this);
		final EditText edtMsg = (EditText) voDialog
				.findViewById(R.id.dialog_edt);
		voDialog.findViewById(R.id.dialog_icon_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (edtMsg.getText().toString().length() > 0) {
					SP.setSharedString(getApplicationContext(),
							S.SHARED_FILE, S.SHARED_KEY_AUTORESPONSE, edtMsg.getText()
									.toString());
				}
				voDialog.dismiss();
			}
		});
		voDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		voDialog.show();
	}

	/**
	 * OK both dismisses and finishes, and the dismiss listener also finishes. Back, OK or an
	 * outside tap all end the Activity.
	 */
	private void prcConfigWidget() {
		final Dialog voDialog = D.fncoDialogWidget(this,"Widget");
		voDialog.findViewById(R.id.dialog_txt_btn_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				voDialog.dismiss();
				finish();
			}
		});
		
		voDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		voDialog.show();
	}

	private void prcGroup(String psGroup) {
		// Both a missing value and the literal text "null" skip the group call. The Activity
		// finishes either way.
		if (psGroup != null && !psGroup.equals("null")) {
			Response.prcGroup(psGroup, getApplicationContext());
		}
		this.finish();
	}

	/**
	 * Follows the non-PRO "MSG" flow but reads its keys from S. With empty text it offers an extra
	 * choice: the S.POPUP boolean forces the popup. Otherwise the stored message setting,
	 * defaulting to the popup id, tells Chats.prcMostrar how to show the chat.
	 */
	private void prcMensaje(Bundle voExtras) {
		if (voExtras.getString(S.FW_INTENTS_KEY_MSG_TXT) == null
				|| voExtras.getString(S.FW_INTENTS_KEY_MSG_USR) == null) {
			G.Toast(getApplicationContext(), "Error");
			this.finish();
			return;
		}
		String vsKey = voExtras.getString(S.FW_INTENTS_KEY_MSG_USR);
		String vsName;
		if (voExtras.getString(S.FW_INTENTS_KEY_MSG_NAME) == null) {
			vsName = "-";
		} else {
			vsName = voExtras.getString(S.FW_INTENTS_KEY_MSG_NAME);
		}
		String vsTxt = getIntent().getExtras().getString(S.FW_INTENTS_KEY_MSG_TXT);
		if (vsTxt.length() > 0) {
			Response.prcInsertMensaje(vsKey, vsTxt, getApplicationContext(),
					true);
			this.finish();
		} else {
			if (voExtras.getBoolean(S.POPUP, false)) {
				Chats.prcShowPopup(getApplicationContext(), vsKey, vsName);
			} else {
				String psOpcion = SP
						.getSharedStringDefault(
								getApplicationContext(),
								getString(R.string.setting_key_message),
								getString(R.string.chat_id_popup));
				Chats.prcMostrar(getApplicationContext(), vsKey, vsName,
						psOpcion);
			}
		}
		this.finish();
	}

	/**
	 * Works like prcFakeMSG but passes true and sends real messages through
	 * Response.prcInsertMensaje. Sending works from the button and also from the keyboard action
	 * while the enter setting, default true, is on.
	 */
	private void prcSpinner() {
		final Dialog voDialog = D.fncoDialogSpinnerContact(this, true);
		final EditText edtMsg = (EditText) voDialog
				.findViewById(R.id.edt_chat_msg_msg);
		final Spinner voList = (Spinner) voDialog
				.findViewById(R.id.dialog_spinner);
		final Vector<WhatsUser> voWhatsUser = (Vector<WhatsUser>) voList
				.getTag();
		edtMsg.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (SP.getSharedBooleanDefault(getApplicationContext(),
						getApplicationContext().getString(
								R.string.setting_key_enter), true)) {
					// Several action ids are accepted, including IME_ACTION_UNSPECIFIED, which is
					// 0. Returning true consumes the event even when nothing was sent, so the
					// keyboard does not move focus.
					if (actionId == KeyEvent.KEYCODE_ENTER
							|| actionId == EditorInfo.IME_ACTION_DONE
							|| actionId == EditorInfo.IME_ACTION_NEXT
							|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
						if (edtMsg.getText().toString().length() > 0) {
							String vsTexto = edtMsg.getText().toString();
							// The box is cleared before the insert and refilled with the text if
							// the insert throws, so a failed send loses nothing.
							edtMsg.setText("");
							try {
								Response.prcInsertMensaje(
										voWhatsUser.get(
												voList.getSelectedItemPosition())
												.getKey(), vsTexto,
										getApplicationContext(), true);
							} catch (Exception e) {
								edtMsg.setText(vsTexto);
							}
						}
					}
				}
				return true;
			}
		});
		ImageButton img = (ImageButton) voDialog
				.findViewById(R.id.img_chat_send);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (edtMsg.getText().toString().length() > 0) {
					Response.prcInsertMensaje(
							voWhatsUser.get(voList.getSelectedItemPosition())
									.getKey(), edtMsg.getText().toString(),
							getApplicationContext(), true);
					edtMsg.setText("");
				} else {
					edtMsg.setError(getApplicationContext().getString(
							R.string.FW_SendEmpty));
				}
			}
		});
		voDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		voDialog.show();
	}

	/**
	 * The favourites dialog is shown first and its list wired afterwards. The list's tag holds the
	 * Vector behind its rows and is read at click time. The chosen key goes to FW_Maps as the
	 * "TYPE" extra, and the dismiss then finishes this Activity.
	 */
	private void prcMaps() {
		final Dialog voDialog = D.fncoDialogFavContacts(this);
		voDialog.show();
		final ListView voList = (ListView) voDialog.findViewById(R.id.dialog_list);
		voList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Vector<WhatsUser> voVector = (Vector<WhatsUser>) voList.getTag();
				FW_Intents.this.startActivity(new Intent(getApplicationContext(),FW_Maps.class).putExtra("TYPE", voVector.get(position).getKey()));
				voDialog.dismiss();
			}
		});
		voDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The two switches each match only their own request code, so at most one block runs per
		// result.
		switch (requestCode) {
		case SELECT_PHOTO:
			if (resultCode == RESULT_OK) {
				Uri selectedImage = data.getData();
				String pathFile = null;
				Cursor voCursor = null;
				try {
					try {
						String[] vsDataImagenes = { MediaStore.Images.Media.DATA };
						// Queries the MediaStore DATA column of the picked content Uri to get a
						// file-system path. Any failure is recorded through Error and leaves
						// pathFile null.
						voCursor = getApplicationContext().getContentResolver()
								.query(selectedImage, vsDataImagenes, null, null,
										null);
						int column_index = voCursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						voCursor.moveToFirst();
						pathFile = voCursor.getString(column_index);
					} catch (Exception e) {
						new com.ralrezo.whatsapp.floating.statics.Error(
								getApplicationContext(), e.getStackTrace()[0]
										.getClassName()
										+ "-"
										+ e.getStackTrace()[0].getMethodName(), e);
					} finally {
						// The cursor is closed whether or not the lookup succeeded.
						if (voCursor != null)
							voCursor.close();
					}
					// Without a path there is nothing to share; the failure was logged above.
					if (pathFile == null) {
						FW_Intents.this.finish();
						return;
					}
					Intent voShareWhats = new Intent();
					voShareWhats.setType("image/*");
					voShareWhats.setClassName("com.whatsapp",
							"com.whatsapp.ContactPicker");
					Uri uri = Uri.parse("file://" + pathFile);
					voShareWhats.putExtra(Intent.EXTRA_STREAM, uri);
					voShareWhats.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					voShareWhats.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					FW_Intents.this.startActivity(voShareWhats);
					FW_Intents.this.finish();
				} catch (Exception e) {
					new com.ralrezo.whatsapp.floating.statics.Error(
							getApplicationContext(), e.getStackTrace()[0]
									.getClassName()
									+ "-"
									+ e.getStackTrace()[0].getMethodName(), e);
					this.finish();
				}
			} else {
				this.finish();
			}
		}

		switch (requestCode) {
		case CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE:
			// File.length returns 0 for a missing file, and the old file was deleted before
			// capture. So a cancelled capture lands here and finishes without any resultCode
			// check.
			if (goFile.length() > 0) {
				try {
					Intent voShareWhats = new Intent();
					voShareWhats.setType("image/*");
					voShareWhats.setClassName("com.whatsapp",
							"com.whatsapp.ContactPicker");
					Uri uri = Uri.parse("file://" + goFile.getAbsolutePath());
					voShareWhats.putExtra(Intent.EXTRA_STREAM, uri);
					voShareWhats.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					voShareWhats.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					FW_Intents.this.startActivity(voShareWhats);
					FW_Intents.this.finish();
				} catch (Exception e) {
					new com.ralrezo.whatsapp.floating.statics.Error(
							getApplicationContext(), e.getStackTrace()[0]
									.getClassName()
									+ "-"
									+ e.getStackTrace()[0].getMethodName(), e);
					this.finish();
				}
			} else {
				this.finish();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Request codes that let onActivityResult tell the gallery pick from the camera capture. The
	 * two values must stay distinct.
	 */
	private static final int SELECT_PHOTO = 1;
	public static final int CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE = 1777;

	/**
	 * Camera output file. It is set in onCreate before capture starts and read back in
	 * onActivityResult.
	 */
	File goFile;

	/**
	 * Decodes an image scaled down by an integer factor so that it roughly fits reqWidth by
	 * reqHeight. A first pass with inJustDecodeBounds reads only the dimensions. A second pass
	 * decodes the pixels in RGB_565 at the chosen sample size.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth,
			int reqHeight)

	{

		// First decode with inJustDecodeBounds=true to check dimensions

		final BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize

		int height = options.outHeight;

		int width = options.outWidth;

		options.inPreferredConfig = Bitmap.Config.RGB_565;

		int inSampleSize = 1;

		if (height > reqHeight) {

			// Example for a 3000x2000 image with a requested 600x500. The height gives
			// round(2000/500)=4, and 3000/4=750 still exceeds 600.
			inSampleSize = Math.round((float) height / (float) reqHeight);

		}

		int expectedWidth = width / inSampleSize;

		if (expectedWidth > reqWidth) {

			// In that example the factor becomes round(3000/600)=5. The width result replaces the
			// height one rather than taking the larger of the two.
			inSampleSize = Math.round((float) width / (float) reqWidth);

		}

		// BitmapFactory may round a factor that is not a power of two down to one, so the result
		// can be larger than requested.
		options.inSampleSize = inSampleSize;

		// Decode bitmap with inSampleSize set

		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(path, options);

	}
	
}
