/*
 * Full-screen list of every metro entry, loaded synchronously in onCreate through
 * CustomDataRetriver and shown through ItemsAdapter on a white background with thin grey dividers.
 * Tapping a row opens Main; the back key also returns to a fresh Main.
 */
package org.gc.metro;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

import org.gc.R;

public class ListMetroActivity extends ListActivity {

	private static final String TAG = ListMetroActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before any content is added, so these calls precede
		// getListView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);

		
		CustomDataRetriver dataRetriver = new CustomDataRetriver(this);
		// The fetch runs on the calling thread, so onCreate waits for the network reply.
		List<Metro> metros = dataRetriver.getAllMetro();

		Log.d(TAG, "onCreate N of metro[" + metros.size() + "]");
		setListAdapter(new ItemsAdapter(this, R.id.list_item_text, metros));

		getListView().setBackgroundColor(Color.WHITE);
		getListView().setDivider(new ColorDrawable(Color.LTGRAY));
		getListView().setDividerHeight(1);

	}

	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Main finishes itself when opening this list, so back starts a new Main instead of
		// returning to a stacked one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, Main.class);
			this.startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, keyEvent);
	}
}
