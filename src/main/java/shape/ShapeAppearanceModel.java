/*
 * Describes a shape's four corners and four edges, and builds these descriptions from themes,
 * styles and XML attributes. The static factories read corner families and sizes from a styled
 * TypedArray and feed them into a Builder, whose build copies its fields into a new model. The
 * model has no setters. Changes go through toBuilder, withCornerSize or transformCornerSizes,
 * which start from the same treatment and size objects and return new models. isRoundRect tests
 * whether the shape is a plain rounded rectangle for given bounds.
 */
package shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import resources.ShapeStyleable;

/**
 * Holds a corner treatment and a corner size for each of the four corners and an edge treatment
 * for each of the four sides.
 */
public class ShapeAppearanceModel {
  /**
   * One shared RelativeCornerSize instance with a fraction of 0.5.
   */
  public static final CornerSize HALF_RELATIVE_SIZE = new RelativeCornerSize(0.5f);

  /** Returns a new {@link Builder}. */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Package-private so that Builder(ShapeAppearanceModel) can read them directly.
   */
  CornerTreatment topLeftCorner;
  CornerTreatment topRightCorner;
  CornerTreatment bottomLeftCorner;
  CornerTreatment bottomRightCorner;
  CornerSize topLeftCornerSize;
  CornerSize topRightCornerSize;
  CornerSize bottomLeftCornerSize;
  CornerSize bottomRightCornerSize;
  EdgeTreatment topEdge;
  EdgeTreatment rightEdge;
  EdgeTreatment bottomEdge;
  EdgeTreatment leftEdge;

  /**
   * Same defaults as Builder(): default treatments from ShapeAppearanceFactory and an absolute
   * size of 0 on every corner.
   */
  public ShapeAppearanceModel() {
    topLeftCorner = ShapeAppearanceFactory.createDefaultCornerTreatment();
    topRightCorner = ShapeAppearanceFactory.createDefaultCornerTreatment();
    bottomLeftCorner = ShapeAppearanceFactory.createDefaultCornerTreatment();
    bottomRightCorner = ShapeAppearanceFactory.createDefaultCornerTreatment();
    topLeftCornerSize = new AbsoluteCornerSize(0);
    topRightCornerSize = new AbsoluteCornerSize(0);
    bottomLeftCornerSize = new AbsoluteCornerSize(0);
    bottomRightCornerSize = new AbsoluteCornerSize(0);
    topEdge = ShapeAppearanceFactory.createDefaultEdgeTreatment();
    rightEdge = ShapeAppearanceFactory.createDefaultEdgeTreatment();
    bottomEdge = ShapeAppearanceFactory.createDefaultEdgeTreatment();
    leftEdge = ShapeAppearanceFactory.createDefaultEdgeTreatment();
  }


    /**
     * Uses an absolute default corner size of 0 whenever neither a per-corner nor the shared
     * cornerSize attribute is set.
     */
    public static Builder createFromStyle(Context context, int theme, int overlayStyle) {
        return createWithDefaultSize(context, theme, overlayStyle, 0);
    }

    private static Builder createWithDefaultSize(
            Context context, int theme, int overlayStyle, int defaultSize) {
        return createFromStyles(context, theme, overlayStyle, new AbsoluteCornerSize(defaultSize));
    }

