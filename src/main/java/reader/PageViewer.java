/*
 * Operations a page viewer offers: page turns, jumps by index, a position label, the page count
 * and fling handling.
 */
package reader;

import android.graphics.Bitmap;
import android.view.MotionEvent;

public interface PageViewer {
	Bitmap showNext();
	void gotoPage(int newPage);
	String getPageLabel();
	int getPageCount();
	void showPrevious();
	boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
