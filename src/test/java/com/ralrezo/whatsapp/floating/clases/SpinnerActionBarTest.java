/*
 * Checks both views of the SpinnerActionBar adapter. The closed spinner shows the app name
 * whatever position is asked for. A dropdown row shows its entry after a leading space, with the
 * matching icon as its left compound drawable, and is disabled. Position 1 is used so that the
 * closed view visibly ignores the entry it would otherwise show.
 */
package com.ralrezo.whatsapp.floating.clases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrezo.whatsapp.floating.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpinnerActionBarTest {

    @Test
    public void closedSpinnerShowsAppNameAndRowsShowTheirEntryAndIcon() {
        Context context = RuntimeEnvironment.getApplication();
        SpinnerActionBar adapter = new SpinnerActionBar(context, android.R.layout.simple_list_item_1,
                new String[] { "Chats", "Settings" }, new int[] { R.drawable.holo_dark, R.drawable.holo_item_red });
        FrameLayout parent = new FrameLayout(context);

        // No convertView is passed, so the adapter must inflate a new row.
        TextView closed = (TextView) adapter.getView(1, null, parent);
        assertEquals(context.getString(R.string.app_name), closed.getText().toString());

        TextView row = (TextView) adapter.getDropDownView(1, null, parent);
        assertEquals(" Settings", row.getText().toString());
        // Index 0 of getCompoundDrawables is the left drawable.
        assertNotNull(row.getCompoundDrawables()[0]);
        assertFalse(row.isEnabled());
    }
}
