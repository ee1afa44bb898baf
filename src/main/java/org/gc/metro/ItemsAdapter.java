/*
 * Builds one list row per Metro, showing a shared marker image and a label, and makes each row
 * open the detail screen for its entry. The selected entry is passed on through the static
 * SplashScreen.near field, which Main reads.
 */
package org.gc.metro;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.gc.R;

class ItemsAdapter extends ArrayAdapter<Metro> {
	private static final String TAG = ItemsAdapter.class.getName();
	private List<Metro> items;
	private ListMetroActivity context;
	/**
	 * Loaded once in the constructor and set on every row's image view.
	 */
	private BitmapDrawable bitmap;

	public ItemsAdapter(Context context, int textViewResourceId,
			List<Metro> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.context = (ListMetroActivity) context;
		bitmap = getDrawableBitmap(R.drawable.marker_struttura);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call; convertView is not used.
		LinearLayout v = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.list_item_metro, null);

		final Metro it = items.get(position);

		Log.d(TAG, "getView [" + it.getDescrizione() + "]");

		// Main takes its entry from SplashScreen.near, so the field must be set before the
		// activity starts.
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SplashScreen.near = it;
				Intent intent = new Intent(context, Main.class);
				context.startActivity(intent);
			}
		});
		ImageView iv = (ImageView) v.findViewById(R.id.list_item_image);
		if (iv != null) {
			iv.setImageDrawable(bitmap);
		}
		Log.d(TAG, "getView descrizione[" + it.descrizione + "]");
		TextView tt = (TextView) v.findViewById(R.id.list_item_text);

		// With categoria "A" and descrizione "X" the label is "A - X"; a null or empty categoria
		// gives just "X".
		String fermataTextSt = "";
		if (it.categoria != null && !it.categoria.equals("")) {
			fermataTextSt = it.categoria + " - " + it.descrizione;
		} else {
			fermataTextSt = it.descrizione;
		}

		tt.setText(fermataTextSt);

		return v;
	}

	/**
	 * Filtering, antialiasing and dithering are switched off on the drawable before it is
	 * returned.
	 */
	public BitmapDrawable getDrawableBitmap(int id) {
		Resources r = context.getResources();
		BitmapDrawable bd = (BitmapDrawable) r.getDrawable(id);

		bd.setAntiAlias(false);
		bd.setFilterBitmap(false);
		bd.setDither(false);

		return bd;
	}
}