    /**
     * Each corner's value falls back to the shared cornerFamily or cornerSize value. Those fall
     * back in turn to family 0 and defaultCornerSize. An overlayStyle of 0 applies no overlay.
     */
    private static Builder createFromStyles(
            Context context, int theme, int overlayStyle, CornerSize defaultCornerSize) {
        // Apply the theme and, if one is given, the overlay before reading the attributes.
        context = new ContextThemeWrapper(context, theme);
        // The overlay wrapper is stacked on the themed context, so overlayStyle values take
        // precedence over the theme's values for the same attributes.
        TypedArray a;
        if (overlayStyle != 0) {
            ContextThemeWrapper newContext = new ContextThemeWrapper(context, overlayStyle);
            a = newContext.obtainStyledAttributes(ShapeStyleable.SHAPE_APPEARANCE);
        } else {
            a = context.obtainStyledAttributes(ShapeStyleable.SHAPE_APPEARANCE);
        }

        // The finally block recycles the TypedArray whether reading succeeds or throws. The
        // returned builder holds only values read out beforehand, so it does not depend on the
        // recycled array.
        try {
            // For example, if only cornerFamily is set to 1, all four corners get family 1. Adding
            // cornerFamilyTopLeft 0 gives the top left corner family 0 and the rest family 1.
            int cornerFamily = a.getInt(ShapeStyleable.cornerFamily, 0);
            int cornerFamilyTopLeft =
                    a.getInt(ShapeStyleable.cornerFamilyTopLeft, cornerFamily);
            int cornerFamilyTopRight =
                    a.getInt(ShapeStyleable.cornerFamilyTopRight, cornerFamily);
            int cornerFamilyBottomLeft =
                    a.getInt(ShapeStyleable.cornerFamilyBottomLeft, cornerFamily);
            int cornerFamilyBottomRight =
                    a.getInt(ShapeStyleable.cornerFamilyBottomRight, cornerFamily);
            // Sizes fall back the same way: the per-corner attribute, then the shared cornerSize,
            // then defaultCornerSize.
            CornerSize cornerSize = readCornerSize(a, ShapeStyleable.cornerSize, defaultCornerSize);
            CornerSize cornerSizeTopLeft =
                    readCornerSize(a, ShapeStyleable.cornerSizeTopLeft, cornerSize);
            CornerSize cornerSizeTopRight =
                    readCornerSize(a, ShapeStyleable.cornerSizeTopRight, cornerSize);
            CornerSize cornerSizeBottomLeft =
                    readCornerSize(a, ShapeStyleable.cornerSizeBottomLeft, cornerSize);
            CornerSize cornerSizeBottomRight =
                    readCornerSize(a, ShapeStyleable.cornerSizeBottomRight, cornerSize);

            // Each setter makes the treatment from the family and then sets the size, so the size
            // read here replaces any size the new treatment carries. Edges keep their default
            // treatments, because no edge attributes are read.
            Builder builder =
                    new Builder()
                            .setTopLeftCorner(cornerFamilyTopLeft, cornerSizeTopLeft)
                            .setTopRightCorner(cornerFamilyTopRight, cornerSizeTopRight)
                            .setBottomLeftCorner(cornerFamilyBottomLeft, cornerSizeBottomLeft)
                            .setBottomRightCorner(cornerFamilyBottomRight, cornerSizeBottomRight);

            return builder;
        } finally {
            a.recycle();
        }
    }

    /**
     * Same as fromAttributeSetWithDefault with a default corner size of 0.
     */
    public static Builder fromAttributeSet(
            Context context, AttributeSet attrs, int shapeAppearanceAttr, int shapeAppearanceResId) {
        return fromAttributeSetWithDefault(context, attrs, shapeAppearanceAttr, shapeAppearanceResId, 0);
    }

    public static Builder fromAttributeSetWithDefault(
            Context context,
            AttributeSet attrs,
            int shapeAppearanceAttr,
            int shapeAppearanceResId,
            int defaultCornerSize) {
        return fromAttributes(
                context,
                attrs,
                shapeAppearanceAttr,
                shapeAppearanceResId,
                new AbsoluteCornerSize(defaultCornerSize));
    }

    public static Builder fromAttributes(
            Context context,
            AttributeSet attrs,
            int shapeAppearanceAttr,
            int shapeAppearanceResId,
            CornerSize defaultCornerSize) {
        // Reads only the ids of the shapeAppearance style and its overlay. They are resolved
        // through attrs, the default style attribute and the default style resource, and each is 0
        // when unset.
        TypedArray a =
                context.obtainStyledAttributes(
                        attrs,
                        ShapeStyleable.SHAPE_APPEARANCE_ATTRS,
                        shapeAppearanceAttr,
                        shapeAppearanceResId);
        int shapeAppearanceId = a.getResourceId(ShapeStyleable.shapeAppearance, 0);
        int shapeAppearanceOverlayId = a.getResourceId(ShapeStyleable.shapeAppearanceOverlay, 0);
        // Recycled at once because only the two ids are needed. createFromStyles then reads the
        // corner values with the first id as the theme and the second as the overlay.
        a.recycle();

        return createFromStyles(context, shapeAppearanceId, shapeAppearanceOverlayId, defaultCornerSize);
    }

    /**
     * A dimension becomes an AbsoluteCornerSize in whole pixels; for example, 8dp at density 2
     * gives 16. A fraction becomes a RelativeCornerSize; for example, 50% gives 0.5, because base
     * and parent base are both 1. An absent attribute, or any other type such as a plain integer,
     * returns defaultValue.
     */
    private static CornerSize readCornerSize(TypedArray a, int index, CornerSize defaultValue) {
        TypedValue value = a.peekValue(index);
        if (value == null) {
            return defaultValue;
        } else if (value.type == TypedValue.TYPE_DIMENSION) {
            return new AbsoluteCornerSize(TypedValue.complexToDimensionPixelSize(value.data, a.getResources().getDisplayMetrics()));
        } else if (value.type == TypedValue.TYPE_FRACTION) {
            return new RelativeCornerSize(value.getFraction(1.0f, 1.0f));
        } else {
            return defaultValue;
        }
    }

