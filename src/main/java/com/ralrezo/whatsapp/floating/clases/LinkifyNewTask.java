/*
 * Finds web, mail and phone links in a TextView as Linkify does, then swaps each URLSpan Linkify
 * made for one whose tap opens the viewer in a new task and closes the given popup. addLinks works
 * on a copy of the text and sets it back only when Linkify found something, and each new span
 * covers the same url and range as the span it replaces.
 */
package com.ralrezo.whatsapp.floating.clases;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Linkify for texts shown in a popup opened from a service: the links are found as Linkify finds
 * them, but a tapped link opens its viewer in a new task (a service has no task of its own) and
 * closes the popup.
 */
public class LinkifyNewTask {

	/**
	 * Returns false and leaves the TextView untouched when piMask finds no link, and true once the
	 * new spans are set.
	 */
	public static boolean addLinks(TextView poText, int piMask, PopupWindow poWindow) {
		Spannable voText = new SpannableString(poText.getText());
		if (!Linkify.addLinks(voText, piMask)) {
			return false;
		}

		ArrayList<LinkSpec> voLinks = new ArrayList<LinkSpec>();
		// getSpans hands back an array, so each span can be removed while walking it. The url and
		// range go into voLinks so that the new span lands on exactly the same characters.
		for (URLSpan voSpan : voText.getSpans(0, voText.length(), URLSpan.class)) {
			LinkSpec voLink = new LinkSpec();
			voLink.url = voSpan.getURL();
			voLink.start = voText.getSpanStart(voSpan);
			voLink.end = voText.getSpanEnd(voSpan);
			voLinks.add(voLink);
			voText.removeSpan(voSpan);
		}
		for (LinkSpec voLink : voLinks) {
			voText.setSpan(new URLSpanNewTask(voLink.url, poWindow), voLink.start, voLink.end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		poText.setText(voText);
		MovementMethod voMethod = poText.getMovementMethod();
		// Without a LinkMovementMethod the spans would be drawn, but taps would never reach
		// onClick. A movement method that is already a LinkMovementMethod is kept, and nothing is
		// set when the view's links are not clickable.
		if (!(voMethod instanceof LinkMovementMethod) && poText.getLinksClickable()) {
			poText.setMovementMethod(LinkMovementMethod.getInstance());
		}
		return true;
	}

	private static class URLSpanNewTask extends URLSpan {
		private final PopupWindow goWindow;

		URLSpanNewTask(String psUrl, PopupWindow poWindow) {
			super(psUrl);
			goWindow = poWindow;
		}

		@Override
		public void onClick(View widget) {
			Context voContext = widget.getContext();
			Intent voIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getURL()));
			// The context of a view in a service's popup is not an activity, and starting an
			// activity from such a context needs FLAG_ACTIVITY_NEW_TASK.
			voIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				voContext.startActivity(voIntent);
			} catch (ActivityNotFoundException e) {
				Log.w("LinkifyNewTask", "No activity for " + getURL());
			}
			// The popup closes even when no app could open the link.
			goWindow.dismiss();
		}
	}
}
