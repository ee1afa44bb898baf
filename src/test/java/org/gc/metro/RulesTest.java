/*
 * Checks the data rules under the screens: which Metro JSON entries load and verify, the street
 * text DataRetriver builds from the geocoder answer, the station list fetched without a position,
 * and how Utils.formatDistanza writes metres, miles or a fallback. The last three cases talk to
 * the replacement server and to app resources, so they run under Robolectric.
 */
package org.gc.metro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.util.List;

import org.gc.R;
import org.gc.TestSupport;
import org.gc.near.util.DataRetriver;
import org.gc.near.util.Utils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void metroNeedsDescriptionDistanceAndPosition() throws Exception {
		Metro full = new Metro();
		assertTrue(full.loadFromJsonObject(new JSONObject(
				"{results:[{descrizione:'Sol',distanza:'120',lat:'40.4',lng:'-3.7'}]}")));
		assertTrue(full.verify());
		// The JSON carries no categoria, so the category stays null even though the entry
		// verifies.
		assertNull(full.getCategoria());

		// Every field but distanza is present, yet both loading and verify fail, so distanza is
		// required.
		Metro noDistance = new Metro();
		assertFalse(noDistance.loadFromJsonObject(new JSONObject(
				"{results:[{descrizione:'Sol',lat:'40.4',lng:'-3.7'}]}")));
		assertFalse(noDistance.verify());

		Metro none = new Metro();
		// An empty results array gives a Metro that neither loads nor verifies.
		assertFalse(none.loadFromJsonObject(new JSONObject("{results:[]}")));
		assertFalse(none.verify());
	}

	@Test
	public void streetWithoutRouteOrResults() throws Exception {
		TestSupport.start();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
		DataRetriver retriver = new DataRetriver(splash);

		// The test expects a point whose geocode answer has a locality but no route to give the
		// placeholder followed by the city, and a point with no result at all to give an empty
		// string.
		assertEquals("Street not available - Madrid", retriver.getStreet("40.4153", "-3.6845"));
		assertEquals("", retriver.getStreet("0.0", "0.0"));
	}

	@Test
	public void stationListSkipsAnEntryWithoutPosition() throws Exception {
		TestSupport.start();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
		// The station list is fetched without a position. The test expects the entry named below
		// to be absent and no row to carry a distanza.
		List<Metro> all = new CustomDataRetriver(splash).getAllMetro();

		assertEquals(7, all.size());
		for (Metro m : all) {
			assertFalse(m.descrizione.equals("Estacion en obras"));
			assertNull(m.distanza);
		}
	}

	@Test
	public void formatDistanzaInMetresMilesOrNotAvailable() {
		Context context = RuntimeEnvironment.getApplication();
		// Distances are rounded to whole metres, so 1234.6 becomes 1235.
		assertEquals("1235 metres", Utils.formatDistanza("1234.6", context).toString());
		// Text that is not a number gives the fallback message instead of an exception.
		assertEquals("Distance not available", Utils.formatDistanza("far", context).toString());

		final Resources real = context.getResources();
		// Wraps the real context so that only the distance_unit string reads "miglia". Every other
		// resource comes from the real Resources, which switches the formatter to miles.
		Context miles = new ContextWrapper(context) {
			@Override
			public Resources getResources() {
				return new Resources(real.getAssets(), real.getDisplayMetrics(),
						real.getConfiguration()) {
					@Override
					public String getString(int id) {
						return id == R.string.distance_unit ? "miglia" : real.getString(id);
					}
				};
			}
		};
		// 1609.344 m is exactly one mile, and it is written with two decimals.
		assertEquals("1.00 miles", Utils.formatDistanza("1609.344", miles).toString());
	}
}
