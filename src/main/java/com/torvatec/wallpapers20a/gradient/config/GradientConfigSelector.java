/*
 * Reads two system properties once when the class loads and chooses between a "blue" and a "black"
 * wallpaper scheme. Every public getter repeats the same comparison, so they all answer from the
 * same scheme: the preview extractor drawables, the main colour, and the light and dark gradients.
 * The hardware colour matching comparingColorId selects blue; any other value selects black. Both
 * schemes share one dark gradient.
 */
package com.torvatec.wallpapers20a.gradient.config;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemProperties;

import com.torvatec.wallpapers20a.R;
import com.torvatec.wallpapers20a.gradient.graphics.GradientColors.ColorStop;
import com.torvatec.wallpapers20a.gradient.graphics.VariableGradient;
import com.torvatec.wallpapers20a.gradient.graphics.WallpaperColorsCombination;

public class GradientConfigSelector {

  /**
   * Any value other than comparingColorId, including an unrecognised one, makes every getter fall
   * back to the black scheme.
   */
  private static final String phoneColor;

  private static final String PHONE_COLOR_BLACK = "BLK";
  private static final String PHONE_COLOR_WHITE = "WHT";

  private static final String PHONE_COLOR_BLUE = "BUE";
  private static final String BRAMBLE_ID = "bramble";

  static {
    phoneColor = SystemProperties.get("ro.boot.hardware.color");
    deviceId = SystemProperties.get("ro.build.product");
    // deviceId is read through the class name because reading it by simple name before its
    // declaration would not compile. On BRAMBLE_ID the blue scheme needs BLK, and elsewhere it
    // needs BUE. For example, a bramble reporting BLK gets blue, and a bramble reporting BUE gets
    // black.
    comparingColorId = BRAMBLE_ID.equals(GradientConfigSelector.deviceId) ? PHONE_COLOR_BLACK : PHONE_COLOR_BLUE;
  }

  private static final String deviceId;

  private static final String comparingColorId;


  /**
   * Only the first drawable depends on the scheme; the second argument is the dark extractor in
   * both cases.
   */
  public static WallpaperColorsCombination getWallpaperColors(Context context) {
    return new WallpaperColorsCombination(
      context,
      comparingColorId.equals(phoneColor)
        ? R.drawable.gradient_blue_preview_color_extractor
        : R.drawable.gradient_black_preview_color_extractor,
      R.drawable.gradient_dark_preview_color_extractor
    );
  }

  /**
   * Each value equals the middle ColorStop of stop 2 in the matching light gradient, so a change
   * to one should be mirrored in the other.
   */
  public static Color getWallpaperMainColor() {
    return comparingColorId.equals(phoneColor)
      ? Color.valueOf(Color.parseColor("#7997BF"))
      : Color.valueOf(Color.parseColor("#5E7EA2"));
  }

  public static VariableGradient getLightGradient() {
    return comparingColorId.equals(phoneColor)
      ? blueLightGradient()
      : blackLightGradient();
  }

  public static VariableGradient getDarkGradient() {
    return comparingColorId.equals(phoneColor)
      ? blueDarkGradient()
      : blackDarkGradient();
  }

  /**
   * The stops are indexed 0 to 2, and each holds three ColorStop positions in ascending order,
   * some starting below zero. A new object graph is built on every call.
   */
  private static VariableGradient blueLightGradient() {
    return new VariableGradient(
      new VariableGradient.VariableGradientStop[] {
        new VariableGradient.VariableGradientStop(
          0,
          new ColorStop(0f, "#A56260"),
          new ColorStop(.15f, "#1B1D29"),
          new ColorStop(.5f, "#000000")
        ),

        new VariableGradient.VariableGradientStop(
          1,
          new ColorStop(-0.2f, "#E09B8B"),
          new ColorStop(.35f, "#2F314D"),
          new ColorStop(.75f, "#000B11")
        ),

        new VariableGradient.VariableGradientStop(
          2,
          new ColorStop(-0.05f, "#F0A46A"),
          new ColorStop(.45f, "#7997BF"),
          new ColorStop(.85f, "#050F1A")
        )
      }
    );
  }

  /**
   * The blue scheme has no dark variant of its own, so dark mode looks the same whatever the
   * hardware colour.
   */
  private static VariableGradient blueDarkGradient() {
    return blackDarkGradient();
  }

  private static VariableGradient blackLightGradient() {
    return new VariableGradient(
      new VariableGradient.VariableGradientStop[] {
        new VariableGradient.VariableGradientStop(
          0,
          new ColorStop(0f, "#323E60"),
          new ColorStop(.15f, "#1A222C"),
          new ColorStop(.5f, "#000000")
        ),

        new VariableGradient.VariableGradientStop(
          1,
          new ColorStop(0f, "#405580"),
          new ColorStop(.25f, "#262B40"),
          new ColorStop(.7f, "#000B11")
        ),

        new VariableGradient.VariableGradientStop(
          2,
          new ColorStop(-0.2f, "#A4E4C2"),
          new ColorStop(.45f, "#5E7EA2"),
          new ColorStop(.8f, "#050F1A")
        )
      }
    );
  }

  /**
   * Both schemes reach this method, so an edit here changes dark mode on every device.
   */
  private static VariableGradient blackDarkGradient() {
    return new VariableGradient(
      new VariableGradient.VariableGradientStop[] {
        new VariableGradient.VariableGradientStop(
          0,
          new ColorStop(0f, "#37344F"),
          new ColorStop(.15f, "#10121F"),
          new ColorStop(.5f, "#000000")
        ),

        new VariableGradient.VariableGradientStop(
          1,
          new ColorStop(0f, "#49305B"),
          new ColorStop(.25f, "#0C1125"),
          new ColorStop(.7f, "#000000")
        ),

        new VariableGradient.VariableGradientStop(
          2,
          new ColorStop(-0.2f, "#7F5541"),
          new ColorStop(.45f, "#160E32"),
          new ColorStop(.8f, "#000000")
        )
      }
    );
  }
}
