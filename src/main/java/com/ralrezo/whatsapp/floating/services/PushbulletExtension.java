/*
 * Handles Pushbullet messaging-extension callbacks. An incoming message is routed to
 * PushCommands.prcCommands when it arrives in the conversation named after the app or starts with
 * "//". Any other message is passed to Response.prcInsertMensaje with false. Dismissing any
 * conversation other than the app's own clears its notification.
 */
package com.ralrezo.whatsapp.floating.services;

import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.Response;
import com.ralrezo.whatsapp.floating.statics.PushCommands;
import com.pushbullet.android.extension.MessagingExtension;

public class PushbulletExtension extends MessagingExtension
{
	@Override
	protected void onMessageReceived(String conversationIden, String message)
	{
		// Example: "//x" sent in any chat is treated as a command, while in the app-named
		// conversation every message is.
		if(conversationIden.equals(getString(R.string.app_name)))
			PushCommands.prcCommands(getApplicationContext(), message, conversationIden);
		else if(message.startsWith("//"))
			PushCommands.prcCommands(getApplicationContext(), message, conversationIden);
		else
			Response.prcInsertMensaje(conversationIden, message, getApplicationContext(), false);
	}
	@Override
	protected void onConversationDismissed(String conversationIden)
	{
		// The app-named conversation is skipped because it was never passed to the insert path.
		if(!conversationIden.equals(getString(R.string.app_name)))
			Response.prcLimpiaNotificacion(conversationIden, getApplicationContext());
	}
}
