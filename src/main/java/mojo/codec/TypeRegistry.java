/*
 * Loads a sprite from the file name stored at GameData.fileNames[id].
 */
package mojo.codec;

import mojo.AppContext;
import mojo.GameData;
import mojo.Sprite;

public final class TypeRegistry {
    public static Sprite loadImage(int id) {
        return AppContext.loadImage(GameData.fileNames[id]);
    }

}
