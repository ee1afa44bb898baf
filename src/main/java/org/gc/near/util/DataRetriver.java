/*
 * Fetches JSON over HTTP. getNear queries the points-of-interest service with a coordinate pair
 * and an optional filter. getStreet reverse-geocodes a coordinate pair into a "street - city"
 * string. Both go through getJsonString, which returns an empty string when the request fails.
 * That empty string then fails to parse, so getNear yields an empty JSONObject and getStreet
 * yields an empty string. The Activity is used only to read a string resource.
 */
package org.gc.near.util;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.gc.metromadrid.R;

public class DataRetriver {

	private static final String TAG = DataRetriver.class.getName();

	Activity ctx; 

	public DataRetriver(Activity a){
		ctx = a;
	}
	
	public JSONObject getNear(String lat , String lng ) {
		return getNear(lat, lng, null);
	}
	
	
	public JSONObject getNear(String lat , String lng , String filter) {
		// Coordinates and filter are appended as given, without URL encoding. Each parameter
		// starts with '&', so the base URL must already contain a query string.
		String url = Variables.JSON_POI_BASE_URL + "&lat=" + lat + "&lng=" + lng;
		
		// A null or empty filter leaves the parameter out entirely.
		if(filter != null && !filter.equals("")){
			url += "&filter=" + filter;
		}
		
		Log.d(TAG,"getNear url[" + url + "]");

		String jsonString = getJsonString(url);

		JSONObject root;

		try {
			root = new JSONObject(jsonString);
		} catch (JSONException e) {
			Log.e(TAG,"getNear [" + e + "]");
			// On a parse failure the method returns an empty object rather than null, so callers
			// always receive a usable JSONObject.
			root = new JSONObject();
		}
		
		return root;
	}
	
	public String getStreet(String lat , String lng){
		String toReturn = "";

		String url = Variables.GOOGLE_API_BASE_URL + "&latlng=" + lat + "," + lng;

		// Locale.toString gives a form such as "es_ES", which is sent as the response language.
		url += "&language=" + Locale.getDefault();

		Log.d(TAG,"getStreet url["+ url+"]");
		
		String jsonString = getJsonString(url);

		try {
			JSONObject root = new JSONObject(jsonString);

			Log.d(TAG,"getStreet root["+ root.toString()+"]");
			
			JSONArray results = root.getJSONArray("results");
			Log.d(TAG,"getStreet results["+ results.toString()+"]");

			// Only the first result is used. An empty results array makes this throw a
			// JSONException, which is caught below, and the method returns "".
			JSONObject address = results.getJSONObject(0);
			Log.d(TAG,"getStreet address["+ address.toString()+"]");

			JSONArray addressComponents = address.getJSONArray("address_components");
			Log.d(TAG,"getStreet addressComponents["+ addressComponents+"]");

			String indirizzo = "";
			String citta	 = "";

			// Every component is scanned. If more than one component carries the type route or
			// locality, the last one wins.
			for(int i=0;i<addressComponents.length();i++){
				JSONObject temp = addressComponents.getJSONObject(i);
				JSONArray types = temp.getJSONArray("types");
				Log.d(TAG,"getStreet types["+ types+"]");
				for(int j=0;j<types.length();j++){
					if(types.get(j).equals("route")){
						indirizzo = temp.getString("long_name");
					}

					if(types.get(j).equals("locality")){
						citta = temp.getString("long_name");
					}
				}
			}

			// When no route is found, a localized placeholder is used. The city may still be
			// empty, which gives a result such as "Street - ".
			if(indirizzo == null || indirizzo.equals("") )
				indirizzo = ctx.getString(R.string.via_non_disponibile);


			toReturn  = indirizzo + " - " + citta;

		} catch (JSONException e) {
			Log.e(TAG,"getStreet [" + e + "]");
		}
		
		return toReturn;
	}
	

	public String getJsonString(String url){
		
		// Create a new HttpClient with 10 s connection and socket timeouts
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, Variables.CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, Variables.SOCKET_TIMEOUT);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpGet httpget = new HttpGet(url);

		// Execute HTTP Get Request
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		String response = "";
		
		try {
			// BasicResponseHandler throws for any status of 300 or above, so a non-success
			// response also leaves response as "".
			response = httpclient.execute(httpget, responseHandler);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A new client is created on every call, and shutting down its connection manager here
		// releases its connections.
		httpclient.getConnectionManager().shutdown();
		

		return response;
	}
	

	/**
	 * Reads one byte at a time and casts each byte to a char, so only single-byte characters come
	 * through intact. Any exception makes the method return "".
	 */
	private String getResponse(HttpURLConnection conn) {
		InputStream is = null;
		try {
			is = conn.getInputStream();
			StringBuffer sb = new StringBuffer();
			int ch;
			while ((ch = is.read()) != -1) {
				sb.append((char) ch);
			}
			return sb.toString();
		} catch (Exception e) {
			Log.e(TAG, "biffed it getting HTTPResponse");
		} finally {
			if (is != null) {
				try {is.close();} catch (Exception e) {/*ignore*/}
			}
		}
		return "";
	}
}
