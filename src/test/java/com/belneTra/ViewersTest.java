/*
 * Opens each viewer the way the storage tab does: open sets NetFileApp.savePath, taps the file in
 * a new StorageSearchActivity through LocalFilesTest, checks the class of the activity that tap
 * starts, and builds that activity from the same intent. With native graphics, screen draws the
 * real view into the shared bitmap shown and records each drawText string in order; pageColour
 * then reads the middle of that bitmap, so it only means anything right after screen. touch runs
 * the main looper clock one second past each gesture so that two taps never count as a double tap,
 * and menu is a 1000 ms press at the centre.
 */
package com.belneTra;

import static com.belneTra.LocalFilesTest.png;
import static com.belneTra.LocalFilesTest.write;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belneTra.comic.BitmapView;

import reader.ComicInfo;
import reader.ComicPager;
import reader.ZipPageSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Wait;

/** Issue 8, jobs 4-6: the comic, text and PDF viewers, each opened by tapping its file in the storage tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * A fresh folder per test, since TemporaryFolder deletes it after each test.
	 */
	private File save;
	/**
	 * Static so that the static helpers share it; every call to screen replaces it.
	 */
	private static Bitmap shown;

	@Before
	public void setUp() throws IOException {
		save = tmp.newFolder("save");
		// These static fields are reset so nothing left by an earlier test carries over into this
		// one.
		NetFileApp.comicInfo = null;
		StorageSearchActivity.loading = false;
		StorageSearch2Fragment.loading = false;
	}

	@Test
	public void comicViewerPagesByTapFlingGotoSplitAndAutoPage() throws Exception {
		File dir = new File(save, "만화");
		// p10 comes after p3, so pages are ordered by number: 1 is p1, 2 is p2, 3 is p3, and 4 is
		// p10.
		write(new File(dir, "p1.png"), png(100, 150, 0xff0000));
		write(new File(dir, "p2.png"), png(300, 100, 0x0000ff));
		write(new File(dir, "p3.png"), png(100, 150, 0x00ff00));
		write(new File(dir, "p10.png"), png(100, 150, 0xffff00));
		CommicActivity comic = open(new File(dir, "p2.png"), CommicActivity.class);
		BitmapView view = comic.findViewById(R.id.comicView);
		// The viewer opens at the tapped file, so the label reads 2 / 4 with no split.
		assertEquals("2 / 4|p2.png|분할 안함", screen(view));
		assertEquals("the tapped picture", 0x0000ff, pageColour());
		// Clears the bitmap and redraws with a canvas whose largest bitmap is 60 by 60, smaller
		// than the 300 by 100 page.
		shown.eraseColor(0);
		view.draw(new Canvas(shown) {
			@Override
			public int getMaximumBitmapWidth() {
				return 60;
			}

			@Override
			public int getMaximumBitmapHeight() {
				return 60;
			}
		});
		assertEquals("a page past the canvas's limit still fills the width", 0x0000ff, shown.getPixel(2, shown.getHeight() / 2) & 0xffffff);
		int right = view.getWidth() - 5;
		// A tap near the right edge turns forward, and a tap at x 5 turns back.
		tap(view, right);
		assertEquals("3 / 4|p3.png|분할 안함", screen(view));
		assertEquals(0x00ff00, pageColour());
		tap(view, 5);
		tap(view, 5);
		assertEquals("1 / 4|p1.png|분할 안함", screen(view));
		tap(view, 5);
		assertEquals("the first page goes back to the last", "4 / 4|p10.png|분할 안함", screen(view));
		// A 20 ms swipe from the right edge, through the middle, to x 5 turns forward, so it wraps
		// from page 4 to page 1; the reverse swipe goes back to 4.
		touch(view, 20, 50, right, right / 2f, 5);
		assertEquals("1 / 4|p1.png|분할 안함", screen(view));
		touch(view, 20, 50, 5, right / 2f, right);
		assertEquals("4 / 4|p10.png|분할 안함", screen(view));

		menu(view).findViewById(R.id.btnMenu_goto).performClick();
		idle();
		Dialog goTo = ShadowDialog.getLatestDialog();
		assertEquals("현재 페이지 (4 / 4)", LocalFilesTest.text(goTo.findViewById(R.id.comic_gotopage_pageinfostring)));
		((EditText) goTo.findViewById(R.id.edittext_page_goto_number)).setText("2");
		goTo.findViewById(R.id.idbtnMovepageOK).performClick();
		assertEquals("2 / 4|p2.png|분할 안함", screen(view));

		Dialog menu = menu(view);
		SeekBar brightness = menu.findViewById(R.id.ctrlScreenBar);
		brightness.setProgress(55);
		// The brightness bar writes the system brightness setting; progress 55 gives 140.
		assertEquals(140, Settings.System.getInt(comic.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		// Left split cuts the wide p2 (300 by 100) into halves labelled 2 - 1 and 2 - 2, while the
		// tall p3 stays a single page.
		menu.findViewById(R.id.btnMenu_divleft).performClick();
		idle();
		assertEquals("a wide page in two halves", "2 - 1 / 4|p2.png|분할(왼쪽)", screen(view));
		tap(view, right);
		assertEquals("2 - 2 / 4|p2.png|분할(왼쪽)", screen(view));
		tap(view, right);
		assertEquals("3 / 4|p3.png|분할(왼쪽)", screen(view));

		autoPage(view, "1");
		// getCurrentIndex counts from 0, so index 3 is p10, page 4 of 4.
		Wait.until("auto page", () -> comic.controller.getCurrentIndex() == 3);
		Dialog open = menu(view);
		int paused = comic.controller.getCurrentIndex();
		// Sleeps in real time and then idles, so any timer running off the wall clock gets its
		// chance to turn a page.
		Thread.sleep(1500);
		idle();
		assertEquals("no page turns while the menu is open", paused, comic.controller.getCurrentIndex());
		open.findViewById(R.id.btnMenu_close).performClick();
		// The modulo wraps from the last index back to 0.
		Wait.until("auto paging goes on after the menu closes", () -> comic.controller.getCurrentIndex() == (paused + 1) % 4);
		tap(view, right);
		int stopped = comic.controller.getCurrentIndex();
		Thread.sleep(1500);
		idle();
		assertEquals("a tap ends auto paging", stopped, comic.controller.getCurrentIndex());
		autoPage(view, "");
		Thread.sleep(500);
		idle();
		assertEquals("an empty field starts no paging while no interval is kept", stopped, comic.controller.getCurrentIndex());

		autoPage(view, "1");
		Wait.until("auto paging again", () -> comic.controller.getCurrentIndex() != stopped);
		int last = comic.controller.getCurrentIndex();
		// The back key comes while auto paging is running; the page must stay where it was while
		// the activity finishes.
		comic.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(comic.isFinishing());
		assertEquals("Back ends auto paging without turning a page", last, comic.controller.getCurrentIndex());
	}

	@Test
	public void comicMenuWithoutBrightnessPermissionLeavesTheSystemSetting() throws Exception {
		File dir = new File(save, "만화");
		write(new File(dir, "p1.png"), png(100, 150, 0xff0000));
		write(new File(dir, "p2.png"), png(100, 150, 0x0000ff));
		CommicActivity comic = open(new File(dir, "p1.png"), CommicActivity.class);
		Settings.System.putInt(comic.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		// Sets the write-settings app-op to errored, so the viewer has no permission to write the
		// system settings.
		shadowOf(comic.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), comic.getPackageName(), AppOpsManager.MODE_ERRORED);
		// Without the permission the long press brings up an AlertDialog first; its positive
		// button leads on to the menu.
		AlertDialog denied = (AlertDialog) menu(comic.findViewById(R.id.comicView));
		denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse("the menu opens without its brightness bar", ShadowDialog.getLatestDialog().findViewById(R.id.ctrlScreenBar).isEnabled());
		// The brightness mode stays automatic, since the viewer could not write it.
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(comic.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
	}

	@Test
	public void comicPagerOpensEachComicAtItsFirstPage() throws Exception {
		File dir = new File(save, "만화");
		write(new File(dir, "p1.png"), png(100, 150, 0xff0000));
		write(new File(dir, "p2.png"), png(100, 150, 0x0000ff));
		write(new File(dir, "p3.png"), png(100, 150, 0x00ff00));
		File cover = new File(save, "표지.png");
		write(cover, png(100, 150, 0xffff00));
		CommicActivity comic = open(new File(dir, "p2.png"), CommicActivity.class);
		BitmapView view = comic.findViewById(R.id.comicView);
		// A second ComicPager on the same view and activity, used to open comics directly.
		ComicPager pager = new ComicPager(view, comic);
		ComicInfo one = new ComicInfo(cover.getPath());
		pager.open(new ZipPageSource(one), one, 0, 2);
		// 표지.png is the only image in the save folder itself, so its comic has one page.
		assertEquals("a one-page comic shows its page", "1 / 1|표지.png|분할 안함", screen(view));
		ComicInfo three = new ComicInfo(new File(dir, "p3.png").getPath());
		pager.open(new ZipPageSource(three), three, 0, 2);
		// The comic is built from p3's path, but it opens at p1 because the last argument is 0.
		assertEquals("the next comic starts at its first page", "1 / 3|p1.png|분할 안함", screen(view));
	}

	@Test
	public void textViewerShowsUtf8AndEucKrPagesAndResumes() throws IOException {
		write(new File(save, "시.txt"), "첫 줄\n둘째 줄 é\n".getBytes(UTF_8));
		TextviewActivity poem = open(new File(save, "시.txt"), TextviewActivity.class);
		Wait.until("paged", () -> "1 / 1".equals(label(poem)));
		// The UTF-8 text, é included, reaches the view unchanged.
		assertEquals("첫 줄\n둘째 줄 é\n", TextviewActivity.textBook.getText().toString());

		// the lines a page holds, as the viewer measured them on this screen; the novel has 200 pages of them
		int lines = TextviewActivity.linesPerPage;
		assertTrue(lines > 1);
		// Encoded in EUC-KR and 200 times lines long, so the novel fills exactly 200 pages.
		write(new File(save, "소설.txt"), page(1, 200 * lines).getBytes("EUC-KR"));
		NetFileApp.comicInfo.pageIndex = 150; // the reading position the storage tab passes on
		TextviewActivity text = open(new File(save, "소설.txt"), TextviewActivity.class);
		// The dialog shown on opening is closed with its skip button before paging is checked.
		ShadowDialog.getLatestDialog().findViewById(R.id.idbtnSkip).performClick();
		Wait.until("paged to the saved page", () -> "151 / 200".equals(label(text)));
		assertEquals(page(150 * lines + 1, lines), TextviewActivity.textBook.getText().toString());
		// A tap at the bottom edge turns forward to 152; a tap at the top edge and one at the left
		// edge in the middle each turn back, ending at 150.
		touch(TextviewActivity.textBook, 50, text.screenRect.height() - 1, 100, 100);
		assertEquals("152 / 200", label(text));
		touch(TextviewActivity.textBook, 50, 1, 100, 100);
		touch(TextviewActivity.textBook, 50, text.screenRect.height() / 2, 1, 1);
		assertEquals("150 / 200", label(text));
		TextviewActivity.textBook.performLongClick();
		Dialog goTo = ShadowDialog.getLatestDialog();
		((EditText) goTo.findViewById(R.id.edittext_page_goto_number)).setText("10");
		goTo.findViewById(R.id.idbtnMovepageOK).performClick();
		assertEquals("10 / 200", label(text));
		assertEquals(page(9 * lines + 1, lines), TextviewActivity.textBook.getText().toString());
	}

	@Test
	public void pdfViewerLabelsPageOfRealCount() throws IOException {
		File pdf = new File(save, "문서.pdf");
		try (PDDocument doc = new PDDocument()) {
			// Three blank A4 pages, so the label must show the real count, 3.
			for (int i = 0; i < 3; i++) doc.addPage(new PDPage(PDRectangle.A4));
			doc.save(pdf);
		}
		PdfViewerActivity viewer = open(pdf, PdfViewerActivity.class);
		Wait.until("pdf loaded", () -> "1 / 3".equals(viewer.pageLabel.getText().toString()));
		// jumpTo counts from 0, so 2 is the third page.
		viewer.pdfView.jumpTo(2);
		idle();
		assertEquals("3 / 3", viewer.pageLabel.getText().toString());
	}

	/** Taps the file in the storage tab on its folder and starts the viewer that tap asks for. */
	private static <A extends Activity> A open(File file, Class<A> viewer) {
		NetFileApp.savePath = file.getParent();
		LocalFilesTest.tap(LocalFilesTest.show(new StorageSearchActivity()), file.getName(), 0);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(viewer.getName(), intent.getComponent().getClassName());
		// setup runs the activity through create, start and resume with the intent from the tap.
		A activity = Robolectric.buildActivity(viewer, intent).setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the view into shown and returns the texts it draws: page label, title, split mode. */
	private static String screen(View view) {
		// A bitmap the size of the view, in ARGB_8888 so pixels can be read back as colours.
		shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// A LinkedHashSet keeps the order in which texts are first drawn and drops a text drawn
		// twice.
		Set<String> texts = new LinkedHashSet<>();
		view.draw(new Canvas(shown) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		});
		return String.join("|", texts);
	}

	/** The colour (0xRRGGBB) in the middle of the page that screen() drew last. */
	private static int pageColour() {
		// The mask drops the alpha byte, so 0x0000ff is compared without it.
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) & 0xffffff;
	}

	/** The novel's lines "줄 first" .. "줄 first + lines - 1", each ending in a line break. */
	private static String page(int first, int lines) {
		StringBuilder b = new StringBuilder();
		// page(1, 3), for example, gives "줄 1\n줄 2\n줄 3\n".
		for (int i = first; i < first + lines; i++) b.append("줄 ").append(i).append('\n');
		return b.toString();
	}

	private static String label(TextviewActivity text) {
		return LocalFilesTest.text(text.findViewById(R.id.idpage));
	}

	/** A touch held holdMs along the xs (a tap, a swipe); then the clock moves on, so no two taps make a double tap. */
	private static void touch(View view, long holdMs, float y, float... xs) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xs[0], y, 0));
		// Runs the looper for holdMs while the finger is down, so a 1000 ms hold lets the
		// long-press timer fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
		for (int i = 1; i < xs.length; i++) {
			int action = i < xs.length - 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			// The later events are spread evenly so the last lands at down + holdMs; with holdMs
			// 20 and three xs, the move is at down + 10 and the up at down + 20.
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + holdMs * i / (xs.length - 1), action, xs[i], y, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void tap(View view, float x) {
		// A 50 ms tap at mid height, with down and up at the same x.
		touch(view, 50, view.getHeight() / 2f, x, x);
	}

	/** Sets auto paging to seconds ("" leaves the field empty) through the menu, then closes the menu. */
	private static void autoPage(View view, String seconds) {
		Dialog menu = menu(view);
		menu.findViewById(R.id.btnMenu_autopage).performClick();
		idle();
		Dialog auto = ShadowDialog.getLatestDialog();
		((EditText) auto.findViewById(R.id.edittext_autopage_editvalue)).setText(seconds);
		auto.findViewById(R.id.idbtnAutopageOK).performClick();
		// The menu is closed with its own button, which lets paging start.
		menu.findViewById(R.id.btnMenu_close).performClick();
	}

	/** Long-presses the page and returns the menu it opens. */
	private static Dialog menu(View view) {
		touch(view, 1000, view.getHeight() / 2f, view.getWidth() / 2f, view.getWidth() / 2f);
		return ShadowDialog.getLatestDialog();
	}
}
