/*
 * Checks the clean and fix actions twice each: once as FW_Intents launched with a TYPE extra, and
 * once as a widget broadcast to FW_Receiver. Each half first seeds the state the action should
 * clear, either an unread count or a stored head row. It then asserts that state is gone and the
 * matching toast text was shown. heads and toast are public static for reuse by other tests.
 */
package com.ralrezo.whatsapp.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.ralrezo.whatsapp.floating.services.FW_Heads;
import com.ralrezo.whatsapp.floating.statics.Chats;
import com.ralrezo.whatsapp.floating.statics.S;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 22: clean notifications and fix problems, from FW_Intents (shortcuts, menu) and the widget's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class FW_IntentsCleanTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void cleanForgetsTheUnreadCounts() {
		// Seeding again before each path shows that FW_Intents and FW_Receiver each clear the file
		// on their own.
		countUnread();
		FW_Intents intents = Robolectric.buildActivity(FW_Intents.class,
				new Intent(app, FW_Intents.class).putExtra("TYPE", "CLEAN")).setup().get();
		assertTrue(app.getSharedPreferences(S.SHARED_FILE_CLEAN, Context.MODE_PRIVATE).getAll().isEmpty());
		assertEquals(app.getString(R.string.chat_clean_notification), toast());
		assertTrue(intents.isFinishing());

		countUnread();
		new FW_Receiver().onReceive(app, new Intent(app, FW_Receiver.class).setAction(S.WIDGET_CLEAN));
		assertTrue(app.getSharedPreferences(S.SHARED_FILE_CLEAN, Context.MODE_PRIVATE).getAll().isEmpty());
		assertEquals(app.getString(R.string.chat_clean_notification), toast());
	}

	@Test
	public void problemsResetTheHeads() {
		storeHead();
		FW_Intents intents = Robolectric.buildActivity(FW_Intents.class,
				new Intent(app, FW_Intents.class).putExtra("TYPE", "PROBLEMS")).setup().get();
		assertEquals(0, heads(app));
		// The fix path also stops the FW_Heads service.
		assertEquals(FW_Heads.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(app.getString(R.string.Fix_Problems), toast());
		assertTrue(intents.isFinishing());

		storeHead();
		new FW_Receiver().onReceive(app, new Intent(app, FW_Receiver.class).setAction(S.WIDGET_FIX));
		assertEquals(0, heads(app));
		assertEquals(app.getString(R.string.Fix_Problems), toast());
	}

	private void countUnread() {
		app.getSharedPreferences(S.SHARED_FILE_CLEAN, Context.MODE_PRIVATE).edit()
				.putInt("34600111222@s.whatsapp.net", 3).commit();
	}

	private void storeHead() {
		Chats.fncbInsert(app, "34600111222@s.whatsapp.net", "Ana Lopez", app.getString(R.string.chat_id_head), 0);
		// Exactly one head must exist beforehand, so a count of 0 afterwards means the reset
		// removed it.
		assertEquals(1, heads(app));
	}

	/** The heads stored in the app's own database (Chats). */
	public static long heads(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase(S.FW_HEADS, Context.MODE_PRIVATE, null);
		try {
			// Closed in finally so that a failing count still releases the database.
			return DatabaseUtils.queryNumEntries(db, "FW_HEADS");
		} finally {
			db.close();
		}
	}

	/** The text of the latest G.Toast. */
	public static String toast() {
		// The toast uses a custom view, so its text is read from txt_Contact rather than from a
		// toast message.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_Contact)).getText().toString();
	}
}
