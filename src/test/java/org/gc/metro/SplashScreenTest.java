/*
 * Drives SplashScreen through its location and download flow with Robolectric's location manager.
 * A network fix, then a GPS fix, lead to a POI query and then Main. A missing fix or missing
 * answer leads to the custom dialog once the waiting time runs out. Each test builds a fresh
 * splash in setUp. Other tests reuse the whole happy path through openMain.
 */
package org.gc.metro;

import static org.gc.TestSupport.location;
import static org.gc.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.gc.R;
import org.gc.TestSupport;
import org.gc.near.util.AnimatedGifLight;
import org.gc.near.util.Variables;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	/**
	 * Kept so backClosesTheSplash can drive the activity through pause, stop and destroy.
	 */
	ActivityController<SplashScreen> controller;
	SplashScreen splash;
	/**
	 * The shadow of the splash's LocationManager, used to inject fixes from either provider.
	 */
	ShadowLocationManager locations;

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
		controller = Robolectric.buildActivity(SplashScreen.class).setup();
		splash = controller.get();
		locations = shadowOf(splash.getSystemService(LocationManager.class));
	}

	/** Main opened by a network fix at Sol followed by a GPS fix inside its accuracy. */
	public static Main openMain() throws Exception {
		// openMain is static and runs outside JUnit, so it builds an instance and calls setUp by
		// hand.
		SplashScreenTest t = new SplashScreenTest();
		t.setUp();
		t.locateAt(40.4170, -3.7037);
		waitFor(t.splash::isFinishing);
		return TestSupport.next(t.splash, Main.class);
	}

	void locateAt(double lat, double lng) {
		// The network fix lies 0.002 degrees north of the target, about 222 m away, with 1500 m
		// accuracy. The GPS fix comes at the exact point with 10 m accuracy, inside that circle,
		// so the splash accepts it.
		locations.simulateLocation(location(LocationManager.NETWORK_PROVIDER, lat + 0.002, lng, 1500));
		// Runs pending main-looper work so the network fix is handled before the GPS fix arrives.
		shadowOf(Looper.getMainLooper()).idle();
		locations.simulateLocation(location(LocationManager.GPS_PROVIDER, lat, lng, 10));
	}

	void waitOut() {
		// Advances the fake clock two seconds past MAX_WAITING_TIME, so the splash's timeout has
		// certainly fired.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Variables.MAX_WAITING_TIME + 2));
	}

	String dialogText() {
		View dialog = splash.findViewById(R.id.costom_dialog_id);
		// Returns null while the dialog is hidden. The waitFor conditions below rely on this to
		// detect when the dialog appears.
		return dialog.getVisibility() == View.VISIBLE
				? ((TextView) splash.findViewById(R.id.dialog_text)).getText().toString() : null;
	}

	@Test
	public void locatesFetchesAndOpensMain() throws Exception {
		locateAt(40.4170, -3.7037);
		waitFor(splash::isFinishing);

		assertEquals(Main.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// Static fields of SplashScreen hold the result that Main later reads: the geocoded
		// street, the nearest station and the accepted location.
		assertEquals("Puerta del Sol - Madrid", SplashScreen.currentStreet);
		Metro near = (Metro) SplashScreen.near;
		assertEquals("Sol", near.descrizione);
		assertEquals("1", near.getId());
		assertEquals(40.4170, SplashScreen.currentLocation.getLatitude(), 1e-9);
	}

	@Test
	public void withoutGpsAsksBeforeUsingTheNetworkFix() throws Exception {
		// Only a network fix arrives. After the timeout the splash asks whether to go on without
		// GPS; answering yes uses that fix, whose nearest station is expected to be Callao.
		locations.simulateLocation(location(LocationManager.NETWORK_PROVIDER, 40.4200, -3.7058, 500));
		waitOut();
		assertEquals(splash.getString(R.string.gps_non_disponibile), dialogText());

		splash.findViewById(R.id.dialog_yes).performClick();
		waitFor(splash::isFinishing);
		assertEquals(Main.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Callao", ((Metro) SplashScreen.near).descrizione);
	}

	@Test
	public void withoutGpsNoClosesTheSplash() {
		locations.simulateLocation(location(LocationManager.NETWORK_PROVIDER, 40.4200, -3.7058, 500));
		waitOut();
		// Answering no finishes the splash without starting any screen.
		splash.findViewById(R.id.dialog_no).performClick();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void gpsFixOutsideTheNetworkAccuracyIsRefused() {
		locations.simulateLocation(location(LocationManager.NETWORK_PROVIDER, 40.4169, -3.7035, 100));
		shadowOf(Looper.getMainLooper()).idle();
		// This GPS fix is roughly 1.5 km from the network fix (about 1.13 km north and 1.0 km
		// east). That is far outside the 100 m accuracy, so it is ignored. The splash keeps
		// waiting, and the timeout later treats the case as having no GPS.
		locations.simulateLocation(location(LocationManager.GPS_PROVIDER, 40.4067, -3.6916, 10));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(splash.isFinishing());

		waitOut();
		assertEquals(splash.getString(R.string.gps_non_disponibile), dialogText());
	}

	@Test
	public void withNoLocationSaysSoAndCloses() {
		// With no fix at all, the timeout shows the position-unavailable message; yes then only
		// closes the splash.
		waitOut();
		assertEquals(splash.getString(R.string.posizione_non_disponibile), dialogText());
		splash.findViewById(R.id.dialog_yes).performClick();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void withNoStationNearSaysConnectionNotAvailable() throws Exception {
		// Both fixes arrive, but the test expects no station near this point. It also expects the
		// message about the connection, with the splash left open.
		locateAt(42.5567, 12.6336);
		waitFor(() -> dialogText() != null);
		assertEquals(splash.getString(R.string.connessione_non_disponibile), dialogText());
		assertFalse(splash.isFinishing());
	}

	@Test
	public void withNoAnswerSaysConnectionNotAvailable() throws Exception {
		// The replacement server answers 404 for any path it does not know, so this base URL gets
		// no usable answer. Variables is static, so the new URL stays set for the rest of this
		// JVM.
		Variables.JSON_POI_BASE_URL = "http://m.poi-service.example/offline.php?citta=madrid";
		locateAt(40.4170, -3.7037);
		waitFor(() -> dialogText() != null);
		assertEquals(splash.getString(R.string.connessione_non_disponibile), dialogText());
	}

	@Test
	public void backClosesTheSplash() throws Exception {
		// Back is consumed and finishes the splash. The later timeout must then not raise the
		// dialog on a closing screen.
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK)));
		assertTrue(splash.isFinishing());
		waitOut();
		assertNull(dialogText());

		// The count is taken before destroy, so the test can wait until the GIF animation's thread
		// has ended.
		long animations = animationThreads();
		controller.pause().stop().destroy();
		waitFor(() -> animationThreads() < animations);
	}

	static long animationThreads() {
		// Matches by class name prefix, so frames in nested classes of AnimatedGifLight count too.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getClassName().startsWith(AnimatedGifLight.class.getName()))).count();
	}
}
