/*
 * Stand-in for the min3d renderer's Scene: the objects, lights and camera of the 3D view.
 */
package min3d.core;

import java.util.ArrayList;

import min3d.vos.CameraVo;
import min3d.vos.Light;

public class Scene {

	private final ArrayList<Object3d> children = new ArrayList<Object3d>();

	private final ArrayList<Light> lights = new ArrayList<Light>();

	private final CameraVo camera = new CameraVo();

	private boolean backgroundTransparent;

	public void addChild(Object3d child) {
		children.add(child);
	}

	public Object3d removeChildAt(int index) {
		return children.remove(index);
	}

	public int numChildren() {
		return children.size();
	}

	public CameraVo camera() {
		return camera;
	}

	public ArrayList<Light> lights() {
		return lights;
	}

	/**
	 * Only stored here; min3d's renderer reads it to clear the background transparent.
	 */
	public void backgroundTransparent(boolean transparent) {
		backgroundTransparent = transparent;
	}
}
