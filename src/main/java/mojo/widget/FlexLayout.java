/*
 * Arranges a container's children in one row or one column. It splits the main axis among them by
 * each child's LayoutParams mode: fixed size, percent of the available space, or fill.
 * distributeWidths or distributeHeights writes each child's main-axis size into the shared sizes
 * array and returns their sum. layout and measure then read that array, so a distribute call must
 * come before the loop that uses it. In layout every child gets the container's full inner extent
 * on the cross axis, and a fixed gap between neighbours is taken off before sizes are shared out.
 */
package mojo.widget;

import mojo.Rect;

public final class FlexLayout extends Layout {

   /**
    * Shared by every FlexLayout for child measuring; each measureChild call overwrites it.
    */
   private static final Rect scratch = new Rect();

   // 1 stacks children horizontally, anything else vertically
   private int mode = 1;

   // reusable size buffer
   private int[] sizes = new int[0];

   /**
    * Pixels between neighbouring children; n children use gap * (n - 1) in total.
    */
   private int gap;

   public FlexLayout(int gapSize, int dir) {
       gap = gapSize;
       mode = dir;
   }

   private int distributeWidths(Container c, int total, int maxCross) {
      int n = c.childCount;
      // The array only grows, so one that is already long enough is reused and may hold entries
      // past n from earlier calls.
      if (sizes.length < n) sizes = new int[n];

      int fixedTotal = 0;
      int fillCount = 0;
      int weightSum = 0;
      int s;

      for (int i = 0; i < n; i++) {
         LayoutParams ls = c.children[i].style;
         switch (ls.widthMode) {
            // fixed size
            case 0:
               sizes[i] = ls.width;
               fixedTotal += sizes[i];
               break;

            // percent of the total
            case 1:
               // With width 25 and a total of 400, the child gets 100; integer division drops any
               // remainder.
               sizes[i] = ls.width * total / 100;
               fixedTotal += sizes[i];
               break;

            // fill: weight 0 takes an even share, others share by weight
            case 2:
               s = ls.width;
               weightSum += s;
               if (s == 0) fillCount++;
               break;
         }
      }

      if (fillCount > 0) {
         int leftOver = total - fixedTotal;
         int slice = leftOver / fillCount;
         int usedFill = 0;

         // Each even-share child is measured with a budget of tot - usedFill, where tot grows by
         // one slice per child, so space an earlier child leaves unused passes to the next. With
         // 300 left and three such children the slice is 100; if the first measures 60, the second
         // may take up to 140.
         for (int i = 0, tot = slice; i < n; i++) {
            LayoutParams ls = c.children[i].style;
            s = ls.widthMode;
            int st = ls.width;

            if (s != 2 || st != 0) continue;

            sizes[i] = measureWidth(c.children[i], tot - usedFill, maxCross);
            tot += slice;
            usedFill += sizes[i];
         }

         fixedTotal += usedFill;
      }

      if (weightSum <= 0) return fixedTotal;

      // Weighted children split what the fixed, percent and even-share children leave, in
      // proportion to their weights. With 200 left and weights 1 and 3 they get 50 and 150;
      // truncation can leave a few pixels unassigned.
      int weightedTotal = total - fixedTotal;
      for (int i = 0; i < n; i++) {
         LayoutParams ls = c.children[i].style;
         int w = ls.widthMode;
         int st = ls.width;
         if (w != 2 || st == 0) continue;

         sizes[i] = st * weightedTotal / weightSum;
         fixedTotal += sizes[i];
      }

      return fixedTotal;
   }
   
   /**
    * Measures the child against the given width and height limits and reports the width, which
    * measureChild leaves in left.
    */
   private static int measureWidth(Widget w, int total, int maxCross) {
      Rect r = scratch;
      measureChild(w, r, total, maxCross);
      return r.left;
   }
   
