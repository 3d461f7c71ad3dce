/*
 * Robolectric tests for MainActivity, launched in setUp after the message databases are rebuilt.
 * The first test checks that the main list holds 8 entries, that row 1 opens a dialog whose
 * spinner lists contacts, and that row 6 starts FW_Settings_General. The second sets the message
 * setting to chat_id_head, picks a contact from the Contacts button's dialog, and expects FW_Heads
 * to start with that contact's key and name and the dialog to close. users() reads contacts from
 * the Vector that the app keeps in a view's tag rather than from its adapter.
 */
package com.ralrezo.whatsapp.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Spinner;

import com.ralrezo.whatsapp.floating.clases.WhatsUser;
import com.ralrezo.whatsapp.floating.services.FW_Heads;
import com.ralrezo.whatsapp.floating.settings.FW_Settings_General;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String ANA = "34600111222@s.whatsapp.net";
	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Messenger.install();
		// setup() brings the activity to resumed, so the list adapter is filled before any test
		// reads it.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void listsTheActionsAndATapRunsOne() {
		ListView list = (ListView) main.findViewById(R.id.lst_main);
		assertEquals(8, list.getAdapter().getCount());
		assertEquals(app.getString(R.string.spinner), list.getAdapter().getItem(1));

		// The row view may be null here; position and id are passed the same.
		list.performItemClick(null, 1, 1);
		Dialog contact = ShadowDialog.getLatestDialog();
		assertTrue(contact.isShowing());
		// The contacts come from the spinner's tag through users(), not from its adapter.
		assertTrue(users((Spinner) contact.findViewById(R.id.dialog_spinner)).contains(ANA));

		// Row 6 starts an activity instead of opening a dialog; the next started activity is read
		// from the application's shadow.
		list.performItemClick(null, 6, 6);
		assertEquals(FW_Settings_General.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aContactPickedFromTheContactsButtonOpensAsTheSettingSays() {
		// Written to the default preferences before the click, so the contact pick is handled
		// under chat_id_head.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.setting_key_message), app.getString(R.string.chat_id_head)).commit();
		main.findViewById(R.id.btn_Contacts).performClick();
		Dialog contacts = ShadowDialog.getLatestDialog();
		ListView list = (ListView) contacts.findViewById(R.id.dialog_list);
		// The position is looked up by key, so the test does not depend on contact order; a
		// missing key gives -1, and that position is then clicked.
		int ana = users(list).indexOf(ANA);

		list.performItemClick(null, ana, ana);

		Intent head = shadowOf(app).getNextStartedService();
		assertEquals(FW_Heads.class.getName(), head.getComponent().getClassName());
		assertEquals(ANA, head.getStringExtra(FW_Heads.INTENT_KEY));
		assertEquals("Ana Lopez", head.getStringExtra(FW_Heads.INTENT_NAME));
		// Picking a contact also dismisses the contacts dialog.
		assertFalse(contacts.isShowing());
	}

	/** The keys of the contacts a dialog's list holds (the Vector in its tag). */
	@SuppressWarnings("unchecked")
	private static Vector<String> users(android.view.View list) {
		// The tag is cast without a check; a view whose tag is not a Vector of WhatsUser throws
		// ClassCastException.
		Vector<String> keys = new Vector<>();
		for (WhatsUser user : (Vector<WhatsUser>) list.getTag())
			keys.add(user.getKey());
		return keys;
	}
}
