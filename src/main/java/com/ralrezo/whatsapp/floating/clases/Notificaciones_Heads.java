/*
 * Shows a floating chat window for the current chat head, with a tappable row of head avatars, a
 * message box and panels for chats, emojis, images, maps and contacts that are swapped in and out
 * below it. The chats panel reads the latest messages for gsKey from the database file at
 * S.PATH_WA_DB_MSG on a background task and shows them through an ArrayAdapter whose getView draws
 * each row by its media type. Picking another head changes gsKey, copies it to the static FW_Heads
 * fields and reloads the list; sending text stores it through Response and inserts it at the top
 * of the list. Each panel is inflated once on first use, then shown or hidden by setting its
 * height to half the screen or to 0, and the edit row is collapsed while the image, map or contact
 * panels are open. show() must run before those panels open, since the message it posts is what
 * assigns goRelativeEdit.
 */
package com.ralrezo.whatsapp.floating.clases;

import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrezo.whatsapp.floating.FW_Intents;
import com.ralrezo.whatsapp.floating.MainActivity;
import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.extras.Fab;
import com.ralrezo.whatsapp.floating.services.FW_Heads;
import com.ralrezo.whatsapp.floating.statics.Chats;
import com.ralrezo.whatsapp.floating.statics.Emoji;
import com.ralrezo.whatsapp.floating.statics.Error;
import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.Multimedia;
import com.ralrezo.whatsapp.floating.statics.Root;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Popup built on PopupWindows that also registers itself as the window's dismiss listener, so
 * onDismiss can release the speech recognizer and map WebView before the outer listener is told.
 */
public class Notificaciones_Heads extends PopupWindows implements PopupWindow.OnDismissListener {
	/**
	 * Uri string the shared player FW_Heads.goMediaPlayer was last started with; an audio row tap
	 * compares it to choose between toggling that clip and switching to a new one.
	 */
	private String gsMediaPlayer;
	/**
	 * Adapter over rows in prcGetLista's column order, newest first; prcNotificacion inserts new
	 * rows at index 0 so that order holds.
	 */
	ArrayAdapter<String[]> goAdapter;
	private EditText goEdtMSG;
	private GridAdapter goGridAdapter;
	WebView goWebMaps;
	/**
	 * Layout params of each panel, kept so that a panel can be shown or hidden later just by
	 * changing its height and setting them back on the view.
	 */
	ViewGroup.LayoutParams goLayoutDialog = null;
	ViewGroup.LayoutParams goLayoutEmojis = null;
	ViewGroup.LayoutParams goLayoutMaps = null;
	ViewGroup.LayoutParams goLayoutChats = null;
	ViewGroup.LayoutParams goLayoutImagen = null;
	ViewGroup.LayoutParams goLayoutContacts = null;

	/**
	 * Drop target added to the window manager during a long-press drag of a head; its tag holds
	 * the gallery position of the dragged head.
	 */
	ImageView goClose = new ImageView(mContext);
	/**
	 * Group senders seen so far; a sender's index here is what fnciUserKey returns and what the
	 * getView name prefix uses to find its name and colour.
	 */
	Vector<ContactGroup> goGroup = new Vector<>();
	/**
	 * Row LIMIT for the message query, starting at 15 and doubled each time the load-more button
	 * is tapped: 15, 30, 60 and so on.
	 */
	private int giSQL = 15;

	/**
	 * Inflated panel views; each stays null until its panel is first opened.
	 */
	View goChats, goEmojis, goImagen, goMaps, goContacts;
	/**
	 * gbIsChat is set once the chats panel is opened; gbIsEmoji is flipped by prcMostrarFrame on
	 * each emoji-frame switch and decides whether the next one goes to emojis or back to chats.
	 */
	private boolean gbIsChat, gbIsEmoji;
	/**
	 * Each of these flags is true until its panel has been inflated and becomes false for good
	 * afterwards, so panels are inflated at most once per popup.
	 */
	private boolean gbEmoji = true;
	private boolean gbChats = true;
	private boolean gbImagen = true;
	/**
	 * Cleared while the gallery adapter is rebuilt, so selection events fired by setAdapter and
	 * setSelection do not switch chats or reload messages.
	 */
	private boolean gbRefresh = true;
	private boolean gbMaps = true;
	private boolean gbContacts = true;
	private ViewGroup mTrack;
	private ViewGroup mTrackEmojis;
	private ViewGroup mTrackChats;
	private ViewGroup mTrackImagen;
	private ViewGroup mTrackMaps;
	private ViewGroup mTrackContacts;
	private GridView gridView;
	private GridView gridEmoji;

	private boolean mDidAction;
	private LayoutInflater inflater;
	private String gsName;
	private String gsKey;

	Gallery goGalleyUsers = null;
	Vector<WhatsUser> goUsers;
	View goViewDrag;
	View goViewText;
	LinearLayout goLinerHorizontal;
	SpeechRecognizer goSearch;

	private RelativeLayout goRelativeEdit;
	/**
	 * Coordinates and place name of the location to send; set by prcWebMaps and overwritten by the
	 * map page's alert() reports.
	 */
	double goLati = 0;
	double goLong = 0;
	String goPlace = "";

	private List<ActionItem> mActionItemList = new ArrayList<>();

	/**
	 * Stays null until the chats panel is inflated by the first click on img_rp_chats.
	 */
	public ListView goListChats;

	/**
	 * Runs once per show() call: it stops and frees any playing audio, opens the chats panel by
	 * clicking its button, sizes the list to half the screen and looks up goRelativeEdit, which
	 * the image, map and contact panels rely on.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (FW_Heads.goMediaPlayer != null) {
					FW_Heads.goMediaPlayer.stop();
					FW_Heads.goMediaPlayer.release();
					FW_Heads.goMediaPlayer = null;
				}
				// On the first run this inflates the chats panel; on later runs it reloads
				// messages for gsKey.
				mRootView.findViewById(R.id.img_rp_chats).callOnClick();
				ViewGroup.LayoutParams lp = goListChats.getLayoutParams();
				lp.height = goDisplay.heightPixels / 2;
				goListChats.setLayoutParams(lp);
				G.setBackGroundListView(goListChats, mContext);
				goListChats.setDividerHeight(0);
				// The only place goRelativeEdit is set, so prcImagen, prcWebMaps and prcAddContact
				// need show() to have posted this message first.
				goRelativeEdit = (RelativeLayout) mRootView.findViewById(R.id.relative_text);
			} catch (Exception e) {
				new Error(mContext, e.getStackTrace()[0].getClassName() + "-" + e.getStackTrace()[0].getMethodName(), e);
			}
		}
	};

	/**
	 * Screen metrics; every panel height in this class is heightPixels / 2, for example 960 on a
	 * 1920-pixel-high screen.
	 */
	DisplayMetrics goDisplay;

	/**
	 * Stores the key and name of the head to open and builds the whole view tree through
	 * setRootViewId with the R.layout.notificacion_rapida layout.
	 */
	public Notificaciones_Heads(Context context, String psKey, String psName, WindowManager poWindows, boolean isPRO,
			int viPosicion) {
		super(context);
		goDisplay = context.getResources().getDisplayMetrics();
		gsKey = psKey;
		gsName = psName;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setRootViewId(R.layout.notificacion_rapida, context, isPRO, viPosicion);
	}

	public ActionItem getActionItem(int index) {
		return mActionItemList.get(index);
	}


