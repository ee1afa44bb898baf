/*
 * Describes one geo-located point of interest, usually built by parse from a CSV line. Bearing and
 * distance from the current location are computed lazily on first request through
 * Location.distanceBetween and then kept. Each marker also lazily builds its own 3D model from a
 * bundled 3DS resource. One static texture is registered once and attached to every model that
 * loadModelTextures is called on. Static caches hold the marker icon and any images fetched from
 * the web.
 */
package org.gc.ar.drawer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import min3d.Shared;
import min3d.Utils;
import min3d.core.Object3dContainer;
import min3d.parser.IParser;
import min3d.parser.Parser;
import min3d.vos.TextureVo;

import org.gc.ar.ArShared;
import org.gc.ar.R;
import org.gc.ar.activity.ArActivity;
import org.gc.ar.data.JsonParser;
import org.gc.ar.reality.PhysicalPlace;

/**
 * A marker is an object that holds information about something that has a
 * physical location.
 * 
 * 
 */

public class Marker {

	private final static String TAG = Marker.class.getName();

	static int color = Color.rgb(128, 0, 0);
	static int decInnerColor = Color.RED;
	static int decWorkColor = Color.rgb(50, 50, 255);

	public static final int FOV = 90;

	public static final int FOV_VERTICAL = 60;

	static String textureId = "test";

	static TextureVo texture;

	public PhysicalPlace mGeoLoc = new PhysicalPlace();

	
	public boolean valid;

	public double myZRotation;
	public double myXRotation;
	public double myYRotation;

	public double xFinal;

	public double yFinal;

	public double finalAngle;

	// Marker id
	public String mId;

	public JsonParser layer;
	
	public String mTitle;

	/**
	 * 1000 marks "not yet computed" for both distance (in km) and bearing (in degrees); a real
	 * result equal to 1000 would be recomputed on each call.
	 */
	private double distance = 1000;

	private double bearing = 1000;

	public int type = -1;

	boolean isSelected = false;

	public String mText;

	private Object3dContainer model3D;

	public String mOnPress;
	
	public String image = "";
	
	

	// This holds all icons used as markers
	static HashMap<Integer, Bitmap> markers = new HashMap<Integer, Bitmap>();

	static {
		// Add the available marker icons.
		markers.put(R.drawable.marker_struttura, PaintScreen.getDrawableBitmap(
				R.drawable.marker_struttura).getBitmap());
	

	}

	public static ArrayList<String> textures;

	public double getBearing() {
		if (bearing == 1000)
			calculateBearingDistance();
		return bearing;
	}

	public double getDistance() {
		if (distance == 1000) {
			calculateBearingDistance();
		}
		return distance;

	}
	

	private void calculateBearingDistance(){
		
	
		// Uses the current location at the moment of the first call; later moves do not change the
		// stored values.
		ArShared ctx = ArActivity.getCtx();
		double myLat = ctx.curLoc.getLatitude();
		double mylong = ctx.curLoc.getLongitude();
		// calculateBearing
		
		double lat = mGeoLoc.getLatitude();
		double lng = mGeoLoc.getLongitude();

		float[] results = new float[2];
		Location.distanceBetween(myLat, mylong, lat, lng, results);
		// results[1] is the initial bearing in degrees and results[0] the distance in metres.
		bearing = results[1];

		// Stored in kilometres, so 2500 m becomes 2.5.
		float distanceKm = results[0] / 1000;
		Log.d(TAG, "draw distance[" + distanceKm + "]");
		distance = distanceKm;

	}
	
	

	private static HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();

	/**
	 * Registers the icon bitmap with the texture manager only when textureId is absent, and
	 * recycles the local bitmap afterwards; texture is assigned only on that path.
	 */
	public static void initializeTextures() {
		if (!Shared.textureManager().contains(textureId)) {
			Log.d(TAG, "to3DModel add texture [" + textureId + "]");

			Bitmap b = Utils.makeBitmapFromResourceId(ArActivity.getCtx()
					.getCtx(), R.drawable.marker_struttura);
			Shared.textureManager().addTextureId(b, textureId, false);
			b.recycle();
			texture = new TextureVo(textureId);
		} else {
			Log.d(TAG, "to3DModel trexture arledy exist[" + textureId + "]");
		}

	}

