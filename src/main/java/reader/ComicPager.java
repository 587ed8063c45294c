/*
 * Shows the pages of a PageSource in a BitmapView and turns them on request or fling. Each page
 * goes into a PageCache; with a direction flag set, landscape pages are cut into sliceCount
 * vertical strips shown one at a time, backward from the left strip and forward from the right.
 * showNext and showPrevious step through the cache first and open another page only when it runs
 * out, wrapping at both ends. Each turn passes through getPageLabel, which also records the
 * position, and then asks the activity to save the page.
 */
package reader;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.belneTra.CommicActivity;
import com.belneTra.comic.BitmapView;

public class ComicPager implements PageViewer {

	public CommicActivity activity = null;
	private PageCache cache = new PageCache();
	public PageSource source = null;
	private ComicInfo info = null;
	/**
	 * 0 for whole pages, 1 for backward and 2 for forward slicing; passed to the view with each
	 * page.
	 */
	private int displayMode = 0;
	private int currentIndex = -1;
	private int sliceCount = 0;
	public boolean backward = false;
	public boolean forward = false;
	public boolean autoFit = true;
	public int scale = 0;
	private BitmapView view;

	public ComicPager(BitmapView view, CommicActivity activity){
		this.view = view;
		this.activity = activity;
	}

	@Override
	public Bitmap showNext() {
		// A single-page source never moves once its page is loaded. The view is left as it is and
		// null is returned.
		if(source.getCount()==1 && cache.current!=null)
			return null;

		Bitmap bitmap = null;
		// Forward mode runs strips from last to first, so stepping ahead walks the cache downward.
		// With sliceCount 2 on a landscape page the cursor starts at 2: previousBitmap gives strip
		// 1, then strip 0, then null, which opens the next page.
		if(forward)
			bitmap = cache.previousBitmap();
		else
			bitmap = cache.nextBitmap();
		if(bitmap==null) {
			this.openNext();
			if(forward)
				bitmap = cache.previousBitmap();
			else
				bitmap = cache.nextBitmap();
		}
		this.view.setPageData(bitmap, this.getPageLabel(), this.getSourceTitle(), displayMode);

		this.getActivity().saveCurrentPage();

		return bitmap;
	}

	@Override
	public void gotoPage(int newPage) {
		openPage(newPage, true);
		// The page was loaded as if stepped into, with the cursor outside the strip range;
		// configure and resetSliceIndex move it onto the first or last position so redraw can show
		// it through currentBitmap.
		this.cache.configure((this.backward || this.forward), this.forward, sliceCount);
		this.cache.resetSliceIndex();

		redraw();

		this.getActivity().saveCurrentPage();
	}

	@Override
	public String getPageLabel() {
		// Example: page index 4 on strip index 1 of a 12-page source gives "5 - 2 / 12"; the strip
		// part appears only while the page is split.
		String result = Integer.toString(currentIndex + 1);
		if (this.cache.sliceTotal > 0)
			result = result + " - " + Integer.toString(this.cache.sliceIndex + 1);
		result = result + " / " + Integer.toString(this.source.getCount());

		// Every redraw and page turn thus updates the progress that open resumes from; without a
		// ReadProgress the label is empty.
		if (info.progress != null)
			info.progress.set(currentIndex, this.source.getCount(),
					backward, forward, sliceCount);
		else
			return "";

		return result;
	}

	@Override
	public int getPageCount() {
		return this.source.getCount();
	}

	@Override
	public void showPrevious() {
		if(this.source.getCount()==1) return;

		Bitmap bitmap = null;
		// Mirror of showNext: backward mode walks strips downward, and the previous page is loaded
		// past its last strip, so the first call returns its rightmost strip.
		if(this.backward)
			bitmap = this.cache.previousBitmap();
		else
			bitmap = this.cache.nextBitmap();
		if(bitmap==null) {
			this.openPrevious();
			if(this.backward)
				bitmap = this.cache.previousBitmap();
			else
				bitmap = this.cache.nextBitmap();
		}

		this.view.setPageData(bitmap, this.getPageLabel(), this.getSourceTitle(), this.displayMode);

		this.getActivity().saveCurrentPage();
	}

	public void redraw() {
		Bitmap bitmap = this.cache.currentBitmap();
		this.view.setPageData(bitmap, this.getPageLabel(), this.getSourceTitle(), this.displayMode);
	}

	public String getSourceTitle() {
		return this.source.getTitle();
	}