  public EdgeTreatment getBottomEdge() {
    return bottomEdge;
  }

  public CornerTreatment getBottomRightCorner() {
    return bottomRightCorner;
  }

  public CornerSize getBottomRightCornerSize() {
    return bottomRightCornerSize;
  }

  public CornerTreatment getBottomLeftCorner() {
    return bottomLeftCorner;
  }

  public CornerSize getBottomLeftCornerSize() {
    return bottomLeftCornerSize;
  }

  public EdgeTreatment getLeftEdge() {
    return leftEdge;
  }

  public EdgeTreatment getRightEdge() {
    return rightEdge;
  }

  public EdgeTreatment getTopEdge() {
    return topEdge;
  }

  public CornerTreatment getTopLeftCorner() {
    return topLeftCorner;
  }

  public CornerSize getTopLeftCornerSize() {
    return topLeftCornerSize;
  }

  public CornerTreatment getTopRightCorner() {
    return topRightCorner;
  }

  public CornerSize getTopRightCornerSize() {
    return topRightCornerSize;
  }

  /**
   * Returns whether all edges are plain edge treatments, all corners are rounded and all corner
   * sizes are equal for the given bounds.
   */
  public boolean isRoundRect(RectF bounds) {
      // Exact class match, so an instance of any EdgeTreatment subclass makes this false.
      boolean edgeIsRound =
              leftEdge.getClass().equals(EdgeTreatment.class)
                      && rightEdge.getClass().equals(EdgeTreatment.class)
                      && topEdge.getClass().equals(EdgeTreatment.class)
                      && bottomEdge.getClass().equals(EdgeTreatment.class);

    float topLeft = topLeftCornerSize.getCornerSize(bounds);
    // Sizes are resolved against the bounds and compared to the top left size with exact float
    // equality. A relative size and an absolute size can therefore count as equal for one
    // rectangle and not for another.
    boolean cornerSizesAreEqual =
        topRightCornerSize.getCornerSize(bounds) == topLeft
            && bottomRightCornerSize.getCornerSize(bounds) == topLeft
            && bottomLeftCornerSize.getCornerSize(bounds) == topLeft;

      // Uses instanceof, so subclasses of RoundedCornerTreatment still count as round.
      boolean cornerIsRound =
              topRightCorner instanceof RoundedCornerTreatment
                      && topLeftCorner instanceof RoundedCornerTreatment
                      && bottomLeftCorner instanceof RoundedCornerTreatment
                      && bottomRightCorner instanceof RoundedCornerTreatment;

    return edgeIsRound && cornerSizesAreEqual && cornerIsRound;
  }

  /**
   * Returns a new {@link Builder} that uses this ShapeAppearanceModel's shape and size information.
   */
  public Builder toBuilder() {
    // The builder starts with the same treatment and size objects, not copies of them.
    return new Builder(this);
  }

  /**
   * Returns a new ShapeAppearanceModel with all of the same corner and edge treatments, but with
   * all corner sizes set to the given absolute size.
   */
  public ShapeAppearanceModel withCornerSize(float cornerSize) {
    return toBuilder().setAllCornerSizes(cornerSize).build();
  }

  /**
   * Returns a new ShapeAppearanceModel with all of the same corner and edge treatments, but with
   * all corner sizes set to the given corner size.
   */
  public ShapeAppearanceModel withCornerSize(CornerSize cornerSize) {
    return toBuilder().setAllCornerSizes(cornerSize).build();
  }

  /** Returns a new ShapeAppearanceModel with all corner sizes modified by the provided operator */
  public ShapeAppearanceModel transformCornerSizes(CornerSizeOperator operator) {
    // Treatments and edges are kept. The operator is applied once to each current corner size, in
    // the order top left, top right, bottom right, bottom left.
    return toBuilder()
        .setTopLeftCornerSize(operator.apply(getTopLeftCornerSize()))
        .setTopRightCornerSize(operator.apply(getTopRightCornerSize()))
        .setBottomRightCornerSize(operator.apply(getBottomRightCornerSize()))
        .setBottomLeftCornerSize(operator.apply(getBottomLeftCornerSize()))
        .build();
  }

