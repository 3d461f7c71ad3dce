/*
 * Checks that LinkifyNewTask turns the web address in a TextView inside a showing PopupWindow into
 * exactly one URLSpan. Clicking that span must start a view intent flagged for a new task and
 * dismiss the popup. The popup is shown before links are added, so the closing isShowing check
 * proves that the click closed it.
 */
package com.ralrezo.whatsapp.floating.clases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinkifyNewTaskTest {

	@Test
	public void aTappedLinkOpensInANewTaskAndClosesThePopup() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextView text = new TextView(activity);
		text.setText("see www.example.com soon");
		PopupWindow window = new PopupWindow(text, 200, 100);
		window.showAsDropDown(activity.findViewById(android.R.id.content));

		assertTrue(LinkifyNewTask.addLinks(text, Linkify.WEB_URLS, window));
		URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
		assertEquals(1, links.length);
		// The click goes straight to the span with the TextView as its widget, the same call a tap
		// on the link would make.
		links[0].onClick(text);

		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Linkify puts http in front of an address written without a scheme, so the intent data
		// carries it even though the text does not.
		assertEquals("http://www.example.com", view.getDataString());
		// Only the NEW_TASK bit is tested, so other flags may be set alongside it.
		assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(window.isShowing());
	}
}
