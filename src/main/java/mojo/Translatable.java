/*
 * Static helpers localize strings through Strings, with translateAll rewriting the given array in
 * place and leaving it untouched while stringTable is null; equality compares AppContext identity
 * hashes.
 */
package mojo;

public class Translatable extends Listener {

    public static String translate(String s) {
        return Strings.localize(s);
    }

    public static String[] translateAll(String[] array) {
        if (Strings.stringTable != null) {
            for (int i = 0; i < array.length; i++) {
                array[i] = Strings.localize(array[i]);
            }
        }
        return array;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && AppContext.identityHash(this) - AppContext.identityHash(obj) == 0;
    }

    public void release() {
    }

    public void run() {
    }

    @Override
    public void citrus() {
    }
}
