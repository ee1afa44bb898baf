/*
 * Lets the user pick a search radius with a seek bar and hands it to the AR screen. Each move of
 * the bar maps its progress to a radius and shows it in a toast. Releasing the bar repeats that
 * mapping and writes the radius, as text, into ArActivity's shared state. The OK button then
 * returns to ArActivity.
 */
package org.gc.ar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import org.gc.ar.R;

public class OptionsActivity extends Activity {

	private final static String TAG = OptionsActivity.class.getName();
	/**
	 * Static, so the last chosen level outlives this activity and seeds the bar on the next
	 * onCreate; 65 maps to 0.83 * 25 = 20.75.
	 */
	private static int myZoomLevel = 65;
	private SeekBar distanceSeekBar;
	public SeekBar.OnSeekBarChangeListener myZoomBarOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		// Reused across progress updates so each one replaces the shown text.
		Toast t;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			// Reads the bar itself and updates the static level before the user lets go.
			myZoomLevel = distanceSeekBar.getProgress();
			float radius = 0f;
			// Progress to radius: 0-24 gives 0-0.96, 25-49 gives 0.38-9.5, 50-74 gives 8.3-28.22,
			// and 75 up adds 2 per step from 30. Must match setZoomLevel.
			if (myZoomLevel < 25) {
				radius = myZoomLevel / 25f;
			} else if (25 <= myZoomLevel && myZoomLevel < 50) {
				radius = 0.38f * (myZoomLevel - 25 + 1);
			} else if (50 <= myZoomLevel && myZoomLevel < 75) {
				radius = 0.83f * (myZoomLevel - 50 + 10);
			} else {
				radius = 2f * (myZoomLevel - 75) + 30f;
			}
			// Keys and accessibility move the bar without onStartTrackingTouch.
			if (t == null) {
				t = Toast.makeText(seekBar.getContext(), "Radius: ", Toast.LENGTH_LONG);
			}
			t.setText("Radius: " + String.valueOf(radius));
			t.show();

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Makes a fresh toast for each drag, which onStopTrackingTouch cancels.
			t = Toast.makeText(seekBar.getContext(), "Radius: ",
					Toast.LENGTH_LONG);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			t.cancel();
			setZoomLevel();
		}

	};

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.options);

		// Set a listener for the distance seekbar
		distanceSeekBar = (SeekBar) findViewById(R.id.distance_seekbar);
		// Set before the listener is attached, so restoring the level shows no toast.
		distanceSeekBar.setProgress(myZoomLevel);
		Log.d(TAG, "onCreate distanceSeekBar["
				+ distanceSeekBar + "]");
		distanceSeekBar
				.setOnSeekBarChangeListener(myZoomBarOnSeekBarChangeListener);

		Button okButton = (Button) findViewById(R.id.optionsOk);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Use an intent to start the new activity
				Intent myIntent = new Intent(ArActivity.getCtx().getCtx(),
						ArActivity.class);
				// Finishes any activities above an existing ArActivity in the task, this one
				// included.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
			}
		});

	}

	/**
	 * @param distanceSeekBar
	 *            the distanceSeekBar to set
	 */
	public synchronized void setDistanceSeekBar(SeekBar distanceSeekBar) {
		this.distanceSeekBar = distanceSeekBar;
	}

	private void setZoomLevel() {
		float radius = 0f;
		myZoomLevel = distanceSeekBar.getProgress();
		if (myZoomLevel < 25) {
			radius = myZoomLevel / 25f;
		} else if (25 <= myZoomLevel && myZoomLevel < 50) {
			radius = 0.38f * (myZoomLevel - 25 + 1);
		} else if (50 <= myZoomLevel && myZoomLevel < 75) {
			radius = 0.83f * (myZoomLevel - 50 + 10);
		} else {
			radius = 2f * (myZoomLevel - 75) + 30f;
		}
		// A progress of 80 gives 2 * 5 + 30 = 40.0, stored as "40.0".
		ArActivity.getCtx().state.radius = String.valueOf(radius);

	}

}
