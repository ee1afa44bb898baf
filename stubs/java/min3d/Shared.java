/*
 * Stand-in for the min3d renderer's Shared: hands out the one texture manager.
 */
package min3d;

import android.graphics.Bitmap;

import java.util.HashMap;

public class Shared {

	private static final TextureManager textureManager = new TextureManager();

	public static TextureManager textureManager() {
		return textureManager;
	}

	/** Keeps the size of each registered texture by id; no GL upload happens here. */
	public static class TextureManager {

		private final HashMap<String, int[]> textures = new HashMap<String, int[]>();

		public boolean contains(String id) {
			return textures.containsKey(id);
		}

		public String addTextureId(Bitmap bitmap, String id, boolean generateMipMap) {
			textures.put(id, new int[] { bitmap.getWidth(), bitmap.getHeight() });
			return id;
		}
	}
}
