package shape;

/** How one corner of a shape is drawn; the subclasses name the kinds. */
public class CornerTreatment {
}
