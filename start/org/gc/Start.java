/*
 * Starts one of the two programs in Robolectric with the replacement server:
 *   mvn -q test -Dtest=Start -Dapp=metro   the metro app, from SplashScreen
 *   mvn -q test -Dtest=Start -Dapp=ar      the AR view, from org.gc.ar.Main
 * The device gets a location (-Dlat, -Dlng; by default a point of stubs/data.tsv) and the
 * sensors that the AR view asks for, held sideways (-Dazimuth, default 75). Each screen that
 * opens is followed; its visible text is printed and a PNG of it is written to target/screens/.
 */
package org.gc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.gc.ar.activity.ArActivity;
import org.gc.ar.drawer.DownloadManager;
import org.gc.ar.drawer.Marker;
import org.gc.metro.SplashScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * The application's SensorManager, into which the two fake sensors below are registered.
	 */
	SensorManager sensors;
	/**
	 * Created once so that settle feeds readings to the same sensor objects the AR view found in
	 * the manager.
	 */
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
	/**
	 * Numbers the PNG files in the order the screens opened.
	 */
	int screen = 0;

	@Test
	public void start() throws Exception {
		TestSupport.start();
		sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(magnetic);
		// Any value other than "ar", or no property, starts the metro app.
		boolean ar = "ar".equals(System.getProperty("app", "metro"));
		Class<? extends Activity> first = ar ? org.gc.ar.Main.class : SplashScreen.class;
		Activity current = Robolectric.buildActivity(first).setup().get();
		// Each pass settles the current screen, captures it, and then builds the activity it
		// started, passing the same intent. The loop ends when a screen starts nothing, or starts
		// an intent without a component.
		while (current != null) {
			settle(current);
			show(current);
			Intent next = shadowOf(current).getNextStartedActivity();
			// Cleared first so that a screen which started nothing ends the loop.
			current = null;
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class);
				current = Robolectric.buildActivity(type, next).setup().get();
			}
		}
	}

	/** Gives the screen what it waits for: a location, a download, sensor readings. */
	void settle(Activity activity) throws Exception {
		if (activity instanceof SplashScreen) {
			// Captures the splash before any fix arrives, so its waiting state gets its own PNG.
			// The loop captures it again afterwards.
			show(activity);
			double lat = Double.parseDouble(System.getProperty("lat", "40.4170"));
			double lng = Double.parseDouble(System.getProperty("lng", "-3.7037"));
			LocationManager lm = activity.getSystemService(LocationManager.class);
			// The same two fixes as SplashScreenTest: a wide network fix, main-looper work run,
			// then a precise GPS fix at the same point.
			shadowOf(lm).simulateLocation(TestSupport.location(LocationManager.NETWORK_PROVIDER, lat, lng, 1500));
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(lm).simulateLocation(TestSupport.location(LocationManager.GPS_PROVIDER, lat, lng, 10));
			View dialog = activity.findViewById(R.id.costom_dialog_id);
			// Stops at whichever comes first: the splash finishing toward the next screen, or the
			// dialog of a failed case.
			TestSupport.waitFor(() -> activity.isFinishing() || dialog.getVisibility() == View.VISIBLE);
		} else if (activity instanceof ArActivity) {
			// The AR view needs its points downloaded before it can place markers.
			TestSupport.waitFor(() -> DownloadManager.STATUS == DownloadManager.DOWNLOADED);
			float[] field = TestSupport.facing(Double.parseDouble(System.getProperty("azimuth", "75")));
			// The accelerometer reads gravity only along the device's x axis, which is how the
			// device is held sideways. The magnetic field comes from TestSupport.facing for the
			// chosen azimuth.
			TestSupport.sense(sensors, accelerometer, magnetic, new float[] { 9.81f, 0, 0 }, field, 16);
			// Lets main-thread work posted after the readings run for 100 ms of fake time before
			// the capture.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	void show(Activity activity) throws Exception {
		// The AR screen is captured in landscape at 800x480, every other screen in portrait at
		// 480x800.
		boolean landscape = activity instanceof ArActivity;
		int width = landscape ? 800 : 480;
		int height = landscape ? 480 : 800;
		View root = activity.getWindow().getDecorView();
		// The decor view is not attached to a real window, so it is measured and laid out by hand
		// at the chosen size before it can be drawn.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// For example, the third screen, if it is Main, is written to target/screens/3-Main.png.
		File file = new File("target/screens/" + (++screen) + "-"
				+ activity.getClass().getSimpleName() + ".png");
		// Creates target/screens the first time a screen is written.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + activity.getClass().getName() + " (" + file + ")");
		printText(root);
		if (activity instanceof ArActivity) {
			for (Marker m : ArActivity.getCtx().state.jLayer.markers) {
				// getDistance is scaled by 1000 and rounded, so a value of 0.4567 prints as 457 m.
				System.out.println("point: " + m.mTitle + ", " + Math.round(m.getDistance() * 1000) + " m");
			}
		}
	}

	static void printText(View view) {
		// Depth-first over the view tree. Only text views that are shown and not empty are
		// printed, in layout order.
		if (view instanceof TextView && view.isShown()
				&& ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printText(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
