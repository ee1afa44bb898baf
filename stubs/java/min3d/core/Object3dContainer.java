/*
 * Stand-in for the min3d renderer's Object3dContainer: an object that holds child objects.
 */
package min3d.core;

import java.util.ArrayList;

public class Object3dContainer extends Object3d {

	private final ArrayList<Object3d> children = new ArrayList<Object3d>();

	public int numChildren() {
		return children.size();
	}

	public Object3d getChildAt(int index) {
		return children.get(index);
	}
}
