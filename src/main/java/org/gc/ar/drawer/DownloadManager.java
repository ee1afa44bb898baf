/*
 * Fetches POIs over HTTP and loads them into the shared parser kept in state.jLayer. run first
 * builds the URL. When a start URL is set, missing radius, lat and lng are appended, and present
 * ones are copied back into state and the current location. Otherwise the home URL is used with
 * location, radius, a 50-row cap and the default language. processRequest then downloads,
 * unescapes and parses the JSON. The static STATUS goes to STARTED, then to DOWNLOADED on success
 * or back to NOT_STARTED on failure.
 */
package org.gc.ar.drawer;

import android.util.Log;

import java.io.InputStream;
import java.util.Locale;

import org.gc.ar.ArShared;
import org.gc.ar.activity.ArActivity;
import org.gc.ar.data.JsonParser;
import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadManager implements Runnable {

	private static final String TAG = DownloadManager.class.getName();

	String HOME_URL = "http://m.poiserver.example/poi";

	/** status constants */
	public static int NOT_STARTED = 0;
	public static int STARTED = 1;
	public static int DOWNLOADED = 2;
	public static int STATUS = NOT_STARTED;

	ArShared ctx;
	
	InputStream is;

	public DownloadManager(ArShared ctx) {
		super();
		this.ctx = ctx;
	}

	@Override
	public void run() {
		STATUS = STARTED; // is started
		DownloadRequest request = createRequest();
		// error is set only when processRequest caught an exception, and the reload flags are then
		// left unchanged.
		if (processRequest(request).error) {
			STATUS = NOT_STARTED; // failed
			return;
		}
		ctx.ctx.reload = true;
		ctx.ctx.reloadStep = 1;
		STATUS = DOWNLOADED; // is downloaded
	}

	/**
	 * creates the Request
	 * 
	 * @return the request with its url
	 */
	private DownloadRequest createRequest() {

		DownloadRequest request = new DownloadRequest();
		// Parameters are appended with "&", so a start URL is expected to already hold a query
		// string.
		if (!ctx.getStartUrl().equals("")) {
			request.url = ctx.getStartUrl();
			String var = "radius";
			if (!request.url.contains(var + "=")) {
				request.url +="&" +var + "=" + ArActivity.getCtx().state.radius;
			}
			else {
				// A radius in the URL is divided by 1000 before it is stored, so radius=2500
				// becomes "2.5".
				var = getVarFromUrl(request.url, var);		
				float radius =  Float.parseFloat(var);

				// take the value from the request url
				ArActivity.getCtx().state.radius = ""+(radius/1000);
				
			}

			var = "lat";
			if (!request.url.contains(var + "=")) {
				request.url += "&" + var + "=" + ArActivity.getCtx().curLoc.getLatitude();
			}
			else {
				// A lat present in the start URL overrides the current location instead of being
				// appended.
				var = getVarFromUrl(request.url, var);		
				double lat = Double.parseDouble(var);

				// take the value from the request url
				ArActivity.getCtx().curLoc.setLatitude(lat);
			}

			var = "lng";
			if (!request.url.contains(var + "=")) {
				request.url += "&" + var + "=" + ArActivity.getCtx().curLoc.getLongitude();
			}
			else {
				var = getVarFromUrl(request.url, var);		
				double lng = Double.parseDouble(var);

				// take the value from the request url
				ArActivity.getCtx().curLoc.setLongitude(lng);
			}
			
		} else {
			// no start url: build the request on the home url
			request.url = HOME_URL;
			request.url += "?lat=" + ArActivity.getCtx().curLoc.getLatitude() + "&lng="
					+ ArActivity.getCtx().curLoc.getLongitude() + "&radius=" + ArActivity.getCtx().state.radius + "&maxRows=50&lang=" + Locale.getDefault().getLanguage();

		}
		Log.d(TAG, "draw request.url[" + request.url + "]");
		return request;
	}

	/**
	 * get the Value of a Variable that is available in the URL
	 * 
	 * @param url
	 * @param var
	 * @return the value of the variable
	 */
	private String getVarFromUrl(String url, String var) {
		// var=value
		int varIndx = url.indexOf(var + "=");
		// "&"
		int varEnd = url.indexOf("&", varIndx);
		if (varEnd == -1) {
			varEnd = url.length();
		}
		// Skips past "var=", so "?lat=45.1&lng=9.2" with var lat gives "45.1". A last parameter
		// with no following "&" runs to the end of the URL.
		String varSt = url.substring(varIndx + var.length() + 1, varEnd);
		Log.d(TAG, "getVarFromUrl var name[" + var + "] var value[" + varSt + "]");
		return varSt;
	}

	private void sleep(long mmsec) {
		try {
			Thread.sleep(mmsec);
		} catch (InterruptedException e) {
			// nothing here
		}
	}

	private DownloadResult processRequest(DownloadRequest request) {

		DownloadResult result = new DownloadResult();
		try {
			is = ctx.getHttpGETInputStream(request.url);
			String tmp = ctx.getHttpInputString(is);
			String ss = ctx.unescapeHTML(tmp, 0);
			ctx.returnHttpInputStream(is);
			Log.d(TAG, "processRequest string[" + tmp + "]");
			JSONObject root = new JSONObject(ss);
			JsonParser jsonLoader = ArActivity.getCtx().state.jLayer;
			JSONArray rootArray = new JSONArray();
			// Accepts a results or a geonames array. Any other response still reports success,
			// with the parser's previous markers unchanged.
			if (root.has("results")) {
				rootArray = root.getJSONArray("results");
				jsonLoader.load(rootArray);
			}
			else if (root.has("geonames")) {
				rootArray = root.getJSONArray("geonames");
				jsonLoader.load(rootArray);
			}
			else {
				Log.d(TAG, "Json response [" + ss  + "]");					
			}
			result.obj = jsonLoader;
			result.format = request.format;
			result.error = false;
			result.errorMsg = null;
			is = null;
		} catch (Exception ex) {
			result.error = true;
			result.errorMsg = ex.getMessage();
			result.errorRequest = request;
			// Errors while handing the stream back are swallowed, so the original failure is the
			// one reported.
			try {
				ctx.returnHttpInputStream(is);
			} catch (Exception ex1) {
				// DO NOTHING
			}
			Log.e(TAG, "exception [" + ex + "]");
		}
		return result;
	}

}
