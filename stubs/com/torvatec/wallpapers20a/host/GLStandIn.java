/*
 * Stand-in for the GPU: libGDX's GL20/GL30 and Graphics as java.lang.reflect.Proxy objects, so
 * that the wallpaper runs under Robolectric on a machine without OpenGL. Nothing is rendered.
 * Every GL call answers zero or false, except that glCreate* and glGen* hand out ids, shaders
 * compile and programs link, framebuffers are complete, and each uniform name gets a location.
 * It records the last value set for each uniform name per program, and each draw call with the
 * program and framebuffer bound at the time, so that a run or a test can read what was drawn where.
 */
package com.torvatec.wallpapers20a.host;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GLStandIn implements InvocationHandler {

    /**
     * The last values set for each uniform name, per program.
     */
    public final Map<Integer, Map<String, float[]>> uniforms = new HashMap<>();
    /**
     * Each draw call as {program, framebuffer}.
     */
    public final List<int[]> draws = new ArrayList<>();

    private final Map<String, Integer> mLocations = new HashMap<>();
    private final Map<Integer, String> mLocationNames = new HashMap<>();
    private final Map<Integer, Integer> mLocationPrograms = new HashMap<>();
    private int mNextId = 1;
    private int mProgram;
    private int mFramebuffer;

    /**
     * Sets Gdx.gl, Gdx.gl20, Gdx.gl30 and Gdx.graphics to stand-ins of a back buffer of the given
     * size.
     */
    public static GLStandIn install(int width, int height) {
        final GLStandIn standIn = new GLStandIn();
        Gdx.gl30 = (GL30) Proxy.newProxyInstance(GL30.class.getClassLoader(), new Class<?>[]{GL30.class}, standIn);
        Gdx.gl20 = Gdx.gl30;
        Gdx.gl = Gdx.gl30;
        final Graphics.DisplayMode mode = new Graphics.DisplayMode(width, height, 60, 32) {
        };
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[]{Graphics.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getBackBufferWidth":
                        case "getWidth":
                            return width;
                        case "getBackBufferHeight":
                        case "getHeight":
                            return height;
                        case "getDisplayMode":
                            return mode;
                        default:
                            return zero(method.getReturnType());
                    }
                });
        return standIn;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        final String name = method.getName();
        if (name.startsWith("glGen") || name.startsWith("glCreate")) {
            if (method.getReturnType() == int.class) {
                return mNextId++;
            }
            final IntBuffer ids = (IntBuffer) args[args.length - 1];
            for (int i = ids.position(); i < ids.limit(); i++) {
                ids.put(i, mNextId++);
            }
            return null;
        }
        switch (name) {
            case "glGetShaderiv":
            case "glGetProgramiv":
                final int pname = (Integer) args[1];
                final IntBuffer params = (IntBuffer) args[2];
                params.put(params.position(), pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                return null;
            case "glCheckFramebufferStatus":
                return GL20.GL_FRAMEBUFFER_COMPLETE;
            case "glGetUniformLocation":
                return location((Integer) args[0], (String) args[1]);
            case "glUseProgram":
                mProgram = (Integer) args[0];
                return null;
            case "glBindFramebuffer":
                mFramebuffer = (Integer) args[1];
                return null;
            case "glDrawArrays":
            case "glDrawElements":
                draws.add(new int[]{mProgram, mFramebuffer});
                return null;
            default:
                if (name.startsWith("glUniform") && mLocationNames.containsKey(args[0])) {
                    recordUniform((Integer) args[0], args);
                }
                return zero(method.getReturnType());
        }
    }

    private int location(int program, String uniform) {
        final String key = program + "/" + uniform;
        if (!mLocations.containsKey(key)) {
            final int location = mLocations.size();
            mLocations.put(key, location);
            mLocationNames.put(location, uniform);
            mLocationPrograms.put(location, program);
        }
        return mLocations.get(key);
    }

    private void recordUniform(int location, Object[] args) {
        final float[] values = new float[args.length - 1];
        for (int i = 1; i < args.length; i++) {
            values[i - 1] = args[i] instanceof Number ? ((Number) args[i]).floatValue() : Float.NaN;
        }
        uniforms.computeIfAbsent(mLocationPrograms.get(location), program -> new HashMap<>())
                .put(mLocationNames.get(location), values);
    }

    private static Object zero(Class<?> type) {
        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
    }
}
