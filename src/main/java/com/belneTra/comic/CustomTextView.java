/*
 * Outlines text by drawing it twice when the stroke attribute is on: first with the paint in
 * stroke style, the stroke width and the stroke color, then again normally. The normal pass paints
 * over the inner half of the outline, so only the outer edge stays visible around the glyphs.
 */
package com.belneTra.comic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import styleable.TextStrokeStyleable;

@SuppressLint("AppCompatCustomView")
public class CustomTextView extends TextView {

    private boolean strokeEnabled = false;
    private float strokeWidth = 0;
    private int strokeColor;

    /**
     * Attributes missing from the layout fall back to stroke off, width 0 and white, so by default
     * the view draws like a plain TextView.
     */
    private void loadAttributes(Context context, @Nullable AttributeSet attrs) {
    	TypedArray a = context.obtainStyledAttributes(attrs, TextStrokeStyleable.attrs) ;
    	// indices: 0 = stroke enabled, 1 = stroke color, 2 = stroke width
    	strokeEnabled = a.getBoolean(0,false);
    	strokeWidth = a.getFloat(2,0);
    	strokeColor = a.getColor(1,Color.WHITE);
    }
	public CustomTextView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(context,attrs);
	}
	/**
	 * The ColorStateList is saved before the stroke pass because setTextColor replaces it.
	 * Restoring it, and the fill style, lets the final super.onDraw draw the fill in the view's
	 * own colors.
	 */
	@Override
    protected void onDraw(Canvas canvas) {
        if (strokeEnabled) {
            final ColorStateList textColor = getTextColors();
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            super.onDraw(canvas);
            getPaint().setStyle(Paint.Style.FILL);
            setTextColor(textColor);
        }
        super.onDraw(canvas);
    }
  
}
