/*
 * Splash screen that waits for a position, fetches the street and nearby point data for it in the
 * background, then hands off to the subclass. onResume registers network updates. The first
 * network fix is stored and updates switch to GPS. A GPS fix is accepted only if it lies within
 * the network fix's accuracy radius, and it then calls verifyLocation. A timeout also calls
 * verifyLocation. The verified flag lets verifyLocation pick a source just once.
 * getDataFromLocation fills the static results, then calls startMain and finishes when the data
 * verifies.
 */
package org.gc.near.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.json.JSONObject;

public abstract class LocationActivity extends Activity implements LocationListener {

	private final static String TAG = LocationActivity.class.getName();
	
	/**
	 * Holds this activity so verifyLocation can pass it to removeUpdates as the listener.
	 */
	private LocationActivity context;

	private LocationManager myLocationManager;
	/**
	 * The static results are written by getDataFromLocation and stay readable after this activity
	 * finishes.
	 */
	public static Location currentLocation;
	public static String currentStreet;
	public static Poi near;
	/**
	 * Set in onCreate and read only to log elapsed seconds in onLocationChanged.
	 */
	long startTime = 0;
	boolean foundLocation = false;
	final Object locationLock = new Object();
	/**
	 * Set once by verifyLocation so it runs a single time; onResume also stops re-registering
	 * network updates once it is set.
	 */
	boolean verified = false;
	/**
	 * Last GPS fix from onLocationChanged that passed verifyGpsNotCached.
	 */
	Location gpsLocation;
	/**
	 * Latest network fix; verifyGpsNotCached measures GPS fixes against it.
	 */
	Location networkLocation;
	TextView infoText;
	CustomDialog customDialog;
	int tryCount = 0;
	/** Runs the location timeout; finish cancels it. */
	final Handler timeoutHandler = new Handler();
	
	/**
	 * Called at the end of onCreate; near must be non-null before the background task calls
	 * loadFromJsonObject on it.
	 */
	public abstract void setNearPoi();
	/**
	 * Runs only when the fetched point verifies, just before this activity finishes.
	 */
	public abstract void startMain();
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        startTime = System.currentTimeMillis();
        Log.d(TAG, "onCreate [INIT]");
        
        context = this;
        
        setContentView(R.layout.splash);
        
        addContentView (new AnimatedGifLight(this, null), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        customDialog = new CustomDialog(this);
        
        infoText = (TextView) findViewById(R.id.info_text);
        infoText.setText(R.string.ricerca_gps);
        
        setNearPoi();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	//Recipero il Location Manager
        myLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        //Attiva gli uptade vi GSM
        if (!verified) {
        	startNetworkUpdates();
        }
        
        // Timeout fallback: with MAX_WAITING_TIME 12 the delay is (12 + 2) * 1000 = 14000 ms,
        // after which verifyLocation chooses whatever position exists.
        timeoutHandler.postDelayed(new Runnable() {
			public void run() {
				verifyLocation();
			}
		}, (Variables.MAX_WAITING_TIME + 2) * 1000);
    }
    
