/*
 * Draws one augmented-reality frame and turns taps on it into marker selections. draw measures the
 * canvas and decides from the roll angle whether the device is held upright. If it is, draw
 * rotates the canvas so everything after it uses a frame with width and height swapped. The radar,
 * the selected marker's cloud, a menu strip and optional debug text are then painted in turn. The
 * shared context keeps the orientation and size that draw writes, and clickEvent reads them back,
 * so taps map correctly only after a frame has been drawn.
 */
package org.gc.ar.drawer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.gc.ar.ArShared;
import org.gc.ar.R;
import org.gc.ar.Utils;
import org.gc.ar.activity.ArActivity;

/**
 * This is the central component that handles all drawables, the drawing of them
 * and the touch events.
 * 
 */
public class DrawerManager {
	private static final String TAG = DrawerManager.class.getName();

	/**
	 * Debug lines painted by drawLogs, one per key; putting a value under an existing key replaces
	 * that line, and being static the map is shared by every instance.
	 */
	public static HashMap<String, String> messages = new HashMap<String, String>();

	boolean isInit = false;

	boolean frozen = false;

	int retry = 0;

	/**
	 * Pending key events; keyEvent and clearEvents both lock this list, so an add and a clear
	 * never interleave.
	 */
	ArrayList<UIEvent> uiEvents = new ArrayList<UIEvent>();

	RadarDrawer radar = new RadarDrawer();

	public float addX = 0;

	public float addY = 0;

	ArShared ctx = ArActivity.getCtx();

	CloudDrawer cloudDrawer = new CloudDrawer();

	public DrawerManager() {
		messages.put("test", "test");
	}

	public void doStart() {
		// At startup the status is reset to not-started.
		ctx.state.nextLStatus = ArState.NOT_STARTED;
	}

	public boolean isInited() {
		return isInit;
	}

	/**
	 * This is the main draw-method. It sets up the orientation, paints the
	 * radar and the cloud of the selected marker.
	 */
	public void draw(PaintScreen paintScreen) {


		ctx.height = paintScreen.getCanvas().getHeight();
		ctx.width = paintScreen.getCanvas().getWidth();
		
		double myZRotation = ctx.rollRotation;
		Log.d(TAG, "draw myZRotation["+ myZRotation+ "]");
		Log.d(TAG, "draw azimouth["+ ctx.azimuthRotation+ "]");
		// A roll above -45 (for example -30) counts as upright, while -60 is treated as
		// horizontal.
		if (myZRotation > -45) {
			// Vertical: swap width and height
			ctx.vertical = true;
			ctx.height = paintScreen.getCanvas().getWidth();
			ctx.width = paintScreen.getCanvas().getHeight();

		} else {
			// Horizontal
			ctx.vertical = false;
		}

		if (ctx.vertical) {
			// The rotation followed by the translation sends a logical point (x, y) to physical
			// (y, width - x), so the swapped width-by-height frame exactly fills the canvas.
			paintScreen.getCanvas().rotate(-90, 0, 0);
			paintScreen.getCanvas().translate(-ctx.width, 0);
		}

	

		Log.d(TAG, "draw initi");

		Log.d(TAG, "draw vertical["+ ctx.vertical+ "]");
		Log.d(TAG, "draw width["+ ctx.width+ "]");
		Log.d(TAG, "draw height["+ ctx.height+ "]");

	
		// The radar gets its back-reference before it is painted.
		radar.view = this;
		paintScreen.paintRadar(radar, ctx.state);

		cloudDrawer.drawCloudForSelectedMarker(paintScreen);

		// Menu

		Resources resources = ctx.getCtx().getResources();

		// Upright, the menu is a strip MENU_WIDTH tall across the bottom of the rotated frame;
		// horizontal, it is a strip MENU_WIDTH wide down the right edge.
		if (ctx.vertical) {

			BitmapDrawable b = (BitmapDrawable) resources.getDrawable(R.drawable.menu);

			b.setBounds(new Rect(
					0,
					ctx.height - CloudDrawer.MENU_WIDTH,
					ctx.width, ctx.height));
			b.draw(paintScreen.getCanvas());
			
		} else {
		
			BitmapDrawable b = (BitmapDrawable) resources.getDrawable(R.drawable.menu_vert);

			b.setBounds(new Rect((ctx.width-CloudDrawer.MENU_WIDTH), 0,
					ctx.width, ctx.height));
			b.draw(paintScreen.getCanvas());
			
		}
			
			
		// draw Log
		drawLogs(paintScreen, ctx, paintScreen.getCanvas(),
				new LinkedList<String>(messages.values()));

	}

