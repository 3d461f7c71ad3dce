/*
 * Lets the user send their current location as a location message to the chat whose key arrives in
 * the TYPE extra. onCreate builds the map view and the two buttons, then prcUbicacion either uses
 * the last network fix at once or waits for the first update; both paths end in prcWebMaps, which
 * stores the coordinates, loads a map and enables OK. The coordinates and the place are fields
 * written by prcWebMaps and by the page's alert callback and read by the OK handler. Whatever was
 * written last is what Response.prcInsertGPS receives. onDestroy removes a listener that is still
 * waiting.
 */
package com.ralrezo.whatsapp.floating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ralrezo.whatsapp.floating.clases.Response;
import com.ralrezo.whatsapp.floating.extras.Fab;
import com.ralrezo.whatsapp.floating.statics.Error;
import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;

/**
 * Sends the current location to the chat in the TYPE extra. The map page of the send setting
 * shows the network fix; OK sends it with the place the page reports.
 */
public class FW_Maps extends Activity {

	/**
	 * Null when the intent has no extras; it is passed unchanged to Response.prcInsertGPS.
	 */
	private String gsKey;
	/**
	 * OK stays disabled until prcWebMaps overwrites these, so OK never sends the initial zeros.
	 */
	private double goLati = 0, goLong = 0;
	/**
	 * Stays empty when the static map is shown, because only the local pages' alerts set it.
	 */
	private String goPlace = "";
	private WebView goWebMaps;
	private Fab goFabOk;
	private LocationManager goLocationManager;
	/**
	 * Non-null only while waiting for a first fix; the listener clears it on delivery and
	 * onDestroy checks it.
	 */
	private LocationListener goLocationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_maps_ok_cancel);

		G.prcKitKat_Activity(this);

		gsKey = getIntent().getExtras() != null ? getIntent().getExtras().getString("TYPE") : null;

		goWebMaps = (WebView) findViewById(R.id.dialog_web_maps);
		goWebMaps.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// OK stays off until there is a location to send.
		goFabOk = (Fab) findViewById(R.id.btn_Ok);
		goFabOk.setFabColor(getResources().getColor(R.color.mt_green));
		goFabOk.setFabDrawable(getResources().getDrawable(R.drawable.mt_yes_head));
		// Alpha 0 hides the button as well as disabling it, so it only appears once a fix exists.
		goFabOk.setAlpha(0f);
		goFabOk.setEnabled(false);
		goFabOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The fields are read at click time, so coordinates reported by the page after
				// loading replace the device fix.
				Response.prcInsertGPS(gsKey, goLati, goLong, goPlace, getApplicationContext());
				finish();
			}
		});

		Fab voFabCancel = (Fab) findViewById(R.id.btn_Cancel);
		voFabCancel.setFabColor(getResources().getColor(R.color.mt_red));
		voFabCancel.setFabDrawable(getResources().getDrawable(R.drawable.mt_close_head));
		voFabCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Any failure while starting location logs an Error and closes the screen without sending
		// anything.
		try {
			prcUbicacion();
		} catch (Exception e) {
			new Error(getApplicationContext(), "prcUbicacion_Maps", e);
			finish();
		}
	}

	/**
	 * The last network fix is used at once; without one, the first fix that arrives. A disabled
	 * provider opens the location settings.
	 */
	protected void prcUbicacion() {
		goLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Returns null when no network fix is cached; the fix may be old, and it is used as it is.
		Location voLocation = goLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (voLocation != null) {
			prcWebMaps(voLocation);
			return;
		}

		goLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// Removing updates on the first callback makes the request one-shot; clearing the
				// field keeps onDestroy from removing it again.
				goLocationManager.removeUpdates(this);
				goLocationListener = null;
				prcWebMaps(location);
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
				// The settings screen opens and this one closes, so the user has to start the send
				// again after enabling the provider.
				Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				gpsOptionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(gpsOptionsIntent);
				finish();
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};
		// A minimum time and distance of 0 ask for the first fix as soon as the provider has one.
		goLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, goLocationListener);
	}

	/**
	 * Page as the send setting selects it (the same choice as the heads' map button). JavaScript
	 * runs only for the local pages, whose alert("(lat, lon), place") sets what OK sends.
	 */
	void prcWebMaps(Location poLocation) {
		goLati = poLocation.getLatitude();
		goLong = poLocation.getLongitude();

		// The choice is a string compare. VALUES[1] loads maps_send.html, VALUES[2] loads
		// maps_send_d.html, and anything else, the default VALUES[0] included unless it equals one
		// of them, loads the static map image. For 10.5, -20.25 the local URL ends
		// "?lat=10.5&lon=-20.25&search=none".
		final String vsMapSetting = SP.getSharedStringDefault(getApplicationContext(), getString(R.string.setting_maps_key_send), S.VALUES[0]);
		final String psMap;
		if (vsMapSetting.equals(S.VALUES[1]))
			psMap = "file:///android_asset/maps/maps_send.html?lat=" + goLati + "&lon=" + goLong + "&search=none";
		else if (vsMapSetting.equals(S.VALUES[2]))
			psMap = "file:///android_asset/maps/maps_send_d.html?lat=" + goLati + "&lon=" + goLong + "&search=none";
		else
			psMap = "http://maps.googleapis.com/maps/api/staticmap?center=" + goLati + "," + goLong
					+ "&zoom=16&size=300x300&markers=color:blue|label:S|" + goLati + "," + goLong
					+ "&sensor=true_or_false";

		// Only the static map URL starts with "http", so JavaScript is on exactly for the two
		// asset pages.
		goWebMaps.getSettings().setJavaScriptEnabled(!psMap.startsWith("http"));
		// The page cannot ask for its own location; it only gets the coordinates from its query
		// string.
		goWebMaps.getSettings().setGeolocationEnabled(false);
		goWebMaps.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// "(10.5, -20.25), Main St, Town" gives 10.5, -20.25 and "Main St, Town".
				String psMessage = message.replace('(', ' ').replace(')', ' ');
				// A limit of 3 keeps every comma of the place inside the third part.
				String[] psValues = psMessage.split(",", 3);
				goLati = Double.parseDouble(psValues[0].trim());
				goLong = Double.parseDouble(psValues[1].trim());
				goPlace = psValues[2].trim();
				// The stripped message goes to the default handling, so the WebView still treats
				// the alert in its usual way.
				return super.onJsAlert(view, url, psMessage, result);
			}
		});
		goWebMaps.loadUrl(psMap);

		// OK is enabled right after loadUrl, before a local page has reported a place, so an early
		// tap sends the device fix with an empty place.
		goFabOk.setAlpha(1f);
		goFabOk.setEnabled(true);
	}

	@Override
	protected void onDestroy() {
		// Only a listener still waiting for its first fix is removed here.
		if (goLocationListener != null) goLocationManager.removeUpdates(goLocationListener);
		super.onDestroy();
	}

}