	public Bitmap openPage(int index, boolean ahead) {
		Bitmap bitmap = null;
		// Out-of-range indexes return null and leave currentIndex and the cache unchanged.
		if(index <= -1 || index >= this.source.getCount())
			return bitmap;

		// currentIndex moves before decoding, so a page that fails to decode still counts as
		// current while the cache keeps the old page.
		currentIndex = index;
		// decodeAt reads from the archive; loadByName is the fallback for sources whose entries
		// are plain image paths.
		bitmap = this.source.decodeAt(index);
		if(bitmap==null)
			bitmap = this.source.loadByName(this.currentIndex);

		if(bitmap==null)
			return bitmap;

		if(this.backward || this.forward) {
			// ahead is true when stepping toward later pages. It decides whether the new page
			// starts before its first slice or past its last one.
			if((ahead && this.backward) || (!ahead && !this.backward && this.forward))
				this.cache.load(bitmap, this.sliceCount, true, false);
			else if((ahead && this.forward) || (!ahead && this.backward))
				this.cache.load(bitmap, this.sliceCount, true, true);
		}
		else
			this.cache.load(bitmap, this.sliceCount, false, false);
		return bitmap;
	}

	public void close() {
		this.source.release();
		this.source = null;
		this.cache.release();
		this.cache = null;
		this.view = null;
		this.info = null;
		this.activity = null;
	}

	public Bitmap openNext() {
		// 마지막 페이지에서 다음 페이지를 누른경우 처음 페이지로가기
		if(this.source.getCount()<=currentIndex+1)
			currentIndex = -1;

		if(currentIndex < this.source.getCount()-1)
			return openPage(currentIndex + 1, true);
		return null;
	}

	public Bitmap openPrevious() {
		int index = currentIndex;
		// At the first page, or before any page, going back wraps to the last: with 10 pages,
		// index 0 opens index 9.
		if(index<= 0) index = this.source.getCount();
		return openPage(index - 1, false);
	}

	public void setDirection(boolean backward, boolean forward) {
		// Ignored until a page is loaded; the flags are not stored either, so an early call has no
		// effect.
		if(cache.current!=null) {
			if(backward || forward) { // set displayMode
				if(backward) {
					this.displayMode = 1;
					cache.configure(true, false, this.sliceCount);
				}
				else if(forward) {
					this.displayMode = 2;
					cache.configure(true, true, this.sliceCount);
				}
			}
			else {
				this.displayMode = 0;
				cache.configure(false, false, this.sliceCount);
			}

			this.backward = backward;
			this.forward = forward;
			this.redraw();
		}
	}

	public void applySettings(boolean backward, boolean forward, boolean autoFit, int scale, int page) {
		int index = page - 1;
		this.autoFit = autoFit;
		this.scale = scale;
		if(index>-1 && index<this.source.getCount()) {
			this.openPage(index, true);
			this.setDirection(backward, forward);
		}
	}

	public CommicActivity getActivity() {
		return activity;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean handled = false;
		// A fling turns the page only if it moves more than a quarter of the view width and its
		// horizontal speed exceeds three quarters of the width per second: on a 1080-pixel view,
		// 270 pixels and 810. A rightward fling goes back.
		int threshold = view.getWidth()/4;
		if(threshold < Math.abs(e2.getX() - e1.getX()) && threshold*3 < Math.abs(velocityX)) {
			if(0 < velocityX)
				this.showPrevious();
			else
				this.showNext();
			handled = true;
		}
		return handled;
	}

	/**
	 * Saved progress overrides the sliceCount argument and reopens the saved page, with +1
	 * because applySettings is one-based. info.progress must be non-null.
	 */
	public void open(PageSource source, ComicInfo info, int screenWidth, int sliceCount) {
		if(this.source!=null)
			this.source.close();
		this.info = info;
		this.sliceCount = sliceCount;
		this.source = source;
		// Nothing of a comic opened before is carried over: the new one starts before its first page.
		this.cache = new PageCache();
		this.currentIndex = -1;

		boolean configured = false;
		if (info.progress.pageCount>0 && info.progress.pageIndex>-1) {
			this.sliceCount = info.progress.sliceCount;
			this.applySettings(info.progress.backward, info.progress.forward,
					true, 0,
					info.progress.pageIndex + 1);
			configured = true;
		}
		if(!configured)
			this.showNext();
	}

	/**
	 * Decodes info.path directly and touches no navigation state. Of the two numbers only
	 * sliceCount is used.
	 */
	public void showCover(PageSource source, ComicInfo info, int screenWidth, int sliceCount) {
		this.info = info;
		this.sliceCount = sliceCount;
		this.source = source;

		PageBitmap page = new PageBitmap(info.path);
		this.view.setPageData(page.getBitmap(), info.baseName, "", this.displayMode);
	}

