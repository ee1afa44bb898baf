/*
 * Builds a WebView in code, makes it the whole content of a full-screen, untitled window and loads
 * the resource's URL into it.
 */
package org.gc.metro;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import org.gc.R;

/**
 * Shows the metro map image that R.string.map_image names, zoomable.
 */
public class MapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		WebView map = new WebView(this);
		// Turns on the WebView's own pinch and button zoom for the map image.
		map.getSettings().setBuiltInZoomControls(true);
		map.loadUrl(getString(R.string.map_image));
		setContentView(map);
	}
}
