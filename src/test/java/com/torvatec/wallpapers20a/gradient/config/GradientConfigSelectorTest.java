/*
 * Checks that the selector picks its colour scheme from the product and hardware colour
 * properties, and that its gradients blend between stops. The main colour must appear as the
 * wallpaper main colour, as the light gradient's middle at full level and as the light primary
 * colour, while the dark primary colour is the same on every device.
 */
package com.torvatec.wallpapers20a.gradient.config;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.torvatec.wallpapers20a.gradient.graphics.GradientColors;
import com.torvatec.wallpapers20a.gradient.graphics.VariableGradient;
import com.torvatec.wallpapers20a.gradient.graphics.WallpaperColorsCombination;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class GradientConfigSelectorTest {

    private static final int BLUE = Color.parseColor("#7997BF");
    private static final int BLACK = Color.parseColor("#5E7EA2");
    private static final int DARK = Color.parseColor("#160E32");

    /**
     * The selector reads the properties once, when its class loads, so each device gets a fresh
     * copy of the class.
     */
    private static Class<?> selectorOn(String product, String hardwareColor) throws Exception {
        ShadowSystemProperties.override("ro.build.product", product);
        ShadowSystemProperties.override("ro.boot.hardware.color", hardwareColor);
        final String name = GradientConfigSelector.class.getName();
        final ClassLoader parent = GradientConfigSelector.class.getClassLoader();
        // The child loader defines the class from the parent's own bytecode before loadClass runs,
        // so loadClass returns this new copy instead of delegating, and the copy's static state
        // starts from the overridden properties. Because the copy is a different Class, its
        // getters can only be called by reflection.
        try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
            final byte[] bytes = in.readAllBytes();
            return new ClassLoader(parent) {
                {
                    defineClass(name, bytes, 0, bytes.length);
                }
            }.loadClass(name);
        }
    }

    private static void assertScheme(int mainColor, Class<?> selector) throws Exception {
        assertEquals(mainColor, ((Color) selector.getMethod("getWallpaperMainColor").invoke(null)).toArgb());
        final VariableGradient light = (VariableGradient) selector.getMethod("getLightGradient").invoke(null);
        assertEquals(mainColor, light.getColor(1f).getMiddle().getColor().toArgb());

        final WallpaperColorsCombination colors = (WallpaperColorsCombination) selector
                .getMethod("getWallpaperColors", android.content.Context.class).invoke(null, RuntimeEnvironment.getApplication());
        assertColor(mainColor, colors.getWallpaperColors(false).getPrimaryColor());
        assertColor(DARK, colors.getWallpaperColors(true).getPrimaryColor());
    }

    /**
     * A tolerance of 0.02, about five steps out of 255, lets the primary colours come out close
     * rather than exact.
     */
    private static void assertColor(int expected, Color actual) {
        assertEquals(Color.red(expected) / 255f, actual.red(), 0.02f);
        assertEquals(Color.green(expected) / 255f, actual.green(), 0.02f);
        assertEquals(Color.blue(expected) / 255f, actual.blue(), 0.02f);
    }

    @Test
    public void hardwareColourAndDevicePickTheScheme() throws Exception {
        // The same hardware colour value maps to opposite schemes on the two products: BLK gives
        // BLUE on bramble but BLACK on redfin, and BUE does the reverse.
        assertScheme(BLUE, selectorOn("bramble", "BLK"));
        assertScheme(BLACK, selectorOn("bramble", "BUE"));
        assertScheme(BLUE, selectorOn("redfin", "BUE"));
        assertScheme(BLACK, selectorOn("redfin", "BLK"));
    }

    @Test
    public void batteryLevelBlendsTheTwoStopsAroundIt() {
        final VariableGradient gradient = GradientConfigSelector.getDarkGradient();
        // Halfway between stop 0's middle (.15, #10121F) and stop 1's middle (.25, #0C1125).
        final GradientColors.ColorStop middle = gradient.getColor(0.25f).getMiddle();
        assertEquals(0.2f, middle.getStop(), 0.0001f);
        // Each channel is the mean of the two stops: red is (16 + 12) / 2 = 14, green is (18 + 17)
        // / 2 = 17.5 and blue is (31 + 37) / 2 = 34. The half step in green passes only because
        // the blend keeps float components.
        assertEquals(14f / 255f, middle.getColor().red(), 0.0001f);
        assertEquals(17.5f / 255f, middle.getColor().green(), 0.0001f);
        assertEquals(34f / 255f, middle.getColor().blue(), 0.0001f);
        assertEquals(Color.parseColor("#37344F"), gradient.getColor(0f).getStart().getColor().toArgb());
        assertEquals(Color.parseColor("#7F5541"), gradient.getColor(1f).getStart().getColor().toArgb());
    }
}