  /** Simple operator to modify a single provided corner size used for all corners */
  public interface CornerSizeOperator {
    CornerSize apply(CornerSize size);
  }

  /**
   * Builds the properties of a {@link ShapeAppearanceModel}. Corners and edges start with the
   * default treatments and all corner sizes start at zero.
   */
  public static final class Builder {
    /**
     * These mirror the model's fields, and build hands them to the private model constructor.
     */
    private CornerTreatment topLeftCorner;
    private CornerTreatment topRightCorner;
    private CornerTreatment bottomLeftCorner;
    private CornerTreatment bottomRightCorner;
    private CornerSize topLeftCornerSize;
    private CornerSize topRightCornerSize;
    private CornerSize bottomLeftCornerSize;
    private CornerSize bottomRightCornerSize;
    private EdgeTreatment topEdge;
    private EdgeTreatment rightEdge;
    private EdgeTreatment bottomEdge;
    private EdgeTreatment leftEdge;

    public Builder() {
      topLeftCorner = ShapeAppearanceFactory.createDefaultCornerTreatment();
      topRightCorner = ShapeAppearanceFactory.createDefaultCornerTreatment();
      bottomLeftCorner = ShapeAppearanceFactory.createDefaultCornerTreatment();
      bottomRightCorner = ShapeAppearanceFactory.createDefaultCornerTreatment();
      topLeftCornerSize = new AbsoluteCornerSize(0);
      topRightCornerSize = new AbsoluteCornerSize(0);
      bottomLeftCornerSize = new AbsoluteCornerSize(0);
      bottomRightCornerSize = new AbsoluteCornerSize(0);
      topEdge = ShapeAppearanceFactory.createDefaultEdgeTreatment();
      rightEdge = ShapeAppearanceFactory.createDefaultEdgeTreatment();
      bottomEdge = ShapeAppearanceFactory.createDefaultEdgeTreatment();
      leftEdge = ShapeAppearanceFactory.createDefaultEdgeTreatment();
    }

    /**
     * Copies references only, so the builder and other share treatment and size objects until a
     * setter replaces one.
     */
    public Builder(ShapeAppearanceModel other) {
      topLeftCorner = other.topLeftCorner;
      topRightCorner = other.topRightCorner;
      bottomLeftCorner = other.bottomLeftCorner;
      bottomRightCorner = other.bottomRightCorner;
      topLeftCornerSize = other.topLeftCornerSize;
      topRightCornerSize = other.topRightCornerSize;
      bottomLeftCornerSize = other.bottomLeftCornerSize;
      bottomRightCornerSize = other.bottomRightCornerSize;
      topEdge = other.topEdge;
      rightEdge = other.rightEdge;
      bottomEdge = other.bottomEdge;
      leftEdge = other.leftEdge;
    }

      // Size carried by a rounded or cut corner treatment, -1 for any other treatment.
      private static float getTreatmentSize(CornerTreatment corner) {
          if (corner instanceof RoundedCornerTreatment) {
              return ((RoundedCornerTreatment) corner).radius;
          } else if (corner instanceof CutCornerTreatment) {
              return ((CutCornerTreatment) corner).size;
          }
          return -1;
      }

    /**
     * The float overloads wrap the value in a new AbsoluteCornerSize, while the CornerSize
     * overloads store the given object itself.
     */
    public Builder setTopLeftCornerSize(float size) {
      topLeftCornerSize = new AbsoluteCornerSize(size);
      return this;
    }

      public Builder setTopLeftCornerSize(CornerSize topLeftCornerSize) {
      this.topLeftCornerSize = topLeftCornerSize;
      return this;
    }

      /**
       * The treatment is set first and the size second. The treatment setter may set a size from
       * its own radius or cut size, and the explicit size then replaces it.
       */
      public Builder setTopRightCorner(int topRightCornerFamily, CornerSize topRightCornerSize) {
      return setTopRightCorner(ShapeAppearanceFactory.createCornerTreatment(topRightCornerFamily))
          .setTopRightCornerSize(topRightCornerSize);
    }

      /**
       * When the treatment is a RoundedCornerTreatment or a CutCornerTreatment, this also sets an
       * absolute size equal to its radius or cut size. Any other treatment leaves the current size
       * as it is.
       */
      public Builder setTopRightCorner(CornerTreatment topRight) {
      topRightCorner = topRight;
      float cornerSize = getTreatmentSize(topRight);
      if (cornerSize != -1) {
        setTopRightCornerSize(cornerSize);
      }
      return this;
    }

    public Builder setTopRightCornerSize(float size) {
      topRightCornerSize = new AbsoluteCornerSize(size);
      return this;
    }

