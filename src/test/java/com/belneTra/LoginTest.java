/*
 * Checks logging in, login errors, the remembered id, the account box, being logged out by a
 * second login, and the memo row, all against the stub server. Tests open MainTabNew through
 * LoggedIn, submit credentials, and wait for the screen to reach a state. onLoginPage tells the
 * login page from the main tabs by two containers' visibility, and dialogText reads whichever
 * message dialog is open. The @After hook logs out after every test.
 */
package com.belneTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import testsupport.LoggedIn;
import testsupport.StubServerRule;
import testsupport.Wait;

/** Issue 6, jobs 1, 2, 5, 7: login from the login page, the account box, duplicate login, the memo count. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	@After
	public void stopThreads() {
		LoggedIn.logout();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(MainTabNew main, int id) {
		// Searches the whole window's decor view, so a view in any part of the activity is found.
		return text(main.getWindow().getDecorView(), id);
	}

	private static boolean onLoginPage(MainTabNew main) {
		// The login page is showing when the first container is visible and the second is gone.
		return main.findViewById(R.id.container_num1).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.container_num2).getVisibility() == View.GONE;
	}

	/** The text of the MessageDialog (1004) or AlertDialog now showing, or null. */
	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// getLatestDialog still returns a dialog after it has been closed, so a closed one counts
		// as no dialog.
		if (d == null || !d.isShowing()) {
			return null;
		}
		View v = d.findViewById(R.id.id_msgbox_text);
		// A MessageDialog uses id_msgbox_text; otherwise the standard message view of an
		// AlertDialog is tried.
		v = v != null ? v : d.findViewById(android.R.id.message);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	// job 1
	@Test
	public void loginOpensTheMainTabsWithMyFolderRoot() {
		MainTabNew main = LoggedIn.open();
		assertTrue(onLoginPage(main));
		LoggedIn.submit("tester", "test1234");
		Wait.until("main tabs", () -> !onLoginPage(main));
		// the user's own top folders from the server (MyFolderTest checks the whole root list)
		Wait.until("root list", () -> LoggedIn.myFolderRows().contains("문서"));
		assertEquals(0, V2Fragment2.mainPager.getCurrentItem());
	}

	@Test
	public void loginErrorsShowTheServersMessageOrTheCodesText() {
		MainTabNew main = LoggedIn.open();
		// an empty id or password is refused before anything is sent
		LoggedIn.submit("", "test1234");
		// The empty-field check shows its toast only once the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("아이디와 비밀번호를 입력해 주세요.", text(ShadowToast.getLatestToast().getView(), R.id.toast_message));
		ShadowToast.reset();
		LoggedIn.submit("tester", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("아이디와 비밀번호를 입력해 주세요.", text(ShadowToast.getLatestToast().getView(), R.id.toast_message));
		// No login thread exists yet, which shows the empty fields stopped the login before it
		// started.
		assertNull(MainTabNew.loginThread);

		// a wrong password: the server's own message, and the login page stays
		LoggedIn.submit("tester", "wrong");
		Wait.until("the refusal", () -> dialogText() != null);
		assertEquals("비밀번호가 일치하지 않습니다.", dialogText());
		assertTrue(onLoginPage(main));
		ShadowDialog.getLatestDialog().findViewById(R.id.id_msgbox_ok).performClick();

		// the right password then logs in on the same login thread and connection
		Object thread = MainTabNew.loginThread;
		LoggedIn.submit("tester", "test1234");
		assertSame(thread, MainTabNew.loginThread);
		Wait.until("main tabs after the retry", () -> !onLoginPage(main));
	}

	@Test
	public void loginWithoutServerShowsTheFixedText() throws Exception {
		MainTabNew main = LoggedIn.open();
		// Closing the server before submitting makes the connection itself fail.
		stub.server.close();
		LoggedIn.submit("tester", "test1234");
		Wait.until("the connection failure", () -> dialogText() != null);
		assertEquals("서버 접속이 원할하지 않습니다.\n(인터넷 연결이 원할하지 않습니다.)", dialogText());
		assertTrue(onLoginPage(main));
	}

	@Test
	public void theRememberCheckKeepsIdAndPasswordForTheNextStart() {
		MainTabNew main = LoggedIn.open();
		((CheckBox) main.findViewById(R.id.idLoginSave)).setChecked(true);
		LoggedIn.submit("tester", "test1234");
		Wait.until("main tabs", () -> !onLoginPage(main));
		LoggedIn.logout();
		MainTabNew next = LoggedIn.open();
		assertEquals("tester", text(next, R.id.idLoginId));
		assertEquals("test1234", text(next, R.id.idLoginPw));
		assertTrue(((CheckBox) next.findViewById(R.id.idLoginSave)).isChecked());

		// unchecked, the next start shows an empty form
		((CheckBox) next.findViewById(R.id.idLoginSave)).setChecked(false);
		LoggedIn.submit("tester", "test1234");
		Wait.until("main tabs", () -> !onLoginPage(next));
		LoggedIn.logout();
		// After a login with the box unchecked, the next start shows an empty id field.
		assertEquals("", text(LoggedIn.open(), R.id.idLoginId));
	}

	// job 2
	@Test
	public void settingsShowTheAccountFrom4022() {
		stub.server.grantPlan("tester", "20991231");
		stub.server.grantCoins("tester", 120);
		MainTabNew main = LoggedIn.login("tester", "test1234");
		main.findViewById(R.id.idP6_Setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The settings button moves the pager to page 5.
		assertEquals(5, V2Fragment2.mainPager.getCurrentItem());
		assertEquals("tester님", text(main, R.id.idLoginid));
		assertEquals("정액제 : 2099-12-31", text(main, R.id.idEnddate));
		assertEquals("코인 : 120 Coin", text(main, R.id.idTimecoin));
		// coins bought meanwhile show when the app comes back to the front (LoginThread's reconnect asks 4022 again)
		stub.server.grantCoins("tester", 30);
		LoggedIn.controller.pause().resume();
		// The 120 coins granted before plus the 30 granted now make 150.
		Wait.until("the new coins", () -> text(main, R.id.idTimecoin).equals("코인 : 150 Coin"));
	}

	@Test
	public void accountWithoutPlanOrCoinsShowsDashes() {
		// a plan that ended yesterday counts as none
		stub.server.grantPlan("junior", LocalDate.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE));
		MainTabNew main = LoggedIn.login("junior", "junior1234");
		assertEquals("junior님", text(main, R.id.idLoginid));
		assertEquals("정액제 : -", text(main, R.id.idEnddate).trim());
		assertEquals("코인 : 0 Coin", text(main, R.id.idTimecoin));
	}

	// job 5
	@Test
	public void aSecondLoginWithTheSameIdLogsTheFirstOut() throws Exception {
		MainTabNew main = LoggedIn.login("tester", "test1234");
		// A second login with the same id on another connection, closed at once; the first session
		// then gets the notice.
		NotificationsTest.loginElsewhere("tester", "test1234").close();
		Wait.until("the duplicate-login notice", () -> onLoginPage(main));
		Wait.until("its dialog", () -> dialogText() != null);
		assertEquals(main.getString(R.string.txt_overlap_login), dialogText());
		assertFalse(NetFileApp.loggedIn);
		// The first session is fully dropped: logged-in flag cleared, My Folder empty, and the
		// account box hidden.
		assertEquals(0, LoggedIn.myFolderRows().size());
		assertEquals(View.GONE, main.findViewById(R.id.idLoginInfo).getVisibility());

		// logging in again takes the id back: My Folder's root comes again
		LoggedIn.submit("tester", "test1234");
		Wait.until("main tabs again", () -> !onLoginPage(main));
		Wait.until("root list again", () -> LoggedIn.myFolderRows().contains("쪽지(3)"));
	}

	@Test
	public void loggingOutAndInAgainIsNoDuplicateLogin() {
		MainTabNew main = LoggedIn.login("tester", "test1234");
		main.findViewById(R.id.idP6_Setting).performClick();
		main.findViewById(R.id.idSettingLogout).performClick();
		// Confirms the logout in its dialog, and the login page returns once the looper runs.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnExitOk).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(onLoginPage(main));
		LoggedIn.submit("tester", "test1234");
		Wait.until("main tabs", () -> !onLoginPage(main));
		Wait.until("root list", () -> LoggedIn.myFolderRows().contains("쪽지(3)"));
		assertFalse(onLoginPage(main));
		// No dialog appeared, so the server did not treat the new login as a duplicate.
		assertNull(dialogText());
	}

	// job 7
	@Test
	public void myFolderRootShowsTheUnreadMemoCount() {
		MainTabNew main = LoggedIn.login("tester", "test1234");
		List<String> rows = LoggedIn.myFolderRows();
		// The memo row with its unread count comes after the trash row.
		assertTrue(rows.toString(), rows.indexOf("쪽지(3)") > rows.indexOf("휴지통"));
		// the memo row opens the memo page of the logged-in id
		LoggedIn.tapMyFolderRow("쪽지(3)");
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(EtcWebviewActivity.class.getName(), page.getComponent().getClassName());
		// The memo page's URL carries the logged-in id as user_id.
		assertEquals("https://www.webhard.example/m_app/memo_list.jsp?user_id=tester", page.getStringExtra("URL"));
	}

	@Test
	public void noUnreadMemosShowsThePlainMemoRow() {
		LoggedIn.login("junior", "junior1234");
		// This id has no unread memos, so the row shows no count.
		assertTrue(LoggedIn.myFolderRows().toString(), LoggedIn.myFolderRows().contains("쪽지"));
	}
}
