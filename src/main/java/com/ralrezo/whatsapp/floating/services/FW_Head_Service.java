/*
 * Runs a draggable image overlay, shown over other apps while the service lives, that opens a
 * quick action menu. onCreate builds the overlay window through prcFlotante. Its touch listener
 * drags the image, and a release in the lower 40% of the screen either minimizes it to a
 * notification or stops the service. A tap opens the full menu when Ralrezo.isPRO is true and a
 * shorter menu otherwise. Each menu item starts an activity, shows a contact or group list, or
 * runs a helper. prcClose stops the service, and onDestroy then removes the overlay from the
 * window manager.
 */
package com.ralrezo.whatsapp.floating.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrezo.whatsapp.floating.FW_Group;
import com.ralrezo.whatsapp.floating.FW_Intents;
import com.ralrezo.whatsapp.floating.MainActivity;
import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.ActionItem;
import com.ralrezo.whatsapp.floating.clases.Ralrezo;
import com.ralrezo.whatsapp.floating.clases.MenuPrincipal;
import com.ralrezo.whatsapp.floating.clases.Menu_List;
import com.ralrezo.whatsapp.floating.clases.Response;
import com.ralrezo.whatsapp.floating.statics.Chats;
import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.S;

import java.util.List;

public class FW_Head_Service extends Service  {

	 /**
	  * Static, so every instance shares it. onCreate replaces it, and onDestroy removes whichever
	  * view it holds.
	  */
	 private static ImageView goHeadRalrezo;
	 /**
	  * Used to add and move the overlay, and for the anchor windows in prcShowList.
	  */
	 private WindowManager goWindowManager;
	 /**
	  * Set to the overlay's layout params on each touch. ACTION_MOVE edits it in place before
	  * calling updateViewLayout.
	  */
	 private LayoutParams paramsF;
	 
	 /**
	  * Window position and raw touch point saved on ACTION_DOWN. Each move adds the finger's
	  * offset from the saved point to the saved position.
	  */
	 private int initialX;
	 private int initialY;
	 private float initialTouchX;
	 private float initialTouchY;
	 long lastPressTime;
	 
	 /**
	  * Set by onClick. It is read 200 ms after ACTION_DOWN to tell a tap from a press that should
	  * show the minimize and close toast.
	  */
	 private boolean gbClick = false;
	 boolean gbTransparent = false;
	 
	 @Override
	    public IBinder onBind(Intent intent) {
	        // Not used
	        return null;
	    }

	    @Override
	    public void onCreate() {
	        super.onCreate();

	        prcFlotante();
	    }
	    
	    /**
	     * Shows the image at S.PATH_WA_IMG_ME, cropped. Any exception while decoding or cropping
	     * falls back to the bundled service icon.
	     */
	    private void prcSetImagen(){
	    	
	    	try {
				goHeadRalrezo.setImageBitmap(G.getCroppedBitmap(BitmapFactory.decodeFile(S.PATH_WA_IMG_ME))); 
			} catch (Exception e) {
				goHeadRalrezo.setImageResource(R.drawable.fw_service_icon); 
			}
	    	
	    }
	    
