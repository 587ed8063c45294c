/*
 * Implemented by fixed pixel sizes and by fractions of the bounds' shorter side.
 */
package shape;

import android.graphics.RectF;

/** The size of one corner, resolved against the bounds of the shape. */
public interface CornerSize {
  float getCornerSize(RectF bounds);
}
