package org.gc.ar.drawer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import min3d.core.Object3d;
import min3d.vos.Number3d;

import org.gc.ar.ArShared;
import org.gc.ar.R;
import org.gc.ar.Utils;
import org.gc.ar.activity.ArActivity;

/** Draws the bottom cloud of the selected marker */
public class CloudDrawer {
	private static final String TAG = CloudDrawer.class.getName();

	/*
	 * CANVAS_Y_OFFSET is the number of pixels where the cloud should stop before the end of the screen
	 * vertically.
	 */
	public static final int CANVAS_Y_OFFSET = 0;

	public static int cloud_top_y;
	public static int cloud_bottom_y;
	public static int cloud_right_x;
	public final int CLOUD_MARGIN = 8;
	public final int CLOUD_PADDING = 8;
	public final int CLOUD_CORNER_RADIUS = 6;
	public final int POI_IMAGE_WIDTH = 70;

	// reads the width of the menu_vert image
	static {
		MENU_WIDTH = PaintScreen.getDrawableBitmap(R.drawable.menu_vert).getBitmap().getWidth();
	}

	public static int MENU_WIDTH;

	ArShared ctx = ArActivity.getCtx();

	public float CLOUD_HEIGHT_scale_factor = 1f;

	public int CLOUD_HEIGHT = (int) (ctx.height / 4.6f);
	final int TITLE_TEXT_SIZE = 14;
	final int TEXT_SIZE = 11;
	public final int CLOUD_TRIANGLE_WIDTH = 18;
	public final int MAX_TEXT_LINES_ON_LANDSCAPE = 2;
	public final int MAX_TEXT_LINES_ON_PORTRAIT = 4;
	public final float IMAGE_PREVIEW_BORDER_SIZE = 1f;

	public static boolean isClick = false;

	/** position of the naviga button */
	public static RectF navigaButtonRect;

	public static Marker selectedMarker = null;

	public ArState state = null;

	public CloudDrawer() {
		ctx = ArActivity.getCtx();
		state = ctx.state;
	}

	/**
	 * Draws on the screen the cloud just bottom the selected marker, cheking the orientation.
	 * 
	 * @param dw
	 */
	public void drawCloudForSelectedMarker(PaintScreen dw) {
		CLOUD_HEIGHT = (int) (ctx.height / 4.6f);
		if (ctx.vertical) {
			CLOUD_HEIGHT_scale_factor = 0.9f;
		} else {
			CLOUD_HEIGHT_scale_factor = 1f;
		}
		CLOUD_HEIGHT *= CLOUD_HEIGHT_scale_factor;

		Log.d(TAG, "CloudDrawer height[" + ctx.height + "]");
		int canvas_h = ctx.height;
		int canvas_w = ctx.width;

		if (selectedMarker != null) {
			Canvas canvas = dw.getCanvas();
			Paint paint = drawCloudRectangle(canvas_h, canvas_w, canvas);

			// image of the marker type
			Bitmap header_photo = Marker.selectBitmap(selectedMarker.type);

			// Triangle on POI markers
			Object3d marker3d = selectedMarker.to3DModel();
			Number3d pos = marker3d.position();			
			
			float[] coordinate = new float[3];
			Utils.getProjectedPoints(pos, coordinate);
			float x = coordinate[0];
			float y = coordinate[1];
			
			float x_vertical = x;		
			if(ctx.vertical){
				x_vertical = y;			
			}	
			
			// disegno il trianghino al centro del marker
			Path path = new Path();  
	        path.moveTo( x_vertical, cloud_top_y);
	        path.lineTo(x_vertical, cloud_top_y - 30);	         
	        path.lineTo(x_vertical - CLOUD_TRIANGLE_WIDTH, cloud_top_y);	         
	        path.close();
	        canvas.drawPath(path, paint);			
			// Draw the image, the title and the button to link to native navigator
			drawImageAndTexts(canvas_h, canvas_w, canvas, paint, header_photo);
			
			marker3d.rotation().y += 5;
			
			double moveFactor = Math.sin(Math.toRadians(degree)) / 100.;  // move the marker in z space	
			Log.d(TAG, "drawCloudForSelectedMarker moveFactor[" + moveFactor + "]");
			marker3d.position().z += moveFactor;
			degree = (degree+10) % 360;
	
		}
	}

