/*
 * Checks that MenuPrincipal, shown over an activity's content view, reports a tap on one of its
 * icons to the registered listener and then dismisses itself. The listener gets the icon's
 * position and its ActionItem id. Items with ids 7 and 9 are added, so a tap on the second child
 * of the tracks container must report position 1 and id 9.
 */
package com.ralrezo.whatsapp.floating.clases;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.ralrezo.whatsapp.floating.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuPrincipalTest {

	@Test
	public void aTapOnAnIconReportsItsActionAndClosesTheMenu() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Holds the position and the action id from the callback, in an array because the
		// anonymous listener can only capture a final local.
		final int[] tapped = new int[2];
		MenuPrincipal menu = new MenuPrincipal(activity);
		menu.addActionItem(new ActionItem(7, "Chats", new ColorDrawable()));
		menu.addActionItem(new ActionItem(9, "Close", new ColorDrawable()));
		menu.setOnActionItemClickListener(new MenuPrincipal.OnActionItemClickListener() {
			@Override
			public void onItemClick(MenuPrincipal source, int pos, int actionId) {
				tapped[0] = pos;
				tapped[1] = actionId;
			}
		});
		menu.show(activity.findViewById(android.R.id.content), activity);
		assertTrue(menu.isShowing());

		((ViewGroup) menu.mRootView.findViewById(R.id.tracks)).getChildAt(1).performClick();

		// The position comes from the child's index and the id from its ActionItem, so {1, 9}
		// shows both were taken from the second item.
		assertArrayEquals(new int[] { 1, 9 }, tapped);
		assertFalse(menu.isShowing());
	}
}
