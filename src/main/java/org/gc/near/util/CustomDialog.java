/*
 * A full-screen overlay that acts as a dialog inside the activity. The constructor inflates
 * custom_dialog once, adds it over the content and hides it. Each show method sets the message,
 * replaces the button listeners and makes the overlay visible.
 */
package org.gc.near.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.gc.metromadrid.R;

public class CustomDialog {
	
	private static final String TAG = CustomDialog.class.getName();
	
	Activity _activity;
	LinearLayout overlay;
	ImageButton dialogYes;
	ImageButton dialogNo;
	TextView dialogText;
	TextView infoText;
	
	
	public CustomDialog(Activity activity){

		_activity = activity;

		overlay = (LinearLayout)_activity.getLayoutInflater().inflate(R.layout.custom_dialog, null);

		// The overlay covers the whole content area.
		_activity.addContentView(overlay,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		overlay.setVisibility(View.GONE);

		// These lookups must come after addContentView, because only then are the overlay's
		// buttons part of the activity's view tree.
		dialogYes = (ImageButton) _activity.findViewById(R.id.dialog_yes);
		dialogNo = (ImageButton) _activity.findViewById(R.id.dialog_no);
		dialogText = (TextView) _activity.findViewById(R.id.dialog_text);

	}
	
	/**
	 * Hides No, so Yes is the only button. Pressing it dismisses the overlay and finishes the
	 * activity.
	 */
	public void showInfoDialog(String msg){

		dialogNo.setVisibility(View.GONE);

		dialogText.setText(msg);

		dialogYes.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				overlay.setVisibility(View.GONE);

				CustomDialog.this._activity.finish();

			}
		});

		overlay.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Yes hides the overlay and then runs yesAction. No finishes the activity without hiding the
	 * overlay.
	 */
	public void showChoiceDialog(String msg ,final Runnable yesAction){

		dialogText.setText(msg);

		dialogYes.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				overlay.setVisibility(View.GONE);

				yesAction.run();

			}
		});

		dialogNo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				CustomDialog.this._activity.finish();

			}
		});

		overlay.setVisibility(View.VISIBLE);

	}
	
	/**
	 * Only hides the overlay. The button listeners stay set until the next show call.
	 */
	public void hide(){
		overlay.setVisibility(View.GONE);
	}
}
