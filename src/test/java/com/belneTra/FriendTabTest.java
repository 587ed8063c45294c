/*
 * Drives the friends tab under Robolectric, running against the stub server that the rule
 * provides. Each test logs in through LoggedIn, takes the tab from V2Fragment2.friendActivity,
 * taps rows and buttons, and then reads back what the adapters render. Every interaction ends in
 * idle(), which drains the main looper and then waits until loading is over, so each assertion
 * sees a finished list. Paging is driven by replaying the scroll callbacks the list gets at its
 * last row. The @After hook logs out after every test.
 */
package com.belneTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.LoggedIn;
import testsupport.StubServerRule;
import testsupport.Wait;

/** Issue 6, job 6: the friends tab against the replacement server, through its own lists and buttons. */
@RunWith(RobolectricTestRunner.class)
public class FriendTabTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	/**
	 * Set by login() and read by every helper, so it is null until a test has logged in.
	 */
	FriendTabActivity tab;

	private void login(String id, String password) {
		LoggedIn.login(id, password);
		// The tab comes from a static field filled during login, so it can only be read after
		// LoggedIn.login returns.
		tab = V2Fragment2.friendActivity;
	}

	@After
	public void stop() {
		LoggedIn.logout();
	}

	@Test
	public void browsesGroupsFriendsAndTheirSharedFoldersWithPaging() throws Exception {
		login("tester", "test1234");
		// Before anything is opened, the list holds a single entry, and tapping that entry opens
		// the groups and friends.
		assertEquals(List.of("그룹/친구"), rows(tab.friendList, R.id.idFriendName));
		friend("그룹/친구");
		assertEquals(List.of("가족", "회사", "friend01"), rows(tab.friendList, R.id.idFriendName));
		// a friend added from the web page joins the open group's list at once
		tab.handler.obtainMessage(1011, "friend03").sendToTarget();
		idle();
		assertEquals(4, tab.friendList.getCount());
		friend("가족");
		assertEquals(List.of("friend02"), rows(tab.friendList, R.id.idFriendName));
		// press() first asserts that the button is enabled, so this line also checks that moving
		// up is allowed from inside a group.
		press(tab.moveUpButton);
		assertEquals(List.of("가족", "회사", "friend01"), rows(tab.friendList, R.id.idFriendName));
		// a friend's shared folders, a folder's folders and files
		friend("friend01");
		assertEquals(View.VISIBLE, tab.fileListLayout.getVisibility());
		assertEquals(List.of("공유자료", "성인자료"), files());
		file("공유자료");
		assertEquals(List.of("그림", "목록", "유료강의.pdf", "유료사진모음.zip", "읽어보세요.txt"), files());
		// more than one page: the rest comes when the list is scrolled to its end
		file("목록");
		// The first page stops at 1000 rows. One scroll to the end brings 50 more, so the last
		// row, "목록_1050.txt", sits at index 1049.
		assertEquals(1000, files().size());
		scrollToEnd(tab.fileList);
		idle();
		assertEquals(1050, files().size());
		assertEquals("목록_1050.txt", files().get(1049));
		// upButton goes back one folder, to the one whose first row is "그림". The first topButton
		// press returns to the friend's shared roots, and the second press hides the file pane.
		press(tab.upButton);
		assertEquals("그림", files().get(0));
		press(tab.topButton);
		assertEquals(List.of("공유자료", "성인자료"), files());
		press(tab.topButton);
		assertEquals(View.GONE, tab.fileListLayout.getVisibility());
	}

	@Test
	public void groupsAndFriendsComeInPagesOfTheListCount() throws Exception {
		login("tester", "test1234");
		// Set after login but before the group is opened. With one entry a page, each scroll to
		// the end adds one row, giving counts of 1, 2 and then 3.
		NetFileApp.listViewCount = 1; // the list count setting: one entry a page
		friend("그룹/친구");
		assertEquals(List.of("가족"), rows(tab.friendList, R.id.idFriendName));
		scrollToEnd(tab.friendList);
		idle();
		assertEquals(List.of("가족", "회사"), rows(tab.friendList, R.id.idFriendName));
		scrollToEnd(tab.friendList);
		idle();
		assertEquals(List.of("가족", "회사", "friend01"), rows(tab.friendList, R.id.idFriendName));
		assertEquals(0, tab.listType);
	}

	@Test
	public void anUncertifiedUserGetsTheAdultGuideInsteadOfFriends() {
		login("junior", "junior1234");
		assertEquals(List.of(), rows(tab.friendList, R.id.idFriendName));
		assertEquals("성인 인증이 필요합니다.\n설정 화면의 성인 인증을 마친 후 이용해 주세요.", tab.friendEmptyText.getText().toString());
		assertFalse(tab.friendList.isEnabled());
		assertEquals(View.GONE, tab.bottomLayout.getVisibility());
	}

	private List<String> files() {
		return rows(tab.fileList, R.id.filename);
	}

	/**
	 * Builds every row with getView(i, null, list) rather than reading child views, so every
	 * adapter position is read, not only those on screen. nameId picks the TextView that holds the
	 * name.
	 */
	private static List<String> rows(ListView list, int nameId) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(nameId)).getText().toString());
		}
		return rows;
	}

	/** Taps a row of the groups and friends list and waits for what it opens. */
	private void friend(String name) {
		// A name not in the list gives -1, and that index is passed on unchecked.
		int i = rows(tab.friendList, R.id.idFriendName).indexOf(name);
		// Position and id are both i, as the list's item-click listener would get them.
		tab.friendList.performItemClick(tab.friendList.getAdapter().getView(i, null, tab.friendList), i, i);
		idle();
	}

	/** Taps a row of a friend's files and waits for the folder it opens. */
	private void file(String name) {
		int i = files().indexOf(name);
		// Unlike friend(), this clicks the row's idMyitem child directly instead of going through
		// the list's item click.
		tab.fileList.getAdapter().getView(i, null, tab.fileList).findViewById(R.id.idMyitem).performClick();
		idle();
	}

	private static void press(View button) {
		assertTrue(button.isEnabled());
		button.performClick();
		idle();
	}

	/** What the list tells its scroll listener when the user has scrolled to the last row and let go. */
	static void scrollToEnd(ListView list) throws Exception {
		// mOnScrollListener is private in AbsListView, so it is read by reflection to reach the
		// listener the tab installed.
		Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
		field.setAccessible(true);
		AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) field.get(list);
		int count = list.getAdapter().getCount();
		// The first visible row is count - 8 and 8 rows are visible, so first plus visible equals
		// the total. With 1000 rows this reports rows 992 to 999. With a count of 1 the first row
		// is -7, and only the listener decides what it makes of that.
		listener.onScroll(list, count - 8, 8, count);
		// The idle state follows the position, as when the user lets go of the list at its end.
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		// The wait needs both the loading-view flag and the list thread's state code 0, so a load
		// started by a posted message is waited for as well.
		Wait.until("the friends tab's list", () -> NetFileApp.noLoadingView && MainTabNew.listThread.getStateCode() == 0);
	}
}