   private int distributeHeights(Container c, int cross, int total) {
       int n = c.childCount;
       if (sizes.length < n) sizes = new int[n];

       int fixedTotal = 0;
       int fillCount = 0;
       int weightSum = 0;
       int s;

       for (int i = 0; i < n; i++) {
          LayoutParams ls = c.children[i].style;
          switch (ls.heightMode) {
             // fixed size
             case 0:
                sizes[i] = ls.height;
                fixedTotal += sizes[i];
                break;

             // percent of the total
             case 1:
                sizes[i] = ls.height * total / 100;
                fixedTotal += sizes[i];
                break;

             // fill: weight 0 takes an even share, others share by weight
             case 2:
                s = ls.height;
                weightSum += s;
                if (s == 0) fillCount++;
                break;
          }
       }

       if (fillCount > 0) {
          int leftOver = total - fixedTotal;
          int slice = leftOver / fillCount;
          int usedFill = 0;

          for (int i = 0, tot = slice; i < n; i++) {
             LayoutParams ls = c.children[i].style;
             s = ls.heightMode;
             int st = ls.height;

             if (s != 2 || st != 0) continue;

             sizes[i] = measureHeight(c.children[i], cross, tot - usedFill);
             tot += slice;
             usedFill += sizes[i];
          }

          fixedTotal += usedFill;
       }

       if (weightSum <= 0) return fixedTotal;

       int weightedTotal = total - fixedTotal;
       for (int i = 0; i < n; i++) {
          LayoutParams ls = c.children[i].style;
          int w = ls.heightMode;
          int st = ls.height;
          if (w != 2 || st == 0) continue;

          sizes[i] = st * weightedTotal / weightSum;
          fixedTotal += sizes[i];
       }

       return fixedTotal;
    }

    /**
     * Same as measureWidth for the column direction, reporting the height from top.
     */
    private static int measureHeight(Widget w, int maxCross, int total) {
       Rect r = scratch;
       measureChild(w, r, maxCross, total);
       return r.top;
    }

   @Override
   public final void layout(Container c) {
      // Returning on an empty container also keeps gap * (n - 1) from going negative.
      if (c.isEmpty()) return;

      if (mode == 1) {
         final int n = c.childCount;

         int gapTotal = gap * (n - 1);
         LayoutParams cs = c.style;

         int x = c.x + cs.marginLeft;
         int y = c.y + cs.marginTop;
         int maxH = c.height - cs.marginTop - cs.marginBottom;

         // Margins and all gaps come off before sharing. With a width of 200, margins of 10 each,
         // gap 4 and three children, 172 is shared.
         int available = c.width - cs.marginLeft - cs.marginRight - gapTotal;
         distributeWidths(c, available, maxH);

         for (int i = 0; i < n; i++) {
            Widget child = c.children[i];
            int w = sizes[i];
            // Each child gets its slot width and the full inner height, and x then moves past the
            // slot plus one gap.
            arrange(child, x, y, w, maxH);
            x += w + gap;
         }
      } else {
         final int n = c.childCount;

         int gapTotal = gap * (n - 1);
         LayoutParams cs = c.style;

         int x = c.x + cs.marginLeft;
         int y = c.y + cs.marginTop;
         int maxW = c.width - cs.marginLeft - cs.marginRight;

         int available = c.height - cs.marginTop - cs.marginBottom - gapTotal;
         distributeHeights(c, maxW, available);

         // In column mode every child spans the inner width, and y advances by each height plus
         // the gap.
         for (int i = 0; i < n; i++) {
            Widget child = c.children[i];
            int h = sizes[i];
            arrange(child, x, y, maxW, h);
            y += h + gap;
         }
      }
   }

   @Override
   public final void measure(Container c, Rect res, int wSpec, int hSpec) {
       if (c.isEmpty()) {
          res.left = 0;
          res.top = 0;
          return;
       }

       if (mode == 1) {
          final int n = c.childCount;

          int gapTotal = gap * (n - 1);
          // Unlike layout, measure uses the specs whole, with no margins taken off.
          int totalW = distributeWidths(c, wSpec - gapTotal, hSpec);
          Rect r = scratch;
  
          int maxH = 0;
          for (int i = 0; i < n; i++) {
             Widget child = c.children[i];
             int w = sizes[i];

             // The height is that of the tallest child measured at its own slot width; the width
             // is the slot sum plus the gaps.
             measureChild(child, r, w, hSpec);
             maxH = Math.max(maxH, r.top);
          }

          res.left = totalW + gapTotal;
          res.top = maxH;
       } else {
          final int n = c.childCount;

          int gapTotal = gap * (n - 1);
          int totalH = distributeHeights(c, wSpec, hSpec - gapTotal);
          Rect r = scratch;
  
          int maxW = 0;
          for (int i = 0; i < n; i++) {
             Widget child = c.children[i];
             int h = sizes[i];

             // Column measure mirrors the row: the width of the widest child, and a height of the
             // slot sum plus gaps.
             measureChild(child, r, wSpec, h);
             maxW = Math.max(maxW, r.left);
          }

          res.left = maxW;
          res.top = totalH + gapTotal;
       }
   }

   @Override
   public void citrus() {}
}
