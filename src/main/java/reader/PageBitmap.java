/*
 * Wraps one page Bitmap with its bounds, decoded from a file path, taken from an existing Bitmap
 * or created blank, and cuts a page into vertical strips for PageCache. Only the Bitmap
 * constructor sets landscape, true when the image is wider than tall.
 */
package reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

public class PageBitmap {
	Bitmap bitmap = null;
	Rect bounds = null;
	int scale = 1;
	public boolean landscape = false;
	public boolean recycled = false;
	public PageBitmap(int scale, int width, int height) {
		createBlank(width * scale, height * scale);
	}

	/**
	 * Returns null when decoding fails or throws, so the path constructor can leave bitmap and
	 * bounds null.
	 */
	public static Bitmap decodeFile(String path) {
		Bitmap result = null;
		try{
			result =BitmapFactory.decodeFile(path);
		}catch(Exception e) {
		}

		return result;
	}

	public void createBlank(int width, int height) {
		this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		this.bounds = new Rect(0, 0, width, height);
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	/**
	 * Requires a bitmap; afterwards getBitmap returns null.
	 */
	public void recycle() {
		this.bitmap.recycle();
		this.bitmap = null;
		this.bounds = null;
		this.recycled = true;
	}

	public PageBitmap[] split(int sliceCount) {
		PageBitmap slices[] = null;
		if(sliceCount>0) {
			slices = new PageBitmap[sliceCount];
			// Strip width is rounded down: 1601 pixels in 2 strips gives two 800-wide strips
			// covering columns 0 to 1599.
			int sliceWidth = this.bitmap.getWidth() / sliceCount;
			Rect source = new Rect();
			Rect dest = new Rect(0, 0, sliceWidth, this.bitmap.getHeight());
			int sliceX = 0;
			int nextX = 0;
			for(int i=0; i<sliceCount; i++)	{
				sliceX = nextX;
				nextX = nextX + sliceWidth;
				source.set(sliceX, 0, nextX, this.bitmap.getHeight());
				slices[i] = new PageBitmap(1, sliceWidth, this.bitmap.getHeight());
				Canvas canvas = new Canvas(slices[i].getBitmap());
				// Black fill first, then the source rectangle is drawn into a destination of the
				// same size.
				canvas.drawColor(Color.BLACK);
				canvas.drawBitmap(this.bitmap, source, dest, null);
			}
		}
		return slices;
	}

	public PageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		scale = 1;
		if(bitmap.getWidth()>bitmap.getHeight())
			this.landscape = true;
	}

	public PageBitmap(String path) {
		this.bitmap = decodeFile(path);
		if(bitmap != null) {
			this.bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
	}
}
