package org.gc.ar.drawer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import org.gc.ar.activity.ArActivity;

/**
 * Paints on the canvas that ArView hands it, with one Paint whose colour and fill are set
 * before each shape.
 */
public class PaintScreen {

	Canvas canvas;

	Paint paint = new Paint();

	public PaintScreen() {
		paint.setTextSize(16);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	public void setFill(boolean fill) {
		paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
	}

	public void paintRect(float x, float y, float width, float height) {
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public void paintCircle(float x, float y, float radius) {
		canvas.drawCircle(x, y, radius, paint);
	}

	public void paintText(float x, float y, String text) {
		canvas.drawText(text, x, y, paint);
	}

	public float getTextWidth(String text) {
		return paint.measureText(text);
	}

	public float getTextAsc() {
		return -paint.ascent();
	}

	public float getTextDesc() {
		return paint.descent();
	}

	public void paintRadar(RadarDrawer radar, ArState state) {
		radar.paint(this, state);
	}

	/**
	 * The resource must be a bitmap drawable of the AR view's resources.
	 */
	public static BitmapDrawable getDrawableBitmap(int id) {
		return (BitmapDrawable) ArActivity.getCtx().getCtx().getResources().getDrawable(id);
	}
}
