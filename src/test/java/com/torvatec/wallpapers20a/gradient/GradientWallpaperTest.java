/*
 * Runs the gradient wallpaper inside a WallpaperHost under Robolectric and checks what reaches GL:
 * two draws per frame, shader uniforms that are declared and used, and how battery level,
 * charging, night mode, battery saver, screen and lock state, touches, page swipes, previews and
 * long run times change the uniforms and the frame rate. Each test starts the host with a battery
 * level and charger state, advances it by single frames or by seconds of frames, and reads uniform
 * values back from the recorded GL calls.
 */
package com.torvatec.wallpapers20a.gradient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.os.PowerManager;
import android.view.Display;
import android.view.MotionEvent;

import com.torvatec.wallpapers20a.gradient.config.GradientConfigSelector;
import com.torvatec.wallpapers20a.gradient.graphics.VariableGradient;
import com.torvatec.wallpapers20a.host.WallpaperHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GradientWallpaperTest {

    private final WallpaperHost mHost = new WallpaperHost();

    private static float[] rgba(Color color) {
        return new float[]{color.red(), color.green(), color.blue(), color.alpha()};
    }

    private void assertStartColor(VariableGradient gradient, float level) {
        assertArrayEquals(rgba(gradient.getColor(level).getStart().getColor()), mHost.uniform("u_color1", true), 0.01f);
    }

    @Test
    public void framesDrawTheGradientOffscreenThenCopyItToTheScreen() {
        mHost.start(50, false);
        mHost.gl.draws.clear();
        // The value that frame returns matches BaseWallpaperEngine's 1000 / fps budget at 15
        // frames a second: 66 ms with integer division.
        assertEquals(1000 / 15, mHost.frame());

        assertEquals(2, mHost.gl.draws.size());
        // The first draw targets a non-zero framebuffer, which is offscreen. The second targets
        // framebuffer 0, the default one shown on screen.
        assertTrue(mHost.gl.draws.get(0)[1] != 0);
        assertEquals(0, mHost.gl.draws.get(1)[1]);
    }

    @Test
    public void shadersDeclareAndUseEveryUniformThatIsSet() throws Exception {
        mHost.start(50, false).frame();
        for (int[] draw : mHost.gl.draws) {
            final String name = draw[1] != 0 ? "gradient" : "composed";
            final String source = read(name + "_vert") + read(name + "_frag");
            for (String uniform : mHost.gl.uniforms.get(draw[0]).keySet()) {
                // (?s) lets .* cross newlines, so the declaration may sit on any line of either
                // source.
                assertTrue(name + " declares " + uniform, source.matches("(?s).*uniform \\w+ " + uniform + ";.*"));
                // Splitting yields more than two pieces only when the name appears at least twice:
                // once in its declaration and once in a use.
                assertTrue(name + " uses " + uniform, source.split("\\b" + uniform + "\\b").length > 2);
            }
        }
    }

    private static String read(String shader) throws Exception {
        // The path is relative to the working directory the tests run in.
        return new String(Files.readAllBytes(Paths.get("src/main/assets/shaders/" + shader + ".glsl")), StandardCharsets.UTF_8);
    }

    @Test
    public void batteryLevelPicksTheGradientStops() {
        mHost.start(50, false).frames(3f);
        // A battery level of 50 arrives as 0.5.
        assertEquals(0.5f, mHost.wallpaper.getGradientController().getBatteryLevel(), 0f);
        // u_color1 must match the light set's start colour at the same level, within 0.01 per
        // channel.
        assertStartColor(GradientConfigSelector.getLightGradient(), 0.5f);

        mHost.sendBattery(100, false);
        mHost.frames(3f);
        assertStartColor(GradientConfigSelector.getLightGradient(), 1f);
    }

    @Test
    public void pluggingInAChargerStartsTheBounceAtSixtyFramesASecond() {
        mHost.start(50, false).frames(1f);
        assertEquals(0f, mHost.uniform("u_colorBoost", true)[0], 0f);

        mHost.sendBattery(50, true);
        // Plugging in the charger raises the budget to 1000 / 60 = 16 ms on the very next frame.
        assertEquals(1000 / 60, mHost.frame());
        mHost.frames(2.5f);
        assertTrue(mHost.uniform("u_colorBoost", true)[0] > 0.2f);
    }

    @Test
    public void darkThemePicksTheDarkGradientSet() {
        mHost.start(100, false).frames(3f);
        final Application application = RuntimeEnvironment.getApplication();
        RuntimeEnvironment.setQualifiers("+night");
        // Application.onConfigurationChanged dispatches to registered ComponentCallbacks, which
        // include the engine's callbacks on the application context.
        application.onConfigurationChanged(application.getResources().getConfiguration());
        mHost.frames(3f);
        assertStartColor(GradientConfigSelector.getDarkGradient(), 1f);
    }

    @Test
    public void batterySaverFadesToTheDarkLevelZeroPaletteAndIgnoresTouch() {
        mHost.start(100, false).frames(1f);
        shadowOf(getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        // The receiver reads isPowerSaveMode from the shadowed PowerManager when this action
        // arrives.
        mHost.broadcast(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        mHost.frames(3f);
        assertStartColor(GradientConfigSelector.getDarkGradient(), 0f);
        final float time = mHost.uniform("u_time", true)[0];

        mHost.touch(MotionEvent.ACTION_DOWN, 500, 1000);
        mHost.frames(1f);
        assertEquals(1f, mHost.uniform("u_variation_amp", true)[0], 0f);
        // While the saver is on, a held touch neither raises the variation nor moves the shader
        // clock.
        assertEquals(time, mHost.uniform("u_time", true)[0], 0f);
    }

    @Test
    public void screenOffAodLockAndUnlockMoveTheAodAndUnlockedTweens() {
        mHost.start(100, false).frames(3f);
        final float unlockedStop = mHost.uniform("u_stop2", true)[0];

        // The DOZE state makes a screen-off broadcast read as "aod".
        shadowOf(getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY)).setState(Display.STATE_DOZE);
        mHost.broadcast(Intent.ACTION_SCREEN_OFF);
        mHost.frame();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        mHost.frames(2f);
        assertEquals(1f, mHost.uniform("u_aod", true)[0], 0f);
        assertArrayEquals(rgba(mHost.wallpaper.getConfig().aodColor), mHost.uniform("u_colorAod", true), 0f);
        // The wake lock is held during the first frame of the always-on display and released once
        // the two seconds of frames are done.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        shadowOf(getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        // With the keyguard locked, SCREEN_ON reads as "locked", which scales u_stop2 to 0.85 of
        // its unlocked value.
        mHost.broadcast(Intent.ACTION_SCREEN_ON);
        mHost.frames(2f);
        assertEquals(0f, mHost.uniform("u_aod", true)[0], 0f);
        assertEquals(unlockedStop * 0.85f, mHost.uniform("u_stop2", true)[0], 0.001f);

        // USER_PRESENT reads as "unlocked" without any keyguard check.
        mHost.broadcast(Intent.ACTION_USER_PRESENT);
        mHost.frames(6f);
        assertEquals(unlockedStop, mHost.uniform("u_stop2", true)[0], 0.001f);
    }

    @Test
    public void holdingATouchRaisesTheVariationAndATapDoesNot() {
        mHost.start(100, false).frames(1f);
        mHost.touch(MotionEvent.ACTION_DOWN, 500, 1000);
        mHost.frame();
        // Down, one frame, up counts as a tap, which leaves the variation at 1.
        mHost.touch(MotionEvent.ACTION_UP, 500, 1000);
        mHost.frames(1f);
        assertEquals(1f, mHost.uniform("u_variation_amp", true)[0], 0f);

        mHost.touch(MotionEvent.ACTION_DOWN, 500, 1000);
        mHost.frames(1f);
        assertTrue(mHost.uniform("u_variation_amp", true)[0] > 1.5f);
    }

    @Test
    public void aSlowDragBeforeTheInteractionStartsCancelsTheTouch() {
        mHost.start(100, false).frames(1f);
        mHost.touch(MotionEvent.ACTION_DOWN, 500, 1000);
        mHost.frame();
        // Fifty moves of 2 px each drag the touch 100 px.
        for (int y = 1002; y <= 1100; y += 2) {
            mHost.touch(MotionEvent.ACTION_MOVE, 500, y);
        }
        mHost.frames(1f);
        assertEquals(1f, mHost.uniform("u_variation_amp", true)[0], 0f);
    }

    @Test
    public void pageSwipesShiftTheShaderTime() {
        mHost.start(100, false).frames(1f);
        // Before any swipe, the two u_time values differ by 2.
        assertEquals(2f, mHost.uniform("u_time", true)[0] - mHost.uniform("u_time", false)[0], 0.001f);

        // xOffset 1 with step 0.25 is the last of 1 / 0.25 + 1 = 5 pages in PageSwipeController.
        // After five seconds of frames, the difference has grown from 2 to 7.
        mHost.wallpaper.offsetChange(1f, 0f, 0.25f, 0f, 0, 0);
        mHost.frames(5f);
        assertEquals(7f, mHost.uniform("u_time", true)[0] - mHost.uniform("u_time", false)[0], 0.01f);
    }

    @Test
    public void onlyTheFirstPreviewPlaysThePreviewBounce() {
        mHost.start(100, false).frames(1f);
        mHost.wallpaper.previewStateChange(true);
        // The first preview runs at 60 frames a second, and u_aod starts near 1 before easing to
        // 0.
        assertEquals(1000 / 60, mHost.frame());
        assertTrue(mHost.uniform("u_aod", true)[0] > 0.9f);
        mHost.frames(3f);
        assertEquals(0f, mHost.uniform("u_aod", true)[0], 0f);

        mHost.wallpaper.previewStateChange(false);
        mHost.wallpaper.previewStateChange(true);
        mHost.frame();
        // previewStateChange sets isPreviewFirst only on the first preview, so this later preview
        // leaves u_aod at 0.
        assertEquals(0f, mHost.uniform("u_aod", true)[0], 0f);
    }

    @Test
    public void reportedWallpaperColoursFollowTheSchemeAndDarkMode() {
        mHost.start(100, false);
        final GradientWallpaperService.AndroidWallpaperEngine engine =
                (GradientWallpaperService.AndroidWallpaperEngine) mHost.service.onCreateEngine();
        // Colours are compared per channel within 0.02.
        assertArrayEquals(rgba(Color.valueOf(Color.parseColor("#5E7EA2"))),
                rgba(engine.onComputeColors().getPrimaryColor()), 0.02f);
        assertArrayEquals(rgba(GradientConfigSelector.getWallpaperMainColor()),
                rgba(engine.onComputeColors().getSecondaryColor()), 0f);

        final Application application = RuntimeEnvironment.getApplication();
        RuntimeEnvironment.setQualifiers("+night");
        application.onConfigurationChanged(application.getResources().getConfiguration());
        assertArrayEquals(rgba(Color.valueOf(Color.parseColor("#160E32"))),
                rgba(engine.onComputeColors().getPrimaryColor()), 0.02f);
    }

    @Test
    public void resumeAfterFourHoursWrapsTheClock() {
        mHost.start(100, false);
        // frames takes seconds, so this runs four hours and one second of frames.
        mHost.frames(4 * 60 * 60 + 1);
        mHost.wallpaper.pause();
        mHost.wallpaper.resume();
        mHost.frame();
        assertTrue(mHost.uniform("u_time", false)[0] < 1f);
        // After pause and resume, both clocks sit far below the four hours that ran.
        assertTrue(mHost.uniform("u_time", true)[0] < 2 * 60 * 60 + 1);
    }

    private <T> T getSystemService(Class<T> service) {
        // Services come from the Robolectric application, so shadowOf can change their state.
        return RuntimeEnvironment.getApplication().getSystemService(service);
    }
}