	/**
	 * Inflates the root layout, finds the panel containers, fills the head gallery and wires every
	 * control in the popup, ending with setContentView.
	 */
	public void setRootViewId(int id, final Context goContext, boolean isPRO, int viPosicion) {
		mRootView = (ViewGroup) inflater.inflate(id, null);
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
		mTrackEmojis = (ViewGroup) mRootView.findViewById(R.id.emojis);
		mTrackChats = (ViewGroup) mRootView.findViewById(R.id.frame_rp_chats);
		mTrackImagen = (ViewGroup) mRootView.findViewById(R.id.frame_images);
		mTrackMaps = (ViewGroup) mRootView.findViewById(R.id.frame_maps);
		mTrackContacts = (ViewGroup) mRootView.findViewById(R.id.frame_contacts);
		final TextView voText = (TextView) mRootView.findViewById(R.id.txt_rp_contact);
		voText.setText(Emoji.fncsEmojis(gsName, goContext));

		// Its listeners read goEdtMSG only when tapped, by which time it has been assigned below.
		prcGalleryMultimedia();

		goGalleyUsers = (Gallery) mRootView.findViewById(R.id.horizontallistview);
		goGalleyUsers.setSpacing(20);
		goGalleyUsers.setAdapter(new GalleryUserAdapter(mContext, goGalleyUsers));

		// The user list is read back from the gallery tag after the adapter is set, and its
		// indexes match gallery positions.
		goUsers = (Vector<WhatsUser>) goGalleyUsers.getTag();

		// Selects the head whose key equals the one given to the constructor; if none matches, the
		// gallery keeps its default selection.
		for (int i = 0; i < goUsers.size(); i++) {
			if (gsKey.equals(goUsers.get(i).getKey())) {
				goGalleyUsers.setSelection(i);
				break;
			}
		}

		goGalleyUsers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Skipped while gbRefresh is false, which is the case when prcCloseHead or
				// prcActualizaCabezas rebuilds the adapter.
				if (gbRefresh) {
					voText.setText(Emoji.fncsEmojis(goUsers.get(position).getNombre(), goContext));
					gsKey = goUsers.get(position).getKey();
					gsName = goUsers.get(position).getNombre();
					// The service's static key and name are updated as well, so FW_Heads sees the
					// same current chat as this popup.
					FW_Heads.gskey = goUsers.get(position).getKey();
					FW_Heads.gsName = goUsers.get(position).getNombre();
					prcChats(goListChats, goContext, goUsers.get(position).getKey());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		goGalleyUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the head that is already selected closes the popup; tapping any other
				// head switches to it the same way a selection does.
				if (goGalleyUsers.getSelectedItemPosition() == position) {
					dismiss();
				} else {
					voText.setText(Emoji.fncsEmojis(goUsers.get(position).getNombre(), goContext));
					gsKey = goUsers.get(position).getKey();
					gsName = goUsers.get(position).getNombre();
					FW_Heads.gskey = goUsers.get(position).getKey();
					FW_Heads.gsName = goUsers.get(position).getNombre();
					prcChats(goListChats, goContext, goUsers.get(position).getKey());
				}
			}
		});

		goGalleyUsers.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				switch (event.getAction()) {
				// When any drag ends, dropped or not, the dragged avatar becomes visible again and
				// the delete target window is removed.
				case DragEvent.ACTION_DRAG_ENDED:
					goViewDrag.setAlpha(1F);
					mWindowManager.removeView(goClose);
					break;
				}
				return true;
			}
		});

		goClose.setImageResource(R.drawable.toast_delete);
		goClose.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {

				switch (event.getAction()) {
				// Dropping a head on the delete target closes that head; true is passed so
				// prcCloseHead also removes this window when it is the last head.
				case DragEvent.ACTION_DROP:
					int position = (int) goClose.getTag();
					prcCloseHead(position, true);
					break;
				}
				return true;
			}
		});

		mRootView.findViewById(R.id.img_rp_close_head).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close button always closes the selected head, and the drag target window is
				// left alone because none is shown.
				int position = goGalleyUsers.getSelectedItemPosition();
				prcCloseHead(position, false);
			}
		});

		goGalleyUsers.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Starts a drag carrying an empty clip; goClose is passed as local state and the
				// position is kept in its tag for the drop handler.
				ClipData data = ClipData.newPlainText("", "");
				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
				view.startDrag(data, shadowBuilder, goClose, 0);

				// An unfocusable system overlay window sized to a head, shown 15 px above the
				// bottom centre of the screen as the place to drop the head.
				WindowManager.LayoutParams voParamas = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
				final int viSize = G.getSizeHead(mContext);
				voParamas.windowAnimations = R.style.Animations_Heads;
				voParamas.gravity = Gravity.BOTTOM | Gravity.CENTER;
				voParamas.y = 15;
				goClose.setTag(position);

				voParamas.height = viSize;
				voParamas.width = viSize;
				goClose.setLayoutParams(new ViewGroup.LayoutParams(viSize, viSize));

				// The avatar is hidden while its drag shadow moves, and the drag-ended case brings
				// it back through goViewDrag.
				view.setAlpha(0);
				goViewDrag = view;
				mWindowManager.addView(goClose, voParamas);

				return true;
			}
		});

		goEdtMSG = (EditText) mRootView.findViewById(R.id.edt_rp_mensaje);
		// An optional background from settings, off by default, for the message box.
		if (SP.getSharedBooleanDefault(goContext, goContext.getString(R.string.setting_key_background), false)) {
			goEdtMSG.setBackground(goContext.getResources().getDrawable(R.drawable.autocomplete_edit));
		}

		// Lets the message box wrap up to three lines instead of scrolling sideways.
		goEdtMSG.setHorizontallyScrolling(false);
		goEdtMSG.setMaxLines(3);

		goEdtMSG.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Sending on the keyboard action depends on a setting that defaults to true; the
				// listener returns true either way, so the action is always consumed.
				if (SP.getSharedBooleanDefault(goContext, goContext.getString(R.string.setting_key_enter), true)) {
					if (actionId == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE
							|| actionId == EditorInfo.IME_ACTION_NEXT
							|| actionId == EditorInfo.IME_NULL) {
						// Empty text is ignored here, while the send button shows a toast instead.
						if (goEdtMSG.getText().toString().length() > 0) {
							String vsTexto = goEdtMSG.getText().toString();
							goEdtMSG.setText("");
							try {
								// The text is stored first, and a local row is built only once
								// that succeeds.
								Response.prcInsertMensaje(gsKey, vsTexto, goContext, false);
								// The row is stamped with the current epoch milliseconds, which
								// getView parses back with Long.parseLong for its time label.
								final String st = Long.toString(System.currentTimeMillis());
								final NewMsg voAux = new NewMsg();
								voAux.setKey(gsKey);
								voAux.setKey_from_me("1");
								voAux.setMsg(vsTexto);
								voAux.setTimestamp(st);
								voAux.setMedia_url("");
								voAux.setMedia_mime_type("");
								// Media type "0" makes getView draw it as plain text, and status
								// "2" is none of 4, 5 or 13, so it gets the message_time icon.
								voAux.setMedia_wa_type("0");
								voAux.setMedia_size("");
								voAux.setMedia_name("");
								voAux.setLatitude("");
								voAux.setLongitude("");
								voAux.setRemote_resource("");
								voAux.setStatus("2");
								// The key matches gsKey, so this inserts the row at the top of the
								// open list instead of rebuilding the heads.
								prcNotificacion(voAux);
							} catch (Exception e) {
								// If storing fails, the typed text is put back into the box so it
								// isn't lost.
								goEdtMSG.setText(vsTexto);
							}
						}
					}
				}
				return true;
			}
		});

		// Swipe gestures for changing heads are loaded only when isPRO is set and the raw gesture
		// library loads.
		if (isPRO) {
			final GestureLibrary gestureLib = GestureLibraries.fromRawResource(mContext, R.raw.gestures);
			if (gestureLib.load()) {
				final GestureOverlayView psGesture = (GestureOverlayView) mRootView.findViewById(R.id.gesture_heads);
				psGesture.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
					public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
						final int viSize = goUsers.size();
						// With one head or none there is nothing to move to, so gestures are
						// ignored.
						if (viSize > 1) {
							final ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
							for (final Prediction prediction : predictions) {
								// A prediction must score above 1.0. "left" moves to the next head
								// and "right" to the previous one, both wrapping; with 3 heads,
								// "left" at position 2 goes to 0 and "right" at 0 goes to 2.
								if (prediction.score > 1.0) {
									final int viPosition = goGalleyUsers.getSelectedItemPosition();
									if (prediction.name.equals("left")) {
										if (viPosition < viSize - 1)
											goGalleyUsers.setSelection(viPosition + 1);
										else
											goGalleyUsers.setSelection(0);
									} else if (prediction.name.equals("right")) {
										if (viPosition == 0)
											goGalleyUsers.setSelection(viSize - 1);
										else
											goGalleyUsers.setSelection(viPosition - 1);
									}
								}
							}
						}
					}
				});
			}
		}

		mRootView.findViewById(R.id.img_rp_sent).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same send steps as the keyboard action, except that empty text shows the
				// FW_SendEmpty toast.
				if (goEdtMSG.getText().toString().length() > 0) {
					String vsTexto = goEdtMSG.getText().toString();
					goEdtMSG.setText("");
					try {
						Response.prcInsertMensaje(gsKey, vsTexto, goContext, false);
						final String st = Long.toString(System.currentTimeMillis());
						final NewMsg voAux = new NewMsg();
						voAux.setKey(gsKey);
						voAux.setKey_from_me("1");
						voAux.setMsg(vsTexto);
						voAux.setTimestamp(st);
						voAux.setMedia_url("");
						voAux.setMedia_mime_type("");
						voAux.setMedia_wa_type("0");
						voAux.setMedia_size("");
						voAux.setMedia_name("");
						voAux.setLatitude("");
						voAux.setLongitude("");
						voAux.setRemote_resource("");
						voAux.setStatus("2");
						prcNotificacion(voAux);
					} catch (Exception e) {
						goEdtMSG.setText(vsTexto);
					}
				} else
					G.Toast(goContext, goContext.getString(R.string.FW_SendEmpty));
			}
		});

		mRootView.findViewById(R.id.img_rp_chats).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The chats panel is inflated into mTrackChats only on the first click. Later clicks
				// reload the messages for the current key.
				if (gbChats) {
					gbChats = false;
					LayoutInflater voInflate = (LayoutInflater) goContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					goChats = voInflate.inflate(R.layout.chats_listview, mTrackChats, true);
					goChats.setBackgroundColor(Color.TRANSPARENT);
					goListChats = (ListView) goChats.findViewById(R.id.list_chats);

					// The first load reads the database on the UI thread, while later loads go
					// through prcChats on a background task.
					prcSetAdapter(prcGetLista());
					goLayoutChats = goChats.getLayoutParams();
					// The chats panel starts at half the screen height, the height prcMostrarFrame
					// gives back when it shows chats again.
					goLayoutChats.height = goDisplay.heightPixels / 2;
					goChats.setLayoutParams(goLayoutChats);

					// With the emoji panel not yet inflated, this "CHAT" call changes nothing,
					// because the panel is already visible at full height.
					prcMostrarFrame(goContext, "CHAT");
					gbIsChat = true;
				} else {
					// Reloads on a background task for the current key and then makes the chats
					// frame the visible one.
					prcChats(goListChats, goContext, gsKey);
					gbIsChat = true;
					prcMostrarFrame(goContext, "CHAT");
				}
			}
		});

		mRootView.findViewById(R.id.img_rp_emoji).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The emoji panel is inflated once into mTrackEmojis. Later clicks only switch frames
				// and hide the keyboard.
				if (gbEmoji) {
					// The keyboard is hidden first so the emoji grid doesn't share the screen with
					// it.
					prcEscondeTeclado(goContext, goEdtMSG);
					gbEmoji = false;
					LayoutInflater voInflate = (LayoutInflater) goContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					goEmojis = voInflate.inflate(R.layout.chat_emoji_pro, mTrackEmojis, true);
					goLayoutEmojis = goEmojis.getLayoutParams();
					goLayoutEmojis.height = goDisplay.heightPixels / 2;
					goEmojis.setLayoutParams(goLayoutEmojis);

					gridView = (GridView) goEmojis.findViewById(R.id.gridview1);
					gridEmoji = (GridView) goEmojis.findViewById(R.id.grid_icon_tab);
					GestureOverlayView gsGesture = (GestureOverlayView) goEmojis.findViewById(R.id.gesture_emojis);
					// The tab grid adapter is kept so a tab click can mark the selected tab
					// through setChange.
					goGridAdapter = new GridAdapter(gridEmoji, goContext, gsGesture, false);
					gridEmoji.setAdapter(goGridAdapter);
					gridEmoji.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							goGridAdapter.setChange(position);
							// Tab 0 fills the grid with favourites and tabs 1 to 5 with one emoji
							// category each; the picked emoji goes into goEdtMSG.
							switch (position) {
							case 0:
								Emoji.prcGridEmojiFav(goContext, gridView, goEdtMSG);
								break;

							case 1:
								Emoji.prcGridEmoji(Emoji.EMOJI_SMILE_R, Emoji.EMOJI_SMILE_KEY, mContext, gridView,
										goEdtMSG, "SMILE");
								break;

							case 2:
								Emoji.prcGridEmoji(Emoji.EMOJI_NATUR_R, Emoji.EMOJI_NATUR_KEY, mContext, gridView,
										goEdtMSG, "NATUR");
								break;

							case 3:
								Emoji.prcGridEmoji(Emoji.EMOJI_OBJECTS_R, Emoji.EMOJI_OBJECTS_KEY, mContext, gridView,
										goEdtMSG, "OBJECTS");
								break;

							case 4:
								Emoji.prcGridEmoji(Emoji.EMOJI_PLACES_R, Emoji.EMOJI_PLACES_KEY, mContext, gridView,
										goEdtMSG, "PLACES");
								break;

							case 5:
								Emoji.prcGridEmoji(Emoji.EMOJI_SYMBOLS_R, Emoji.EMOJI_SYMBOLS_KEY, mContext, gridView,
										goEdtMSG, "SYMBOL");
								break;

							// Any other tab position clears the emoji grid.
							default:
								gridView.setAdapter(null);
								break;
							}
						}
					});
					prcMostrarFrame(goContext, "EMOJIS");
					// Opens the favourites tab when there are favourites, otherwise the first category
					final Handler voHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							try {
								int viIndex;
								if (Emoji.fncbExistenFav(goContext))
									viIndex = 0;
								else
									viIndex = 1;
								gridEmoji.performItemClick(gridEmoji, viIndex,
										gridEmoji.getItemIdAtPosition(viIndex));
							} catch (Exception e) {
								new Error(goContext,
										e.getStackTrace()[0].getClassName() + "-" + e.getStackTrace()[0].getMethodName(), e);
							}
						}
					};
					// The tab click is queued as a message so it runs after this click handler
					// returns, when the tab grid has its adapter.
					voHandler.sendEmptyMessage(2);
				} else {
					prcMostrarFrame(goContext, "EMOJIS");
					prcEscondeTeclado(goContext, goEdtMSG);
				}
			}
		});

		// The popup wraps its content's width and takes the parent's full height.
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(mRootView);
	}

	/**
	 * Builds the chat list adapter for the given rows and ties the list's floating button to
	 * either reloading or loading more.
	 */
	protected void prcSetAdapter(final LinkedList<String[]> vsLista) {
		final Fab mFabList = (Fab) mTrackChats.findViewById(R.id.btn_mt_chat);
		mFabList.setFabColor(mContext.getResources().getColor(R.color.mt_teal));
		mFabList.setFabDrawable(mContext.getResources().getDrawable(R.drawable.mt_refresh_head));

		// External storage state is read once per adapter build, not for each row.
		boolean vbSDCARD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		goAdapter = new ArrayAdapter<String[]>(mContext, R.layout.chat_list, R.id.txt_chat_lst_msg, vsLista) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Row columns follow prcGetLista's SELECT order: 0 from-me flag, 1 text, 2
				// timestamp, 3 URL, 4 MIME type, 5 media type, 6 size, 7 name, 8 latitude, 9
				// longitude, 10 sender key, 11 status.
				String[] voList = vsLista.get(position);
				boolean vbChatMe = (voList[0].equals("1") ? true : false);
				String vsData = voList[1];
				String vsTimestamp = voList[2];
				String vsMedia_URL = voList[3];
				int viMedia_Type;
				int viSizeX = 90;
				int viSizeY = 80;
				String vsMedia_Type = voList[4];
				// Media type and status are parsed as ints, so a row where either is null or not a
				// number throws here.
				viMedia_Type = Integer.parseInt(voList[5]);
				String vsMedia_Size = voList[6];
				String vsMedia_Name = voList[7];
				String vsMedia_Latitud = voList[8];
				String vsMedia_Longitud = voList[9];
				String vsKeyUserGroup = voList[10];
				int viCheck = Integer.parseInt(voList[11]);

				final ViewChat holder;
				// View holder pattern: a recycled row keeps its TextViews in the tag, so
				// findViewById runs only for new rows.
				if (convertView == null) {
					holder = new ViewChat();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_list, parent, false);
					holder.txtMSG = (TextView) convertView.findViewById(R.id.txt_chat_lst_msg);
					holder.txtHRS = (TextView) convertView.findViewById(R.id.txt_chat_lst_hrs);
					holder.relative = (RelativeLayout) convertView.findViewById(R.id.liner_chat_list);
					convertView.setTag(holder);
				} else
					holder = (ViewChat) convertView.getTag();

				// Own messages use the glob_me balloon, all others glob_you.
				holder.relative.setBackgroundResource(vbChatMe ? R.drawable.glob_me : R.drawable.glob_you);

				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				try {
					// Own messages are pushed to the right edge and the rest to the left.
					if (vbChatMe) {
						lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
						lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					} else {
						lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
						lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					}
					holder.relative.setLayoutParams(lp2);
				} catch (Exception e) {
					Error.prcLog(e, "Error_Noti_head_Chat_Relative", mContext);
				}

				// Without external storage the media can't be opened, so it is shown as plain "Multimedia"
				if (!vbSDCARD)
					viMedia_Type = viMedia_Type > 0 ? 6 : 0;

				// In a chat whose key contains "@g.", incoming rows start with the sender's name
				// in bold, coloured by that sender's entry in goGroup.
				if (!vbChatMe && gsKey.contains("@g.")) {
					int viID = fnciUserKey(vsKeyUserGroup);
					// A stored colour index above 10 is replaced by a random 0 to 9, so only the
					// first 11 senders, given 0 to 10 by fnciUserKey, keep their arrival order as
					// colour.
					if (goGroup.get(viID).getColor() > 10) {
						Random rand = new Random();
						int viColor = rand.nextInt(10);
						goGroup.get(viID).setColor(viColor);
					}
					holder.txtMSG.setText(Html.fromHtml("<font color='" + S.COLORS[goGroup.get(viID).getColor()] + "'><b>"
							+ goGroup.get(viID).getName() + ":&nbsp;</b></font>"));
				} else
					holder.txtMSG.setText("");

				// Every row resets colour and gravity, because a recycled view may still carry the
				// centred gravity of a group-event row.
				holder.txtMSG.setTextColor(Color.BLACK);
				holder.txtMSG.setGravity(Gravity.TOP | Gravity.START);
				// A recycled view keeps the taps of the row it showed last; each case below sets its
				// own. The text's is cleared only where one was set, so a text row stays unclickable.
				holder.relative.setOnClickListener(null);
				holder.relative.setOnLongClickListener(null);
				if (holder.txtMSG.hasOnClickListeners())
					holder.txtMSG.setOnClickListener(null);
				// Row kinds by media type: 0 text, 1 image, 2 audio, 3 video, 4 contact card, 5
				// location, and anything else just the word "Multimedia".
				switch (viMedia_Type) {
				case 0:
					if (vsData != null && vsData.length() > 0)
						holder.txtMSG.append(Emoji.fncsEmojis(vsData, mContext));

					if (vbChatMe && gsKey.contains("@g.")) {
						// For own rows in a group with status 6, media size "4", "5" or "6" turns
						// the row into a centred date_balloon notice that replaces the text with
						// the sender name and a fixed string.
						if ((viCheck == 6 & vsMedia_Size.equals("4"))) {
							holder.txtMSG
									.setText(goGroup.get(fnciUserKey(vsKeyUserGroup)).getName() + " " + mContext.getString(R.string.GROUP_UNIDO));
							holder.relative.setBackgroundResource(R.drawable.date_balloon);
							lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
							lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
							holder.txtMSG.setGravity(Gravity.CENTER);
							holder.relative.setLayoutParams(lp2);
						}

						if ((viCheck == 6 & vsMedia_Size.equals("5"))) {
							holder.txtMSG
									.setText(goGroup.get(fnciUserKey(vsKeyUserGroup)).getName() + " " + mContext.getString(R.string.GROUP_SALIDO));
							holder.relative.setBackgroundResource(R.drawable.date_balloon);
							lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
							lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
							holder.txtMSG.setGravity(Gravity.CENTER);
							holder.relative.setLayoutParams(lp2);
						}

						if ((viCheck == 6 & vsMedia_Size.equals("6"))) {
							holder.txtMSG.setText(Emoji.fncsEmojis(goGroup.get(fnciUserKey(vsKeyUserGroup)).getName() + " "
									+ mContext.getString(R.string.GROUP_CAMBIO), mContext));
							holder.relative.setBackgroundResource(R.drawable.date_balloon);
							lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
							lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
							holder.txtMSG.setGravity(Gravity.CENTER);
							holder.relative.setLayoutParams(lp2);
						}
					}

					// Text rows react only to long press, which copies the shown text to the
					// clipboard.
					holder.relative.setOnClickListener(null);

					final ViewChat chat = holder;
					holder.relative.setOnLongClickListener(new View.OnLongClickListener() {
						public boolean onLongClick(View v) {
							G.copyToClipboard(mContext, chat.txtMSG.getText().toString());
							return false;
						}
					});

					// Links in the text are made tappable after all of the row text has been set.
					LinkifyNewTask.addLinks(holder.txtMSG, Linkify.ALL, mWindow);
					break;
				case 1:
					holder.txtMSG.append(Multimedia.fncsImagenHTML("media_image", viSizeX, viSizeY, mContext));
					final String vsRutaImagen;
					// Own images are looked up by file name in the sent folder and received ones
					// by timestamp and size; a null path means there is no local copy.
					if (vbChatMe)
						vsRutaImagen = Multimedia.fncsBuscarMediaWhatsappMe(vsMedia_Name, "/WhatsApp/Media/WhatsApp Images/Sent", false);
					else
						vsRutaImagen = Multimedia.fncsBuscarMediaWhatsapp(vsTimestamp, vsMedia_Size, S.PATH_WA_FILES_IMG, false);
					final boolean vbImagenOk = (vsRutaImagen == null) ? false : true;
					// Labels the row with Media_No_Streaming when a local file exists and with
					// Media_Streaming when it has to be fetched from the URL.
					holder.txtMSG.append(vbImagenOk ? " " + mContext.getString(R.string.Media_No_Streaming) : " " + mContext.getString(R.string.Media_Streaming));
					holder.relative.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// Long press hands a local image to an external viewer and closes the
							// popup; with no local file it does nothing but still consumes the
							// press.
							if (vbImagenOk) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.parse("file://" + vsRutaImagen), "image/*");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
								dismiss();
							}
							return true;
						};
					});

					// Tap shows the image inside the popup's image panel, decoding the local file
					// when there is one and downloading vsMedia_URL otherwise.
					holder.relative.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Read off the UI thread, as a missing local copy is downloaded; shown
							// back on it.
							new AsyncTask<Void, Void, Bitmap>() {
								@Override
								protected Bitmap doInBackground(Void... params) {
									final Bitmap bm;
									if (vbImagenOk)
										bm = BitmapFactory.decodeFile(vsRutaImagen, null);
									else
										bm = G.getBitmapFromURL(vsMedia_URL, mContext);
									return bm;
								}

								@Override
								protected void onPostExecute(Bitmap bm) {
									if (bm != null)
										prcImagen(bm);
									else
										G.Toast(mContext, mContext.getString(R.string.Media_No_Imagen));
								}
							}.execute();
						}
					});
					break;

				case 2:
					holder.txtMSG.append(Multimedia.fncsImagenHTML("media_audio", viSizeX, viSizeY, mContext));
					final String vsSonido;
					// An "audio/aac" MIME type is looked up among voice notes, any other among
					// audio files.
					if (vsMedia_Type.equals("audio/aac"))
						vsSonido = Multimedia.fncsBuscarMediaWhatsapp(vsTimestamp, vsMedia_Size, S.PATH_WA_FILES_VOICE_NOTES, true);
					else
						vsSonido = Multimedia.fncsBuscarMediaWhatsapp(vsTimestamp, vsMedia_Size, S.PATH_WA_FILES_AUDIO, true);

					final boolean vbSonido = (vsSonido == null) ? false : true;

					// A local file gets a duration label, and without one the row is marked as
					// streaming.
					if (vbSonido) {
						Uri voURI = Uri.parse(vsSonido);
						MediaPlayer voPlayer = MediaPlayer.create(mContext, voURI);
						// Duration is split into whole minutes and seconds. For example, 125000 ms
						// becomes 125 s, shown as "2 min, 5 sec". A file the player can't read shows
						// none, and the player is released once it is read.
						if (voPlayer != null) {
							String vsTiempo = String.format("%d min, %d sec",
									TimeUnit.MILLISECONDS.toSeconds(voPlayer.getDuration()) / 60,
									TimeUnit.MILLISECONDS.toSeconds(voPlayer.getDuration()) % 60);
							holder.txtMSG.append(" " + vsTiempo);
							voPlayer.release();
						}
					}

					else
						holder.txtMSG.append(" " + mContext.getString(R.string.Media_Streaming));

					holder.relative.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if (vbSonido) {
								Uri voURI = Uri.parse(vsSonido);
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.parse("file://" + voURI), "audio/*");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
								dismiss();
							}
							return true;
						}
					});

					// Tap plays through the single shared player FW_Heads.goMediaPlayer, so only
					// one clip plays at a time across heads.
					holder.relative.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Uri voURI = null;
							try {
								if (vbSonido)
									voURI = Uri.parse(vsSonido);
								else
									voURI = Uri.parse(vsMedia_URL);

								if (voURI != null) {
									// No player yet: create one for this clip, start it and
									// remember its Uri.
									if (FW_Heads.goMediaPlayer == null) {
										FW_Heads.goMediaPlayer = MediaPlayer.create(mContext, voURI);
										FW_Heads.goMediaPlayer.start();
										gsMediaPlayer = voURI.toString();
									} else {
										// Same clip: a second tap while it plays stops and frees
										// the player, and a tap while it is paused or finished
										// starts it again. A different clip: the old player is
										// freed and a new one is started.
										if (gsMediaPlayer.equals(voURI.toString())) {
											if (FW_Heads.goMediaPlayer.isPlaying()) {
												FW_Heads.goMediaPlayer.stop();
												FW_Heads.goMediaPlayer.release();
												FW_Heads.goMediaPlayer = null;
											} else
												FW_Heads.goMediaPlayer.start();
										} else {
											FW_Heads.goMediaPlayer.stop();
											FW_Heads.goMediaPlayer.release();
											FW_Heads.goMediaPlayer = null;
											FW_Heads.goMediaPlayer = MediaPlayer.create(mContext, voURI);
											gsMediaPlayer = voURI.toString();
											FW_Heads.goMediaPlayer.start();
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								G.Toast(mContext, mContext.getString(R.string.Media_No_Audio));
								// On any failure the shared reference is dropped, so the next tap
								// starts fresh.
								FW_Heads.goMediaPlayer = null;
							}
						}
					});

					break;

				case 3:
					// Video paths are found like images, by name for own videos and by timestamp
					// and size for received ones.
					holder.txtMSG.append(Multimedia.fncsImagenHTML("media_video", viSizeX, viSizeY, mContext));
					final String vsVideo;
					if (vbChatMe)
						vsVideo = Multimedia.fncsBuscarMediaWhatsappMe(vsMedia_Name, "/WhatsApp/Media/WhatsApp Video/Sent", false);
					else
						vsVideo = Multimedia.fncsBuscarMediaWhatsapp(vsTimestamp, vsMedia_Size, S.PATH_WA_FILES_VIDEO, false);
					final boolean vbVideoOk = (vsVideo == null) ? false : true;
					holder.txtMSG.append(vbVideoOk ? " " + mContext.getString(R.string.Media_No_Streaming) : " " + mContext.getString(R.string.Media_Streaming));
					// Only tapping the text opens the video, from the local file when found and
					// from vsMedia_URL otherwise, in an external player.
					holder.txtMSG.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dismiss();
							Uri uri = vbVideoOk ? Uri.parse("file://" + vsVideo) : Uri.parse(vsMedia_URL);
							Intent tostart = new Intent();
							tostart.setAction(Intent.ACTION_VIEW);
							tostart.setDataAndType(uri, "video/*");
							tostart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(tostart);
						}
					});
					break;

				case 4:
					// A contact row shows its name, and its vCard text is the row's data column.
					holder.txtMSG.append(Multimedia.fncsImagenHTML("media_contact", viSizeX, viSizeY, mContext));
					holder.txtMSG.append(" " + vsMedia_Name);

					holder.txtMSG.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// Each tap writes the vCard to the same Contacto.vcf file,
								// replacing the last one, and opens it; write failures are ignored
								// and leave the popup open.
								File voFilePath = new File(Environment.getExternalStorageDirectory(),
										"WhatsApp/Media/Contacts");
								if (!voFilePath.exists())
									voFilePath.mkdirs();

								File voFileContact = new File(voFilePath, "Contacto.vcf");
								FileWriter writer = new FileWriter(voFileContact);
								writer.append(vsData);
								writer.flush();
								writer.close();

								Intent voIntentContact = new Intent();
								voIntentContact.setAction(Intent.ACTION_VIEW);
								voIntentContact.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								voIntentContact.setDataAndType(Uri.fromFile(voFileContact), "text/x-vcard");
								mContext.startActivity(voIntentContact);
								dismiss();
							} catch (IOException e) {
							}
						}
					});
					break;

				case 5:
					// A missing place name is shown as "-".
					if (vsMedia_Name == null) {
						vsMedia_Name = "-";
					}
					holder.txtMSG.append(Multimedia.fncsImagenHTML("media_location", viSizeX, viSizeY, mContext));
					holder.txtMSG.append(" " + vsMedia_Name);
					holder.relative.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final String psMapType = SP.getSharedStringDefault(mContext,
									mContext.getString(R.string.setting_maps_key_received), S.VALUES[0]);

							// The map setting, VALUES[0] by default, chooses how a received
							// location is shown: any value but VALUES[1] or VALUES[2] fetches a
							// 300x300 static image at zoom 16 into the image panel.
							if (!psMapType.equals(S.VALUES[1]) && !psMapType.equals(S.VALUES[2])) {
								// Fetched off the UI thread and shown back on it.
								new AsyncTask<Void, Void, Bitmap>() {
									@Override
									protected Bitmap doInBackground(Void... params) {
										return G.getBitmapFromURL(
												"http://maps.googleapis.com/maps/api/staticmap?center=" + vsMedia_Latitud + "," + vsMedia_Longitud
														+ "&zoom=16&size=300x300&markers=color:blue|label:S|" + vsMedia_Latitud + "," + vsMedia_Longitud
														+ "&sensor=true_or_false",
												mContext);
									}

									@Override
									protected void onPostExecute(Bitmap bm) {
										if (bm != null)
											prcImagen(bm);
										else
											G.Toast(mContext, mContext.getString(R.string.Media_No_Imagen));
									}
								}.execute();
							} else {
								// VALUES[1] and VALUES[2] load one of two bundled map pages in the
								// map panel with the send button hidden (false), as this is a
								// received location.
								String psMapFile = psMapType.equals(S.VALUES[1]) ? "view_maps.html" : "view_maps_d.html";
								prcWebMaps(Double.parseDouble(vsMedia_Latitud), Double.parseDouble(vsMedia_Longitud),
										"file:///android_asset/maps/" + psMapFile + "?lat=" + vsMedia_Latitud + "&lon=" + vsMedia_Longitud + "&search=visible",
										false);
							}
						}
					});

					// Long press opens the location in any app that handles geo: URIs and closes
					// the popup.
					holder.relative.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							Intent voGoogleMaps = new Intent(Intent.ACTION_VIEW,
									Uri.parse("geo:0,0?q=" + vsMedia_Latitud + "," + vsMedia_Longitud));
							voGoogleMaps.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(voGoogleMaps);
							dismiss();
							return true;
						}
					});

					break;
				default:
					holder.txtMSG.append("Multimedia");
					break;
				}

				// Own messages get a status image: 4 message_check, 5 message_doublecheck, 13
				// message_blue, any other value message_time. Others get none.
				if (vbChatMe) {
					switch (viCheck) {
					case 4:
						holder.txtHRS.setText(Multimedia.fncsImagenHTML("message_check", 26, 17, mContext));
						break;

					case 5:
						holder.txtHRS.setText(Multimedia.fncsImagenHTML("message_doublecheck", 26, 17, mContext));
						break;

					case 13:
						holder.txtHRS.setText(Multimedia.fncsImagenHTML("message_blue", 26, 17, mContext));
						break;

					default:
						holder.txtHRS.setText(Multimedia.fncsImagenHTML("message_time", 26, 17, mContext));
						break;
					}
				} else {
					holder.txtHRS.setText("");
				}

				// The timestamp column is epoch milliseconds and is shown with the default locale,
				// as weekday, day, month, year and 12-hour time in brackets.
				Date voDate = new Date(Long.parseLong(vsTimestamp));
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, d MMM yyyy (hh:mm:ss a) ");
				holder.txtHRS.append(" " + simpleDateFormat.format(voDate));
				// Balloon alpha comes from the settings file key list_alpha, 0 to 255, default
				// 200.
				int viAlpha = SP.getSharedInt(mContext, S.SHARED_FILE_SETTINGS, "list_alpha", 200);
				holder.relative.getBackground().setAlpha(viAlpha);

				return convertView;
			}
		};

		// The scroll listener rewires the floating button on every scroll callback, so its action
		// always follows the current scroll position.
		goListChats.setAdapter(goAdapter);
		goListChats.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount,
					final int totalItemCount) {
				// At the end of the list the button loads more messages, otherwise it refreshes
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					mFabList.setFabColor(mContext.getResources().getColor(R.color.mt_blue));
					mFabList.setFabDrawable(mContext.getResources().getDrawable(R.drawable.mt_add_head));
					mFabList.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// Doubles the row limit and reloads through the chats button; at
								// 15 rows shown, one tap asks for 30.
								giSQL = giSQL * 2;
								mRootView.findViewById(R.id.img_rp_chats).callOnClick();
								goListChats.setSelection(firstVisibleItem);
							} catch (Exception e) {
								new Error(mContext, "ID:NotiHead_giSQL", e);
							}
						}
					});
				} else {
					// Away from the end, the button is teal and reloads the current chat without
					// changing the limit.
					mFabList.setFabColor(mContext.getResources().getColor(R.color.mt_teal));
					mFabList.setFabDrawable(mContext.getResources().getDrawable(R.drawable.mt_refresh_head));
					mFabList.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							prcChats(goListChats, mContext, gsKey);
						}
					});
				}
			}

		});
	}

	/**
	 * Removes the head at position from the chat store. If the gallery shows more than one child
	 * view it is rebuilt and a neighbour is selected; otherwise the service is stopped and the
	 * popup closed.
	 */
	protected void prcCloseHead(int position, boolean pbClose) {
		// The selection is read before the rebuild, since setAdapter resets it.
		int viSelected = goGalleyUsers.getSelectedItemPosition();
		// getChildCount counts the gallery's child views, not adapter items.
		if (goGalleyUsers.getChildCount() > 1) {
			gbRefresh = false;
			Chats.prcBorrarYActualiza(goUsers.get(position).getKey(), mContext, position, mContext.getString(R.string.chat_id_head));
			goGalleyUsers.setAdapter(new GalleryUserAdapter(mContext, goGalleyUsers));
			goUsers = (Vector<WhatsUser>) goGalleyUsers.getTag();
			// Closing a head after the selected one keeps the selection. Closing the selected one
			// or one before it selects position - 1, never below 0; with selection 2, closing 2
			// selects 1 and closing 4 keeps 2.
			if (position > viSelected)
				goGalleyUsers.setSelection(viSelected);
			else {
				if (position < 1)
					goGalleyUsers.setSelection(0);
				else
					goGalleyUsers.setSelection(position - 1);
			}
			gbRefresh = true;
		} else {
			// The drop target window exists only on the drag path, so it is removed only when
			// pbClose is true.
			if (pbClose)
				mWindowManager.removeView(goClose);

			Chats.prcBorrarYActualiza(goUsers.get(position).getKey(), mContext, position, mContext.getString(R.string.chat_id_head));
			mContext.stopService(new Intent(mContext, FW_Heads.class));
			dismiss();
		}
	}

	/**
	 * Wires the icon bar under the message box. It is called again when the image, map and contact
	 * panels close, which sets the same listeners once more.
	 */
	private void prcGalleryMultimedia() {
		goLinerHorizontal = (LinearLayout) mRootView.findViewById(R.id.relative_icons);
		mRootView.findViewById(R.id.notification_img_copy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the typed text, and does nothing when the box is empty.
				if (goEdtMSG.getText().toString().length() > 0 && goEdtMSG != null) {
					G.copyToClipboard(mContext, goEdtMSG.getText().toString());
				}
			}
		});

		mRootView.findViewById(R.id.notification_img_paste).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				// Paste adds the clipboard text after existing text, or fills an empty box.
				if (goEdtMSG.getText().toString().length() > 0 && goEdtMSG != null)
					goEdtMSG.append(clipboard.getText());
				else
					goEdtMSG.setText(clipboard.getText());

				G.Toast(mContext, mContext.getString(R.string.Paste));
			}
		});

		mRootView.findViewById(R.id.notification_img_clean).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the stored notification for the current key, and the toast confirms it.
				Response.prcLimpiaNotificacion(gsKey, mContext);
				G.Toast(mContext, mContext.getString(R.string.chat_clean_notification));
			}
		});

		mRootView.findViewById(R.id.notification_img_micro).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prcAudio();
			}
		});

		mRootView.findViewById(R.id.notification_img_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				prcAddContact();
			}
		});

		mRootView.findViewById(R.id.notification_img_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Photo and gallery picks are delegated to FW_Intents through a key extra; the
				// task is cleared and the popup closes while that screen runs.
				final Intent voIntentImages = new Intent(mContext, FW_Intents.class);
				voIntentImages.putExtra(S.FW_INTENTS_KEY, S.FW_INTENTS_KEY_PHOTO);
				voIntentImages.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				voIntentImages.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				mContext.startActivity(voIntentImages);
				dismiss();
			}
		});


		mRootView.findViewById(R.id.notification_img_galley).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent voIntentImages = new Intent(mContext, FW_Intents.class);
				voIntentImages.putExtra(S.FW_INTENTS_KEY, S.FW_INTENTS_KEY_IMAGEN);
				voIntentImages.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				voIntentImages.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				mContext.startActivity(voIntentImages);
				dismiss();
			}
		});

		mRootView.findViewById(R.id.notification_img_maps).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// With the GPS setting on (the default) the current position is looked up
					// first; otherwise the map picker opens at 0,0 with the send button shown.
					final boolean vbGPS = SP.getSharedBooleanDefault(mContext,
							mContext.getString(R.string.setting_maps_key_gps), true);
					if (vbGPS) {
						prcUbicacion();
					} else {
						final String psMapType = SP.getSharedStringDefault(mContext,
								mContext.getString(R.string.setting_maps_key_send), S.VALUES[0]);
						final String psMap = psMapType.equals(S.VALUES[2]) ? "file:///android_asset/maps/maps_s_d.html?lat=0&lon=0&search=visible"
								: "file:///android_asset/maps/maps_s.html?lat=0&lon=0&search=visible";
						prcWebMaps(0, 0, psMap, true);
					}
				} catch (Exception e) {
					new Error(mContext, "prcUbicacion_Heads", e);
				}
			}
		});

		mRootView.findViewById(R.id.notification_img_pushbullet).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent voIntentPushbullet = new Intent(mContext, FW_Intents.class);
				voIntentPushbullet.putExtra(S.FW_INTENTS_KEY, S.FW_INTENTS_KEY_PUSHBULLET);
				voIntentPushbullet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				voIntentPushbullet.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				mContext.startActivity(voIntentPushbullet);
			}
		});

		mRootView.findViewById(R.id.notification_img_main).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent voIntentMain = new Intent(mContext, MainActivity.class);
				voIntentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				voIntentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				mContext.startActivity(voIntentMain);
			}
		});

		mRootView.findViewById(R.id.notification_img_whats).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Cursor voCursorContact = null;
				try {
					// Looks for a contacts data row whose data1 equals the current key, to open
					// that row directly.
					voCursorContact = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
							new String[] { ContactsContract.Data._ID }, "data1=?", new String[] { gsKey }, null);


					voCursorContact.moveToFirst();
					boolean vbFind = voCursorContact != null;
					// A missing row throws on getString, which lands in the catch; both that path
					// and an empty id launch the app's own start intent instead.
					vbFind &= (voCursorContact.getString(0).length() > 0);
					if (vbFind) {
						Intent voIntentWhatsappContact = new Intent(Intent.ACTION_VIEW,
								Uri.parse("content://com.android.contacts/data/" + voCursorContact.getString(0)));
						voIntentWhatsappContact.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						voIntentWhatsappContact.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						voIntentWhatsappContact.putExtra("android.intent.extra.TEXT", "Floating WhatsApp");
						mContext.startActivity(voIntentWhatsappContact);
					} else {
						final Intent voAndroidWhatsapp = mContext.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
						voAndroidWhatsapp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						voAndroidWhatsapp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						mContext.startActivity(voAndroidWhatsapp);
					}
				} catch (Exception e) {
					final Intent voAndroidWhatsapp = mContext.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
					voAndroidWhatsapp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					voAndroidWhatsapp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					mContext.startActivity(voAndroidWhatsapp);
				} finally {
					if (voCursorContact != null)
						voCursorContact.close();
					// The cursor is closed and the popup dismissed whichever way the lookup ended.
					dismiss();
				}
			}
		});

	}

	/**
	 * Opens a panel listing the G.prcContactsFav contacts; picking one adds a new head for it.
	 */
	protected void prcAddContact() {

		// Collapses the edit row to height 0 while the panel is open; the cancel button sets it
		// back to WRAP_CONTENT.
		final ViewGroup.LayoutParams vsAuxLRelative = goRelativeEdit.getLayoutParams();
		vsAuxLRelative.height = 0;
		goRelativeEdit.setLayoutParams(vsAuxLRelative);
		goLinerHorizontal.setEnabled(false);

		if (gbContacts) {
			LayoutInflater voInflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			goContacts = voInflate.inflate(R.layout.head_contact, mTrackContacts, true);
			gbContacts = false;
		}
		// The panel is resized on every call because cancelling sets its height to 0.
		goLayoutContacts = goContacts.getLayoutParams();
		goLayoutContacts.height = goDisplay.heightPixels / 2;
		goContacts.setLayoutParams(goLayoutContacts);

		final Fab voFabCancel = (Fab) goContacts.findViewById(R.id.btn_Exit);
		voFabCancel.setFabColor(mContext.getResources().getColor(R.color.mt_red));
		voFabCancel.setFabDrawable(mContext.getResources().getDrawable(R.drawable.mt_close_head));
		// Cancel rewires the icon bar, gives chats back half the screen, collapses this panel and
		// restores the edit row.
		voFabCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				prcGalleryMultimedia();
				if (gbIsChat && goLayoutChats != null && goChats != null)
					goLayoutChats.height = goDisplay.heightPixels / 2;
				goChats.setLayoutParams(goLayoutChats);

				if (goLayoutContacts != null && goContacts != null)
					goLayoutContacts.height = 0;
				goContacts.setLayoutParams(goLayoutContacts);

				vsAuxLRelative.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				goRelativeEdit.setLayoutParams(vsAuxLRelative);
			}
		});


		// Chats and emojis are collapsed so the contact panel takes their space.
		if (gbIsChat && goLayoutChats != null && goChats != null)
			goLayoutChats.height = 0;

		goChats.setLayoutParams(goLayoutChats);
		if (gbIsEmoji && goLayoutEmojis != null && goEmojis != null) {
			goLayoutEmojis.height = 0;
			goEmojis.setLayoutParams(goLayoutEmojis);
		}

		ListView voList = (ListView) mTrackContacts.findViewById(R.id.dialog_list);
		final Vector<WhatsUser> voWhatsUser = new Vector<>();
		final List<String[]> vsLista = new LinkedList<>();
		// Fills two parallel lists: vsLista backs the adapter and voWhatsUser gives each row's key
		// and name at the same position, so both must keep the same order.
		G.prcContactsFav(vsLista, voWhatsUser, null, mContext);

		ArrayAdapter<String[]> adapter = new ArrayAdapter<String[]>(mContext, R.layout.list_item_simple, R.id.txt_menu_rapido, vsLista) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final View view = super.getView(position, convertView, parent);
				view.setBackground(mContext.getResources().getDrawable(R.drawable.list_selector));

				String vsLlave = voWhatsUser.get(position).getKey();
				String vsName = voWhatsUser.get(position).getNombre();

				TextView txtName = (TextView) view.findViewById(R.id.txt_menu_rapido);
				G.setImagenWhats((ImageView) view.findViewById(R.id.img_menu_rapido), vsLlave, true);
				txtName.setTextAppearance(mContext, android.R.style.TextAppearance_DeviceDefault_Small);
				txtName.setText(Emoji.fncsEmojis(vsName, mContext));
				txtName.setTextColor(Color.BLACK);
				return view;
			}
		};
		voList.setAdapter(adapter);
		voList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The new head's order value is the gallery's child count plus one, which
					// places it after the heads shown.
					final int viNext = goGalleyUsers.getChildCount() + 1;
					Chats.fncbInsert(mContext, voWhatsUser.get(position).getKey(), voWhatsUser.get(position).getNombre(),
							mContext.getString(R.string.chat_id_head), viNext);
					// The gallery is rebuilt to include the new head, and the panel is then closed
					// through its own cancel button.
					prcActualizaCabezas();
					voFabCancel.callOnClick();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Shows the bitmap in the image panel, inflated on first use, collapsing the edit row and
	 * chats panel while it is open.
	 */
	private void prcImagen(Bitmap bm) {
		final ViewGroup.LayoutParams vsAuxLRelative = goRelativeEdit.getLayoutParams();
		vsAuxLRelative.height = 0;
		goRelativeEdit.setLayoutParams(vsAuxLRelative);
		goLinerHorizontal.setEnabled(false);

		if (gbImagen) {
			LayoutInflater voInflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			goImagen = voInflate.inflate(R.layout.head_images, mTrackImagen, true);
			gbImagen = false;
		}

		final Fab voFabCancel = (Fab) goImagen.findViewById(R.id.btn_Exit);
		voFabCancel.setFabColor(mContext.getResources().getColor(R.color.mt_red));
		voFabCancel.setFabDrawable(mContext.getResources().getDrawable(R.drawable.mt_close_head));
		// Closing gives chats back half the screen, collapses this panel and restores the edit
		// row.
		voFabCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				prcGalleryMultimedia();
				if (gbIsChat && goLayoutChats != null && goChats != null)
					goLayoutChats.height = goDisplay.heightPixels / 2;
				goChats.setLayoutParams(goLayoutChats);

				if (goLayoutImagen != null && goImagen != null)
					goLayoutImagen.height = 0;
				goImagen.setLayoutParams(goLayoutImagen);

				vsAuxLRelative.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				goRelativeEdit.setLayoutParams(vsAuxLRelative);
			}
		});

		// The panel height is set after the cancel listener, so an image opened again after
		// closing is shown at half screen.
		goLayoutImagen = goImagen.getLayoutParams();
		goLayoutImagen.height = goDisplay.heightPixels / 2;
		goImagen.setLayoutParams(goLayoutImagen);

		if (gbIsChat && goLayoutChats != null && goChats != null)
			goLayoutChats.height = 0;

		goChats.setLayoutParams(goLayoutChats);

		ImageView vsImagen = (ImageView) mTrackImagen.findViewById(R.id.image_layout_frame);
		vsImagen.setImageBitmap(bm);
	}

	/**
	 * Asks the network provider for a position with no minimum time or distance and opens the map
	 * panel on the first fix.
	 */
	protected void prcUbicacion() {
		final String psMapType = SP.getSharedStringDefault(mContext, mContext.getString(R.string.setting_maps_key_send), S.VALUES[0]);
		final LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

		final LocationListener locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// The send map setting picks one of two bundled send pages, or a static image URL
				// for any other value; each carries the fixed coordinates.
				final String psMap;
				if (psMapType.equals(S.VALUES[1]))
					psMap = "file:///android_asset/maps/maps_send.html?lat=" + location.getLatitude() + "&lon=" + location.getLongitude()
							+ "&search=none";
				else if (psMapType.equals(S.VALUES[2]))
					psMap = "file:///android_asset/maps/maps_send_d.html?lat=" + location.getLatitude() + "&lon=" + location.getLongitude()
							+ "&search=none";
				else
					psMap = "http://maps.googleapis.com/maps/api/staticmap?center=" + location.getLatitude() + "," + location.getLongitude()
							+ "&zoom=16&size=300x300&markers=color:blue|label:S|" + location.getLatitude() + "," + location.getLongitude()
							+ "&sensor=true_or_false";

				prcWebMaps(location.getLatitude(), location.getLongitude(), psMap, true);
				// Updates are removed after the first fix, so the panel opens only once per
				// request.
				locationManager.removeUpdates(this);
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
				// With the provider off, the popup closes and location settings open instead.
				dismiss();
				Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				gpsOptionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(gpsOptionsIntent);
				locationManager.removeUpdates(this);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
	}

	/**
	 * Opens the map panel at a position and loads psURL; pbVisible decides whether the green send
	 * button is shown and active.
	 */
	void prcWebMaps(double pdLatitud, double pdLongitud, String psURL, boolean pbVisible) {
		try {
			// The given coordinates are stored first, so sending works even if the page never
			// reports a chosen place.
			goLati = pdLatitud;
			goLong = pdLongitud;

			final ViewGroup.LayoutParams vsAuxLRelative = goRelativeEdit.getLayoutParams();
			vsAuxLRelative.height = 0;
			goRelativeEdit.setLayoutParams(vsAuxLRelative);
			// Collapses the edit row along with the chats and emoji panels so the map gets the
			// space.
			goLinerHorizontal.setEnabled(true);

			if (gbMaps) {
				LayoutInflater voInflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				goMaps = voInflate.inflate(R.layout.dialog_maps_ok_cancel, mTrackMaps, true);
				gbMaps = false;
			}

			if (gbIsChat && goLayoutChats != null && goChats != null)
				goLayoutChats.height = 0;

			goChats.setLayoutParams(goLayoutChats);
			if (gbIsEmoji && goLayoutEmojis != null && goEmojis != null) {
				goLayoutEmojis.height = 0;
				goEmojis.setLayoutParams(goLayoutEmojis);
			}

			goLayoutMaps = goMaps.getLayoutParams();
			goLayoutMaps.height = goDisplay.heightPixels / 2;
			goMaps.setLayoutParams(goLayoutMaps);

			goWebMaps = (WebView) goMaps.findViewById(R.id.dialog_web_maps);
			goWebMaps.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			Fab voFabOk = (Fab) goMaps.findViewById(R.id.btn_Ok);
			voFabOk.setFabColor(mContext.getResources().getColor(R.color.mt_green));
			voFabOk.setFabDrawable(mContext.getResources().getDrawable(R.drawable.mt_yes_head));
			if (pbVisible) {
				voFabOk.setAlpha(1F);
				voFabOk.setEnabled(true);
				voFabOk.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Sends the latest goLati, goLong and goPlace, closes the panel and
						// reloads the chat to show the new message.
						Response.prcInsertGPS(gsKey, goLati, goLong, goPlace, mContext);
						prcExtMaps(vsAuxLRelative);
						prcChats(goListChats, mContext, gsKey);
					}
				});
			} else {
				voFabOk.setAlpha(0f);
				voFabOk.setEnabled(false);
				voFabOk.setOnClickListener(null);
			}

			Fab voFabCancel = (Fab) goMaps.findViewById(R.id.btn_Cancel);
			voFabCancel.setFabColor(mContext.getResources().getColor(R.color.mt_red));
			voFabCancel.setFabDrawable(mContext.getResources().getDrawable(R.drawable.mt_close_head));
			voFabCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					prcExtMaps(vsAuxLRelative);
				}
			});

			// Any navigation inside the map page closes the panel, while the default handling
			// still loads the URL.
			goWebMaps.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					prcExtMaps(vsAuxLRelative);

					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}
			});

			// JavaScript runs only for pages not starting with "http", which are the bundled asset
			// pages; storage, plugins and geolocation are turned off for all pages.
			goWebMaps.getSettings().setJavaScriptEnabled(!psURL.startsWith("http"));
			goWebMaps.getSettings().setGeolocationEnabled(false);
			goWebMaps.getSettings().setAllowContentAccess(false);
			goWebMaps.getSettings().setAppCacheEnabled(false);
			goWebMaps.getSettings().setDatabaseEnabled(false);
			goWebMaps.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
			goWebMaps.getSettings().setSaveFormData(false);
			goWebMaps.getSettings().setAppCacheMaxSize(0L);
			goWebMaps.getSettings().setPluginState(WebSettings.PluginState.OFF);

			goWebMaps.loadUrl(psURL);
			goWebMaps.setWebChromeClient(new WebChromeClient() {
				// The map page reports the chosen place through alert() as "(lat, lon), place"
				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
					// For example "(12.5, -3.25), Main Square" becomes " 12.5, -3.25 , Main
					// Square" and splits into 12.5, -3.25 and "Main Square"; the limit of 3 keeps
					// commas inside the place name.
					String psMessage = message.replace('(', ' ').replace(')', ' ');
					String[] psValues = psMessage.split(",", 3);
					goLati = Double.parseDouble(psValues[0].trim());
					goLong = Double.parseDouble(psValues[1].trim());
					goPlace = psValues[2].trim();
					return super.onJsAlert(view, url, psMessage, result);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the map panel: the icon bar is rewired, chats get half the screen back if opened,
	 * emoji, image and map panels collapse, the page is blanked and the edit row returns.
	 */
	protected void prcExtMaps(ViewGroup.LayoutParams vsAuxLRelative) {
		prcGalleryMultimedia();
		if (gbIsChat && goLayoutChats != null && goChats != null) {
			goLayoutChats.height = goDisplay.heightPixels / 2;
			goChats.setLayoutParams(goLayoutChats);
		}

		if (goLayoutEmojis != null && goEmojis != null) {
			goLayoutEmojis.height = 0;
			goEmojis.setLayoutParams(goLayoutEmojis);
		}

		if (!gbImagen && goLayoutImagen != null && goImagen != null) {
			goLayoutImagen.height = 0;
			goImagen.setLayoutParams(goLayoutImagen);
		}

		if (!gbMaps && goLayoutMaps != null && goMaps != null) {
			goLayoutMaps.height = 0;
			goMaps.setLayoutParams(goLayoutMaps);
		}

		prcDestoyMaps();

		vsAuxLRelative.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		goRelativeEdit.setLayoutParams(vsAuxLRelative);
	}

	/**
	 * Blanks and clears the map WebView but keeps it for reuse; onDismiss is what destroys it.
	 */
	private void prcDestoyMaps() {
		if (goWebMaps != null) {
			goWebMaps.getSettings().setJavaScriptEnabled(false);
			goWebMaps.loadUrl("about:blank");
			goWebMaps.clearAnimation();
			goWebMaps.clearCache(true);
			goWebMaps.clearFormData();
			goWebMaps.clearHistory();
			goWebMaps.clearMatches();
			goWebMaps.clearSslPreferences();
			goWebMaps.removeAllViews();
			goWebMaps.removeAllViewsInLayout();
			goWebMaps.removeCallbacks(null);
			goWebMaps.stopLoading();
		}
	}

	/**
	 * Switches the visible frame. "CHAT" acts only once the emoji panel exists and shows chats
	 * while collapsing emoji, image and map panels; any other value acts only once chats exist and
	 * toggles between emojis and chats.
	 */
	protected void prcMostrarFrame(Context goContext, String psFrame) {

		if (psFrame.equals("CHAT")) {
			// Before emojis are inflated, chats are the only frame, so there is nothing to change.
			if (!gbEmoji) {
				if (gbIsChat && goLayoutChats != null && goChats != null) {
					goLayoutChats.height = goDisplay.heightPixels / 2;
					goChats.setLayoutParams(goLayoutChats);
				}

				if (goLayoutEmojis != null && goEmojis != null) {
					goLayoutEmojis.height = 0;
					goEmojis.setLayoutParams(goLayoutEmojis);
				}

				if (!gbImagen && goLayoutImagen != null && goImagen != null) {
					goLayoutImagen.height = 0;
					goImagen.setLayoutParams(goLayoutImagen);
				}

				if (!gbMaps && goLayoutMaps != null && goMaps != null) {
					prcDestoyMaps();
					goLayoutMaps.height = 0;
					goMaps.setLayoutParams(goLayoutMaps);
				}
			}
		} else {
			if (!gbChats) {
				// If emojis are already showing, the emoji button goes back to chats through the
				// chats button, which reloads the messages.
				if (gbIsEmoji) {
					mRootView.findViewById(R.id.img_rp_chats).callOnClick();
				} else {
					if (gbIsChat && goLayoutChats != null && goChats != null) {
						goLayoutChats.height = 0;
						goChats.setLayoutParams(goLayoutChats);
					}

					if (goLayoutEmojis != null && goEmojis != null) {
						goLayoutEmojis.height = goDisplay.heightPixels / 2;
						goEmojis.setLayoutParams(goLayoutEmojis);
					}

					if (!gbImagen && goLayoutImagen != null && goImagen != null) {
						goLayoutImagen.height = 0;
						goImagen.setLayoutParams(goLayoutImagen);
					}

					if (!gbMaps && goLayoutMaps != null && goMaps != null) {
						prcDestoyMaps();
						goLayoutMaps.height = 0;
						goMaps.setLayoutParams(goLayoutMaps);
					}
				}

				// Flipped on every switch: the first emoji tap shows emojis (false to true), and
				// the next one returns to chats (true to false).
				gbIsEmoji = gbIsEmoji ? false : true;
			}
		}
	}

	/**
	 * Hides the soft keyboard for the given field's window; failures are reported through Error.
	 */
	protected void prcEscondeTeclado(Context goContext, EditText editView) {
		try {
			InputMethodManager imm = (InputMethodManager) goContext.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
		} catch (Exception e) {
			new Error(goContext, e.getStackTrace()[0].getClassName() + "-" + e.getStackTrace()[0].getMethodName(), e);
		}
	}

	/**
	 * Public entry for loading another chat into the list, with failures reported instead of
	 * thrown.
	 */
	public void prcMostrarChat(Context goContext, String psKey) {
		try {
			prcChats(goListChats, goContext, psKey);
		} catch (Exception e) {
			new Error(goContext, e.getStackTrace()[0].getClassName() + "-" + e.getStackTrace()[0].getMethodName(), e);
		}
	}

	/**
	 * Sets the current key at once, then reads rows off the UI thread and rebuilds the adapter on
	 * it; a null or empty result leaves the current rows on screen.
	 */
	public void prcChats(ListView poListChats, Context poContext, String psKey) {
		gsKey = psKey;
		final AsyncTask<Void, Void, LinkedList<String[]>> voTask = new AsyncTask<Void, Void, LinkedList<String[]>>() {
			@Override
			protected LinkedList<String[]> doInBackground(Void... params) {
				return prcGetLista();
			}

			@Override
			protected void onPostExecute(LinkedList<String[]> result) {
				if (result != null)
					if (result.size() > 0)
						prcSetAdapter(result);
			}
		};
		voTask.execute(null, null, null);
	}

	// Reads the latest messages of the current chat from WhatsApp's own database
	protected LinkedList<String[]> prcGetLista() {
		// Returns up to giSQL rows for gsKey, newest first, each as 12 strings in the order
		// getView expects.
		SQLiteDatabase voDB = null;
		Cursor voCursor = null;
		LinkedList<String[]> vsLista = new LinkedList<>();
		try {
			// Root.prcPermisosWhatsMSG is called before the database file is opened.
			Root.prcPermisosWhatsMSG();
			voDB = SQLiteDatabase.openOrCreateDatabase(new File(S.PATH_WA_DB_MSG), null);
			// The key is bound as a parameter, while the limit is the giSQL int added to the SQL.
			voCursor = voDB.rawQuery(
					"SELECT key_from_me, data, timestamp,media_url,media_mime_type,media_wa_type,"
							+ "media_size,media_name, latitude ,longitude,remote_resource,status " + " FROM messages WHERE key_remote_jid = ?"
							+ " ORDER BY timestamp desc LIMIT " + giSQL,
					new String[] { gsKey });
			voCursor.moveToFirst();
			while (!voCursor.isAfterLast()) {
				vsLista.add(new String[] { voCursor.getString(voCursor.getColumnIndex("key_from_me")),
						voCursor.getString(voCursor.getColumnIndex("data")),
						voCursor.getString(voCursor.getColumnIndex("timestamp")),
						voCursor.getString(voCursor.getColumnIndex("media_url")),
						voCursor.getString(voCursor.getColumnIndex("media_mime_type")),
						voCursor.getString(voCursor.getColumnIndex("media_wa_type")),
						voCursor.getString(voCursor.getColumnIndex("media_size")),
						voCursor.getString(voCursor.getColumnIndex("media_name")),
						voCursor.getString(voCursor.getColumnIndex("latitude")),
						voCursor.getString(voCursor.getColumnIndex("longitude")),
						voCursor.getString(voCursor.getColumnIndex("remote_resource")),
						voCursor.getString(voCursor.getColumnIndex("status")) });

				voCursor.moveToNext();
			}
			// On failure the error is reported and the rows read so far are returned; the cursor
			// and database are closed in both cases.
			return vsLista;
		} catch (Exception e) {
			Root.prcErrorGeneral(mContext, "Heads_prcChats");
		} finally {
			if (voCursor != null)
				voCursor.close();
			if (voDB != null)
				voDB.close();
		}
		return vsLista;
	}

	/**
	 * Starts a new speech recognizer, destroying the previous one, and appends the first
	 * recognized text to the message box.
	 */
	private void prcAudio() {
		final NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (goSearch != null)
			goSearch.destroy();
		goSearch = SpeechRecognizer.createSpeechRecognizer(mContext);
		Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);


		// Free-form model with partial results on; partial results are only logged.
		recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
		recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
		recognizerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		goSearch.startListening(recognizerIntent);

		goSearch.setRecognitionListener(new RecognitionListener() {

			@Override
			public void onRmsChanged(float rmsdB) {
			}

			@Override
			public void onResults(Bundle results) {
				// The first entry in the results list is appended to the box.
				ArrayList<String> voResults = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
				goEdtMSG.append(voResults.get(0));
				goSearch.destroy();
			}

			@Override
			public void onReadyForSpeech(Bundle params) {
				Log.d("AUDIO", "onReadyForSpeech");
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
						.setSmallIcon(R.drawable.ic_voice_toast)
						.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.fw_voice_icon))
						.setContentTitle(mContext.getString(R.string.app_name))
						.setContentText(mContext.getString(R.string.listening))
						.setAutoCancel(false)
						.setOngoing(false)
						.setPriority(NotificationCompat.PRIORITY_DEFAULT)
						.setTicker(mContext.getString(R.string.listening));

				// A listening notification with id 30 is shown while the recognizer is ready and
				// cancelled at the end of speech or on error.
				mNotificationManager.notify(30, mBuilder.build());
			}

			@Override
			public void onPartialResults(Bundle partialResults) {
				Log.d("AUDIO", "onPartialResults");
			}

			@Override
			public void onEvent(int eventType, Bundle params) {
				Log.d("AUDIO", "Event");
			}

			@Override
			public void onError(int error) {
				Log.d("AUDIO", "onError" + error);
				mNotificationManager.cancel(30);
				goSearch.destroy();
			}

			@Override
			public void onEndOfSpeech() {
				Log.d("AUDIO", "onEndOfSpeech");
				mNotificationManager.cancel(30);
			}

			@Override
			public void onBufferReceived(byte[] buffer) {
				Log.d("AUDIO", "onBufferReceived");
			}

			@Override
			public void onBeginningOfSpeech() {
				Log.d("AUDIO", "onBeginningOfSpeech");
			}
		});
	}

	/**
	 * Returns the goGroup index for a sender key, adding a new entry named by Chats.fncsWhatsName
	 * with colour equal to its index when unseen; the 4th new sender gets index 3 and colour 3.
	 */
	protected int fnciUserKey(String vsKeyUserGroup) {
		try {
			for (int i = 0; i < goGroup.size(); i++)
				if (goGroup.get(i).getKey().equals(vsKeyUserGroup))
					return i;

			ContactGroup user = new ContactGroup();
			user.setKey(vsKeyUserGroup);
			user.setName(Chats.fncsWhatsName(vsKeyUserGroup));
			user.setColor(goGroup.size());
			goGroup.add(user);
		} catch (Exception e) {
			Error.prcLog(e, "Error_fnciUserKey_NotiHead", mContext);
		}
		// After an append this is the new entry's index; if the lookup throws, it is the last
		// index of goGroup.
		return goGroup.size() - 1;
	}

	/**
	 * Measures the content, prepares the window through preShow, shows it below the anchor, then
	 * queues the message that opens chats and sets goRelativeEdit.
	 */
	public void show(View anchor, Context goContext) {
		int[] location = new int[2];

		mDidAction = false;

		anchor.getLocationOnScreen(location);

		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		preShow(goContext);

		mWindow.setAnimationStyle(R.style.Animations_Heads);
		mWindow.showAsDropDown(anchor, 0, 0);

		handler.sendEmptyMessage(0);
	}

	/**
	 * Registers this popup as the window's own dismiss listener and keeps the outer listener,
	 * which onDismiss calls later.
	 */
	public void setOnDismissListener(Notificaciones_Heads.OnDismissListener listener) {
		mWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Left);

		setOnDismissListener(this);
		mDismissListener = listener;
	}

	/**
	 * Callback given to setOnDismissListener, called from onDismiss after this popup has released
	 * its resources.
	 */
	public interface OnDismissListener {
		public abstract void onDismiss();
	}

	public interface OnActionItemClickListener {
		public abstract void onItemClick(Notificaciones_Heads source, int pos, int actionId);
	}

	private OnDismissListener mDismissListener;

	/**
	 * Stops and frees the recognizer, pauses the map WebView through reflection and destroys it,
	 * then tells the outer listener unless mDidAction is set.
	 */
	@Override
	public void onDismiss() {

		if (goSearch != null) {
			goSearch.stopListening();
			goSearch.destroy();
			goSearch = null;
		}

		if (goWebMaps != null) {
			goWebMaps.stopLoading();
			try {
				Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(goWebMaps, (Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			goWebMaps.destroy();
			goWebMaps = null;
		}

		if (!mDidAction && mDismissListener != null)
			mDismissListener.onDismiss();
	}

	/**
	 * Rebuilds the head gallery and keeps the same selected index, with gbRefresh off so the
	 * rebuild doesn't switch chats; goUsers is then read again from the gallery tag.
	 */
	public void prcActualizaCabezas() {
		gbRefresh = false;
		final int viSelected = goGalleyUsers.getSelectedItemPosition();
		goGalleyUsers.setAdapter(new GalleryUserAdapter(mContext, goGalleyUsers));
		goGalleyUsers.setSelection(viSelected);
		goGalleyUsers.setClickable(false);
		gbRefresh = true;
		goUsers = (Vector<WhatsUser>) goGalleyUsers.getTag();
	}

	/**
	 * A message for the open chat is inserted at the top of the list, matching the newest-first
	 * order; a message for any other key only rebuilds the head gallery.
	 */
	public void prcNotificacion(NewMsg voAux) {
		final String psKey = voAux.getKey();
		if (psKey.equals(gsKey)) {
			goAdapter.insert(new String[] { voAux.getKey_from_me(), voAux.getMsg(), voAux.getTimestamp(), voAux.getMedia_url(),
					voAux.getMedia_mime_type(), voAux.getMedia_wa_type(), voAux.getMedia_size(),
					voAux.getMedia_name(), voAux.getLatitude(), voAux.getLongitude(), voAux.getRemote_resource(),
					voAux.getStatus() }, 0);
			goAdapter.setNotifyOnChange(true);
		} else {
			prcActualizaCabezas();
		}
	}
}
