/*
 * Detail screen for the selected metro entry, read from the static SplashScreen.near together with
 * the current street and location. It shows the distance and a label, then wires buttons that
 * start navigation, open the AR view for this entry, open the map, credits or search list, or
 * close. If the entry has no distanza, one is computed from the current location and stored back
 * on the shared Metro, so later screens see it.
 */
package org.gc.metro;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.gc.R;
import org.gc.ar.activity.ArActivity;
import org.gc.near.util.Utils;
import org.gc.near.util.Variables;

public class Main extends Activity {

	private static final String TAG = Main.class.getName();
	LinearLayout mainLayout;
	LocationManager myLocationManager;
	/**
	 * Kept so the anonymous click listeners can reach this activity.
	 */
	Main context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features are requested before content is set, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		

		TextView text = (TextView) findViewById(R.id.persona_text);
		text.setText(SplashScreen.currentStreet);

		final TextView distanza = (TextView) findViewById(R.id.metro_via);
		final Metro metro = (Metro) SplashScreen.near;
		Log.d(TAG, "onCreate metro.distanza [" + metro.distanza + "]");
		// The computed distance is in metres; results[0] of distanceBetween is stored as a string,
		// such as "1234.5".
		if (metro.distanza == null || metro.distanza.equals("")) {
			float[] distanceF = new float[2];
			Location.distanceBetween(Float.parseFloat(metro.lat),
					Float.parseFloat(metro.lng),
					SplashScreen.currentLocation.getLatitude(),
					SplashScreen.currentLocation.getLongitude(), distanceF);
			Log.d(TAG, "onCreate distanza ottenuta[" + distanceF[0] + "]");
			metro.distanza = String.valueOf(distanceF[0]);
		}

		CharSequence formatDistanza = Utils.formatDistanza(metro.distanza,
				this);
		Log.d(TAG, "onCreate distanza formattata[" + formatDistanza + "]");
		distanza.setText(formatDistanza);

		TextView fermataText = (TextView) findViewById(R.id.fermata_text);
		String fermataTextSt = "";
		// Same label rule as the list rows: "categoria - descrizione", or descrizione alone when
		// categoria is null or empty.
		if (metro.categoria != null && !metro.categoria.equals("")) {
			fermataTextSt = metro.categoria + " - " + metro.descrizione;
		} else {
			fermataTextSt = metro.descrizione;
		}
		fermataText.setText(fermataTextSt);

		ImageButton goTo = (ImageButton) findViewById(R.id.goTo);
		goTo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The entry's coordinates are passed as a navigation query of the form lat,lng.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri
						.parse("google.navigation:q=" + metro.lat + ","
								+ metro.lng));
				startActivity(i);
			}
		});

		ImageButton ar = (ImageButton) findViewById(R.id.ar);
		ar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(context, ArActivity.class);
				i.setAction(Intent.ACTION_VIEW);
				String url = Variables.AR_POI_BASE_URL;
				url += "lat=" + SplashScreen.currentLocation.getLatitude();
				url += "&lng=" + SplashScreen.currentLocation.getLongitude();
				// The radius adds a tenth of the distance using integer division: a distanza of
				// "1234.9" truncates to 1234 and gives 1234 + 123 = 1357.
				int distance = (int) Float.parseFloat(metro.distanza);
				url += "&radius=" + (distance + (distance / 10));
				// poid carries this entry's ID so the AR request can refer to it.
				i.setData(Uri.parse(url + "&poid=" + metro.getId()));
				startActivity(i);
			}
		});

		ImageButton map = (ImageButton) findViewById(R.id.map);
		map.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(context, MapActivity.class);
				startActivity(i);
			}
		});

		ImageButton close = (ImageButton) findViewById(R.id.close_main);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton info = (ImageButton) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, CreditsActivity.class);
				startActivity(intent);
			}
		});
		
		ImageButton search = (ImageButton) findViewById(R.id.cerca_metro);
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This screen finishes when the list opens, because the list's back key starts a
				// new Main.
				Intent intent = new Intent(context, ListMetroActivity.class);
				startActivity(intent);
				context.finish();
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		return super.onKeyDown(keyCode, keyEvent);
	}
}
