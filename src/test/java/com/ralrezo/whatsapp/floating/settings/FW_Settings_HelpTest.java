/*
 * Robolectric tests for the help screen. Each test taps one row through
 * FW_Settings_GeneralTest.click and checks what that row leaves behind. Fixing problems must clear
 * the head chats and the pushbullet preferences, stop the FW_Heads service and show a toast.
 * Mailing errors must send the error log file. The version row must show the about text. start
 * builds a fresh screen for each test.
 */
package com.ralrezo.whatsapp.floating.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.widget.TextView;

import com.ralrezo.whatsapp.floating.FW_IntentsCleanTest;
import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.services.FW_Heads;
import com.ralrezo.whatsapp.floating.statics.Chats;
import com.ralrezo.whatsapp.floating.statics.Error;
import com.ralrezo.whatsapp.floating.statics.S;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FW_Settings_HelpTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private PreferenceActivity start() {
		return Robolectric.buildActivity(FW_Settings_Help.class).setup().get();
	}

	@Test
	public void fixProblemsClearsTheHeadsAndStopsTheirService() {
		// One chat stored as a head and one pushbullet entry give the cleanup something to remove,
		// so its effect can be observed.
		Chats.fncbInsert(app, "34600111222@s.whatsapp.net", "Ana Lopez", app.getString(R.string.chat_id_head), 0);
		app.getSharedPreferences(S.SHARED_FILE_PUSHBULLET, Context.MODE_PRIVATE).edit().putString("k", "v").commit();

		FW_Settings_GeneralTest.click(start(), "fix_problems");

		assertEquals(0, FW_IntentsCleanTest.heads(app));
		assertTrue(app.getSharedPreferences(S.SHARED_FILE_PUSHBULLET, Context.MODE_PRIVATE).getAll().isEmpty());
		// getNextStoppedService returns the intent passed to stopService, so the class name proves
		// which service was stopped.
		assertEquals(FW_Heads.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(app.getString(R.string.Fix_Problems), FW_IntentsCleanTest.toast());
	}

	@Test
	public void errorMailCarriesTheLoggedErrors() throws Exception {
		// An error is logged first. The log line must read "tag: exception class: message".
		Error.prcLog(new IllegalStateException("no chat"), "Help_test", app);

		FW_Settings_GeneralTest.click(start(), "emailError");

		// The path is built by hand to pin where the log lives under external storage. The mail's
		// EXTRA_STREAM must be a file Uri for this same file.
		File log = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + app.getPackageName()
				+ "/Error_Log.txt");
		assertTrue(new String(Files.readAllBytes(log.toPath()))
				.contains("Help_test: java.lang.IllegalStateException: no chat"));
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Uri.fromFile(log), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void versionShowsTheAboutText() throws Exception {
		FW_Settings_GeneralTest.click(start(), "aboutVersion");

		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the first line of the raw resource is read. The dialog text must start with that
		// line followed by a newline, which shows the resource's line breaks survive into the
		// dialog without comparing the whole text.
		String first = new BufferedReader(new InputStreamReader(app.getResources().openRawResource(R.raw.about_eng)))
				.readLine();
		String shown = ((TextView) dialog.findViewById(R.id.dialog_txt_content)).getText().toString();
		assertTrue(shown, dialog.isShowing() && shown.startsWith(first + "\n"));
	}
}
