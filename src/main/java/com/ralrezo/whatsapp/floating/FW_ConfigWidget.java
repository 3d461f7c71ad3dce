package com.ralrezo.whatsapp.floating;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ralrezo.whatsapp.floating.clases.Ralrezo;
import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;
import com.ralrezo.whatsapp.floating.statics.W;

import java.util.LinkedList;

/**
 * <b>Widget Configuration Activity</b>
 * Configuration Activity for App Widgets.<br>
 * Allows the user to select a shortcut. This shortcut can be a whatsApp screen,
 * preload the service, open spinner, take photo, etc ...<br>
 * After widget set, the widget created has an action programmed and can be used
 * from the home screen.<br>
 * 
 */
public class FW_ConfigWidget extends Activity {

	/**
	 * Build the Activity and display GUI.<br>
	 * <b>Defaults:</b><br>
	 * <br>
	 * 1) Set GUI.<br>
	 * 2) Apply KitKat status bar handling.<br>
	 * <br>
	 * Calls {@link #prcInsertWidget(int, String)}.<br>
	 * Calls {@link #prcIDWidget(Context, String, RemoteViews)}.<br>
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shortcuts);

		// Status bar handling on KitKat.
		G.prcKitKat_Activity(this);

		if(!Ralrezo.isPRO(getApplicationContext())){
			G.Toast(getApplicationContext(), getResources().getString(R.string.NO_PRO));
			// finish() only asks for the activity to close, so the rest of onCreate still runs and
			// the list is still built.
			super.finish();
		}

		// Built once and reused for whichever row gets clicked; prcIDWidget sets its image before
		// it is pushed to the widget.
		final RemoteViews goView = new RemoteViews(getPackageName(), R.layout.widget_layout);

		final ListView golstContacts = (ListView) findViewById(R.id.lst_shortcuts);

		/*
		 *  ITEMS
		 *  
		 *  The GUI will have a simple list array. The order matches W.poKeys.
		 */

		final LinkedList<String[]> voMenu = new LinkedList<String[]>();

		voMenu.add(new String[]{getString(R.string.app_name)});
		voMenu.add(new String[]{getString(R.string.service)});
		voMenu.add(new String[]{getString(R.string.spinner)});
		voMenu.add(new String[]{getString(R.string.Heads_menu_photo)});
		voMenu.add(new String[]{getString(R.string.Heads_menu_picture)});
		voMenu.add(new String[]{getString(R.string.Heads_menu_clean)});
		voMenu.add(new String[]{getString(R.string.autoresponse)});

		/*
		 *  ADAPTER
		 *  
		 *  Here is where we set the images and texts positions.
		 */

		final Context lContext = getApplicationContext();

		/** Image list */
		final int[] myImageList = new int[] { R.drawable.ic_launcher, R.drawable.fw_service, R.drawable.fw_spinner, R.drawable.fw_camera , R.drawable.fw_gallery , R.drawable.fw_clean , R.drawable.fw_reply }; // Here we put the images

