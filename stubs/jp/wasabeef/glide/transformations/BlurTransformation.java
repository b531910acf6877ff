// Stands in for BlurTransformation of jp.wasabeef glide-transformations for Glide 3 (the 2.x line
// is not served): blurs the image with a box blur of the given radius, run across and then down.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BlurTransformation extends BitmapTransformation {

  private final int radius;

  public BlurTransformation(Context context, int radius) {
    super(context);
    this.radius = radius;
  }

  @Override
  protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
    int width = source.getWidth();
    int height = source.getHeight();
    int[] pixels = new int[width * height];
    source.getPixels(pixels, 0, width, 0, 0, width, height);

    int[] blurred = new int[pixels.length];
    boxBlur(pixels, blurred, width, height, 1, width);
    boxBlur(blurred, pixels, height, width, width, 1);

    Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
    if (result == null) {
      result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
    result.setPixels(pixels, 0, width, 0, 0, width, height);
    return result;
  }

  /**
   * Averages each pixel with its neighbours up to radius away along one direction: lines of
   * length pixels each, a step apart inside a line and lineStep apart between lines.
   */
  private void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
    for (int line = 0; line < lines; line++) {
      int start = line * lineStep;
      int[] sum = new int[4];
      for (int i = -radius; i <= radius; i++) {
        add(sum, in[start + clamp(i, length) * step], 1);
      }
      for (int i = 0; i < length; i++) {
        int count = 2 * radius + 1;
        out[start + i * step] = (sum[0] / count) << 24 | (sum[1] / count) << 16
            | (sum[2] / count) << 8 | (sum[3] / count);
        add(sum, in[start + clamp(i + radius + 1, length) * step], 1);
        add(sum, in[start + clamp(i - radius, length) * step], -1);
      }
    }
  }

  private static int clamp(int index, int length) {
    return Math.max(0, Math.min(length - 1, index));
  }

  private static void add(int[] sum, int color, int sign) {
    sum[0] += sign * (color >>> 24);
    sum[1] += sign * (color >> 16 & 0xff);
    sum[2] += sign * (color >> 8 & 0xff);
    sum[3] += sign * (color & 0xff);
  }

  @Override
  public String getId() {
    return "BlurTransformation(radius=" + radius + ")";
  }
}
