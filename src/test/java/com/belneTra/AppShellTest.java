/*
 * Exercises the app's shell under Robolectric: IntroActivity and MainTabNew's first run, rotation,
 * the back key, the settings page, the web search tab and its JavaScript bridge, adult
 * certification, and AppDeleteActivity. Most tests build MainTabNew directly or through
 * LoggedIn.login against the server the rule starts, click views, and let the paused main looper
 * run what was posted with idle or idleFor before asserting. App state lives in statics
 * (NetFileApp flags and prefs, the fragment fields of V2Fragment1 and V2Fragment2), so setUp
 * resets the flags another test may leave set and tearDown logs out.
 */
package com.belneTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.download.DownloadItem;
import com.belneTra.util.AppDeleteActivity;
import com.belneTra.util.CustomTextView2;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import testsupport.LoggedIn;
import testsupport.StubServerRule;
import testsupport.Wait;

/** Issue 10: the app shell (start, back key, settings, web search tab, adult certification, old-app removal). */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

	/**
	 * A server for each test; LoggedIn.login and server.server.fileId rely on it.
	 */
	@Rule
	public StubServerRule server = new StubServerRule();

	@After
	public void tearDown() {
		// Logging out after every test keeps the next one from starting with a session.
		LoggedIn.logout();
	}

	@Before
	public void setUp() {
		// Statics: mainTabsBackKeyAndRunningDownload sets downloadRunning, and nothing else resets
		// it.
		NetFileApp.loggedIn = false;
		NetFileApp.downloadRunning = false;
		StorageSearch2Fragment.loading = false; // a listing left running by an earlier test drops navigateTo
	}

	static void idle() {
		// Runs every task already due on the paused main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Job 1: version toast, MainTabNew after the fade; on the first run the manual, then the permission chain. */
	@Test
	public void startShowsVersionManualAndPermissions() {
		// Kept to show below that the intro held for at least two seconds of the looper's clock.
		long start = SystemClock.uptimeMillis();
		ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).create();
		// create alone shows the version toast and sends the shortcut broadcast, before anything
		// is started.
		assertEquals("2.2.2", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString());
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(0, shortcut.getFlags() & Intent.FLAG_RECEIVER_REGISTERED_ONLY); // the launcher's receiver is in its manifest
		assertTrue(shadowOf(intro.get()).getNextStartedActivity() == null);
		intro.start().resume().visible(); // runs the fade's frames
		// The looper clock only moves while the fade's frames run, so 2000 ms or more shows
		// MainTabNew was started after the fade, not at once.
		assertTrue(SystemClock.uptimeMillis() - start >= 2000);
		Intent next = shadowOf(intro.get()).getNextStartedActivity();
		assertEquals(MainTabNew.class.getName(), next.getComponent().getClassName());
		assertTrue(intro.get().isFinishing());
		shadowOf(intro.get()).getNextStartedActivityForResult(); // the same start, in the for-result queue

		// Built from the intent the intro started, so MainTabNew gets the same extras.
		MainTabNew main = Robolectric.buildActivity(MainTabNew.class, next).setup().get();
		Dialog manual = ShadowDialog.getLatestDialog();
		assertTrue(manual instanceof MainTabNew.ManualDialog && manual.isShowing());
		manual.findViewById(R.id.idbtnCloseMenual).performClick();
		// Closing the manual records the tutorial as seen; the other tests call setTutorial to
		// skip this dialog.
		assertTrue(NetFileApp.prefs.getTutorial() && !manual.isShowing());

		// One step per result: all-files access, then battery optimization, then the notification
		// permission; each cancel still moves on.
		IntentForResult allFiles = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, allFiles.intent.getAction());
		shadowOf(main).receiveResult(allFiles.intent, Activity.RESULT_CANCELED, null);
		IntentForResult battery = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.intent.getAction());
		shadowOf(main).receiveResult(battery.intent, Activity.RESULT_CANCELED, null);
		assertEquals(android.Manifest.permission.POST_NOTIFICATIONS,
				shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
	}

	/** Rotation re-creates MainTabNew: the restored tab fragments stay the only ones, and the statics point at them. */
	@Test
	public void rotationKeepsTheRestoredFragments() {
		// Tutorial already seen, so no manual opens over the tabs.
		NetFileApp.prefs.setTutorial();
		ActivityController<MainTabNew> controller = Robolectric.buildActivity(MainTabNew.class).setup();
		// recreate destroys and rebuilds the activity; restored fragments plus newly added ones
		// would make the count above 2.
		MainTabNew main = controller.recreate().get();
		idle();
		assertEquals(2, main.getSupportFragmentManager().getFragments().size());
		assertTrue(MainTabNew.fragment1.isVisible() && MainTabNew.fragment2.getActivity() == main);
		// The nested statics of V2Fragment1 must point at the restored fragments too, not at ones
		// of the destroyed activity.
		assertTrue(V2Fragment1.loginFragment.isVisible() && V2Fragment1.storageSearchFragment.getActivity() == main);
	}

	/** All-files access granted in the system screen, which answers with a cancel: storage is refreshed as for an OK. */
	@Test
	public void allFilesAccessGrantedThoughSettingsCancel() {
		NetFileApp.prefs.setTutorial();
		MainTabNew main = Robolectric.buildActivity(MainTabNew.class).setup().get();
		IntentForResult allFiles = shadowOf(main).getNextStartedActivityForResult();
		ShadowEnvironment.addExternalDir(NetFileApp.savePath); // the user switches access on
		shadowOf(main).receiveResult(allFiles.intent, Activity.RESULT_CANCELED, null);
		// A cancel with access switched on still counts as granted, and the chain goes on to the
		// battery request.
		assertTrue(NetFileApp.storageGranted);
		assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
	}

	/** An uncaught exception on a worker goes on to the handler the app found (on a device, the one that reports it and ends the process). */
	@Test
	public void uncaughtExceptionGoesOnToEarlierHandler() throws Exception {
		// The JVM-wide default handler is saved and put back in finally, so the recording one does
		// not outlive this test.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> reported = new java.util.ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> reported.add(e));
		try {
			// onCreate installs the app's own handler; reported filling up shows that handler
			// passes the exception on to the recording one.
			RuntimeEnvironment.getApplication().onCreate();
			Thread worker = new Thread(() -> {
				throw new IllegalStateException("worker");
			});
			worker.start();
			worker.join();
			assertEquals("[java.lang.IllegalStateException: worker]", reported.toString());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** A file name drawn ellipsized, with an outline: the outline goes around the same text, where the text is. */
	@Test
	public void outlinedFileNameIsDrawnWhereItsTextIs() {
		List<Object[]> drawn = new java.util.ArrayList<>();
		// Records each drawText call's text, x, y and paint style instead of drawing.
		Canvas canvas = new Canvas(Bitmap.createBitmap(150, 100, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
				drawn.add(new Object[] {text.subSequence(start, end).toString(), x, y, paint.getStyle()});
			}
		};
		// textStroke with width 2 makes the view draw its text a second time as an outline.
		CustomTextView2 name = new CustomTextView2(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().addAttribute(R.attr.textStroke, "true").addAttribute(R.attr.textStrokeWidth, "2").build());
		name.setText("만화책 1권.zip");
		name.setEllipsizeEnabled(true);
		name.layout(0, 0, 150, 100);
		name.draw(canvas);
		// Two draws, the second with style STROKE; the same text at the same x and y puts the
		// outline on the drawn text.
		assertEquals(2, drawn.size());
		assertEquals(Paint.Style.STROKE, drawn.get(1)[3]);
		assertEquals(java.util.Arrays.asList(drawn.get(0)).subList(0, 3), java.util.Arrays.asList(drawn.get(1)).subList(0, 3));
	}

	static void back(Activity a) {
		// A down then an up event, as a key press delivers them; idle runs what the handling
		// posts.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** Job 2 (login page): in the storage page back goes up a folder, then to the login page; there the first press warns, the second exits. */
	@Test
	public void backKeyGoesUpThenWarnsThenExits() {
		NetFileApp.prefs.setTutorial();
		// The save folder gets one entry, 만화, so saveFolderListed expects 1 and the wait after
		// navigateTo expects 2 for 만화.
		new File(NetFileApp.savePath, "만화/1권").mkdirs();
		MainTabNew main = Robolectric.buildActivity(MainTabNew.class).setup().get();
		StorageSearch2Fragment storage = V2Fragment1.storageSearchFragment;
		V2Fragment1.pager.setCurrentItem(1, false);
		// loading must be false as well, since a count can match while a listing still runs.
		BooleanSupplier saveFolderListed = () -> !StorageSearch2Fragment.loading && storage.adapter.getCount() == 1;
		Wait.until("the page's first list", saveFolderListed); // navigateTo is dropped while it runs
		storage.navigateTo(new File(NetFileApp.savePath, "만화").getPath());
		Wait.until("the folder's list", () -> !StorageSearch2Fragment.loading && storage.adapter.getCount() == 2);

		// The first back goes up from 만화 to the save folder.
		back(main);
		Wait.until("the save folder's list", saveFolderListed);
		assertEquals("만화", ((app.download.FileEntry) storage.adapter.getItem(0)).getDisplayName());
		back(main); // save folder is the top of this page: back to the login page
		assertEquals(0, V2Fragment1.pager.getCurrentItem());

		back(main);
		assertEquals("'뒤로'버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600)); // the warning expires
		// After the warning expires this press only warns again; the next one, inside the warning
		// window, finishes the activity and kills the process.
		back(main);
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	static <T extends View> T view(Fragment f, int id) {
		// Needs the fragment's view to exist, so the fragment must be created and attached first.
		return f.getView().findViewById(id);
	}

	static void assertLoginPage(MainTabNew main) {
		// The login page shows when the first container is visible and the second gone.
		assertEquals(View.VISIBLE, main.findViewById(R.id.container_num1).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.container_num2).getVisibility());
	}

	static void tab(MainTabNew main, int button) {
		main.findViewById(button).performClick();
		idle();
	}

	static void network(MainTabNew main, NetworkInfo.State state) {
		// Wi-Fi and mobile get the same state, so the app sees the network up or down whichever
		// type it asks about.
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			shadowOf((ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
					.setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true, state));
		}
	}

	/** Rules of the main tabs' back key and of a running download: My Folder goes up a folder, another tab steps left; exit and Multi-down wait for the download. */
	@Test
	public void mainTabsBackKeyAndRunningDownload() {
		// A certified user's login, with My Folder's root listed.
		MainTabNew main = LoggedIn.login("tester", "test1234");
		List<String> root = LoggedIn.myFolderRows();
		ListView list = main.findViewById(R.id.myFolderlist);
		// Clicks the row view the adapter builds for 문서, found by its index in the root's rows.
		list.getAdapter().getView(root.indexOf("문서"), null, list).findViewById(R.id.idMyitem).performClick();
		Wait.until("the folder 문서", () -> LoggedIn.myFolderRows().contains("안내.txt"));
		back(main);
		Wait.until("the root again", () -> LoggedIn.myFolderRows().equals(root));

		NetFileApp.downloadRunning = true; // a download runs (DownloadListFragment's start button)
		tab(main, R.id.idP6_Setting);
		// Changing Multi-down during a download shows the settings toast and still saves the
		// change in prefs and the static flag.
		view(V2Fragment2.settingActivity, R.id.idCkMultiDown).performClick();
		assertEquals(main.getString(R.string.toast_txt_setting_msg), ShadowToast.getTextOfLatestToast());
		assertTrue(NetFileApp.prefs.isMultiDown() && NetFileApp.multiDown);
		back(main);
		// Back on a tab other than My Folder steps one tab left: from settings at 5 to 4.
		assertEquals(4, V2Fragment2.mainPager.getCurrentItem());
		V2Fragment2.mainPager.setCurrentItem(0, false);
		// At My Folder's root back opens the exit dialog; its cancel keeps the activity running.
		back(main);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit instanceof V2Fragment2.ExitDialog && exit.isShowing());
		exit.findViewById(R.id.btnExitCancel).performClick();
		assertFalse(main.isFinishing());
		// With isDownload set, confirming the exit clears it and then finishes.
		NetFileApp.prefs.setIsDownload(true);
		back(main);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnExitOk).performClick();
		assertFalse(NetFileApp.prefs.getIsDownload()); // no restart of the download service after the exit
		assertTrue(main.isFinishing());
	}

	/** Job 3: each switch and the list count are saved and read back by a new start; the folder picker; logout. */
	@Test
	public void settingsSavedAndReadBackAfterRestart() {
		// a video player is installed, so the add-tag switch is offered
		ComponentName vlc = new ComponentName("org.videolan.vlc", "org.videolan.vlc.StartActivity");
		// A launcher activity for the player, then onCreate again, so the app finds the player
		// before the settings page is built.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(vlc);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(vlc, launcher);
		RuntimeEnvironment.getApplication().onCreate();

		MainTabNew main = LoggedIn.login("tester", "test1234");
		tab(main, R.id.idP6_Setting);
		SettingActivity settings = V2Fragment2.settingActivity;
		// One click toggles each switch away from its default.
		for (int id : new int[] {R.id.idCkAutoDown, R.id.idCkMultiDown, R.id.idCkDownAlram, R.id.idCkDnNotification,
				R.id.idCkSubtitle, R.id.idCkAddTag, R.id.idCkJJim, R.id.idCkSortList, R.id.idCkOnlyWiFi}) {
			view(settings, id).performClick();
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.id_wifi_msgbox_ok).performClick(); // Wi-Fi only off: confirm
		((Spinner) view(settings, R.id.idListViewCount)).setSelection(2); // 300
		idle();

		// a new process: NetFileApp.onCreate reads every choice back
		NetFileApp.onlyWifi = NetFileApp.autoDown = NetFileApp.multiDown = NetFileApp.downAlarm = true;
		NetFileApp.notificationsEnabled = NetFileApp.jjimNotification = NetFileApp.sortList = true;
		NetFileApp.subtitleFirst = NetFileApp.useExternalPlayer = false;
		NetFileApp.listViewCount = 0;
		RuntimeEnvironment.getApplication().onCreate();
		// listViewCount reads back 300, the spinner's index 2 chosen above.
		assertEquals("[false, false, false, false, false, true, true, false, false, 300]", java.util.Arrays.toString(new Object[] {
				NetFileApp.onlyWifi, NetFileApp.autoDown, NetFileApp.multiDown, NetFileApp.downAlarm,
				NetFileApp.notificationsEnabled, NetFileApp.subtitleFirst, NetFileApp.useExternalPlayer, NetFileApp.jjimNotification,
				NetFileApp.sortList, NetFileApp.listViewCount}));

		// The save-path button opens FileBrowserActivity.
		view(settings, R.id.idBtnSavePath).performClick();
		assertEquals(FileBrowserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Logout asks first; OK returns MainTabNew to the login page.
		view(settings, R.id.idSettingLogout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnExitOk).performClick();
		idle();
		assertLoginPage(main);
	}

	/** Job 4: the certified user's search page, and the page's calls into the app's JavaScript bridge. */
	@Test
	public void webSearchTabForCertifiedUser() {
		// tester is certified, so the search tab loads the search page with the id and app version
		// in its query.
		MainTabNew main = LoggedIn.login("tester", "test1234");
		tab(main, R.id.idP6_TabSearch);
		assertEquals("https://www.webdisk.example/m_app/search_list.jsp?user_id=tester&ver=2.2.2&showFriendButton=y",
				shadowOf(NetFileWebActivity.webView).getLastLoadedUrl());
		// The page's "Android" object, called here directly as the page's script would.
		NetFileWebActivity.JsBridge page = (NetFileWebActivity.JsBridge) shadowOf(NetFileWebActivity.webView).getJavascriptInterface("Android");

		String read = server.server.fileId("friend01", "공유자료/읽어보세요.txt");
		String png = server.server.fileId("friend01", "공유자료/그림/하늘.png");
		// The '?' in 하늘?.png comes out as '_' in the list below; a repeated id is refused, as are
		// the id "undefined" and a size like "12kb" that is not a plain number.
		assertTrue(page.AddDownlist(read, "읽어보세요.txt", "52"));
		assertTrue(page.AddDownlist(png, "하늘?.png", "1024"));
		assertFalse(page.AddDownlist(read, "읽어보세요.txt", "52")); // already queued
		assertFalse(page.AddDownlist("undefined", "x.txt", "1") || page.AddDownlist(read, "x.txt", "12kb"));
		NetFileApp.autoDown = false; // Settings: no auto download, the files only go into the list
		// With autoDown off, AppDownStart only adds the queued files to the download list and
		// leads to a guide dialog.
		assertTrue(page.AppDownStart());
		// Each pass moves the looper clock 10 ms.
		Wait.until("the guide to the download list", () -> { // its messages are posted with 10 ms delays
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			return ShadowDialog.getLatestDialog() instanceof NetFileWebActivity.GuideDialog;
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.btnGuidOk).performClick();
		// OK on the guide switches to the download tab at index 3, holding both files, and
		// GetDownListCount agrees.
		assertEquals(3, V2Fragment2.mainPager.getCurrentItem());
		assertEquals(2, V2Fragment2.downloadFragment.getItemCount());
		assertEquals("[읽어보세요.txt, 하늘_.png]", DownloadListFragment.downloadList.stream()
				.map(DownloadItem::getFileName).sorted().collect(Collectors.toList()).toString());
		assertEquals(2, page.GetDownListCount());

		// The message box and toast calls are run on the main looper, hence idle before each
		// check.
		page.AppMessageBox("검색 결과가 없습니다.");
		idle();
		assertEquals("검색 결과가 없습니다.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_msgbox_text)).getText().toString());
		page.AppToastMsg("찜 목록에 추가되었습니다.");
		idle();
		assertEquals("찜 목록에 추가되었습니다.", ShadowToast.getTextOfLatestToast());
		// MyfolderLogout returns to the login page.
		page.MyfolderLogout();
		idle();
		assertLoginPage(main);
	}

	/** Rules of the search tab: the page's alert on the activity, no page with an untrusted certificate, other sites outside the tab, a friend added from the page, the offline layout, back through its history. */
	@Test
	public void webTabRules() {
		MainTabNew main = LoggedIn.login("tester", "test1234");
		tab(main, R.id.idP6_TabSearch);
		WebView web = NetFileWebActivity.webView;
		boolean[] confirmed = {false};
		// The page's alert shows as an AlertDialog on the activity; its positive button confirms
		// the JsResult.
		shadowOf(web).getWebChromeClient().onJsAlert(web, web.getUrl(), "찜 하였습니다.", new JsResult(r -> confirmed[0] = true));
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(confirmed[0]);

		StringBuilder answer = new StringBuilder(); // a page whose certificate is not trusted is not opened
		// Even the dialog's positive button leads the handler to cancel, not proceed.
		shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
			@Override public void proceed() { answer.append("proceed"); }
			@Override public void cancel() { answer.append("cancel"); }
		}, null);
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("cancel", answer.toString());
		// a link to another site opens in the screen without the bridge; the service's pages stay in the tab
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.webdisk.example/m_app/search_detail.jsp"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.org/"));
		// The other site's address reaches the started activity in its URL extra.
		assertEquals("https://www.example.org/", shadowOf(main).getNextStartedActivity().getStringExtra("URL"));

		NetFileWebActivity.JsBridge page = (NetFileWebActivity.JsBridge) shadowOf(web).getJavascriptInterface("Android");
		// AppMessageBox_AddFriend asks first; OK hands the id back to the page by loading a
		// javascript: URL that calls callAjaxAddUser.
		page.AppMessageBox_AddFriend("friend02");
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.id_msgbox2_ok).performClick();
		idle();
		assertEquals("javascript:callAjaxAddUser('friend02')", shadowOf(web).getLastLoadedUrl());

		// With both networks down, InterNetCheck shows the offline layout after a short posted
		// delay; once they are up, the retry view hides it and reloads the search page.
		network(main, NetworkInfo.State.DISCONNECTED);
		page.InterNetCheck();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertEquals(View.VISIBLE, view(V2Fragment2.webActivity, R.id.idSch_Layout_etc).getVisibility());
		network(main, NetworkInfo.State.CONNECTED);
		view(V2Fragment2.webActivity, R.id.idSch_Wifi_etc).performClick();
		assertEquals(View.GONE, view(V2Fragment2.webActivity, R.id.idSch_Layout_etc).getVisibility());
		String search = shadowOf(web).getLastLoadedUrl();
		assertTrue(search.contains("search_list.jsp"));

		// The history is built by hand: the search page, then the certification site.
		shadowOf(web).pushEntryToHistory(search);
		shadowOf(web).pushEntryToHistory("https://ipin.ok-name.co.kr/CommonSvl"); // the page went on to the certification site
		back(main); // the certification page starts over, the tab stays
		// Back from the certification site loads the certification page again instead of going
		// back, and the tab stays at index 1.
		assertEquals("https://www.fileshare.example/m_app/adult_certi.jsp?user_id=tester", shadowOf(web).getLastLoadedUrl());
		assertEquals(1, V2Fragment2.mainPager.getCurrentItem());
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory("https://www.webdisk.example/m_app/search_detail.jsp");
		back(main);
		// From an ordinary page back calls goBack once and stays on the tab.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(1, V2Fragment2.mainPager.getCurrentItem());
	}

	/** Job 5 (and job 4 for an uncertified user): the certification dialog opens the page in EtcWebviewActivity; the search tab shows the guide. */
	@Test
	public void uncertifiedUserGetsCertification() {
		// junior is not certified, so login shows AdultCertiDialog.
		MainTabNew main = LoggedIn.login("junior", "junior1234");
		Dialog certify = ShadowDialog.getLatestDialog();
		assertTrue(certify instanceof AdultCertiDialog && certify.isShowing());
		// OK starts EtcWebviewActivity with the certification page in its URL extra; built from
		// that intent, the activity loads exactly that address.
		certify.findViewById(R.id.btnAdultOk).performClick();
		idle();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(EtcWebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("https://www.appserver.example/m_app/adult_certi.jsp?user_id=junior", page.getStringExtra("URL"));
		EtcWebviewActivity web = Robolectric.buildActivity(EtcWebviewActivity.class, page).setup().get();
		assertEquals(page.getStringExtra("URL"), shadowOf(web.webView).getLastLoadedUrl());

		// For an uncertified user the web view is hidden and the guide shown; clicking the guide
		// goes to settings at index 5, where the certification button is visible.
		tab(main, R.id.idP6_TabSearch);
		TextView guide = view(V2Fragment2.webActivity, R.id.idSch_Text);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertTrue(guide.getText().toString().startsWith("성인 인증이 필요합니다."));
		assertEquals(View.GONE, NetFileWebActivity.webView.getVisibility());
		guide.performClick();
		assertEquals(5, V2Fragment2.mainPager.getCurrentItem()); // to the settings and its certification button
		assertEquals(View.VISIBLE, view(V2Fragment2.settingActivity, R.id.idAdultCerti).getVisibility());
	}

	/**
	 * A PackageInfo with only a package name, enough for the shadow package manager to count it as
	 * installed.
	 */
	static PackageInfo pkg(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		return info;
	}

	/**
	 * Takes the next for-result start and checks it is a delete request whose data is "package:"
	 * plus the name.
	 */
	static IntentForResult deleteRequest(Activity a, String pkg) {
		IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_DELETE, request.intent.getAction());
		assertEquals("package:" + pkg, request.intent.getDataString());
		return request;
	}

	/** Job 6: AppDeleteActivity (manifest only) asks to remove each old app in turn, then opens MainTabNew. */
	@Test
	public void appDeleteRemovesOldAppsThenOpensMain() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		app.getPackageManager().getActivityInfo(new ComponentName(app, AppDeleteActivity.class), 0); // in the manifest
		// Two old packages, so the guide counts 2 and two delete requests follow, in this order.
		shadowOf(app.getPackageManager()).installPackage(pkg("com.NetFileMob"));
		shadowOf(app.getPackageManager()).installPackage(pkg("app.android.netfile"));

		Activity delete = Robolectric.buildActivity(AppDeleteActivity.class).setup().get();
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) guide.findViewById(android.R.id.message)).getText().toString().startsWith("[설치된 앱 : 2]"));
		((android.app.AlertDialog) guide).getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		IntentForResult first = deleteRequest(delete, "com.NetFileMob");

		// The package is removed before the OK result, as an accepted uninstall would leave it.
		shadowOf(app.getPackageManager()).deletePackage("com.NetFileMob");
		shadowOf(delete).receiveResult(first.intent, Activity.RESULT_OK, null);
		idle();
		IntentForResult second = deleteRequest(delete, "app.android.netfile");

		shadowOf(delete).receiveResult(second.intent, Activity.RESULT_CANCELED, null); // the user declined: asked again
		idle();
		second = deleteRequest(delete, "app.android.netfile");
		shadowOf(app.getPackageManager()).deletePackage("app.android.netfile");
		shadowOf(delete).receiveResult(second.intent, Activity.RESULT_OK, null);
		idle();
		// Once neither package is installed, MainTabNew starts and the activity finishes.
		assertEquals(MainTabNew.class.getName(), shadowOf(delete).getNextStartedActivity().getComponent().getClassName());
		assertTrue(delete.isFinishing());

		// none installed: MainTabNew at once
		Activity none = Robolectric.buildActivity(AppDeleteActivity.class).setup().get();
		idle();
		assertEquals(MainTabNew.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
	}
}
