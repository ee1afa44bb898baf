/*
 * Stand-in for the min3d renderer's TextureVo: names a texture that the texture manager holds.
 */
package min3d.vos;

public class TextureVo {

	public String textureId;

	public TextureVo(String textureId) {
		this.textureId = textureId;
	}
}
