/*
 * Produces blurred images as libGDX Pixmaps, either with a five-tap weighted kernel or by
 * shrinking an image file with Android Bitmap scaling. blur(Pixmap) converts its input to RGBA8888
 * when needed. It then writes each output pixel from a clamped window of neighbours on the same
 * row or column. The file-based methods decode with BitmapFactory, rescale, and re-encode as PNG
 * bytes so the result can load as a Pixmap; blurAndDownscale then runs the kernel blur on the
 * small image. Shared static Color objects hold the running sums for each pixel.
 */
package com.torvatec.wallpapers20a.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.MathUtils;

import java.io.ByteArrayOutputStream;

public class BlurUtils {

    private static final Color sColorTmp = new Color();
    private static final Color sColorFinal = new Color();

    private static final float[] sBlurKernel = new float[]
{
    // Row 1
    .077847f, .123317f, .077847f,
    // Row 2
    .123317f, .195346f, .123317f,
    // Row 3
    .077847f, .123317f, .077847f
};

    /**
     * The five weights add up to 1.0, so a flat region keeps its colour and alpha; the centre tap
     * carries the largest share.
     */
    private static final float[] sBlurKernelRow = new float[]
{
    // Row 1
    .061360f, .244770f, .387740f, .244770f, .061360f
};

    /**
     * A radius of 2 gives taps from two pixels before to two after the centre, one for each weight
     * in sBlurKernelRow.
     */
    private static final int RADIUS = 2;
    private static final int ROW_SIZE = 2 * RADIUS + 1;

    private enum Direction {
        HORIZONTAL,
        VERTICAL
    }

    public static Pixmap blur(Pixmap pixmap) {

        Pixmap srcPixmap = pixmap;
        Pixmap destPixmap;

        final int width = srcPixmap.getWidth();
        final int height = srcPixmap.getHeight();

        // Other formats are redrawn into a new RGBA8888 pixmap so that Color.rgba8888ToColor
        // decodes getPixel results correctly. In this branch the caller's original is disposed
        // right away.
        if (srcPixmap.getFormat() != Pixmap.Format.RGBA8888) {
            Pixmap tempSrcPixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
            tempSrcPixmap.drawPixmap(srcPixmap, 0, 0);
            srcPixmap.dispose();
            srcPixmap = tempSrcPixmap;
        }

        // A pass cannot read and write one pixmap, so the horizontal pass writes into its own
        // pixmap and the vertical pass reads that result.
        Pixmap horizontalPixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        destPixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                horizontalPixmap = BlurPixelSingle(srcPixmap, horizontalPixmap, x, y, width, height, Direction.HORIZONTAL);
            }
        }

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                destPixmap = BlurPixelSingle(horizontalPixmap, destPixmap, x, y, width, height, Direction.VERTICAL);
            }
        }
        horizontalPixmap.dispose();

        // The working source is disposed in either branch, so the Pixmap passed in cannot be used
        // after this call; only the returned pixmap stays valid.
        srcPixmap.dispose();

        return destPixmap;
    }
    public static Pixmap blur(FileHandle fh){
        // Both sides are divided by 4 with integer division, so an image with a side under 4
        // pixels gives a size of 0, which createScaledBitmap rejects with an exception.
        Bitmap bm = BitmapFactory.decodeFile(fh.file().getAbsolutePath());

        //This scales the image down to a quarter of its size
        Bitmap smallBitmap = Bitmap.createScaledBitmap(bm,
                bm.getWidth()/4, bm.getHeight()/4, false);

        //This Blurs the image and returns to its original size.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(smallBitmap,
                bm.getWidth(), bm.getHeight(), true);

        // The scaled Bitmap goes through lossless PNG bytes because this Pixmap constructor loads
        // encoded image data.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        return new Pixmap(byteArray, 0, byteArray.length);
    }

    public static Pixmap blurAndDownscale(FileHandle fh){
        Bitmap bm = BitmapFactory.decodeFile(fh.file().getAbsolutePath());

        //This scales the image down to a quarter of its size
        Bitmap smallBitmap = Bitmap.createScaledBitmap(bm,
                bm.getWidth()/4, bm.getHeight()/4, true);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        smallBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        // A 1000x800 image becomes 250x200 before the kernel pass, so that pass visits one
        // sixteenth of the pixels.
        return blur(new Pixmap(byteArray, 0, byteArray.length));
    }

    private static Pixmap BlurPixel(Pixmap srcPixmap, Pixmap destPixmap, int x, int y, int width, int height) {

        int i = 0;
        int j = 0;
        sColorFinal.set(0, 0, 0, 0);

        for (int nY = y - RADIUS; nY <= y + RADIUS; nY++) {
            j = 0;

            for (int nX = x - RADIUS; nX <= x + RADIUS; nX++) {
                int index = i * ROW_SIZE + j;

                int currentPixel = srcPixmap.getPixel(MathUtils.clamp(nX, 0, width - 1), MathUtils.clamp(nY, 0, height - 1));
                Color.rgba8888ToColor(sColorTmp, currentPixel);

                sColorFinal.r += sColorTmp.r * sBlurKernel[index];
                sColorFinal.g += sColorTmp.g * sBlurKernel[index];
                sColorFinal.b += sColorTmp.b * sBlurKernel[index];
                sColorFinal.a += sColorTmp.a * sBlurKernel[index];

                j++;
            }

            i++;
        }

        destPixmap.drawPixel(x, y, Color.rgba8888(sColorFinal.r, sColorFinal.g, sColorFinal.b, sColorFinal.a));
        return destPixmap;
    }

    private static Pixmap BlurPixelSingle(Pixmap srcPixmap, Pixmap destPixmap, int x, int y, int width, int height, Direction direction) {

        int i = 0;
        // n is the coordinate along the pass direction; the five taps run from n - 2 to n + 2
        // along that axis only.
        int n = direction == Direction.HORIZONTAL ? x : y;
        // The shared accumulator must be reset for every pixel, because otherwise the sums would
        // carry over from the previous pixel.
        sColorFinal.set(0, 0, 0, 0);

        for (int nX = n - RADIUS; nX <= n + RADIUS; nX++) {
            int currentPixel;

            if (direction == Direction.HORIZONTAL) {
                // Taps outside the image are clamped to the edge, so at x = 0 the edge pixel gets
                // .061360 + .244770 + .387740 = .693870 of the weight and the total stays 1.
                currentPixel = srcPixmap.getPixel(MathUtils.clamp(nX, 0, width - 1), y);
            } else {
                currentPixel = srcPixmap.getPixel(x, MathUtils.clamp(nX, 0, height - 1));
            }

            Color.rgba8888ToColor(sColorTmp, currentPixel);

            sColorFinal.r += sColorTmp.r * sBlurKernelRow[i];
            sColorFinal.g += sColorTmp.g * sBlurKernelRow[i];
            sColorFinal.b += sColorTmp.b * sBlurKernelRow[i];
            sColorFinal.a += sColorTmp.a * sBlurKernelRow[i];

            i++;
        }

        // Because the weights total 1, each channel sum stays within 0 to 1 before it is packed
        // back into one RGBA8888 int.
        destPixmap.drawPixel(x, y, Color.rgba8888(sColorFinal.r, sColorFinal.g, sColorFinal.b, sColorFinal.a));
        return destPixmap;
    }

}
