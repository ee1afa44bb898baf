/*
 * Stand-in for the OpenIntents sensor simulator client (it takes sensor values from a desktop
 * program, not rebuilt here). It keeps the listener and its sensors; no desktop is connected, so
 * values reach the listener only through whoever calls it.
 */
package org.openintents.sensorsimulator.hardware;

import android.content.Context;
import android.hardware.SensorListener;

public class SensorManagerSimulator {

	private SensorListener listener;

	private int sensors;

	public static SensorManagerSimulator getSystemService(Context context, String name) {
		return new SensorManagerSimulator();
	}

	public void connectSimulator() {
	}

	public boolean registerListener(SensorListener listener, int sensors, int rate) {
		this.listener = listener;
		this.sensors = sensors;
		return true;
	}

	public void unregisterListener(SensorListener listener, int sensors) {
		if (this.listener == listener) {
			this.sensors &= ~sensors;
			if (this.sensors == 0) {
				this.listener = null;
			}
		}
	}
}