	double degree = 0;
	/**
	 * Draw the image, the title and the button to link to native navigator
	 * 
	 * @param canvas_h
	 * @param canvas_w
	 * @param canvas
	 * @param paint
	 * @param header_photo
	 */
	private void drawImageAndTexts(int canvas_h, int canvas_w, Canvas canvas, Paint paint, Bitmap header_photo) {

		String title = selectedMarker.mTitle;
		String text = selectedMarker.mText;
		String formatted_dist = 	Utils.formatDist((float) selectedMarker.getDistance() * 1000);

		paint.setColor(Color.WHITE);
		
		// initialize the other possible elements
		final int TEXT_MARGIN = 7;
		int title_start_x, title_start_y;
		int header_photo_top;
		int content_wrap_width;
		
		// Get the NAVIGA button that is the same on portrait and landscape mode
		BitmapDrawable naviga_img = PaintScreen.getDrawableBitmap(R.drawable.naviga_blu);
		if (ctx.vertical) {
			
			header_photo_top = cloud_top_y + CLOUD_MARGIN + CLOUD_PADDING;
			canvas.drawBitmap(header_photo, CLOUD_MARGIN + CLOUD_PADDING, header_photo_top, paint);
			
			// calcolo dove scrivere la distanza
			int distance_draw_x = CLOUD_MARGIN + CLOUD_PADDING;
			int distance_draw_y = cloud_bottom_y - CLOUD_PADDING;
			paint.setTextSize(TEXT_SIZE);
			canvas.drawText(formatted_dist, distance_draw_x, distance_draw_y, paint);
			
			// Riquadro del titolo
			title_start_y = cloud_top_y + TEXT_MARGIN + 2 + CLOUD_MARGIN;
			float left_column_width;
			if (paint.measureText(formatted_dist) > header_photo.getWidth()) {
				left_column_width = paint.measureText(formatted_dist);
			} else {
				left_column_width = header_photo.getWidth();
			}
			title_start_x = (int) (CLOUD_MARGIN + CLOUD_PADDING + left_column_width + CLOUD_PADDING);

			paint.setFakeBoldText(true);
			if (title != null && !title.equals("")) {
				paint.setTextSize(TITLE_TEXT_SIZE);
				canvas.drawText(title, title_start_x, title_start_y, paint);
				paint.setFakeBoldText(false);
			}

			if (naviga_img != null) {
				float scaleW = canvas_w / 6f;
				float scaleH = canvas_h / 7f;
				float img_bottom = cloud_bottom_y - CLOUD_PADDING;

				// get position of naviga button:
				navigaButtonRect = new RectF(canvas_w - CLOUD_MARGIN - CLOUD_PADDING - scaleW,
						canvas_h - CLOUD_MARGIN - CLOUD_PADDING - scaleH, canvas_w - CLOUD_MARGIN - CLOUD_PADDING,
						img_bottom);
				canvas.drawBitmap(naviga_img.getBitmap(), null, navigaButtonRect, paint);

				content_wrap_width = (int) (navigaButtonRect.left - 1 - 10 - title_start_x);
			}
			else {
				content_wrap_width = cloud_right_x - title_start_x;
			}

		} else {
			header_photo_top = cloud_top_y + CLOUD_MARGIN;
			canvas.drawBitmap(header_photo, CLOUD_MARGIN + CLOUD_PADDING, header_photo_top, paint);

			// calcolo dove scrivere la distanza
			int distance_draw_x = CLOUD_MARGIN + CLOUD_PADDING;
			int distance_draw_y = cloud_bottom_y - CLOUD_PADDING;
			paint.setTextSize(TEXT_SIZE);
			canvas.drawText(formatted_dist, distance_draw_x, distance_draw_y, paint);

			// Riquadro del titolo
			title_start_y = cloud_top_y + TEXT_MARGIN + 2 + CLOUD_MARGIN;
			float left_column_width;
			if (paint.measureText(formatted_dist) > header_photo.getWidth()) {
				left_column_width = paint.measureText(formatted_dist);
			} else {
				left_column_width = header_photo.getWidth();
			}
			title_start_x = (int) (CLOUD_MARGIN + CLOUD_PADDING + left_column_width + CLOUD_PADDING);

			paint.setFakeBoldText(true);
			paint.setTextSize(TITLE_TEXT_SIZE);
			if (title != null && !title.equals("")) {
				canvas.drawText(title, title_start_x, title_start_y, paint);
			}
			paint.setFakeBoldText(false);

			if (naviga_img != null) {
				int scaleW = (int) (canvas_w / 7f);
				int scaleH = (int) (canvas_h / 7f);

				// get position of naviga button, left of the menu
				float img_left = canvas_w - CLOUD_MARGIN - CLOUD_PADDING - scaleW - MENU_WIDTH;
				float img_right = canvas_w - CLOUD_MARGIN - CLOUD_PADDING - MENU_WIDTH;
				float img_bottom = cloud_bottom_y - CLOUD_PADDING;
				navigaButtonRect = new RectF(img_left, canvas_h - CLOUD_MARGIN - CLOUD_PADDING - scaleH, img_right,
						img_bottom);
				canvas.drawBitmap(naviga_img.getBitmap(), null, navigaButtonRect, paint);

				content_wrap_width = (int) navigaButtonRect.left - 1 - 10 - title_start_x;
			}
			else {
				content_wrap_width = cloud_right_x - title_start_x;
			}
		}
		
		if (text != null && !text.equals("")) {
			final int contentTopPadding = 5;
			int curr_lines = MAX_TEXT_LINES_ON_PORTRAIT;
			if (!ctx.vertical) {
				curr_lines = MAX_TEXT_LINES_ON_LANDSCAPE;
			}
			// DRAW TEXT
			paintMarkerText(canvas, curr_lines, paint, text, title_start_x, title_start_y + contentTopPadding,
					content_wrap_width, TEXT_SIZE);
		}
	}

