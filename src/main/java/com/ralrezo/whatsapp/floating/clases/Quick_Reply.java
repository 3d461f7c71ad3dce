/*
 * Builds a popup quick-reply panel for one chat, named by a key, that lists the chat's latest
 * messages from a SQLite message database and lets the user type, send and insert emojis. After
 * show() opens the window, a posted message presses the chats button. On the first press that
 * inflates the chat list and fills it from prcGetLista through prcSetAdapter; later presses reload
 * it on a background task through prcChats. The chat, emoji and image frames share the panel area
 * and are switched by giving one frame half the screen height and the others zero, driven by the
 * gb flags. Sent text is stored through Response and inserted at the top of the adapter, because
 * rows are kept newest first, and audio goes through a media player held in a static field of
 * FW_Heads.
 */
package com.ralrezo.whatsapp.floating.clases;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.extras.Fab;
import com.ralrezo.whatsapp.floating.services.FW_Heads;
import com.ralrezo.whatsapp.floating.statics.Chats;
import com.ralrezo.whatsapp.floating.statics.Emoji;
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
 * Extends PopupWindows and acts as its own window dismiss listener, passing dismissals on to a
 * listener given through setOnDismissListener.
 */
public class Quick_Reply extends PopupWindows implements PopupWindow.OnDismissListener{
	/**
	 * Frames found in the inflated root; the emoji, chat and image frames get their layouts
	 * inflated into them on first use.
	 */
	private ViewGroup mTrack;
	private ViewGroup mTrackEmojis;
	private ViewGroup mTrackChats;
	private ViewGroup mTrackImagen;
	private ViewGroup mTrackMaps;
	private ViewGroup mTrackContacts;
	View goViaAux;
	View goViewText;
	/**
	 * Layout params of each inflated frame, kept so a frame can be collapsed to height zero or
	 * restored to half the screen; each stays null until its frame is first inflated.
	 */
	ViewGroup.LayoutParams goLayoutDialog = null;
	ViewGroup.LayoutParams goLayoutEmojis = null;
	ViewGroup.LayoutParams goLayoutMaps = null;
	ViewGroup.LayoutParams goLayoutChats = null;
    ViewGroup.LayoutParams goLayoutImagen = null;
    /**
     * Screen metrics read once in the constructor; heightPixels / 2 is the height of the frame
     * being shown, e.g. 1920 pixels gives 960.
     */
    DisplayMetrics goDisplay;
	private LayoutInflater inflater;
	private String gsKey;
	private String gsName;
	/**
	 * String form of the URI this popup last loaded into the shared media player, compared on each
	 * audio tap to tell the same track from a new one.
	 */
	private String gsMediaPlayer;
	boolean gbPRO = false; // Version PRO de la App
	ImageView goClose = new ImageView(mContext);
	public ListView goListChats;
	private EditText goEdtMSG;
	private GridView gridView;
	private GridView gridEmoji;
	Vector<WhatsUser> goUsers;
	ArrayAdapter<String[]> goAdapter;
	/**
	 * Cache of group senders for the list, searched by fnciUserKey; an entry's index is its
	 * starting color slot, and the cache lasts for the popup's lifetime even when prcChats
	 * switches to another key.
	 */
	Vector<ContactGroup> goGroup = new Vector<ContactGroup>();
	private RelativeLayout goRelativeEdit;
	private GridAdapter goGridAdapter;
	/**
	 * Maximum rows fetched by prcGetLista; starts at 15 and doubles on each load-more tap, e.g.
	 * 15, 30, 60.
	 */
	private int giSQL =15; // SELECT DEFAULT MSG
	View goChats, goEmojis, goImagen, goMaps;
	/**
	 * gbIsChat turns true once the chat list has been shown; gbIsEmoji flips on each emoji request
	 * handled by prcMostrarFrame and decides whether that press shows the emojis or goes back to
	 * the chat.
	 */
	private boolean gbIsChat, gbIsEmoji;
	/**
	 * gbEmoji, gbChats and gbImagen start true and are cleared the first time their frame's layout
	 * is inflated, so a true value means that frame and its params are still null.
	 */
	private boolean gbEmoji = true;// BOOLEAN PARA CUANDO SE HAGA ONCLICK SOBRE EL BOTON DE EMOJIS
	private boolean gbChats = true;// BOOLEAN PARA CUANDO SE HAGA ONCLICK SOBRE EL BOTON DE MENSAJES
	private boolean gbImagen = true;// BOOLEAN PARA CUANDO SE HAGA ONCLICK SOBRE EL BOTON DE IMAGENES
	private boolean gbMaps = true;// BOOLEAN PARA CUANDO SE HAGA ONCLICK SOBRE EL BOTON DE MAPS
	double goLati = 0 ;
	double goLong = 0 ;
	String goPlace = "";
	