	/**
	 * Each marker parses and keeps its own copy of the model, shrunk to 1/100 on every axis and
	 * turned 90 degrees about x.
	 */
	public Object3dContainer to3DModel() {
		if (model3D == null) {

			String objIdString = ArActivity.getCtx().getCtx().getResources()
					.getResourceName(R.raw.mmpp);
			Log.d(TAG, "to3DModel object ID String[" + objIdString + "]");
			IParser parser = Parser.createParser(Parser.Type.MAX_3DS,
					ArActivity.getCtx().getCtx().getResources(),
					objIdString, true);

			parser.parse(); // execute parsing

			Object3dContainer objModel = parser.getParsedObject();

			objModel.scale().z = 0.01f;

			objModel.scale().y = 0.01f;
			objModel.scale().x = 0.01f;
			objModel.rotation().x = 90;
			objModel.rotation().z = 0;

			model3D = objModel;
		}
		return model3D;

	}

	/**
	 * Requires to3DModel to have been called, since model3D is used directly.
	 */
	public void loadModelTextures() {
		initializeTextures();
		Log.d(TAG, "loadModelTextures [load textures]");

		int numChildren = model3D.numChildren();
		Log.d(TAG, "loadModelTextures numChildren[" + numChildren + "]");

		// A model with children gets the shared texture on each child; a model without children
		// gets it on itself.
		if (numChildren > 0) {
			model3D.textures().clear();
			for (int j = 0; j < numChildren; j++) {

				model3D.getChildAt(j).textures().clear();
				model3D.getChildAt(j).textures().add(texture);

			}
		} else {
			model3D.textures().clear();
			model3D.textures().addReplace(texture);
		}

	}

	/**
	 * Fields are id, latitude, longitude, altitude, title and an optional press target:
	 * "7,45.1,9.2,120,Hall" leaves mOnPress null, and fewer than five fields or a non-numeric
	 * coordinate throws.
	 */
	public static Marker parse(String csvString) {
		String[] csv = csvString.split(",");

		Marker marker = new Marker();

		marker.mId = csv[0];
		marker.mGeoLoc.setLatitude(Double.parseDouble(csv[1]));
		marker.mGeoLoc.setLongitude(Double.parseDouble(csv[2]));
		marker.mGeoLoc.setAltitude(Double.parseDouble(csv[3]));

		marker.mTitle = csv[4];
		if (csv.length > 5)
			marker.mOnPress = csv[5];
		
		
		return marker;
	}

	/**
	 * Returns the same icon for every type.
	 */
	public static Bitmap selectBitmap(int type) {
		return markers.get(R.drawable.marker_struttura);
	}

	/**
	 * Results are cached by URL; a failed fetch returns null and caches nothing, so the next call
	 * tries again, and the stream is closed in every case.
	 */
	public static Bitmap loadImageFromWeb(String url) {

		Bitmap d = imagesCache.get(url);
		if (d != null) {

			Log.d(TAG, "loadImageFromWeb load from cache[" + url + "]");

		} else {

			InputStream is = null;
			try {

				Log.d(TAG, "loadImageFromWeb url[" + url
						+ "]");

				is = (InputStream) new URL(url).getContent();
				BitmapDrawable mBitmapDrawable = (BitmapDrawable) Drawable
						.createFromStream(is, "src name");
				imagesCache.put(url, mBitmapDrawable.getBitmap());
				d = mBitmapDrawable.getBitmap();
			} catch (Exception e) {
				Log.e(TAG, "loadImageFromWeb [" + e + "]");

				return null;
			} finally {
				try {
					if (is != null)
						is.close();
				} catch (Exception e) {
				}
			}

		
		}
		return d;
	}



}
