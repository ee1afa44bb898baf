/*
 * Fetches the full list of metro entries from the JSON service and turns each element of its
 * "results" array into a Metro. Fields citta, descrizione, lat and lng are required per item,
 * while distanza, categoria and ID are optional and only logged when missing.
 */
package org.gc.metro;

import android.app.Activity;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import org.gc.near.util.DataRetriver;
import org.gc.near.util.Variables;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomDataRetriver extends DataRetriver {

	private static final String TAG = CustomDataRetriver.class.getName();

	public CustomDataRetriver(Activity activity) {
		super(activity);
	}
	
	public List<Metro> getAllMetro(){
		LinkedList<Metro> toReturn = new LinkedList<Metro>();
		// The base URL is filled in at startup by SplashScreen; "&all=true" is appended to it
		// here.
		String url = Variables.JSON_POI_BASE_URL + "&all=true";
		Log.d(TAG, "getAllMetro url[" + url + "]");
		String jsonString = getJsonString(url);
		try {
			JSONObject object = new JSONObject(jsonString);
			
			JSONArray array = object.getJSONArray("results");

			for(int i=0; i<array.length(); i++){
				JSONObject currentObj = array.getJSONObject(i);
				Metro toAdd = new Metro();
				// If any required field is missing, the item is skipped and the loop goes on with
				// the next one.
				try{
					toAdd.setCitta(currentObj.getString("citta"));
					toAdd.setDescrizione(currentObj.getString("descrizione"));
					toAdd.setLat(currentObj.getString("lat"));
					toAdd.setLng(currentObj.getString("lng"));
					try{ 
					     toAdd.setDistanza(currentObj.getString("distanza"));
					}catch (Exception e) {
						Log.e(TAG, "getAllMetro [" + e + "]");
					}
					try{ 
					     toAdd.setCategoria(currentObj.getString("categoria"));
					}catch (Exception e) {
						Log.e(TAG, "getAllMetro [" + e + "]");
					}
					try{ 
					    toAdd.setId(currentObj.getString("ID"));
					}catch (Exception e) {
						Log.d(TAG, "getAllMetro [" +  e.getMessage() +    "]");
					}
					toReturn.add(toAdd);
				}catch (Exception e) {
					Log.e(TAG, "getAllMetro [" + e + "]");
				}
			}

		} catch (JSONException e) {
			Log.e(TAG, "getAllMetro [" + e + "]");
		}

		return toReturn;
	}
}
