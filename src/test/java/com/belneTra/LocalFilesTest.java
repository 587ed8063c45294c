/*
 * Exercises the storage tabs (StorageSearchActivity and StorageSearch2Fragment) and the
 * FileBrowserActivity folder picker on real files made in a JUnit temporary folder. setUp points
 * NetFileApp.savePath at a fresh "save" folder and clears the statics that the tabs and settle()
 * read, so every test starts from the same state. show() adds a tab to a throwaway
 * FragmentActivity. tap() finds a row by its rendered text and clicks it, and settle() drains the
 * main looper, then waits for both tabs' loading flags to drop. Rows are compared as "name size"
 * strings built straight from the adapter.
 */
package com.belneTra;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.download.DownloadItem;
import app.download.DownloadState;
import app.download.ItemType;
import app.util.StorageUtils;
import download.TypeCode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Wait;

/**
 * Issue 8, jobs 1-3, 7 and 8: the storage tabs (hosted in a plain FragmentActivity, as the pagers host them) and the
 * save-folder picker, on a save folder the test makes in a temp folder.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The current test's save folder, made anew under tmp for every test.
	 */
	private File save;

	@Before
	public void setUp() throws IOException {
		save = tmp.newFolder("save");
		// Set before any tab is shown, since show() lists whatever NetFileApp.savePath holds.
		NetFileApp.savePath = save.getPath();
		NetFileApp.comicInfo = null;
		// settle() waits for both loading flags to be false, so a flag left true by an earlier
		// test would stall it.
		StorageSearchActivity.loading = false;
		StorageSearch2Fragment.loading = false;
		// Drops any DownloadListFragment attached in an earlier test.
		DownloadListFragment.instance = null;
	}

	@Test
	public void browseSaveFolderAndStorageRoots() throws IOException {
		write(new File(save, "만화/p1.jpg"), new byte[10]);
		write(new File(save, "만화/p2.jpg"), new byte[10]);
		new File(save, "b").mkdir();
		// 1500 bytes show as 1KB (1500 / 1024 ≈ 1.46, cut to 1), 2048 bytes show as 2KB, and the
		// 10-byte files show 0KB. The size column is therefore in whole kilobytes, rounded down.
		write(new File(save, "a.txt"), new byte[1500]);
		write(new File(save, "Z.mp3"), new byte[2048]);
		StorageSearchActivity tab = show(new StorageSearchActivity());
		// Folders come before files, and a folder shows "DIR (n)" with its entry count. "a.txt"
		// comes before "Z.mp3" although 'Z' (0x5A) is below 'a' (0x61) in char order, so the sort
		// ignores case.
		assertEquals(List.of("b DIR (0)", "만화 DIR (2)", "a.txt 1KB", "Z.mp3 2KB"), rows(list(tab)));
		// navigateUp() returns false at the save folder itself.
		assertFalse("no way up out of the save folder", tab.navigateUp());
		tap(tab, "만화", 0);
		// Inside a subfolder the ".." row comes first with an empty size, which is why its row
		// text is ".. " with a trailing space.
		assertEquals(List.of(".. ", "p1.jpg 0KB", "p2.jpg 0KB"), rows(list(tab)));
		tap(tab, "..", 0);
		// The file is deleted after the listing, so its row is still there to tap; the tab then
		// toasts and lists the folder again.
		new File(save, "Z.mp3").delete();
		tap(tab, "Z.mp3", 0);
		assertEquals(tab.getString(R.string.toast_txt_delete_guide4), toast());
		assertEquals("a vanished file: its folder is read again", List.of("b DIR (0)", "만화 DIR (2)", "a.txt 1KB"), rows(list(tab)));

		// a save folder holding the primary storage: at that storage's root ".." leads to the storage list
		File primary = new File(StorageUtils.getPrimaryPath());
		// With the save folder set to the primary storage's parent, the storage root is one level
		// down, where ".." leads to the storage list instead.
		NetFileApp.savePath = primary.getParent();
		tab.messageHandler.sendEmptyMessage(7004);
		settle();
		tap(tab, primary.getName(), 0);
		tap(tab, "..", 0);
		List<String> roots = rows(list(tab));
		assertEquals(1, roots.size());
		assertTrue(roots.get(0), roots.get(0).matches("내장 저장공간 \\(.+ GB\\) .+ GB"));
		// 2L << 40 is 2 × 2^40 bytes. Formatted in GB it is 2048, grouped by the default locale,
		// for example "2,048 GB".
		assertEquals("a 2 TB card", NumberFormat.getInstance().format(2048) + " GB", StorageUtils.formatSizeWithUnit(2L << 40, "GB"));
		tap(tab, "내장 저장공간", 0);
		assertEquals(".. ", rows(list(tab)).get(0));
	}

	@Test
	public void selectRenameAndDeleteSkippingADownload() throws IOException {
		// Three 10-byte files and one empty folder.
		for (String name : new String[] {"a.txt", "b.txt", "c.txt"}) write(new File(save, name), new byte[10]);
		new File(save, "d").mkdir();
		StorageSearchActivity tab = show(new StorageSearchActivity());
		View bar = tab.getView();
		// Rename is off while nothing is checked; checking a single row turns on both rename and
		// delete.
		assertFalse(bar.findViewById(R.id.idSilRename).isEnabled());
		tap(tab, "a.txt", R.id.idBroCheck);
		assertTrue(bar.findViewById(R.id.idSilRename).isEnabled() && bar.findViewById(R.id.idSilDel).isEnabled());

		bar.findViewById(R.id.idSilRename).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		EditText name = rename.findViewById(R.id.idRenameEdit);
		// The rename box opens with the name minus its extension. The extension is added back, so
		// "새 이름" becomes "새 이름.txt".
		assertEquals("a", name.getText().toString());
		name.setText("b");
		rename.findViewById(R.id.idbtnRenameOK).performClick();
		assertEquals(tab.getString(R.string.toast_txt_storage_guide2), toast());
		// "b" would collide with b.txt, so the rename is refused: a toast shows, the dialog stays
		// open and a.txt is untouched.
		assertTrue("an existing name is refused", rename.isShowing() && new File(save, "a.txt").exists());
		name.setText("새 이름");
		rename.findViewById(R.id.idbtnRenameOK).performClick();
		settle();
		assertEquals(tab.getString(R.string.toast_txt_rename_guide1), toast());
		assertTrue(new File(save, "새 이름.txt").exists() && !new File(save, "a.txt").exists());
		// The renamed file takes a.txt's place instead of being sorted by its new name, which
		// would put it after c.txt.
		assertEquals(List.of("d DIR (0)", "새 이름.txt 0KB", "b.txt 0KB", "c.txt 0KB"), rows(list(tab)));
		assertFalse("nothing is checked after the rename", bar.findViewById(R.id.idSilRename).isEnabled());
		tap(tab, "새 이름.txt", 0);
		// Tapping a text file starts an activity with the file's full path in the "CONTENT" extra.
		assertEquals(new File(save, "새 이름.txt").getPath(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("CONTENT"));

		// c.txt is still being downloaded
		DownloadListFragment downloads = new DownloadListFragment();
		((FragmentActivity) tab.getActivity()).getSupportFragmentManager().beginTransaction().add(android.R.id.content, downloads).commitNow();
		DownloadItem item = new DownloadItem("tester", "p1", "c.txt", "c.txt", save.getPath(), "", "0", TypeCode.TEXT, ItemType.TYPE_MYFOLDER, "1");
		// The item for c.txt in the save folder is marked as downloading, so delete must leave
		// that file alone.
		item.setState(DownloadState.DOWN_ING);
		DownloadListFragment.downloadList.add(item);
		// After idSilChk, rename is disabled. The delete that follows removes 새 이름.txt and b.txt
		// but keeps c.txt and the folder d.
		bar.findViewById(R.id.idSilChk).performClick();
		assertFalse(bar.findViewById(R.id.idSilRename).isEnabled());
		bar.findViewById(R.id.idSilDel).performClick();
		Dialog delete = ShadowDialog.getLatestDialog();
		assertEquals("선택한 파일을 삭제하시겠습니까?", text(delete.findViewById(R.id.idstrDelText)));
		delete.findViewById(R.id.idbtnDelFile).performClick();
		settle();
		assertEquals(tab.getString(R.string.toast_txt_delete_guide2), toast());
		assertEquals(List.of("d DIR (0)", "c.txt 0KB"), rows(list(tab)));
		assertTrue(new File(save, "c.txt").exists() && !new File(save, "b.txt").exists() && new File(save, "d").exists());
	}

	@Test
	public void unzipPlainAndPasswordZipsAndReportFailures() throws Exception {
		// Runs the same checks on both tab classes, each with its own new temporary folder as the
		// save path.
		for (Fragment tab : new Fragment[] {new StorageSearchActivity(), new StorageSearch2Fragment()}) {
			File dir = tmp.newFolder();
			NetFileApp.savePath = dir.getPath();
			Charset euckr = Charset.forName("EUC-KR");
			// Entry names are encoded as EUC-KR. The zip holds one file in a subfolder and one at
			// its top.
			zip(new File(dir, "사진.zip"), euckr, "폴더/가.txt", "가나다", "나.txt", "라마");
			ZipParameters secret = new ZipParameters();
			secret.setEncryptFiles(true);
			// zip4j's ZIP_STANDARD encryption with password "1234", for two entries, one of them
			// inside a folder.
			secret.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
			secret.setFileNameInZip("비밀/다.txt");
			ZipFile locked = new ZipFile(new File(dir, "암호.zip"), "1234".toCharArray());
			locked.setCharset(euckr); // names as Korean Windows zips have them, like the plain one
			locked.addStream(new ByteArrayInputStream("바사".getBytes(UTF_8)), secret);
			secret.setFileNameInZip("라.txt");
			locked.addStream(new ByteArrayInputStream("아자".getBytes(UTF_8)), secret);
			// An entry named with "../" would be written outside the target folder; its extraction
			// is expected to fail.
			zip(new File(dir, "탈출.zip"), euckr, "../밖.txt", "x");
			// Starts with "PK" but is not a zip at all.
			write(new File(dir, "깨진.zip"), "PK not a zip at all".getBytes(UTF_8));
			show(tab);

			Dialog unzip = unzipDialog(tab, "사진.zip");
			assertEquals(View.GONE, unzip.findViewById(R.id.idPassLayout).getVisibility());
			((CheckBox) unzip.findViewById(R.id.idChkMkdir)).setChecked(true);
			unzip(unzip, tab.getString(R.string.toast_txt_storage_guide4));
			assertEquals("가나다", new String(Files.readAllBytes(new File(dir, "사진/폴더/가.txt").toPath()), UTF_8));
			// The new folder counts two entries: 폴더 and 나.txt.
			assertTrue(rows(list(tab)).contains("사진 DIR (2)"));

			unzip = unzipDialog(tab, "암호.zip");
			assertEquals(View.VISIBLE, unzip.findViewById(R.id.idPassLayout).getVisibility());
			((EditText) unzip.findViewById(R.id.idUnzipPass)).setText("0000");
			// A wrong password gives the same failure toast that the escaping entry gives further
			// down.
			unzip(unzip, tab.getString(R.string.toast_txt_storage_guide3));
			unzip = unzipDialog(tab, "암호.zip");
			((EditText) unzip.findViewById(R.id.idUnzipPass)).setText("1234");
			unzip(unzip, tab.getString(R.string.toast_txt_storage_guide4));
			assertEquals("바사", new String(Files.readAllBytes(new File(dir, "비밀/다.txt").toPath()), UTF_8));
			assertEquals("아자", new String(Files.readAllBytes(new File(dir, "라.txt").toPath()), UTF_8));

			unzip(unzipDialog(tab, "탈출.zip"), tab.getString(R.string.toast_txt_storage_guide3));
			// Looks in dir's parent, which is where "../밖.txt" would point.
			assertFalse("an entry leaving the folder is not written", new File(dir.getParent(), "밖.txt").exists());

			unzip = unzipDialog(tab, "깨진.zip");
			// An unreadable zip shows the message in the name field and no OK button, so the only
			// way out is Cancel.
			assertEquals("지원하지 않은 압축형식 입니다.", text(unzip.findViewById(R.id.idUnzipname)));
			assertEquals(View.GONE, unzip.findViewById(R.id.idbtnUnzipOK).getVisibility());
			unzip.findViewById(R.id.idbtnUnzipCancel).performClick();
		}
	}

	@Test
	public void pickSaveFolderMakeFolderAndRefuseUnwritable() throws IOException {
		File gone = new File(save, "gone");
		gone.mkdir();
		StorageSearchActivity tab = show(new StorageSearchActivity());
		FileBrowserActivity picker = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
		ListView folders = picker.findViewById(R.id.idExpFileList);
		settle(picker);
		// The picker starts in the save folder, with ".." at position 0 and "gone" at position 1.
		assertEquals(List.of(".. ", "gone DIR (0)"), rows(folders));

		// root may write in every folder there is, so the folder that cannot be written is one gone from disk
		gone.delete();
		// This enters the deleted folder, so the path the picker is now in no longer exists.
		folders.performItemClick(null, 1, 1);
		settle(picker);
		picker.findViewById(R.id.idBtnExpSelectPath).performClick();
		assertEquals("해당 경로는 파일을 생성 할 수 없습니다.", text(ShadowDialog.getLatestDialog().findViewById(R.id.id_msgbox_text)));
		assertFalse(picker.isFinishing());
		// The refused choice leaves the save path as it was.
		assertEquals(save.getPath(), NetFileApp.savePath);
		folders.performItemClick(null, 0, 0);
		settle(picker);

		picker.findViewById(R.id.idBtnExpNew).performClick();
		Dialog newFolder = ShadowDialog.getLatestDialog();
		((EditText) newFolder.findViewById(R.id.idNewFolderEdit)).setText(" 영화/2024 ");
		newFolder.findViewById(R.id.idbtnNewFolder).performClick();
		File made = new File(save, "영화2024");
		assertTrue(made.isDirectory());
		assertEquals(picker.getString(R.string.toast_txt_folder_guide1), toast());
		settle(picker);
		// After creating the folder, the picker moves into it and shows its path in the label.
		assertEquals("저장소: " + made.getPath(), text(picker.findViewById(R.id.idExpPath)));

		write(new File(made, "x.txt"), new byte[10]);
		picker.findViewById(R.id.idBtnExpSelectPath).performClick();
		assertTrue(picker.isFinishing());
		// Choosing the folder finishes the picker and stores the path both in NetFileApp.savePath
		// and in the preferences.
		assertEquals(made.getPath(), NetFileApp.savePath);
		assertEquals(made.getPath(), NetFileApp.prefs.getSavepath());
		settle();
		// After settle() the storage tab that was already showing lists the new folder's contents.
		assertEquals("the storage tab shows the new save folder", List.of("x.txt 0KB"), rows(list(tab)));
	}

	@Test
	public void openMovieMusicAndOtherFileInOtherApps() throws IOException {
		File movie = write(new File(save, "영화.mp4"), "movie".getBytes(UTF_8));
		File music = write(new File(save, "노래.mp3"), "music".getBytes(UTF_8));
		File doc = write(new File(save, "문서.hwp"), "doc".getBytes(UTF_8));
		// The platform's MIME type for mp4. It is used when the movie goes straight to a player
		// instead of through a chooser.
		String mp4 = MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp4");
		for (Fragment tab : new Fragment[] {new StorageSearchActivity(), new StorageSearch2Fragment()}) {
			show(tab);
			tap(tab, "영화.mp4", 0);
			Intent chooser = started();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals("동영상 재생", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
			assertView(chooser.getParcelableExtra(Intent.EXTRA_INTENT), "video/*", movie);
			tap(tab, "노래.mp3", 0);
			assertView(started(), "audio/*", music);
			tap(tab, "문서.hwp", 0);
			assertView(started(), "application/*", doc);
			// the setting to play movies with KMPlayer, which is not installed: any player gets the movie
			NetFileApp.useExternalPlayer = true;
			tap(tab, "영화.mp4", 0);
			assertView(started(), mp4, movie);
			NetFileApp.useExternalPlayer = false;
		}

		// the save-folder picker opens files the same way; with KMPlayer installed the movie goes to it
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.kmplayer");
		ResolveInfo kmplayer = new ResolveInfo();
		kmplayer.activityInfo = new ActivityInfo();
		kmplayer.activityInfo.packageName = "com.kmplayer";
		kmplayer.activityInfo.name = "com.kmplayer.Main";
		// Registering a launcher entry for that package makes the package manager report the
		// player as installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, kmplayer);
		FileBrowserActivity picker = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
		ListView files = picker.findViewById(R.id.idExpFileList);
		settle(picker);
		NetFileApp.useExternalPlayer = true;
		// The view is null and the id is 0; only the position, looked up from the row text,
		// matters here.
		files.performItemClick(null, position(files, "영화.mp4"), 0);
		Intent play = shadowOf(picker).getNextStartedActivity();
		assertEquals("com.kmplayer", play.getPackage());
		assertView(play, mp4, movie);
		files.performItemClick(null, position(files, "문서.hwp"), 0);
		assertView(shadowOf(picker).getNextStartedActivity(), "application/*", doc);
	}

	private static Intent started() {
		// Takes, and so consumes, the next activity started on the application.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** A view of the file that the app taking it may read: its content comes through the URI. */
	private static void assertView(Intent intent, String type, File file) throws IOException {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(type, intent.getType());
		// The flags are the assertion message, so a failure shows what was set.
		assertTrue(intent.getFlags() + "", (intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(intent.getData())) {
			// Reading the intent's URI through the content resolver must give the file's exact
			// bytes.
			assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
		}
	}

	private static Dialog unzipDialog(Fragment tab, String zip) {
		tap(tab, zip, 0);
		// Taps the zip's row and returns whichever dialog appeared last.
		return ShadowDialog.getLatestDialog();
	}

	/** Presses OK and waits for the toast the extraction thread reports through the tab. */
	private static void unzip(Dialog dialog, String toast) {
		// Cleared first so a toast left by the previous extraction cannot match.
		ShadowToast.reset();
		dialog.findViewById(R.id.idbtnUnzipOK).performClick();
		// The expected toast is also the wait's label.
		Wait.until(toast, () -> toast.equals(toast()));
		settle();
	}

	/** Starts the tab as its pager does: in a started activity, listing NetFileApp.savePath. */
	static <F extends Fragment> F show(F tab) {
		// Every call builds a fresh host, so each tab has its own activity.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		settle();
		return tab;
	}

	/** Runs what is posted and waits until the tabs' listing threads are done. */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		// Both flags are checked because either tab class may be the one showing.
		Wait.until("folder listing", () -> !StorageSearchActivity.loading && !StorageSearch2Fragment.loading);
	}

	private static void settle(FileBrowserActivity picker) {
		// The picker has no loading flag, so the wait is for its progress view to be GONE.
		Wait.until("folder listing", () -> picker.findViewById(R.id.loding_progress).getVisibility() == View.GONE);
	}

	static ListView list(Fragment tab) {
		return tab.getView().findViewById(R.id.idFileList);
	}

	/** The rows as the list shows them: name, a space, the size column. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row whose size is empty becomes "name ", for example ".. ".
			rows.add(text(row.findViewById(R.id.idBroFilename)) + " " + text(row.findViewById(R.id.idBroFilesize)));
		}
		return rows;
	}

	/** Taps the row of that name, or the view viewId in it (its check box). */
	static void tap(Fragment tab, String name, int viewId) {
		ListView list = list(tab);
		View row = list.getAdapter().getView(position(list, name), null, list);
		(viewId == 0 ? row : row.findViewById(viewId)).performClick();
		settle();
	}

	private static int position(ListView list, String name) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			// The trailing space keeps "a" from matching "a.txt" while still letting ".." match
			// ".. ".
			if (rows.get(i).startsWith(name + " ")) {
				return i;
			}
		}
		throw new AssertionError(name + " not in " + rows);
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// Returns null when no toast has been shown. Otherwise it reads the message from the
		// toast's own custom view.
		return toast == null ? null : text(toast.getView().findViewById(R.id.toast_message));
	}

	public static File write(File file, byte[] bytes) throws IOException {
		// Makes any missing parent folders first, so nested paths like "만화/p1.jpg" can be written
		// directly.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}

	/** A zip of names (a trailing "/" makes a folder) each followed by its content, a String or byte[]. */
	public static File zip(File file, Charset names, Object... entries) throws IOException {
		// The charset applies only to entry names; String contents are always written as UTF-8.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file), names)) {
			// Entries come in name/content pairs. An odd count makes entries[i + 1] run past the
			// end of the array.
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry((String) entries[i]));
				out.write(entries[i + 1] instanceof String ? ((String) entries[i + 1]).getBytes(UTF_8) : (byte[]) entries[i + 1]);
				out.closeEntry();
			}
		}
		return file;
	}

	/** A PNG of one colour (0xRRGGBB). */
	public static byte[] png(int width, int height, int rgb) throws IOException {
		// TYPE_INT_RGB has no alpha, so only the low 24 bits of rgb fill each pixel.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
