package org.gc.ar.drawer;

import java.util.Comparator;

/**
 * Comparator for markers; currently treats all markers as equal.
 *
 */
class MarkersOrder implements Comparator<Object> {

	@Override
	public int compare(Object left, Object right) {

		// Every pair compares equal, so a stable sort keeps the existing order.
		return 0;
	}

}
