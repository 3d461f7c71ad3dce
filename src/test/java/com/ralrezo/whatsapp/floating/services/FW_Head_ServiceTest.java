/*
 * Drives the floating head service through G.prcshowService and checks it the way Robolectric
 * records it: views added to the window manager, the next started or stopped service, started
 * activities and posted notifications. Under Robolectric a startService call is only recorded, so
 * start turns the intent that prcshowService issues into a created and started service.
 * tapMenuItem and drag then act on the single head view this adds. The shadow's queues of started
 * and stopped services hand out one entry per call, so each assertion reads the next pending
 * intent.
 */
package com.ralrezo.whatsapp.floating.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralrezo.whatsapp.floating.FW_Intents;
import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.Windows;
import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

/**
 * Job 5: the floating menu head that G.prcshowService toggles (widget, shortcut, Tasker, FW_Intents
 * SERVICE_PRO).
 */
@RunWith(RobolectricTestRunner.class)
public class FW_Head_ServiceTest {

    /**
     * The application every intent and system-service lookup in these tests goes through.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void prcshowServiceStartsTheHeadAndASecondCallStopsIt() {
        ServiceController<FW_Head_Service> head = start();
        // The head adds exactly one view, and the helpers below always take index 0 of this list.
        assertEquals(1, windows().size());

        // The system now lists the service as running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FW_Head_Service.class);
        // The test lists the service as running before the second prcshowService call, which is
        // then expected to stop the head instead of starting it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        G.prcshowService(app);
        assertEquals(FW_Head_Service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // No started service shows that the second call only stops the head and does not also
        // restart it.
        assertNull(shadowOf(app).getNextStartedService());
        // Stopping is only recorded by the shadow, so the service is destroyed by hand to check
        // that it removes its window.
        head.destroy();
        assertEquals(0, windows().size());
    }

    @Test
    public void menuRunsTheActionOfTheTappedIcon() {
        start();
        // A count of 3 in the clean file gives the clean action a non-zero value to reset.
        SP.setSharedInt(app, S.SHARED_FILE_CLEAN, "34600111222@s.whatsapp.net", 3);
        tapMenuItem(4); // clean
        // getSharedint returns its default of 0 for a missing key too, so this holds whether the
        // action zeroes the entry or removes it.
        assertEquals(0, SP.getSharedint(app, S.SHARED_FILE_CLEAN, "34600111222@s.whatsapp.net", 0));

        tapMenuItem(6); // spinner
        Intent spinner = shadowOf(app).getNextStartedActivity();
        assertEquals(FW_Intents.class.getName(), spinner.getComponent().getClassName());
        // The spinner icon is expected to hand off to FW_Intents with TYPE set to SPINNER.
        assertEquals("SPINNER", spinner.getStringExtra("TYPE"));
    }

    /**
     * The qualifiers make the screen 360 dp wide at xxhdpi (factor 3), so width is 1080 pixels.
     * width / 4 is then 270, on the left half, and width - 1 is 1079, at the right edge.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's screen, on which the head starts high
    public void dropLowOnTheLeftMinimizesAndOnTheRightCloses() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int width = app.getResources().getDisplayMetrics().widthPixels;

        ServiceController<FW_Head_Service> head = start();
        drag(width / 4);
        assertEquals(FW_Head_Service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Both drops stop the service, but only the drop on the left must also leave notification
        // 2 posted.
        assertTrue(shadowOf(notifications).getNotification(2) != null);
        head.destroy();

        // Clears notification 2 from the first run, so the null check after the right-hand drop
        // covers only the second run.
        notifications.cancelAll();
        start();
        drag(width - 1);
        assertEquals(FW_Head_Service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(notifications).getNotification(2));
    }

    /** G.prcshowService asks for the head; Android creates the service it names. */
    private ServiceController<FW_Head_Service> start() {
        G.prcshowService(app);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(FW_Head_Service.class.getName(), intent.getComponent().getClassName());
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1 after onCreate, as
        // the system would.
        return Robolectric.buildService(FW_Head_Service.class, intent).create().startCommand(0, 1);
    }

    /** Taps the head, then the menu icon at that place (the icons go in the order of their ids). */
    private void tapMenuItem(int index) {
        // Tapping the head opens the menu, and idling the main looper lets the posted work that
        // builds it run before its icons are looked up.
        windows().get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) Windows.find(R.id.tracks)).getChildAt(index).performClick();
        // Idles again so that work posted by the icon's action, such as starting an activity, is
        // done before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the head from where it is to the bottom of the screen and lets go at x. */
    private void drag(float x) {
        View view = windows().get(0);
        int height = app.getResources().getDisplayMetrics().heightPixels;
        // All three events share one timestamp, so the gesture has no duration. The pointer goes
        // from y 10 down to 10 pixels above the bottom edge.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, height - 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, height - 10, 0));
    }

    private List<View> windows() {
        // The views added through WindowManager.addView, in the order they were added, as the
        // window manager shadow records them.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }
}
