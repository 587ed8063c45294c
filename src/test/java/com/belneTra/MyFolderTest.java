/*
 * Drives the My Folder tab of a logged-in session against the stub server that the rule runs, then
 * checks the row names, dialogs, toasts and fields that come back. Each test logs in first, and
 * login sets folder from V2Fragment2.myFolderActivity, so every helper that reads folder needs
 * login to have run; stop logs out afterwards. The helpers open, press and idle only return once
 * NetFileApp.noLoadingView is true and MainTabNew.folderThread.getRequest() is 0, so the next step
 * sees a loaded list and an idle worker. tap only selects a row and does not wait. reload goes to
 * the root and opens a folder again, so assertions see what the server now sends rather than the
 * list in memory.
 */
package com.belneTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import testsupport.LoggedIn;
import testsupport.StubServerRule;
import testsupport.Wait;

/** Issue 6, jobs 3 and 4: My Folder against the replacement server, through the tab's own rows, buttons and menus. */
@RunWith(RobolectricTestRunner.class)
public class MyFolderTest {

	/**
	 * JUnit creates the class once per test, so each test gets its own rule instance and server.
	 */
	@Rule
	public StubServerRule stub = new StubServerRule();

	/**
	 * Null until login runs, so every helper that reads folder depends on login having been called
	 * first.
	 */
	MyfolderActivity folder;

	private void login(String id, String password) {
		LoggedIn.login(id, password);
		// Read only after LoggedIn.login returns, so it holds the activity of this session and not
		// of an earlier test.
		folder = V2Fragment2.myFolderActivity;
	}

	@After
	public void stop() {
		LoggedIn.logout();
	}

