/*
 * Lists the image entries of a zip archive in natural name order and decodes them on demand. When
 * the archive cannot be opened and its own path names an image, the image files of the same folder
 * are listed instead, as entries named by file path, and the opened file's position goes to
 * NetFileApp.comicInfo.pageIndex. Folder pages fail in decodeAt and come from loadByName.
 */
package reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.widget.Toast;

import com.belneTra.NetFileApp;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipPageSource implements PageSource {

	private String path;
	private ZipFile zipFile;
	public ArrayList entries;
	private ComicInfo info;

	public ZipPageSource(ComicInfo info) {
		this.info = info;
		this.path = info.path;
		try {
			this.entries = new ArrayList<ZipEntry>();
			zipFile = new ZipFile(this.path);
			Enumeration e = this.zipFile.entries();
			while (e.hasMoreElements()) {
				ZipEntry entry = (ZipEntry)e.nextElement();
				if(this.isImageEntry(entry))
					this.entries.add(entry);
				else
					entry.getName().toLowerCase().indexOf(".zip");
			}
			if (this.entries.size() > 0) {
				// The sort is stable, so shuffling first leaves names the comparator treats as
				// equal in random order.
				Collections.shuffle(this.entries);
				Collections.sort(this.entries, new EntryNameComparator());
			}
		} catch (IllegalArgumentException e) {
			// An entry name that cannot be decoded stops the listing part way; no partial, unsorted
			// page list is kept, so the viewer shows that the file cannot be read.
			this.entries.clear();
		} catch (IOException e) {
			// A message ending in 9 shows a short toast; the folder fallback below still runs.
			if(e.getMessage().toString().endsWith("9")){
				NetFileApp.showToast(NetFileApp.appContext, "암호가 걸려있는 파일 입니다.", Toast.LENGTH_SHORT);
			}
			if(isImageEntry(new ZipEntry(this.path)))
			{
				//상급 폴더 가져오기
				File file=new File(path);
				//파일 리스트 가져오기
				File[] child=new File(file.getParent()).listFiles();
				if(child!=null) {
					for(int i=0;i<child.length;i++){
						file=child[i];
						if(file.isDirectory())
							continue;
						String newPath=child[i].getPath();
						if(isImageName(newPath)) {
							ZipEntry entry = new ZipEntry(newPath);
							entries.add(entry);
						}
					}
				}
			}
			if(this.entries.size()>0){
				Collections.shuffle(this.entries);
				Collections.sort(this.entries, new EntryNameComparator());
				for(int i=0;i<entries.size();i++){
					// Entry names here are full file paths, so the opened file is found by equal
					// path.
					if(((ZipEntry)entries.get(i)).getName().equals(path)){
						NetFileApp.comicInfo.pageIndex=i;
						break;
					}
				}
				return;
			}
		}
	}

	/**
	 * Matches any of the four extensions anywhere in the lower-cased name, not only at the end;
	 * directories are excluded.
	 */
	private boolean isImageEntry(ZipEntry entry) {
		return (entry.getName().toLowerCase().indexOf(".jpg") > -1 ||
				entry.getName().toLowerCase().indexOf(".png") > -1 ||
				entry.getName().toLowerCase().indexOf(".bmp") > -1 ||
				entry.getName().toLowerCase().indexOf(".gif") > -1) &&
				!entry.isDirectory();
	}
	private boolean isImageName(String imageName)
	{
		return (imageName.toLowerCase().indexOf(".jpg") > -1 ||
				imageName.toLowerCase().indexOf(".png") > -1 ||
				imageName.toLowerCase().indexOf(".bmp") > -1 ||
				imageName.toLowerCase().indexOf(".gif") > -1);
	}
	public String getTitle() {
		return info.baseName;
	}

	public void release() {
		this.close();
		this.zipFile = null;
		for(int i=0; i<this.entries.size(); i++)
			this.entries.set(i, null);
		this.entries.clear();
		this.path = null;
		this.info = null;
	}

	public int getCount() {
		return this.entries.size();
	}

	public void close() {
		if(this.zipFile!=null) {
			try {
				this.zipFile.close();
			} catch(IOException e) {
			}
		}
	}

	/**
	 * Treats the entry name as a file path, as the folder fallback stores it; it also replaces
	 * info, so getTitle then returns that image's name.
	 */
	public Bitmap loadByName(int index) {
		Bitmap bitmap = null;
		try {
			ZipEntry ze=(ZipEntry) entries.get(index);
			PageBitmap page = new PageBitmap(ze.getName().toString());
			info=new ComicInfo(ze.getName().toString());
			bitmap = page.getBitmap();
		} catch (Exception e) {
		}
		return bitmap;
	}
	public Bitmap decodeAt(int index) {
		Bitmap bitmap = null;
		try {
			// Any exception while decoding, including the one raised for folder entries where
			// zipFile is null, becomes null here, sending ComicPager on to loadByName.
			ZipEntry entry = (ZipEntry)this.entries.get(index);
			bitmap = decodeEntry(entry);
		} catch (Exception e) {
		}

		return bitmap;
	}

	public Bitmap decodeEntry(ZipEntry entry){
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			// The bounds pass opens its own stream, because an entry stream cannot be rewound;
			// decoding then uses a fresh one.
			int sampleSize=computeSampleSize(entry);
			is = this.zipFile.getInputStream(entry);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			try {
				// SkippingInputStream keeps skipping until the requested count or the end, where
				// the entry stream may skip less.
				bitmap = BitmapFactory.decodeStream(new SkippingInputStream(is), new Rect(), options);
			} catch (Exception e) {
			}

		} catch (IOException e) {
		} finally {
			try {
				if (is != null) is.close();
			} catch (IOException e) {
			}

		}

		return bitmap;
	}

	public int computeSampleSize(ZipEntry entry){
		int sampleSize=1;
		InputStream is = null;
		try {
			is = this.zipFile.getInputStream(entry);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);
			int width = options.outWidth;
			int height = options.outHeight;

			int largeSide = width > height ? width : height;
			// Example: a 2500 by 1800 image gives ratio 2, so it decodes at half size; under 1000
			// on the longer side keeps sample size 1.
			int ratio = largeSide / 1000;
			if (ratio != 0) {
				sampleSize=ratio;
			}
		} catch (IOException e) {
		} finally {
			if (is != null) try { is.close(); } catch (IOException e) {}
		}
		return sampleSize;
	}

	/**
	 * Makes skip do all it was asked: when the wrapped stream skips nothing, one byte is read to
	 * move on or detect the end.
	 */
	static class SkippingInputStream extends FilterInputStream {
		public SkippingInputStream(InputStream in) {
			super(in);
		}

		@Override
		public long skip(long n) throws IOException {
			long skipped;
			long toSkip = n;
			// n is reused as the amount moved per pass. Example: skip(10) with the inner stream
			// skipping 4, then 0, then 5 counts 4, one read byte, then 5, returning 10.
			for (skipped=0; skipped < toSkip; skipped += n) {
				n = in.skip(toSkip - skipped);
				if(n == 0) {
					if (this.read() < 0) {
						break;
					}
					n = 1; // account for the returned byte
				}
			}
			return skipped;
		}
	}

}
