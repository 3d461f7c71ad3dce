/*
 * Creates a one-message action. The user picks a contact from the contact dialog, types a text and
 * an optional label, and prcCrear hands the result back either as a plugin result (when the ID
 * extra is ID_TASKER) or as a shortcut that starts FW_Intents. gsKey and gsName are only set
 * through prcContacto, either from extras of an existing action or from the dialog, and prcCrear
 * stops while gsKey is null. gsIntent, read once from the ID extra, decides which result is built.
 * For shortcuts it also decides whether the shortcut is returned or broadcast to the launcher.
 */
package com.ralrezo.whatsapp.floating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrezo.whatsapp.floating.clases.WhatsUser;
import com.ralrezo.whatsapp.floating.statics.D;
import com.ralrezo.whatsapp.floating.statics.Emoji;
import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.S;

import java.util.Vector;

/**
 * One message to one contact, handed back as a launcher shortcut or as a plugin action. An empty
 * text is allowed: the action then opens the contact's chat instead of sending.
 */
public class FW_Message extends Activity {

	/**
	 * ID is the extra key and the other three constants are its values. Any value other than
	 * ID_TASKER or ID_SHORTCUT, ID_MAIN or no value included, ends in the launcher install
	 * broadcast.
	 */
	public static final String ID = "FW_MSG";
	public static final String ID_MAIN = "FW_MSG_MAIN";
	public static final String ID_SHORTCUT = "FW_MSG_SHORT";
	public static final String ID_TASKER = "FW_MSG_TASKER";

	private String gsIntent, gsKey, gsName;
	private TextView goTxtName;
	private ImageView goImgChat;
	private EditText goEdtMsg, goEdtName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		G.prcKitKat_Activity(this);

		final Bundle voExtras = getIntent().getExtras();
		// Defaults to "" so the equals calls in prcCrear never see null.
		gsIntent = voExtras != null ? voExtras.getString(ID, "") : "";

		goTxtName = (TextView) findViewById(R.id.txt_msg_name);
		goImgChat = (ImageView) findViewById(R.id.img_msg_chat);
		goEdtMsg = (EditText) findViewById(R.id.edt_msg);
		goEdtName = (EditText) findViewById(R.id.edt_msg_name);

		// The plugin host hands back the extras of an action it already has, so editing it starts
		// from the stored contact and text.
		if (voExtras != null && voExtras.getString(S.FW_INTENTS_KEY_MSG_USR) != null) {
			// Without a stored name the contact key is shown as the name.
			prcContacto(voExtras.getString(S.FW_INTENTS_KEY_MSG_USR), voExtras.getString(S.FW_INTENTS_KEY_MSG_NAME, voExtras.getString(S.FW_INTENTS_KEY_MSG_USR)));
			goEdtMsg.setText(voExtras.getString(S.FW_INTENTS_KEY_MSG_TXT, ""));
		}

		findViewById(R.id.relative_msg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prcDialogContacts();
			}
		});

		findViewById(R.id.btn_msg_create).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prcCrear();
			}
		});
	}

	protected void prcDialogContacts() {

		final Dialog voDialog = D.fncoDialogAllContacts(this);
		final ListView voList = (ListView) voDialog.findViewById(R.id.dialog_list);
		// The dialog keeps its contacts in the ListView tag, in row order.
		final Vector<WhatsUser> voWhatsUser = (Vector) voList.getTag();

		voList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the Vector directly because the rows follow its order.
				prcContacto(voWhatsUser.get(position).getKey(), voWhatsUser.get(position).getNombre());
				voDialog.dismiss();
			}
		});

		voDialog.show();
	}

	private void prcContacto(String psKey, String psName) {
		gsKey = psKey;
		gsName = psName;
		// Clears the "no contact" error that prcCrear may have set.
		goTxtName.setError(null);
		goTxtName.setText(Emoji.fncsEmojis(psName, getApplicationContext()));
		G.setImagenWhats(goImgChat, psKey, true);
	}

	/**
	 * Without a contact nothing is returned. An empty name falls back to the contact's name.
	 */
	protected void prcCrear() {

		if (gsKey == null) {
			goTxtName.setError(getString(R.string.shortcut_no_contact));
			return;
		}

		String vsTexto = goEdtMsg.getText().toString();
		String vsNombre = goEdtName.getText().length() > 0 ? goEdtName.getText().toString() : gsName;

		// ID_TASKER returns a plugin result; every other ID value builds a shortcut.
		if (gsIntent.equals(ID_TASKER)) prcTasker(vsTexto, vsNombre);
		else prcCrearShortCut(vsTexto, vsNombre);
	}

	/**
	 * FireReceiver reads these values from the fired intent's extras: ID_TASKER MSG, MSG_USR,
	 * MSG_TXT, MSG_NAME. They go out flat and as the plugin bundle.
	 */
	private void prcTasker(String psTexto, String psNombre) {

		Bundle voBundle = new Bundle();
		// S.FW_TASKER with the value MSG marks which kind of action the bundle holds.
		voBundle.putString(S.FW_TASKER, S.FW_INTENTS_KEY_MSG);
		voBundle.putString(S.FW_INTENTS_KEY_MSG_USR, gsKey);
		voBundle.putString(S.FW_INTENTS_KEY_MSG_TXT, psTexto);
		// The contact name goes into the bundle; the label psNombre only becomes the blurb shown
		// by the host.
		voBundle.putString(S.FW_INTENTS_KEY_MSG_NAME, gsName);

		Intent resultIntent = new Intent();
		// The label is put under both blurb key spellings, so a host reading either one finds it.
		resultIntent.putExtra("com.twofortyfouram.locale.Intent.EXTRA_STRING_BLURB", psNombre);
		resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", psNombre);
		resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", voBundle);
		// The same values are also copied flat into the result intent's extras.
		resultIntent.putExtras(voBundle);

		setResult(RESULT_OK, resultIntent);
		finish();
	}

	protected void prcCrearShortCut(String psTexto, String psNombre) {
		// FW_Intents MSG sends the text, or opens the chat when the text is empty.
		Intent voIntentMsg = new Intent(getApplicationContext(), FW_Intents.class);
		// CLEAR_TASK makes the shortcut start FW_Intents in a fresh task each time.
		voIntentMsg.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		voIntentMsg.putExtra(S.FW_INTENTS_KEY, S.FW_INTENTS_KEY_MSG);
		voIntentMsg.putExtra(S.FW_INTENTS_KEY_MSG_USR, gsKey);
		voIntentMsg.putExtra(S.FW_INTENTS_KEY_MSG_TXT, psTexto);
		voIntentMsg.putExtra(S.FW_INTENTS_KEY_MSG_NAME, gsName);

		Intent voShortcut = new Intent();
		voShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, voIntentMsg);
		voShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, psNombre);
		voShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.fw_message));

		// Started for a shortcut, the shortcut is the result; otherwise the launcher is asked to
		// install it.
		if (gsIntent.equals(ID_SHORTCUT)) setResult(RESULT_OK, voShortcut);
		else {
			voShortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			getApplicationContext().sendBroadcast(voShortcut);
			G.Toast(getApplicationContext(), getString(R.string.shortcut_ok));
		}
		// The screen closes on both paths, with or without a result set.
		finish();
	}

}
