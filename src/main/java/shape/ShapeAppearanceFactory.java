/*
 * Each call returns a new instance, so no two corners or edges share one treatment object.
 */
package shape;

/** Makes the corner and edge treatments that ShapeAppearanceModel starts from or reads from a style. */
public class ShapeAppearanceFactory {
  /** Corner family 1 is cut; 0 and any other value are rounded. */
  static CornerTreatment createCornerTreatment(int cornerFamily) {
    // Any value other than 1, such as 2 or -1, falls back to a rounded corner.
    switch (cornerFamily) {
      case 1:
        return new CutCornerTreatment();
      default:
        return new RoundedCornerTreatment();
    }
  }

  static CornerTreatment createDefaultCornerTreatment() {
    return new RoundedCornerTreatment();
  }

  static EdgeTreatment createDefaultEdgeTreatment() {
    return new EdgeTreatment();
  }
}
