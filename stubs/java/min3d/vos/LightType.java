/*
 * Stand-in for the min3d renderer's LightType.
 */
package min3d.vos;

public enum LightType {
	DIRECTIONAL, POSITIONAL
}
