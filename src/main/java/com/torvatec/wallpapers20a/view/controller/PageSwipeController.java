/*
 * Turns the launcher's home-screen offset into a page offset from 0 to 1 that eases toward it at
 * the damping rate. A launcher with fewer pages than the minimum moves the offset only as far as
 * that many pages would, so a short swipe on it stays a short move.
 */
package com.torvatec.wallpapers20a.view.controller;

import com.badlogic.gdx.math.MathUtils;

public class PageSwipeController {

    private static final float DEFAULT_ANIMATING_THRESHOLD = 0.001f;

    private int mMinPagesToSwipe = 1;
    private float mPageSwipeDamping = 1f;
    private float mTargetOffset;
    private float mPageOffset;

    public void setMinPagesToSwipe(int minPagesToSwipe) {
        mMinPagesToSwipe = minPagesToSwipe;
    }

    public void setPageSwipeDamping(float pageSwipeDamping) {
        mPageSwipeDamping = pageSwipeDamping;
    }

    /**
     * @param xOffset     the launcher's offset, 0 on its first page and 1 on its last
     * @param xOffsetStep the offset between two pages, so 1 / xOffsetStep + 1 pages
     */
    public void offsetChange(float xOffset, float xOffsetStep) {
        final int pages = xOffsetStep > 0f ? Math.round(1f / xOffsetStep) + 1 : 1;
        final int scalePages = Math.max(pages, mMinPagesToSwipe);
        mTargetOffset = scalePages > 1 ? xOffset * (pages - 1) / (scalePages - 1) : 0f;
    }

    public void update(float delta) {
        mPageOffset += (mTargetOffset - mPageOffset) * MathUtils.clamp(mPageSwipeDamping * delta, 0f, 1f);
    }

    public float getPageOffset() {
        return mPageOffset;
    }

    public boolean isScrollAnimating() {
        return isScrollAnimating(DEFAULT_ANIMATING_THRESHOLD);
    }

    public boolean isScrollAnimating(float threshold) {
        return Math.abs(mTargetOffset - mPageOffset) > threshold;
    }
}
