/*
 * Holds one model's sprite slots, loaded by file name from GameData.fileNames starting at
 * baseIndex, with loadedMask keeping one bit per slot in an int. Logical indices map to slots
 * through subIndices, and each logical index has four uvRects entries that getCachedMesh crops
 * with and caches. setActiveMask loads and releases slots to match a set of logical indices.
 */
package mojo;

public final class Model {

    public static Model[] registry;
    public String name;
    public int baseIndex;
    public short[] textureSizes;
    public short[] subIndices;
    public short[] uvRects;
    public int loadedMask;
    public Sprite[] meshes;
    private Sprite[] cache;

    public static Model findByName(String name) {
        for (int i = 0; i < registry.length; i++) {
            Model model = registry[i];
            // name must be non-null; the first match wins and null means none was found.
            if (name.equals(model.name)) {
                return model;
            }
        }
        return null;
    }

    private Sprite loadMesh(int index) {
        int globalIndex = this.baseIndex + index;
        return AppContext.loadImage(GameData.fileNames[globalIndex]);
    }

    public final Sprite getMesh(int index) {
        short sub = this.subIndices[index];
        return this.meshes[sub];
    }

    public final void loadAll() {
        for (int i = 0; i < this.meshes.length; i++) {
            int mask = this.loadedMask;
            int bit = 1 << i;
            if ((mask & bit) == 0) {
                this.meshes[i] = loadMesh(i);
                this.loadedMask |= bit;
            }
        }
    }

    public final void setActiveMask(boolean[] active) {
        int newMask = 0;
        for (int j = 0; j < active.length; j++) {
            if (active[j]) {
                // Several logical indices may share a slot: subIndices {0,0,1} with only index 1
                // active gives newMask 1, so slot 1 is released if loaded and slot 0 is kept or
                // loaded.
                newMask |= 1 << this.subIndices[j];
            }
        }
        int count = this.meshes.length;
        for (int j = 0; j < count; j++) {
            int bit = 1 << j;
            if ((this.loadedMask & bit) != 0 && (bit & newMask) == 0) {
                this.meshes[j].release();
                this.meshes[j] = null;
            }
        }
        for (int i = 0; i < count; i++) {
            int bit = 1 << i;
            if ((this.loadedMask & bit) == 0 && (bit & newMask) != 0) {
                this.meshes[i] = loadMesh(i);
            }
        }
        this.loadedMask = newMask;
    }

    public final Sprite getCachedMesh(int index) {
        if (this.cache == null) {
            this.cache = new Sprite[this.subIndices.length];
        }
        Sprite sprite = this.cache[index];
        if (sprite == null) {
            Sprite base = getMesh(index);
            // Index 2 reads uvRects 8 to 11; the slot behind it must be loaded on the first call.
            int uvIndex = index * 4;
            short[] uvs = this.uvRects;
            sprite = base.crop(uvs[uvIndex + 0], uvs[uvIndex + 1], uvs[uvIndex + 2], uvs[uvIndex + 3]);
            this.cache[index] = sprite;
        }
        return sprite;
    }

    public void citrus() {
    }
}