	/**
	 * Removes the markers that are not within the radius.
	 * 
	 * @param dw
	 */

	private void drawMarkers(PaintScreen dw) {
		
		float myRadius = Float.parseFloat(ctx.state.radius);
		for (int i = 0; i < ctx.state.jLayer.markers.size(); i++) {
			Marker ma = ctx.state.jLayer.markers.get(i);
			Log.d(TAG, "drawMarkers marker distance[" + ma.getDistance() + "]");
			Log.d(TAG, "drawMarkers radius[" + myRadius + "]");
			if (!(ma.getDistance() < myRadius)) {
				ctx.state.jLayer.markers.remove(ma);
				// stay on this index, the next marker moved here
				i--;
			}
		}
	}

	/**
	 * Does nothing unless SCREEN_DEBUG is set; otherwise the lines start halfway down, so with a
	 * height of 800 the first sits at y 400 and each next one is lower by ascent plus descent.
	 */
	public static void drawLogs(PaintScreen dw, ArShared ctx, Canvas canvas,
			List<String> logs) {
		if (!ArActivity.SCREEN_DEBUG)
			return;
		dw.setColor(Color.RED);
		dw.setFill(true);
		float y = ctx.height / 2;
		for (String log : logs) {
			dw.paintText(10, y, log);
			y += dw.getTextAsc() + dw.getTextDesc();
		}
	}

	/**
	 * Works in two stages: a tap beyond the open cloud's top edge opens the selected marker's
	 * page, and then every tap is hit-tested against the markers' projected positions.
	 */
	public void clickEvent(float x, float y) {
		Log.d(TAG, "clickEvent click x["+ x+ "]  y["+ y+ "]");
		// First let's check if the selection menu is open
		if (cloudDrawer.selectedMarker != null) {
		
			String onPress = null;

			if (ctx.vertical) {
				Log.d(TAG, "clickEvent cloudDrawer.cloud_top_y["
						+ cloudDrawer.cloud_top_y + "]");
				// Upright, the boundary is compared with the tap's x, because the canvas rotation
				// maps a logical y onto the physical x axis.
				if (x > cloudDrawer.cloud_top_y)
					onPress = cloudDrawer.selectedMarker.mOnPress;
			} else {
				Log.d(TAG, "clickEvent cloudDrawer.cloud_top_y["
						+ cloudDrawer.cloud_top_y + "]");

				if (y > cloudDrawer.cloud_top_y)
					onPress = cloudDrawer.selectedMarker.mOnPress;
			}

			if (onPress != null) {
				try {
					// A failed page load is shown in a toast, and the click then goes on to the
					// marker hit test.
					ctx.loadWebPage(onPress);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ctx.getCtx(), e.toString(), Toast.LENGTH_LONG).show();
				}
			}
		}
		
		Marker selectedMa = null;
		// Markers are tested in list order and the loop stops at the first hit, so where boxes
		// overlap the earlier marker wins.
		Iterator<Marker> it = ctx.state.jLayer.markers.iterator();
		while (it.hasNext()) {
			Marker ma = it.next();

			float[] coordinates = new float[3];

			Utils.getProjectedPoints(ma.to3DModel().position(), coordinates);

		
			// Because draw swapped the two sizes when upright, this is the physical canvas height
			// in both orientations, against which the projected y is flipped.
			int screenHeight = ctx.height;
			if (ctx.vertical)
				screenHeight = ctx.width;

			
			Log.d(TAG, "clickEvent Marker ######## [" + ma.mTitle + "]");

			final float CLICKABLE_WIDTH = 50;
			final float CLICKABLE_HEIGHT = 50;

			float YCorrectionFactor= 0;

			int XCorrectionFactor= -10;

			// The hit box is 50 x 50, starting at (projected x - 10, screen height - projected y).
			// For example, on a 480 high screen a point projected to (100, 200) is hit for x in
			// (90, 140) and y in (280, 330).
			double minY = screenHeight - coordinates[1]
			        + YCorrectionFactor;
			Log.d(TAG, "clickEvent minY[" + minY + "]");

			double minX = coordinates[0] + XCorrectionFactor;
			double maxX = minX + CLICKABLE_WIDTH;

			Log.d(TAG, "clickEvent minX[" + minX + "]");

			if (x > minX && x < maxX) {

				double maxY = minY + CLICKABLE_HEIGHT;
				if (y > minY && y < maxY) {
					selectedMa = ma;
					Log.d(TAG, "clickEvent selection valid, clicked marker ["
							+ ma.mTitle + "]");
					break;
				}

				
			}

		}

