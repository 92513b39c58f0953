package mojo.geom;

import mojo.BinaryReader;
import mojo.Element;
import mojo.FixedMath;

/**
 * Represents a curve data type.
 */
public final class Curve extends Element {
    /**
     * One buffer shared by every Curve. A second sample call, on any curve, overwrites the array
     * returned by the first.
     */
    private static final int[] scratch = new int[4];

    /**
     * The output values.
     */
    public int[] values;
    /**
     * The maximum input value; inputs are clamped to it when evaluating the curve.
     */
    public int last;
    /**
     * Must be in ascending order, because the segment search depends on it.
     */
    private int[] knots;
    /**
     * values holds channels entries per knot, row by row. Row k starts at k * channels.
     */
    private int channels;
    private int mode;
    private int first;
    /**
     * Segment found by the last evaluation, used as the starting guess for the next search.
     */
    private int segment;

    /**
     * Finds the segment of the {@link Curve} that contains the input.
     *
     * @param input The evaluation input.
     * @param hint  The initial guess.
     * @return The computed index of the segment containing the input.
     */
    private int findSegment(int input, int hint) {
        // Return special cases at the extrema.
        var length = knots.length - 1;
        // Inputs at or past the end map to the last segment. With 4 knots there are 3 segments,
        // and this returns 2.
        if (input >= last) {
            return length - 1;
        }
        else if (input <= first) {
            return 0;
        }

        // Binary search the knots list for the segment.
        var lo = 0; var hi = length;
        // Invariant: knots[lo] <= input < knots[hi]. Starting from the cached hint means nearby
        // inputs usually return on the first pass.
        while (true) {
            if (input < knots[hint]) {
                hi = hint;
            }
            else if (input < knots[hint + 1]) {
                return hint;
            }
            else {
                lo = hint;
            }
            hint = (lo + hi) / 2;
        }
    }

    /**
     * Copies data from the current {@link #segment} into the output.
     *
     * @param output The output values.
     */
    private void copyRow(int[] output) {
        // Step mode: every channel holds the left knot's value for the whole segment.
        for (int c = 0, s = segment * channels; c < channels; c++, s++)
            output[c] = values[s];
    }

    /**
     * Computes a linear interpolation between the left and right output values.
     *
     * @param t      The interpolation factor, in the range [0.0, 1.0].
     * @param output The output values.
     */
    private void lerpRow(int t, int[] output) {
        for (int c = 0, s = segment * channels; c < channels; c++, s++) {
            var v0 = values[s];
            // values[channels + s] is the same channel one knot further on.
            output[c] = v0 + FixedMath.multiply(t, values[channels + s] - v0);
        }
    }

    /**
     * Computes a quadratic blend of the current and the next two values.
     *
     * @param t      The interpolation factor, in the range [0.0, 1.0].
     * @param output The output values.
     */
    private void cubicRow(int t, int[] output) {
        var count = knots.length;
        var start = segment * channels;
        var limit = channels * (count - 1);
        var it = t - 0x10000;

        for (int c = 0, s = start; c < channels; c++, s++) {
            var v0 = values[s];
            var v1 = values[s + channels];
            // The index is clamped to the same channel of the last knot's row, so the read never
            // goes past the end of the array.
            var v2 = values[Math.min(limit + c, s + channels * 2)];
            var w0 = v0 + FixedMath.multiply(v1 - v0, t);
            var w1 = v1 + FixedMath.multiply(v2 - v1, it);

            var g0 = FixedMath.multiply(t, t);
            var g1 = 0x10000 - g0;
            output[c] = FixedMath.multiply(w0, g1) + FixedMath.multiply(w1, g0);
        }
    }

    /**
     * Computes a cubic spline interpolation through the neighbouring values.
     *
     * @param t      The interpolation factor, in the range [0.0, 1.0].
     * @param output The output values.
     */
    private void smoothRow(int t, int[] output) {
        var count = knots.length;
        var start = segment * channels;
        var limit = channels * (count - 1);

        for (int c = 0, s = start; c < channels; c++, s++) {
            var v1 =      values[s];
            var v2 =      values[s         + channels];
            // On the first segment there is no previous row, so row 0 stands in for it, and on the
            // last one the last row stands in for the next.
            var v0 =      values[Math.max(c,     s - channels)];
            var a3 =      values[Math.min(limit + c, s + channels * 2)] - v2 - v0 + v1;

            var t2 = FixedMath.multiply(t, t);

            output[c] = FixedMath.multiply(FixedMath.multiply(a3, t), t2)
                + FixedMath.multiply(v0 - v1 - a3, t2)
                + FixedMath.multiply(v2 - v0, t)
                + v1;
        }
    }

    /**
     * Computes a smooth ease interpolation between the values.
     *
     * @param t      The interpolation factor, in the range [0.0, 1.0].
     * @param output The output values.
     */
    private void easeRow(int t, int[] output) {
        for (int c = 0, s = segment * channels; c < channels; c++, s++) {
            var inverse = 0x10000 - FixedMath.cos(FixedMath.multiply(t, 205888));
            // 0x8000 is one half in this fixed-point format, so smooth is half of inverse.
            var smooth = FixedMath.multiply(inverse, 0x8000);

            var v0 = values[s];
            output[c] = v0 + FixedMath.multiply(smooth, values[channels + s] - v0);
        }
    }

    /**
     * Evaluates the function represented by the {@link Curve} at the given input.
     *
     * @param x      The evaluation input.
     * @param output The output values.
     */
    public final void evaluate(int x, int[] output) {
        // Clamping keeps both the segment search and t inside the knot range.
        x = Math.min(Math.max(x, first), last);
        // Each call updates the cached segment, so a Curve carries state between evaluations.
        segment = findSegment(x, segment);

        // Adjacent knots must differ, or the divisor is zero. For knots 0 and 4 with x = 1, t is a
        // quarter (0x4000).
        var t = FixedMath.divide(x - knots[segment] << 16, knots[segment + 1] - knots[segment] << 16);
        switch (mode) {
            case 0:  lerpRow(t, output); break;
            case 1:  cubicRow(t, output); break;
            case 2:  smoothRow(t, output); break;
            case 3:  copyRow(output); break;
            case 4:  easeRow(t, output); break;
            // An unknown mode leaves output untouched.
            default: break;
        }
    }

    /**
     * Reads the {@link Curve} from the specified reader.
     *
     * @param reader The {@link BinaryReader} instance for reading input from file.
     */
    @Override
    public final void load(BinaryReader reader) {
        // knots needs at least two entries. An empty array makes knots[0] throw.
        knots = reader.readIntArray();
        values = reader.readIntArray();
        channels = reader.readUnsignedByte();
        mode = reader.readUnsignedByte();

        first = knots[0];
        last = knots[knots.length - 1];
    }

    /**
     * Evaluates the function for sampling the {@link Curve}.
     *
     * @param input The evaluation input.
     * @return The output values.
     */
    public final int[] sample(int input) {
        // Returns the shared scratch array, which holds at most 4 channels.
        evaluate(input, scratch);
        return scratch;
    }

    @Override
    public void citrus() {}
}
