/*
 * Tests geometry on a polygon stored in vertices as interleaved x,y pairs, with vertexCount points
 * and a bounding box that callers must keep current. segmentsIntersect is a determinant-based
 * crossing test on integer segments. crossesEdges runs it against every edge, including the
 * closing edge. containsPolygon checks bounds first and then counts ray crossings.
 */
package mojo;

public final class Polygon extends Translatable {

  private static boolean segmentsIntersect(final int ax, final int ay, final int bx, final int by,
      final int cx, final int cy, final int dx, final int dy) {
    final int abx = bx - ax;
    final int cdx = cx - dx;
    final int aby = by - ay;
    final int cdy = cy - dy;
    final int acx = ax - cx;
    final int acy = ay - cy;
    // A zero determinant means the segments are parallel or collinear, and that counts as no
    // crossing.
    final int det = aby * cdx - abx * cdy;
    if (det == 0)
      return false;
    // sign is 0 or -1, and XOR then subtract gives |det| without branching.
    final int sign = det >> 31;
    final int absDet = (det ^ sign) - sign;
    int s = cdy * acx - cdx * acy;
    // The segment parameter s/det must lie between 0 and 1, so s must have det's sign and a
    // magnitude no larger than |det|.
    if ((s >> 31) != sign || ((((s >> 31) ^ s) - (s >> 31)) > absDet))
      return false;
    s = abx * acy - aby * acx;
    if ((s >> 31) != sign || ((((s >> 31) ^ s) - (s >> 31)) > absDet))
      return false;
    return true;
  }

  public Polygon() {}

  /**
   * Needs at least one vertex. The last edge runs from the final vertex back to the first.
   */
  public final boolean crossesEdges(final int cx, final int cy, final int dx, final int dy) {
    final int vc = vertexCount;
    final int[] vs = vertices;
    int prevX = vs[0];
    int prevY = vs[1];
    for (int i = 1, j = 2; i < vc; ++i) {
      final int nx = vs[j++];
      final int ny = vs[j++];
      if (segmentsIntersect(cx, cy, dx, dy, prevX, prevY, nx, ny))
        return true;
      prevX = nx;
      prevY = ny;
    }
    return segmentsIntersect(cx, cy, dx, dy, prevX, prevY, vs[0], vs[1]);
  }

  public final boolean containsPolygon(final Polygon polygon) {
    final int[] tv = polygon.vertices;
    final int vc = polygon.vertexCount;
    int x = 0, y = 0;
    // Every vertex of the other polygon must lie inside this bounding box, edges inclusive, or the
    // result is false.
    for (int i = 0, j = 0; i < vc; ++i) {
      x = tv[j++];
      y = tv[j++];
      boolean bounds = true;
      if (x < minX || x > maxX)
        bounds = false;
      else if (y < minY || y > maxY)
        bounds = false;
      if (!bounds)
        return false;
    }
    // count edge crossings of a horizontal ray starting at the last tested vertex
    final int farX = x + 16000;
    // An odd number of crossings puts the last vertex inside this polygon. The ray is a segment
    // 16000 units long.
    int count = 0;
    final int vc2 = vertexCount;
    final int[] vs2 = vertices;
    int prevX = vs2[0];
    int prevY = vs2[1];
    for (int i = 1, j = 2; i < vc2; ++i) {
      final int nx = vs2[j++];
      final int ny = vs2[j++];
      if (segmentsIntersect(x, y, farX, y, prevX, prevY, nx, ny))
        ++count;
      prevX = nx;
      prevY = ny;
    }
    if (segmentsIntersect(x, y, farX, y, prevX, prevY, vs2[0], vs2[1]))
      ++count;
    return (count & 1) != 0;
  }

  public int minX, minY, maxX, maxY;

  public int vertexCount;

  public int[] vertices;
}
