/*
 * Reads the list of views that Robolectric's ShadowWindowManagerImpl records for the application's
 * WindowManager. find() searches from the last added view backward and returns the first view with
 * the id, or null. showWhenLocked() scans every view for FLAG_SHOW_WHEN_LOCKED in its layout
 * params.
 */
package com.ralrezo.whatsapp.floating;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * Test support, not a test: finds a view in the windows that the app added to the WindowManager
 * (heads, popups, the popup windows' decor views), newest window first.
 */
public class Windows {

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(int id) {
        List<View> views = views();
        // Searching from the end means that when an older and a newer window both hold the id, the
        // newer one wins.
        for (int i = views.size() - 1; i >= 0; i--) {
            View view = views.get(i).findViewById(id);
            if (view != null) {
                return (T) view;
            }
        }
        return null;
    }

    /** Whether any window that the app added shows over the lock screen. */
    public static boolean showWhenLocked() {
        for (View view : views()) {
            // Every added view's params are cast to WindowManager.LayoutParams; a view added with
            // other params would throw here.
            if ((((WindowManager.LayoutParams) view.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0) {
                return true;
            }
        }
        return false;
    }

    private static List<View> views() {
        WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
    }
}
