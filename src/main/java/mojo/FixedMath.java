/*
 * Provides 16.16 fixed-point arithmetic, where a raw int v stands for v / 65536, along with
 * trigonometry on angles in that format. multiply and divide widen to long, so the intermediate
 * product or shifted dividend fits before it is rescaled. sin, cos and atan2 reduce their input to
 * a small range and pass it to a private polynomial. sqrt and hypot are integer square roots built
 * one result bit at a time.
 */
package mojo;

/**
 * 16.16 fixed-point arithmetic. Angles are in radians: 102944 is pi/2,
 * 205888 is pi and 411776 is 2*pi.
 */
public final class FixedMath {
   /**
    * Half-width of the band around x == 0 in which atan2 returns plus or minus pi/2 without
    * dividing.
    */
   private static int epsilon;
   private static final int[] atanTable;
   private static final int[] sinTable;

   static {
      epsilon = 65;
      atanTable = new int[]{26573, 14624, 7719, 3973, 2017, 1016, 510, 256, 128, 64, 32, 16, 8, 4, 2, 1, 0, 0, 0};
      sinTable = new int[]{0, 45426, 90852, 136278, 181704, 227130, 272557, 317983, 363409, 408835, 454261, 499687, 545113, 590539, 635965, 681391, 726817};
   }

   public static int getLn2() {
      // Evaluates a fixed polynomial at 6113 by Horner's rule in 16.16, then scales the result by
      // 20016.
      return multiply(multiply(multiply(13323, 6113) + 20810, 6113) + 65536, 20016);
   }

   public static int toFixed(int value) {
      return value << 16;
   }

   public static int multiply(int a, int b) {
      // The 64-bit product has 32 fraction bits, and shifting 16 right returns it to 16.16: 1.5
      // (98304) times 2.0 (131072) gives 196608, which is 3.0.
      return (int)((long)a * (long)b >> 16);
   }

   public static float toFloat(int value) {
      return (float)value / 65536.0F;
   }

   public static int getPi() {
      return 102944 * 2;
   }

   public static int divide(int a, int b) {
      // Shifting the dividend 32 left and the quotient 16 right leaves a * 65536 / b, so 1.0 / 4.0
      // gives 16384 (0.25); a zero b throws ArithmeticException.
      return (int)(((long)a << 32) / (long)b >> 16);
   }

   public static int sin(int angle) {
      // The remainder keeps the sign of angle, so a negative angle is then lifted by 2*pi: -102944
      // becomes 308832, which is quadrant 3, and the result is -sinPoly(102944) = -65536.
      int wrapped = angle % 411776;
      wrapped += wrapped >> 31 & 411776;
      switch(wrapped / 102944) {
      case 0:
         return sinPoly(wrapped);
      case 1:
         return sinPoly(205888 - wrapped);
      case 2:
         return -sinPoly(wrapped - 205888);
      default:
         return -sinPoly(411776 - wrapped);
      }
   }

   public static int atan2(int y, int x) {
      // A zero y puts the point on the x axis, giving angle 0 to the right (or at the origin) and
      // pi to the left.
      if(y == 0) {
         return x >= 0?0:205888;
      }
      int limit = epsilon;
      if(x >= -limit && x <= limit) {
         return y > 0?102944:-102944;
      }
      // Ratios above 1.0 use atan(r) = pi/2 - atan(1/r), so atanPoly only sees [0, 1]; for y = x =
      // 65536 the ratio is 65536 and atanPoly returns 51472, which is pi/4.
      int ratio = abs(divide(y, x));
      int angle;
      if(abs(ratio) <= 65536) {
         angle = atanPoly(ratio);
      } else if(ratio < 0) {
         angle = -102944 - atanPoly(divide(65536, ratio));
      } else {
         angle = 102944 - atanPoly(divide(65536, ratio));
      }

      // The signs of x and y pick the quadrant: y = 65536 and x = -65536 return 205888 - 51472 =
      // 154416, which is 3*pi/4.
      if(x > 0) {
         if(y > 0) {
            return angle;
         }
         return -angle;
      }
      if(y > 0) {
         return 205888 - angle;
      }
      return angle - 205888;
   }

   public static int cos(int angle) {
      return sin(102944 - angle);
   }

   public static int hypot(int x, int y) {
      long longX = (long)x;
      long longY = (long)y;
      long remainder = longX * longX + longY * longY;
      int root = 0;
      if(remainder <= 0L) {
         return 0;
      }
      // bit-by-bit integer square root of x*x + y*y
      int shift = 30;
      int bit = 1073741824;
      while(true) {
         long current = (long)root;
         // With bit equal to 1 << shift, (2*root + bit) << shift equals (root + bit)^2 - root^2,
         // so remainder always holds x*x + y*y minus root squared.
         long trial = current + current + bit << shift;
         if(remainder >= trial) {
            root += bit;
            remainder -= trial;
         }
         bit >>= 1;
         if(shift == 0) {
            return root;
         }
         --shift;
      }
   }

   public static int sqrt(int value) {
      int root = 0;
      if(value <= 0) {
         return 0;
      }
      // Uses the same digit-by-digit scheme as hypot on a 32-bit value and returns the floor
      // square root of the raw int, so 65536 (1.0) gives 256 and 100 gives 10.
      int shift = 15;
      int bit = 32768;
      while(true) {
         int trial = root + root + bit << shift;
         if(value >= trial) {
            root += bit;
            value -= trial;
         }
         bit >>= 1;
         if(shift == 0) {
            return root;
         }
         --shift;
      }
   }

   private static int abs(int value) {
      // sign is 0 for a non-negative value and -1 for a negative one; the xor followed by the
      // subtraction negates in two's complement, so -5 becomes 5.
      int sign = value >> 31;
      return (value ^ sign) - sign;
   }

   // polynomial approximation of sin on [0, pi/2]
   private static int sinPoly(int angle) {
      // pi/2 is special-cased so that sin(pi/2), and through it cos(0), come out as exactly 1.0.
      if(angle == 102944) {
         return 65536;
      }
      long longAngle = (long)angle;
      int square = (int)(longAngle * longAngle >> 16);
      return (int)(longAngle * ((((square * 499 >> 16) - 10890) * square >> 16) + 65536) >> 16);
   }

   // polynomial approximation of atan on [-1, 1]
   private static int atanPoly(int value) {
      int square = multiply(value, value);
      return multiply(multiply(multiply(multiply(multiply(1365, square) - 5579, square) + 11805, square) - 21646, square) + 65527, value);
   }
}
