/*
 * Gives the shape code fixed names for the generated R.styleable arrays and their index constants,
 * so that code does not name R.styleable itself.
 */
package resources;

import com.belneTra.R;

/**
 * The shape attributes that ShapeAppearanceModel reads: the corner families and sizes of a shape
 * style, and the base and overlay shape styles set on a view.
 */
public class ShapeStyleable {
  /**
   * Pass this array to obtainStyledAttributes. Each index below is valid only in the TypedArray
   * obtained with it.
   */
  public static final int[] SHAPE_APPEARANCE = R.styleable.ShapeAppearance;
  /**
   * The per-corner family and size indices beside this one are separate attributes from the
   * general cornerFamily and cornerSize.
   */
  public static final int cornerFamily = R.styleable.ShapeAppearance_cornerFamily;
  public static final int cornerFamilyBottomLeft = R.styleable.ShapeAppearance_cornerFamilyBottomLeft;
  public static final int cornerFamilyBottomRight = R.styleable.ShapeAppearance_cornerFamilyBottomRight;
  public static final int cornerFamilyTopLeft = R.styleable.ShapeAppearance_cornerFamilyTopLeft;
  public static final int cornerFamilyTopRight = R.styleable.ShapeAppearance_cornerFamilyTopRight;
  public static final int cornerSize = R.styleable.ShapeAppearance_cornerSize;
  public static final int cornerSizeBottomLeft = R.styleable.ShapeAppearance_cornerSizeBottomLeft;
  public static final int cornerSizeBottomRight = R.styleable.ShapeAppearance_cornerSizeBottomRight;
  public static final int cornerSizeTopLeft = R.styleable.ShapeAppearance_cornerSizeTopLeft;
  public static final int cornerSizeTopRight = R.styleable.ShapeAppearance_cornerSizeTopRight;

  /**
   * The MaterialShape array. shapeAppearance and shapeAppearanceOverlay index into the TypedArray
   * obtained with this array, not with SHAPE_APPEARANCE.
   */
  public static final int[] SHAPE_APPEARANCE_ATTRS = R.styleable.MaterialShape;
  public static final int shapeAppearance = R.styleable.MaterialShape_shapeAppearance;
  public static final int shapeAppearanceOverlay = R.styleable.MaterialShape_shapeAppearanceOverlay;
}
