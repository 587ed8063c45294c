/*
 * Holds what the reader knows about one comic file: name parts and size taken from its path, and a
 * ReadProgress that ComicPager fills in whenever it builds a page label and reads back to resume
 * the comic when it is opened again.
 */
package reader;

import java.io.File;

import app.util.StorageUtils;

public class ComicInfo {
	String extension = "";
	public String category = "";
	public String baseName = "";
	public String folderName = "";
	public long size = 0;
	public long readSize = 0;
	public int pageTotal = 0;
	public int pageIndex = 0;
	public String tag = "";
	public String note = "";
	String path = "";
	File file = null;
	/**
	 * Stays null with the no-argument constructor until parsePath runs; ComicPager.open needs it
	 * set.
	 */
	ReadProgress progress = null;

	public void parsePath(String path) {
		extension = StorageUtils.getFileExtension(path);
		baseName = StorageUtils.getFileName(path);
		folderName = StorageUtils.getParentPath(path);
		size = StorageUtils.getFileSize(path);
		this.path = path;
		this.progress = new ReadProgress(path);
	}

	public ComicInfo() {
	}
	public ComicInfo(String path) {
		this.parsePath(path);
	}

	public class ReadProgress {
		/**
		 * -1 means no page is saved yet; ComicPager.open resumes only when this is above -1 and
		 * pageCount is above 0.
		 */
		int pageIndex = -1;
		int pageCount = 0;
		boolean backward;
		boolean forward;
		int sliceCount = 0;
		String path;

		public ReadProgress(String path) {
			this.path = path;
		}
		public void set(int index, int count, boolean backward, boolean forward, int sliceCount) {
			this.pageIndex = index;
			this.pageCount = count;
			this.backward = backward;
			this.forward = forward;
			this.sliceCount = sliceCount;
		}
	}
}
