/*
 * Robolectric tests for the AR view, drawn with native graphics. Each test builds ArActivity
 * against the POI server that TestSupport starts, waits until DownloadManager reports a download,
 * and then drives the activity with shadowed sensors, simulated GPS fixes, taps, keys and menu
 * items. It then checks the shared ArShared state, the 3D scene and pixels of the drawn HUD.
 * DownloadManager.STATUS, CloudDrawer's selection and ArActivity.TEST are static and outlive a
 * test, so start and tearDown reset them.
 */
package org.gc.ar.drawer;

import static org.gc.TestSupport.facing;
import static org.gc.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import min3d.vos.Number3d;

import org.gc.R;
import org.gc.TestSupport;
import org.gc.ar.ArShared;
import org.gc.ar.Utils;
import org.gc.ar.activity.ArActivity;
import org.gc.ar.activity.OptionsActivity;
import org.gc.ar.data.JsonParser;
import org.gc.ar.view.CameraSurfaceView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArActivityTest {

	/**
	 * Accelerometer readings: gravity along x is a device lying on its side, gravity along y one
	 * standing upright.
	 */
	static final float[] GRAVITY_SIDEWAYS = { 9.81f, 0, 0 };
	static final float[] GRAVITY_UPRIGHT = { 0, 9.81f, 0 };
	/** The colour of the naviga_blu button. */
	static final int NAVIGA_BLUE = Color.rgb(0x15, 0x65, 0xc0);
	/**
	 * Field that the sideways device reads when facing azimuth 0.
	 */
	static final float[] NORTH = facing(0);

	/**
	 * Shadow sensors that setUp adds to the SensorManager before any test builds the activity.
	 */
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
	SensorManager sensors;
	ActivityController<ArActivity> controller;
	ArActivity ar;
	ArShared shared;

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
		sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(magnetic);
	}

	@After
	public void tearDown() {
		// Only one test sets TEST, but it is static, so it is cleared after each test to keep test
		// mode from reaching the next one.
		ArActivity.TEST = false;
	}

	/** Starts the AR view as org.gc.ar.Main does and waits for its download. */
	void startFromMain() throws Exception {
		// Main's setup only queues the AR intent; it is taken from the queue and started here.
		org.gc.ar.Main main = Robolectric.buildActivity(org.gc.ar.Main.class).setup().get();
		start(shadowOf(main).getNextStartedActivity());
	}

	void start(Intent intent) throws Exception {
		// Reset before building, so awaitDownload waits for this activity's download and not for a
		// status left by an earlier test.
		DownloadManager.STATUS = DownloadManager.NOT_STARTED;
		controller = Robolectric.buildActivity(ArActivity.class, intent).setup();
		ar = controller.get();
		shared = ArActivity.getCtx();
		// Static selection and button rectangle from an earlier test would otherwise still be seen
		// by the touch and draw checks.
		CloudDrawer.selectedMarker = null;
		CloudDrawer.navigaButtonRect = null;
		awaitDownload();
	}

	void awaitDownload() throws Exception {
		waitFor(() -> DownloadManager.STATUS == DownloadManager.DOWNLOADED);
		// Cleared after the wait, so a later awaitDownload, such as after a simulated GPS fix,
		// waits for a new download.
		DownloadManager.STATUS = DownloadManager.NOT_STARTED;
	}

	void sense(float[] gravity, float[] field) {
		// Sixteen reading pairs by default; the tests expect this to settle the smoothed
		// orientation within half a degree.
		sense(gravity, field, 16);
	}

	void sense(float[] gravity, float[] field, int times) {
		TestSupport.sense(sensors, accelerometer, magnetic, gravity, field, times);
	}

	void frame() {
		// Advances the main looper clock by 40 ms, so work posted with a delay in that span, such
		// as a frame, runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
	}

	/** Draws the HUD as the frame loop does, on an 800x480 screen. */
	Bitmap drawHud() {
		Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		// The HUD is the first child of the hud layout. It is laid out to the full 800x480 screen
		// and drawn on a bitmap, so tests can read its pixels.
		View hud = ((LinearLayout) ar.findViewById(R.id.hud)).getChildAt(0);
		hud.layout(0, 0, 800, 480);
		hud.draw(new Canvas(screen));
		return screen;
	}

	List<Marker> markers() {
		return shared.state.jLayer.markers;
	}

	void touch(float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_UP is sent, at screen coordinates, and the tests treat it as a tap.
		ar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	boolean key(int code) {
		// True when the activity consumed the key.
		return ar.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	String nextView() {
		// Robolectric removes the intent from the queue, so each call sees the next started
		// activity, or null when none was started.
		Intent next = shadowOf(ar).getNextStartedActivity();
		return next == null ? null : next.getDataString();
	}

	@Test
	public void downloadsThePointsOfTheStartUrl() throws Exception {
		startFromMain();

		// The start URL from Main carries radius 3.0 and the position, and these replace the
		// state's defaults.
		assertEquals("3.0", shared.state.radius);
		assertEquals(42.5567141, shared.curLoc.getLatitude(), 1e-9);
		assertEquals(3, markers().size());
		Marker nearest = markers().get(0);
		assertEquals("Anfiteatro Fausto", nearest.mTitle);
		assertEquals("Roman amphitheatre", nearest.mText);
		assertEquals("http://www.example.org/terni/anfiteatro", nearest.mOnPress);
		assertEquals(42.5579, nearest.mGeoLoc.getLatitude(), 1e-9);
		assertEquals(130, nearest.mGeoLoc.getAltitude(), 1e-9);
		assertEquals(1, nearest.type);
	}

	@Test
	public void placesEachMarkerInTheSceneByDistanceAndBearing() throws Exception {
		startFromMain();
		frame();

		assertEquals(3, ar.scene.numChildren());
		for (Marker m : markers()) {
			Number3d p = m.to3DModel().position();
			// Expected radius is 3 plus 5 times distance over the 3 km range, so a marker 1.5 km
			// away sits 5.5 units out. The angle is 90 minus the whole-degree bearing, so bearing
			// 0 gives x = 0, y = r.
			double r = 3 + 5 * m.getDistance() / 3.0;
			double angle = Math.toRadians(90 - (int) m.getBearing());
			assertEquals(r * Math.cos(angle), p.x, 1e-3);
			assertEquals(r * Math.sin(angle), p.y, 1e-3);
			assertFalse(m.to3DModel().textures().isEmpty());
		}

		// A new fix starts another download. The count must stay at three, so the models are
		// replaced and not added to.
		shadowOf(ar.getSystemService(LocationManager.class)).simulateLocation(
				TestSupport.location(LocationManager.GPS_PROVIDER, 42.5567, 12.6336, 5));
		awaitDownload();
		frame();
		assertEquals(3, ar.scene.numChildren());
	}

	@Test
	public void hudDrawsTheRadarUprightOrSideways() throws Exception {
		startFromMain();
		frame();

		Bitmap upright = drawHud();
		// With no sensor reading yet the view counts as upright, with width taken from the 480
		// side.
		assertTrue(shared.vertical);
		assertEquals(480, shared.width);
		// Upright, the test expects painted pixels at the bottom-left, where the turned radar
		// lands, and at the middle of the right edge.
		assertNotEquals(0, Color.alpha(upright.getPixel(50, 480 - 50)));
		assertNotEquals(0, Color.alpha(upright.getPixel(799, 240)));

		sense(GRAVITY_SIDEWAYS, NORTH);
		Bitmap sideways = drawHud();
		assertFalse(shared.vertical);
		assertEquals(800, shared.width);
		assertNotEquals(0, Color.alpha(sideways.getPixel(50, 50)));
		// Sideways, the radar is at the top-left and the screen centre stays transparent.
		assertEquals(0, Color.alpha(sideways.getPixel(400, 240)));
		assertNotEquals(0, Color.alpha(sideways.getPixel(799, 240)));
	}

	@Test
	public void touchSelectsAMarkerAndItsCloudOpensPageAndNavigation() throws Exception {
		startFromMain();
		sense(GRAVITY_SIDEWAYS, NORTH);
		frame();
		drawHud();

		Marker first = markers().get(0);
		float[] point = new float[3];
		Utils.getProjectedPoints(first.to3DModel().position(), point);
		// The projected y counts from the bottom, so it is turned into screen y as 480 minus it.
		touch(point[0] + 5, 480 - point[1] + 5);
		assertEquals(first, CloudDrawer.selectedMarker);

		Bitmap screen = drawHud();
		assertNotNull(CloudDrawer.navigaButtonRect);
		// With a marker selected, the cloud paints at the bottom-left. A tap there opens the
		// marker's page and sets detailsView.
		assertNotEquals(0, Color.alpha(screen.getPixel(20, 470)));

		touch(20, 470);
		assertEquals(first.mOnPress, nextView());
		assertTrue(shared.state.detailsView);

		// The navigation button opens navigation to the marker's latitude and longitude.
		touch(CloudDrawer.navigaButtonRect.centerX(), CloudDrawer.navigaButtonRect.centerY());
		assertEquals("google.navigation:q=42.5579,12.6413", nextView());

		// Upright, the HUD is drawn turned: the button's corner (right, top) shows at (top, 480 - right).
		sense(GRAVITY_UPRIGHT, NORTH);
		screen = drawHud();
		assertTrue(shared.vertical);
		// Five pixels inside the turned corner must show the button's exact blue, and a tap there
		// must hit the same button, so touches are turned the same way as the drawing.
		float x = CloudDrawer.navigaButtonRect.top + 5;
		float y = 480 - CloudDrawer.navigaButtonRect.right + 5;
		assertEquals(NAVIGA_BLUE, screen.getPixel((int) x, (int) y));
		touch(x, y);
		assertEquals("google.navigation:q=42.5579,12.6413", nextView());
	}

	@Test
	public void sensorsTurnTheCameraAndGpsDownloadsAgain() throws Exception {
		// With no data URI the server answers with four points.
		start(new Intent(RuntimeEnvironment.getApplication(), ArActivity.class));
		assertEquals(4, markers().size());

		sense(GRAVITY_SIDEWAYS, NORTH);
		frame();
		// Sideways and facing north gives roll -90 and azimuth 0, each within half a degree.
		assertEquals(-90, shared.rollRotation, 0.5);
		assertEquals(0, shared.azimuthRotation, 0.5);
		float[] expected = new float[16];
		float[] raw = new float[16];
		SensorManager.getRotationMatrix(raw, null, GRAVITY_SIDEWAYS, NORTH);
		// The camera matrix must equal the platform rotation matrix remapped with device y as x
		// and minus x as y, the usual remap for a landscape screen.
		SensorManager.remapCoordinateSystem(raw, SensorManager.AXIS_Y,
				SensorManager.AXIS_MINUS_X, expected);
		assertArrayEquals(expected, ar.scene.camera().RotationMatrix);

		// A distant fix moves curLoc, and the new download's nearest point changes with it.
		shadowOf(ar.getSystemService(LocationManager.class)).simulateLocation(
				TestSupport.location(LocationManager.GPS_PROVIDER, 40.4168, -3.7038, 5));
		awaitDownload();
		assertEquals(40.4168, shared.curLoc.getLatitude(), 1e-9);
		assertEquals("Puerta del Sol", markers().get(0).mTitle);
	}

	static void assertArrayEquals(float[] expected, float[] actual) {
		// Float matrices are compared element by element within 1e-6.
		org.junit.Assert.assertArrayEquals(expected, actual, 1e-6f);
	}

	@Test
	public void testModeUsesTheSimulatorFixedPlaceAndBundledImage() throws Exception {
		// Test mode uses a fixed place and registers no sensor listener. Readings are fed through
		// the older onSensorChanged(int, float[]) signature instead.
		ArActivity.TEST = true;
		start(new Intent(RuntimeEnvironment.getApplication(), ArActivity.class));

		assertEquals(42.55662, shared.curLoc.getLatitude(), 1e-9);
		assertFalse(shadowOf(sensors).hasListener(ar));
		for (int i = 0; i < 16; i++) {
			ar.onSensorChanged(SensorManager.SENSOR_ACCELEROMETER, GRAVITY_SIDEWAYS.clone());
			ar.onSensorChanged(SensorManager.SENSOR_MAGNETIC_FIELD, NORTH.clone());
		}
		assertEquals(-90, shared.rollRotation, 0.5);

		Bitmap surface = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// The proxy's lockCanvas returns a canvas on a 64x48 bitmap and its other methods return
		// null, so the test can read what the camera view draws on the surface.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(
				SurfaceHolder.class.getClassLoader(), new Class<?>[] { SurfaceHolder.class },
				(proxy, method, args) -> method.getName().equals("lockCanvas")
						? new Canvas(surface) : null);
		CameraSurfaceView camera = (CameraSurfaceView) ar.findViewById(R.id.surface_camera);
		camera.surfaceChanged(holder, 0, 64, 48);
		// The OR forces alpha to 255, so only the colour at the centre is compared.
		assertEquals(Color.rgb(0x78, 0x90, 0x9c), surface.getPixel(32, 24) | 0xff000000);
	}

	@Test
	public void cameraPreviewTakesTheSupportedSizeNearestTheSurface() throws Exception {
		startFromMain();
		CameraSurfaceView view = (CameraSurfaceView) ar.findViewById(R.id.surface_camera);
		view.surfaceCreated(view.getHolder());
		// The camera supports 320x240 and 640x480.
		view.surfaceChanged(view.getHolder(), 0, 800, 480);
		// The camera is a private field, so it is read by reflection.
		Field field = CameraSurfaceView.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(view);
		Camera.Size size = camera.getParameters().getPreviewSize();
		assertEquals(640, size.width);
		assertEquals(480, size.height);
		assertTrue(shadowOf(camera).isPreviewing());
	}

	@Test
	public void keysTurnModelsQueueEventsAndBackClosesAfterAPage() throws Exception {
		startFromMain();
		frame();
		Marker m = markers().get(0);
		// Rotations are saved first, so each pair of opposite keys can be checked to undo each
		// other.
		float z = m.to3DModel().rotation().z;
		float y = m.to3DModel().rotation().y;

		// Right and left turn the model 3 degrees about z, down and up 3 degrees about y, and each
		// key is consumed.
		assertTrue(key(KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(z + 3, m.to3DModel().rotation().z, 1e-6);
		assertTrue(key(KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(z, m.to3DModel().rotation().z, 1e-6);
		assertTrue(key(KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(y + 3, m.to3DModel().rotation().y, 1e-6);
		assertTrue(key(KeyEvent.KEYCODE_DPAD_UP));
		assertEquals(y, m.to3DModel().rotation().y, 1e-6);

		// An unmapped key is not consumed. It is queued as the drawer package's own KeyEvent at
		// the end of uiEvents.
		assertFalse(key(KeyEvent.KEYCODE_A));
		UIEvent queued = ar.getDrawerManager().uiEvents.get(ar.getDrawerManager().uiEvents.size() - 1);
		assertEquals(KeyEvent.KEYCODE_A, ((org.gc.ar.drawer.KeyEvent) queued).keyCode);

		// After a page has been shown, back is consumed and finishes the activity.
		shared.loadWebPage(m.mOnPress);
		assertTrue(key(KeyEvent.KEYCODE_BACK));
		assertTrue(ar.isFinishing());
	}

	@Test
	public void menuOpensOptionsWhoseBarSetsTheRadius() throws Exception {
		startFromMain();
		RoboMenu menu = new RoboMenu(ar);
		ar.onCreateOptionsMenu(menu);
		assertEquals(1, menu.size());
		ar.onOptionsItemSelected(menu.getItem(0));
		Intent open = shadowOf(ar).getNextStartedActivity();
		assertEquals(OptionsActivity.class.getName(), open.getComponent().getClassName());

		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, open).setup().get();
		SeekBar bar = (SeekBar) options.findViewById(R.id.distance_seekbar);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		// A d-pad step on the bar shows a toast starting with "Radius: ".
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_DPAD_LEFT));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Radius: "));
		listener.onStartTrackingTouch(bar);
		// During tracking, progress 80 only updates the toast to 40.0. The state keeps 3.0 until
		// tracking stops.
		bar.setProgress(80);
		assertEquals("Radius: 40.0", ShadowToast.getTextOfLatestToast());
		assertEquals("3.0", shared.state.radius);
		listener.onStopTrackingTouch(bar);
		assertEquals("40.0", shared.state.radius);

		options.findViewById(R.id.optionsOk).performClick();
		Intent back = shadowOf(options).getNextStartedActivity();
		assertEquals(ArActivity.class.getName(), back.getComponent().getClassName());
		// CLEAR_TOP brings back the running AR activity instead of stacking a second one on top.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void firstErrorIsShownAndClosesTheViewOnPause() throws Exception {
		startFromMain();
		ar.doError(new IllegalStateException("first"));
		ar.doError(new IllegalStateException("second"));
		// Only the first error is kept; the second one does not replace it.
		assertEquals("java.lang.IllegalStateException: first", ar.fErrorTxt);

		Bitmap screen = drawHud();
		// With an error, width stays 0 and red error text shows in row 15 between x 10 and 59.
		assertEquals(0, shared.width);
		boolean red = false;
		for (int x = 10; x < 60; x++) {
			red |= screen.getPixel(x, 15) == Color.RED;
		}
		assertTrue(red);

		// Pending main looper work runs first, then pausing finishes the activity.
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause();
		assertTrue(ar.isFinishing());
	}

	@Test
	public void startUrlWithoutPositionOrRadiusTakesThemFromTheState() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArActivity.class);
		// The URL has no lat, lng or radius, so the default radius 20.75 and the same fixed place
		// as test mode are used.
		start(intent.setData(Uri.parse("http://m.poiserver.example/poi?maxRows=50")));

		assertEquals("20.75", shared.state.radius);
		assertEquals(42.55662, shared.curLoc.getLatitude(), 1e-9);
		assertEquals(4, markers().size());
	}

	@Test
	public void parserSkipsPointsWithoutPositionAndKeepsTheFirstFifty() throws Exception {
		startFromMain();
		JSONArray points = new JSONArray();
		// The first point has no lat and is skipped. The other 59 points have a position, and the
		// parser yields 49 markers from them.
		points.put(new JSONObject("{title:'nowhere',lng:12.6}"));
		points.put(new JSONObject("{lat:42.5,lng:12.6,has_detail_page:0,webpage:'http://x'}"));
		for (int i = 2; i < 60; i++) {
			points.put(new JSONObject("{lat:42.5,lng:12.6}"));
		}
		JsonParser parser = new JsonParser();
		parser.load(points);

		assertEquals(49, parser.markers.size());
		// A point with has_detail_page 0 and no title gets null mOnPress and mTitle, type -1 and
		// altitude 0.
		Marker bare = parser.markers.get(0);
		assertEquals(null, bare.mOnPress);
		assertEquals(null, bare.mTitle);
		assertEquals(-1, bare.type);
		assertEquals(0, bare.mGeoLoc.getAltitude(), 0);
	}

	@Test
	public void formatDistAtItsBounds() {
		// Below 1000 m the value is cut to whole metres (999.9 gives 999m). From 1000 it is km
		// with one decimal, and 9960 still shows as 10.0km. From 10000 it is whole km.
		assertEquals("999m", Utils.formatDist(999.9f));
		assertEquals("1.0km", Utils.formatDist(1000));
		assertEquals("10.0km", Utils.formatDist(9960));
		assertEquals("10km", Utils.formatDist(10000));
	}

	@Test
	public void rotateComposesTheAxes() {
		Number3d target = new Number3d(0, 1, 0);
		// Turns of 90 degrees about x and about z, around the origin, must move (0, 1, 0) to (0,
		// 0, 1).
		Utils.rotate(target, new Number3d(0, 0, 0), 90, 0, 90);
		assertEquals(0, target.x, 1e-6);
		assertEquals(0, target.y, 1e-6);
		assertEquals(1, target.z, 1e-6);
	}

	@Test
	public void barMapsProgressToRadiusPiecewise() throws Exception {
		startFromMain();
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		SeekBar bar = (SeekBar) options.findViewById(R.id.distance_seekbar);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		int[] progress = { 0, 24, 25, 49, 50, 74, 75, 100 };
		// The expected radii fit four quarter ranges, each with its own slope. From 0 to 24 it is
		// 0.04 per step, so 24 gives 0.96. From 25 to 49 it is 0.38 times (p - 24), so 25 drops to
		// 0.38. From 50 to 74 it is 0.83 times (p - 40). From 75 to 100 it is 2 times (p - 60), so
		// 100 gives 80.
		float[] radius = { 0, 0.96f, 0.38f, 9.5f, 8.3f, 28.22f, 30, 80 };
		for (int i = 0; i < progress.length; i++) {
			listener.onStartTrackingTouch(bar);
			bar.setProgress(progress[i]);
			listener.onStopTrackingTouch(bar);
			// The state changes only on onStopTrackingTouch, so each value is set inside a start
			// and stop pair.
			assertEquals(radius[i], Float.parseFloat(shared.state.radius), 1e-4);
		}
	}

	@Test
	public void azimuthSmoothingRestartsAcrossTheSouthJump() throws Exception {
		startFromMain();
		// Going from 170 to 190 degrees crosses south, where the reported azimuth jumps from +180
		// to -180.
		sense(GRAVITY_SIDEWAYS, facing(170));
		assertEquals(170, shared.azimuthRotation, 0.5);

		for (int i = 0; i < 16; i++) {
			sense(GRAVITY_SIDEWAYS, facing(190), 1);
			// Every step must stay above 169.5 in magnitude, so the smoothing never averages
			// through 0 across the jump.
			assertTrue(shared.azimuthRotation + "", Math.abs(shared.azimuthRotation) > 169.5);
		}
		assertTrue(shared.azimuthRotation < -170);
	}
}
