/*
 * Lets a host app configure a plugin action through a three-item menu. Every path ends by
 * returning an intent that carries a key under S.FW_TASKER, plus those same extras nested under
 * the plugin bundle key. When the host reopens a saved action, onCreate reads that key back and
 * reopens the matching editor: the message screen, the group screen or the auto-response dialog.
 * Results from sub-screens started for a result are passed straight through onActivityResult, so
 * the host gets what they produced. prcCreateShortcuts offers simple actions whose only payload is
 * the key itself.
 */
package com.ralrezo.whatsapp.floating.tasker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrezo.whatsapp.floating.FW_Group;
import com.ralrezo.whatsapp.floating.FW_Message;
import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.Ralrezo;
import com.ralrezo.whatsapp.floating.statics.D;
import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.S;

import java.util.LinkedList;

public class EditActivity extends Activity {

	/**
	 * Request code for the message screen. The group screen uses the literal 10, and
	 * onActivityResult tells them apart, so the two codes must stay distinct.
	 */
	protected int giMSG = 9;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shortcuts);
		if (!Ralrezo.isPRO(getApplicationContext()))
		{
			G.Toast(getApplicationContext(), getString(R.string.NO_PRO));
			super.finish();
		}
		
		G.prcKitKat_Activity(this);
		// The host hands back the plugin bundle of the action it keeps.
		if (getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE") != null)
			getIntent().putExtras(getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE"));
		
		// Key stored when the action was saved. It is null for a new action, in which case none of
		// the branches below run and only the menu is shown.
		String psExtras = this.getIntent().getExtras()
				.getString(S.FW_TASKER, null);

		if (psExtras != null && psExtras.equals(S.FW_INTENTS_KEY_MSG)) {
			Intent voMSG = new Intent(getApplicationContext(),
					FW_Message.class);
			voMSG.putExtras(this.getIntent().getExtras());
			// These are set after the saved extras are copied, so they win over any saved extra
			// with the same name.
			voMSG.putExtra(S.FW_TASKER_MSG, true);
			voMSG.putExtra(S.FW_TASKER, true);
			voMSG.putExtra(FW_Message.ID, FW_Message.ID_TASKER);
			this.startActivityForResult(voMSG, giMSG);
		} else if (psExtras != null && psExtras.equals(S.FW_INTENTS_KEY_MSG_GROUP)) {
			// Group actions use request code 10. The saved extras are copied after the ID, so a
			// saved extra of the same name replaces it.
			Intent voGroup = new Intent(getApplicationContext(),
					FW_Group.class);
			voGroup.putExtra(FW_Group.ID, FW_Group.ID_TASKER);
			voGroup.putExtras(this.getIntent().getExtras());
			this.startActivityForResult(voGroup, 10);
		}
		else if (psExtras != null && psExtras.equals(S.FW_INTENTS_KEY_AUTORESPONSE_PRE)) {
			// The saved reply text prefills the dialog; it is empty if absent.
			String psTexto = this.getIntent().getExtras()
					.getString(S.FW_AUTORESPONSE_TXT, "");
			this.prcDialogAutoResponse(psTexto);
		}

		// The menu is built on every launch; when an editor was opened above, it sits behind that
		// screen or dialog.
		ListView golstMenu = (ListView) findViewById(R.id.lst_shortcuts);

		// Each entry is {label, key}, but only the label at index 0 is read. The order must match
		// myImageList and the switch in the click listener.
		final LinkedList<String[]> voMenu = new LinkedList<String[]>();
		voMenu.add(new String[] { getString(R.string.shortcuts), S.WIDGET_MAIN });
		
		voMenu.add(new String[] { getString(R.string.shortcut_msg), S.WIDGET_MAIN });
		voMenu.add(new String[] { getString(R.string.autoresponse_config), S.WIDGET_MAIN });
		// Icons are indexed by list position, so this array needs one entry per menu row.
		final int myImageList[] = new int[] { R.drawable.ic_launcher, R.drawable.fw_message, R.drawable.fw_reply_dialog };
		ArrayAdapter<String[]> adapter = new ArrayAdapter<String[]>(
				getApplicationContext(), R.layout.list_item_simple,
				R.id.txt_menu_rapido, voMenu) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				String vsName = voMenu.get(position)[0];
				ImageView imgIcon = (ImageView) view.findViewById(R.id.img_menu_rapido);
				imgIcon.setImageResource(myImageList[position]);
				TextView txtMenu = (TextView) view.findViewById(R.id.txt_menu_rapido);
				txtMenu.setText(" " + vsName);
				return view;
			}
		};

		golstMenu.setAdapter(adapter);

		golstMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position picks the action type: 0 opens the simple shortcut list, 1 a new
				// message action (without the S.FW_TASKER_MSG flag used when editing), 2 an empty
				// auto-response dialog.
				switch (position)
				{
				case 0:
					EditActivity.this.prcCreateShortcuts();
					break;
				case 1:
					Intent voMSG = new Intent(getApplicationContext(),
							FW_Message.class);
					voMSG.putExtra(FW_Message.ID, FW_Message.ID_TASKER);
					voMSG.putExtra(S.FW_TASKER, true);
					// Host extras are added last here, so any same-named host extra replaces the
					// ID and flag set above, unlike the edit path.
					voMSG.putExtras(EditActivity.this.getIntent().getExtras());
					EditActivity.this.startActivityForResult(voMSG, giMSG);
					break;
				case 2:
					EditActivity.this.prcDialogAutoResponse("");
					break;
				}
			}
		});

	}

	/**
	 * Builds the reply-text editor on D's dialog. The cancel label is hidden, leaving OK as the
	 * button that returns a result.
	 */
	protected void prcDialogAutoResponse(String psText) {
		final Dialog voDialog = D.fncDialogAutoRespond(this);

		final EditText edtMsg = (EditText) voDialog.findViewById(R.id.dialog_edt);
		edtMsg.setText(psText);
		edtMsg.setHint(this.getString(R.string.tasker_variables_suport));
		final ImageView voimagen = (ImageView) voDialog.findViewById(R.id.dialog_icon_save);
		voDialog.findViewById(R.id.dialog_txt_btn_cancel).setVisibility(View.INVISIBLE);
		
        // Variable names are requested only when the host reports support for them. Otherwise
        // passedNames stays null and the picker icon is hidden.
        String[] passedNames = null;
        if (TaskerPlugin.hostSupportsRelevantVariables(this.getIntent().getExtras())) {
            passedNames = TaskerPlugin.getRelevantVariableList(this.getIntent().getExtras());
        }
        // Copied into a final local so the click listener can capture it.
        final String[] passedNamesfinal = passedNames;
        if (passedNames != null && passedNames.length > 0)
        	voimagen.setVisibility(View.VISIBLE);
        else
        	voimagen.setVisibility(View.INVISIBLE);
        
    	
		voimagen.setImageDrawable(getResources().getDrawable(R.drawable.tasker));
		voimagen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens D's variable picker with the names and the field that receives the choice.
				D.prcDialogTasker(EditActivity.this, passedNamesfinal, edtMsg);

			}
		});
		
		TextView voOk = ((TextView) voDialog.findViewById(R.id.dialog_txt_btn_ok));
		voOk.setBackground(getResources().getDrawable(R.drawable.btn_blue));
		voOk.setTextColor(Color.WHITE);
		voDialog.findViewById(R.id.dialog_txt_btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditActivity voParent = EditActivity.this;
				// Empty text is refused with a field error, so a saved reply is never empty.
				if (edtMsg.getText().toString().length() > 0) {
					voDialog.dismiss();
					Intent resultIntent = new Intent();
					resultIntent.putExtra("com.twofortyfouram.locale.Intent.EXTRA_STRING_BLURB", voParent.getString(R.string.autoresponse_config));
					// Blurb shown by the host: the config label, " : ", then the typed text.
					resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", voParent.getString(R.string.autoresponse_config) + " : " + edtMsg.getText().toString() );
					// These two extras make FireReceiver store the text and switch auto-response
					// on.
					resultIntent.putExtra(S.FW_TASKER, S.FW_INTENTS_KEY_AUTORESPONSE_PRE);
					resultIntent.putExtra(S.FW_AUTORESPONSE_BOOL, true);
					Bundle result = new Bundle();
					result.putString(S.FW_AUTORESPONSE_TXT, edtMsg.getText().toString());
					// Names the extra whose value the host scans for variables before firing, so
					// placeholders in the reply get replaced.
					result.putString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS", S.FW_AUTORESPONSE_TXT);
					resultIntent.putExtras(result);
					// Nests a copy of every extra set so far under the bundle key; this is what
					// the host stores and later fires. It must come after all other extras, since
					// later ones would be missing from the copy.
					resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", resultIntent.getExtras());
					voParent.setResult(RESULT_OK, resultIntent);
					voParent.finish();
				} else
					edtMsg.setError("Error");
			}
		});
		voDialog.show();
	}

	/**
	 * Lists the simple actions; picking one returns its key at once with no further settings.
	 */
	protected void prcCreateShortcuts() {
		final LinkedList<String[]> voMenu = new LinkedList<String[]>();
		voMenu.add(new String[] { getString(R.string.app_name) });
		voMenu.add(new String[] { getString(R.string.service) });
		voMenu.add(new String[] { getString(R.string.spinner) });
		voMenu.add(new String[] { getString(R.string.Heads_menu_photo) });
		voMenu.add(new String[] { getString(R.string.Heads_menu_picture) });
		voMenu.add(new String[] { getString(R.string.Heads_menu_clean) });
		voMenu.add(new String[] { getString(R.string.autoresponse) });
		
		voMenu.add(new String[] { getString(R.string.joke) });
		voMenu.add(new String[] { getString(R.string.pushbullet) });

		// Keys by row. This array must keep the same order and length as voMenu and voIcons, since
		// all three are indexed by the clicked position.
		final String vsIntent[] = new String[] { S.WIDGET_MAIN,
				S.WIDGET_SERVICE,  S.WIDGET_WINDOW, S.FW_INTENTS_KEY_PHOTO, S.FW_INTENTS_KEY_IMAGEN, S.WIDGET_CLEAN, 
				S.WIDGET_AUTORESPONSE, S.FW_INTENTS_KEY_JOKE, S.FW_INTENTS_KEY_PUSHBULLET};

		final Dialog voDialog = D.fncoDialogList(this, getString(R.string.title_activity_multiple));
		voDialog.findViewById(R.id.dialog_txt_tt).setVisibility(View.GONE);

		ListView voList = (ListView) voDialog.findViewById(R.id.dialog_list);

		final int voIcons[] = new int[] { R.drawable.ic_launcher, R.drawable.fw_service, R.drawable.fw_spinner,
				R.drawable.fw_camera, R.drawable.fw_gallery, R.drawable.fw_clean,
				R.drawable.fw_reply,R.drawable.fw_joke, R.drawable.fw_pushbullet};

		ArrayAdapter<String[]> adapter = new ArrayAdapter<String[]>(getApplicationContext(), R.layout.list_item_simple,
				R.id.txt_menu_rapido, voMenu) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				view.setBackground(EditActivity.this.getResources().getDrawable(R.drawable.list_widget_transparent));
				TextView txtName = (TextView) view.findViewById(R.id.txt_menu_rapido);
				txtName.setText(voMenu.get(position)[0]);
				txtName.setTextColor(Color.BLACK);
				ImageView voImg = (ImageView) view.findViewById(R.id.img_menu_rapido);
				voImg.setImageResource(voIcons[position]);
				return view;
			}
		};

		voList.setAdapter(adapter);
		voList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row label becomes the blurb and the row key becomes the saved action.
				prcCreateTasker(voMenu.get(position)[0],
								vsIntent[position]);
				finish();
			}
		});
		voDialog.show();
	}

	/**
	 * Builds the plugin result: the label as both blurb extras and psID under S.FW_TASKER, then
	 * those extras nested under the bundle key that the host fires later.
	 */
	private void prcCreateTasker(String finalMessage, String psID) {
		// prepare the result
		Intent resultIntent = new Intent();
		resultIntent.putExtra("com.twofortyfouram.locale.Intent.EXTRA_STRING_BLURB", finalMessage);
		resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", finalMessage);
		resultIntent.putExtra(S.FW_TASKER, psID);
		// This must be the last extra added, because the nested bundle is a snapshot of the extras
		// at this point.
		resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", resultIntent.getExtras());
		this.setResult(RESULT_OK, resultIntent);
		this.finish();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results from the message screen (giMSG) and the group screen (10) are passed on
		// unchanged. A canceled sub-screen leaves this activity open on its menu.
		if (requestCode == this.giMSG && resultCode == RESULT_OK) {
			this.setResult(RESULT_OK, data);
			this.finish();
		}
		if (requestCode == 10 && resultCode == RESULT_OK) {
			this.setResult(RESULT_OK, data);
			this.finish();
		}
	}

	@Override
	public void finish() {
		super.finish();

	}

	/**
	 * Returns RESULT_CANCELED so the host saves no action. It takes a View so it can serve as a
	 * click handler.
	 */
	public void cancel(View view) {
		this.setResult(RESULT_CANCELED);
		this.finish();
	}

}
