/*
 * Stand-in for the min3d renderer's Object3d: a placed object with position, rotation, scale
 * and textures.
 */
package min3d.core;

import java.util.ArrayList;

import min3d.vos.Number3d;
import min3d.vos.TextureVo;

public class Object3d {

	private final Number3d position = new Number3d();

	private final Number3d rotation = new Number3d();

	private final Number3d scale = new Number3d(1, 1, 1);

	private final TextureList textures = new TextureList();

	public Number3d position() {
		return position;
	}

	public Number3d rotation() {
		return rotation;
	}

	public Number3d scale() {
		return scale;
	}

	public TextureList textures() {
		return textures;
	}

	/** The textures of an object; addReplace keeps one entry per texture id. */
	public static class TextureList extends ArrayList<TextureVo> {

		public void addReplace(TextureVo texture) {
			for (int i = 0; i < size(); i++) {
				if (get(i).textureId.equals(texture.textureId)) {
					set(i, texture);
					return;
				}
			}
			add(texture);
		}
	}
}
