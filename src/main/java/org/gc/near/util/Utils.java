package org.gc.near.util;

import android.content.Context;

import java.util.Locale;

public class Utils {

	/**
	 * Formats a distance given in metres in the unit that R.string.distance_unit names: "miglia"
	 * gives miles with two decimals, anything else whole metres. Text that is no number gives
	 * distanza_non_disponibile.
	 */
	public static CharSequence formatDistanza(String metri, Context context) {
		float distance;
		try {
			distance = Float.parseFloat(metri);
		} catch (NumberFormatException e) {
			return context.getString(R.string.distanza_non_disponibile);
		}
		if ("miglia".equals(context.getString(R.string.distance_unit))) {
			return String.format(Locale.US, "%.2f", distance / 1609.344f) + " "
					+ context.getString(R.string.miglia);
		}
		return Math.round(distance) + " " + context.getString(R.string.metri);
	}
}
