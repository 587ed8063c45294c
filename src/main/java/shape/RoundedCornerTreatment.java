/*
 * The factory's default and fallback corner, created with radius -1.
 */
package shape;

/** A rounded corner. radius -1 means the treatment carries no size of its own. */
public class RoundedCornerTreatment extends CornerTreatment {
  float radius = -1;
}