	/**
	 * Holds the current page, its strips when split, and the cursor sliceIndex. Besides real strip
	 * indexes the cursor may sit at -1 before the start, at sliceTotal past the end of a split
	 * page, or at 1 on an unsplit page loaded from the end; the first step from these returns the
	 * first or last image.
	 */
	public class PageCache {
		public PageBitmap current = null;
		PageBitmap[] slices = null;
		public int sliceTotal = 0;
		int sliceIndex = -1;
		boolean sliced = false;
		boolean fromLast = false;

		public Bitmap currentBitmap() {
			Bitmap result = null;
			PageBitmap page = null;
			if(current==null)
				return result;

			if(sliceTotal==0)
				page = current;
			else
				page = slices[sliceIndex];
			result = page.getBitmap();
			return result;
		}

		void release() {
			if(current!=null)
				current.recycle();
			if(slices!=null) {
				for(int i=0; i<slices.length; i++)
					slices[i].recycle();
				slices = null;
			}
			sliceTotal = 0;
			sliceIndex = -1;
			fromLast = false;
		}

		public Bitmap nextBitmap() {
			Bitmap result = null;
			if(current==null)
				return result;

			// An unsplit page yields its image once, from the before-the-start position; later
			// calls return null so the pager moves on.
			if(sliceTotal==0) {
				if(sliceIndex==-1) {
					result = current.getBitmap();
					sliceIndex = 0;
				}
			}
			else {
				int last = sliceTotal - 1;
				if(sliceIndex < last) {
					sliceIndex++;
					result = slices[sliceIndex].getBitmap();
				}
			}

			return result;
		}

		public Bitmap previousBitmap() {
			Bitmap result = null;
			if(current==null)
				return result;

			if(sliceTotal==0) {
				// A start before the first (-1) or from the last (1) returns the whole page once.
				if(sliceIndex==1 || sliceIndex==-1) {
					result = current.getBitmap();
					sliceIndex = 0;
					return result;
				}
			}
			// Example with three strips from sliceIndex 3: calls return strips 2, 1 and 0, then
			// null.
			if(sliceIndex>0) {
				sliceIndex--;
				result = slices[sliceIndex].getBitmap();
			}

			return result;
		}

		void resetSliceIndex() {
			// With sliced and fromLast both set the cursor goes to sliceTotal - 1, the last strip
			// of a split page; otherwise to 0.
			if(!sliced || !fromLast)
				sliceIndex = 0;
			else
				sliceIndex = this.sliceTotal - 1;
		}

		void configure(boolean sliced, boolean fromLast, int sliceCount) {
			// current must be non-null. Slices are made on first use for landscape pages. Entering
			// sliced mode starts at the first or last slice depending on fromLast. Leaving it
			// recycles the slices.
			if(sliced && current.landscape) {
				if(slices==null) {
					slices = current.split(sliceCount);
					sliceTotal = sliceCount;
				}

				if(!this.sliced && sliced) {
					if (!fromLast)
						sliceIndex = 0;
					else
						sliceIndex = this.sliceTotal - 1;
				}
				else if(this.sliced && sliced) {
					if(this.fromLast && fromLast)
						; // slice index stays as it is
					else if(this.fromLast && !fromLast)
						sliceIndex = 0;
					else if(!this.fromLast && fromLast)
						sliceIndex = this.sliceTotal - 1;
				}
			}
			else {
				sliceIndex = 0;
				if(slices!=null) {
					for(int i=0; i<sliceTotal; i++)
						slices[i].recycle();
					slices = null;
					sliceTotal = 0;
				}
			}

			this.sliced = sliced;
			this.fromLast = fromLast;
		}

		/**
		 * Recycles the previous page and slices first. A fromLast slice start of sliceTotal makes
		 * the first previousBitmap return the last slice. Portrait pages clear sliced.
		 */
		void load(Bitmap bitmap, int sliceCount, boolean sliced, boolean fromLast) {
			this.release();

			current = new PageBitmap(bitmap);
			this.fromLast = fromLast;
			// -1 lets nextBitmap return the whole page or strip 0 first; 1 lets previousBitmap
			// return a whole unsplit page first.
			if (!fromLast) sliceIndex = -1;
			else sliceIndex = 1;

			this.sliced = sliced;
			if(sliced && current.landscape) {
				slices = current.split(sliceCount);
				sliceTotal = sliceCount;
				if(fromLast)
					sliceIndex = this.sliceTotal;
			}
			else
				this.sliced = false;
			this.fromLast = fromLast;
		}
	}

}
