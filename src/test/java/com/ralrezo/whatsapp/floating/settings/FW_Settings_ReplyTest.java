/*
 * Robolectric test of the auto-reply contact choice. open calls a preference's click listener
 * directly and returns the list in the choice dialog it opens. Choosing row 1 records the second
 * value, disables the group preference and opens a contacts dialog; the users in that dialog are
 * reached through its list's tag. Ticking one user and pressing OK stores a true flag under that
 * user's key in the reply file. Choosing row 0 afterwards records the first value and empties that
 * file.
 */
package com.ralrezo.whatsapp.floating.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.ralrezo.whatsapp.floating.Messenger;
import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.WhatsUser;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class FW_Settings_ReplyTest {

    private static final String ANA = "34600111222@s.whatsapp.net";

    @Test
    @SuppressWarnings({ "deprecation", "unchecked" })
    public void chosenContactsAreStoredAndAllContactsForgetsThem() throws Exception {
        Messenger.install();
        FW_Settings_Reply screen = Robolectric.buildActivity(FW_Settings_Reply.class).setup().get();
        Preference custom = screen.findPreference("autoresponse_custom");

        ListView choice = open(custom);
        choice.getAdapter().getView(1, null, choice).performClick();
        // Idling the main looper lets work posted by the choice run, so the contacts dialog is
        // open before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(S.VALUES[1], SP.getSharedStringDefault(screen, screen.getString(R.string.setting_key_reply_contact), null));
        assertFalse(screen.findPreference("autoresponse_group").isEnabled());
        Dialog contacts = ShadowDialog.getLatestDialog();
        ListView list = (ListView) contacts.findViewById(R.id.dialog_list);
        // The list's tag holds the users in row order, so a row can be found by key rather than by
        // the name it shows.
        Vector<WhatsUser> users = (Vector<WhatsUser>) list.getTag();
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getKey().equals(ANA)) {
                // There is no break, so a key that appears in several rows gets one click per row.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        contacts.findViewById(R.id.dialog_txt_btn_ok).performClick();
        assertTrue(SP.getSharedBoolean(screen, S.SHARED_FILE_REPLY, ANA, false));
        // Exactly one entry means only the ticked contact was stored.
        assertEquals(1, screen.getSharedPreferences(S.SHARED_FILE_REPLY, 0).getAll().size());

        choice = open(custom);
        choice.getAdapter().getView(0, null, choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(S.VALUES[0], SP.getSharedStringDefault(screen, screen.getString(R.string.setting_key_reply_contact), null));
        // Choosing row 0 must clear every stored contact, not just change the value.
        assertTrue(screen.getSharedPreferences(S.SHARED_FILE_REPLY, 0).getAll().isEmpty());
    }

    /** Taps the preference as the screen would and returns the list of its choice dialog. */
    @SuppressWarnings("deprecation")
    private static ListView open(Preference preference) {
        // The listener is called directly instead of tapping the preference's row in the list.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
    }
}
