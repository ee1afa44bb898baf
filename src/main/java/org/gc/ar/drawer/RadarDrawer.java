package org.gc.ar.drawer;

import android.graphics.Color;

import java.util.ArrayList;

import org.gc.ar.Utils;
import org.gc.ar.activity.ArActivity;

/**
 * Paints the radar in the top-left corner: a disc whose edge is the radius, a dot for each
 * marker inside it at its distance and at its bearing against the azimuth (up is where the
 * camera looks), and the radius in words below it.
 */
public class RadarDrawer {

	public static final float RADIUS = 40;

	public static final float MARGIN = 10;

	/** The drawer manager that paints the radius text. */
	public DrawerManager view;

	public void paint(PaintScreen dw, ArState state) {
		float centerX = MARGIN + RADIUS;
		float centerY = MARGIN + RADIUS;

		dw.setFill(true);
		dw.setColor(Color.argb(100, 0, 0, 200));
		dw.paintCircle(centerX, centerY, RADIUS);
		dw.setFill(false);
		dw.setColor(Color.WHITE);
		dw.paintCircle(centerX, centerY, RADIUS);

		// radius and distances in km
		float range = Float.parseFloat(state.radius);
		float azimuth = ArActivity.getCtx().azimuthRotation;
		ArrayList<Marker> markers = state.jLayer.markers;
		dw.setFill(true);
		for (int i = 0; i < markers.size(); i++) {
			Marker marker = markers.get(i);
			double distance = marker.getDistance();
			if (distance < range) {
				double angle = Math.toRadians(marker.getBearing() - azimuth);
				float r = (float) (distance / range) * RADIUS;
				dw.paintCircle(centerX + (float) Math.sin(angle) * r,
						centerY - (float) Math.cos(angle) * r, 3);
			}
		}

		view.radarText(dw, Utils.formatDist(range * 1000), centerX,
				centerY + RADIUS + MARGIN, true);
	}
}
