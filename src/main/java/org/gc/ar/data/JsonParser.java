/*
 * Turns a JSON array of POIs into Marker objects, replacing the markers list on each load call and
 * reading at most 50 entries. An entry is kept only if it is an object with numeric lat and lng.
 * The other fields are optional, and a missing one is only logged. Each marker's layer points back
 * to this parser.
 */
package org.gc.ar.data;

import android.util.Log;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.gc.ar.drawer.Marker;
import org.gc.ar.reality.PhysicalPlace;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LOAD THE POIS FROM THE JSON ARRAY
 */
public class JsonParser {

	private static final String TAG = JsonParser.class.getName();

	public String lUrl;

	/** the collection of Markers */
	public ArrayList<Marker> markers = new ArrayList<Marker>();

	/**
	 * loop trough the JSONArray and add Makers to the collection
	 * 
	 * @param root
	 */
	public void load(JSONArray root) {
		// A new list is created rather than cleared, so a list taken from an earlier load keeps
		// its markers.
		markers = new ArrayList<Marker>();
		// Caps the loop, so 120 entries give 50 markers and 12 entries give 12.
		int top = 50;
		if (root.length() <= top) {
			top = root.length();
		}
		for (int i = 0; i < top; i++) {
			PhysicalPlace refpt = new PhysicalPlace();
			Marker ma = new Marker();
			try {
				JSONObject jo = root.getJSONObject(i);
				String locId = null;
				if (jo.has("id"))
					locId = jo.getString("id");
			
				// POI detail page
				try {
					// A missing has_detail_page throws and is only logged, so mOnPress stays
					// unset.
					if(jo.getInt("has_detail_page")!=0)
						ma.mOnPress = URLDecoder.decode(jo.getString("webpage"));
				}
				catch (Exception ex) {
					Log.e(TAG,"load [" + ex + "]");					
				}				
			
				// POI title 
				try {
					ma.mTitle = jo.getString("title");
				}
				catch (Exception ex) {
					Log.e(TAG,"load [" + ex + "]");					
				}
				
				// POI text 
				try {
					ma.mText = jo.getString("text");
				}
				catch (Exception ex) {
					Log.e(TAG,"load [" + ex + "]");					
				}
				
				// Lat and lng have no inner try, so a missing or non-numeric value skips the whole
				// entry through the outer catch.
				refpt.setLatitude(jo.getDouble("lat"));
				refpt.setLongitude(jo.getDouble("lng"));
				try {
					refpt.setAltitude(jo.getDouble("elevation"));
				}
				catch (Exception ex) {
					Log.e(TAG,"load [" + ex + "]");					
				}
				
				ma.mId = locId;
				ma.mGeoLoc.setTo(refpt);
				Log.d(TAG,"load latitude[" + ma.mGeoLoc.getLatitude() + "]");
				Log.d(TAG,"load Longitude[" + ma.mGeoLoc.getLongitude() + "]");
				try {
					ma.type = jo.getInt("id_tipologia");
				}
				catch (Exception ex) {
					Log.e(TAG,"load [" + ex + "]");
				}
				try {
					ma.image = jo.getString("image");
				}
				catch (Exception ex) {
					Log.e(TAG,"load [" + ex + "]");
				}
				
				ma.layer = this;
				markers.add(ma);
			} catch (JSONException ex) {
				Log.e(TAG,"load [" + ex + "]");
			}
		}
	}
}
