/*
 * Robolectric tests that drive the general settings screen and its sub-screens by tapping list
 * rows the way a user would. Each test builds a PreferenceActivity with setup(). The click helper
 * then finds the preference by key in the list adapter and fires the ListView item click, so the
 * screen's own click handling runs. Results are read from started intents, from the latest dialog
 * and from stored preferences. The help screen tests reuse click, which is package-visible for
 * that reason.
 */
package com.ralrezo.whatsapp.floating.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FW_Settings_GeneralTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void showsTheTitlesOfItsPreferencesFromTheResources() {
		// setup() runs the whole create-to-resume sequence. The decor view is then measured and
		// laid out at a fixed 480x800, because a ListView creates its row views only during
		// layout; without this there would be no row TextViews to collect.
		View root = Robolectric.buildActivity(FW_Settings_General.class).setup().get().getWindow().getDecorView();
		// Idling first lets anything posted to the main looper run, such as the binding of the
		// preference list, before the view tree is measured.
		ShadowLooper.idleMainLooper();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);

		List<String> texts = new ArrayList<>();
		collect(root, texts);
		// Each title must be the text of at least one TextView. The failure message lists every
		// collected text so a missing title can be compared with what was actually shown.
		for (int title : new int[] { R.string.title_settings_general, R.string.title_settings_head,
				R.string.title_settings_tone, R.string.title_settings_gps, R.string.title_settings_reply,
				R.string.title_settings_security })
			assertTrue(texts + " lacks " + app.getString(title), texts.contains(app.getString(title)));
	}

	@Test
	public void eachEntryOpensItsScreenAndMainStoresHowChatsOpen() {
		PreferenceActivity general = Robolectric.buildActivity(FW_Settings_General.class).setup().get();
		// keys and screens are parallel arrays: clicking keys[i] must start screens[i].
		String[] keys = { "general", "head", "tone", "gps", "reply", "security" };
		Class<?>[] screens = { FW_Settings_Main.class, FW_Settings_Heads.class, FW_Settings_Tone.class,
				FW_Settings_Maps.class, FW_Settings_Reply.class, FW_Settings_Security.class };
		Intent main = null;
		for (int i = 0; i < keys.length; i++) {
			click(general, keys[i]);
			// getNextStartedActivity removes the intent from the queue, so each pass sees only the
			// intent started by its own click.
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Each started screen is built with its own intent so it must set up without throwing.
			// The first intent is kept so the main screen can be rebuilt below.
			Robolectric.buildActivity(screens[i].asSubclass(PreferenceActivity.class), started).setup();
			if (i == 0)
				main = started;
		}

		PreferenceActivity settings = Robolectric.buildActivity(FW_Settings_Main.class, main).setup().get();
		click(settings, app.getString(R.string.setting_key_message));
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.dialog_list);
		assertEquals(app.getString(R.string.shortcut_id),
				((TextView) dialog.findViewById(R.id.dialog_txt_tt)).getText().toString());
		// The choice is made through the row view's own click listener, built fresh by getView,
		// not through the ListView's item click. Row 1 must store the chat_id_head string under
		// setting_key_message and close the dialog.
		list.getAdapter().getView(1, null, list).performClick();

		assertEquals(app.getString(R.string.chat_id_head), PreferenceManager.getDefaultSharedPreferences(app)
				.getString(app.getString(R.string.setting_key_message), null));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void headsSlidersKeepTheHeadSizeAndABubbleAlpha() {
		PreferenceActivity heads = Robolectric.buildActivity(FW_Settings_Heads.class).setup().get();
		// The size is read before the dialog opens; release(-1) lets go without moving the slider,
		// so the stored size must come back unchanged.
		int size = G.getSizeHead(app);
		click(heads, "head_size");
		release(-1);
		assertEquals(size, G.getSizeHead(app));

		click(heads, "head_alpha");
		// SeekBar.setProgress clamps Integer.MAX_VALUE to the bar's maximum, so the slider is let
		// go at its top. The stored alpha must then fall in the range 201 to 255.
		release(Integer.MAX_VALUE);
		int alpha = SP.getSharedInt(app, S.SHARED_FILE_SETTINGS, "list_alpha", 0);
		assertTrue(alpha + " is no alpha", alpha > 200 && alpha <= 255);
	}

	/** Lets go of the open dialog's slider, moved to piProgress first unless it is negative. */
	private static void release(int piProgress) {
		// The latest dialog is the one opened by the preceding click. The listener is called
		// through the shadow because Robolectric does not simulate a drag.
		SeekBar seek = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_head_seek);
		if (piProgress >= 0)
			seek.setProgress(piProgress);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
	}

	/** Taps the row of that preference in the screen's list, as a user would. */
	static void click(PreferenceActivity poActivity, String psKey) {
		// Idling makes sure the preference list is bound before its adapter is read.
		ShadowLooper.idleMainLooper();
		ListView list = poActivity.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Items that are not Preferences are skipped, and the first key that matches wins.
			if (item instanceof Preference && psKey.equals(((Preference) item).getKey())) {
				// A null view is enough here because the ListView's item click listener dispatches
				// by position. Both position and id are passed as i.
				list.performItemClick(null, i, i);
				return;
			}
		}
		// A key with no row fails the test instead of passing silently.
		throw new AssertionError("no preference " + psKey);
	}

	/**
	 * Texts are collected depth-first, with each parent added before its children.
	 */
	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
