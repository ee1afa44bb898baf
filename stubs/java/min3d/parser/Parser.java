/*
 * Stand-in for the min3d renderer's Parser. It opens the named raw resource and reads it, but
 * does not decode 3DS: the parsed object is an empty container.
 */
package min3d.parser;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

import min3d.core.Object3dContainer;

public class Parser {

	public enum Type {
		MAX_3DS
	}

	public static IParser createParser(Type type, final Resources resources,
			final String resourceName, boolean generateMipMap) {
		return new IParser() {

			private Object3dContainer parsed;

			public void parse() {
				int id = resources.getIdentifier(resourceName, null, null);
				InputStream is = resources.openRawResource(id);
				try {
					while (is.read() != -1) {
					}
					is.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				parsed = new Object3dContainer();
			}

			public Object3dContainer getParsedObject() {
				return parsed;
			}
		};
	}
}