	@Test
	public void browsesPagesAndShowsJjimTrashAndDetails() throws Exception {
		login("tester", "test1234");
		// on mobile data alone, with Wi-Fi off, the tab still browses
		NetworkInfo wifiOff = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.DISCONNECTED);
		// Replaces the Wi-Fi entry of the shadow connectivity manager with a disconnected one, so
		// all the browsing below runs with Wi-Fi reported off.
		shadowOf((ConnectivityManager) folder.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiOff);
		// The root list puts the user's folders first and then the fixed entries; the favourites
		// entry with its count sits at index 5, which later steps read.
		assertEquals(List.of("많은파일", "문서", "빈폴더", "사진", "압축파일", "찜한파일(2)", "휴지통", "쪽지(3)", "공지사항", "이벤트",
				"고객문의"), rows());
		open("사진");
		open("여행");
		assertEquals(List.of("바다.png"), rows());
		// folderUpButton goes up one level, from 여행 back to 사진, where the subfolder row comes
		// before the files.
		press(folder.folderUpButton);
		assertEquals(List.of("여행", "노을.png", "풍경.png"), rows());
		// folderTopButton goes straight back to the root from any depth.
		press(folder.folderTopButton);
		assertEquals("찜한파일(2)", rows().get(5));
		// a folder of more than one page: the first 1000 rows, then the scroll listener at the list's end merges the rest
		open("많은파일");
		// The first page holds 1000 rows, and morePageFlag 1 marks that the server has more to
		// send.
		assertEquals(1000, rows().size());
		assertEquals(1, folder.morePageFlag);
		// a rename on the first page leaves the folder worker that holds the next page's cursor
		tap("목록_0001.txt");
		menu(R.id.idMenuRename);
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.idRenameEdit)).setText("가목록");
		rename.findViewById(R.id.idbtnRenameOK).performClick();
		until("the new name", () -> rows().contains("가목록.txt"));
		FriendTabTest.scrollToEnd(folder.listView);
		idle();
		// 1000 rows from page one plus 50 from page two make 1050, so index 1049 is the last row;
		// morePageFlag drops to 0 once nothing is left.
		assertEquals(1050, rows().size());
		assertEquals("목록_1050.txt", rows().get(1049));
		assertEquals(0, folder.morePageFlag);
		press(folder.folderTopButton);
		open("찜한파일(2)");
		assertEquals(List.of("유료강의.pdf", "읽어보세요.txt"), rows());
		press(folder.folderTopButton);
		open("휴지통");
		// An empty trash shows no rows, and the empty message takes their place.
		assertEquals(List.of(), rows());
		assertEquals("휴지통이 비어 있습니다.", folder.emptyMessage.getText().toString());
		// the file details dialog of a long-pressed file
		press(folder.folderTopButton);
		open("문서");
		row("안내.txt").performLongClick();
		// The details dialog opens only after the worker answers, so the test waits until the
		// latest dialog has the right type.
		until("the file details", () -> ShadowDialog.getLatestDialog() instanceof MyfolderActivity.FileInfoDialog);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("안내.txt", text(info, R.id.id_info_fielname));
		assertEquals("TXT파일", text(info, R.id.id_info_filetype));
		assertEquals("내 웹하드/문서", text(info, R.id.id_info_filepath));
		assertEquals("tester", text(info, R.id.id_info_up_user_id));
		assertEquals("정상", text(info, R.id.id_info_fileCondition));
		assertEquals("30일간 0 건", text(info, R.id.id_info_downcount));
		assertTrue(text(info, R.id.id_info_create_date).startsWith("업로드완료 "));
		// a blocked file's gray row, reused for a folder's row, shows the name in the list's own colour again
		info.dismiss();
		// The adapter's getView is called directly to test row recycling: the blocked file's row
		// is built while 문서 is still shown, and after moving to 사진 that same view is passed back
		// as convertView for the 여행 folder row.
		ListView list = MainTabNew.instance.findViewById(R.id.myFolderlist);
		View blocked = list.getAdapter().getView(rows().indexOf("저작권차단.txt"), null, list);
		press(folder.folderTopButton);
		open("사진");
		View reused = list.getAdapter().getView(rows().indexOf("여행"), blocked, list);
		// The recycled row must show the list's normal text colour, 0xff212121, and not the gray
		// of the blocked file.
		assertEquals(0xff212121, ((TextView) reused.findViewById(R.id.filename)).getCurrentTextColor());
	}

	@Test
	public void renamesMovesDeletesRestoresAndEmptiesTheTrash() {
		login("tester", "test1234");
		// Waits for the banned-word list, because the local rename check below depends on it.
		Wait.until("the banned words", () -> MainTabNew.instance.blockWordValues.size() > 0);
		open("문서");
		// rename: a banned word is refused with the words named, the dialog stays; another name goes to the server
		tap("안내.txt");
		menu(R.id.idMenuRename);
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.idRenameEdit)).setText("몰카영상");
		rename.findViewById(R.id.idbtnRenameOK).performClick();
		// The banned word is refused on the device itself: the toast names the word that matched
		// and the dialog stays open for another try.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("사용금지단어 : 몰카"));
		assertTrue(rename.isShowing());
		((EditText) rename.findViewById(R.id.idRenameEdit)).setText("사용안내");
		rename.findViewById(R.id.idbtnRenameOK).performClick();
		until("the new name", () -> rows().contains("사용안내.txt"));
		// reload checks the server's stored list, which comes back sorted with the new name among
		// the others.
		assertEquals(List.of("readme.txt", "보고서.pdf", "사용안내.txt", "옛날문서.txt", "저작권차단.txt"), reload("문서"));
		// move it into 사진
		tap("사용안내.txt");
		// Move marks the selection; the paste in the target folder carries it out, and
		// operationMode returns to 0 when the move is done.
		menu(R.id.idMenuMove);
		press(folder.folderTopButton);
		open("사진");
		menu(R.id.idMenuPaste);
		until("the move", () -> folder.operationMode == 0);
		assertTrue(reload("사진").contains("사용안내.txt"));
		assertFalse(reload("문서").contains("사용안내.txt"));
		// delete it to the trash
		reload("사진");
		tap("사용안내.txt");
		menu(R.id.idMenuDelete);
		confirm();
		until("the delete", () -> !rows().contains("사용안내.txt"));
		press(folder.folderTopButton);
		// After the delete, the trash entry at index 6 of the root carries the count, here 1.
		assertEquals("휴지통(1)", rows().get(6));
		open("휴지통(1)");
		assertEquals(List.of("사용안내.txt"), rows());
		// restore it into 문서
		tap("사용안내.txt");
		// trashRecoveryButton marks the trashed file; pasting it into 문서 restores it there, and
		// the count leaves the trash entry.
		press(folder.trashRecoveryButton);
		open("문서");
		menu(R.id.idMenuPaste);
		until("the restore", () -> folder.operationMode == 0);
		assertTrue(reload("문서").contains("사용안내.txt"));
		press(folder.folderTopButton);
		assertEquals("휴지통", rows().get(6));
		// two files to the trash: one is deleted for good there, then the trash is emptied
		reload("문서");
		tap("사용안내.txt");
		// tap only selects rows, so two taps leave both files selected for one delete.
		tap("readme.txt");
		menu(R.id.idMenuDelete);
		confirm();
		until("the delete", () -> !rows().contains("readme.txt") && !rows().contains("사용안내.txt"));
		press(folder.folderTopButton);
		open("휴지통(2)");
		tap("readme.txt");
		// In the trash, trashDeleteButton removes only the selected file for good, which leaves
		// the other file and a count of 1.
		press(folder.trashDeleteButton);
		confirm();
		until("the delete for good", () -> rows().equals(List.of("사용안내.txt")));
		assertEquals(List.of("사용안내.txt"), reload("휴지통(1)"));
		menu(R.id.idMenuEmptyTrash);
		confirm();
		until("the empty trash", () -> rows().isEmpty());
		assertEquals(List.of(), reload("휴지통"));
	}

	@Test
	public void refusedRenamesAndMovesLeaveTheListAndAreReported() {
		login("tester", "test1234");
		open("문서");
		tap("안내.txt");
		menu(R.id.idMenuRename);
		Dialog rename = ShadowDialog.getLatestDialog();
		// a name the folder already holds is refused here; one the server refuses comes back as its message
		((EditText) rename.findViewById(R.id.idRenameEdit)).setText("readme");
		rename.findViewById(R.id.idbtnRenameOK).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("선택한 폴더/파일명의 이름을 가진 파일이 이미 있습니다."));
		assertTrue(rename.isShowing());
		((EditText) rename.findViewById(R.id.idRenameEdit)).setText("안내:새");
		rename.findViewById(R.id.idbtnRenameOK).performClick();
		until("the server's refusal", () -> "사용할 수 없는 이름입니다.".equals(ShadowToast.getTextOfLatestToast()));
		// after a rename the details of a long-pressed file still come
		row("안내.txt").performLongClick();
		until("the file details", () -> ShadowDialog.getLatestDialog() instanceof MyfolderActivity.FileInfoDialog);
		assertEquals("안내.txt", text(ShadowDialog.getLatestDialog(), R.id.id_info_fielname));
		// The failed renames left the name as it was, so it still sorts at index 2, just ahead of
		// 옛날문서.txt.
		assertEquals(List.of("안내.txt", "옛날문서.txt"), reload("문서").subList(2, 4));
		// moving a folder: its own folder offers no paste, a folder inside itself is refused and named in a report
		reload("사진");
		// check ticks the box on a row that the adapter builds fresh, so the row need not be on
		// screen.
		check("여행");
		menu(R.id.idMenuMove);
		assertEquals("이동할 폴더를 선택해 주세요.", folder.guideCaption.getText().toString());
		folder.moreButton.performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// In 사진, the folder that holds 여행, the more menu hides Paste while a move of 여행 is
		// pending.
		assertEquals(View.GONE, menu.findViewById(R.id.idMenuPaste).getVisibility());
		menu.dismiss();
		open("여행");
		menu(R.id.idMenuPaste);
		until("the move", () -> folder.operationMode == 0);
		// Pasting 여행 into itself fails, and the report counts the failures and lists each name
		// after a blank line.
		assertEquals("1개의 붙여넣기 실패 목록이 있습니다.\n\n여행", text(ShadowDialog.getLatestDialog(), R.id.id_msgbox_text));
		assertEquals(List.of("여행", "노을.png", "풍경.png"), reload("사진"));
	}

	@Test
	public void removingAFavouriteLowersItsCount() {
		login("tester", "test1234");
		open("찜한파일(2)");
		tap("읽어보세요.txt");
		menu(R.id.idMenuDelete);
		confirm();
		until("the removal", () -> rows().equals(List.of("유료강의.pdf")));
		press(folder.folderTopButton);
		// Removing one of the two favourites lowers the count on the root entry from 2 to 1.
		assertEquals("찜한파일(1)", rows().get(5));
		assertEquals(List.of("유료강의.pdf"), reload("찜한파일(1)"));
	}

	@Test
	public void anUncertifiedUserIsSentToAdultCertificationAndCannotDownload() {
		login("junior", "junior1234");
		// Logging in as a user without adult certification shows the certification dialog at once,
		// and the user cannot cancel it.
		Dialog cert = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AdultCertiDialog).findFirst().get();
		assertFalse(shadowOf(cert).isCancelable());
		open("내문서");
		tap("첫파일.txt");
		press(folder.downloadButton);
		assertEquals("성인인증을 한 사용자만 사용 가능합니다.", text(ShadowDialog.getLatestDialog(), R.id.id_msgbox_text));
		// The refused download leaves the download list without any item.
		assertEquals(0, DownloadListFragment.instance.getItemCount());
	}

	private static List<String> rows() {
		return LoggedIn.myFolderRows();
	}

	/** The row the list shows for this name. */
	private static View row(String name) {
		ListView list = MainTabNew.instance.findViewById(R.id.myFolderlist);
		// A ListView keeps children only for visible rows, so the child index is the row's
		// position minus the first visible position; the row must be on screen.
		return list.getChildAt(rows().indexOf(name) - list.getFirstVisiblePosition()).findViewById(R.id.idMyitem);
	}

	/** Taps a folder row and waits for its list. */
	private static void open(String name) {
		LoggedIn.tapMyFolderRow(name);
		idle();
	}

	/** Taps the check mark of a row. */
	private static void check(String name) {
		ListView list = MainTabNew.instance.findViewById(R.id.myFolderlist);
		list.getAdapter().getView(rows().indexOf(name), null, list).findViewById(R.id.checkBox).performClick();
	}

	/** Taps a file row (selects it). */
	private static void tap(String name) {
		LoggedIn.tapMyFolderRow(name);
	}

	/** Goes to the top and opens a folder of the root again: the list the server now sends. */
	private List<String> reload(String name) {
		press(folder.folderTopButton);
		open(name);
		return rows();
	}

	private static void press(View button) {
		// Asserts the button is enabled, so a disabled button fails the test instead of a click
		// that does nothing.
		assertTrue(button.isEnabled());
		button.performClick();
		idle();
	}

	/** Opens the more menu and presses one of its entries. */
	private void menu(int entry) {
		assertTrue(folder.moreButton.isEnabled());
		folder.moreButton.performClick();
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
		// Only runs the main looper; callers that need the worker's answer wait with until
		// afterwards.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.idbtnDelFile).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Waits for what the worker posts, and for the worker to take the next request. */
	private static void until(String what, java.util.function.BooleanSupplier done) {
		// Both conditions must hold, so the test moves on only after the posted result has arrived
		// and the worker has no request left pending.
		Wait.until(what, () -> done.getAsBoolean() && MainTabNew.folderThread.getRequest() == 0);
	}

	private static void idle() {
		until("My Folder's list", () -> NetFileApp.noLoadingView);
	}
}
