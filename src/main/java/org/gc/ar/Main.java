/*
 * Starts the augmented-reality screen as soon as this activity is created, handing it a view
 * intent whose data URL carries a city, latitude, longitude and radius.
 */
package org.gc.ar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.gc.ar.activity.ArActivity;

public class Main extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = new Intent(this, ArActivity.class);
        i.setAction(Intent.ACTION_VIEW);
       i.setData(Uri.parse("http://m.poi-service.example/nord.poi?citta=milano&lat=42.5567141&lng=12.6336417&radius=3000"));
        startActivity(i);
    }
}
