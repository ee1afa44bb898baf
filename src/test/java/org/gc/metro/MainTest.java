/*
 * Robolectric tests for the metro main screen, each opened through SplashScreenTest.openMain. One
 * test checks the street, station and distance texts against the nearest station in
 * SplashScreen.near. The other taps each button and checks which activity or intent is started.
 */
package org.gc.metro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.widget.TextView;

import org.gc.R;
import org.gc.ar.activity.ArActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsStreetStationAndDistance() throws Exception {
		Main main = SplashScreenTest.openMain();

		assertEquals("Puerta del Sol - Madrid", text(main, R.id.persona_text));
		assertEquals("Linea 1 - Sol", text(main, R.id.fermata_text));
		// The distance is shown as the station's distanza followed by " metres", unrounded.
		assertEquals(((Metro) SplashScreen.near).distanza + " metres", text(main, R.id.metro_via));
	}

	@Test
	public void buttonsStartTheirScreens() throws Exception {
		Main main = SplashScreenTest.openMain();
		Metro metro = (Metro) SplashScreen.near;
		// The location is read before the taps, since it goes into the AR start URL.
		Location here = SplashScreen.currentLocation;

		main.findViewById(R.id.goTo).performClick();
		Intent go = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, go.getAction());
		assertEquals(Uri.parse("google.navigation:q=40.4169,-3.7035"), go.getData());

		main.findViewById(R.id.ar).performClick();
		Intent ar = shadowOf(main).getNextStartedActivity();
		assertEquals(ArActivity.class.getName(), ar.getComponent().getClassName());
		int d = Integer.parseInt(metro.distanza);
		// The radius is the station distance plus a tenth of it, using integer division: 250 gives
		// 275, and 9 gives 9.
		assertEquals("http://m.poi-service.example/poi_metro_ar.php?citta=madrid&lat="
				+ here.getLatitude() + "&lng=" + here.getLongitude() + "&radius=" + (d + d / 10)
				+ "&poid=1", ar.getDataString());

		main.findViewById(R.id.map).performClick();
		assertEquals(MapActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.info).performClick();
		assertEquals(CreditsActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.cerca_metro).performClick();
		assertEquals(ListMetroActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Opening the list finishes the main screen, so a new Main is opened to test the close
		// button.
		assertTrue(main.isFinishing());

		Main other = SplashScreenTest.openMain();
		other.findViewById(R.id.close_main).performClick();
		assertTrue(other.isFinishing());
	}
}
