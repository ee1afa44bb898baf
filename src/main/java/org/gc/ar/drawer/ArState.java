package org.gc.ar.drawer;

import org.gc.ar.data.JsonParser;

/**
 * The state of the AR view: the radius, the loaded markers and what the view shows.
 */
public class ArState {

	public static int NOT_STARTED = 0;
	public static int DONE = 1;

	/**
	 * The radius in km, as text. It starts where OptionsActivity's bar starts, at progress 65.
	 */
	public String radius = "20.75";

	public JsonParser jLayer = new JsonParser();

	/** True once a marker's page was shown. */
	public boolean detailsView = false;

	public int nextLStatus = NOT_STARTED;
}
