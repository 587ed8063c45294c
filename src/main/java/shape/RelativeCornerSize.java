/*
 * Scales with the bounds; empty bounds give 0 whatever the fraction.
 */
package shape;

import android.graphics.RectF;

/**
 * A corner size as a fraction of the shorter side of the bounds; 0.5 of a 100 x 40 shape gives 20.
 */
public class RelativeCornerSize implements CornerSize {
  private final float percent;

  public RelativeCornerSize(float percent) {
    this.percent = percent;
  }

  @Override
  public float getCornerSize(RectF bounds) {
    // A fraction above 0.5 gives more than half the shorter side.
    return percent * Math.min(bounds.width(), bounds.height());
  }
}
