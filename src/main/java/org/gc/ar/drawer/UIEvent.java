package org.gc.ar.drawer;

/* Used for UI events (clicks and keys) */
class UIEvent {
	// The type of event (currently screen-key or click)
	public int type;

	/**
	 * Value of type for click events; key events use KEY.
	 */
	public static int CLICK = 0;

	public static int KEY = 1;

}
