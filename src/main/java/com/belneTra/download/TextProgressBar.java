package com.belneTra.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TextProgressBar extends ProgressBar {

    private String text;

    private Paint textPaint;
    int densityDpi;
        public TextProgressBar(Context context, AttributeSet attrs) {
            super(context, attrs);
            text = "";
            textPaint = new Paint();
            textPaint.setColor(Color.parseColor("#FF5285D5"));
            densityDpi = getResources().getDisplayMetrics().densityDpi;
        }

        @Override
        protected synchronized void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.save();
            
            Paint p = new Paint();
            p.setAntiAlias(true);
            Rect viewRect = new Rect();

            // Progress is treated as 0..100 whatever getMax() is. For example, progress 40 on a
            // 500px-wide bar fills to x = 200.
            float percentProgress = (float)getProgress() / (float)100.0;
            float progressPosX = getWidth() * percentProgress;
            
            // Fixed size in pixels, not scaled by density.
            textPaint.setTextSize(32);
            // this get the rectangle around the text and stores it in viewRect
            textPaint.getTextBounds(text,0,text.length(),viewRect);

            // this gets the point on the screen where we can text the text starting point so that would be  in the center of the screen.
            int textXCoordinate = getWidth()/2 - viewRect.centerX();
            // Bounds are measured from the baseline, so their top is negative; subtracting centerY
            // puts the text's visual middle at the view center.
            int textYCoordinate = getHeight()/2 - viewRect.centerY();

            
            p.setColor(Color.parseColor("#FF2763C5"));
            canvas.drawRect(0f, 0f, progressPosX, getHeight(), p);
            // The text color set by setTextColor is kept for the unfilled side; the filled side
            // always shows white text.
            int textColor = textPaint.getColor();
            textPaint.setColor(Color.WHITE);
            canvas.drawText(text,textXCoordinate,textYCoordinate,textPaint);
            // The unfilled rectangle is drawn over the white text on the right. The clipped redraw
            // below then repaints only that side in blue, so the text changes color at the
            // progress edge.
            p.setColor(Color.parseColor("#FFD5E5F3"));
            canvas.drawRect(progressPosX, 0, getWidth(), getHeight(), p);
            textPaint.setColor(textColor);
            // redraw the text in the remaining (unfilled) part only
            canvas.clipRect(progressPosX, 0, getWidth(), getHeight());
            canvas.drawText(text,textXCoordinate,textYCoordinate,textPaint);

        }

        public synchronized void setText(String text) {
            this.text = text;
            invalidate();
        }

        public void setTextColor(int color) {
            this.textPaint.setColor(color);
            invalidate();
        }
}
