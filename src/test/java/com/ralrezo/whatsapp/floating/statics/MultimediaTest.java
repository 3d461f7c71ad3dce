/*
 * Checks that fncsBuscarMediaWhatsapp finds a file by its byte size under a media folder. The
 * 5-byte photo in the Sent subfolder is returned only when the last argument is true, and the
 * 3-byte file at the top level never matches the size "5".
 */
package com.ralrezo.whatsapp.floating.statics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MultimediaTest {

	@Test
	public void aReceivedFileIsFoundBySizeInASubfolderOnlyWhenAsked() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory() + S.PATH_WA_FILES_IMG);
		new File(folder, "Sent").mkdirs();
		Files.write(new File(folder, "other.jpg").toPath(), new byte[3]);
		File photo = new File(folder, "Sent/IMG-1.jpg");
		Files.write(photo.toPath(), new byte[5]);

		assertNull(Multimedia.fncsBuscarMediaWhatsapp("1400000000", "5", S.PATH_WA_FILES_IMG, false));
		assertEquals(photo.getAbsolutePath(),
				Multimedia.fncsBuscarMediaWhatsapp("1400000000", "5", S.PATH_WA_FILES_IMG, true));
	}
}
