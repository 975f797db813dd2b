/*
 * Treats a flat array of control points as a chain of cubic Bezier curves, four points per curve.
 * It evaluates the chain with one parameter t from 0 to 1, split evenly across the curves whatever
 * their lengths. valueAt and derivativeAt map t to a curve index and a local parameter, then load
 * that curve into one reused Bezier before evaluating it.
 */
package com.torvatec.wallpapers20a.utils;

import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Path;
import com.badlogic.gdx.math.Vector;

public class BezierSegments<T extends Vector<T>> implements Path<T> {

    public T[] points;

    private float segLength;
    private boolean updatedPoints;

    private int totalSegments;

    private int currentSeg = -1;
    private Bezier<T> tempBezier = new Bezier<T>();

    public BezierSegments() {
    }

    public BezierSegments(T points[]) {
        set(points);
    }
    public BezierSegments set (T points[]) {
        // Curves do not share points, so 8 points make two curves; an empty array, or one whose
        // length is not divisible by 4, is rejected.
        if (points.length == 0 || points.length % 4 != 0)
            throw new RuntimeException("BezierSegments only supports cubic beziers (array length must be a multiple of 4)");

        this.points = points;
        this.totalSegments = points.length / 4;
        this.segLength = 1f / totalSegments;
        this.updatedPoints = true;

        return this;
    }

    public int getTotalSegments() {
        return totalSegments;
    }

    @Override
    public float approximate(T vector) {
        // Not supported; always returns 0
        return 0f;
    }

    @Override
    public float locate(T vector) {
        // Not supported; always returns 0
        return 0f;
    }

    @Override
    public float approxLength(int samples) {
        // Samples are split by integer division, so 100 samples over 3 curves gives 33 samples for
        // each curve.
        int dist = samples / totalSegments;
        float totalLength = 0f;
        for (int i = 0; i < totalSegments; i++) {
            tempBezier.set(points, i * 4, 4);
            totalLength += tempBezier.approxLength(dist);
        }
        return totalLength;
    }

    @Override
    public T valueAt(T out, float t) {
        return this.tempBezier.valueAt(out, getRelativeProgress(t));
    }

    @Override
    public T derivativeAt(T out, float t) {
        return this.tempBezier.derivativeAt(out, getRelativeProgress(t));
    }

    private float getRelativeProgress(float t) {
        // The fraction of t scaled by the curve count is the local parameter, taken from the same
        // product as the curve index. With 2 curves, t = 0.75 gives 1.5 - 1 = 0.5 on curve
        // floor(1.5) = 1.
        float relativeSegmentProgress = t * totalSegments;
        relativeSegmentProgress -= (float) Math.floor(relativeSegmentProgress);

        int currentSeg = (int) Math.floor(t * totalSegments);

        // At t = 1 the index lands one past the last curve. With 2 curves, 2 - 2 = 0 and
        // floor(2) = 2, so the curve becomes 1 and the local parameter becomes 1.
        if (relativeSegmentProgress == 0 && currentSeg == totalSegments) {
            currentSeg--;
            relativeSegmentProgress = 1;
        }

        if (this.currentSeg != currentSeg || updatedPoints) {
            this.currentSeg = currentSeg;
            this.tempBezier.set(points, currentSeg * 4, 4);
        }

        return relativeSegmentProgress;
    }

}
