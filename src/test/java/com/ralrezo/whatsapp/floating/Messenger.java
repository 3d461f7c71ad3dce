/*
 * Helpers that tests share. install() deletes and rebuilds the two message databases from SQL
 * files under stubs/messenger and replaces the avatar folder's contents. msgstore() runs a
 * read-only query, receiveAudioAndVideo() inserts two incoming media rows, and row() finds a
 * chat-list position by media type. Every database call opens and closes its own SQLiteDatabase,
 * so tests can call these between app actions without a connection staying open.
 */
package com.ralrezo.whatsapp.floating;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;

import com.ralrezo.whatsapp.floating.statics.S;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Test support, not a test: puts the messenger's stand-in data (stubs/messenger) where the app reads
 * it: msgstore.db and wa.db made afresh from their SQL files, and the avatars.
 */
public class Messenger {

    public static void install() throws Exception {
        // Creates the parent folders that create() needs before it opens the database files; an
        // existing folder is fine.
        new File(S.PATH_WA_DB).mkdirs();
        create(new File(S.PATH_WA_DB_MSG), new File("stubs/messenger/msgstore.sql"));
        create(new File(S.PATH_WA_DB_CONTACTS_ORIGINAL), new File("stubs/messenger/wa.sql"));
        File avatars = new File(S.PATH_WA_IMG);
        avatars.mkdirs();
        // Emptying the folder first removes avatars left by an earlier test, so it ends up holding
        // exactly the files of stubs/messenger/Avatars; listFiles returns null for an unreadable
        // folder, which would throw here.
        for (File old : avatars.listFiles()) {
            old.delete();
        }
        for (File avatar : new File("stubs/messenger/Avatars").listFiles()) {
            Files.copy(avatar.toPath(), new File(avatars, avatar.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The first column of the first row that the query finds in msgstore.db, or null. */
    public static String msgstore(String sql, String... args) {
        // Opened read-only, so a query made here cannot change the database the app writes.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(S.PATH_WA_DB_MSG, null, SQLiteDatabase.OPEN_READONLY);
        // try-with-resources closes the cursor before the finally block closes the database.
        try (Cursor cursor = database.rawQuery(sql, args)) {
            // The value is read with getString whatever its type, so a count comes back as text,
            // for example "1".
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            database.close();
        }
    }

    /**
     * Adds to the chat a received voice note, whose file is on mounted storage but can't be played, and then a
     * received video with no local copy.
     */
    public static void receiveAudioAndVideo(String key) throws Exception {
        // Storage is marked mounted so the voice note's folder counts as available; the file holds
        // 7 zero bytes, matching media_size 7 of the audio row, but no playable audio.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/WhatsApp Voice Notes");
        folder.mkdirs();
        Files.write(new File(folder, "PTT-1.opus").toPath(), new byte[7]);
        SQLiteDatabase database = SQLiteDatabase.openDatabase(S.PATH_WA_DB_MSG, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            // key_from_me 0 makes both rows incoming, and status is 0 for both.
            String insert = "INSERT INTO messages (key_remote_jid, key_from_me, key_id, status, timestamp, media_url, media_mime_type,"
                    + " media_wa_type, media_size) VALUES (?, 0, ?, 0, ?, ?, ?, ?, ?)";
            long now = System.currentTimeMillis();
            // The "M" and "V" prefixes keep the key_id values distinct within the same
            // millisecond. The video is stamped now + 1 so it is newer than the audio row, and
            // only the video has a media_url.
            database.execSQL(insert, new Object[] { key, "M" + now, now, "", "audio/aac", "2", 7 });
            database.execSQL(insert, new Object[] { key, "V" + now, now + 1, "http://media.example/v.mp4", "video/mp4", "3", 9 });
        } finally {
            database.close();
        }
    }

    /** The position in a chat list of the first row of the given media_wa_type. */
    public static int row(ListView chat, String type) {
        // The loop has no upper bound: with no row of that type it runs past the adapter's end and
        // throws instead of returning -1. Index 5 of each row's String[] is compared with the
        // type.
        for (int i = 0; ; i++) {
            if (((String[]) chat.getAdapter().getItem(i))[5].equals(type)) {
                return i;
            }
        }
    }

    private static void create(File db, File sql) throws Exception {
        // Deletes the database together with its journal, WAL and shared-memory files, so nothing
        // from an earlier run is replayed into the new file.
        for (String suffix : new String[] { "", "-journal", "-wal", "-shm" }) {
            new File(db.getPath() + suffix).delete();
        }
        StringBuilder text = new StringBuilder();
        for (String line : Files.readAllLines(sql.toPath(), StandardCharsets.UTF_8)) {
            // Only whole lines that begin with -- are dropped; a -- comment after code on the same
            // line is kept.
            if (!line.trim().startsWith("--")) {
                text.append(line).append('\n');
            }
        }
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(db, null);
        try {
            // Statements are split at a semicolon that ends a line, so "CREATE TABLE a
            // (x);\nINSERT ..." gives two statements, while semicolons in the middle of a line
            // never split.
            for (String statement : text.toString().split(";\\s*\n")) {
                // Whatever follows the last semicolon is only whitespace and is skipped.
                if (!statement.trim().isEmpty()) {
                    database.execSQL(statement);
                }
            }
        } finally {
            database.close();
        }
    }
}
