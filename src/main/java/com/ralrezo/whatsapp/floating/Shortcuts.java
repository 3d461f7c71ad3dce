/*
 * Picks a launcher shortcut. Nine entries are listed, and the activity ends with
 * setResult(RESULT_OK, intent) carrying EXTRA_SHORTCUT_INTENT, EXTRA_SHORTCUT_NAME and
 * EXTRA_SHORTCUT_ICON_RESOURCE, then finishes. Some entries return a shortcut at once. Others
 * first open a sub-dialog (multimedia, groups, auto reply) or a child activity (FW_Message,
 * FW_Group), whose OK result onActivityResult hands straight back. Most targets are FW_Intents
 * started with a key extra, built by prcFW_Intents. Without Ralrezo.isPRO the activity only shows
 * a toast and closes.
 */
package com.ralrezo.whatsapp.floating;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrezo.whatsapp.floating.clases.Ralrezo;
import com.ralrezo.whatsapp.floating.statics.D;
import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.S;

import java.util.LinkedList;
import java.util.List;

public class Shortcuts extends Activity {

	/**
	 * Request codes for FW_Message and FW_Group. onActivityResult never reads them, so an OK
	 * result from either child is forwarded the same way.
	 */
	int INT_ID_MSG = 9;
	int INT_ID_GRP = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The PRO check runs before setContentView, so a non-PRO launch never inflates the layout
		// and leaves through the else branch.
		if (Ralrezo.isPRO(getApplicationContext())) {
			setContentView(R.layout.activity_shortcuts);
			G.prcKitKat_Activity(this);
			getActionBar().setTitle(getString(R.string.shortcuts));

			ListView golstContacts = (ListView) findViewById(R.id.lst_shortcuts);
			// voMenu, myImageList and voIcon are parallel, and the row position indexes all three,
			// so each holds nine entries in the same order. For example, position 7 gives the joke
			// label, the fw_joke drawable and the fw_joke shortcut icon.
			final LinkedList<String[]> voMenu = new LinkedList<String[]>();
			voMenu.add(new String[] { getString(R.string.app_name) });
			voMenu.add(new String[] { getString(R.string.shortcut_msg) });
			voMenu.add(new String[] { getString(R.string.service) });
			voMenu.add(new String[] { getString(R.string.spinner) });
			voMenu.add(new String[] { getString(R.string.multimedia) });
			voMenu.add(new String[] { getString(R.string.title_activity_multiple) });
			voMenu.add(new String[] { getString(R.string.autoresponse) });
			voMenu.add(new String[] { getString(R.string.joke) });
			voMenu.add(new String[] { getString(R.string.pushbullet) });

			final int[] myImageList = new int[] { R.drawable.ic_launcher,
					R.drawable.fw_message, R.drawable.fw_service,
					R.drawable.fw_spinner, R.drawable.fw_multimedia,
					R.drawable.fw_group, R.drawable.fw_reply, R.drawable.fw_joke, R.drawable.fw_pushbullet};

			final Intent.ShortcutIconResource[] voIcon = {
					Intent.ShortcutIconResource.fromContext(
							getApplicationContext(), R.drawable.ic_launcher),
					Intent.ShortcutIconResource.fromContext(
							getApplicationContext(), R.drawable.fw_message),
					Intent.ShortcutIconResource.fromContext(
							getApplicationContext(), R.drawable.fw_service),
							Intent.ShortcutIconResource.fromContext(
							getApplicationContext(), R.drawable.fw_spinner),
					Intent.ShortcutIconResource.fromContext(
							getApplicationContext(), R.drawable.fw_multimedia),
					Intent.ShortcutIconResource.fromContext(
							getApplicationContext(), R.drawable.fw_group),
					Intent.ShortcutIconResource.fromContext(
							getApplicationContext(), R.drawable.fw_reply),
							Intent.ShortcutIconResource.fromContext(
							getApplicationContext(), R.drawable.fw_joke),
							Intent.ShortcutIconResource.fromContext(
							getApplicationContext(), R.drawable.fw_pushbullet)};

			ArrayAdapter<String[]> adapter = new ArrayAdapter<String[]>(
					getApplicationContext(), R.layout.list_item_simple,
					R.id.txt_menu_rapido, voMenu) {

				public View getView(int position, View convertView,
						ViewGroup parent) {
					View view = super.getView(position, convertView, parent);

					// Each menu entry is a one-element array, and only index 0, the label, is
					// read.
					String vsName = voMenu.get(position)[0];

					ImageView imgIcon = (ImageView) view
							.findViewById(R.id.img_menu_rapido);

					imgIcon.setImageResource(myImageList[position]);

					TextView txtMenu = (TextView) view
							.findViewById(R.id.txt_menu_rapido);
					txtMenu.setText(" " + vsName);

					return view;
				}

			};

			golstContacts.setAdapter(adapter);

			golstContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// vbIntent marks a click that finishes with a shortcut right away. Cases 1, 4,
					// 5 and 6 leave it false because a child activity or dialog supplies the
					// result later.
					boolean vbIntent = false;

					// This MainActivity intent survives only for position 0, which reaches the
					// default branch, so the app_name shortcut opens MainActivity.
					Intent voIntent = new Intent(getApplicationContext(),
							MainActivity.class);

					switch (position) {
					case 1:
						Intent voMSG = new Intent(
								getApplicationContext(), FW_Message.class);
						voMSG.putExtra(FW_Message.ID, FW_Message.ID_SHORTCUT);
						startActivityForResult(voMSG, INT_ID_MSG);
						break;
					case 2:
						vbIntent = true;
						voIntent = prcFW_Intents(S.FW_INTENTS_KEY_SERVICE);
						break;
					case 3:
						vbIntent = true;
						voIntent = prcFW_Intents(S.FW_INTENTS_KEY_SPINNER);
						break;
					case 4:
						prcMultimedia();
						break;
					case 5:
						prcGroup();
						break;
					case 6:
						prcAutoReply();
						break;
					case 7:
						vbIntent = true;
						voIntent = prcFW_Intents(S.FW_INTENTS_KEY_JOKE);
						break;
					case 8:
						// Case 8 has no break and runs into default, which sets vbIntent, so the
						// Pushbullet shortcut is returned just like cases 2, 3 and 7.
						voIntent = prcFW_Intents(S.FW_INTENTS_KEY_PUSHBULLET);
					default:
						vbIntent = true;
						break;
					}

					if (vbIntent) {
						Intent intent = new Intent();
						intent.putExtra(
								Intent.EXTRA_SHORTCUT_INTENT,
								voIntent);
						intent.putExtra(
								Intent.EXTRA_SHORTCUT_NAME,
								voMenu.get(position)[0]);
						intent.putExtra(
								Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
								voIcon[position]);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});

		}

		else {
			// No result is set before finishing, so the launcher gets the default RESULT_CANCELED.
			G.Toast(getApplicationContext(), getResources()
					.getString(R.string.NO_PRO));
			super.finish();
		}

	}

	/**
	 * Lists the stored groups after a leading "new" row. Choosing a group returns a shortcut at
	 * once, while the first row opens FW_Group for result.
	 */
	protected void prcGroup() {

		final List<String> vsLista = FW_Group.fncoListGroups(getApplicationContext());
		// The empty string at index 0 is a placeholder that lines up with the new_object row, so
		// real group names start at index 1.
		vsLista.add(0, "");

		final Dialog voDialog = D
				.fncoDialogList(this, getString(R.string.title_activity_multiple));

		voDialog.findViewById(R.id.dialog_txt_tt).setVisibility(View.GONE);
		ListView voList = (ListView) voDialog.findViewById(R.id.dialog_list);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.list_one_item,
				R.id.list_one_txt, vsLista) {

			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				view.setBackground(getResources().getDrawable(R.drawable.list_widget_transparent));

				TextView txtName = (TextView) view
						.findViewById(R.id.list_one_txt);
				ImageView imgTwo = (ImageView) view
						.findViewById(R.id.list_one_img);

				// Row 0 shows the new_object label with the settings drawable. Other rows show the
				// group name with the mt_black_delete drawable, yet tapping them still creates a
				// shortcut.
				if (position == 0) {
					txtName.setText(getString(R.string.new_object));
					imgTwo.setImageDrawable(getResources().getDrawable(
							R.drawable.mt_black_settings));
				} else {
					txtName.setText(vsLista.get(position).toString());
					imgTwo.setImageDrawable(getResources().getDrawable(
							R.drawable.mt_black_delete));
				}

				txtName.setTextColor(Color.BLACK);
				txtName.setTypeface(Typeface.create("sans-serif-light",
						Typeface.NORMAL));

				return view;
			}

		};

		voList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {

				// Position 0 is left out because its list value is the empty placeholder, not a
				// group name.
				if (position > 0) {

					voDialog.dismiss();
					
					// Built by hand instead of with prcFW_Intents so it can also carry the group
					// name. S.FW_INTENTS_KEY_MSG_GROUP serves both as the value under
					// FW_INTENTS_KEY and as the extra key holding the name.
					Intent voIntentGroup = new Intent(
							getApplicationContext(), FW_Intents.class);
					voIntentGroup.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					voIntentGroup.putExtra(S.FW_INTENTS_KEY, S.FW_INTENTS_KEY_MSG_GROUP);
					voIntentGroup.putExtra(S.FW_INTENTS_KEY_MSG_GROUP,
							vsLista.get(position).toString());
					
					Intent intent = new Intent();
					intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
							voIntentGroup);
					intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
							vsLista.get(position).toString());
					intent.putExtra(
							Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
							Intent.ShortcutIconResource.fromContext(
									getApplicationContext(), R.drawable.fw_group));
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Intent voNew = new Intent(
							getApplicationContext(), FW_Group.class);
					voNew.putExtra(FW_Group.ID, FW_Group.ID_SHORTCUT);
					// FW_Group's result returns through onActivityResult. Until an OK result
					// finishes the activity, this dialog stays open.
					startActivityForResult(voNew, INT_ID_GRP);

				}

			}
		});

		voList.setAdapter(adapter);

		voDialog.show();
	}

	/**
	 * Positions 0 and 1 return a shortcut at once, while position 2 asks for a message first.
	 * vsLista, vsIntent, voAutoReply and voIcons must keep the same order.
	 */
	protected void prcAutoReply()  {

		// For example, index 1 pairs the fw_reply_dialog icon, the autoresponse_dialog label and
		// FW_INTENTS_KEY_AUTORESPONSE_DIALOG.
		final Intent.ShortcutIconResource[] voAutoReply = {
				Intent.ShortcutIconResource.fromContext(getApplicationContext(),
						R.drawable.fw_reply),
				Intent.ShortcutIconResource.fromContext(getApplicationContext(),
						R.drawable.fw_reply_dialog),
				Intent.ShortcutIconResource.fromContext(getApplicationContext(),
						R.drawable.fw_reply_save)};

		final List<String> vsLista = new LinkedList<String>();
		vsLista.add(getString(R.string.autoresponse_toggle));
		vsLista.add(getString(R.string.autoresponse_dialog));
		vsLista.add(getString(R.string.autoresponse_custom));

		final String[] vsIntent = { S.FW_INTENTS_KEY_AUTORESPONSE, S.FW_INTENTS_KEY_AUTORESPONSE_DIALOG, S.FW_INTENTS_KEY_AUTORESPONSE_PRE };
				

		final Dialog voDialog = D
				.fncoDialogList(this, getString(R.string.title_activity_multiple));

		voDialog.findViewById(R.id.dialog_txt_tt).setVisibility(View.GONE);
		ListView voList = (ListView) voDialog.findViewById(R.id.dialog_list);

		final int[] voIcons={R.drawable.fw_reply,R.drawable.fw_reply_dialog,R.drawable.fw_reply_save};
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.list_item_simple,
				R.id.txt_menu_rapido, vsLista) {

			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				view.setBackground(getResources().getDrawable(R.drawable.list_widget_transparent));

				TextView txtName = (TextView) view
						.findViewById(R.id.txt_menu_rapido);
				txtName.setTextColor(Color.BLACK);
				
				ImageView voImg=(ImageView) view.findViewById(R.id.img_menu_rapido);
				voImg.setImageResource(voIcons[position]);
				
				return view;
			}

		};

		voList.setAdapter(adapter);

		voList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				
				// The custom entry builds its own intent in prcDialogAutoResponse, so vsIntent[2]
				// and voAutoReply[2] are never read here.
				if (position == 2) {
					prcDialogAutoResponse();
				} else {
					// Both direct entries are named with the shared autoresponse string, not their
					// row label, so the two shortcuts differ only by icon and target key.
					final Intent.ShortcutIconResource vsIcon = voAutoReply[position];
					Intent intent = new Intent();
					intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
							prcFW_Intents(vsIntent[position]));
					intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
							getString(R.string.autoresponse));
					intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
							vsIcon);
					setResult(RESULT_OK, intent);
					voDialog.dismiss();
					finish();
				}
			}
		});
		
		voDialog.show();
	}

	/**
	 * Offers five media and repair shortcuts. voMultimedia, vsLista, vsIntent and voIcons are
	 * parallel arrays indexed by row, so they must keep the same length and order.
	 */
	protected void prcMultimedia() {
		final Intent.ShortcutIconResource[] voMultimedia = {
				Intent.ShortcutIconResource.fromContext(getApplicationContext(),
						R.drawable.fw_clean),
				Intent.ShortcutIconResource.fromContext(getApplicationContext(),
						R.drawable.fw_camera),
				Intent.ShortcutIconResource.fromContext(getApplicationContext(),
						R.drawable.fw_gallery),
				Intent.ShortcutIconResource.fromContext(getApplicationContext(),
						R.drawable.fw_maps),
				Intent.ShortcutIconResource.fromContext(getApplicationContext(),
						R.drawable.fw_fix), };

		final List<String> vsLista = new LinkedList<String>();
		vsLista.add(getString(R.string.Heads_menu_clean));
		vsLista.add(getString(R.string.Heads_menu_photo));
		vsLista.add(getString(R.string.Heads_menu_picture));
		vsLista.add(getString(R.string.Heads_menu_gps));
		vsLista.add(getString(R.string.G_Service_menu_problems));

		final String[] vsIntent = { S.FW_INTENTS_KEY_CLEAN, S.FW_INTENTS_KEY_PHOTO, S.FW_INTENTS_KEY_IMAGEN, S.FW_INTENTS_KEY_GPS,
				S.FW_INTENTS_KEY_PROBLEMS };

		final Dialog voDialog = D
				.fncoDialogList(this, getString(R.string.title_activity_multiple));

		voDialog.findViewById(R.id.dialog_txt_tt).setVisibility(View.GONE);
		ListView voList = (ListView) voDialog.findViewById(R.id.dialog_list);

		final int[] voIcons={R.drawable.fw_clean,R.drawable.fw_camera,R.drawable.fw_gallery,R.drawable.fw_maps,R.drawable.fw_fix};
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.list_item_simple,
				R.id.txt_menu_rapido, vsLista) {

			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				view.setBackground(getResources().getDrawable(R.drawable.list_widget_transparent));

				TextView txtName = (TextView) view
						.findViewById(R.id.txt_menu_rapido);
				txtName.setTextColor(Color.BLACK);
				
				ImageView voImg=(ImageView) view.findViewById(R.id.img_menu_rapido);
				voImg.setImageResource(voIcons[position]);
				
				return view;
			}

		};

		voList.setAdapter(adapter);

		voList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				// The row index picks icon, target key and label together. For example, row 3
				// gives FW_INTENTS_KEY_GPS, the Heads_menu_gps label and the fw_maps icon. Unlike
				// prcAutoReply, the shortcut is named after its row label.
				final Intent.ShortcutIconResource vsIcon = voMultimedia[position];
				
				Intent intent = new Intent();
				intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
						prcFW_Intents(vsIntent[position]));
				intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
						vsLista.get(position));
				intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						vsIcon);
				setResult(RESULT_OK, intent);
				voDialog.dismiss();
				finish();
			}
		});

		voDialog.show();
	}

	
	/**
	 * Collects a custom message and then a shortcut name in two dialogs. The shortcut is built
	 * only when the second dialog is dismissed.
	 */
	private void prcDialogAutoResponse() {

		final Dialog voDialog = D
				.fncDialogAutoRespond(this);

		final EditText edtMsg = (EditText) voDialog.findViewById(R.id.dialog_edt);
		// The save icon and cancel button are hidden so OK is the only way forward, and INVISIBLE
		// keeps their space in the layout.
		voDialog.findViewById(R.id.dialog_icon_save).setVisibility(
				View.INVISIBLE);
		voDialog.findViewById(R.id.dialog_txt_btn_cancel).setVisibility(
				View.INVISIBLE);
		
		TextView voOk=(TextView) voDialog.findViewById(R.id.dialog_txt_btn_ok);
		
		voOk.setBackground(getResources().getDrawable(R.drawable.btn_blue));
		voOk.setTextColor(Color.WHITE);

		voDialog.findViewById(R.id.dialog_txt_btn_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty message keeps the dialog open and marks the field with an
						// error, while non-empty text moves on to the name dialog.
						if (edtMsg.getText().toString().length() > 0) {
							voDialog.dismiss();
							
							final Dialog voDialogName=D.fncoDialogEditOkCancel(Shortcuts.this, getString(R.string.shortcut_name));
							
							final EditText voName=(EditText) voDialogName.findViewById(R.id.dialog_edt);
							
							voDialogName.findViewById(R.id.dialog_txt_btn_ok).setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									voDialogName.dismiss();
								}
							});
							
							// This listener on the same OK view replaces the one set just above.
							// Both only dismiss, because the result is built in onDismiss.
							voDialogName.findViewById(R.id.dialog_txt_btn_ok).setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									voDialogName.dismiss();
								}
							});
							
							// Because the result is built here, any dismissal of the name dialog
							// returns a shortcut. An empty name falls back to the autoresponse
							// string, so a shortcut always gets a label.
							voDialogName.setOnDismissListener(new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface dialog) {
									String vsName;
									
									if (voName.getText().toString().length()>0) {
										vsName=voName.getText().toString();
									} else {
										vsName=getString(R.string.autoresponse);
									}
									
									Intent intent = new Intent();

									Intent.ShortcutIconResource vsIcon=Intent.ShortcutIconResource.fromContext(getApplicationContext(),
													R.drawable.fw_reply_save);
									
									Intent shortcutIntent=prcFW_Intents(S.FW_INTENTS_KEY_AUTORESPONSE_PRE);
									// The message from the first dialog travels as the
									// FW_AUTORESPONSE_TXT extra on the AUTORESPONSE_PRE intent.
									// edtMsg still holds its text after that dialog was dismissed.
									shortcutIntent.putExtra(S.FW_AUTORESPONSE_TXT, edtMsg.getText().toString());
									
									intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
											shortcutIntent);
									intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
											vsName);
									intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
											vsIcon);
									setResult(RESULT_OK, intent);
									finish();
									
								}
							});
							
							voDialogName.show();

							
						} else {
							edtMsg.setError("Error");
						}
					}
				});

		voDialog.show();

	}

	/**
	 * A child started for result supplies a complete shortcut intent, which is passed back
	 * unchanged. On any other result code the picker stays open so another entry can be chosen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			setResult(RESULT_OK, data);
			finish();
		}
		
	}
	
	/**
	 * Builds an FW_Intents intent with the given key under S.FW_INTENTS_KEY and
	 * FLAG_ACTIVITY_CLEAR_TASK. A new intent is made on each call, so callers such as
	 * prcDialogAutoResponse can add extras without touching another shortcut.
	 */
	private Intent prcFW_Intents(String psKeyIntent){
		Intent voIntent = new Intent(
				getApplicationContext(), FW_Intents.class);
		voIntent.putExtra(S.FW_INTENTS_KEY, psKeyIntent);
		voIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		
		return voIntent;
	}
	
}
