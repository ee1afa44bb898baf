/*
 * Startup screen that sets the city-specific service URLs, supplies an empty Metro as the near
 * point, and opens Main when LocationActivity calls startMain.
 */
package org.gc.metro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.gc.R;
import org.gc.near.util.LocationActivity;
import org.gc.near.util.Variables;

public class SplashScreen extends LocationActivity {

	private static final String TAG = SplashScreen.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both URLs embed the citta string resource; the AR one ends with "&" so Main can append
		// its parameters directly.
		Variables.AR_POI_BASE_URL = "http://m.poi-service.example/poi_metro_ar.php?citta=" + getString(R.string.citta) + "&";
		Variables.JSON_POI_BASE_URL ="http://m.poi-service.example/poi_metro.php?radius=20000&citta=" + getString(R.string.citta);
		
	}

	@Override
	public void startMain() {
		Log.d(TAG, "startMain [init]");
		Intent intent = new Intent(this, Main.class);
		startActivity(intent);
	}

	@Override
	public void setNearPoi() {
		near = new Metro();
	}

}
