/*
 * Supplies page count, title and per-index Bitmaps to ComicPager, which tries decodeAt before
 * loadByName.
 */
package reader;

import android.graphics.Bitmap;

public interface PageSource {

	String getTitle();

	void release();

	int getCount();

	void close();

	Bitmap loadByName(int index);
	Bitmap decodeAt(int index);

}