	private OnDismissListener mDismissListener;
	private List<ActionItem> mActionItemList = new ArrayList<ActionItem>();
	/**
	 * Reset to false by show(); onDismiss forwards to the listener only while it is false.
	 */
	private boolean mDidAction;
	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * creates the popup, and that thread must have one; show() sends it a message so this setup
	 * runs on a later pass of that looper, after the window is up.
	 */
	final Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        try{
	        	// Stops and frees any audio still playing in the shared player, so a track started
	        	// from an earlier popup does not keep playing into this one.
	        	if (FW_Heads.goMediaPlayer != null){
	    			FW_Heads.goMediaPlayer.stop();
	    			FW_Heads.goMediaPlayer.release();
	    			FW_Heads.goMediaPlayer = null;
	    		}
	        	// On the first show this press inflates and fills the chat list synchronously; on
	        	// later shows it starts a background reload. Either way the list height is then
	        	// forced to half the screen.
	        	mRootView.findViewById(R.id.img_rp_chats).callOnClick();
	            final ViewGroup.LayoutParams lp = goListChats.getLayoutParams();
				lp.height = goDisplay.heightPixels/2;
				goListChats.setLayoutParams(lp);
				G.setBackGroundListView(goListChats, mContext);
				goListChats.setDividerHeight(0);
				// goRelativeEdit, the row with the text field, is looked up only here, so
				// prcImagen can collapse it only after show() has run.
				goRelativeEdit = (RelativeLayout) mRootView.findViewById(R.id.relative_text);
	        }catch (Exception e) {
	        	// Failures are reported through Error with the class and method names of the top
	        	// stack frame.
	        	new com.ralrezo.whatsapp.floating.statics.Error(mContext, e.getStackTrace()[0].getClassName() + "-" + 
	        			e.getStackTrace()[0].getMethodName(), e);
			}
	    }
	};
	
	/**
	 * Constructor.
	 *
	 * @param context Context
	 */
	public Quick_Reply(Context context, String psKey, String psName, boolean pbPRO) {
		super(context);
		
		gbPRO = pbPRO;
		goDisplay = context.getResources().getDisplayMetrics();
		gsKey = psKey;
		gsName = psName;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must come after the assignments above: setRootViewId inflates with inflater and reads
		// gsName and gsKey while building the header.
		setRootViewId(R.layout.quick_reply, context);
	}

	
	/**
	 * Returns the entry at index in mActionItemList; an index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public ActionItem getActionItem(int index) {
		return mActionItemList.get(index);
	}
	
	/**
	 * Set root view.
	 *
	 * @param id Layout resource id
	 */
	public void setRootViewId(int id, final Context goContext) {
		// Inflated without a parent, so the root's layout params are set by hand at the end of
		// this method before it becomes the window content.
		mRootView	= (ViewGroup)inflater.inflate(id, null); 
		mTrack		= (ViewGroup)mRootView.findViewById(R.id.tracks);
		mTrackEmojis	= (ViewGroup)mRootView.findViewById(R.id.emojis);
		mTrackChats	= (ViewGroup)mRootView.findViewById(R.id.frame_rp_chats);
		mTrackImagen	= (ViewGroup)mRootView.findViewById(R.id.frame_images);
		mTrackMaps	= (ViewGroup)mRootView.findViewById(R.id.frame_maps);
		mTrackContacts	= (ViewGroup)mRootView.findViewById(R.id.frame_contacts);
		
		TextView voText = (TextView) mRootView.findViewById(R.id.txt_rp_contact);
		// The contact name is passed through Emoji.fncsEmojis before it is shown in the header.
		voText.setText(Emoji.fncsEmojis(gsName, goContext));
		
		
		goClose.setImageResource(R.drawable.close_head);
		
		ImageView voImagen = (ImageView) mRootView.findViewById(R.id.img_photo);
        // The photo is a square of the head size given by G, with both the left and right parent
        // alignment rules set on it.
        int giSize = G.getSizeHead(mContext);
        RelativeLayout.LayoutParams voRelativeImagen = new RelativeLayout.LayoutParams(giSize, giSize);
		voRelativeImagen.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		voRelativeImagen.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		voImagen.setLayoutParams(voRelativeImagen);
		
		// Tapping the contact photo closes the popup.
		voImagen.setOnClickListener(new View.OnClickListener() {

        @Override
		public void onClick(View v) {
			dismiss();
            }});
		G.setImagenWhats(voImagen, gsKey, true);
		
		goEdtMSG = (EditText) mRootView.findViewById(R.id.edt_rp_mensaje);
		// The custom field background is applied only when that setting is on; it defaults to off.
		if(SP.getSharedBooleanDefault(goContext, goContext.getString(R.string.setting_key_background),false)){
			goEdtMSG.setBackground(goContext.getResources().getDrawable(R.drawable.autocomplete_edit));
		}
		// Typed text wraps instead of scrolling sideways, so the field grows up to three lines.
		goEdtMSG.setHorizontallyScrolling(false);
		goEdtMSG.setMaxLines(3);
		goEdtMSG.setOnEditorActionListener(new TextView.OnEditorActionListener() {
 
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	// When the enter-to-send setting is on (default on), an enter, done, next or null
            	// editor action with non-empty text sends it. The listener returns true in every
            	// case, so the editor action is always consumed, even when nothing is sent.
            	if (SP.getSharedBooleanDefault(goContext, goContext.getString(R.string.setting_key_enter),true)){ // SI EL USUARIO PUEDE ENVIAR MENSAJE CON ENTER
            		if ((actionId == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT 
                			|| actionId == EditorInfo.IME_NULL) && goEdtMSG.getText().toString().length() > 0){
                		String vsTexto =goEdtMSG.getText().toString();
            			// The field is cleared before the store so the text leaves it at once; the
            			// catch puts it back if storing or inserting throws.
            			goEdtMSG.setText("");
            			try {
            				Response.prcInsertMensaje(gsKey,vsTexto,  goContext, false);
        					// Milliseconds as a decimal string, the form that getView parses back
        					// with Long.parseLong for the date.
        					String st=Long.toString(System.currentTimeMillis());
                			// Local echo row for the list: from-me "1", media type "0" for plain
                			// text and status "2". The status switch in prcSetAdapter shows 2 with
                			// the clock icon, since it is not 4, 5 or 13.
                			NewMsg voAux = new NewMsg();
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
					        // Inserts the row at the top of the open list; goAdapter must already
					        // exist, and show() makes sure of that by opening the chat list.
					        prcNotificacion(voAux);
        				} catch (Exception e) {
        					goEdtMSG.setText(vsTexto); // SI NO LOGRA REALIZAR EL ENVIO 0 SE CANCELA
        				}
            			
                	}
				}
                return true;
            }
        });
		
		/**
		 * PRESIONAR SOBRE EL BOTON DE ENVIO DE MENSAJE
		 */
		mRootView.findViewById(R.id.img_rp_sent).setOnClickListener(new View.OnClickListener() { // Enviar MSG
            @Override
            public void onClick(View v) {
            	// Same send path as the editor action, but empty text shows a toast instead of
            	// being ignored.
            	if (goEdtMSG.getText().toString().length() > 0){
        			String vsTexto =goEdtMSG.getText().toString();
        			goEdtMSG.setText("");
        			try {
        				Response.prcInsertMensaje(gsKey,vsTexto,  goContext, false);
					String st=Long.toString(System.currentTimeMillis());
        			NewMsg voAux = new NewMsg();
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
        					goEdtMSG.setText(vsTexto); // SI NO LOGRA REALIZAR EL ENVIO 0 SE CANCELA
        				}
        			} else {
        				G.Toast(goContext, goContext.getString(R.string.FW_SendEmpty));
					}
            }});
		
		/**
		 * PRESIONAR SOBRE EL BOTON DE VER CHATS EN LA NOTIFICACION RAPIDA
		 */
		mRootView.findViewById(R.id.img_rp_chats).setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
            	// The first press inflates the chat layout and fills it at once on this thread;
            	// later presses only reload in the background and switch the frame.
            	if (gbChats == true){
            		gbChats = false;
            		
            		LayoutInflater voInflate = (LayoutInflater) goContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                	// With attachToRoot true, inflate returns the root mTrackChats itself, so goChats
                	// and goLayoutChats refer to the frame, not the inflated list layout.
                	goChats = voInflate.inflate(R.layout.chats_listview, mTrackChats, true);
            		goChats.setBackgroundColor(Color.TRANSPARENT);
                	
        			goListChats = (ListView)goChats.findViewById(R.id.list_chats);
        			// Builds the adapter straight from a query run on the UI thread, so the first
        			// list appears without waiting for a task.
        			prcSetAdapter(prcGetLista());
        			
        			goLayoutChats = goChats.getLayoutParams();
        			// Half the screen height, e.g. 960 pixels on a 1920-pixel display.
        			goLayoutChats.height = goDisplay.heightPixels/2;
        			goChats.setLayoutParams(goLayoutChats);
        			
        			// This changes heights only once the emoji frame exists; until then the chat
        			// frame keeps the height set just above.
        			prcMostrarFrame(goContext, "CHAT");
        			gbIsChat = true;
            	} else {
            		// The reload keeps the current rows on screen when the query returns none.
            		prcChats(goListChats, goContext, gsKey);
					gbIsChat = true;
					prcMostrarFrame(goContext, "CHAT");
				}
        			
            }});
		
		/**
		 * PRESIONAR SOBRE EL BOTON DE VER EMOJIS EN LA NOTIFICACION RAPIDA - POR DEFECTO CARGA LOS EMOJIS FAVORITOS
		 */
		mRootView.findViewById(R.id.img_rp_emoji).setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
            	if (gbEmoji == true){
            		// The soft keyboard is hidden before the emoji frame opens.
            		prcEscondeTeclado(goContext, goEdtMSG);
                    gbEmoji = false;
                    
                    LayoutInflater voInflate = (LayoutInflater) goContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                	// With attachToRoot true the frame itself is returned, so goEmojis and
                	// goLayoutEmojis refer to mTrackEmojis, as with goChats.
                	goEmojis = voInflate.inflate(R.layout.chat_emoji_pro, mTrackEmojis, true);
                	
                	
                	goLayoutEmojis = goEmojis.getLayoutParams();
                	goLayoutEmojis.height = goDisplay.heightPixels/2; // SE CONSIGUE LA MITAD DE LA PANTALLA
                	goEmojis.setLayoutParams(goLayoutEmojis);
                	
                	/**
                	 * INSTANCIA DE LOS OBJETOS
                	 */
        			gridView = (GridView)goEmojis.findViewById(R.id.gridview1);
        			gridEmoji = (GridView)goEmojis.findViewById(R.id.grid_icon_tab);
        			GestureOverlayView gsGesture = (GestureOverlayView)goEmojis.findViewById(R.id.gesture_emojis);
        			// The category icons go into gridEmoji; the emojis of the chosen category go
        			// into gridView, and inserting them targets goEdtMSG.
        			goGridAdapter = new GridAdapter(gridEmoji, goContext, gsGesture, false);
        			gridEmoji.setAdapter(goGridAdapter);
        			
                	/**
                	 * EVENTO DE LAS CATEGORIAS DE LOS EMOJIS 
                	 */
              	  gridEmoji.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                         public void onItemClick(AdapterView<?> parent,
                             View clickedView, int position, long id) {
                        	 // Marks the tapped category, then fills gridView: position 0 shows
                        	 // favorites, 1 to 5 show one fixed category each, and any other
                        	 // position clears the grid.
                        	 goGridAdapter.setChange(position);
                        	 switch (position) {
                             case 0:
                            	 Emoji.prcGridEmojiFav(goContext, gridView, goEdtMSG); // TODOS LOS FAVORITOS
                                 break;
                             case 1:
                            	 Emoji.prcGridEmoji(Emoji.EMOJI_SMILE_R, Emoji.EMOJI_SMILE_KEY, mContext, gridView, goEdtMSG, "SMILE");
                                 break;
                             case 2:
                            	 Emoji.prcGridEmoji(Emoji.EMOJI_NATUR_R, Emoji.EMOJI_NATUR_KEY, mContext, gridView, goEdtMSG, "NATUR");
                                 break;
                             case 3:
                            	 Emoji.prcGridEmoji(Emoji.EMOJI_OBJECTS_R, Emoji.EMOJI_OBJECTS_KEY, mContext, gridView, goEdtMSG, "OBJECTS");
                                 break;
                             case 4:
                            	 Emoji.prcGridEmoji(Emoji.EMOJI_PLACES_R, Emoji.EMOJI_PLACES_KEY, mContext, gridView, goEdtMSG, "PLACES");
                                 break;
                             case 5:
                            	 Emoji.prcGridEmoji(Emoji.EMOJI_SYMBOLS_R, Emoji.EMOJI_SYMBOLS_KEY, mContext, gridView, goEdtMSG, "SYMBOL");
                                 break;
                             default:
                            	 gridView.setAdapter(null);
                            	 break;
                        	 }
                         }
                     });
              	  
              	prcMostrarFrame(goContext, "EMOJIS");
              	// POR DEFECTO PRIMERO BUSCA LOS FAVORITOS - SI NO HAY POR DEFECTO EL SMILE
              	new Handler() {
    				public void handleMessage(Message msg) {
        			try {
        				
        				int viIndex = 0;
            			// Opens favorites (position 0) when any exist, otherwise the smile
            			// category (position 1).
            			if (Emoji.fncbExistenFav(goContext)){
            				viIndex = 0;
            			} else {
            				viIndex = 1;
            			}
            			
            				gridEmoji.performItemClick(gridEmoji, viIndex, gridEmoji.getItemIdAtPosition(viIndex));
                    	
                			} catch (Exception e) {
                				new com.ralrezo.whatsapp.floating.statics.Error(goContext, e.getStackTrace()[0].getClassName() + "-" + 
                        			e.getStackTrace()[0].getMethodName(), e);
                			}
    				}}.sendEmptyMessage(2);
              	} else {
              		
              		// Later presses go through prcMostrarFrame, which toggles between the emojis
              		// and the chat.
              		prcMostrarFrame(goContext, "EMOJIS");
					prcEscondeTeclado(goContext, goEdtMSG);
				}
            }});
		
		// The root wraps its width and fills its height before it becomes the window content.
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(mRootView);
	}
	
	/**
	 * PROCEDIMIENTO PARA MOSTRAR UNA IMAGEN DEL CHAT EN EL FRAME DE IMAGENES
	 * @param bm IMAGEN A MOSTRAR
	 */
	private void prcImagen(Bitmap bm){
		
		// Collapses the text-entry row to height zero while the picture is shown. This needs
		// goRelativeEdit, which the show() handler sets, and the close button below restores the
		// same params object.
		final ViewGroup.LayoutParams vsAuxLRelative = goRelativeEdit.getLayoutParams();
		vsAuxLRelative.height = 0;
		goRelativeEdit.setLayoutParams(vsAuxLRelative);
		
		// The picture layout is inflated into its frame only once; later calls reuse goImagen.
		if (gbImagen == true){
        	LayoutInflater voInflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	goImagen = voInflate.inflate(R.layout.head_images, mTrackImagen, true);
        	gbImagen = false;
        }
		
		// The close button is bound again on every call. It gives the chat list half the screen,
		// collapses the picture frame and gives the text row back its wrapped height.
		Fab voFabCancel = (Fab)goImagen.findViewById(R.id.btn_Exit);
		voFabCancel.setFabColor(mContext.getResources().getColor(R.color.mt_red));
        voFabCancel.setFabDrawable(mContext.getResources().getDrawable(R.drawable.mt_close_head));
        voFabCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	if (gbIsChat && goLayoutChats != null && goChats != null){
            		goLayoutChats.height = goDisplay.heightPixels/2; // SE CONSIGUE LA MITAD DE LA PANTALLA
        		}
        		goChats.setLayoutParams(goLayoutChats);
    			if (goLayoutImagen != null && goImagen != null){
    				goLayoutImagen.height = 0;
    			}
    			goImagen.setLayoutParams(goLayoutImagen);
    			vsAuxLRelative.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    			goRelativeEdit.setLayoutParams(vsAuxLRelative);
            }});
		
		// The picture frame gets half the screen and the chat list is collapsed, so only the
		// picture occupies the panel.
		goLayoutImagen = goImagen.getLayoutParams();
		goLayoutImagen.height = goDisplay.heightPixels/2; // SE CONSIGUE LA MITAD DE LA PANTALLA
		goImagen.setLayoutParams(goLayoutImagen);
		
		if (gbIsChat && goLayoutChats != null && goChats != null){
    		goLayoutChats.height = 0;
		}
		goChats.setLayoutParams(goLayoutChats);
		
		// The bitmap goes into the image view inside the picture frame inflated above.
		ImageView vsImagen = (ImageView) mTrackImagen.findViewById(R.id.image_layout_frame);
    	vsImagen.setImageBitmap(bm);
	}
	/**
	 * PROCEDIMIENTO PARA MOSTRAR UN FRAME DISTINTO SEGUN EL USUARIO HAGA CLICK 
	 * @param goContext CONTEXTO DE LA APP
	 * @param frame FRAME A MOSTRAR
	 */
	protected void prcMostrarFrame(Context goContext, String frame) {
		// A "CHAT" request changes heights only after the emoji frame has been inflated, because
		// without it the chat frame already has the space. Any other string is treated as an emoji
		// request.
		if (frame.equals("CHAT")){
			if (gbEmoji == false){
				if (gbIsChat && goLayoutChats != null && goChats != null){
	        		goLayoutChats.height = goDisplay.heightPixels/2; // SE CONSIGUE LA MITAD DE LA PANTALLA
	        		goChats.setLayoutParams(goLayoutChats);
        		}
        		if (goLayoutEmojis != null && goEmojis != null){
        			goLayoutEmojis.height = 0;
        			goEmojis.setLayoutParams(goLayoutEmojis);
        		}
        		// The image and maps frames are collapsed only when their layouts exist.
        		if (gbImagen == false && goLayoutImagen != null && goImagen != null){
        			goLayoutImagen.height = 0;
        			goImagen.setLayoutParams(goLayoutImagen);
        		}
        		if (gbMaps == false && goLayoutMaps != null && goMaps != null){
        			goLayoutMaps.height = 0;
        			goMaps.setLayoutParams(goLayoutMaps);
        		}
			}
		} else {// EMOJIS
			// An emoji request acts only once the chat frame exists. If gbIsEmoji is true, the
			// request presses the chats button instead, which reloads and calls back with "CHAT".
			// If it is false, the emojis get half the screen and the other frames collapse.
			if (gbChats == false) {
				if(gbIsEmoji == true){
					mRootView.findViewById(R.id.img_rp_chats).callOnClick();
				} else {
					if (gbIsChat && goLayoutChats != null && goChats != null){
		        		goLayoutChats.height = 0;
		        		goChats.setLayoutParams(goLayoutChats);
	        		}
	        		if (goLayoutEmojis != null && goEmojis != null){
	        			goLayoutEmojis.height = goDisplay.heightPixels/2;
	        			goEmojis.setLayoutParams(goLayoutEmojis);
	        		}
	        		if (gbImagen == false && goLayoutImagen != null && goImagen != null){
	        			goLayoutImagen.height = 0;
	        			goImagen.setLayoutParams(goLayoutImagen);
	        		}
	        		if (gbMaps == false && goLayoutMaps != null && goMaps != null){
	        			goLayoutMaps.height = 0;
	        			goMaps.setLayoutParams(goLayoutMaps);
	        		}
				}
				// gbIsEmoji flips on every emoji request handled here and nowhere else. Trace: the
				// first emoji press shows the emojis and sets it true; the next shows the chat and
				// sets it false.
				gbIsEmoji = (gbIsEmoji == false)?true:false;
			}
		}
		
	}

	
	/**
	 * PROCEDIMIENTO PARA ESCONDER EL TECLADO
	 * @param goContext CONTEXTO DE LA APP
	 * @param editView EDITVIEW
	 */
	protected void prcEscondeTeclado(Context goContext, EditText editView) {
		// Hides the soft keyboard bound to the field's window; a failure is reported through Error
		// rather than thrown.
		try {
			InputMethodManager imm = (InputMethodManager)goContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
		} catch (Exception e) {
			new com.ralrezo.whatsapp.floating.statics.Error(goContext, e.getStackTrace()[0].getClassName() + "-" + 
        			e.getStackTrace()[0].getMethodName(), e);
		}
	}
	
	/**
	 * PROCEDIMIENTO PARA CARGAR LOS CHATS / MENSAJES DE UN CONTACTO EN PARTICULAR
	 * @param goContext CONTEXTO DE LA APP
	 * @param psKey KEY DEL USUARIO
	 */
	public void prcMostrarChat(Context goContext, String psKey) {
		// Reloads the list for the given key; an error thrown while starting the reload is
		// reported, not thrown. goListChats must already exist.
		try {
			 prcChats(goListChats, goContext, psKey);
		} catch (Exception e) {
			new com.ralrezo.whatsapp.floating.statics.Error(goContext, e.getStackTrace()[0].getClassName() + "-" + 
        			e.getStackTrace()[0].getMethodName(), e);
		}
	}
	
	
	/**
	 * PROCEDIMIENTO PARA CARGAR LOS CHATS / MENSAJES DE UN CONTACTO EN PARTICULAR
	 * @param poListChats Listview
	 * @param poContext CONTEXTO DE LA APP
	 * @param psKey KEY DEL USUARIO
	 */
	public void prcChats(final ListView poListChats,final Context poContext, final String psKey) {
		// gsKey is switched first because prcGetLista reads the field when the background task
		// runs. The result is shown in goListChats through prcSetAdapter.
		gsKey = psKey;
		// OBTIENE LOS MENSAJES EN SEGUNDO PLANO Y LUEGO LOS COLOCA EN EL ADAPTER
		new AsyncTask<Void, Void, LinkedList<String[]>>() {

			@Override
			protected LinkedList<String[]> doInBackground(Void... params) {
				// The query runs off the UI thread; onPostExecute then builds the adapter on it.
				return prcGetLista();// SOLO SE OBTIENEN LOS DATOS
			}

			@Override
			protected void onPostExecute(LinkedList<String[]> result) {
				// An empty result, which is what a query that fails before reading any row
				// returns, leaves the current adapter and rows in place.
				if (result != null && result.size() > 0) {
					prcSetAdapter(result);
				}
			}
		}.execute(null, null, null);
	}
	
	/**
	 * FUNCION PARA OBTENER LOS MENSAJES QUE SE PUEDEN MOSTRAR - AQUI SOLO SE COLOCAN EN UNA LISTA
	 */
	protected LinkedList<String[]> prcGetLista(){
		SQLiteDatabase voDB = null;
		Cursor voCursor = null;
		LinkedList<String[]> vsLista = new LinkedList<String[]>();
		
		try {
		Root.prcPermisosWhatsMSG();
		// openOrCreateDatabase creates an empty file when none exists at that path; the query then
		// fails on the missing table and an empty list comes back. The database is opened and
		// closed on every call.
		voDB = (SQLiteDatabase.openOrCreateDatabase(new File(S.PATH_WA_DB_MSG), null));
		// Newest rows first, at most giSQL of them. The key is bound as a parameter, while the
		// limit is joined into the SQL text as an int. Each row becomes 12 strings in select
		// order: 0 from-me flag, 1 text, 2 timestamp, 3 URL, 4 MIME type, 5 media type, 6 size, 7
		// name, 8 latitude, 9 longitude, 10 remote resource, 11 status.
		voCursor = voDB.rawQuery(
				"SELECT key_from_me, data, timestamp,media_url,media_mime_type," +
				"media_wa_type,media_size,media_name, latitude ,longitude," +
				"remote_resource,status  FROM messages WHERE key_remote_jid = ?" + 
				" ORDER BY timestamp desc LIMIT " + giSQL, new String[] { String.valueOf(gsKey) }); // MAXIMO DE giSQL RESULTADOS
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop does
		// not run and the list stays empty.
		voCursor.moveToFirst();
 		while(voCursor.isAfterLast() == false){
 			vsLista.add(new String[] { voCursor.getString(voCursor.getColumnIndex("key_from_me")), 
 					voCursor.getString(voCursor.getColumnIndex("data")), voCursor.getString(voCursor.getColumnIndex("timestamp")), 
 					voCursor.getString(voCursor.getColumnIndex("media_url")), voCursor.getString(voCursor.getColumnIndex("media_mime_type")),
 					voCursor.getString(voCursor.getColumnIndex("media_wa_type")), voCursor.getString(voCursor.getColumnIndex("media_size")),
 					voCursor.getString(voCursor.getColumnIndex("media_name")), voCursor.getString(voCursor.getColumnIndex("latitude")), 
 					voCursor.getString(voCursor.getColumnIndex("longitude")), voCursor.getString(voCursor.getColumnIndex("remote_resource")),
 					voCursor.getString(voCursor.getColumnIndex("status")) });
 			voCursor.moveToNext();
 		}
 		} catch (Exception e) {
			// Any failure is reported and the rows read so far are returned, so the caller gets a
			// partial or empty list instead of an exception.
			Root.prcErrorGeneral(mContext, "Heads_prcChats");
 		} finally {
 			// Cursor and database are closed whether the query succeeded or not.
 			if (voCursor != null) voCursor.close();
 	 		if (voDB != null) voDB.close();
		}
 		return vsLista; 
	}
	
	/**
	 * FUNCION PARA COLOCAR EN EL ADAPTER LOS MENSAJES OBTENIDOS EN LA CONSULTA
	 * @param vsLista MENSAJES OBTENIDOS EN LA LISTA DE LA FUNCION prcGetLista
	 */
	protected void prcSetAdapter(final LinkedList<String[]> vsLista){
		/**
 		 * IMPLEMENTACION DEL BOTON PARA REFRESCAR O CARGAR MAS MENSAJES
 		 */
 		final Fab mFabList	= (Fab)mTrackChats.findViewById(R.id.btn_mt_chat);
 		// The list button starts as a teal refresh button, and the scroll listener below switches
 		// it between refresh and load-more. It is looked up in mTrackChats, so the chat layout
 		// must be inflated first.
 		mFabList.setFabColor(mContext.getResources().getColor(R.color.mt_teal));
        mFabList.setFabDrawable(mContext.getResources().getDrawable(R.drawable.mt_refresh_head));
 		
        // Storage state is read once per adapter, not once per row.
        final boolean vbSDCARD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
 		// getView reads rows from vsLista by position, newest first.
 		goAdapter = new ArrayAdapter<String[]>(mContext,R.layout.chat_list, R.id.txt_chat_lst_msg, vsLista){
 			
 			@Override
            public View getView(final int position, View convertView, final ViewGroup parent) {
        		// Columns are taken by index as built in prcGetLista. Indexes 5 and 11 go through
        		// Integer.parseInt, so a null or non-numeric media type or status throws here.
        		final String[] voList = vsLista.get(position);
        		final boolean vbChatMe = (voList[0].equals("1"))?true:false;
        		final String vsData = voList[1]; // MENSAJE 
        		final String vsTimestamp = voList[2]; // TIEMPO
        		final String vsMedia_URL = voList[3];
        		// Width and height passed for the media icons placed in the row text.
        		final int viSizeX = 90;
        		final int viSizeY = 80;
        		final String vsMedia_Type = voList[4];
        		int viMedia = Integer.parseInt(voList[5]);
        		final String vsMedia_Size = voList[6];
        		String vsMedia_Name = voList[7];
        		final String vsMedia_Latitud = voList[8];
        		final String vsMedia_Longitud = voList[9];
        		final String vsKeyUserGroup = voList[10]; // key del usuario en el caso de los grupos
        		
        		int viCheck = Integer.parseInt(voList[11]);
        		ViewChat holder;
    			// Holder pattern: the three views are looked up once per inflated row and reused
    			// through the view's tag.
    			if (convertView == null) {
    				holder = new ViewChat();
    				convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_list, parent, false);
    				holder.txtMSG = (TextView) convertView.findViewById(R.id.txt_chat_lst_msg);
    				holder.txtHRS = (TextView) convertView.findViewById(R.id.txt_chat_lst_hrs);
    				holder.relative = (RelativeLayout) convertView.findViewById(R.id.liner_chat_list);
    				
    				convertView.setTag(holder);
    			} else {
    				holder = (ViewChat) convertView.getTag();
    			}
    			
        		 // - - - - -  PROPIEDADES DE LOS 2 LISTVIEW
    			holder.relative.setBackgroundResource((vbChatMe)?R.drawable.glob_me:R.drawable.glob_you);
    			
    			// New params on every call, so alignment rules from a recycled row do not remain.
    			// Own messages align right and others left, and the opposite rule is cleared with
    			// 0.
    			final RelativeLayout.LayoutParams lp2 =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    			
    			try {
    				if (vbChatMe){
    					lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
    					lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
    				} else {
    					lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
    					lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
    				}
    				
    				holder.relative.setLayoutParams(lp2);
    			} catch (Exception e) {
    				Log.d("AQUI_ERROR", position + "");
    				G.Toast(mContext, "error");
    				e.printStackTrace();
    			}
    			
    			
    			// Without mounted storage, any media type above 0 becomes 6. The switch has no
    			// case for 6, so an image (1), for example, shows only "Multimedia"; text (0) is
    			// unchanged.
    			if (vbSDCARD == false){
    				viMedia = (viMedia > 0)?6:0; // NO HAY SDCARD
    			}
    			
    			// For others' messages under a group key (one containing "@g.") the row starts
    			// with the sender name in bold colored HTML. Other rows start empty, because the
    			// cases below append.
    			if (vbChatMe == false && gsKey.contains("@g.")){ /**** - - - RECORDAR SOLO MUESTRA EL NOMBRE EN HTML SOLO SI ES DE UN GRUPO - - - ****/
    				
    				// Finds or adds the sender in goGroup. A new entry's color is its index, and
    				// once that exceeds 10 it is replaced with a random 0 to 9, so S.COLORS is
    				// read at indexes 0 to 10. E.g. the 12th sender gets 11 and is redrawn.
    				final int viID = fnciUserKey(vsKeyUserGroup); // OBTENER LA POSISION DEL USUARIO
    				if (goGroup.get(viID).getColor() > 10){
    					Random rand = new Random();
    					int viColor = rand.nextInt(10);
    					goGroup.get(viID).setColor(viColor); // COLOCAR UN COLOR RANDOM
    				}
    				holder.txtMSG.setText(Html.fromHtml("<font color='" + S.COLORS[goGroup.get(viID).getColor()] + 
    						"'><b>" + goGroup.get(viID).getName() + ":&nbsp;</b></font>"));
    				
    			} else holder.txtMSG.setText("");
				holder.txtMSG.setTextColor(Color.BLACK);
				holder.txtMSG.setGravity(Gravity.TOP | Gravity.START);
				// A recycled view keeps the taps of the row it showed last; each case below sets its
				// own. The text's is cleared only where one was set, so a text row stays unclickable.
				holder.relative.setOnClickListener(null);
				holder.relative.setOnLongClickListener(null);
				if (holder.txtMSG.hasOnClickListeners())
					holder.txtMSG.setOnClickListener(null);
				
    			// Switch on media type: 0 text, 1 image, 2 audio, 3 video, 4 contact, 5 location;
    			// every other value, including the 6 set above, gets a plain label.
    			switch (viMedia) {
				case 0: // Texto
					if (vsData != null){ 
						if (vsData.length() > 0){
							// Appended after the group sender prefix, if there is one.
							holder.txtMSG.append(Emoji.fncsEmojis(vsData, mContext));
						}
					}
					
					// Own rows in a group with status 6 and size "4", "5" or "6" are shown as
					// centered notices for joined, left or changed, with the member's name.
					// Setting both alignment rules stretches the balloon across the row.
					if (vbChatMe && gsKey.contains("@g.")){
						if ((viCheck == 6) & vsMedia_Size.equals("4")){
							holder.txtMSG.setText(goGroup.get(fnciUserKey(vsKeyUserGroup)).getName() + " " + 
									mContext.getString(R.string.GROUP_UNIDO));
							holder.relative.setBackgroundResource(R.drawable.date_balloon);
							lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
							lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
							holder.txtMSG.setGravity(Gravity.CENTER);
							holder.relative.setLayoutParams(lp2);
						}
						if ((viCheck == 6) & vsMedia_Size.equals("5")){
							holder.txtMSG.setText(goGroup.get(fnciUserKey(vsKeyUserGroup)).getName() + " " + 
									mContext.getString(R.string.GROUP_SALIDO));
							holder.relative.setBackgroundResource(R.drawable.date_balloon);
							lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
							lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
							holder.txtMSG.setGravity(Gravity.CENTER);
							holder.relative.setLayoutParams(lp2);
						}
						if ((viCheck == 6) & vsMedia_Size.equals("6")){
							holder.txtMSG.setText(Emoji.fncsEmojis(goGroup.get(fnciUserKey(vsKeyUserGroup)).getName() + " " + 
									mContext.getString(R.string.GROUP_CAMBIO) , mContext));
							holder.relative.setBackgroundResource(R.drawable.date_balloon);
							lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
							lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
							holder.txtMSG.setGravity(Gravity.CENTER);
							holder.relative.setLayoutParams(lp2);
						}
					}
					holder.relative.setOnClickListener(null);
					final ViewChat chat = holder;
					// A long press copies the displayed text, sender prefix included; returning
					// false leaves the long press unconsumed.
					holder.relative.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							G.copyToClipboard(mContext, chat.txtMSG.getText().toString());
							return false;
						}
					});
					
					// DETECTA LINK, EMAIL, PHONE
					LinkifyNewTask.addLinks(holder.txtMSG, Linkify.ALL, mWindow);
					break;
					
				case 1: // Image
					holder.txtMSG.append(Multimedia.fncsImagenHTML("media_image", viSizeX, viSizeY, mContext));
					final String vsRuta;
    				// Own images are searched by file name in the sent-images folder, and received
    				// ones by timestamp and size under the images path. A null result means no
    				// local copy, and the label then says the image must be streamed.
    				if (vbChatMe){
    					vsRuta = Multimedia.fncsBuscarMediaWhatsappMe(vsMedia_Name, 
    	    					"/WhatsApp/Media/WhatsApp Images/Sent", false);
    				} else {
    					vsRuta = Multimedia.fncsBuscarMediaWhatsapp(vsTimestamp, vsMedia_Size, 
    	    					S.PATH_WA_FILES_IMG, false);
    				}
    				final boolean vbImagen = (vsRuta == null)?false:true;
    				holder.txtMSG.append((vbImagen == true)?" " + mContext.getString(R.string.Media_No_Streaming):
    						" " + mContext.getString(R.string.Media_Streaming));
    				
    				// A long press opens a local copy in an external viewer and closes the popup;
    				// without a local copy it does nothing but still consumes the press.
    				// FLAG_ACTIVITY_NEW_TASK lets the viewer start from a non-activity context.
    				holder.relative.setOnLongClickListener(new View.OnLongClickListener() {
    					
    					@Override
    					public boolean onLongClick(View v) {
    						if (vbImagen == true){
    							Intent intent = new Intent();
    							intent.setAction(android.content.Intent.ACTION_VIEW);
    							intent.setDataAndType(Uri.parse("file://" + vsRuta), "image/*");
    							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    							mContext.startActivity(intent);
    							Quick_Reply.this.dismiss();
    						}
    						return true;
    					}
    				});
					
    				// A tap shows the picture inside the popup's image frame through prcImagen.
    				holder.relative.setOnClickListener(new View.OnClickListener() {

    			        @Override
    			        public void onClick(View v) {
    			        	// Read off the UI thread, as a missing local copy is downloaded; shown
    			        	// back on it.
    			        	new AsyncTask<Void, Void, Bitmap>() {
    			        		@Override
    			        		protected Bitmap doInBackground(Void... params) {
    			        			Bitmap bm = null;
    			        			
    			        			// A local file is decoded directly; otherwise the picture is
    			        			// fetched from the media URL through G.
    			        			if (vbImagen == true){
    			        				bm = BitmapFactory.decodeFile(vsRuta, null);
    			        			} else {
    			        				bm = G.getBitmapFromURL(vsMedia_URL, mContext);
    			        			}
    			        			return bm;
    			        		}

    			        		@Override
    			        		protected void onPostExecute(Bitmap bm) {
    			        			// A null bitmap, from an unreadable file or a failed fetch,
    			        			// shows a toast instead of opening the frame.
    			        			if (bm != null){
    			        				prcImagen(bm);
    			        			} else {
    			        				G.Toast(mContext, mContext.getString(R.string.Media_No_Imagen));
    			        			}
    			        		}
    			        	}.execute();
    			            }});
					break;
					
				case 2: // Audio
					holder.txtMSG.append(Multimedia.fncsImagenHTML("media_audio", viSizeX, viSizeY, mContext));
					final String vsSonido;
					
    				// AAC audio is looked up among voice notes, and any other type in the audio
    				// path.
    				if (vsMedia_Type.equals("audio/aac")){ 
    					vsSonido = Multimedia.fncsBuscarMediaWhatsapp(vsTimestamp, vsMedia_Size, 
    							S.PATH_WA_FILES_VOICE_NOTES, true);
    				} else {
    					vsSonido = Multimedia.fncsBuscarMediaWhatsapp(vsTimestamp, vsMedia_Size, 
    							S.PATH_WA_FILES_AUDIO, true);
    				}
    				final boolean vbSonido = (vsSonido == null)?false:true;
    				
    				if (vbSonido == true){
    					final Uri voURI = Uri.parse(vsSonido);
    					final MediaPlayer voPlayer = MediaPlayer.create(mContext, voURI);
        				// Example: 125000 ms is 125 s, shown as "2 min, 5 sec". A file the player
        				// can't read shows none; the player is released once it is read.
        				if (voPlayer != null){
        					String vsTiempo = String.format("%d min, %d sec", 
        						    TimeUnit.MILLISECONDS.toSeconds(voPlayer.getDuration()) / 60,
        						    TimeUnit.MILLISECONDS.toSeconds(voPlayer.getDuration()) % 60);
        					holder.txtMSG.append(" " + vsTiempo );
        					voPlayer.release();
        				}
    				} else {
    					holder.txtMSG.append(" " + mContext.getString(R.string.Media_Streaming));
    				}
    				
    				holder.relative.setOnLongClickListener(new View.OnLongClickListener() {
    					
    					@Override
    					public boolean onLongClick(View v) {
    						if (vbSonido == true){
	    						Uri voURI = Uri.parse(vsSonido);
	    						Intent intent = new Intent();
	        					intent.setAction(android.content.Intent.ACTION_VIEW);
	        					// The file URI is built from the string of voURI.
	        					intent.setDataAndType(Uri.parse("file://" + voURI), "audio/*");
	        					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        					mContext.startActivity(intent);
	        					Quick_Reply.this.dismiss();
    						}
    						return true;
    					}
    				});
    				
    				// Taps drive the player shared through FW_Heads. With no player, a new one
    				// starts on this track. Tapping the same track stops and frees it while it
    				// plays, or starts it otherwise. A different track stops and frees the old
    				// player and starts the new one.
    				holder.relative.setOnClickListener(new View.OnClickListener() {

					@Override
        			        public void onClick(View v) {
        				try {
        					// The local file is played when one was found, otherwise the media
        					// URL.
        					Uri voURI;
        					if (vbSonido == true){
        						voURI = Uri.parse(vsSonido);
        					} else {
        						voURI = Uri.parse(vsMedia_URL);
        					}

        		            if (voURI != null){
        		            	if (FW_Heads.goMediaPlayer == null){
        		            		// MediaPlayer.create returns null when it cannot open the URI;
        		            		// start then throws, and the catch shows the audio toast.
        		            		FW_Heads.goMediaPlayer = MediaPlayer.create(mContext, voURI);
	                    				FW_Heads.goMediaPlayer.start();
	                    				gsMediaPlayer = voURI.toString();
	                    			} else {
	                    				if (gsMediaPlayer.equals(voURI.toString()) == true){
	                    					if (FW_Heads.goMediaPlayer.isPlaying() == true){
	                    						FW_Heads.goMediaPlayer.stop();
	                    						FW_Heads.goMediaPlayer.release();
	                    						FW_Heads.goMediaPlayer = null;
	                    					} else {
	                    						FW_Heads.goMediaPlayer.start();
	                    					}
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
        						// On failure the shared field is cleared, so the next tap creates
        						// a new player.
        						e.printStackTrace();
        						G.Toast(mContext, mContext.getString(R.string.Media_No_Audio));
        						FW_Heads.goMediaPlayer = null;
        					}
	                    	}});
    				break;
				case 3: // video
					holder.txtMSG.append(Multimedia.fncsImagenHTML("media_video", viSizeX, viSizeY, mContext));
    				
    				final String vsVideo;
    				// The lookup is the same as for images: own videos by name in the sent-video
    				// folder, received ones by timestamp and size.
    				if (vbChatMe){
    					vsVideo = Multimedia.fncsBuscarMediaWhatsappMe(vsMedia_Name, 
    	    					"/WhatsApp/Media/WhatsApp Video/Sent", false);
    				} else {
    					vsVideo = Multimedia.fncsBuscarMediaWhatsapp(vsTimestamp, vsMedia_Size, 
    	    					S.PATH_WA_FILES_VIDEO, false);
    				}
    				
    				final boolean vbVideo = (vsVideo == null)?false:true;
    				holder.txtMSG.append((vbVideo == true)?" " + mContext.getString(R.string.Media_No_Streaming):
    						" " + mContext.getString(R.string.Media_Streaming));
    				
    				
    				
    				// Video taps are bound on the text view, not the balloon. The popup closes
    				// first, then the local file or the URL opens in a video player.
    				holder.txtMSG.setOnClickListener(new View.OnClickListener() {
    					
    					@Override
    					public void onClick(View v) {
    						Quick_Reply.this.dismiss();
    						Uri uri;
    						if (vbVideo == true){
    							uri = Uri.parse("file://" + vsVideo);
    						} else {
    							uri = Uri.parse(vsMedia_URL);
    						}
    						Intent tostart = new Intent();
    						tostart.setAction(android.content.Intent.ACTION_VIEW);
    						tostart.setDataAndType(uri, "video/*");
    						tostart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    						mContext.startActivity(tostart);
    					}});
					break;
				case 4: // Contacto
					holder.txtMSG.append(Multimedia.fncsImagenHTML("media_contact", viSizeX, viSizeY, mContext));
					holder.txtMSG.append(" " + vsMedia_Name);
					
					holder.txtMSG.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								// Writes the vCard text stored in the message to Contacto.vcf
								// under WhatsApp/Media/Contacts on external storage, creating the
								// folder if needed. FileWriter truncates, so each tap replaces the
								// previous file.
								File voFilePath = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/Contacts");
					            // Create the storage directory if it does not exist
					            if (! voFilePath.exists()){
					                voFilePath.mkdirs();
					            }
					            
					            File voFileContact = new File(voFilePath, "Contacto.vcf");
				                // If writing throws an IOException, it is caught without any
				                // message and the popup stays open.
				                FileWriter writer = new FileWriter(voFileContact);
				                writer.append(vsData);
				                writer.flush();
				                writer.close();
				                
				                Intent voIntentContact = new Intent();
				                voIntentContact.setAction(android.content.Intent.ACTION_VIEW);
				                voIntentContact.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				                voIntentContact.setDataAndType(Uri.fromFile(voFileContact), "text/x-vcard");
				                mContext.startActivity(voIntentContact);
				                Quick_Reply.this.dismiss();
							} catch (IOException e) {
								
							} 
						}});
					break;
				case 5: // Geolocalizacion
					// A null place name is shown as "-".
					if (vsMedia_Name == null) vsMedia_Name = "-";
					holder.txtMSG.append(Multimedia.fncsImagenHTML("media_location", viSizeX, viSizeY, mContext));
					holder.txtMSG.append(" " + vsMedia_Name);
					
					holder.relative.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Tap and long press both open a geo query on the coordinates and
							// close the popup; e.g. latitude "40.5" and longitude "-3.7" give
							// geo:0,0?q=40.5,-3.7.
							Intent voGoogleMaps = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + vsMedia_Latitud + "," + vsMedia_Longitud));
							voGoogleMaps.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(voGoogleMaps);
        					Quick_Reply.this.dismiss();
						}});
					
					holder.relative.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							Intent voGoogleMaps = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + vsMedia_Latitud + "," + vsMedia_Longitud));
							voGoogleMaps.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(voGoogleMaps);
        					Quick_Reply.this.dismiss();
						
        					return true;
						}
					});
					break;
				default:
					holder.txtMSG.append("Multimedia");
					break;
				}
    			
    			
    			
    			
    			 // - - - - - ESTADO DE LOS MENSAJES
    			if (vbChatMe){
        			// Status icons appear only on own rows. Any value other than 4, 5 or 13, such
        			// as the 2 given to rows sent from this popup, shows the clock.
        			switch (viCheck) {
    				case 4: // Enviado
    					holder.txtHRS.setText(Multimedia.fncsImagenHTML("message_check", 26, 17, mContext));
    					break;
    				case 5: // Doble
    					holder.txtHRS.setText(Multimedia.fncsImagenHTML("message_doublecheck", 26, 17, mContext));
    					break;
    				case 13: // Leido
    					holder.txtHRS.setText(Multimedia.fncsImagenHTML("message_blue", 26, 17, mContext));
    					break;

    				default:
    					holder.txtHRS.setText(Multimedia.fncsImagenHTML("message_time", 26, 17, mContext));
    					break;
    				}
				} else {
					// Others' rows clear the field so that only the date follows.
					holder.txtHRS.setText("");
				}
    			
				// The timestamp is read as milliseconds since the epoch, so a non-numeric value
				// throws. The date is appended after the status icon.
				final Date voDate = new Date(Long.parseLong(vsTimestamp));
				final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, d MMM yyyy (hh:mm:ss a) ");
				holder.txtHRS.append(" " + simpleDateFormat.format(voDate));
				
				// - - - - ALPHA - -- - - 
				final int viAlpha = SP.getSharedInt(mContext, S.SHARED_FILE_SETTINGS, "list_alpha", 200);
        		holder.relative.getBackground().setAlpha(viAlpha);
        		
        		return convertView;
 			}
 		};
 		
 		goListChats.setAdapter(goAdapter);
 		goListChats.setOnScrollListener(new AbsListView.OnScrollListener() {
             public void onScrollStateChanged(AbsListView view, int scrollState) {
             }
             public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                 // At the end of the list (e.g. first 9 + visible 6 == total 15) the button
                 // becomes load-more; elsewhere it is refresh. An empty list also matches, since 0
                 // + 0 == 0. The tap listener is replaced on every scroll callback.
                 if((firstVisibleItem + visibleItemCount) == totalItemCount){
                	 mFabList.setFabColor(mContext.getResources().getColor(R.color.mt_blue));
                     mFabList.setFabDrawable(mContext.getResources().getDrawable(R.drawable.mt_add_head));
                     mFabList.setOnClickListener(new View.OnClickListener() {

                         @Override
                         public void onClick(View v) {
                        	try{
								// Doubles the row limit, then presses the chats button to reload
								// with it; the selection is set right away to the first row
								// visible at that scroll.
								giSQL *= 2;
								mRootView.findViewById(R.id.img_rp_chats).callOnClick();
								goListChats.setSelection(firstVisibleItem);
                        	}catch(Exception e){
                        		new com.ralrezo.whatsapp.floating.statics.Error(mContext, "ID:NotiHead_giSQL", e);
                        	}
                         }});
                 }else{
                	 mFabList.setFabColor(mContext.getResources().getColor(R.color.mt_teal));
                     mFabList.setFabDrawable(mContext.getResources().getDrawable(R.drawable.mt_refresh_head));
                     mFabList.setOnClickListener(new View.OnClickListener() {

                         @Override
                         public void onClick(View v) {
                        	 // Refresh reloads with the current limit.
                        	 prcChats(goListChats, mContext, gsKey);
                         }});
                 }
             }
				
             });
	}
	
	/**
	 * FUNCION PARA OBTENER LA POSICION EN EL VECTOR DEL NOMBRE DEL USUARIO
	 * @param vsKeyUserGroup Key del usuario
	 * @return retorna la posicion en el vector del usuario
	 */
	protected int fnciUserKey(String vsKeyUserGroup) {
		// Linear search by sender key. A new sender is appended with its name from Chats and its
		// index as color, and the returned size - 1 is the new entry's index when the add
		// succeeds. Errors are logged, not thrown.
		try {
			for(int x = 0; x < goGroup.size(); x++){
				if (goGroup.get(x).getKey().equals(vsKeyUserGroup)){
					return x;
				}
			}
			ContactGroup user = new  ContactGroup();
			
			user.setKey(vsKeyUserGroup);
			user.setName(Chats.fncsWhatsName(vsKeyUserGroup)); // Nombre del usuario en el grupo
			// Color starts as the entry's index, e.g. the third sender added gets 2.
			user.setColor(goGroup.size());
			goGroup.add(user);
		} catch (Exception e) {
			com.ralrezo.whatsapp.floating.statics.Error.prcLog(e,"Error_fnciUserKey_NotiHead", mContext);
		}
			
		return goGroup.size() - 1;
	}
	
	/**
	 * FUNCION PARA AGREGAR UN NUEVO MENSAJE PERTENECIENTE AL USUARIO QUE HACE EL MOSTRADO EL LISTVIEW QUICK REPLY
	 * @param voAux SE OBTIENE EL OBJETO CON LOS DATOS NECESARIOS
	 */
	public void prcNotificacion(final NewMsg voAux){
		 // The row is built in the same 12-column order as prcGetLista and inserted at position 0,
		 // the newest end of the list. goAdapter must exist, or this throws NullPointerException.
		 goAdapter.insert(new String[] { voAux.getKey_from_me(), voAux.getMsg(), voAux.getTimestamp(), 
	    			voAux.getMedia_url(),voAux.getMedia_mime_type(),
	    			voAux.getMedia_wa_type(), voAux.getMedia_size(), voAux.getMedia_name(), 
	    			voAux.getLatitude(), voAux.getLongitude(), voAux.getRemote_resource(), voAux.getStatus() }, 0);
		 // Keeps the adapter notifying its list after each later change.
		 goAdapter.setNotifyOnChange(true);
	}
	
	/**
	 * Opens the popup as a drop-down at the anchor with the heads animation, then posts to handler
	 * so the chat list is built and sized once the window is showing. mDidAction is reset on every
	 * show.
	 */
	public void show (View anchor, final Context goContext) {
		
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
	 * Set listener on window dismissed.
	 * 
	 * @param listener
	 *            Listener
	 */
	public void setOnDismissListener(OnDismissListener listener) {
		mWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Left);
		super.setOnDismissListener(this);

		mDismissListener = listener;
	}

	@Override
	public void onDismiss() {
		// Forwards only when a listener is set and mDidAction is false.
		if (!mDidAction && mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}

	/**
	 * Listener for window dismiss
	 */
	public interface OnDismissListener {
		public abstract void onDismiss();
	}
	
	/**
	 * Listener for item click
	 */
	public interface OnActionItemClickListener {
		public abstract void onItemClick(Notificaciones_Heads notificaciones_Heads, int pos,	int actionId);
	}
	
	
}
