/*
 * Drives the app's download list end to end under Robolectric against a stub server: files are
 * picked in My Folder, a friend's share or the web bridge, downloaded by the service's worker
 * threads, then compared byte for byte with the server's copies. The helpers run in a fixed order:
 * login, then addFromMyFolder, addFromFriend or add, then startStop, and waitForEnd before any
 * file or row is checked. serve hands started-service intents to one ServiceController, and
 * waitFor polls while it delivers them and advances the main looper. Static state
 * (FDownloadService.workers, NetFileApp flags, DownloadListFragment.downloadList and the stored
 * list database) is shared across tests, so setUp and tearDown reset it.
 */
package com.belneTra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adapter.ItemDragCallback;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.download.DownloadItem;
import app.download.DownloadState;
import app.download.DownloadThread;
import app.download.FileEntry;
import app.filelist.SessionInfo;
import app.util.FileNetUtils;
import com.belneTra.download.TextProgressBar;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import netfile.client.FriendItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import testsupport.LoggedIn;
import testsupport.StubServerRule;
import testsupport.Wait;

/** Issue 7: the download list, its service and its workers, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

	/**
	 * The rule's server holds the files that onServer reads and bigFile writes under dataDir/home,
	 * and it answers the coin and file-id calls the tests make.
	 */
	@Rule
	public StubServerRule stub = new StubServerRule();

	/**
	 * Built by serve from the first started-service intent and then reused, so every later command
	 * reaches the same service instance rather than a new one.
	 */
	private ServiceController<FDownloadService> service;
	/**
	 * Files that bigFile writes into the server's data folder; tearDown deletes them so that tens
	 * of MiB don't stay behind for later tests.
	 */
	private final List<Path> bigFiles = new ArrayList<>();

	/** The device is on Wi-Fi; no workers are left from another test. */
	@Before
	public void setUp() {
		// Only one Wi-Fi info is made, and it is registered both for TYPE_WIFI and as the active
		// network, so a check by type and a check of the active network both see a connected
		// Wi-Fi.
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		// Both of these are static and outlive a test in the same JVM; without the reset,
		// waitForEnd could wait on threads left from an earlier test.
		FDownloadService.workers = new ArrayList<>();
		NetFileApp.downloadPercent = 0;
	}

	@After
	public void tearDown() throws Exception {
		// Clearing the flag and setting stopped on each worker lets a transfer that is still
		// running end, instead of writing into the next test.
		NetFileApp.downloadRunning = false;
		for (DownloadThread w : FDownloadService.workers) {
			w.stopped = true;
		}
		LoggedIn.logout();
		// the stored list would otherwise come back in the next test of this class
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("download_list.db"), null);
		// A null where clause deletes every row of the table.
		db.delete("download_list", null, null);
		db.close();
		for (Path p : bigFiles) {
			// deleteIfExists does not fail when a file is already gone.
			Files.deleteIfExists(p);
		}
	}

	// ---- driving the app ----

	/** Delivers the commands the app sent to FDownloadService, as the system would. */
	private void serve() {
		Intent intent;
		// Each call pops the next intent the app started, in order, until none is left, so several
		// queued commands are all delivered in one call.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (service == null) {
				// create runs only once, for the first intent; later intents reuse the same
				// controller.
				service = Robolectric.buildService(FDownloadService.class, intent).create();
			}
			// Each intent is delivered with flags 0 and start id 1.
			service.withIntent(intent).startCommand(0, 1);
		}
	}

	/** Wait.until, delivering service commands; the looper's clock moves on with the real one, so delayed messages come. */
	private void waitFor(String what, BooleanSupplier cond) {
		// On each poll, pending service commands are delivered first and the looper then moves 50
		// ms, so Handler messages posted with a delay can fire before cond is checked.
		Wait.until(what, () -> {
			serve();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return cond.getAsBoolean();
		});
	}

	/** Logs in; autoDown false turns the auto-down setting off in Settings, so that only the start button starts a run. */
	private static MainTabNew login(boolean autoDown) {
		MainTabNew main = LoggedIn.login("tester", "test1234");
		if (!autoDown) {
			// The click toggles the check box, so it turns auto-down off only because the box is
			// checked after login.
			main.findViewById(R.id.idCkAutoDown).performClick();
		}
		return main;
	}

	/**
	 * Returns the position of the first item whose name matches, or -1 when none does, for example
	 * on an empty adapter. An item that is neither SessionInfo nor FriendItem is cast to
	 * FileEntry. A FriendItem also matches on its friend id.
	 */
	private static int row(ListAdapter adapter, String name) {
		for (int i = 0; i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			String n = o instanceof SessionInfo ? ((SessionInfo) o).getName()
					: o instanceof FriendItem ? ((FriendItem) o).getName() : ((FileEntry) o).getDisplayName();
			if (name.equals(n) || o instanceof FriendItem && name.equals(((FriendItem) o).getFriendId())) {
				return i;
			}
		}
		return -1;
	}

	/** In My Folder: from the top, opens a folder, checks the files and presses the download button. */
	private void addFromMyFolder(MainTabNew main, String folder, String... names) {
		ListView list = main.findViewById(R.id.myFolderlist);
		// The folder is looked for in the current listing first, and the top is opened only when
		// it is missing.
		if (row(list.getAdapter(), folder) < 0) {
			main.findViewById(R.id.btnFolderTop).performClick();
			Wait.until("My Folder's top", () -> row(list.getAdapter(), folder) >= 0);
		}
		// onItemClick is called with the position directly, so the folder row has to be present by
		// this point.
		MyfolderActivity.instance.onItemClick(row(list.getAdapter(), folder));
		// The wait covers only the first name; the other names must appear in the same listing.
		Wait.until(folder, () -> row(list.getAdapter(), names[0]) >= 0);
		for (String n : names) {
			// Each call toggles a row's check, so a name passed twice would end up unchecked.
			MyfolderActivity.instance.onCheckClick(row(list.getAdapter(), n));
		}
		press(main.findViewById(R.id.btnDownload), names);
	}

	/** In the friends tab: opens a friend's shared folder, taps the files and presses the download button. */
	private void addFromFriend(MainTabNew main, String friend, String folder, String... names) {
		ListView friends = main.findViewById(R.id.idFriendlist);
		// The group row "그룹/친구" must show up and be opened before the friend's own row can be
		// found.
		Wait.until("the friend list", () -> row(friends.getAdapter(), "그룹/친구") >= 0);
		friends.performItemClick(null, row(friends.getAdapter(), "그룹/친구"), 0);
		Wait.until("the group", () -> row(friends.getAdapter(), friend) >= 0);
		friends.performItemClick(null, row(friends.getAdapter(), friend), 0);
		ListView files = main.findViewById(R.id.idFriendFilelist);
		Wait.until(friend + "'s folders", () -> row(files.getAdapter(), folder) >= 0);
		files.performItemClick(null, row(files.getAdapter(), folder), 0);
		Wait.until(folder, () -> row(files.getAdapter(), names[0]) >= 0);
		for (String n : names) {
			// Positions are looked up again for each name, so a listing that shifts between taps
			// still hits the right row.
			files.performItemClick(null, row(files.getAdapter(), n), 0);
		}
		press(main.findViewById(R.id.idFriendFileDownload), names);
	}

	/** Presses a download button and waits for the rows and the guide dialog that ends the adding; closes it. */
	private void press(View downloadButton, String... names) {
		downloadButton.performClick();
		// waitFor rather than Wait.until, so that service commands and posted messages are
		// delivered while the rows are being added.
		waitFor("the new rows", () -> {
			for (String n : names) {
				if (item(n) == null) {
					return false;
				}
			}
			// Adding counts as finished only when every named row exists and a dialog with
			// btnGuidOk is showing.
			return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.btnGuidOk) != null);
		});
		// Every dialog shown so far is dismissed, not only the guide, so dialogs left over from
		// adding don't get in the way of what the tests open next.
		ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
	}

	/** The download tab's start/stop button. */
	private void startStop() {
		// The same button both starts and pauses a run; serve is called right away so the start
		// command reaches the service.
		DownloadListFragment.instance.getView().findViewById(R.id.idDownStop).performClick();
		serve();
	}

	private void waitForEnd() {
		// Both are needed: the running flag can drop while a worker thread is still alive and
		// writing its file.
		waitFor("the end of the run", () -> !NetFileApp.downloadRunning && FDownloadService.workers.stream().noneMatch(Thread::isAlive));
	}

	private static DownloadItem item(String name) {
		// Works on a copy, because workers can change the list during the loop. Returns the first
		// item with that file name, or null.
		for (DownloadItem i : new ArrayList<>(DownloadListFragment.downloadList)) {
			if (i.getFileName().equals(name)) {
				return i;
			}
		}
		return null;
	}

	/** The rows of the download list as shown: "name state", "[x]" in front when its check box shows checked. */
	private static List<String> rows() {
		RecyclerView rv = DownloadListFragment.instance.downloadRecyclerView;
		// The view is measured and laid out at 1080 by 4000 pixels so the adapter binds a view
		// holder for each row; the list has to fit in that height.
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, 4000);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
			View v = rv.findViewHolderForAdapterPosition(i).itemView;
			CheckBox check = v.findViewById(R.id.idDownItemCheck);
			// For example "[x]안내.txt 완료" for a visible checked box, and "안내.txt 완료" when the box
			// is hidden even if it is checked.
			rows.add((check.getVisibility() == View.VISIBLE && check.isChecked() ? "[x]" : "")
					+ ((TextView) v.findViewById(R.id.idDownItemName)).getText() + " "
					+ ((TextView) v.findViewById(R.id.idDownItemState)).getText());
		}
		return rows;
	}

	private byte[] onServer(String path) throws Exception {
		// The path is relative to the server's home folder, for example "tester/문서/안내.txt".
		return Files.readAllBytes(stub.dataDir.resolve("home").resolve(path));
	}

	private static File saved(String name) {
		// savePath is read at each call, so a change to it during the test takes effect.
		return new File(NetFileApp.savePath, name);
	}

	/** Makes a file of the web disk big enough (mb MiB) for a transfer to be caught in the middle. */
	private void bigFile(String path, int mb) throws Exception {
		// mb << 20 multiplies by 1,048,576, so 32 gives 33,554,432 bytes.
		byte[] data = new byte[mb << 20];
		// The seed is mb, so a file of a given size has the same contents on every run.
		new Random(mb).nextBytes(data);
		Path p = stub.dataDir.resolve("home").resolve(path);
		Files.write(p, data);
		bigFiles.add(p);
	}

	/** The app's sockets to the server's port 13000 (hex 32C8) that it has not closed: established or closed by the server only. */
	private static long connections() {
		long n = 0;
		// Both the IPv4 and the IPv6 tables are read, since the connection may be listed in
		// either.
		for (String table : new String[] {"/proc/net/tcp", "/proc/net/tcp6"}) {
			try {
				for (String line : Files.readAllLines(Path.of(table))) {
					// Per line, f[2] is the remote address as hex IP:port and f[3] is the state in
					// hex. On the header line f[2] is the column title, so the header is never
					// counted.
					String[] f = line.trim().split("\\s+");
					// State 01 is established and 08 is close-wait.
					n += f[2].endsWith(":32C8") && (f[3].equals("01") || f[3].equals("08")) ? 1 : 0;
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return n;
	}

	private static Notification notification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification the app posts under id 1.
		return shadowOf(nm).getNotification(1);
	}

	// ---- the jobs ----

	@Test
	public void filesFromMyFolderAndAFriendLandInTheSaveFolder() throws Exception {
		// With auto-down off, the run starts only at startStop, after all three files are in the
		// list.
		MainTabNew main = login(false);
		addFromMyFolder(main, "문서", "안내.txt", "보고서.pdf");
		addFromFriend(main, "friend01", "공유자료", "읽어보세요.txt");
		startStop();
		waitForEnd();
		assertArrayEquals(onServer("tester/문서/안내.txt"), Files.readAllBytes(saved("안내.txt").toPath()));
		assertArrayEquals(onServer("tester/문서/보고서.pdf"), Files.readAllBytes(saved("보고서.pdf").toPath()));
		assertArrayEquals(onServer("friend01/공유자료/읽어보세요.txt"), Files.readAllBytes(saved("읽어보세요.txt").toPath()));
		// The whole row list is compared, so both the states and the order of the rows are
		// checked.
		assertEquals(List.of("보고서.pdf 완료", "안내.txt 완료", "읽어보세요.txt 완료"), rows());
		assertEquals("다운로드 완료", notification().extras.getString(Notification.EXTRA_TEXT));
		assertEquals(100, notification().extras.getInt(Notification.EXTRA_PROGRESS));
		ListView storage = V2Fragment2.storageActivity.getView().findViewById(R.id.idFileList);
		// The friend's file also shows up in the storage tab's list.
		assertTrue(row(storage.getAdapter(), "읽어보세요.txt") >= 0);

		// a phone without Wi-Fi hardware: with Wi-Fi-only downloads on no download may start, and the radio counts as off
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		NetFileApp.onlyWifi = true;
		assertFalse(DownloadListFragment.instance.canDownload());
		// Removing the Wi-Fi system service means the Wi-Fi manager can no longer be obtained.
		Shadow.<ShadowContextImpl>extract(RuntimeEnvironment.getApplication().getBaseContext()).removeSystemService(Context.WIFI_SERVICE);
		assertFalse(FileNetUtils.isWifiEnabled(NetFileApp.appContext));
	}

	@Test
	public void aPausedFileResumesFromItsPartialLength() throws Exception {
		// 32 MiB is enough that the pause lands in the middle of the transfer.
		bigFile("tester/압축파일/만화.zip", 32);
		MainTabNew main = login(false);
		addFromMyFolder(main, "압축파일", "만화.zip");
		startStop();
		DownloadItem zip = item("만화.zip");
		// Waiting for DOWN_ING together with a nonzero session byte count makes sure bytes have
		// arrived before the pause.
		waitFor("the first bytes", () -> zip.getState() == DownloadState.DOWN_ING && zip.getSessionBytes() > 0);
		assertTrue(notification().extras.getString(Notification.EXTRA_TEXT).startsWith("남은시간"));
		startStop();
		// The pause waits only for the workers to die, not for downloadRunning.
		waitFor("the pause", () -> FDownloadService.workers.stream().noneMatch(Thread::isAlive));
		long partial = saved("만화.zip").length();
		// A length strictly between 0 and the total size shows that the transfer stopped in the
		// middle of the file.
		assertTrue(partial > 0 && partial < zip.getTotalSize());
		assertEquals(List.of("만화.zip 대기중"), rows());
		startStop();
		waitForEnd();
		// The resumed file has to match the server's byte for byte, so the second part must join
		// the partial first part exactly.
		assertArrayEquals(onServer("tester/압축파일/만화.zip"), Files.readAllBytes(saved("만화.zip").toPath()));
	}

	@Test
	public void aPaidFileWithoutCoinsAndADeletedFileEndInTheirErrors() throws Exception {
		MainTabNew main = login(false);
		// The row is added first, so it points to a file that is deleted on the server before the
		// run starts.
		addFromMyFolder(main, "문서", "안내.txt");
		// 안내.txt goes to the trash on the server through My Folder's delete
		ListView list = main.findViewById(R.id.myFolderlist);
		MyfolderActivity.instance.onCheckClick(row(list.getAdapter(), "안내.txt"));
		MyfolderActivity.instance.deleteSelected(0);
		// The confirm button of the delete dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.idbtnDelFile).performClick();
		Wait.until("the delete", () -> row(list.getAdapter(), "안내.txt") < 0);
		addFromFriend(main, "friend01", "공유자료", "유료강의.pdf");
		startStop();
		waitForEnd();
		// No coins are granted in this test, which is why the paid file ends in 코인부족.
		assertEquals(List.of("안내.txt 삭제된파일", "유료강의.pdf 코인부족"), rows());
		assertFalse(saved("유료강의.pdf").exists());
	}

	@Test
	public void aWebSearchItemDownloadsThroughChkurl() throws Exception {
		MainTabNew main = login(true);
		WebView web = V2Fragment2.webActivity.getView().findViewById(R.id.idSch_web);
		NetFileWebActivity.JsBridge bridge = (NetFileWebActivity.JsBridge) shadowOf(web).getJavascriptInterface("Android");
		String size = String.valueOf(onServer("tester/사진/노을.png").length);
		// The size is passed as a string taken from the server's file length; true means the
		// bridge accepted the item.
		assertTrue(bridge.AddDownlist(stub.server.fileId("tester", "사진/노을.png"), "노을.png", size));
		bridge.AppDownStart();
		// Auto-down is on here, so AppDownStart alone has to start the run.
		waitFor("the run of the web item", () -> item("노을.png") != null && NetFileApp.downloadRunning);
		assertEquals("0", item("노을.png").getTypeCode());
		waitForEnd();
		assertEquals(List.of("노을.png 완료"), rows());
		assertArrayEquals(onServer("tester/사진/노을.png"), Files.readAllBytes(saved("노을.png").toPath()));
	}

	@Test
	public void theListsOwnActionsAndItsOrderAfterARestart() throws Exception {
		MainTabNew main = login(false);
		// In this run 유료강의.pdf ends in 코인부족 and 안내.txt completes, which gives the list one stopped
		// row and one completed row.
		addFromMyFolder(main, "찜한파일(2)", "유료강의.pdf");
		addFromMyFolder(main, "문서", "안내.txt");
		startStop();
		waitForEnd();
		// These three are added after the run has ended, so they stay 대기중.
		addFromMyFolder(main, "문서", "readme.txt", "보고서.pdf", "옛날문서.txt");
		View tab = DownloadListFragment.instance.getView();

		tab.findViewById(R.id.idListSel).performClick();
		assertTrue(rows().stream().allMatch(r -> r.startsWith("[x]")));
		tab.findViewById(R.id.idListUnSel).performClick();
		assertTrue(rows().stream().noneMatch(r -> r.startsWith("[x]")));

		// Position 2 must be readme.txt, since the wait below is for that row to go away.
		DownloadListFragment.instance.onItemClick(2);
		tab.findViewById(R.id.idListDel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.idbtnDelFile).performClick();
		Wait.until("the delete", () -> item("readme.txt") == null);

		// Clearing the selection first makes row 1 the only item chosen for the rename.
		tab.findViewById(R.id.idListUnSel).performClick();
		DownloadListFragment.instance.onItemClick(1);
		tab.findViewById(R.id.idListRename).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.idRenameEdit)).setText("새안내");
		rename.findViewById(R.id.idbtnRenameOK).performClick();
		// The rename keeps the .txt extension and also renames the file already on disk.
		assertTrue(saved("새안내.txt").exists());
		assertFalse(saved("안내.txt").exists());
		tab.findViewById(R.id.idListUnSel).performClick();
		assertEquals(List.of("유료강의.pdf 코인부족", "새안내.txt 완료", "보고서.pdf 대기중", "옛날문서.txt 대기중"), rows());

		tab.findViewById(R.id.idDownMore).performClick();
		// Clear-completed removes 새안내.txt; clear-stopped then removes the 코인부족 row, leaving only
		// the waiting rows.
		ShadowDialog.getLatestDialog().findViewById(R.id.idMenuClearCompleted).performClick();
		tab.findViewById(R.id.idDownMore).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.idMenuClearStopped).performClick();
		assertEquals(List.of("보고서.pdf 대기중", "옛날문서.txt 대기중"), rows());

		// a drag of the last row's handle onto the first row, as ItemTouchHelper reports it
		RecyclerView rv = DownloadListFragment.instance.downloadRecyclerView;
		ItemDragCallback drag = new ItemDragCallback(DownloadListFragment.instance.downloadAdapter);
		// Moving position 1 onto 0 and then calling clearView copies the two calls ItemTouchHelper
		// makes for a drag.
		drag.onMove(rv, rv.findViewHolderForAdapterPosition(1), rv.findViewHolderForAdapterPosition(0));
		drag.clearView(rv, rv.findViewHolderForAdapterPosition(0));
		// Running the looper's posted work starts the step that stores the new order.
		shadowOf(Looper.getMainLooper()).idle();
		// The test goes on only once NetFileApp.noLoadingView is set.
		Wait.until("the order to be stored", () -> NetFileApp.noLoadingView);
		assertEquals(List.of("옛날문서.txt 대기중", "보고서.pdf 대기중"), rows());

		// the app starts again
		LoggedIn.logout();
		// A new login loads the list from the database again, so the dragged order must have been
		// stored.
		main = LoggedIn.login("tester", "test1234");
		Wait.until("the stored list", () -> DownloadListFragment.downloadList.size() == 2);
		assertEquals(List.of("옛날문서.txt 대기중", "보고서.pdf 대기중"), rows());
	}

	@Test
	public void withMultiDownloadTwoFilesComeAtOnceOnTwoWorkers() throws Exception {
		bigFile("tester/압축파일/만화.zip", 32);
		bigFile("tester/압축파일/문서모음.zip", 24);
		assertTrue(NetFileApp.multiDown); // the multi-download setting is on by default
		MainTabNew main = login(true);
		addFromMyFolder(main, "압축파일", "만화.zip", "문서모음.zip");
		DownloadItem a = item("만화.zip"), b = item("문서모음.zip");
		// Both rows must be DOWN_ING at the same moment, which shows the two transfers overlap.
		waitFor("both transfers at once", () -> a.getState() == DownloadState.DOWN_ING && b.getState() == DownloadState.DOWN_ING);
		// A sum of 3 rules out both rows sharing worker 1, which would give 2.
		assertEquals(3, a.getWorkerIndex() + b.getWorkerIndex()); // workers 1 and 2
		waitForEnd();
		assertArrayEquals(onServer("tester/압축파일/만화.zip"), Files.readAllBytes(saved("만화.zip").toPath()));
		assertArrayEquals(onServer("tester/압축파일/문서모음.zip"), Files.readAllBytes(saved("문서모음.zip").toPath()));
	}

	// ---- the rules these rest on ----

	@Test
	public void theServerRefusesAPaidFileThatTheCoinsLeftDoNotCoverAndOneWorkerServesAllWhenMultiDownloadIsOff() throws Exception {
		// 50 coins pass the app's own check for each file (30 and 50), but not for both
		stub.server.grantCoins("tester", 50);
		MainTabNew main = login(true);
		// The click toggles multi-download from its default on to off.
		main.findViewById(R.id.idCkMultiDown).performClick();
		// The count before any transfer; the check after the run allows no more sockets than this.
		long open = connections();
		addFromFriend(main, "friend01", "공유자료", "읽어보세요.txt", "유료강의.pdf", "유료사진모음.zip");
		waitFor("the run", () -> NetFileApp.downloadRunning);
		waitForEnd();
		// a worker closes each file's connections when that file ends, whether it came or was refused
		assertTrue(connections() <= open);
		assertEquals(List.of("유료강의.pdf 완료", "유료사진모음.zip 코인부족", "읽어보세요.txt 완료"), rows());
		assertArrayEquals(onServer("friend01/공유자료/유료강의.pdf"), Files.readAllBytes(saved("유료강의.pdf").toPath()));
		assertFalse(saved("유료사진모음.zip").exists());
		// 50 minus the 30 charged for 유료강의.pdf leaves 20, so the refused 50-coin file cost
		// nothing.
		assertEquals(20, stub.server.coins("tester"));
		// With multi-download off, both files that came were fetched by worker 1.
		assertEquals(1, item("유료강의.pdf").getWorkerIndex());
		assertEquals(1, item("읽어보세요.txt").getWorkerIndex());
	}

	@Test
	public void theWebBridgeRefusesBadSizesAndChkurlErrorsEndTheRun() throws Exception {
		MainTabNew main = login(true);
		WebView web = V2Fragment2.webActivity.getView().findViewById(R.id.idSch_web);
		NetFileWebActivity.JsBridge bridge = (NetFileWebActivity.JsBridge) shadowOf(web).getJavascriptInterface("Android");
		// A size of "undefined" is refused, and the item is not added.
		assertFalse(bridge.AddDownlist(stub.server.fileId("tester", "문서/readme.txt"), "readme.txt", "undefined"));
		assertTrue(bridge.AddDownlist(stub.server.fileId("tester", "문서/저작권차단.txt"), "저작권차단.txt", "10"));
		assertTrue(bridge.AddDownlist(stub.server.fileId("friend01", "공유자료/유료사진모음.zip"), "유료사진모음.zip", "10"));
		bridge.AppDownStart();
		// Only the two accepted items make up the list; the run ends with each in its own error
		// state.
		waitFor("the run", () -> DownloadListFragment.downloadList.size() == 2 && NetFileApp.downloadRunning);
		waitForEnd();
		assertEquals(List.of("저작권차단.txt 차단", "유료사진모음.zip 정액제만료"), rows());
	}

	// ---- names, folders and the progress bar ----

	/** Adds a file to the download list through the call My Folder's download button makes, into the save folder given; the rows follow as at the list's next refresh (4006). */
	private static boolean add(String id, String name, String saveDir) {
		// Returns false when the list refuses the item; the size is "10" and the save folder is
		// the one passed in.
		boolean added = DownloadListFragment.instance.addDownloadItem(NetFileApp.loginId, id, name, "10", "N", "", "", saveDir, "", "0", true, 0, "");
		// The adapter is given the list at once, so rows sees the new row without waiting for a
		// refresh.
		DownloadListFragment.instance.downloadAdapter.updateList(DownloadListFragment.downloadList);
		return added;
	}

	/** Where each item of the download list writes its file, in list order. */
	private static List<String> paths() {
		List<String> paths = new ArrayList<>();
		for (DownloadItem i : new ArrayList<DownloadItem>(DownloadListFragment.downloadList)) {
			// Each path is built as the save folder, then "/", then the file name.
			paths.add(i.getSaveDir() + "/" + i.getFileName());
		}
		return paths;
	}

	@Test
	public void sameNamedFilesWithNoFolderGetNumberedNamesInTheDefaultFolderThatLastAfterARestart() {
		login(false);
		for (String id : List.of("9001", "9002", "9003")) {
			// Each id is a separate file with the same name and no folder, so all three go to the
			// default folder.
			assertTrue(add(id, "같은이름.txt", ""));
		}
		String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FileboxM";
		// The number goes before the extension: the second copy becomes 같은이름(1).txt and the third
		// 같은이름(2).txt.
		List<String> paths = List.of(folder + "/같은이름.txt", folder + "/같은이름(1).txt", folder + "/같은이름(2).txt");
		assertEquals(paths, paths());
		// the app starts again and reads the stored list
		LoggedIn.logout();
		LoggedIn.login("tester", "test1234");
		Wait.until("the stored list", () -> DownloadListFragment.downloadList.size() == 3);
		// The numbered names are stored, so after the reload the paths come back the same rather
		// than being numbered again.
		assertEquals(paths, paths());
	}

	@Test
	public void anItemWhoseSaveFolderIsNotMadeYetIsRenamed() {
		login(false);
		// The subfolder 새폴더 is never created before the rename.
		assertTrue(add("9001", "안내.txt", NetFileApp.savePath + "/새폴더"));
		View tab = DownloadListFragment.instance.getView();
		tab.findViewById(R.id.idListUnSel).performClick();
		DownloadListFragment.instance.onItemClick(0);
		tab.findViewById(R.id.idListRename).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.idRenameEdit)).setText("새안내");
		rename.findViewById(R.id.idbtnRenameOK).performClick();
		tab.findViewById(R.id.idListUnSel).performClick();
		// The row shows the new name with its extension kept, even though its folder doesn't
		// exist.
		assertEquals(List.of("새안내.txt 대기중"), rows());
	}

	@Test
	public void aRowsProgressBarRedrawsForNewTextAndDrawsItInTheColorSet() {
		login(false);
		assertTrue(add("9001", "안내.txt", NetFileApp.savePath));
		// rows lays out the list, which is needed before the row's view holder can be looked up.
		rows(); // lays the rows out
		TextProgressBar bar = DownloadListFragment.instance.downloadRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.idDownItemProgress);
		// The flag is cleared first, so the check below sees only the invalidation caused by
		// setText.
		shadowOf(bar).clearWasInvalidated();
		bar.setText("40%");
		assertTrue(shadowOf(bar).wasInvalidated());
		bar.setTextColor(Color.RED);
		List<Integer> colors = new ArrayList<>();
		// This Canvas records the paint color of every drawText call in draw order, so the two
		// colors can be checked.
		bar.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				colors.add(paint.getColor());
			}
		});
		// white over the filled side, the color set over the rest
		assertEquals(List.of(Color.WHITE, Color.RED), colors);
	}
}
