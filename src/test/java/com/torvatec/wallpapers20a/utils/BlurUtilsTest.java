/*
 * Blurs a Pixmap with one weight table applied in both directions: 0.387740 at offset zero,
 * 0.244770 at offset one, 0.061360 at offset two and zero at offset three. The weights sum to
 * 0.387740 + 2 × 0.244770 + 2 × 0.061360 = 1, so a flat image keeps its colour.
 */
package com.torvatec.wallpapers20a.utils;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlurUtilsTest {

    private static final Color FLAT = new Color(0.2f, 0.4f, 0.6f, 1f);

    @Rule
    public final TemporaryFolder mFolder = new TemporaryFolder();

    @Before
    public void loadNatives() {
        // Pixmap is backed by libGDX native code, so the natives must load before any Pixmap is
        // made.
        GdxNativesLoader.load();
    }

    private static Pixmap filled(int size, Color color) {
        final Pixmap pixmap = new Pixmap(size, size, Pixmap.Format.RGBA8888);
        pixmap.setColor(color);
        pixmap.fill();
        return pixmap;
    }

    private static void assertPixel(Color expected, Pixmap pixmap, int x, int y) {
        final Color actual = new Color(pixmap.getPixel(x, y));
        // A tolerance of 1.5/255 allows one step of 8-bit rounding per channel.
        assertEquals(expected.r, actual.r, 1.5f / 255f);
        assertEquals(expected.g, actual.g, 1.5f / 255f);
        assertEquals(expected.b, actual.b, 1.5f / 255f);
    }

    private static Color grey(float value) {
        return new Color(value, value, value, 1f);
    }

    @Test
    public void aDotSpreadsBothWaysWithTheKernelWeightsAndAFlatImageStaysFlat() {
        final Pixmap dot = filled(9, Color.BLACK);
        dot.drawPixel(4, 4, Color.rgba8888(Color.WHITE));
        final Pixmap blurred = BlurUtils.blur(dot);
        // The centre gets the centre weight once from each direction: 0.387740² ≈ 0.150.
        assertPixel(grey(.387740f * .387740f), blurred, 4, 4);
        assertPixel(grey(.244770f * .387740f), blurred, 5, 4);
        assertPixel(grey(.244770f * .387740f), blurred, 4, 3);
        assertPixel(grey(.244770f * .244770f), blurred, 5, 5);
        assertPixel(grey(.061360f * .387740f), blurred, 4, 6);
        assertPixel(Color.BLACK, blurred, 4, 7);

        final Pixmap flat = BlurUtils.blur(filled(6, FLAT));
        for (int i = 0; i < 6; i++) {
            // The anti-diagonal runs from corner (0,5) to corner (5,0), so edge and corner pixels
            // must also keep the flat colour.
            assertPixel(FLAT, flat, i, 5 - i);
        }
    }

    @Test
    public void imageFilesComeBackBlurredAtFullOrQuarterSize() {
        final FileHandle file = new FileHandle(mFolder.getRoot()).child("image.png");
        PixmapIO.writePNG(file, filled(16, FLAT));

        final Pixmap blurred = BlurUtils.blur(file);
        assertEquals(16, blurred.getWidth());
        assertPixel(FLAT, blurred, 8, 8);

        final Pixmap small = BlurUtils.blurAndDownscale(file);
        // Downscaling takes each side from 16 to 4, a quarter.
        assertEquals(4, small.getWidth());
        assertEquals(4, small.getHeight());
        assertPixel(FLAT, small, 2, 2);
    }
}
