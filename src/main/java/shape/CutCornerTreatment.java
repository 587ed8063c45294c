/*
 * ShapeAppearanceFactory creates this for corner family 1, with size left at -1.
 */
package shape;

/** A cut (bevelled) corner. size -1 means the treatment carries no size of its own. */
public class CutCornerTreatment extends CornerTreatment {
  float size = -1;
}
