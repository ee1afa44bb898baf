/*
 * A custom view that mimics an animated spinner by drawing one bitmap rotated a further 30 degrees
 * on each redraw. init starts a background thread that calls postInvalidate about every 83 ms
 * while isAnimating is true, and onDetachedFromWindow clears that flag so the loop ends. onDraw
 * steps frame through 1..12 and rotates the canvas about a pivot set back from the bottom-right
 * corner by the two paddings, which are in dp. dipToPx reads the static context that init stores,
 * so at least one instance must have been constructed before it is called.
 */
package org.gc.near.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import org.gc.metromadrid.R;

/**
 * Draws the loadinfo bitmap spinning about a point near the bottom-right corner. A background
 * thread redraws it about 12 times a second until the view leaves its window, and nothing shows
 * while isDrawing is false.
 */
public class AnimatedGifLight extends View {

	private static final String TAG = AnimatedGifLight.class.getName();
	
	Paint paint;
	/**
	 * Cycles through 1..12. Twelve steps of 30 degrees make a full turn, so the spinner completes
	 * one revolution about every second.
	 */
	int frame = 0;
	private static final int FRAME_RATE = 12;

	Bitmap loader = null;
	Bitmap bg = null;

	boolean isDrawing = true;

	/** Cleared when the view leaves its window, which ends the animation thread. */
	volatile boolean isAnimating = true;
	
	static Context context;
	
	public static int DEFAULT_BOTTOM_PADDING = 50;
	public static int DEFAULT_RIGHT_PADDING = 25;
	
	private int bottomPadding;
	private int rightPadding;
	

	public AnimatedGifLight(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * The paddings are assigned after init, so they replace the defaults that init sets. Both are
	 * in dp and are converted to pixels on each draw.
	 */
	public AnimatedGifLight(Context context, AttributeSet attrs, int bottomPadding, int rightPadding) {
		super(context, attrs);
		init(context);
		this.bottomPadding = bottomPadding;
		this.rightPadding = rightPadding;
	}

	private void init(Context context) {
		
		Resources r = context.getResources();
		
		AnimatedGifLight.context = context;

		
		this.bottomPadding = DEFAULT_BOTTOM_PADDING;
		this.rightPadding  = DEFAULT_RIGHT_PADDING;
		
		
		BitmapDrawable b = (BitmapDrawable) r.getDrawable(R.drawable.loadinfo);
		b.setAntiAlias(true);
		b.setFilterBitmap(true);
		b.setDither(true);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		loader = b.getBitmap();
		
		Log.d(TAG, "created");

		//Animazione a 12 frame

		new Thread(new Runnable() {
			// 1000 / 12 is integer division, giving 83 ms, so the redraw rate is slightly above 12
			// per second.
			int sleep = 1000 / FRAME_RATE;

			public void run() {
				while (isAnimating) {
					try {
						Thread.sleep(sleep);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// postInvalidate is used because this loop runs off the UI thread, and it
					// queues a call to onDraw on the UI thread.
					AnimatedGifLight.this.postInvalidate();
				}
			}

		}).start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isAnimating = false;
	}

	public boolean isDrawing() {
		return isDrawing;
	}
	public void setDrawing(boolean isDrawing) {
		this.isDrawing = isDrawing;
	}
	
	
	@Override
    protected void onDraw(Canvas canvas) {

		if(!isDrawing) return;
		
		frame++;

		// Example: a draw that starts with frame 12 raises it to 13, which exceeds 12, so frame
		// resets to 1 and the angle becomes -30.
		if (frame > FRAME_RATE){
			frame = 1;
		}

		// Example: with a 480 px wide canvas, rightPadding 25 dp and density 2, the pivot x is 480
		// - 50 = 430.
		int xRotation =  canvas.getWidth()  - (int)dipToPx(rightPadding);
		int yRotation =  (int) (canvas.getHeight() - dipToPx(bottomPadding));
		
		

		// save and restore confine the rotation to this one bitmap, so it does not carry over into
		// later drawing on the canvas.
		canvas.save();

		canvas.rotate(-30 * frame, xRotation, yRotation );

		int imageHalfSide = 20; 

		// Although named src, this is the destination rectangle: a 40 dp square centred on the
		// pivot, so the bitmap spins about its own centre. The null source rectangle scales the
		// whole bitmap into it.
		RectF src = new RectF(xRotation - dipToPx(imageHalfSide) , yRotation - dipToPx(imageHalfSide) , xRotation + dipToPx(imageHalfSide) , yRotation + dipToPx(imageHalfSide));

		canvas.drawBitmap(loader, null, src, paint);

		canvas.restore();
		
	}
	
	public static float dipToPx(int dp) {
		Resources r = AnimatedGifLight.context.getResources(); 
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	}
}
