package org.gc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;

import poiserver.PoiServer;

/** What the tests share: the replacement server, permissions and waiting on other threads. */
public class TestSupport {

	public static void start() throws Exception {
		PoiServer.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	public static Location location(String provider, double lat, double lng, float accuracy) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** The magnetic field that a device held sideways reads when facing the azimuth. */
	public static float[] facing(double azimuth) {
		double a = Math.toRadians(azimuth);
		return new float[] { -20, (float) (40 * Math.sin(a)), (float) (-40 * Math.cos(a)) };
	}

	/** Sends the readings to the registered listeners, accelerometer then magnetic field. */
	public static void sense(SensorManager sensors, Sensor accelerometer, Sensor magnetic,
			float[] gravity, float[] field, int times) {
		for (int i = 0; i < times; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(gravity.clone()).build());
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(magnetic).setValues(field.clone()).build());
		}
	}

	/** Starts the activity that the given one asked for last. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
