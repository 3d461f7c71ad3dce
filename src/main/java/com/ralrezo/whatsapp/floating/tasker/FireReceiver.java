/*
 * Runs a saved plugin action when the host fires it. The nested plugin bundle replaces the
 * broadcast's extras, and the key under S.FW_TASKER chooses what to do. Image, joke and spinner
 * keys open FW_Intents as a fresh task. Other keys call G or Response helpers, open MainActivity,
 * store an auto-reply text in shared preferences, insert a message or show a chat, or hand a group
 * to Response. Nothing runs unless Ralrezo.isPRO passes, and an unknown key does nothing; the keys
 * and extras are the ones EditActivity writes.
 */
package com.ralrezo.whatsapp.floating.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrezo.whatsapp.floating.FW_Intents;
import com.ralrezo.whatsapp.floating.MainActivity;
import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.Ralrezo;
import com.ralrezo.whatsapp.floating.clases.Response;
import com.ralrezo.whatsapp.floating.statics.Chats;
import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;

public class FireReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	// The host fires the plugin bundle of the action.
    	intent.replaceExtras(intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE"));
    	if (Ralrezo.isPRO(context)) 
    	{
    		// A null or empty key means the bundle carries no action, so the receiver returns with
    		// no effect.
    		String vsTasker = intent.getExtras().getString(S.FW_TASKER);
    		if (vsTasker == null || vsTasker.length() < 1)
    			return;
    		if (vsTasker.equals(S.FW_INTENTS_KEY_JOKE) ||  vsTasker.equals(S.FW_INTENTS_KEY_PHOTO) || vsTasker.equals(S.FW_INTENTS_KEY_IMAGEN))
    		{
    			Intent voIntentImages = new Intent(context, FW_Intents.class);
    			voIntentImages.putExtra(S.FW_INTENTS_KEY, vsTasker);
    			// NEW_TASK is required to start an activity from a receiver context. CLEAR_TASK
    			// also clears any existing task for it before FW_Intents opens.
    			voIntentImages.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			voIntentImages.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    			context.startActivity(voIntentImages);
    		}
    		else if (vsTasker.equals(S.WIDGET_SERVICE))
    		{
    			G.prcshowService(context);
    		}
    		else if (vsTasker.equals(S.WIDGET_MAIN))
    		{
    			Intent voIntent = new Intent( context, MainActivity.class);
                voIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(voIntent);
    		}
    		else if (vsTasker.equals(S.WIDGET_CLEAN))
    		{
    			Response.prcLimpiaNotificacionAll(context);
    			G.Toast(context, context.getString(R.string.chat_clean_notification));
    		}
    		else if (vsTasker.equals(S.WIDGET_WINDOW))
    		{
    			Intent voIntentSpinner = new Intent(context, FW_Intents.class);
    			// The spinner action reuses FW_Intents, passing its own key instead of vsTasker.
    			voIntentSpinner.putExtra(S.FW_INTENTS_KEY, S.FW_INTENTS_KEY_SPINNER);
    			voIntentSpinner.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			voIntentSpinner.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    			context.startActivity(voIntentSpinner);
    		}
    		else if (vsTasker.equals(S.WIDGET_FIX))
    		{
    			G.prcProblems(context);
    			G.Toast(context, context.getString(R.string.Fix_Problems));
    		}
    		else if (vsTasker.equals(S.FW_INTENTS_KEY_PUSHBULLET))
    		{
    			G.prcPushbullet(context);
    		}
    		else if (vsTasker.equals(S.WIDGET_AUTORESPONSE))
    		{
    			G.prcAutoNofication(context);
    		}
			else if (vsTasker.equals(S.FW_INTENTS_KEY_AUTORESPONSE_PRE))
			{
				// The text is stored only when present. The activation flag defaults to false, so
				// a bundle without it updates the reply text but leaves auto-response unchanged.
				if (intent.getExtras().getString(S.FW_AUTORESPONSE_TXT) != null)
				{
					String psText = intent.getExtras().getString(S.FW_AUTORESPONSE_TXT);
					SP.setSharedString(context, S.SHARED_FILE, S.SHARED_KEY_AUTORESPONSE, psText);
					boolean pbActivate = intent.getExtras().getBoolean(S.FW_AUTORESPONSE_BOOL, false);
					if (pbActivate)
					{
						G.prcAutoNofication(context, true);
					}
				}
			}
    		else if (vsTasker.equals(S.FW_INTENTS_KEY_MSG))
    		{
    			// Both text and user must be present, otherwise an error toast is shown. Non-empty
    			// text is inserted as a message for that user; empty text instead shows the chat
    			// through prcVerificaOpcion.
    			if (intent.getExtras().getString(S.FW_INTENTS_KEY_MSG_TXT) != null && intent.getExtras().getString(S.FW_INTENTS_KEY_MSG_USR) != null) 
    			{
    				if( intent.getExtras().getString(S.FW_INTENTS_KEY_MSG_TXT).length() > 0)
    					Response.prcInsertMensaje(intent.getExtras().getString(S.FW_INTENTS_KEY_MSG_USR), intent.getExtras().getString(S.FW_INTENTS_KEY_MSG_TXT), context, true);
    				else
    					prcVerificaOpcion(intent.getExtras().getString(S.FW_INTENTS_KEY_MSG_USR), intent.getExtras().getString(S.FW_INTENTS_KEY_MSG_NAME), 
    							intent.getExtras().getString(S.FW_INTENTS_KEY_MSG_IMG), context);
    			}
    			else
    				G.Toast(context, "Error");
    		}   
    		else if (vsTasker.equals(S.FW_INTENTS_KEY_MSG_GROUP))
    		{
    			String psGroup = intent.getExtras().getString(S.FW_INTENTS_KEY_MSG_GROUP, null);
    			// Both a missing group and the literal string "null" are skipped.
    			if (psGroup != null && !psGroup.equals("null"))
    			{
    				Response.prcGroup(psGroup, context);
    			}
    		}
    	}
    }


	/**
	 * Reads the setting stored under R.string.setting_key_message, empty if unset, and passes it
	 * with the contact's key, name and image to Chats.prcMostrar.
	 */
	private void prcVerificaOpcion(String psKey, String psName, String psImagen, Context poContext) {
		String psOpcion =  SP.getSharedStringDefault(poContext, poContext
				.getString(R.string.setting_key_message), "");
		Chats.prcMostrar(poContext, psKey, psName, psOpcion);
		
	}
}
