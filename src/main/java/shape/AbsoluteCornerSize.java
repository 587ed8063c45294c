/*
 * Ignores the bounds: a size of 8 gives 8 for a 10 x 10 shape and for a 500 x 500 one.
 */
package shape;

import android.graphics.RectF;

/** A corner size in pixels, the same for any bounds. */
public class AbsoluteCornerSize implements CornerSize {
  private final float size;

  public AbsoluteCornerSize(float size) {
    this.size = size;
  }

  @Override
  public float getCornerSize(RectF bounds) {
    return size;
  }
}
