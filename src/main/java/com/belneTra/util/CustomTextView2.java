/*
 * Draws its own text when ellipsis mode is on: it cuts the text to fit the width and, if anything
 * was cut, puts the file extension back after the ellipsis, with an optional outline pass.
 * Otherwise the TextView draws normally. The private TextPaint takes color and typeface once, at
 * construction, while the text size is refreshed on every draw. Stroke settings come from the same
 * styleable indices used for outlined text.
 */
package com.belneTra.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.annotation.Nullable;

import styleable.TextStrokeStyleable;

@SuppressLint("AppCompatCustomView")
public class CustomTextView2 extends TextView {
	boolean ellipsizeEnabled = false;
    private boolean strokeEnabled = false;
    private float strokeWidth = 0;
    private int strokeColor;
    private TextPaint paint;

    /**
     * The paint copies color and typeface as they are now, so later changes to those through
     * TextView setters do not show in ellipsis mode.
     */
    private void loadAttributes(Context context, @Nullable AttributeSet attrs) {
    	TypedArray a = context.obtainStyledAttributes(attrs, TextStrokeStyleable.attrs) ;
    	// indices: 0 = stroke enabled, 1 = stroke color, 2 = stroke width
    	strokeEnabled = a.getBoolean(0,false);
    	strokeWidth = a.getFloat(2,0);
    	strokeColor = a.getColor(1,Color.WHITE);
    	paint = new TextPaint();
		paint.setColor(getCurrentTextColor());
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextSize(getTextSize());
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTypeface(getTypeface());
		
    }
    /**
     * Takes effect on the next draw; the view is not invalidated here.
     */
    public void setEllipsizeEnabled(boolean enable) {
    	ellipsizeEnabled = enable;
    }
    /**
     * MimeTypeMap's result is tried first. If it is blank, the text after the last dot is used:
     * "my file.txt" gives dot index 7, start 8 < 11, so "txt". With no dot the start becomes 0,
     * and with a trailing dot the start equals the length; both return "". The result never
     * includes the dot.
     */
    public String getFileExtension(String fileName) {
		String extension="";
		MimeTypeMap mime = MimeTypeMap.getSingleton();
        extension = mime.getFileExtensionFromUrl(fileName);
        if ((extension.trim()).length() == 0) {
        	int lastDot = fileName.lastIndexOf(".");
        	lastDot = lastDot+1;
            if (lastDot > 0 && (lastDot < fileName.length())) {
            	extension=fileName.substring(lastDot);
            }
        }
        return extension;
	}
	public CustomTextView2(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(context,attrs);
	}
	@Override
    protected void onDraw(Canvas canvas) {
		if (!ellipsizeEnabled) {
			super.onDraw(canvas);
		}
		else
		{
			paint.setTextSize(getTextSize());
			final Rect textBound = new Rect(); 
			// Only on Q and above is textBound filled; below Q it stays an empty Rect, and the Y
			// position below relies on that.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) paint.getTextBounds(getText(), 0, getText().length(), textBound); 
			String strExt = getFileExtension(getText().toString());
			float extWidth = paint.measureText(strExt);
			final Rect canvasRect = canvas.getClipBounds();
			float textYPos;
			// Centers the measured box vertically; top is negative, so subtracting it lowers the
			// baseline. Example: height 100, bound height 30, top -24 gives (100-30)/2 + 24 = 59.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
				textYPos = (getHeight() - textBound.height()) / 2.0f - textBound.top;
			}
			else {
				// With an empty bound this is half the canvas height minus a default Paint's
				// negative ascent, placing the baseline below the middle.
				Paint defaultPaint = new Paint();
				defaultPaint.setTextAlign(Paint.Align.CENTER); 
				textYPos = (canvas.getHeight() - textBound.height()) / 2.0f -  defaultPaint.ascent(); 
			}
			// Example: clip width 300, extension width 30 and left padding 10 leave 260 for the
			// shortened text.
			float startPos = 0+getPaddingLeft();
			// leave room for the extension, which is appended after the ellipsis
			float drawWidth = canvasRect.width()-extWidth-startPos;
			CharSequence text = TextUtils.ellipsize(getText(), paint, drawWidth,TextUtils.TruncateAt.END);
			// The extension is added only when ellipsize actually shortened the text.
			// "longname.pdf" cut to "longn…" becomes "longn…pdf", with no dot before the
			// extension.
			if (text.length() != getText().length() && !strExt.equals("")) {
				text = text+strExt;
			}
			// The fill is drawn first, so the stroke pass below lies on top of it.
			canvas.drawText(text, 0, text.length(), startPos , textYPos ,paint);
			// The stroke pass outlines the same shortened text at the same place; style and color
			// are restored after it.
			if (strokeEnabled) {
	            final int textColor = paint.getColor();
	            paint.setStyle(Paint.Style.STROKE);
	            paint.setStrokeWidth(strokeWidth);
	            paint.setColor(strokeColor);
	            canvas.drawText(text, 0, text.length(), startPos , textYPos ,paint);
	            paint.setStyle(Paint.Style.FILL);
	            paint.setColor(textColor);
	        }
		}

    }
    
}
