/*
 * Stand-in for the min3d renderer's view frustum, with the renderer's usual defaults.
 */
package min3d.vos;

public class FrustumManaged {

	private float horizontalCenter = 0f;
	private float verticalCenter = 0f;
	private float shortSideLength = 1f;
	private float zNear = 1f;
	private float zFar = 100f;

	public float horizontalCenter() {
		return horizontalCenter;
	}

	public float verticalCenter() {
		return verticalCenter;
	}

	public float shortSideLength() {
		return shortSideLength;
	}

	public float zNear() {
		return zNear;
	}

	public float zFar() {
		return zFar;
	}
}
