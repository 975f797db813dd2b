/*
 * A framebuffer whose colour texture stores RGB as half floats (GL30's RGB16F), which keeps smooth
 * gradients free of banding.
 */
package com.torvatec.wallpapers20a.gl;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer;

public class RGBHalfFloatFrameBuffer extends FrameBuffer {

    public RGBHalfFloatFrameBuffer(int width, int height, boolean hasDepth) {
        super(createBuilder(width, height, hasDepth));
    }

    private static GLFrameBuffer.FrameBufferBuilder createBuilder(int width, int height, boolean hasDepth) {
        final GLFrameBuffer.FrameBufferBuilder builder = new GLFrameBuffer.FrameBufferBuilder(width, height);
        builder.addColorTextureAttachment(GL30.GL_RGB16F, GL30.GL_RGB, GL30.GL_HALF_FLOAT);
        if (hasDepth) {
            builder.addDepthRenderBuffer(GL20.GL_DEPTH_COMPONENT16);
        }
        return builder;
    }
}
