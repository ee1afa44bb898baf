/*
 * Stand-in for the min3d renderer's Number3d: a point or vector in 3D.
 */
package min3d.vos;

public class Number3d {

	public float x;
	public float y;
	public float z;

	public Number3d() {
	}

	public Number3d(float x, float y, float z) {
		setAll(x, y, z);
	}

	public void setAll(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void setAllFrom(Number3d other) {
		setAll(other.x, other.y, other.z);
	}

	public static Number3d subtract(Number3d a, Number3d b) {
		return new Number3d(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	@Override
	public String toString() {
		return x + "," + y + "," + z;
	}
}
