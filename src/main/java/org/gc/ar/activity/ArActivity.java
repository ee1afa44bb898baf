/*
 * Runs the augmented reality screen: a min3d scene holds one 3D model per marker, shown together
 * with a 2D HUD view, and the phone's sensors and location drive both. onCreate builds the static
 * ArShared context that getCtx returns. onCreateSetContentView stacks the GL surface, the HUD and
 * an ad view. onResume registers accelerometer, magnetometer and location listeners, starts a
 * download thread, and starts a loop that repaints the HUD about 30 times a second. Sensor
 * callbacks smooth the readings and publish a rotation matrix and azimuth, pitch and roll into the
 * shared context; updateScene gives that matrix to the camera and, while reload is set, rebuilds
 * the models from the shared marker list.
 */
package org.gc.ar.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.admob.android.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import min3d.core.Object3d;
import min3d.core.RendererActivity;
import min3d.vos.Light;
import min3d.vos.LightType;
import min3d.vos.Number3d;

import org.gc.ar.ArShared;
import org.gc.ar.R;
import org.gc.ar.Utils;
import org.gc.ar.drawer.CloudDrawer;
import org.gc.ar.drawer.DownloadManager;
import org.gc.ar.drawer.DrawerManager;
import org.gc.ar.drawer.Marker;
import org.gc.ar.drawer.PaintScreen;
import org.gc.ar.view.ArView;
import org.gc.ar.view.CameraSurfaceView;
import org.openintents.sensorsimulator.hardware.SensorManagerSimulator;

/**
 * This class is the main application, which handles the view, the location
 * updates and the radius threads. It extends the RendererActivity.
 */
