/*
 * Shows the live camera preview behind the AR overlay by driving the camera from the surface
 * lifecycle callbacks. surfaceCreated opens the camera and binds it to the holder, surfaceChanged
 * sizes and starts the preview, and surfaceDestroyed stops and releases it. The camera field
 * carries the open device between these callbacks, so they must run in that order. In TEST mode
 * the camera is never opened and a bundled image is painted instead.
 */
package org.gc.ar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.gc.ar.R;
import org.gc.ar.activity.ArActivity;
import org.gc.ar.drawer.PaintScreen;

public class CameraSurfaceView extends SurfaceView  implements SurfaceHolder.Callback{

	private static final String TAG	 = CameraSurfaceView.class.getName();
	/**
	 * The hosting activity, the open camera (null when none is held) and this view's surface
	 * holder.
	 */
	ArActivity app;
	Camera camera;
	SurfaceHolder holder;
	
	public CameraSurfaceView(Context context) {
		super(context);
		try{
			this.app = (ArActivity)context;
			this.holder =  this.getHolder();
			this.holder.addCallback(this);
			// Push-buffer type is set only when the real camera will feed the surface; in TEST
			// mode the surface stays drawable through lockCanvas.
			if(!ArActivity.TEST){
				this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
		}catch(Exception ex){
		}
	}

	public CameraSurfaceView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		try{
			this.app = (ArActivity)context;
			this.holder =  this.getHolder();
			this.holder.addCallback(this);
			if(!ArActivity.TEST){
				this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
		}catch(Exception ex){
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try{
			// Any camera still held from an earlier surface is stopped and released before
			// reopening, since Camera.open fails while the device is already held.
			if(camera!=null){
				try{
					camera.stopPreview();
				}catch (Exception e) {}
				try{
					camera.release();
				}catch (Exception e) {}
				camera = null;
			}
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
		}catch(Exception ex){
			Log.e(TAG, "surfaceCreated[" + ex + "]");
			try{
				if(camera!=null){
					try{
						camera.stopPreview();
					}catch (Exception e) {}
					try{
						camera.release();						
					}catch (Exception e) {}
					camera = null;
				}
			}catch (Exception e) {}
		}

	}

	/**
	 * Each step is wrapped on its own so a failing stopPreview still lets release run.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		try{
			if(camera!=null){
				try{
					camera.stopPreview();
				}catch (Exception e) {}
				try{
					camera.release();
				}catch (Exception e) {}
				camera = null;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * In TEST mode a bundled image is stretched over the whole surface in place of the camera.
	 * Otherwise the preview size is set to the supported size nearest the surface size before the
	 * preview starts, so setParameters must succeed before startPreview runs.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG, "surfaceChanged width["  + width + "]");
		Log.d(TAG, "surfaceChanged height[" + height + "]");
		if(ArActivity.TEST){
			BitmapDrawable drawableBitmap = PaintScreen.getDrawableBitmap(R.drawable.terni_palazzo_spada);
			// The canvas must be posted back with unlockCanvasAndPost for the image to appear.
			Canvas canvas  = holder.lockCanvas();
			canvas.drawBitmap(drawableBitmap.getBitmap(), null, new Rect(0,0, canvas.getWidth(), canvas.getHeight()) , null);
			holder.unlockCanvasAndPost(canvas);
		}else{
			try{
				Camera.Parameters param = camera.getParameters();
				Log.d(TAG, "surfaceChanged width["  + width + "]");
				Log.d(TAG, "surfaceChanged height[" + height + "]");
				// The camera takes only its supported preview sizes: use the one nearest the surface.
				Camera.Size best = null;
				for (Camera.Size size : param.getSupportedPreviewSizes()) {
					// Distance is the sum of width and height gaps; for an 800x480 surface,
					// 640x480 scores 160 and 800x600 scores 120, so 800x600 wins. The strict
					// comparison keeps the earlier size on a tie.
					if (best == null || Math.abs(size.width - width) + Math.abs(size.height - height)
							< Math.abs(best.width - width) + Math.abs(best.height - height)) {
						best = size;
					}
				}
				param.setPreviewSize(best.width, best.height);
				camera.setParameters(param);
				camera.startPreview();
			}catch(Exception ex){
				ex.printStackTrace();
				Log.e(TAG, "surfaceChanged[" + ex + "]");
			}
		}
	}
	

}
