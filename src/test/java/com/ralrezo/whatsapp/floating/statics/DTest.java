package com.ralrezo.whatsapp.floating.statics;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TabHost;

import com.ralrezo.whatsapp.floating.Messenger;
import com.ralrezo.whatsapp.floating.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DTest {

    /** Job 23: the contact dialog's emoji panel shows the categories by tab, a tapped emoji joins the text, a long-tapped one the favourites tab. */
    @Test
    public void contactDialogEmojiPanel() throws Exception {
        Messenger.install();
        D.prcDialogSpinnerContact(Robolectric.buildActivity(Activity.class).setup().get());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TabHost tabs = dialog.findViewById(R.id.tabemojis);
        GridView grid = dialog.findViewById(R.id.gridview1);
        EditText text = dialog.findViewById(R.id.edt_chat_msg_msg);

        assertEquals(1, tabs.getCurrentTab());
        assertEquals(Emoji.EMOJI_SMILE_R.length, grid.getAdapter().getCount());

        // Robolectric's TabHost keeps no indicator views to tap; a tapped indicator sets the current tab.
        tabs.setCurrentTab(3);
        assertEquals(Emoji.EMOJI_OBJECTS_R.length, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        assertEquals(Emoji.EMOJI_OBJECTS_KEY[2], text.getText().toString());

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 5, 5);
        tabs.setCurrentTab(0);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(Emoji.EMOJI_OBJECTS_R[5], grid.getAdapter().getItem(0));
    }
}
