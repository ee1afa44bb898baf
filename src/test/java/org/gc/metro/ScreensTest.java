/*
 * Walks the screens reached from Main after a real splash run. Each test clicks a button on Main,
 * then uses TestSupport.next to build the activity that the click started. The station list is
 * followed into Main for one row and back again. The map's WebView is checked against its asset,
 * and the credits are closed with their button.
 */
package org.gc.metro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.gc.R;
import org.gc.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void stationListOpensMainForARow() throws Exception {
		Main main = SplashScreenTest.openMain();
		main.findViewById(R.id.cerca_metro).performClick();
		ListMetroActivity list = TestSupport.next(main, ListMetroActivity.class);

		ListView rows = list.getListView();
		// SplashScreenTest.openMain has already stored the current location that the list and Main
		// read. The list is expected to hold 7 stations.
		assertEquals(7, rows.getAdapter().getCount());
		// Asks the adapter to build row 4 directly, so the row's text and icon can be checked
		// without laying out the ListView.
		View row = rows.getAdapter().getView(4, null, rows);
		assertEquals("Linea 1 - Atocha",
				((TextView) row.findViewById(R.id.list_item_text)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.list_item_image)).getDrawable());

		row.performClick();
		Main chosen = TestSupport.next(list, Main.class);
		assertEquals("Linea 1 - Atocha", MainTest.text(chosen, R.id.fermata_text));
		float[] d = new float[1];
		Location here = SplashScreen.currentLocation;
		// Computes the expected distance with Android's own formula, from the Atocha coordinates
		// to the splash location. Main must show that value rounded to whole metres.
		Location.distanceBetween(40.4067f, -3.6916f, here.getLatitude(), here.getLongitude(), d);
		assertEquals(Math.round(d[0]) + " metres", MainTest.text(chosen, R.id.metro_via));

		// Back on the list starts Main again and finishes the list, rather than just returning to
		// the screen below.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Main.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	@Test
	public void mapScreenShowsTheMap() throws Exception {
		Main main = SplashScreenTest.openMain();
		main.findViewById(R.id.map).performClick();
		MapActivity map = TestSupport.next(main, MapActivity.class);

		// The map screen's content is a bare WebView, the first child of the content frame.
		WebView web = (WebView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
		String url = map.getString(R.string.map_image);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// Strips the asset URL prefix to check that the file the WebView loads really exists among
		// the app's assets.
		assertNotNull(map.getAssets().open(url.substring("file:///android_asset/".length())));
	}

	@Test
	public void creditsCloseButtonFinishes() throws Exception {
		Main main = SplashScreenTest.openMain();
		main.findViewById(R.id.info).performClick();
		CreditsActivity credits = TestSupport.next(main, CreditsActivity.class);

		credits.findViewById(R.id.close_credits).performClick();
		assertTrue(credits.isFinishing());
	}
}
