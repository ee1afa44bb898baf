package org.gc.ar;

import android.opengl.GLU;
import android.opengl.Matrix;

import min3d.core.Scene;
import min3d.vos.FrustumManaged;
import min3d.vos.Number3d;

import org.gc.ar.activity.ArActivity;

public class Utils {

	private final static String TAG = Utils.class.getName();

	/**
	 * Utils.parseAction()
	 * 
	 * @param action
	 * @return String
	 */
	public static String parseAction(String action) {
		// The action is the part of URL after ':' (without whitespace on the
		// beginning and end)
		action = action.substring(action.indexOf(':') + 1, action.length())
				.trim();

		// With no ':' the index is -1, so the whole string is kept, trimmed.
		return action;
	}

	/**
	 * Utils.formatDist()
	 * 
	 * @param meters
	 * @return String
	 */
	public static String formatDist(float meters) {
		StringBuilder dist = new StringBuilder();

		// Meters are truncated, not rounded: 999.9 gives "999m". Up to 10000 one decimal is kept,
		// 2345 gives "2.3km". Beyond that whole km are truncated, 15678 gives "15km".
		if (meters < 1000) {
			dist.append((int) meters);
			dist.append("m");
		} else if (meters < 10000) {
			dist.append(formatDec(meters / 1000f, 1));
			dist.append("km");
		} else {
			dist.append((int) (meters / 1000f));
			dist.append("km");
		}

		return dist.toString();
	}

	/**
	 * Utils.formatDec()
	 * 
	 * @param val
	 * @param dec
	 * @return String
	 */
	static String formatDec(float val, int dec) {
		int factor = (int) Math.pow(10, dec);

		// Round once so that the integer and decimal parts agree
		int rounded = (int) (val * factor + 0.5f);
		// Example: 9.96 with dec 1 rounds to 100, giving "10.0" with no carry error.
		int front = rounded / factor;
		int back = Math.abs(rounded) % factor;

		return new StringBuilder().append(front).append(".").append(back)
				.toString();
	}

	/**
	 * Utils.pointInside() Test if point is in a rectangular area
	 * 
	 * @param P_x
	 * @param P_y
	 * @param r_x
	 * @param r_y
	 * @param r_w
	 * @param r_h
	 * @return boolean
	 */
	public static boolean pointInside(float P_x, float P_y, float r_x,
			float r_y, float r_w, float r_h) {
		// Strict comparisons, so points on the border count as outside.
		return P_x > r_x && P_x < r_x + r_w && P_y > r_y && P_y < r_y + r_h;

	}

	/**
	 * Utils.getAngle()
	 * 
	 * @param center_x
	 * @param center_y
	 * @param post_x
	 * @param post_y
	 * @return float
	 */
	public static float getAngle(float center_x, float center_y, float post_x,
			float post_y) {
		float tmpv_x = post_x - center_x;
		float tmpv_y = post_y - center_y;
		// Degrees from the +x axis, negative when post_y is below center_y: (0,0) to (0,-1) gives
		// -90. Equal points make d zero and the angle NaN.
		float d = (float) Math.sqrt(tmpv_x * tmpv_x + tmpv_y * tmpv_y);
		float cos = tmpv_x / d;
		float angle = (float) Math.toDegrees(Math.acos(cos));
		angle = tmpv_y < 0 ? -angle : angle;
		return angle;
	}

	/**
	 * Utils.rotate()
	 * 
	 * @param target
	 * @param position
	 * @param rotX
	 * @param rotY
	 * @param rotZ
	 */
	public static void rotate(Number3d target, Number3d position, int rotX,
			int rotY, int rotZ) {
		// Get the view vector
		Number3d vVector = Number3d.subtract(target, position);
		// Rotate around the x Axis
		if (rotX != 0) {
			// Each axis turns the view vector left by the previous one, so the rotations compose.
			target.z = (float) (position.z + Math.sin(Math.toRadians(rotX))
					* vVector.y + Math.cos(Math.toRadians(rotX)) * vVector.z);
			target.y = (float) (position.y + Math.cos(Math.toRadians(rotX))
					* vVector.y - Math.sin(Math.toRadians(rotX)) * vVector.z);
			vVector = Number3d.subtract(target, position);

		}
		// Rotate around the y Axis
		if (rotY != 0) {
			target.z = (float) (position.z + Math.sin(Math.toRadians(rotY))
					* vVector.x + Math.cos(Math.toRadians(rotY)) * vVector.z);
			target.x = (float) (position.x + Math.cos(Math.toRadians(rotY))
					* vVector.x - Math.sin(Math.toRadians(rotY)) * vVector.z);
			vVector = Number3d.subtract(target, position);

		}
		// Rotate around the z Axis
		if (rotZ != 0) {
			target.x = (float) (position.x + Math.sin(Math.toRadians(rotZ))
					* vVector.y + Math.cos(Math.toRadians(rotZ)) * vVector.x);
			target.y = (float) (position.y + Math.cos(Math.toRadians(rotZ))
					* vVector.y - Math.sin(Math.toRadians(rotZ)) * vVector.x);

		}
	}

	/**
	 * Utils.getProjectedPoints() Utility function to determine the coordinate
	 * on the display surface for 3D point described by
	 * <code>position</code>.
	 * 
	 * @param position
	 *            A {@link Number3d} object storing the 3D point
	 * @param result
	 *            A list of 3 floats that will hold the result.
	 */
	public static void getProjectedPoints(Number3d position, float[] result) {
		float[] projectionMatrix = new float[16];
		int width = ArActivity.getCtx().width;
		int height = ArActivity.getCtx().height;

		// If we are drawing in portrait mode, we have to swap width and height
		if (ArActivity.getCtx().vertical) {
			int temp = width;
			width = height;
			height = temp;
		}

		// Prepare the viewport matrix
		int[] viewport = new int[4];
		// Viewport origin stays at 0,0.
		viewport[2] = width;
		viewport[3] = height;

		Scene scene = ArActivity.getCtx().ctx.scene;

		FrustumManaged vf = scene.camera().frustum;
		// Half the short side. With a short side of 2 at 800x480, this is 1 and
		// the long half is 1.667.
		float halfShortWidth = vf.shortSideLength() / 2;
		float halfLongWidth = halfShortWidth
				* ((float) width / (float) height);
		float horizontalCenter = vf.horizontalCenter();
		float verticalCenter = vf.verticalCenter();
		float left = horizontalCenter - halfLongWidth;
		float right = horizontalCenter + halfLongWidth;
		float bottom = verticalCenter - halfShortWidth;
		float top = verticalCenter + halfShortWidth;

		// Scale the frustum down to the landscape aspect ratio
		final float surfaceAspectRatio = (float) width / (float) height;
		// 800x480 gives 1.667, so top 1 becomes 0.6 and left/right ±1.667 become ±1.
		if (surfaceAspectRatio > 1f) { // Landscape
			top *= 1f / surfaceAspectRatio;
			bottom *= 1f / surfaceAspectRatio;
			left *= 1f / surfaceAspectRatio;
			right *= 1f / surfaceAspectRatio;
		}
		Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top,
				vf.zNear(), vf.zFar());

		// Result holds window x,y with the origin at the bottom left, plus depth z.
		GLU.gluProject(position.x, position.y, position.z,
				ArActivity.getCtx().R, 0, // Model matrix
				projectionMatrix, 0, // Projection matrix
				viewport, 0, result, 0);

	}

}
