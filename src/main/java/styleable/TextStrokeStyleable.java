/*
 * Pass attrs to obtainStyledAttributes and read the result at indices 0 to 2.
 */
package styleable;

import com.belneTra.R;

/**
 * The outline attributes read by the app's stroked text views, in R's order: 0 stroke on/off,
 * 1 stroke color, 2 stroke width.
 */
public class TextStrokeStyleable {
    public static final int[] attrs = R.styleable.TextStrokeStyleable;
}
