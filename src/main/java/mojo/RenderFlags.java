/*
 * isEnabled tests the bit with value 2 in flags, which Renderer.init sets.
 */
package mojo;

public class RenderFlags {
   protected static int flags;

   public static boolean isEnabled() {
      return (flags & 2) != 0;
   }
}
