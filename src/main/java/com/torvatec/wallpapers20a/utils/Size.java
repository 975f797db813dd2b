/*
 * A mutable width and height, in pixels or in any other unit the caller uses.
 */
package com.torvatec.wallpapers20a.utils;

public class Size {

    private float mWidth;
    private float mHeight;

    public Size(float width, float height) {
        set(width, height);
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public void set(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    public float getAspectRatio() {
        return mWidth / mHeight;
    }
}
