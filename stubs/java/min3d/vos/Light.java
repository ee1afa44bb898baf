/*
 * Stand-in for the min3d renderer's Light: colours, position and type.
 */
package min3d.vos;

public class Light {

	public Color4 ambient = new Color4();

	public Color4 diffuse = new Color4();

	public Number3d position = new Number3d();

	private LightType type = LightType.DIRECTIONAL;

	public void type(LightType type) {
		this.type = type;
	}

	/** An ARGB colour. */
	public static class Color4 {

		public int argb;

		public void setAll(int argb) {
			this.argb = argb;
		}
	}
}