		// A miss only clears isClick and leaves selectedMarker set.
		if (selectedMa != null) {
			cloudDrawer.selectedMarker = selectedMa;
			cloudDrawer.isClick = true;
		} else {
			if (cloudDrawer.isClick)
				cloudDrawer.isClick = false;
		}

	}

	/**
	 * Rotates (x, y) about the origin by alfa radians and writes the result into coord[0] and
	 * coord[1], so coord needs at least two slots; for example alfa = π/2 turns (1, 0) into about
	 * (0, 1).
	 */
	public static void rotatePoint(float alfa, float x, float y, float[] coord) {
		// 1.drehung
		coord[0] = (float) (x * Math.cos(alfa) - y * Math.sin(alfa));
		coord[1] = (float) ((x * Math.sin(alfa) + y * Math.cos(alfa)));
	}

	/**
	 * Shifts the point so the pivot (corrX, corrY) is at the origin, rotates it, then shifts it
	 * back; with pivot (1, 1) and alfa = π/2, the point (2, 1) becomes about (1, 2).
	 */
	public static void rotatePoint(float alfa, float x, float y,
			float corrX, float corrY, float[] coord) {

		float distX = x - corrX;
		float distY = y - corrY;

		// 1.drehung
		coord[0] = (float) (distX * Math.cos(alfa) - distY
								* Math.sin(alfa));
		coord[1] = (float) ((distX * Math.sin(alfa) + distY
								* Math.cos(alfa)));

		coord[0] += corrX;
		coord[1] += corrY;
	}

	/**
	 * Visits markers from the end of the list back to the start, and only once the loading status
	 * is DONE.
	 */
	boolean handleClickEvent(ClickEvent evt) {
		boolean evtHandled = false;

		// Handle event - scan markers from top to bottom.
		if (ctx.state.nextLStatus == ArState.DONE) {
			for (int i = ctx.state.jLayer.markers.size() - 1;
					i >= 0 && evtHandled == false; 
					i--) {

				Marker marker = ctx.state.jLayer.markers.get(i);
				
			}
		}

		return evtHandled;
	}

	/**
	 * Centres a padded box on (x, y): a text 40 wide gives a box 48 wide starting at x - 24, with
	 * the text inset by the 4-pixel padding and its baseline one ascent plus 2 below the top.
	 */
	void radarText(PaintScreen dw, String txt, float x, float y, boolean bg) {
		float padw = 4, padh = 2;
		float w = dw.getTextWidth(txt) + padw * 2;
		float h = dw.getTextAsc() + dw.getTextDesc() + padh * 2;
		if (bg) {
			dw.setColor(Color.BLACK);
			dw.setFill(true);
			dw.paintRect(x - w / 2, y - h / 2, w, h);
			dw.setColor(Color.WHITE);
			dw.setFill(false);
			dw.paintRect(x - w / 2, y - h / 2, w, h);
		}
		dw.paintText(x - w / 2 + padw, y - h / 2 + dw.getTextAsc() + padh, txt);

	}

	/**
	 * Queues the key for later handling, not acting on it here.
	 */
	public void keyEvent(int keyCode) {
		synchronized (uiEvents) {
			uiEvents.add(new KeyEvent(keyCode));
		}
	}

	public void clearEvents() {
		synchronized (uiEvents) {
			uiEvents.clear();
		}

	}

}