      public Builder setTopRightCornerSize(CornerSize topRightCornerSize) {
      this.topRightCornerSize = topRightCornerSize;
      return this;
    }

    /**
     * The model takes the builder's current values. Setters called on this builder afterwards do
     * not change a model that is already built.
     */
    public ShapeAppearanceModel build() {
      return new ShapeAppearanceModel(this);
    }

    /**
     * Creates four separate AbsoluteCornerSize objects with the same value.
     */
    public Builder setAllCornerSizes(float size) {
      return setTopLeftCornerSize(size)
          .setTopRightCornerSize(size)
          .setBottomLeftCornerSize(size)
          .setBottomRightCornerSize(size);
    }

      /**
       * The one given CornerSize instance is shared by all four corners.
       */
      public Builder setAllCornerSizes(CornerSize cornerSize) {
      return setTopLeftCornerSize(cornerSize)
          .setTopRightCornerSize(cornerSize)
          .setBottomLeftCornerSize(cornerSize)
          .setBottomRightCornerSize(cornerSize);
    }

      /**
       * Same order as the other corners: the treatment first, then the explicit size, which
       * overrides the treatment's own size.
       */
      public Builder setBottomRightCorner(int bottomRightCornerFamily, CornerSize bottomRightCornerSize) {
      return setBottomRightCorner(
              ShapeAppearanceFactory.createCornerTreatment(bottomRightCornerFamily))
          .setBottomRightCornerSize(bottomRightCornerSize);
    }

      /**
       * Works the same way as setTopRightCorner, here for the bottom right corner.
       */
      public Builder setBottomRightCorner(CornerTreatment bottomRight) {
      bottomRightCorner = bottomRight;
      float cornerSize = getTreatmentSize(bottomRight);
      if (cornerSize != -1) {
        setBottomRightCornerSize(cornerSize);
      }
      return this;
    }

    public Builder setBottomRightCornerSize(float size) {
      bottomRightCornerSize = new AbsoluteCornerSize(size);
      return this;
    }

      public Builder setBottomRightCornerSize(CornerSize bottomRightCornerSize) {
      this.bottomRightCornerSize = bottomRightCornerSize;
      return this;
    }

      public Builder setBottomLeftCorner(int bottomLeftCornerFamily, CornerSize bottomLeftCornerSize) {
      return setBottomLeftCorner(ShapeAppearanceFactory.createCornerTreatment(bottomLeftCornerFamily))
          .setBottomLeftCornerSize(bottomLeftCornerSize);
    }

      public Builder setBottomLeftCorner(CornerTreatment bottomLeft) {
      bottomLeftCorner = bottomLeft;
      float cornerSize = getTreatmentSize(bottomLeft);
      if (cornerSize != -1) {
        setBottomLeftCornerSize(cornerSize);
      }
      return this;
    }

    public Builder setBottomLeftCornerSize(float size) {
      bottomLeftCornerSize = new AbsoluteCornerSize(size);
      return this;
    }

      public Builder setBottomLeftCornerSize(CornerSize bottomLeftCornerSize) {
      this.bottomLeftCornerSize = bottomLeftCornerSize;
      return this;
    }

      public Builder setTopLeftCorner(int topLeftCornerFamily, CornerSize topLeftCornerSize) {
      return setTopLeftCorner(ShapeAppearanceFactory.createCornerTreatment(topLeftCornerFamily))
          .setTopLeftCornerSize(topLeftCornerSize);
    }

      public Builder setTopLeftCorner(CornerTreatment topLeft) {
      topLeftCorner = topLeft;
      float cornerSize = getTreatmentSize(topLeft);
      if (cornerSize != -1) {
        setTopLeftCornerSize(cornerSize);
      }
      return this;
    }
  }

  /**
   * Takes the builder's references as they are at build time.
   */
  private ShapeAppearanceModel(Builder builder) {
    topLeftCorner = builder.topLeftCorner;
    topRightCorner = builder.topRightCorner;
    bottomLeftCorner = builder.bottomLeftCorner;
    bottomRightCorner = builder.bottomRightCorner;
    topLeftCornerSize = builder.topLeftCornerSize;
    topRightCornerSize = builder.topRightCornerSize;
    bottomLeftCornerSize = builder.bottomLeftCornerSize;
    bottomRightCornerSize = builder.bottomRightCornerSize;
    topEdge = builder.topEdge;
    rightEdge = builder.rightEdge;
    bottomEdge = builder.bottomEdge;
    leftEdge = builder.leftEdge;
  }
}
