/*
 * Robolectric tests for the FW_Maps activity, which open() starts with the contact key in the
 * "TYPE" extra after Messenger.install() rebuilds the message database. In the first test a last
 * known network location is seeded, so the page URL already carries its coordinates at setup. The
 * place text is then fed through the web view's JS alert hook, and OK must write a type-5 outgoing
 * row and finish. In the second test the location arrives only after setup, and Cancel must leave
 * the messages table at its initial count.
 */
package com.ralrezo.whatsapp.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.ralrezo.whatsapp.floating.statics.S;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FW_MapsTest {

    /**
     * The contact that the activity is opened for, and the key_remote_jid that the send check
     * queries.
     */
    private static final String ANA = "34600111222@s.whatsapp.net";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Taken from the application in setUp, so the shadow configured here is the one FW_Maps reads
     * from.
     */
    private LocationManager locations;

    @Before
    public void setUp() throws Exception {
        Messenger.install();
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void okSendsTheFixWithThePlaceThePageReports() {
        // Chooses the second entry of S.VALUES for the send-maps setting before the activity
        // exists; the maps_send.html URL asserted below is the page loaded with this value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.setting_maps_key_send), S.VALUES[1]).commit();
        // Seeding a last known network location lets the activity build the URL during setup
        // without waiting for an update; the coordinates reappear unchanged as lat and lon.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(40.4168, -3.7038));
        FW_Maps maps = open();
        WebView web = (WebView) maps.findViewById(R.id.dialog_web_maps);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/maps/maps_send.html?lat=40.4168&lon=-3.7038&search=none", url);

        // The alert text gives the point as "(lat, lon), name". The stored row takes 40.4169 and
        // -3.7035 and the name after the comma from it, not the seeded coordinates.
        shadowOf(web).getWebChromeClient().onJsAlert(web, url, "(40.4169, -3.7035), Puerta del Sol, Madrid", null);
        maps.findViewById(R.id.btn_Ok).performClick();
        // Joins type, latitude, longitude and name of the newest outgoing row for the contact with
        // '|', so that one assertEquals checks all four.
        assertEquals("5|40.4169|-3.7035|Puerta del Sol, Madrid", Messenger.msgstore(
                "SELECT media_wa_type || '|' || latitude || '|' || longitude || '|' || media_name FROM messages"
                        + " WHERE key_remote_jid = ? AND key_from_me = 1 ORDER BY _id DESC", ANA));
        assertTrue(maps.isFinishing());
    }

    @Test
    public void aFixThatArrivesLaterLoadsTheMapAndCancelSendsNothing() {
        FW_Maps maps = open();
        WebView web = (WebView) maps.findViewById(R.id.dialog_web_maps);
        // No location was seeded in this test, so this simulated update is the first one the
        // activity receives.
        shadowOf(locations).simulateLocation(fix(41.3874, 2.1686));
        // The update reaches the activity's listener through the main looper, so the looper must
        // be idled before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(web).getLastLoadedUrl();
        // Passing the URL as the message shows what was loaded when it is null or lacks the
        // center.
        assertTrue(String.valueOf(url), url != null && url.contains("center=41.3874,2.1686"));

        maps.findViewById(R.id.btn_Cancel).performClick();
        assertTrue(maps.isFinishing());
        // The expected 9 is the row count that msgstore.sql leaves after install(); any row added
        // by Cancel would raise it.
        assertEquals("9", Messenger.msgstore("SELECT count(*) FROM messages"));
    }

    private FW_Maps open() {
        // setup() drives create, start and resume, so the web view and its first loaded URL exist
        // when this returns.
        return Robolectric.buildActivity(FW_Maps.class, new Intent(app, FW_Maps.class).putExtra("TYPE", ANA)).setup().get();
    }

    /**
     * Builds a network-provider Location stamped with the current time; both the seeded last known
     * location and the simulated update come from here.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
