/*
 * Home screen. onCreate runs the startup permission and accessibility checks, then fills a fixed
 * eight-row menu and sets up the contacts button. Menu rows are handled only by their position:
 * each opens a dialog from D, a settings screen, or the group list built in prcGroups. The contact
 * and group dialogs index their click handlers into the same list that fills their rows, so each
 * list must keep the row order.
 */
package com.ralrezo.whatsapp.floating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrezo.whatsapp.floating.clases.WhatsUser;
import com.ralrezo.whatsapp.floating.extras.Fab;
import com.ralrezo.whatsapp.floating.settings.FW_Settings_General;
import com.ralrezo.whatsapp.floating.settings.FW_Settings_Help;
import com.ralrezo.whatsapp.floating.statics.Chats;
import com.ralrezo.whatsapp.floating.statics.D;
import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.Root;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Home screen: the app's actions as a list, and a button that opens any contact's chat.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		G.prcKitKat_Activity(this);
		Root.prcPermisosInicial(this, false);
		G.prcCheckAccesibility(this);

		prcLista();
		prcButtons();
	}

	/**
	 * voMenu and voIcons are parallel, and the switch in onItemClick follows the same order.
	 */
	private void prcLista() {

		// The order of these strings is the contract with voIcons and with the position switch
		// below; adding a row means adding an icon and a case at the same index.
		final LinkedList<String> voMenu = new LinkedList<String>();
		voMenu.add(getString(R.string.service));
		voMenu.add(getString(R.string.spinner));
		voMenu.add(getString(R.string.autoresponse));
		voMenu.add(getString(R.string.joke));
		voMenu.add(getString(R.string.title_activity_multiple));
		voMenu.add(getString(R.string.push_commands));
		voMenu.add(getString(R.string.settings));
		voMenu.add(getString(R.string.help_about));

		// Eight icons for eight menu entries; a shorter array would fail in getView for the last
		// rows.
		final int[] voIcons = { R.drawable.fw_service, R.drawable.fw_spinner, R.drawable.fw_reply,
				R.drawable.fw_joke, R.drawable.fw_group, R.drawable.fw_pushbullet,
				R.drawable.mt_black_settings, R.drawable.ic_action_help };

		ListView golstMain = (ListView) findViewById(R.id.lst_main);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
				R.layout.list_item_simple, R.id.txt_menu_rapido, voMenu) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				ImageView imgIcon = (ImageView) view.findViewById(R.id.img_menu_rapido);
				imgIcon.setImageResource(voIcons[position]);

				TextView txtMenu = (TextView) view.findViewById(R.id.txt_menu_rapido);
				// The text is set again every time a row is drawn, with a leading space, replacing
				// what the adapter put in.
				txtMenu.setText(" " + voMenu.get(position));
				txtMenu.setTextColor(Color.BLACK);

				return view;
			}
		};

		golstMain.setAdapter(adapter);

		golstMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 to 7 follow the order of voMenu.
				switch (position) {
					case 0:
						G.prcshowService(getApplicationContext());
						break;
					case 1:
						D.prcDialogSpinnerContact(MainActivity.this);
						break;
					case 2:
						D.prcDialogAutoRespond(MainActivity.this);
						break;
					case 3:
						D.prcDialogSpinnerFake(MainActivity.this);
						break;
					case 4:
						prcGroups();
						break;
					case 5:
						D.prcPushCommands(MainActivity.this);
						break;
					case 6:
						startActivity(new Intent(getApplicationContext(), FW_Settings_General.class));
						break;
					// Covers row 7 (help) and any row added after it.
					default:
						startActivity(new Intent(getApplicationContext(), FW_Settings_Help.class));
						break;
				}
			}
		});
	}

	private void prcButtons() {

		Fab voFBContacts = (Fab) findViewById(R.id.btn_Contacts);
		voFBContacts.setFabColor(getResources().getColor(R.color.mt_purple_deep));
		voFBContacts.setFabDrawable(getResources().getDrawable(R.drawable.person_all_white));
		voFBContacts.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prcContacts();
			}
		});
	}

	/**
	 * A picked contact opens as the message setting says (head by default).
	 */
	protected void prcContacts() {

		final Dialog voDialog = D.fncoDialogAllContacts(this);
		final ListView voList = (ListView) voDialog.findViewById(R.id.dialog_list);
		final Vector<WhatsUser> voWhatsUser = (Vector) voList.getTag();

		voList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When the message setting is unset, R.string.chat_id_popup is passed as the
				// option.
				String psOpcion = SP.getSharedStringDefault(getApplicationContext(),
						getString(R.string.setting_key_message), getString(R.string.chat_id_popup));
				Chats.prcMostrar(getApplicationContext(), voWhatsUser.get(position).getKey(),
						voWhatsUser.get(position).getNombre(), psOpcion);
				voDialog.dismiss();
			}
		});

		voDialog.show();
	}

	/**
	 * Row 0 creates a group; any other row opens that group, and its icon deletes it.
	 */
	protected void prcGroups() {

		// The "new" entry is inserted at position 0, so group n of fncoListGroups is shown at
		// position n + 1.
		final List<String> vsLista = FW_Group.fncoListGroups(getApplicationContext());
		vsLista.add(0, getString(R.string.new_object));

		final Dialog voDialog = D.fncoDialogList(this, getString(R.string.title_activity_multiple));
		ListView voList = (ListView) voDialog.findViewById(R.id.dialog_list);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
				R.layout.list_one_item, R.id.list_one_txt, vsLista) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				view.setBackground(getResources().getDrawable(R.drawable.list_widget_transparent));

				TextView txtName = (TextView) view.findViewById(R.id.list_one_txt);
				ImageView imgTwo = (ImageView) view.findViewById(R.id.list_one_img);

				txtName.setText(vsLista.get(position));
				txtName.setTextColor(Color.BLACK);
				txtName.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

				// Rows are recycled, so both branches set the icon and the listener again; without
				// clearing it, a recycled group row moved to position 0 would keep its delete
				// action.
				if (position == 0) {
					imgTwo.setImageDrawable(getResources().getDrawable(R.drawable.mt_black_settings));
					imgTwo.setOnClickListener(null);
					imgTwo.setClickable(false);
				} else {
					imgTwo.setImageDrawable(getResources().getDrawable(R.drawable.mt_black_delete));
					imgTwo.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Passes the group name and the open dialog to
							// FW_Group.prcDeleteProfile.
							FW_Group.prcDeleteProfile(vsLista.get(position), MainActivity.this, voDialog);
						}
					});
				}

				return view;
			}
		};

		voList.setAdapter(adapter);

		voList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without a group name FW_Group asks for one; with it, that group opens.
				Intent voGroup = new Intent(getApplicationContext(), FW_Group.class);
				// ID_MAIN marks the group screen as opened from here.
				voGroup.putExtra(FW_Group.ID, FW_Group.ID_MAIN);
				// Position 0 carries no group name, which is how FW_Group knows to create a group.
				if (position > 0) voGroup.putExtra(S.FW_INTENTS_KEY_MSG_GROUP, vsLista.get(position));
				startActivity(voGroup);
				voDialog.dismiss();
			}
		});

		voDialog.show();
	}

}
