/*
 * Stand-in for the min3d renderer's camera: position, target, frustum and the rotation matrix
 * that the view applies.
 */
package min3d.vos;

public class CameraVo {

	public Number3d position = new Number3d(0, 0, 5);

	public Number3d target = new Number3d(0, 0, 0);

	public FrustumManaged frustum = new FrustumManaged();

	public float[] RotationMatrix;
}