	/**
	 * Draws the cloud rectangle (the transparent bottom cloud rectangle).
	 * 
	 * @param canvas_h
	 *            the height of the canvas
	 * @param canvas_w
	 *            the width of the canvas
	 * @param canvas
	 *            the cloud rectangle will be actually draw on this canvas
	 * @return the paint associated with the canvas.
	 */
	private Paint drawCloudRectangle(int canvas_h, int canvas_w, Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(229, 0, 0, 0));
		
		cloud_top_y = canvas_h - CLOUD_HEIGHT; 
		cloud_bottom_y = canvas_h - CLOUD_MARGIN - CANVAS_Y_OFFSET;
		cloud_right_x = canvas_w - CLOUD_MARGIN;
		
		if (ctx.vertical) {
			cloud_top_y = cloud_top_y - MENU_WIDTH;
			cloud_bottom_y = cloud_bottom_y - MENU_WIDTH;
		}
		else{
			cloud_right_x = cloud_right_x - MENU_WIDTH;			
		}
		
		RectF rect = new RectF(CLOUD_MARGIN, cloud_top_y, cloud_right_x, cloud_bottom_y);
		canvas.drawRoundRect(rect, CLOUD_CORNER_RADIUS, CLOUD_CORNER_RADIUS, paint);
		return paint;
	}

	public static double getMax(double a, double b) {
		double d = b;
		if (a > b) {
			d = a;
		}
		return d;
	}

	/**
	 * PRINT MARKER TEXT WRAPPED ON AT MOST MAX_LINE_NUM LINES
	 * 
	 * @param canvas
	 * @param MAX_LINE_NUM
	 * @param paint
	 * @param text_content
	 * @param text_start_x
	 * @param text_start_y
	 * @param content_wrap_width
	 * @param TEXT_SIZE
	 */
	private void paintMarkerText(Canvas canvas, int MAX_LINE_NUM, Paint paint, String text_content, int text_start_x,
			int text_start_y, int content_wrap_width, int TEXT_SIZE) {
		int startIndex = 0;
		for (int i = 1; i <= MAX_LINE_NUM; i++) {
			String s = text_content.substring(startIndex, text_content.length());
			int newIndexPos = paint.breakText(s, true, content_wrap_width, null);
			String substring = s.substring(0, newIndexPos);
			int p = substring.lastIndexOf(" ");

			int start_y = (TEXT_SIZE + 2) * i + text_start_y;
			if (p == -1 || newIndexPos == s.length()) {
				canvas.drawText(s, text_start_x, start_y, paint);
				break;
			}
			String curestr = s.substring(0, p);
			if (i == MAX_LINE_NUM) {
				curestr += "...";
			}
			canvas.drawText(curestr, text_start_x, start_y, paint);
			startIndex += p + 1;
		}
	}
}