public class ArActivity extends RendererActivity implements
		SensorEventListener, SensorListener, LocationListener {

	private static final String TAG = ArActivity.class.getName();
	/**
	 * Static and volatile, so getCtx hands the context built by the most recent onCreate to any
	 * thread, and to classes that hold no activity reference.
	 */
	private static volatile ArShared shared;

	/**
	 * Holds the first exception passed to doError; later ones are not stored.
	 */
	Exception fException;

	/**
	 * When true, onResume connects the sensor simulator instead of the real sensors and uses the
	 * fixed fallback location; only then does the legacy onSensorChanged(int, float[]) act.
	 */
	public static boolean TEST = false;
	/**
	 * Camera surface for augmented reality view
	 */
	CameraSurfaceView camScreen;
	/**
	 * Augmented reality view
	 */
	ArView augScreen;

	/**
	 * Window size of each moving average in getAverageValue.
	 */
	private static int SENSORS_SMOOTH = 15;
	/**
	 * Number of frame per seconds
	 */
	private static int FRAME_RATE = 30;
	/**
	 * Target of camera
	 */
	static Number3d INITIAL_CAMERA_TARGET = new Number3d(5f,
			0f, 0f);
	/**
	 * Initial position of the object
	 */
	static Number3d INITIAL_OBJECT_POSITION = new Number3d(5f,
			0f, 0f);

	/**
	 * position of the camera
	 */
	static Number3d INITIAL_CAMERA_POSITION = new Number3d(0f, 0f, 0f);

	/* acceleration */
	float[] grav = new float[3];
	/* magnetic field vector */
	float[] mag = new float[3];

	/**
	 * Azimuth, pitch and roll in radians from SensorManager.getOrientation. It starts as zeros and
	 * keeps its last value when an event of another sensor type arrives.
	 */
	float[] orientation = new float[3];

	/**
	 * Set from the best provider in onResume, but from the GPS provider specifically in the
	 * provider callbacks, and to true on each GPS fix.
	 */
	public boolean isGpsEnabled = false;
	/* sensor data */
	private SensorManager sensorMgr;
	private List<Sensor> sensors;
	private Sensor sensorGrav;
	private Sensor sensorMag;
	private LocationManager locationMgr;
	private PowerManager.WakeLock mWakeLock;

	/**
	 * Sensor simulator connection; it is only set in TEST mode and is cleared in onPause.
	 */
	private SensorManagerSimulator sm;
	int rHistIdx = 0;
	/* Error */
	public boolean fError = false;
	public String fErrorTxt;
	float[] RotationMatrix = null;

	/*
	 * Objects for drawing with 2D context
	 */
	/** Class for drawing the text, markers and other things */
	private PaintScreen dWindow;
	private Thread downloadThread;
	/** manage the distances and the labels used */
	private DrawerManager drawerManager;

	/**
	 * Static loop flag for the HUD repaint thread started in onResume; clearing it in onPause or
	 * on back ends that thread after its current sleep.
	 */
	public static boolean isDrawing = false;

	public static final boolean SCREEN_DEBUG = false;

	/**
	 * Keeps only the first error: the text and exception are stored and the trace printed once,
	 * and later calls have no effect because fError stays set.
	 */
	public void doError(Exception ex1) {
		if (!fError) {
			fError = true;
			fErrorTxt = ex1.toString();
			fException = ex1;
			ex1.printStackTrace();
		}
	}

	/**
	 * Lets each event handler stop at its start after an error: the thrown Exception lands in that
	 * handler's own catch, whose doError call is then a no-op.
	 */
	public void killOnError() throws Exception {
		if (fError)
			throw new Exception();
	}

	public static ArShared getCtx() {
		return shared;
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is added, so this is
		// called ahead of super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate isInited[" + isInited + "]");
		try {
			// The screen-bright wake lock is only created here; onResume acquires it and onPause
			// releases it, which keeps the display lit while the view is shown.
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
					"My Tag");
			// Throws only if doError already ran on this instance, which skips building the shared
			// context.
			killOnError();

			// Each creation replaces the static context with a new one. The download manager is
			// bound to it before any thread in onResume runs it.
			shared = new ArShared(this);
			shared.downloadManager = new DownloadManager(shared);
			this.dWindow = new PaintScreen();

			this.drawerManager = new DrawerManager();
			isInited = true;

		} catch (Exception ex) {
			doError(ex);
		}
	}

	@Override
	protected void onCreateSetContentView() {
		// The layout supplies two containers: the min3d GL surface goes into one and the ArView
		// HUD into the other, and the ad view is then added as extra content over the layout.
		setContentView(R.layout.ar);
		// create texture screen
		LinearLayout layout = (LinearLayout) findViewById(R.id.glsurfaceview);
		layout.addView(_glSurfaceView);
		LinearLayout layoutHud = (LinearLayout) findViewById(R.id.hud);
		// hud
		augScreen = new ArView(this);
		layoutHud.addView(augScreen);

		AdView adView = new AdView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addContentView(adView, layoutParams);
		adView.setVerticalGravity(3);
	}

	/**
	 * Called when the activity is started. As described in the Android APIs.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume dWindow[" + dWindow + "]");
		try {
			// add the sensors
			mWakeLock.acquire();
			sensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			// Takes the first accelerometer and the first magnetometer listed. If a type has none,
			// its field keeps its earlier value, which is null on the first resume.
			sensors = sensorMgr.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if (sensors.size() > 0) {
				sensorGrav = sensors.get(0);
			}

			sensors = sensorMgr.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
			if (sensors.size() > 0) {
				sensorMag = sensors.get(0);
			}

            if (!TEST) {
				// Each event at the game delay passes through the moving averages in
				// onSensorChanged.
				sensorMgr.registerListener(this, sensorGrav,
						SensorManager.SENSOR_DELAY_GAME);
				sensorMgr.registerListener(this, sensorMag,
						SensorManager.SENSOR_DELAY_GAME);
                Log.d(TAG, "onResume [registrato sensore]");
			} else {
				try {
					loadSensorsSimulator();
				} catch (Exception e) {
					Log.d(TAG, " impossibile avviare il simulatore dei sensori ");
				}
			}

			 try
	            {
	                /* Handle GPS-Stuff */
	                Criteria crta = new Criteria();
	                // With the enabled-only flag true, getBestProvider chooses among enabled
	                // providers the one that best matches fine accuracy.
	                crta.setAccuracy(Criteria.ACCURACY_FINE);
	                locationMgr = (LocationManager)
	                getSystemService(Context.LOCATION_SERVICE);
	                
	                String best = locationMgr.getBestProvider(crta, true);
	                this.isGpsEnabled = locationMgr.isProviderEnabled(best);
	                
	                if (isGpsEnabled) {
	                	// Updates arrive at most every 100 ms and after 1 m of movement;
	                	// onLocationChanged then keeps only GPS fixes.
	                	locationMgr.requestLocationUpdates(best, 100, 1f, this);
	                }
        
	                // Fixed fallback fix, used when the last known location cannot be copied, and
	                // always in TEST mode.
	                Location hardFix = new Location("reverseGeocoded");
					hardFix.setLatitude(42.55662);
					hardFix.setLongitude(12.63359);
					hardFix.setAltitude(300);
					 
	                /* Try to get last GPS-Fix */
	                if (!TEST)
	                {
	                	try
		                {
		                    // getLastKnownLocation can return null, and the Location copy
		                    // constructor then throws, which sends control to the fallback below.
		                    shared.curLoc = new Location(locationMgr.getLastKnownLocation(best));
		                }
		                catch (Exception ignore)
		                {
		                	shared.curLoc = new Location(hardFix);
		                }
	                }
	                
	                if(TEST) {
	                	 shared.curLoc = new Location(hardFix);
	                }
	                
	                // The magnetic declination for the current fix and time is stored in the
	                // shared context. Any failure in this block is only logged, so the download
	                // thread below still starts.
	                GeomagneticField gmf = new GeomagneticField(
	             	           (float) shared.curLoc.getLatitude(),
	             	           (float) shared.curLoc.getLongitude(),
	             	           (float) shared.curLoc.getAltitude(),
	             	           System.currentTimeMillis());
	                shared.declination = gmf.getDeclination();
	                 
	            }
	            catch (Exception ex)
	            {
	            	Log.d("mixare", "GPS Initialize Error", ex);
	            }
			
			// A fresh thread runs the shared download manager; setZoomLevel and onLocationChanged
			// start further threads on the same manager.
			downloadThread = new Thread(shared.downloadManager);

			// start the thread
			downloadThread.start();
		} catch (Exception ex) {
			// Records the error and undoes any listener registrations so no callback keeps running
			// on a failed activity; nulling the managers lets finish and the provider checks skip
			// them.
			doError(ex);
			try {
				if (sensorMgr != null) {
					sensorMgr.unregisterListener(this, sensorGrav);
					sensorMgr.unregisterListener(this, sensorMag);
					sensorMgr = null;
				}
				if (locationMgr != null) {
					locationMgr.removeUpdates(this);
					locationMgr = null;
				}
			} catch (Exception ignore) {

			}
		}

		// Runnable to add labels to screen
		isDrawing = true;
		// The loop asks for a redraw from a background thread, which is why postInvalidate is
		// used. The integer sleep of 1000 / 30 = 33 ms gives about 30 repaints a second.
		Runnable drawer = new Runnable() {
			@Override
			public void run() {
				while (isDrawing) {
					augScreen.postInvalidate();
					try {
						Thread.sleep(1000 / FRAME_RATE);
					} catch (Exception e) {
						Log.e(TAG, "run drawer[" + e + "]");
					}
				}
			}
		};

		Log.d(TAG, "onResume start hud drawer]");
		Thread t = new Thread(drawer);
		t.start();

	}

	@Override
	public void initScene() {

		// One positional light at the origin, which is also the camera position, lights the models
		// from the viewer's side.
		Light light = new Light();

		light.ambient.setAll(0xff888888);
		light.diffuse.setAll(0xff888888);
		light.position.setAll(0, 0, 0);
		light.type(LightType.POSITIONAL);
		scene.lights().add(light);
		
		// A transparent background lets the views behind the GL surface show through around the
		// models.
		scene.backgroundTransparent(true);

		// Set the camera
		scene.camera().position.setAllFrom(INITIAL_CAMERA_POSITION);
		// The camera sits at the origin and looks along +x toward (5, 0, 0), the same point where
		// each model starts before it is placed.
		scene.camera().target.setAllFrom(INITIAL_CAMERA_TARGET);

	}

	/**
	 * Reloads the objects on the scene when requested and applies the current
	 * rotation matrix to the camera.
	 */
	@Override
	public void updateScene() {

		/*
		 * load the initial objects on scene.
		 */
		if (reload) {
			Log.d(TAG,"updateScene [--------- LOADING OBJECTS ON SCENE ----------]");
			// Clearing the flag after the reload means the models are rebuilt once per request,
			// not on every frame.
			reloadObjects();
			reload = false;
		}
		
		Log.d(TAG, "updateScene [" + shared.R + "]");
		// Until the first sensor event publishes a matrix, a 4x4 identity keeps the camera
		// unrotated.
		if (shared.R == null) {
			float[] R = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };

			shared.R = R;
		}
		// The camera takes the array object held in shared.R; each sensor event replaces it with a
		// new array rather than writing into the old one.
		scene.camera().RotationMatrix = shared.R;

	}

	/*
	 * This method reloads the object list on the scene
	 */
	public void reloadObjects() {
		// Children are removed from the last index down, so each removal leaves the lower indices
		// unchanged; a failed removal is logged and the loop goes on.
		int children = scene.numChildren();
		Log.d(TAG, "loadObjects children N[" + children + "]");
		// remove the previous objects instanced on scene
		for (int i = children - 1; i >= 0; i--) {
			try {
				scene.removeChildAt(i);
			} catch (Exception e) {
				Log.e(TAG, "loadObjects [" + e + "]");
			}
		}

		Log.d(TAG, "reloadObjects ArContext.state.jLayer["+ getCtx().state.jLayer + "]");
		Log.d(TAG, "reloadObjects N of markers["+ getCtx().state.jLayer.markers.size() + "]");
		// loop to all POIs
		for (int i = 0; i < getCtx().state.jLayer.markers.size(); i++) {
			Marker pm = getCtx().state.jLayer.markers.get(i);
			Log.d(TAG, "reloadObjects add point[" + pm.mTitle + "]");
			Log.d(TAG, "reloadObjects reloadStep[" + reloadStep + "]");
			// get the object3d from POI
			Object3d objModel = pm.to3DModel();
			pm.loadModelTextures();
			objModel.position().setAllFrom(INITIAL_OBJECT_POSITION);
			// The radius is stored as text by setZoomLevel, so it is parsed on each reload. Both
			// it and the distance are scaled by 1000, and the two factors cancel out.
			float range = Float.parseFloat(getCtx().state.radius) * 1000;
			double distance = pm.getDistance() * 1000;
			Log.d(TAG, "reloadObjects distance[" + distance + "]");
			// finalX is 5 times the distance divided by the radius. With radius 2 and distance 1,
			// finalX is 2.5 and x becomes 5 - 2 + 2.5 = 5.5. A marker at the radius edge lands at
			// x 8, and one at distance 0 lands at x 3.
			float finalX = (float) ((5.0 * distance) / range);
			Log.d(TAG, "reloadObjects [" + finalX + "]");
			// the x point in the scene
			objModel.position().x = objModel.position().x - 2f
					+ finalX;

			// Rotation
			double bearing = pm.getBearing();
			Log.d(TAG, "reloadObjects bearing[" + bearing + "]");
			// rotate the object
			Log.d(TAG, "reloadObjects object position pre rotation "
					+ objModel.position() + "]");
			// The model is turned about the camera position using bearing minus 90 as the last
			// angle; the cast to int drops fractions of a degree. The model itself then gets a y
			// rotation of minus the bearing.
			Utils.rotate(objModel.position(), scene.camera().position, 0, 0,
					(int) bearing - 90);

			Log.d(TAG, "reloadObjects object position post rotation "
					+ objModel.position() + "]");
			objModel.rotation().y = (float) -bearing;

			// add the object to the graphic scene
			scene.addChild(objModel);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the HUD repaint loop started in onResume.
		isDrawing = false;

		try {
			// Each unregister sits in its own try, so a null manager or sensor does not skip the
			// rest of the cleanup.
			mWakeLock.release();
			try {
				sensorMgr.unregisterListener(this, sensorGrav);
			} catch (Exception ignore) {
			}
			try {
				sensorMgr.unregisterListener(this, sensorMag);
			} catch (Exception ignore) {
			}
			sensorMgr = null;

			// The simulator is only connected in TEST mode, so only then is it released.
			if (TEST) {
				releaseSensorsSimulator();
				sm = null;
			}

			try {
				locationMgr.removeUpdates(this);
			} catch (Exception ignore) {
			}
			try {
				locationMgr = null;
			} catch (Exception ignore) {
			}

			// After an error the activity is closed instead of being left to resume.
			if (fError) {
				finish();
			}
		} catch (Exception ex) {
			doError(ex);
		}
	}

	/**
	 * Zoom bar used to choose the radius
	 */
	public static SeekBar myZoomBar;

	/*
	 * Shows the selected radius while dragging and applies it on release
	 */
	public SeekBar.OnSeekBarChangeListener myZoomBarOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		// Created in onStartTrackingTouch, or on the first progress update from a key or trackball.
		Toast t;

		// Reads the progress from the static bar rather than from the parameter, and reuses one
		// toast so each change only updates its text.
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			int myZoomLevel = myZoomBar.getProgress();

			float radius;
			// Piecewise map from bar progress to radius: 0..24 gives 0..0.96, 25..49 gives
			// (p-24)*0.38 (0.38..9.5), 50..74 gives (p-40)*0.83 (8.3..28.22), and 75 up gives
			// 30+(p-75)*2 (100 gives 80). setZoomLevel repeats this map, so keep both identical or
			// the preview will differ from the radius applied.
			if (myZoomLevel < 25) {
				radius = myZoomLevel / 25f;
			} else if (25 <= myZoomLevel && myZoomLevel < 50) {
				radius = (myZoomLevel - 25 + 1) * 0.38f;
			} else if (50 <= myZoomLevel && myZoomLevel < 75) {
				radius = (myZoomLevel - 50 + 10) * 0.83f;
			} else {
				radius = 30 + (myZoomLevel - 75) * 2f;
			}

			if (t == null) {
				t = Toast.makeText(seekBar.getContext(), "Radius: ", Toast.LENGTH_LONG);
			}
			t.setText("Radius: " + String.valueOf(radius));
			t.show();

		}

		// A new toast is made for each drag; onStopTrackingTouch cancels it.
		public void onStartTrackingTouch(SeekBar seekBar) {

			t = Toast.makeText(seekBar.getContext(), "Radius: ",
					Toast.LENGTH_LONG);
		}

		// The radius is applied only when the drag ends, so one download starts per drag rather
		// than one per step.
		public void onStopTrackingTouch(SeekBar seekBar) {
			t.cancel();
			setZoomLevel();
		}

	};

	/**
	 * Sets the radius zoom level
	 */
	private void setZoomLevel() {
		// Example: progress 60 falls in the third band and gives (60 - 50 + 10) * 0.83, about
		// 16.6.
		int myZoomLevel = myZoomBar.getProgress();
		float radius;

		if (myZoomLevel < 25) {
			radius = myZoomLevel / 25f;
		} else if (25 <= myZoomLevel && myZoomLevel < 50) {
			radius = (myZoomLevel - 25 + 1) * 0.38f;
		} else if (50 <= myZoomLevel && myZoomLevel < 75) {
			radius = (myZoomLevel - 50 + 10) * 0.83f;
		} else {
			radius = 30 + (myZoomLevel - 75) * 2f;
		}

		// Stored as text, which reloadObjects parses back with Float.parseFloat.
		getCtx().state.radius = String.valueOf(radius);
		// The bar hides after a radius is chosen.
		myZoomBar.setVisibility(View.INVISIBLE);
		// The drawer manager is restarted and its queued events dropped before a new download
		// thread runs with the new radius.
		drawerManager.doStart();
		drawerManager.clearEvents();
		downloadThread = new Thread(shared.downloadManager);
		downloadThread.start();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/* Smoothing buffers for orientation values */
	private ArrayList<Float> azimuthOrientationValues = new ArrayList<Float>(
			SENSORS_SMOOTH);
	private ArrayList<Float> pitchOrientationValues = new ArrayList<Float>(
			SENSORS_SMOOTH);
	private ArrayList<Float> rollOrientationValues = new ArrayList<Float>(
			SENSORS_SMOOTH);
	/* magnetic field vector */
	private ArrayList<Float> mag0 = new ArrayList<Float>(SENSORS_SMOOTH);
	private ArrayList<Float> mag1 = new ArrayList<Float>(SENSORS_SMOOTH);
	private ArrayList<Float> mag2 = new ArrayList<Float>(SENSORS_SMOOTH);
	/* accelerometer vector */
	private ArrayList<Float> grav0 = new ArrayList<Float>(SENSORS_SMOOTH);
	private ArrayList<Float> grav1 = new ArrayList<Float>(SENSORS_SMOOTH);
	private ArrayList<Float> grav2 = new ArrayList<Float>(SENSORS_SMOOTH);

	private void loadSensorsSimulator() {
		try {
			// Registers this activity through the legacy SensorListener interface, so simulator
			// readings arrive at onSensorChanged(int, float[]). A failure is only logged, and no
			// sensors are then registered.
			sm = SensorManagerSimulator.getSystemService(this,
					SENSOR_SERVICE);
			sm.connectSimulator();
			// orientation, accelerometer and magnetic field, fastest delay
			sm.registerListener(this, SensorManager.SENSOR_ORIENTATION
					| SensorManager.SENSOR_ACCELEROMETER
					| SensorManager.SENSOR_MAGNETIC_FIELD,
					SensorManager.SENSOR_DELAY_FASTEST);
		} catch (Exception e) {
			Log.d(TAG, "loadSensorsSimulator [" + e + "]");
		}

	}

	private void releaseSensorsSimulator() {
		// Unregisters the same three sensors that loadSensorsSimulator registered, so sm must
		// already be set.
		sm.unregisterListener(this, SensorManager.SENSOR_ORIENTATION
				| SensorManager.SENSOR_ACCELEROMETER
				| SensorManager.SENSOR_MAGNETIC_FIELD);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// There is only one item, and onOptionsItemSelected opens the options screen whatever is
		// chosen.
		menu.add("Radius");
		return true;
	}

	/**
	 * The one menu item opens the radius options.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(new Intent(this, OptionsActivity.class));
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		try {
			killOnError();

			float xPress = me.getX();
			float yPress = me.getY();
			// Only the release of a touch acts, but every event is still reported as handled by
			// returning true.
			if (me.getAction() == MotionEvent.ACTION_UP) {
				Log.d(TAG, "onTouchEvent ctx.vertical[" + shared.vertical + "]");
				Log.d(TAG, "onTouchEvent ctx.height[" + shared.height + "]");
				Log.d(TAG, "onTouchEvent ctx.width[" + shared.width + "]");
				// The navigation button rectangle exists only after it has been drawn; without it
				// every tap goes to the drawer manager.
				if (CloudDrawer.navigaButtonRect != null) {
					float left = CloudDrawer.navigaButtonRect.left;
					float right = CloudDrawer.navigaButtonRect.right;
					float top = CloudDrawer.navigaButtonRect.top;
					float bottom = CloudDrawer.navigaButtonRect.bottom;

					// map the button rectangle to the rotated screen
					if (shared.vertical) {
						// The HUD is drawn turned by -90 degrees: its point (x, y) shows at (y, width - x).
						float frameTop = top, frameBottom = bottom;
						// Example with width 480 and a button at left 10, right 110, top 20,
						// bottom 60: the test box becomes left 20, right 60, top 370, bottom 470.
						top = shared.width - right;
						bottom = shared.width - left;
						left = frameTop;
						right = frameBottom;
					}
					Log.d(TAG, "onTouchEvent left[" + left + "]");
					Log.d(TAG, "onTouchEvent right[" + right + "]");
					Log.d(TAG, "onTouchEvent top[" + top + "]");
					Log.d(TAG, "onTouchEvent bottom[" + bottom + "]");
					Log.d(TAG, "onTouchEvent xPress[" + xPress + "]");
					Log.d(TAG, "onTouchEvent yPress[" + yPress + "]");

					// The comparisons are strict, so a tap exactly on an edge counts as outside
					// the button.
					if ((xPress > left) && (xPress < right) && (yPress > top)
							&& (yPress < bottom)) {
						// start navigation mode
						Intent i = new Intent(
								android.content.Intent.ACTION_VIEW, Uri
										.parse("google.navigation:q="
												+ CloudDrawer.selectedMarker.mGeoLoc
														.getLatitude()
												+ ","
												+ CloudDrawer.selectedMarker.mGeoLoc
														.getLongitude()));
						// Opens a google.navigation view intent aimed at the selected marker's
						// latitude and longitude.
						startActivity(i);
					} else {
						drawerManager.clickEvent(xPress, yPress);
					}
				} else {
					drawerManager.clickEvent(xPress, yPress);
				}
			}
			return true;
		} catch (Exception ex) {
			doError(ex);
			return super.onTouchEvent(me);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		Log.d(TAG, "onKeyDown [" + keyCode + "]");
		// This stays false, so keys that end in the drawer manager branch are reported as not
		// consumed.
		boolean result = false;
		try {
			killOnError();
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// if in detailed view, first go back to overview
				if (getCtx().state.detailsView) {
					// In details view, back lets the drawer manager react, clears the flag, stops
					// the repaint loop and closes the activity.
					drawerManager.keyEvent(keyCode);
					getCtx().state.detailsView = false;
					isDrawing = false;
					finish();
					return true;
				} else {
					return super.onKeyDown(keyCode, msg);
				}
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				return super.onKeyDown(keyCode, msg);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				// Right and left turn each marker's model by plus or minus 3 degrees about z, and
				// down and up turn it by plus or minus 3 degrees about y, on the Object3d that
				// to3DModel returns.
				for (int i = 0; i < getCtx().state.jLayer.markers.size(); i++) {
					Marker pm = getCtx().state.jLayer.markers
							.get(i);
					Object3d object = pm.to3DModel();
					object.rotation().z = object.rotation().z + 3;
					Log.d(TAG, "onKeyDown x[" + object.rotation().x + "]");
					Log.d(TAG, "onKeyDown y[" + object.rotation().y + "]");
					Log.d(TAG, "onKeyDown z[" + object.rotation().z + "]");
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				for (int i = 0; i < getCtx().state.jLayer.markers.size(); i++) {
					Marker pm = getCtx().state.jLayer.markers
							.get(i);
					Object3d object = pm.to3DModel();
					object.rotation().z = object.rotation().z - 3;
					Log.d(TAG, "onKeyDown x[" + object.rotation().x + "]");
					Log.d(TAG, "onKeyDown y[" + object.rotation().y + "]");
					Log.d(TAG, "onKeyDown z[" + object.rotation().z + "]");
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				for (int i = 0; i < getCtx().state.jLayer.markers.size(); i++) {
					Marker pm = getCtx().state.jLayer.markers
							.get(i);
					Object3d object = pm.to3DModel();
					object.rotation().y = object.rotation().y + 3;
					Log.d(TAG, "onKeyDown x[" + object.rotation().x + "]");
					Log.d(TAG, "onKeyDown y[" + object.rotation().y + "]");
					Log.d(TAG, "onKeyDown z[" + object.rotation().z + "]");
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				for (int i = 0; i < getCtx().state.jLayer.markers.size(); i++) {
					Marker pm = getCtx().state.jLayer.markers
							.get(i);
					Object3d object = pm.to3DModel();
					object.rotation().y = object.rotation().y - 3;
					Log.d(TAG, "onKeyDown x[" + object.rotation().x + "]");
					Log.d(TAG, "onKeyDown y[" + object.rotation().y + "]");
					Log.d(TAG, "onKeyDown z[" + object.rotation().z + "]");
				}
				return true;
			} else {
				drawerManager.keyEvent(keyCode);
			}

		} catch (Exception ex) {
			doError(ex);
			return super.onKeyDown(keyCode, msg);
		}
		return result;
	}

	@Override
	public void onProviderDisabled(String provider) {

		// Checks the GPS provider itself, not the best provider chosen in onResume.
		this.isGpsEnabled = locationMgr
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

	}

	@Override
	public void onProviderEnabled(String provider) {
		this.isGpsEnabled = locationMgr
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * In case of GPS location updates, this fires.
	 */
	@Override
	public void onLocationChanged(Location location) {
		try {
			killOnError();
			// Fixes from any other provider are ignored.
			if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
				// Holds the lock of the previous location object while the field is switched to
				// the new fix.
				synchronized (shared.curLoc) {
					shared.curLoc = location;
				}
				Log.d(TAG, "onLocationChanged new location[" + location + "]");
				isGpsEnabled = true;

				// Each GPS fix starts another download thread on the shared manager, so the
				// markers are fetched again for the new position.
				downloadThread = new Thread(shared.downloadManager);

				// start the thread
				downloadThread.start();

				// The lat and lon entries are overwritten on each fix, so only the latest position
				// is kept.
				DrawerManager.messages.put("lat", "current lat["
						+ location.getLatitude() + "]");
				DrawerManager.messages.put("lon", "current long["
						+ location.getLongitude() + "]");
			}
		} catch (Exception ex) {
			doError(ex);
		}

	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {

	}

	private float getAverageValueForAzimuth(float newValue) {
		// reset the history when the azimuth wraps around
		if (azimuthOrientationValues.size() > 0) {
			// Index 0 holds the newest reading, and a jump of more than 270 degrees is taken as
			// crossing the plus or minus 180 boundary. Example: a last value of 179 and a new
			// value of -179 differ by 358, so the history is cleared and -179 is returned instead
			// of an average near 0.
			float lastValue = azimuthOrientationValues.get(0).floatValue();
			if (newValue < lastValue
					&& (lastValue - newValue > 270)) {
				azimuthOrientationValues.clear();
			} else if (newValue > lastValue
					&& (newValue - lastValue > 270)) {
				azimuthOrientationValues.clear();
			}
		}

		return getAverageValue(azimuthOrientationValues, newValue);
	}

	/**
	 * Moving average over the last SENSORS_SMOOTH readings. The newest value goes in at index 0,
	 * and index SENSORS_SMOOTH (the oldest) is dropped once the list holds 16, so at most 15 values
	 * are averaged. The list is never empty at the division because a value was just added.
	 */
	private float getAverageValue(ArrayList<Float> values, float newValue) {
		values.add(0, Float.valueOf(newValue));
		if (values.size() > SENSORS_SMOOTH) {
			values.remove(SENSORS_SMOOTH);
		}

		float sum = 0F;
		// Calculate average
		for (Float value : values) {
			sum += value.floatValue();
		}

		return sum / values.size();
	}

	@Override
	public void onSensorChanged(SensorEvent evt) {
		try {
			killOnError();
			// Each magnetometer or accelerometer event updates its own three moving averages; the
			// rotation then uses the latest smoothed vectors from both sensors.
			int type = evt.sensor.getType();
			if (type == Sensor.TYPE_MAGNETIC_FIELD) {

				// Remap magnetic values
				mag[0] = getAverageValue(mag0, evt.values[0]);
				mag[1] = getAverageValue(mag1, evt.values[1]);
				mag[2] = getAverageValue(mag2, evt.values[2]);

			} else if (type == Sensor.TYPE_ACCELEROMETER) {

				// Remap gravity values
				grav[0] = getAverageValue(grav0, evt.values[0]);
				grav[1] = getAverageValue(grav1, evt.values[1]);
				grav[2] = getAverageValue(grav2, evt.values[2]);

			}

			if (type == Sensor.TYPE_MAGNETIC_FIELD
					|| type == Sensor.TYPE_ACCELEROMETER) {

				float origR[] = new float[16];

				/*
				 * Sensors rotation vectors with magnetic and accelerometer data
				 */
				SensorManager.getRotationMatrix(origR, null, grav, mag);

				// Rremap rotation for augmented reality camera
				float[] R = new float[16];
				// The remap with AXIS_Y and AXIS_MINUS_X gives the camera matrix. The second
				// remap, with AXIS_X and AXIS_Z, gives the matrix from which azimuth, pitch and
				// roll are read.
				SensorManager.remapCoordinateSystem(origR,
						SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, R);
				shared.R = R;
				float[] I = new float[16];

				SensorManager.remapCoordinateSystem(origR,
						SensorManager.AXIS_X, SensorManager.AXIS_Z, I);

				SensorManager.getOrientation(I, orientation);

			}

			// remap orientation for global use
			synchronized (shared) {
				// The three angles are converted to degrees, smoothed and written together while
				// holding the shared object's lock; azimuth uses the average that handles
				// wrap-around.
				shared.azimuthRotation = getAverageValueForAzimuth((float) Math
						.toDegrees(orientation[0]));
				shared.pitchRotation = getAverageValue(pitchOrientationValues,
						(float) Math.toDegrees(orientation[1]));
				shared.rollRotation = getAverageValue(rollOrientationValues,
						(float) Math.toDegrees(orientation[2]));
			}
		} catch (Exception ex) {
			doError(ex);
		}

	}

	/**
	 * Handles the values delivered by the sensor simulator in test mode.
	 */
	@Override
	public void onSensorChanged(int sensor, float[] values) {
		// Acts only in TEST mode, repeating the steps of onSensorChanged(SensorEvent) with the
		// legacy sensor constants.
		if (TEST) {
			try {
				killOnError();
				if (sensor == SensorManager.SENSOR_MAGNETIC_FIELD) {

					// Remap magnetic values
					mag[0] = getAverageValue(mag0, values[0]);
					mag[1] = getAverageValue(mag1, values[1]);
					mag[2] = getAverageValue(mag2, values[2]);

				} else if (sensor == SensorManager.SENSOR_ACCELEROMETER) {

					// Remap gravity values
					grav[0] = getAverageValue(grav0, values[0]);
					grav[1] = getAverageValue(grav1, values[1]);
					grav[2] = getAverageValue(grav2, values[2]);

				}

				if (sensor == SensorManager.SENSOR_MAGNETIC_FIELD
						|| sensor == SensorManager.SENSOR_ACCELEROMETER) {

					float origR[] = new float[16];

					/*
					 * Sensors rotation vectors with magnetic and accelerometer
					 * data
					 */
					SensorManager.getRotationMatrix(origR, null, grav, mag);

					// Rremap rotation for augmented reality camera
					float[] R = new float[16];
					SensorManager.remapCoordinateSystem(origR,
							SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, R);
					shared.R = R;
					float[] I = new float[16];

					SensorManager.remapCoordinateSystem(origR,
							SensorManager.AXIS_X, SensorManager.AXIS_Z, I);

					SensorManager.getOrientation(I, orientation);

				}

				// remap orientation for global use
				synchronized (shared) {
					shared.azimuthRotation = getAverageValueForAzimuth((float) Math
							.toDegrees(orientation[0]));
					shared.pitchRotation = getAverageValue(
							pitchOrientationValues,
							(float) Math.toDegrees(orientation[1]));
					shared.rollRotation = getAverageValue(
							rollOrientationValues,
							(float) Math.toDegrees(orientation[2]));
				}

			} catch (Exception ex) {
				doError(ex);
			}

		}
	}

	 /**
	  * Drops any listeners still registered before closing; this runs from onPause after an error
	  * and on back in details view.
	  */
	 @Override
	 public void finish()
	 {
	 // onPause has already let go of both managers when it finishes after an error.
	 if (locationMgr != null) locationMgr.removeUpdates(ArActivity.this);
	 if (sensorMgr != null) { sensorMgr.unregisterListener(this, sensorGrav);
	 sensorMgr.unregisterListener(this, sensorMag); } super.finish(); }
	 

	public PaintScreen getdWindow() {
		return dWindow;
	}

	public void setdWindow(PaintScreen dWindow) {
		this.dWindow = dWindow;
	}

	public Thread getDownloadThread() {
		return downloadThread;
	}

	public void setDownloadThread(Thread downloadThread) {
		this.downloadThread = downloadThread;
	}

	public DrawerManager getDrawerManager() {
		return drawerManager;
	}

	public void setDrawerManager(DrawerManager drawerManager) {
		this.drawerManager = drawerManager;
	}

	/**
	 * Whether the shared context has been created
	 */
	static volatile boolean isInited = false;
	/**
	 * Indicates whether the list of objects have to be reloaded.
	 */
	public boolean reload = true;

	/**
	 * Just for controlling purpose
	 */
	public int reloadStep = 1;

}
