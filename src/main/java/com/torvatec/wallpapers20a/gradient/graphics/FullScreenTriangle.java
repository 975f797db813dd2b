/*
 * Builds one triangle whose 2D clip-space corners, (-1,-1), (3,-1) and (-1,3), cover the whole
 * screen, so a fragment shader runs once for every pixel.
 */
package com.torvatec.wallpapers20a.gradient.graphics;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class FullScreenTriangle {

    public static Mesh generateTriangle() {
        final Mesh mesh = new Mesh(true, 3, 0,
                new VertexAttribute(VertexAttributes.Usage.Position, 2, ShaderProgram.POSITION_ATTRIBUTE));
        mesh.setVertices(new float[]{-1f, -1f, 3f, -1f, -1f, 3f});
        return mesh;
    }
}