	    /**
	     * Creates the overlay view, adds it to the window manager, then attaches the listeners.
	     * The view has to be added first, because the touch handler moves it with
	     * updateViewLayout, which needs an attached view.
	     */
	    private void prcFlotante() {
	    	
	     //window manager
	     goWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
	     
	   //our chathead
	     goHeadRalrezo = new ImageView(this);
	     prcSetImagen();


	    //params
	     final LayoutParams voParamas = new LayoutParams(
	    	 LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
	    	 LayoutParams.TYPE_PHONE, LayoutParams.FLAG_NOT_FOCUSABLE,
	       PixelFormat.TRANSLUCENT);


	     // TYPE_PHONE draws over other apps, and FLAG_NOT_FOCUSABLE keeps key input with the
	     // window below. The overlay starts 300 px below the top edge.
	     voParamas.gravity = Gravity.TOP;
	     voParamas.x = 0;
	     voParamas.y = 300;
	     
	     // Width and height take the same size, so the overlay is square.
	     int viSize = G.getSizeHead(getApplicationContext());
	     voParamas.height = viSize;
	     voParamas.width = viSize;

	     goWindowManager.addView(goHeadRalrezo, voParamas);


	     // An exception while registering listeners is only logged; the overlay stays on screen
	     // because it was already added.
	     try {
		     goHeadRalrezo.setOnTouchListener(new View.OnTouchListener() {
		    	 @SuppressLint("ClickableViewAccessibility")
		    	 public boolean onTouch(View v, MotionEvent event) {    
		    		 // paramsF and voParamas are the same object, so moves made through paramsF
		    		 // are what ACTION_UP later reads as voParamas.y.
		    		 paramsF = voParamas;
		    		 switch (event.getAction()) {
		    		 case MotionEvent.ACTION_DOWN:
		    		        lastPressTime = System.currentTimeMillis();

	    		            initialX = paramsF.x;
	    		            initialY = paramsF.y;
	    		            initialTouchX = event.getRawX();
	    		            initialTouchY = event.getRawY();
			    		    
					    		     // After 200 ms this shows the toast with the minimize and
					    		     // close strings and icons, unless onClick has set gbClick in
					    		     // the meantime. In that case it only resets the flag for the
					    		     // next press.
					    		     new Handler().postDelayed(new Runnable(){
					    		       public void run() {
			    		        		 
			    		        		 if(gbClick) { gbClick = false; } else {
					    		        	 
			    		        			 G.ToastClean(getApplicationContext(),
			    		        					 getResources().getString(R.string.G_Service_menu_minimize),
					    		    				 R.drawable.toast_minimizar,
					    		    				 getResources().getString(R.string.G_Service_menu_close),
			    		        			 R.drawable.toast_delete);
			    		        		 }
					    		        
					    		       }
					    		    }, 200);     
			    		    
	    		            break;
	    		        case MotionEvent.ACTION_UP:
	    		        	
	    		        	// The height is checked on the window's y, and the side on the
	    		        	// finger's raw x. For example, on a 1080x1920 screen a y above 1152
	    		        	// counts; then a raw x of 540 or less minimizes and stops, and a
	    		        	// larger x only stops.
	    		        	DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
	    		        	
	    		        	if(voParamas.y > (metrics.heightPixels * .60 )) {
	    		        	
		    		        	if( event.getRawX() <= (metrics.widthPixels / 2) ) { //Minimizar
		    		        		
		    		        		// The notification is posted before stopping, so tapping it
		    		        		// can start this service again.
		    		        		prcMinimizar();
		    		        		prcClose();
		    		        		
		    		        	} else { //Cerrar
		    		        		
		    		        		prcClose();
		    		        		
		    		        	}
	    		        	
	    		        	}
	    		        	
	    		            break;
	    		        case MotionEvent.ACTION_MOVE:
	    		            // For example, an overlay at x 0 dragged from raw x 100 to 250 moves
	    		            // to x 150.
	    		            paramsF.x = initialX + (int) (event.getRawX() - initialTouchX);
	    		            paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);
	    		            goWindowManager.updateViewLayout(goHeadRalrezo, paramsF);
	    		            break;
	    		        }
	    		    // Returning false lets the view's own handling still fire the click and
	    		    // long-click listeners.
	    		    return false;
	    		    }
	    		});

				goHeadRalrezo.setOnClickListener(new View.OnClickListener() {
	    		  @Override
	    		    public void onClick(View v) {

	    		    	try {
	    		    		
	    		    		gbClick = true;
	    		    		
	    		    		// Ralrezo.isPRO picks the thirteen-item menu or the three-item menu.
	    		    		if(Ralrezo.isPRO(getApplicationContext())) {
	    		    		
		    		    		prcMenuPrincipal();
		    		    		
	    		    		} else {
	    		    			
	    		    			prcMenuFree();
	    		    		}
	    		    		
	    		    	} catch(Exception e) { 
	    		    		
	    		    		// Logs the failure under the top stack frame's class and method, then
	    		    		// shows an error toast and stops the service.
	    		    		new com.ralrezo.whatsapp.floating.statics.Error( getApplicationContext(),
	    		    				e.getStackTrace()[0].getClassName() + "-" + e.getStackTrace()[0].getMethodName(), e);
	    		    		
	    		    		G.Toast(getApplicationContext(), "Error");
	    		    		prcClose();
	    		    		
	    		    	}
	    		    	
	    		    }
				  });
			     
				 goHeadRalrezo.setOnLongClickListener(new View.OnLongClickListener() {
				        @Override
				        public boolean onLongClick(View v) {
				        	// Returning true consumes a long press, so no click, and therefore no
				        	// menu, follows it.
				        	return true;
				        }
				    });
				 

		     } catch(Exception e) {
			    	
			    	new com.ralrezo.whatsapp.floating.statics.Error( getApplicationContext(),
		    				e.getStackTrace()[0].getClassName() + "-" + e.getStackTrace()[0].getMethodName(), e);
			    }

	    }
	    
	    /**
	     * Action ids 0 and 1 open the list with pbAll false or true and isPRO false. The main
	     * item's id of -1 falls to default and opens MainActivity.
	     */
	    protected void prcMenuFree() {

	    	ActionItem voMain = new ActionItem(-1, "", getResources().getDrawable(R.drawable.mt_mul_main));
	    	ActionItem voChats = new ActionItem(0, "", getResources().getDrawable(R.drawable.mt_mul_add));
	    	ActionItem voContacts = new ActionItem(1, "", getResources().getDrawable(R.drawable.person_all_white));
	    	
	    	final MenuPrincipal mQuickAction 	= new MenuPrincipal(getApplicationContext());
	    	
	    	mQuickAction.addActionItem(voChats);
	    	mQuickAction.addActionItem(voContacts);
	    	mQuickAction.addActionItem(voMain);
	    	
	    	mQuickAction.setOnActionItemClickListener(new MenuPrincipal.OnActionItemClickListener() {
			@Override
	    	public void onItemClick(MenuPrincipal source, int pos, int actionId) {
	    		
	    		switch (actionId) {
	    		
	    		case 0:
	    			prcShowList(false, false);
	    			break;
	    		case 1:
	    			prcShowList(true, false);
	    			break;
	    		default:
	    			
	    			
	    			// NEW_TASK is needed to start an activity from a service context.
	    			startActivity(new Intent( getApplicationContext(), MainActivity.class)
	    			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	    			
	    			break;
	    		}
	    	}
	    		});
	    	
	    	// The menu is anchored to the overlay image.
	    	mQuickAction.show(goHeadRalrezo,getApplicationContext());
	    	
}
	    /**
	     * Stopping this service runs onDestroy, which removes the overlay.
	     */
	    protected void prcClose() {
	    	
	    	stopService( new Intent( getApplicationContext(), FW_Head_Service.class) ); 
	    	
	    }
	    
	    /**
	     * Same pattern as prcMenuFree, with ids 2 to 11 added. Each id from 0 to 11 maps to one
	     * case below, and the main item's -1 reaches default.
	     */
	    protected void prcMenuPrincipal() {

	    	ActionItem voMain = new ActionItem(-1, "", getResources().getDrawable(R.drawable.mt_mul_main));
	    	ActionItem voChats = new ActionItem(0, "", getResources().getDrawable(R.drawable.mt_mul_add));
	    	ActionItem voContacts = new ActionItem(1, "", getResources().getDrawable(R.drawable.person_all_white));
	    	ActionItem voFoto = new ActionItem(2, "", getResources().getDrawable(R.drawable.mt_mul_camera));
	    	ActionItem voImagen = new ActionItem(3, "", getResources().getDrawable(R.drawable.mt_mul_gallery));
	    	ActionItem voLimpiar = new ActionItem(4, "", getResources().getDrawable(R.drawable.mt_mul_clean));
	    	ActionItem voGPS = new ActionItem(5, "", getResources().getDrawable(R.drawable.mt_mul_maps));
	    	ActionItem voSpinner = new ActionItem(6, "", getResources().getDrawable(R.drawable.mt_mul_spinner));
            ActionItem voReply = new ActionItem(7, "", getResources().getDrawable(R.drawable.mt_mul_reply));
            ActionItem voReplyDialog = new ActionItem(8, "", getResources().getDrawable(R.drawable.mt_mul_reply_dialog));
            ActionItem voGroup = new ActionItem(9, "", getResources().getDrawable(R.drawable.mt_mul_group));
            ActionItem voJoke = new ActionItem(10, "", getResources().getDrawable(R.drawable.mt_mul_joke));
		    ActionItem voPushbullet = new ActionItem(11, "", getResources().getDrawable(R.drawable.mt_mul_pushbullet));
	    	
	    	final MenuPrincipal mQuickAction 	= new MenuPrincipal(getApplicationContext());
	    	
	    	mQuickAction.addActionItem(voChats);
	    	mQuickAction.addActionItem(voContacts);
	    	mQuickAction.addActionItem(voFoto);
	    	mQuickAction.addActionItem(voImagen);
	    	mQuickAction.addActionItem(voLimpiar);
	    	mQuickAction.addActionItem(voGPS);
	    	
	    	mQuickAction.addActionItem(voSpinner);
        	mQuickAction.addActionItem(voReply);
            mQuickAction.addActionItem(voReplyDialog);
            mQuickAction.addActionItem(voGroup);
            mQuickAction.addActionItem(voJoke);
		    mQuickAction.addActionItem(voPushbullet);
	    	mQuickAction.addActionItem(voMain);
	    	
	    	mQuickAction.setOnActionItemClickListener(new MenuPrincipal.OnActionItemClickListener() {
			@Override
	    	public void onItemClick(MenuPrincipal source, int pos, int actionId) {
	    		
	    		switch (actionId) {
	    		
	    		case 0:
	    			// isPRO is passed as true here, unlike in the free menu.
	    			prcShowList(false, true);
	    			break;
	    		case 1:
	    			prcShowList(true, true);
	    			break;
	    		case 2:
	    			prcIntent(S.FW_INTENTS_KEY_PHOTO);
	    			break;
	    		case 3:
	    			prcIntent(S.FW_INTENTS_KEY_IMAGEN);
	    			break;
	    		case 4:
	    			Response.prcLimpiaNotificacionAll(getApplicationContext());
	    			G.Toast(getApplicationContext(), getApplicationContext().getString(R.string.chat_clean_notification));
	    			
	    			break;
	    		case 5:
	    			prcIntent(S.FW_INTENTS_KEY_GPS);
	    			
	    			break;
	    		case 6:
	    			prcIntent(S.FW_INTENTS_KEY_SPINNER);
	    			
	    			break;
                case 7:
                    G.prcAutoNofication(getApplicationContext());
                    break;
                case 8:
                    prcIntent(S.FW_INTENTS_KEY_AUTORESPONSE_DIALOG);
                    break;
                case 9:
                    // The group list is anchored to the overlay image.
                    prcListGroups(goHeadRalrezo);
                    break;
                case 10:
                    prcIntent(S.FW_INTENTS_KEY_JOKE);
                    break;
		    	case 11:
					G.prcPushbullet(getApplicationContext());
		    	break;

	    		default:
	    			
                    startActivity(new Intent( getApplicationContext(), MainActivity.class)
	    			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
	    		}
	    	}
	    		});
	    	
	    	mQuickAction.show(goHeadRalrezo,getApplicationContext());
	    	
	    }
	    
	    /**
	     * Adds an empty, untouchable image window at the top-left as an anchor for the list popup,
	     * and removes it when the popup closes. pbAll and isPRO go straight to Menu_List.
	     */
	    protected void prcShowList(final boolean pbAll, final boolean isPRO) {

			final LayoutParams voParamas = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					LayoutParams.TYPE_PHONE,
					LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);

			voParamas.gravity = Gravity.TOP | Gravity.LEFT;

			final ImageView voIMG = new ImageView(this);
			goWindowManager.addView(voIMG, voParamas);
			
			
			// Posted so the popup is built after the current call returns, with the anchor already
			// added.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					final Menu_List voMenu = new Menu_List(getApplicationContext(), pbAll, isPRO);
					voMenu.show(voIMG, getApplicationContext(), voIMG);
					
					voMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							
							// A non-null tag is cast to String[], and its first two entries go to
							// Chats.prcShowPopup. With no tag, dismissing only removes the anchor.
							if(voIMG.getTag() != null) {
								String[] psContact = (String[]) voIMG.getTag();
								Chats.prcShowPopup(getApplicationContext(), psContact[0], psContact[1]);
							}
							// Pairs with the addView above, so each call leaves no extra window
							// behind.
							goWindowManager.removeView(voIMG);
	
						}
						
					});
				}

			});

		}
	    
	    /**
	     * Opens FW_Intents with psIntent under the key extra. CLEAR_TASK together with NEW_TASK
	     * starts it in a fresh task, clearing any earlier one.
	     */
	    protected void prcIntent(String psIntent) {

			Intent voIntentImages = new Intent(getApplicationContext(), FW_Intents.class);
			voIntentImages.putExtra(S.FW_INTENTS_KEY, psIntent);
			voIntentImages.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).	addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);              
			startActivity(voIntentImages);

	    }
	    
	    /**
	     * Shows group names in a modal popup under the anchor. Picking a row opens FW_Group with
	     * that row's text.
	     */
	    protected void prcListGroups(ImageView anchorView) {

	        try {

	            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

	            final ListPopupWindow popup = new ListPopupWindow(this);
	            popup.setAnchorView(anchorView);

	            popup.setBackgroundDrawable(getResources().getDrawable( R.drawable.list_widget_transparent));
	            popup.setModal(true);
	            // For example, a 1080 px wide display gives a 900 px popup.
	            popup.setWidth((int) (display.getWidth() / 1.2));

	            final List<String> vsLista = FW_Group.fncoListGroups(getApplicationContext());
				// The new-object label is inserted at index 0, so group names start at row 1.
				// Picking row 0 sends that label as the group name.
				vsLista.add(0, getString(R.string.new_object));

	            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list , R.id.simple_list_text, vsLista) {
	                public View getView(int position, View convertView, ViewGroup parent) {

	                    View view = super.getView(position, convertView, parent);
	                    TextView txtName = (TextView) view.findViewById(R.id.simple_list_text);
	                    txtName.setBackground(getResources().getDrawable( R.drawable.list_selector));
	                    txtName.setText(vsLista.get(position).toString());
	                    txtName.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
	                    txtName.setTextColor(Color.BLACK);
	                    return view;
	                }
	            };

	            popup.setAdapter(adapter);
	            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                @Override
	                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                    
	                    Intent voGroup = new Intent( getApplicationContext(), FW_Group.class);
	                    voGroup.putExtra( FW_Group.ID, FW_Group.ID_MAIN);
	                    voGroup.putExtra(S.FW_INTENTS_KEY_MSG_GROUP, vsLista.get(position).toString());
	                    voGroup.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	                    voGroup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	                    startActivity(voGroup);
	                    popup.dismiss();
	                }
	            });

	            popup.show();
	        } catch (Exception e) {
	            // Failures only print a stack trace, and no popup appears.
	            e.printStackTrace();
	        }
	    }

	    /**
	     * Posts an ongoing, minimum-priority notification whose tap starts this service again
	     * through PendingIntent.getService, so onCreate rebuilds the overlay. Auto-cancel clears
	     * the notification on that tap.
	     */
	    protected void prcMinimizar() {

	    	Intent intent = new Intent(getApplicationContext(), FW_Head_Service.class);
	        PendingIntent pIntent = PendingIntent.getService(this, 0, intent, 0);
	    	
	        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
	                .setSmallIcon(R.drawable.mt_mul_main)
	                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.fw_service_icon))
	                .setContentTitle(getString(R.string.app_name))
	                .setContentText(getString(R.string.click_restore))
	                .setContentIntent(pIntent)
	                .setAutoCancel(true)	
	                
	                .setOngoing(true)
	                .setPriority(Notification.PRIORITY_MIN)
	                .setTicker(getString(R.string.app_name));
	        
	        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        // A fixed id, so repeated minimizes replace one notification instead of stacking.
	        mNotificationManager.notify(S.NOTIFY_SERVICE, mBuilder.build());
	        
	    }
	 
	    /**
	     * Removing the view here takes the overlay off screen after prcClose or any other stop.
	     */
	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        // goHeadRalrezo is static, so the check covers a destroy before onCreate set it.
	        if (goHeadRalrezo != null) goWindowManager.removeView(goHeadRalrezo);
	    }

}