		// The String[] rows are not shown through their toString text, because getView below sets
		// the label itself.
		ArrayAdapter<String[]> adapter = new ArrayAdapter<String[]>(lContext ,R.layout.list_item_simple, R.id.txt_menu_rapido, voMenu){

			/*
			 * ALTERED ARRAYADAPTER
			 * 
			 * Overridden getView method so each row shows an icon next to its text.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View view = super.getView(position, convertView, parent);

				// get current item to be displayed
				final String vsName = voMenu.get(position)[0];

				ImageView imgIcon = (ImageView) view.findViewById(R.id.img_menu_rapido);
				// The icon is picked by row position, so myImageList must have the same length and
				// order as voMenu (seven entries each).
				imgIcon.setImageResource(myImageList[position]);

				TextView txtMenu = (TextView) view.findViewById(R.id.txt_menu_rapido);
				// A leading space keeps the label apart from the icon.
				txtMenu.setText(" " + vsName);

				return view;
			}
		};

		golstContacts.setAdapter(adapter);

		golstContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				final AppWidgetManager vAppWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
				// If the extra is absent, the id falls back to INVALID_APPWIDGET_ID. The clicked
				// row position also indexes W.poKeys, so the rows must stay in that array's order.
				final int appWidgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

				// Insert application widget made at SharedPreference.
				prcInsertWidget(appWidgetId, W.poKeys[position]);

				// Set the click action and image for the chosen shortcut.
				goView.setOnClickPendingIntent(R.id.img_widget, prcIDWidget(getApplicationContext(), W.poKeys[position], goView));

				// Apply image view with the choose actions.
				vAppWidgetManager.updateAppWidget(appWidgetId, goView);
				// Returning RESULT_OK with the same widget id tells the host to keep the widget; a
				// different result makes the host drop the widget.
				final Intent resultadoIntent = new Intent();
				resultadoIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				setResult(RESULT_OK, resultadoIntent);

				finish();
			}
		});
	}

	/**
	 * Insert in the shared preferences action Widget.<br>
	 * 
	 * @param id - Pass the action widget id.
	 * @param value - Widget action string.
	 */
	protected void prcInsertWidget(int id,String value){

		// Stored under the widget id as text, for example id 42 becomes key "42", so choosing
		// again for the same widget overwrites the earlier action.
		SP.setSharedString(getApplicationContext(), S.SHARED_FILE_WIDGETS, String.valueOf(id), value);
	}

	/**
	 * Get pending intent and set the widget image depending on the key sent.<br> 
	 * 
	 * <b>Returns and images defaults:</b><br>
	 * FW_WID_MAIN => widget main.<br>
	 * FW_WID_SERVICE => widget service.<br>
	 * FW_WID_WINDOWS => widget window.<br>
	 * FW_WID_PHOTO => widget photo.<br>
	 * FW_WID_IMAGEN => widget imagen.<br>
	 * FW_WID_CLEAN => widget clean memory.<br>
	 * FW_AR => widget Auto-response.<br>
	 * FW_FIX => widget Fixer.<br>
	 * Any other key => null.<br>
	 * 
	 * @param poContext - Application context.
	 * @param psValue - Action key of the widget, one of W.poKeys.
	 * @param poView - Remote views of widget.
	 */
	public static PendingIntent prcIDWidget(Context poContext, String psValue , RemoteViews poView){

		PendingIntent peInten = null;

		// psValue must not be null, because equals is called on it.
		if(psValue.equals(S.SHARED_FILE_WIDGETS_MAIN)){

			Intent ceInten = new Intent(poContext , FW_Receiver.class);
			ceInten.setAction(S.WIDGET_MAIN);
			poView.setImageViewResource(R.id.img_widget , W.WID_SHORTCUTS[0]);
			// The broadcast shortcuts can all use request code 0 because their actions differ, and
			// the action is part of how pending intents are matched.
			peInten = PendingIntent.getBroadcast(poContext, 0 , ceInten , 0);

		}else if(psValue.equals(S.SHARED_FILE_WIDGETS_SERVICE)){

			Intent ceInten = new Intent(poContext , FW_Receiver.class);
			ceInten.setAction(S.WIDGET_SERVICE);
			poView.setImageViewResource(R.id.img_widget , W.WID_SHORTCUTS[1]);
			peInten = PendingIntent.getBroadcast(poContext, 0 , ceInten , 0);

		}else if(psValue.equals(S.SHARED_FILE_WIDGETS_WINDOWS)){

			Intent ceInten = new Intent(poContext , FW_Receiver.class);
			ceInten.setAction(S.WIDGET_WINDOW);
			poView.setImageViewResource(R.id.img_widget , W.WID_SHORTCUTS[2]);
			peInten = PendingIntent.getBroadcast(poContext, 0 , ceInten , 0);

		}else if(psValue.equals(S.SHARED_FILE_WIDGETS_PHOTO)){

			Intent ceInten = new Intent(poContext , FW_Intents.class);
			ceInten.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); 
			ceInten.putExtra(S.FW_INTENTS_KEY , S.FW_INTENTS_KEY_PHOTO);
			poView.setImageViewResource(R.id.img_widget , W.WID_SHORTCUTS[3]);
			peInten =  PendingIntent.getActivity(poContext, 0 , ceInten , 0);

		}else if(psValue.equals(S.SHARED_FILE_WIDGETS_IMAGEN)){

			Intent ceInten = new Intent(poContext , FW_Intents.class);
			ceInten.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); 
			ceInten.putExtra(S.FW_INTENTS_KEY , S.FW_INTENTS_KEY_IMAGEN);
			poView.setImageViewResource(R.id.img_widget , W.WID_SHORTCUTS[4]);
			// Own request code so it doesn't reuse the PHOTO pending intent (extras are not compared).
			peInten =  PendingIntent.getActivity(poContext, 1 , ceInten , 0);

		}else if(psValue.equals(S.SHARED_FILE_WIDGETS_CLEAN)){

			Intent ceInten = new Intent(poContext , FW_Receiver.class);
			ceInten.setAction(S.WIDGET_CLEAN);
			poView.setImageViewResource(R.id.img_widget , W.WID_SHORTCUTS[5]);
			peInten = PendingIntent.getBroadcast(poContext, 0 , ceInten , 0);

		}else if(psValue.equals(S.SHARED_FILE_WIDGETS_AR)){

			Intent ceInten = new Intent(poContext , FW_Receiver.class);
			ceInten.setAction(S.WIDGET_AUTORESPONSE);
			poView.setImageViewResource(R.id.img_widget , W.WID_SHORTCUTS[6]);
			peInten = PendingIntent.getBroadcast(poContext, 0 , ceInten , 0);

		}else if(psValue.equals(S.SHARED_FILE_WIDGETS_FIX)){

			Intent ceInten = new Intent(poContext , FW_Receiver.class);
			ceInten.setAction(S.WIDGET_FIX);
			// Index 7 means W.WID_SHORTCUTS needs at least eight entries, although the menu above
			// lists only seven rows.
			poView.setImageViewResource(R.id.img_widget , W.WID_SHORTCUTS[7]);
			peInten = PendingIntent.getBroadcast(poContext, 0 , ceInten , 0);
		}

		// Null for any key not listed above; in that case the widget image is left unchanged.
		return peInten;
	}
}
