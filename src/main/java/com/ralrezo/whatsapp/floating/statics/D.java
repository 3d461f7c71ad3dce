/*
 * Builds the app's Android dialogs as static helpers: message boxes, contact pickers backed by a
 * list or a spinner, message composers with an emoji grid, widget and list-based settings editors,
 * an auto-response editor and a reference list of push commands. Most builders create a Dialog in
 * the Holo light no-action-bar dialog theme, attach the shared animation style, inflate a layout
 * and fill its title. The public prc methods also wire their handlers and show the dialog, while
 * the fnc methods return it unshown so the caller can attach buttons and call show. Contact
 * builders hand an empty row list and an empty Vector of WhatsUser to a G method, render each row
 * from that Vector by position, and park the Vector in the list's tag so later handlers can turn a
 * selected position back into a user key. The settings dialogs prefill their controls from SP
 * getters and pass each change to the matching SP setter.
 */
package com.ralrezo.whatsapp.floating.statics;

import android.app.Dialog;
import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.Response;
import com.ralrezo.whatsapp.floating.clases.WhatsUser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Holds only static builders and no fields, so each dialog's state lives in locals captured by its
 * listeners.
 */
public class D {
	/**
	 * Shows a message box with title and body at once; the OK button only dismisses it, so the
	 * caller gets no result and no callback.
	 */
	public static void prcDialogGeneral(String psTT, String psBody, Context poContext) {
		final Dialog voDialog = new Dialog(poContext, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		voDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_Dialog;
		voDialog.setContentView(R.layout.dialog_ok);
		TextView voTT = (TextView) voDialog.findViewById(R.id.dialog_txt_tt);
		voTT.setText(psTT);
		TextView voCO = (TextView) voDialog.findViewById(R.id.dialog_txt_content);
		voCO.setText(psBody);
		// The listener captures voDialog, which is why it is declared final.
		voDialog.findViewById(R.id.dialog_txt_btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voDialog.dismiss();
			}
		});
		voDialog.show();
	}

	/**
	 * Same flow as prcDialogGeneral, but it uses a full-screen light theme and the scrolling
	 * layout, closed by its own close control instead of an OK button.
	 */
	public static void prcDialogScroll(String psTT, String psBody, Context poContext) {
		final Dialog voDialog = new Dialog(poContext, android.R.style.Theme_Holo_Light_NoActionBar);
		voDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_Dialog;
		voDialog.setContentView(R.layout.dialog_scroll_ok);
		TextView voTT = (TextView) voDialog.findViewById(R.id.dialog_txt_tt);
		voTT.setText(psTT);
		TextView voCO = (TextView) voDialog.findViewById(R.id.dialog_txt_content);
		voCO.setText(psBody);
		voDialog.findViewById(R.id.dialog_scroll_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voDialog.dismiss();
			}
		});
		voDialog.show();
	}

	/**
	 * Returns an unshown composer: a title, an edit box with the emoji picker hooked to it, and no
	 * button handlers, so callers such as fncDialogAutoRespond must wire dialog_txt_btn_ok and
	 * dialog_txt_btn_cancel themselves.
	 */
	public static Dialog fncoDialogOkCancelMore(final Context poContext, final String psTT, final String psCO) {
		final Dialog voDialog = new Dialog(poContext, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		voDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_Dialog;
		voDialog.setContentView(R.layout.dialog_save_ok_cancel);
		TextView txtTT = (TextView) voDialog.findViewById(R.id.dialog_txt_tt);
		txtTT.setText(psTT);
		final EditText edtMsg = (EditText) voDialog.findViewById(R.id.dialog_edt);
		// prcEmojis looks the emoji views up by id in this dialog, so dialog_save_ok_cancel must
		// contain them.
		D.prcEmojis(voDialog, edtMsg, poContext);
		GridView gridView = (GridView) voDialog.findViewById(R.id.gridview1);
		// The grid background is cleared to transparent only after the emoji setup has run on it.
		gridView.setBackgroundColor(poContext.getResources().getColor((android.R.color.transparent)));

		return voDialog;
	}

	/**
	 * Only the title is set; the caller looks up dialog_list and supplies its adapter and clicks,
	 * as prcPushCommands does.
	 */
	public static Dialog fncoDialogList(Context poContext, String psTT) {
		Dialog voDialog = new Dialog(poContext, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		voDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_Dialog;
		voDialog.setContentView(R.layout.dialog_list_contact);
		TextView txtTT = (TextView) voDialog.findViewById(R.id.dialog_txt_tt);
		txtTT.setText(psTT);
		return voDialog;
	}

	public static Dialog fncoDialogOkCancel(Context poContext, String psTT, String psCO) {
		return fncDialogGeneral(poContext, psTT, psCO, R.layout.dialog_ok_cancel);
	}

	/**
	 * Uses the same scrolling layout as prcDialogScroll, but in the dialog theme and without
	 * wiring its close control.
	 */
	public static Dialog fncoDialogScroll(Context poContext, String psTT, String psCO) {
		return fncDialogGeneral(poContext, psTT, psCO, R.layout.dialog_scroll_ok);
	}

	/**
	 * Common body of fncoDialogOkCancel, fncoDialogScroll and fncoDialogOk: the layout id picks
	 * the variant, and every layout passed must hold dialog_txt_tt and dialog_txt_content as
	 * TextViews. No button is wired here.
	 */
	private static Dialog fncDialogGeneral(final Context poContext, String psTT, String psCO, int piLayout) {
		final Dialog voDialog = new Dialog(poContext, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		voDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_Dialog;
		voDialog.setContentView(piLayout);
		TextView txtTT = (TextView) voDialog.findViewById(R.id.dialog_txt_tt);
		txtTT.setText(psTT);
		TextView txtCO = (TextView) voDialog.findViewById(R.id.dialog_txt_content);
		txtCO.setText(psCO);
		return voDialog;
	}

	/**
	 * Shows a picker of the given variable names; choosing one appends it at the end of
	 * voEditText, not at the cursor, and closes the picker.
	 */
	public static void prcDialogTasker(final Context poContext, final String[] psVariables, final EditText voEditText) {
		final Dialog voDialog = new Dialog(poContext, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		voDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_Dialog;
		voDialog.setContentView(R.layout.dialog_list_contact);
		TextView voTT = (TextView) voDialog.findViewById(R.id.dialog_txt_tt);
		voTT.setText(poContext.getString(R.string.tasker_variables));
		ListView voList = (ListView) voDialog.findViewById(R.id.dialog_list);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(poContext, R.layout.simple_list, R.id.simple_list_text,
				psVariables) {
			public View getView(final int position, View convertView, ViewGroup parent) {

				View view = super.getView(position, convertView, parent);
				final TextView txtName = (TextView) view.findViewById(R.id.simple_list_text);
				txtName.setText(psVariables[position]);
				return view;
			}
		};
		voList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes psVariables directly because the adapter was built on that same
				// array.
				voEditText.append(psVariables[position]);
				voDialog.dismiss();
			}
		});
		voList.setAdapter(adapter);
		voDialog.show();
	}

	/**
	 * Only the title is filled; the caller handles the edit field and the buttons of
	 * dialog_edit_ok_cancel.
	 */
	public static Dialog fncoDialogEditOkCancel(Context poContext, String psTT) {
		Dialog voDialog = new Dialog(poContext, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		voDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_Dialog;
		voDialog.setContentView(R.layout.dialog_edit_ok_cancel);
		TextView txtTT = (TextView) voDialog.findViewById(R.id.dialog_txt_tt);
		txtTT.setText(psTT);
		return voDialog;
	}

	/**
	 * Returns an unshown contact list filled through G.prcContactsFav; no row click handler is set
	 * here, so the caller reads the WhatsUser Vector from the list tag and wires item clicks.
	 */
	public static Dialog fncoDialogFavContacts(final Context poContext) {
		final Dialog voDialog = new Dialog(poContext, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		voDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_Dialog;
		voDialog.setContentView(R.layout.dialog_list_contact);
		TextView voTT = (TextView) voDialog.findViewById(R.id.dialog_txt_tt);
		voTT.setText(poContext.getString(R.string.contacts));
		final Vector<WhatsUser> voWhatsUser = new Vector<WhatsUser>();
		ListView voList = (ListView) voDialog.findViewById(R.id.dialog_list);
		List<String[]> vsLista = new LinkedList<String[]>();
		// The adapter counts rows from vsLista but reads keys and names from voWhatsUser, so after
		// this call both must have the same size and order or get(position) goes out of range.
		G.prcContactsFav(vsLista, voWhatsUser, voDialog, poContext);

		ArrayAdapter<String[]> adapter = new ArrayAdapter<String[]>(poContext, R.layout.list_item_simple,
				R.id.txt_menu_rapido, vsLista) {
			public View getView(final int position, View convertView, ViewGroup parent) {

				// The base adapter writes the String[]'s toString into the text view; the lines
				// below replace it with the user's name and set the row image from the user key.
				View view = super.getView(position, convertView, parent);
				// Background, style and color are set on every call because convertView may be a
				// recycled row.
				view.setBackground(poContext.getResources().getDrawable(R.drawable.list_widget_transparent));
				final String vsLlave = voWhatsUser.get(position).getKey();
				final String vsName = voWhatsUser.get(position).getNombre();
				final TextView txtName = (TextView) view.findViewById(R.id.txt_menu_rapido);
				G.setImagenWhats((ImageView) view.findViewById(R.id.img_menu_rapido), vsLlave, true);
				// setTextAppearance runs before setTextColor, so the explicit black overrides the
				// appearance's own text color.
				txtName.setTextAppearance(poContext, android.R.style.TextAppearance_DeviceDefault_Small);
				txtName.setText(Emoji.fncsEmojis(vsName, poContext));
				txtName.setTextColor(0xFF000000);
				return view;
			}
		};
		// The tag is the hand-off point: callers cast it back to Vector<WhatsUser> to map a chosen
		// row to its user.
		voList.setTag(voWhatsUser);
		voList.setAdapter(adapter);
		return voDialog;
	}

	/**
	 * Same as fncoDialogFavContacts except that the rows come from G.prcContactsAll.
	 */
	public static Dialog fncoDialogAllContacts(final Context poContext) {
		final Dialog voDialog = new Dialog(poContext, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		voDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_Dialog;
		voDialog.setContentView(R.layout.dialog_list_contact);
		TextView voTT = (TextView) voDialog.findViewById(R.id.dialog_txt_tt);
		voTT.setText(poContext.getString(R.string.contacts));
		final Vector<WhatsUser> voWhatsUser = new Vector<WhatsUser>();
		ListView voList = (ListView) voDialog.findViewById(R.id.dialog_list);
		List<String[]> vsLista = new LinkedList<String[]>();
		G.prcContactsAll(vsLista, voWhatsUser, voDialog, poContext);

		ArrayAdapter<String[]> adapter = new ArrayAdapter<String[]>(poContext, R.layout.list_item_simple,
				R.id.txt_menu_rapido, vsLista) {
			public View getView(final int position, View convertView, ViewGroup parent) {

				View view = super.getView(position, convertView, parent);
				view.setBackground(poContext.getResources().getDrawable(R.drawable.list_widget_transparent));
				final String vsLlave = voWhatsUser.get(position).getKey();
				final String vsName = voWhatsUser.get(position).getNombre();
				final TextView txtName = (TextView) view.findViewById(R.id.txt_menu_rapido);
				G.setImagenWhats((ImageView) view.findViewById(R.id.img_menu_rapido), vsLlave, true);
				txtName.setText(Emoji.fncsEmojis(vsName, poContext));
				txtName.setTextAppearance(poContext, android.R.style.TextAppearance_DeviceDefault_Small);
				txtName.setTextColor(0xFF000000);
				return view;
			}
		};
		voList.setTag(voWhatsUser);
		voList.setAdapter(adapter);
		return voDialog;
	}

	/**
	 * Returns an unshown contact list that marks each user's active flag with a teal row
	 * background; toggling is left to the caller, which reaches the users through the list tag.
	 * The background is chosen only in getView, so a changed flag shows once the row is redrawn.
	 */
	public static Dialog fncoDialogSelectContacts(final Context poContext, final boolean pbActivated) {
		final Dialog voDialog = new Dialog(poContext, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		voDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_Dialog;
		voDialog.setContentView(R.layout.dialog_list_select_contact);
		TextView voTT = (TextView) voDialog.findViewById(R.id.dialog_txt_tt);
		voTT.setText(poContext.getString(R.string.contacts));
		final Vector<WhatsUser> voWhatsUser = new Vector<WhatsUser>();
		ListView voList = (ListView) voDialog.findViewById(R.id.dialog_list);
		DisplayMetrics goDisplay = poContext.getResources().getDisplayMetrics();
		RelativeLayout.LayoutParams goLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Caps the list at half the screen height, for example 1920 px gives 960 px, and places it
		// below the title; the MATCH_PARENT height passed above is replaced here.
		goLayout.height = goDisplay.heightPixels / 2;
		goLayout.addRule(RelativeLayout.BELOW, R.id.dialog_txt_tt);
		voList.setLayoutParams(goLayout);
		List<String[]> vsLista = new LinkedList<String[]>();
		G.prcContactsAll(vsLista, voWhatsUser, voDialog, poContext);
		// With pbActivated each flag is loaded from SP under S.SHARED_FILE_REPLY, keyed by the
		// user's key with default false; without it the WhatsUser objects keep whatever flag they
		// already had.
		if (pbActivated) {
			for (int i = 0; i < voWhatsUser.size(); i++)
				voWhatsUser.get(i).setActive(
						SP.getSharedBoolean(poContext, S.SHARED_FILE_REPLY, voWhatsUser.get(i).getKey(), false));
		}
		ArrayAdapter<String[]> adapter = new ArrayAdapter<String[]>(poContext, R.layout.list_item_simple,
				R.id.txt_menu_rapido, vsLista) {
			public View getView(final int position, View convertView, ViewGroup parent) {

				View view = super.getView(position, convertView, parent);
				final String vsLlave = voWhatsUser.get(position).getKey();
				final String vsName = voWhatsUser.get(position).getNombre();
				final TextView txtName = (TextView) view.findViewById(R.id.txt_menu_rapido);
				G.setImagenWhats((ImageView) view.findViewById(R.id.img_menu_rapido), vsLlave, true);
				txtName.setText(Emoji.fncsEmojis(vsName, poContext));
				txtName.setTextAppearance(poContext, android.R.style.TextAppearance_DeviceDefault_Small);
				// Both branches set a background, so a recycled row that was teal is reset when
				// its user is inactive.
				if (voWhatsUser.get(position).isActive())
					view.setBackgroundColor(poContext.getResources().getColor(R.color.mt_teal));
				else
					view.setBackground(poContext.getResources().getDrawable(R.drawable.list_widget_transparent));
				return view;
			}
		};
		voList.setTag(voWhatsUser);
		voList.setAdapter(adapter);
		return voDialog;
	}

	/**
	 * Returns an unshown composer: a spinner of contacts from G.prcContactsAll when pbAll is true,
	 * else from G.prcContactsFav, above a message box with the emoji picker. The window background
	 * is made transparent so only the layout's own drawing shows.
	 */
	public static Dialog fncoDialogSpinnerContact(final Context poContext, boolean pbAll) {
		final Dialog voDialog = new Dialog(poContext, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		voDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_Dialog;
		voDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		voDialog.setContentView(R.layout.dialog_spinner);
		EditText edtMsg = (EditText) voDialog.findViewById(R.id.edt_chat_msg_msg);
		D.prcEmojis(voDialog, edtMsg, poContext);
		Spinner voList = (Spinner) voDialog.findViewById(R.id.dialog_spinner);
		final Vector<WhatsUser> voWhatsUser = new Vector<WhatsUser>();
		List<String[]> vsLista = new LinkedList<String[]>();
		if (pbAll)
			G.prcContactsAll(vsLista, voWhatsUser, voDialog, poContext);
		else
			G.prcContactsFav(vsLista, voWhatsUser, voDialog, poContext);

		ArrayAdapter<String[]> adapter = new ArrayAdapter<String[]>(poContext, R.layout.list_item_simple,
				R.id.txt_menu_rapido, vsLista) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return getCustomView(position, convertView, parent, true);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return getCustomView(position, convertView, parent, false);
			}

			// Shared row builder for the closed spinner and its drop-down; both start from
			// super.getView, so both use list_item_simple, and pbDown only picks the text color:
			// black in the drop-down, white in the closed spinner.
			public View getCustomView(int position, View convertView, ViewGroup parent, boolean pbDown) {
				View view = super.getView(position, convertView, parent);
				view.setBackground(poContext.getResources().getDrawable(R.drawable.list_widget_transparent));
				final String vsLlave = voWhatsUser.get(position).getKey();
				final String vsName = voWhatsUser.get(position).getNombre();
				final TextView txtName = (TextView) view.findViewById(R.id.txt_menu_rapido);
				G.setImagenWhats((ImageView) view.findViewById(R.id.img_menu_rapido), vsLlave, true);
				txtName.setText(Emoji.fncsEmojis(vsName, poContext));
				// The appearance is applied before the color, so the color chosen below overrides
				// it.
				txtName.setTextAppearance(poContext, android.R.style.TextAppearance_DeviceDefault_Medium);
				txtName.setTextColor(pbDown ? 0xFF000000 : 0xFFFFFFFF);
				return view;
			}
		};
		// Sets the drop-down layout to the same list_item_simple resource used for the closed
		// spinner.
		adapter.setDropDownViewResource(R.layout.list_item_simple);
		voList.setTag(voWhatsUser);
		voList.setAdapter(adapter);
		return voDialog;
	}

	/**
	 * Shows the all-contacts composer and sends to the selected contact through
	 * Response.prcInsertMensaje, from either the keyboard action or the send button; the dialog
	 * stays open for more messages.
	 */
	public static void prcDialogSpinnerContact(final Context poContext) {
		final Dialog voDialog = D.fncoDialogSpinnerContact(poContext, true);
		voDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_Dialog;
		final EditText edtMsg = (EditText) voDialog.findViewById(R.id.edt_chat_msg_msg);
		final Spinner voList = (Spinner) voDialog.findViewById(R.id.dialog_spinner);
		// This is the Vector fncoDialogSpinnerContact filled and stored in the spinner tag, so
		// spinner positions index it directly.
		@SuppressWarnings("unchecked")
		final Vector<WhatsUser> voWhatsUser = (Vector<WhatsUser>) voList.getTag();

		edtMsg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Sends only when the SP value under setting_key_enter (default true) allows it
				// and the action is one of the listed codes; any other case does nothing.
				if (SP.getSharedBooleanDefault(poContext, poContext.getString(R.string.setting_key_enter), true)
						&& (actionId == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {
					// Empty text is ignored silently on this path, while the send button shows an
					// error for it.
					if (edtMsg.getText().toString().length() > 0) {
						String vsTexto = edtMsg.getText().toString();
						// The box is cleared before the insert, and the catch puts the text back
						// if the lookup or insert throws; with nothing selected the position is
						// -1, Vector.get throws, and the text is likewise restored.
						edtMsg.setText("");
						try {
							Response.prcInsertMensaje(
									voWhatsUser.get(voList.getSelectedItemPosition()).getKey(),
									vsTexto, poContext, true);
						} catch (Exception e) {
							edtMsg.setText(vsTexto);
						}
					}
				}
				// Returns true in every case, so the editor action is consumed even when nothing
				// was sent.
				return true;
			}
		});
		// The send button checks for a missing selection first, then for empty text, showing a
		// different error for each.
		ImageButton img = (ImageButton) voDialog.findViewById(R.id.img_chat_send);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no contacts the spinner has nothing selected.
				if (voList.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
					edtMsg.setError(poContext.getString(R.string.shortcut_no_contact));
				} else if (edtMsg.getText().toString().length() > 0) {
					// The box is cleared only after the insert returns, so if the insert throws,
					// the typed text stays in the box.
					Response.prcInsertMensaje(voWhatsUser.get(voList.getSelectedItemPosition()).getKey(),
							edtMsg.getText().toString(), poContext, true);
					edtMsg.setText("");
				} else {
					edtMsg.setError(poContext.getString(R.string.FW_SendEmpty));
				}
			}
		});
		voDialog.show();
	}

	/**
	 * Returns an unshown composer with only a message box and emoji picker on a transparent
	 * window; the caller wires sending.
	 */
	public static Dialog fncoDialogOnlyTxt(final Context poContext) {
		Dialog voDialog = new Dialog(poContext, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		voDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_Dialog;
		voDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		voDialog.setContentView(R.layout.dialog_group_txt);
		EditText edtMsg = (EditText) voDialog.findViewById(R.id.edt_chat_msg_msg);
		D.prcEmojis(voDialog, edtMsg, poContext);
		return voDialog;
	}

	// --------------------------------------------------------------------------------------------
	// Utility functions
	// --------------------------------------------------------------------------------------------
	/**
	 * Create emojis dialog button
	 * 
	 * @param voDialog
	 *            to put the emojis layout
	 * @param edtMsg
	 *            to put the emojis content
	 * @param poContext
	 *            root context
	 */
	private static void prcEmojis(final Dialog voDialog, final EditText edtMsg, final Context poContext) {
		// Views are looked up in whatever layout the dialog holds, so every layout passed here
		// must contain gridview1, tabemojis and gesture_emojis with these types; they go with
		// edtMsg to Emoji.prcGridEmoji.
		GridView gridView = (GridView) voDialog.findViewById(R.id.gridview1);
		TabHost tabHost = (TabHost) voDialog.findViewById(R.id.tabemojis);
		GestureOverlayView gsGesture = (GestureOverlayView) voDialog.findViewById(R.id.gesture_emojis);
		Emoji.prcGridEmoji(tabHost, gridView, gsGesture, edtMsg, poContext, 300);
	}

	/**
	 * Returns an unshown widget settings dialog: a transparency checkbox, a black or white choice,
	 * and a popup or head choice stored under setting_key_widget. Each change goes to SP at once,
	 * and the first two also call G.prcActualizaWidget.
	 */
	public static Dialog fncoDialogWidget(final Context poContext, String psTT) {
		Dialog voDialog = new Dialog(poContext, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		voDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_Dialog;
		voDialog.setContentView(R.layout.dialog_widget);
		CheckBox voCheck = (CheckBox) voDialog.findViewById(R.id.dialog_check);
		// The saved state is applied before the listener is attached, so setting it here does not
		// write it back.
		voCheck.setChecked(SP.getSharedBoolean(poContext, S.SHARED_FILE_SETTINGS, S.SHARED_WIDGET_TRANSPARENT, false));
		voCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SP.setSharedBoolean(poContext, S.SHARED_FILE_SETTINGS, S.SHARED_WIDGET_TRANSPARENT, isChecked);
				G.prcActualizaWidget(poContext);
			}
		});

		RadioGroup voRadioColor = (RadioGroup) voDialog.findViewById(R.id.dialog_radio_color);
		voRadioColor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than radioWhite leaves pbWhite false, so black is the fallback.
				boolean pbWhite = false;
				switch (checkedId) {
				case R.id.radioBlack:
					pbWhite = false;
					break;
				case R.id.radioWhite:
					pbWhite = true;
					break;
				}
				SP.setSharedBoolean(poContext, S.SHARED_FILE_SETTINGS, S.SHARED_WIDGET_COLOR, pbWhite);
				G.prcActualizaWidget(poContext);
			}
		});
		// The listener is already attached, so when check changes the selection it runs, storing
		// the same value again and calling G.prcActualizaWidget.
		if (SP.getSharedBoolean(poContext, S.SHARED_FILE_SETTINGS, S.SHARED_WIDGET_COLOR, false))
			voRadioColor.check(R.id.radioWhite);
		else
			voRadioColor.check(R.id.radioBlack);

		RadioGroup voRadioClick = (RadioGroup) voDialog.findViewById(R.id.dialog_radio_choose);
		voRadioClick.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An unknown id stores an empty string; when it is read back, any value other than
				// chat_id_head selects radioPopup.
				String vsOption = "";
				switch (checkedId) {
				case R.id.radioPopup:
					vsOption = poContext.getString(R.string.chat_id_popup);
					break;
				case R.id.radioHead:
					vsOption = poContext.getString(R.string.chat_id_head);
					break;
				}
				SP.setSharedString(poContext, S.SHARED_FILE_SETTINGS, poContext.getString(R.string.setting_key_widget),
						vsOption);
			}
		});
		// A missing value defaults to chat_id_popup, and anything not equal to chat_id_head also
		// selects popup.
		String psOption = SP.getSharedString(poContext, S.SHARED_FILE_SETTINGS,
				poContext.getString(R.string.setting_key_widget), poContext.getString(R.string.chat_id_popup));
		if (psOption.equals(poContext.getString(R.string.chat_id_head)))
			voRadioClick.check(R.id.radioHead);
		else
			voRadioClick.check(R.id.radioPopup);
		return voDialog;
	}

	/**
	 * Adds a save icon to the auto-response editor: it stores non-empty text and closes in either
	 * case, without calling G.prcAutoNofication as the OK button does.
	 */
	public static void prcDialogAutoRespond(final Context poContext) {
		final Dialog voDialog = D.fncDialogAutoRespond(poContext);
		final EditText edtMsg = (EditText) voDialog.findViewById(R.id.dialog_edt);
		voDialog.findViewById(R.id.dialog_icon_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (edtMsg.getText().toString().length() > 0)
					SP.setSharedString(poContext, S.SHARED_FILE, S.SHARED_KEY_AUTORESPONSE, edtMsg.getText()
							.toString());
				voDialog.dismiss();
			}
		});
		voDialog.show();
	}

	/**
	 * Builds the auto-response editor on fncoDialogOkCancelMore, prefilled with the saved text or
	 * autoresponse_default, and wires OK and cancel; the caller shows it.
	 */
	public static Dialog fncDialogAutoRespond(final Context poContext) {
		final Dialog voDialog = D.fncoDialogOkCancelMore(poContext, poContext.getString(R.string.autoresponse), "");
		final EditText edtMsg = (EditText) voDialog.findViewById(R.id.dialog_edt);
		String psTexto = SP.getSharedString(poContext, S.SHARED_FILE, S.SHARED_KEY_AUTORESPONSE,
				poContext.getString(R.string.autoresponse_default));
		edtMsg.setText(psTexto);
		voDialog.findViewById(R.id.dialog_txt_btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Empty text keeps the dialog open with an error on the field; otherwise the text
				// is stored, G.prcAutoNofication runs with true, and the dialog closes.
				if (edtMsg.getText().toString().length() > 0) {
					SP.setSharedString(poContext, S.SHARED_FILE, S.SHARED_KEY_AUTORESPONSE, edtMsg.getText()
							.toString());
					G.prcAutoNofication(poContext, true);
					voDialog.dismiss();
				} else {
					edtMsg.setError("Error");
				}
			}
		});

		voDialog.findViewById(R.id.dialog_txt_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voDialog.dismiss();
			}
		});
		return voDialog;
	}

	/**
	 * Shows the composer with contacts from G.prcContactsFav and a spinner_fake background; the
	 * send button passes the text to Response.prcInsertFake and then shows a toast. No
	 * keyboard-action handler is set, so only the button sends.
	 */
	public static void prcDialogSpinnerFake(final Context poContext) {
		Dialog voDialog = D.fncoDialogSpinnerContact(poContext, false);
		final EditText edtMsg = (EditText) voDialog.findViewById(R.id.edt_chat_msg_msg);
		final Spinner voList = (Spinner) voDialog.findViewById(R.id.dialog_spinner);
		voList.setBackground(poContext.getResources().getDrawable(R.drawable.spinner_fake));
		// The spinner tag holds the Vector built by fncoDialogSpinnerContact, indexed by spinner
		// position.
		@SuppressWarnings("unchecked")
		final Vector<WhatsUser> voWhatsUser = (Vector<WhatsUser>) voList.getTag();
		ImageButton img = (ImageButton) voDialog.findViewById(R.id.img_chat_send);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no chats the spinner has nothing selected.
				if (voList.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
					edtMsg.setError(poContext.getString(R.string.shortcut_no_contact));
				} else if (edtMsg.getText().toString().length() > 0) {
					Response.prcInsertFake(voWhatsUser.get(voList.getSelectedItemPosition()).getKey(), edtMsg.getText()
							.toString(), poContext);
					edtMsg.setText("");
					G.Toast(R.drawable.fw_joke_icon, poContext, poContext.getString(R.string.Whatsapp));
				} else {
					edtMsg.setError(poContext.getString(R.string.FW_SendEmpty));
				}
			}
		});
		voDialog.show();
	}

	/**
	 * Returns an unshown dialog with a title and the image G.getCroppedBitmap makes from the file
	 * at S.PATH_WA_IMG_ME; OK only dismisses it, and no window animation is set here.
	 */
	public static Dialog fncDialogSeekBar(Context poContext, String psTT) {
		final Dialog voDialog = new Dialog(poContext, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		voDialog.setContentView(R.layout.dialog_head);
		TextView voTT = (TextView) voDialog.findViewById(R.id.dialog_txt_tt);
		voTT.setText(psTT);
		ImageView vsImagen = (ImageView) voDialog.findViewById(R.id.dialog_head_imagen);
		// If decoding or cropping throws, the launcher icon is shown instead.
		try{
			vsImagen.setImageBitmap(G.getCroppedBitmap(BitmapFactory.decodeFile(S.PATH_WA_IMG_ME)));
		}catch (Exception e){
			vsImagen.setImageResource(R.drawable.ic_launcher);
		}
		voDialog.findViewById(R.id.dialog_txt_btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voDialog.dismiss();
			}
		});
		return voDialog;
	}

	/**
	 * Returns an unshown single-choice list: psListArray holds labels and psValues the stored
	 * values at the same indexes, and piDefault must be a valid index into psValues. Tapping a row
	 * saves its value under psKey, puts its index in the list tag and closes the dialog.
	 */
	public static Dialog fncDialogSettingsList(final Context poContext, String psTT, final String psKey, final String[] psListArray, final String[] psValues,
			int piDefault) {
		final Dialog voDialog = new Dialog(poContext, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		voDialog.setContentView(R.layout.dialog_setting_list);
		TextView voTT = (TextView) voDialog.findViewById(R.id.dialog_txt_tt);
		voTT.setText(psTT);
		final ListView voList = (ListView) voDialog.findViewById(R.id.dialog_list);
		// Read once when the dialog is built; for example with values {a, b, c}, piDefault 1 and
		// nothing saved, psCurrent is b and the second row is checked.
		final String psCurrent = SP.getSharedStringDefault(poContext, psKey, psValues[piDefault]);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(poContext, R.layout.list_item_radiobutton,
				R.id.txt_menu_rapido, psListArray) {
			public View getView(final int position, View convertView, ViewGroup parent) {

				View view = super.getView(position, convertView, parent);
				final TextView txtName = (TextView) view.findViewById(R.id.txt_menu_rapido);
				txtName.setText(psListArray[position]);
				// Both setChecked branches are needed because a recycled row view keeps the
				// previous row's radio state.
				final RadioButton voRadio = (RadioButton) view.findViewById(R.id.radio_menu_rapido);
				if (psCurrent.equals(psValues[position]))
					voRadio.setChecked(true);
				else
					voRadio.setChecked(false);
				// The listener sits on the row view itself rather than on the ListView, and a new
				// one capturing this position is attached on every getView call.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SP.setSharedStringDefault(getContext(), psKey, psValues[position]);
						// The tag lets code reading the list after dismiss learn the chosen index;
						// closing with OK leaves it as it was.
						voList.setTag(position);
						voDialog.dismiss();
					}
				});

				return view;
			}
		};
		voList.setAdapter(adapter);
		// OK closes without saving anything.
		voDialog.findViewById(R.id.dialog_txt_btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voDialog.dismiss();
			}
		});
		return voDialog;
	}

	/**
	 * Plain message variant of fncDialogGeneral using dialog_ok; its OK button is not wired here.
	 */
	public static Dialog fncoDialogOk(Context poContext, String psTT, String psCO) {
		return fncDialogGeneral(poContext, psTT, psCO, R.layout.dialog_ok);
	}

	/**
	 * Shows a read-only list of four push commands, each with its example text underneath; the
	 * rows have no click handler.
	 */
	public static void prcPushCommands(final Context poContext) {
		final List<String> vsLista = new ArrayList<>();
		vsLista.add(poContext.getString(R.string.push_command_push));
		vsLista.add(poContext.getString(R.string.push_command_head));
		vsLista.add(poContext.getString(R.string.push_command_chat));
		vsLista.add(poContext.getString(R.string.push_command_clean));
		Dialog voDialog = D.fncoDialogList(poContext, poContext.getString(R.string.push_commands));
		ListView voList = (ListView) voDialog.findViewById(R.id.dialog_list);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(poContext, R.layout.chat_list, R.id.txt_chat_lst_msg,
				vsLista) {
			public View getView(final int position, View convertView, ViewGroup parent) {

				View view = super.getView(position, convertView, parent);
				final TextView txtName = (TextView) view.findViewById(R.id.txt_chat_lst_msg);
				txtName.setText(vsLista.get(position));
				txtName.setTypeface(txtName.getTypeface(), Typeface.BOLD);
				txtName.setTextColor(0xFF000000);
				final TextView txtExample = (TextView) view.findViewById(R.id.txt_chat_lst_hrs);
				// Examples are chosen by position, so their order must match vsLista's; position 3
				// falls to default and gets the clean example.
				switch (position) {
				case 0:
					txtExample.setText(poContext.getString(R.string.push_command_push_ex));
					break;
				case 1:
					txtExample.setText(poContext.getString(R.string.push_command_head_ex));
					break;
				case 2:
					txtExample.setText(poContext.getString(R.string.push_command_chat_ex));
					break;
				default:
					txtExample.setText(poContext.getString(R.string.push_command_clean_ex));
					break;
				}
				txtExample.setTextColor(0xFF000000);

				return view;
			}
		};
		voList.setAdapter(adapter);
		voDialog.show();
	}
}
