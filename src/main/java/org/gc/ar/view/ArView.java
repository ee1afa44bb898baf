/*
 * Draws the AR overlay: each draw pass either paints the hosting activity's error text in red or
 * hands the canvas to the activity's window object and asks its drawer manager to draw into it.
 */
package org.gc.ar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import org.gc.ar.activity.ArActivity;

public class ArView extends View{

	private static final String TAG  = ArView.class.getName();

	ArActivity arActivity;

	public ArView(Context context) {
		super(context);
		try{
			// The context must be an ArActivity, since every draw reads the error flag, window and
			// drawer from it.
			this.arActivity = (ArActivity)context;
			this.arActivity.killOnError();
		}catch(Exception ex){
			arActivity.doError(ex);
		}
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		try{
			if (arActivity.fError) {
				Paint errPaint = new Paint();
				errPaint.setColor(Color.RED);
				errPaint.setTextSize(16);
				canvas.drawText("ERROR: ",  10, 20, errPaint);
				canvas.drawText(arActivity.fErrorTxt + "",  10, 40, errPaint);
			} else {
				arActivity.killOnError();
				Log.d(TAG, "onDraw getdWindow()[" +arActivity.getdWindow() + "]");
				// The canvas is stored on the window before drawing, so the drawer paints into
				// this pass's canvas.
				arActivity.getdWindow().setCanvas(canvas);
				arActivity.getDrawerManager().draw(arActivity.getdWindow());
			}
		}catch(Exception ex){
			arActivity.doError(ex);
		}

	}

	
	

}
