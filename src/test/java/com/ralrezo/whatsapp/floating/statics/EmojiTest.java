/*
 * Tests for Emoji's three paths. fncsEmojis parses HTML and turns emoji keys and img tags into
 * image spans. getEmojiText keeps the keys as plain text and drops images for notification text.
 * prcGridEmoji and prcGridEmojiFav wire grids to an EditText: a tap appends a key, and a long tap
 * stores a favourite that the favourites grid then lists. The KEY and R arrays are parallel, so
 * the same index gives an emoji's text key and its drawable.
 */
package com.ralrezo.whatsapp.floating.statics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void keysBecomeTheirImagesAndTheHtmlIsKept() {
        String key = Emoji.EMOJI_NATUR_KEY[4];
        // Both the key and the img tag become U+FFFC, the object replacement character, each under
        // an ImageSpan. The br tag becomes a newline, and "Hi" keeps a bold StyleSpan.
        Spanned text = Emoji.fncsEmojis("<b>Hi</b><br/>" + key + " and <img src='smiley_02'/>", context);

        assertEquals("Hi\n\uFFFC and \uFFFC", text.toString());
        assertEquals(Typeface.BOLD, text.getSpans(0, 2, StyleSpan.class)[0].getStyle());
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        // The first image's source is the entry name of the drawable at the key's index; the img
        // tag keeps its own source.
        assertEquals(context.getResources().getResourceEntryName(Emoji.EMOJI_NATUR_R[4]), images[0].getSource());
        assertEquals("smiley_02", images[1].getSource());
    }

    @Test
    public void notificationTextKeepsTheKeysAndLeavesImagesOut() {
        String key = Emoji.EMOJI_SMILE_KEY[0];
        Spanned text = Emoji.getEmojiText(context, "<b>Hi</b> " + key + "<img src='smiley_02'/>");

        // The img tag vanishes entirely while the key stays as text, so "Hi " plus the key is all
        // that remains.
        assertEquals("Hi " + key, text.toString());
        assertEquals(1, text.getSpans(0, text.length(), StyleSpan.class).length);
        assertEquals(0, text.getSpans(0, text.length(), ImageSpan.class).length);
    }

    @Test
    public void tapAppendsTheKeyAndLongTapMakesAStoredFavourite() {
        EditText edit = new EditText(context);
        edit.setText("Hi ");
        GridView grid = new GridView(context);
        Emoji.prcGridEmoji(Emoji.EMOJI_PLACES_R, Emoji.EMOJI_PLACES_KEY, context, grid, edit, "PLACES");

        grid.performItemClick(null, 3, 3);
        assertEquals("Hi " + Emoji.EMOJI_PLACES_KEY[3], edit.getText().toString());

        // No favourites exist before the long tap, because Robolectric gives each test fresh
        // storage.
        assertFalse(Emoji.fncbExistenFav(context));
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 7, 7);
        assertTrue(Emoji.fncbExistenFav(context));

        GridView favourites = new GridView(context);
        Emoji.prcGridEmojiFav(context, favourites, edit);
        assertEquals(1, favourites.getAdapter().getCount());
        // Favourite items are drawable ids. Tapping one appends the key at the same index, so a
        // favourite maps back to its text.
        assertEquals(Emoji.EMOJI_PLACES_R[7], favourites.getAdapter().getItem(0));
        favourites.performItemClick(null, 0, 0);
        assertEquals("Hi " + Emoji.EMOJI_PLACES_KEY[3] + Emoji.EMOJI_PLACES_KEY[7], edit.getText().toString());
    }
}
