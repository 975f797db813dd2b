/*
 * Loads GLSL sources from assets/shaders and compiles them into libGDX shader programs.
 */
package com.torvatec.wallpapers20a.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class ShaderUtils {

    public static String loadGLSLCode(String name) {
        // The name has no folder or extension, so "gradient_frag" reads the internal asset
        // shaders/gradient_frag.glsl.
        return Gdx.files.internal("shaders/" + name + ".glsl").readString();
    }

    public static ShaderProgram load(String vertexShader, String fragmentShader) {
        final ShaderProgram shader = new ShaderProgram(vertexShader, fragmentShader);
        // Failing here, with the GL info log in the message, means a caller never receives a
        // program that did not compile.
        if (!shader.isCompiled()) {
            throw new IllegalStateException("Shader failed to compile: " + shader.getLog());
        }
        return shader;
    }
}
