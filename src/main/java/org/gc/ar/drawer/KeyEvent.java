package org.gc.ar.drawer;

/* A screen key pressed in the AR view */
class KeyEvent extends UIEvent {

	public int keyCode;

	public KeyEvent(int keyCode) {
		this.type = KEY;
		this.keyCode = keyCode;
	}
}
