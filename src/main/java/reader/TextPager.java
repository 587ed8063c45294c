/*
 * Paging is a loop across threads. load resets the state and calls pageNextChunk, whose worker
 * thread measures up to PAGES_PER_CHUNK pages with findPageEnd and appends their start offsets.
 * The 8003 reply brings control back to continuePaging on the UI thread, which starts the next
 * worker or finishes. pageStarts, pageCount and pagedTo are shared with the workers and written
 * under the pageStarts lock. TextviewActivity.instance must exist before load is called.
 */
package reader;

import android.text.TextPaint;
import android.widget.TextView;

import com.belneTra.TextviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a text into pages and shows one at a time: its text in the book view and "n / total" in
 * the page label. A page holds TextviewActivity.linesPerPage lines, and a line holds the characters
 * that fit in TextviewActivity.charsPerLine pixels with the book's paint; a longer line wraps.
 * Pages are found on a worker thread, PAGES_PER_CHUNK at a time, and reported to
 * TextviewActivity.instance.messageHandler: 8000 when loading starts, 8002 when the first pages
 * exist, 8003 after every chunk (the handler then calls continuePaging for the next one) and 8001
 * once the whole text is paged.
 */
public class TextPager {

	public interface LoadListener {
		void onPaginated();
	}

	/**
	 * The first page can be shown once 50 pages are measured, instead of after the whole text.
	 */
	static final int PAGES_PER_CHUNK = 50;

	/** Zero-based page shown. */
	public int currentPage = 0;
	/** Pages found so far; it grows while paging runs. */
	public int pageCount = 0;

	private TextView book;
	private TextView pageLabel;
	private TextPaint paint;
	private String text = "";
	/** Start offset of each page found; a page ends where the next starts, the last at pagedTo. */
	private final List<Integer> pageStarts = new ArrayList<Integer>();
	/**
	 * Offset up to which the text has been paged; it equals text.length() once paging is done.
	 */
	private int pagedTo = 0;
	private LoadListener listener;
	/**
	 * Volatile, so worker threads see a release made on the UI thread.
	 */
	private volatile boolean released = false;

	public TextPager(TextView book, TextView pageLabel) {
		this.book = book;
		this.pageLabel = pageLabel;
	}

	public void load(String content, LoadListener l) {
		text = content;
		listener = l;
		// A copy of the book's paint, so widths are measured with the book's font and size without
		// sharing the view's own paint.
		paint = new TextPaint(book.getPaint());
		// Cleared under the same lock that workers append under.
		synchronized (pageStarts) {
			pageStarts.clear();
			pageCount = 0;
			pagedTo = 0;
		}
		currentPage = 0;
		TextviewActivity.instance.messageHandler.sendEmptyMessage(8000);
		pageNextChunk();
	}

	/**
	 * Called on the UI thread after each chunk: pages the next chunk, or ends loading when the
	 * whole text is paged.
	 */
	public void continuePaging() {
		showLabel();
		if (pagedTo < text.length()) {
			pageNextChunk();
		} else {
			TextviewActivity.instance.messageHandler.sendEmptyMessage(8001);
			if (listener != null) listener.onPaginated();
		}
	}

	private void pageNextChunk() {
		// Captured before the thread starts, so the worker continues where the last chunk ended.
		final int from = pagedTo;
		// Only the chunk that starts at offset 0 sends 8002.
		final boolean first = from == 0;
		new Thread(new Runnable() {
			public void run() {
				List<Integer> starts = new ArrayList<Integer>();
				int pos = from;
				// An empty text still makes one empty page.
				do {
					starts.add(pos);
					// Each step adds one page start. The loop stops at the end of the text, at 50
					// pages, or on release. The final pos becomes pagedTo.
					pos = findPageEnd(pos);
				} while (pos < text.length() && starts.size() < PAGES_PER_CHUNK && !released);
				// A released pager stores no pages and sends no message.
				if (released) return;
				synchronized (pageStarts) {
					pageStarts.addAll(starts);
					pageCount = pageStarts.size();
					pagedTo = pos;
				}
				if (first) TextviewActivity.instance.messageHandler.sendEmptyMessage(8002);
				TextviewActivity.instance.messageHandler.sendEmptyMessage(8003);
			}
		}).start();
	}

	/**
	 * Returns where the page starting at start ends: after linesPerPage lines, each either a text
	 * line that fits or the part of a longer one that fits. A line's "\n" belongs to it.
	 */
	private int findPageEnd(int start) {
		int pos = start;
		int lines = 0;
		// At least one line, so a linesPerPage of 0 or less still moves forward.
		int maxLines = Math.max(1, TextviewActivity.linesPerPage);
		// Example with two lines per page, a width of two characters and the text "ab\ncdef". The
		// first line takes "ab" and its newline (pos 3), and the second takes "cd" (pos 5). So the
		// page is "ab\ncd" and the next page starts at "ef".
		while (pos < text.length() && lines < maxLines) {
			int newline = text.indexOf('\n', pos);
			int lineEnd = newline < 0 ? text.length() : newline;
			// At least one character per line, so a character wider than the line still moves on.
			int fit = Math.max(1, paint.breakText(text, pos, lineEnd, true, TextviewActivity.charsPerLine, null));
			pos = Math.min(pos + fit, lineEnd);
			// For an empty line, breakText gives 0 and fit becomes 1. min keeps pos at lineEnd,
			// and this step consumes the newline, so the empty line counts as one line.
			if (pos == lineEnd && newline >= 0) pos++;
			lines++;
		}
		return pos;
	}

	private String pageText(int page) {
		synchronized (pageStarts) {
			// The last page found ends at pagedTo, the first offset not yet paged.
			int end = page + 1 < pageStarts.size() ? pageStarts.get(page + 1) : pagedTo;
			return text.substring(pageStarts.get(page), end);
		}
	}

	private void showLabel() {
		pageLabel.setText((currentPage + 1) + " / " + pageCount);
	}

	/** Pages outside the ones found so far are ignored. */
	public void goToPage(int page) {
		if (page < 0 || page >= pageCount) return;
		currentPage = page;
		book.setText(pageText(page));
		// Scrolls back to the top, since the previous page may have been scrolled down.
		book.scrollTo(0, 0);
		showLabel();
	}

	public void nextPage() {
		goToPage(currentPage + 1);
	}

	public void previousPage() {
		goToPage(currentPage - 1);
	}

	/** Stops paging; nothing is sent to the activity afterwards. */
	public void release() {
		released = true;
	}
}