    private void startNetworkUpdates() {
    	// Zero minimum time and distance ask for every fix the provider produces.
    	myLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, this);
    }

    private void startGpsUpdates() {
    	myLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this);
    }
    
    private Location getCurrentGpsLocation() {
    	return myLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }
    
    private Location getCurrentNetworkLocation() {
    	return myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
    
    private void getDataFromLocation(Location lastKnownLocation) {
        
        // Stops further fixes first so onLocationChanged cannot start another lookup while this
        // one runs.
        myLocationManager.removeUpdates(this);
        currentLocation = lastKnownLocation;
        final Location location = lastKnownLocation;
        final LocationActivity activity = this;
        new AsyncTask<Object, Integer, Integer>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				infoText.setText(R.string.download_dati);
			}

			@Override
			protected void onPostExecute(Integer result) {
				// doInBackground returns only 0 or 1; on 0 the activity stays open behind the info
				// dialog.
				if(result == 0) {
            		customDialog.showInfoDialog(getString(R.string.connessione_non_disponibile));
            	} else if(result == 1) {
            		startMain();
            		finish();
            	}
				
			}

			@Override
			protected Integer doInBackground(Object... arg0) {
				Log.d(TAG, "getDataFromLocation lastKnownLocation[" + location + "]");
        
		        double latitude = location.getLatitude();
		        double longitude = location.getLongitude();
		        float accuracy = location.getAccuracy();
		        Log.d(TAG, "getDataFromLocation latitude[" + latitude + "]");
		        Log.d(TAG, "getDataFromLocation longitude[" + longitude + "]");
		    	Log.d(TAG, "getDataFromLocation accuracy[" + accuracy + "]");
		        
		        DataRetriver dataRetriver = new DataRetriver(activity);
		        
		        String lat = String.valueOf(latitude);
		        String lon = String.valueOf(longitude);
		    	
		    	// Both lookups are network calls, so they run here on the background thread rather
		    	// than the UI thread.
		    	currentStreet = dataRetriver.getStreet(lat, lon);
		    	
	        	JSONObject nearJson = dataRetriver.getNear(lat, lon);
	        	Log.d(TAG, "doInBackground nearJson[" + nearJson + "]");
	        	
	        	near.loadFromJsonObject(nearJson);
	        	    		
				return near.verify() ? 1:0;
			}
			
		}.execute(Integer.valueOf(1));
    }
    
    @Override
    public void onLocationChanged(final Location location) {

    	Log.d(TAG, "onLocationChanged [init]");
    	
    	Log.d(TAG, "onLocationChanged location[" + location + "]");
    	long timer = System.currentTimeMillis();

    	Log.d(TAG, "onLocationChanged startTime[" + startTime + "]");
    	Log.d(TAG, "onLocationChanged timer[" + timer + "]");
    	// The long difference is cast to int before dividing, e.g. 14500 ms gives 14.
    	int elapsedSeconds = (int) (timer - startTime) / 1000;
    	Log.d(TAG, "onLocationChanged elapsedSeconds[" + elapsedSeconds + "]");

    	if(location != null) {
        	Log.d(TAG, "onLocationChanged location.getProvider()[" + location.getProvider() + "]");
    		if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) { // controlllo gps normale
    			
    			// A GPS fix far from the known network position is ignored and updates continue.
    			if(verifyGpsNotCached(location)) {
	    			gpsLocation = location;
	    			verifyLocation();
    			}
    			
    		} else { // controlllo gps cells

    	    	Log.d(TAG, "onLocationChanged [trovata la posizione della cella, provo col gps]");
    			// A network fix only seeds the comparison point; the code then switches listening
    			// to GPS for a finer position.
    			networkLocation = location;
	    		myLocationManager.removeUpdates(this);
	    		startGpsUpdates();
    		}
    	}
    }

	private void verifyLocation() {
    	Log.d(TAG, "verifyLocation [start]");

    	// Guards against a second run when both a GPS fix and the timeout reach this method.
    	if (!verified) {
		
    		synchronized (this) {
    			verified = true;
			}
    		
			myLocationManager.removeUpdates(context);
			
			Location currentGpsLocation = getCurrentGpsLocation();
			Location currentNetworkLocation = getCurrentNetworkLocation();
			Log.d(TAG, "verifyLocation GPS Location[" + gpsLocation + "]");
			Log.d(TAG, "verify current location GPS Location[" + currentGpsLocation + "]");
			Log.d(TAG, "verifyLocation Network Location[" + networkLocation + "]");
			Log.d(TAG, "verify current location Network Location[" + currentNetworkLocation + "]");
			
			// Preference order: accepted live GPS fix, last known GPS fix, live network fix, last
			// known network fix; network positions need the user's consent through the choice
			// dialog.
			if(gpsLocation != null && verifyGpsNotCached(gpsLocation)) {

				getDataFromLocation(gpsLocation);
			} else if (currentGpsLocation != null && verifyGpsNotCached(getCurrentGpsLocation())) {

				getDataFromLocation(currentGpsLocation);
			} else if(networkLocation != null) {
				
				Runnable runnable = new Runnable() {
					
					public void run() {
						getDataFromLocation(networkLocation);
					}
				};
				
				customDialog.showChoiceDialog(getString(R.string.gps_non_disponibile), runnable);
				
			} else if(currentNetworkLocation != null) {

				Runnable runnable = new Runnable() {
					
					public void run() {
						// Reads the last known network location again at the moment the user
						// confirms, not when the dialog opened.
						getDataFromLocation(getCurrentNetworkLocation());
					}
				};
				customDialog.showChoiceDialog(getString(R.string.gps_non_disponibile), runnable);
			} else {
				// No position from any source, so no lookup starts.
				customDialog.showInfoDialog(getString(R.string.posizione_non_disponibile));
			}
		}
	}

	/**
	 * Returns true when there is no network position to compare with; otherwise true only if the
	 * GPS fix is closer than the network accuracy, e.g. 320 m within 500 m passes and 800 m fails.
	 */
	private boolean verifyGpsNotCached(Location location) {
		boolean result = true;
		// distanceBetween writes the distance in metres at index 0 and the initial bearing at
		// index 1.
		float[] distance=new float[2];
		
		if(networkLocation != null){
			Location.distanceBetween(location.getLatitude(), location.getLongitude(), networkLocation.getLatitude(), networkLocation.getLongitude(), distance);
			
			Log.d(TAG, "onLocationChanged distance[" + distance[0] + "]");
			
			float networkAccuracy = networkLocation.getAccuracy();
			
			Log.d(TAG, "onLocationChanged networkAccuracy[" + networkAccuracy + "]");

			
			// The test is strict, so a distance equal to the accuracy is rejected.
			if(distance[0] < networkAccuracy) {
				result = true;
			} else {
				result = false;
			}
			Log.d(TAG, "verifyGpsNotCached result[" + result + "]");
		} else if(getCurrentNetworkLocation() != null) {
			Location currentNetworkLocation = getCurrentNetworkLocation();
			Location.distanceBetween(location.getLatitude(), location.getLongitude(), currentNetworkLocation.getLatitude(), currentNetworkLocation.getLongitude(), distance);
			
			Log.d(TAG, "onLocationChanged distance[" + distance[0] + "]");
			
			float networkAccuracy = currentNetworkLocation.getAccuracy();
			
			Log.d(TAG, "onLocationChanged networkAccuracy[" + networkAccuracy + "]");

			
			if(distance[0] < networkAccuracy) {
				result = true;
			} else {
				result = false;
			}
			Log.d(TAG, "verifyGpsNotCached result[" + result + "]");
		}
		return result;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume registers the listener again while no location is verified.
		myLocationManager.removeUpdates(this);
	}

	@Override
	public void finish() {
		// Keeps the listener and the location timeout from outliving the activity.
		myLocationManager.removeUpdates(this);
		// A null token removes every pending callback, including the timeout posted in onResume.
		timeoutHandler.removeCallbacksAndMessages(null);
		super.finish();
	}
	
	/**
	 * Converts density-independent pixels to pixels with the screen density, e.g. 10 dip at
	 * density 1.5 gives 15 px.
	 */
	public float dipToPx(float dip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    
	    //If the key that was pressed was the 'BACK' key
	       if(keyCode == KeyEvent.KEYCODE_BACK) { 
	               // Back goes through finish so the listener and timeout are cleared; returning
	               // true consumes the key.
	               finish();
	              return true;
	        }
	    
	       return super.onKeyDown(keyCode, event);
	}
}
