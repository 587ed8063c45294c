package shape;

/** How one side of a shape is drawn. This class itself is the plain straight edge. */
public class EdgeTreatment {
}
