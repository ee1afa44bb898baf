package org.gc.near.util;

import org.json.JSONObject;

/**
 * The nearest point of interest that the splash screen fetches: LocationActivity loads it from
 * the server's answer and opens the main screen only when it verifies.
 */
public interface Poi {

	public boolean loadFromJsonObject(JSONObject root);

	public boolean verify();
}
