/*
 * Routes three kinds of broadcast through one onReceive: screen-on, boot completion, and the app's
 * widget actions. Each kind is checked in its own if block, not an else-if chain, so every action
 * is tested against all three. Only the widget block also requires Ralrezo.isPRO. Each widget
 * action hands off to G, Response, Chats, MainActivity, FW_Intents or FW_ConfigWidget.
 */
package com.ralrezo.whatsapp.floating;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralrezo.whatsapp.floating.accesibility.FW_Service;
import com.ralrezo.whatsapp.floating.clases.Ralrezo;
import com.ralrezo.whatsapp.floating.clases.Response;
import com.ralrezo.whatsapp.floating.services.FW_Head_Service;
import com.ralrezo.whatsapp.floating.statics.Chats;
import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;

public class FW_Receiver extends BroadcastReceiver {
	String psIntent;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			// Any exception is passed to Error.prcLog and swallowed, so the boot and widget checks
			// below still run.
			try {
				if (SP.getSharedBooleanDefault(context, "audio_accesibilty",
						false)) {
					// The null check comes before isPlaying so the static goRingTone is never read
					// when unset, and stop only runs while it reports playing.
					if (FW_Service.goRingTone != null) {
						if (FW_Service.goRingTone.isPlaying()) {
							FW_Service.goRingTone.stop();
						}
					}
				}
			} catch (Exception e) {
				com.ralrezo.whatsapp.floating.statics.Error.prcLog(e, "FW_RECIVER_onReceive_SCREEN", context);
			}
		}

		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

			// On each boot the FREE_KEY entry is removed, Chats.prcBorrarTodo runs, and the
			// autoresponse and Pushbullet flags are written as false, so none of these states
			// survive a restart.
			SP.removeShared(context, S.SHARED_FILE, S.FREE_KEY);
			Chats.prcBorrarTodo(context);

			SP.setSharedBoolean(context, S.SHARED_FILE,
					S.SHARED_KEY_AUTORESPONSE_BOOLEAN, false);
			SP.setSharedBoolean(context, S.SHARED_FILE,
					S.SHARED_KEY_PUSHBULLET, false);

			SP.removeShared(context, S.SHARED_FILE, "null");
			
			// The reboot setting defaults to true, so the notification appears unless that setting
			// has been stored as false.
			if (SP.getSharedBooleanDefault(context,
					context.getString(R.string.setting_key_reboot), true)) {
				Intent voService = new Intent(context, FW_Head_Service.class);
				PendingIntent voPendService = PendingIntent.getService(context,
						0, voService, 0);

				// setOngoing keeps the notification from being swiped away, while setAutoCancel
				// removes it once tapped, which starts FW_Head_Service.
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						context)
						.setSmallIcon(R.drawable.mt_mul_main)
						.setLargeIcon(
								BitmapFactory.decodeResource(
										context.getResources(),
										R.drawable.fw_service_icon))
						.setContentTitle(context.getString(R.string.app_name))
						.setContentText(
								context.getString(R.string.click_restore))
						.setContentIntent(voPendService).setAutoCancel(true)
						.setOngoing(true).setPriority(NotificationCompat.PRIORITY_MIN)
						.setTicker(context.getString(R.string.app_name));

				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// The id is fixed at NOTIFY_SERVICE, so a later boot notification replaces this one
				// instead of stacking.
				mNotificationManager.notify(S.NOTIFY_SERVICE, mBuilder.build());

			}

		}

		// Without PRO, every action below is ignored, and an action matching none of the branches
		// does nothing.
		if (Ralrezo.isPRO(context)) {

			if (intent.getAction().equals(S.WIDGET_SERVICE)) {
				G.prcshowService(context);
			} else if (intent.getAction().equals(S.WIDGET_MAIN)) {
				Intent voIntent = new Intent(context, MainActivity.class);
				voIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(voIntent);
			} else if (intent.getAction().equals(S.WIDGET_CLEAN)) {
				// With extras present, prcLimpiaNotificacionAll runs only when KEY exists and is
				// not the text "null", since getString returns "null" when KEY is missing. For
				// example, KEY="null" skips the call, yet the toast below still shows.
				if (intent.getExtras() != null) {
					if (!intent.getExtras().getString("KEY", "null")
							.equals("null")) {

						Response.prcLimpiaNotificacionAll(context);
					}

				} else {
					Response.prcLimpiaNotificacionAll(context);
				}

				G.Toast(context, context.getString(R.string.chat_clean_notification));

			} else if (intent.getAction().equals(S.WIDGET_FIX)) {
				G.prcProblems(context);
				G.Toast(context, context.getString(R.string.Fix_Problems));

			} else if (intent.getAction().equals(S.WIDGET_MSG)) {
				// Without extras this action does nothing, and either extra passed on may be null.
				if(intent.getExtras()!=null){
					prcVerificaOpcion(
							intent.getExtras().getString(S.FW_INTENTS_KEY_MSG_USR),
							intent.getExtras().getString(S.FW_INTENTS_KEY_MSG_NAME),
							context);	
				}
				
			} else if (intent.getAction().equals(S.WIDGET_WINDOW)) {
				// NEW_TASK is required when an activity is started from a receiver's context, and
				// CLEAR_TASK makes FW_Intents open in a fresh task.
				context.startActivity(new Intent(context, FW_Intents.class)
						.putExtra(S.FW_INTENTS_KEY, S.FW_INTENTS_KEY_SPINNER)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
			}else if (intent.getAction().equals(S.WIDGET_AUTORESPONSE)) {
				
				G.prcAutoNofication(context);

			}else if (intent.getAction().equals(S.WIDGET_PUSHBULLET)) {
				
				G.prcPushbullet(context);
			}else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
				// Each shortcut widget gets again the views of the action FW_ConfigWidget stored for it.
				for (int viId : intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
					String vsValue = SP.getSharedString(context, S.SHARED_FILE_WIDGETS, String.valueOf(viId), null);
					// Ids with no stored action are skipped, so their widget views are left as
					// they were.
					if (vsValue != null) {
						RemoteViews voView = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
						voView.setOnClickPendingIntent(R.id.img_widget, FW_ConfigWidget.prcIDWidget(context, vsValue, voView));
						AppWidgetManager.getInstance(context).updateAppWidget(viId, voView);
					}
				}
			}

		}
	}

	/**
	 * Reads the widget option from SHARED_FILE_SETTINGS, falling back to the chat_id_popup string.
	 * It passes that option, with the user key and name, to Chats.prcMostrar.
	 */
	private void prcVerificaOpcion(String psKey, String psName,
			Context poContext) {

		String psOpcion = SP.getSharedString(poContext,
				S.SHARED_FILE_SETTINGS,
				poContext.getString(R.string.setting_key_widget),
				poContext.getString(R.string.chat_id_popup));

		Chats.prcMostrar(poContext, psKey, psName, psOpcion);
	}
}
