/*
 * A libGDX InputProcessor that ignores every event. Subclasses override the three-argument touch
 * methods; the four-argument ones that libGDX calls pass through to them.
 */
package com.torvatec.wallpapers20a.input;

import com.badlogic.gdx.InputProcessor;

/**
 * Every method returns false, which tells libGDX the event was not handled.
 */
public class InputAdapter implements InputProcessor {

    public boolean touchDown(int screenX, int screenY, int pointer) {
        return false;
    }

    /**
     * InputProcessor already declares touchDragged with three arguments, so subclasses override
     * this one directly.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    public boolean touchUp(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // The mouse button is dropped, so a subclass sees every touch the same way whatever the
        // button.
        return touchDown(screenX, screenY, pointer);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return touchUp(screenX, screenY, pointer);
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }
}
