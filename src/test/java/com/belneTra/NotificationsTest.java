/*
 * Checks the app's notifications under Robolectric: a push handled by NetfileFCMService, download
 * progress sent as Messages to app.notificationHandler, the head-up notice when the same id logs
 * in elsewhere, and the restart broadcast. setUp sets the static NetFileApp.loggedIn and
 * notificationsEnabled flags to true before each test, and some tests change them to reach other
 * cases. posted is the shadow of the notification manager, and the tests read each notice from it
 * by id. The duplicate-login test opens a second socket to the stub server and sends login packets
 * built with PacketBuffers.
 */
package com.belneTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import com.google.firebase.messaging.RemoteMessage;
import android.view.View;
import androidx.test.platform.app.InstrumentationRegistry;
import app.filelist.PacketBuffers;
import app.util.FileNetUtils;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import testsupport.LoggedIn;
import testsupport.StubServerRule;
import testsupport.Wait;

/** Issue 9: push messages, the download notification, the head-up notice and the service restart. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	NetFileApp app;
	NotificationManager manager;
	ShadowNotificationManager posted;

	@Before
	public void setUp() {
		app = (NetFileApp) RuntimeEnvironment.getApplication();
		manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		posted = shadowOf(manager);
		NetFileApp.loggedIn = true; // logged in
		NetFileApp.notificationsEnabled = true;
	}

	@After
	public void tearDown() {
		LoggedIn.logout();
	}

	static String text(Notification n, String key) {
		// String.valueOf turns a missing extra into the text "null", so a missing extra fails the
		// assertion instead of throwing.
		return String.valueOf(n.extras.getCharSequence(key));
	}

	/** Job 1: a push with TITLE, MSG and LINKURL becomes a link notification that opens MainTabNew with the link. */
	@Test
	public void pushMessagePostsLinkNotification() {
		// setupService creates the service and runs its onCreate before the message is handed
		// over.
		NetfileFCMService service = Robolectric.setupService(NetfileFCMService.class);
		service.onMessageReceived(new RemoteMessage.Builder("netfile@fcm.googleapis.com")
				.addData("TITLE", "새 이벤트").addData("MSG", "주말 무료 다운로드")
				.addData("LINKURL", "https://www.appserver.example/m_app/event.jsp").build());

		Notification n = posted.getAllNotifications().get(0); // the only one
		assertEquals("FCM_masagge", n.getChannelId());
		assertEquals("새 이벤트", text(n, Notification.EXTRA_TITLE));
		assertEquals("주말 무료 다운로드", text(n, Notification.EXTRA_TEXT));
		// The shadow PendingIntent returns the Intent it wraps, so its target and extras can be
		// checked without starting anything.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainTabNew.class.getName(), tap.getComponent().getClassName());
		assertEquals("https://www.appserver.example/m_app/event.jsp", tap.getStringExtra("LINKURL"));

		NetFileApp.showDownloadStartNotification(1, "넷파일 Lite", "넷파일 다운로드 실행중", "NetFile"); // its tap keeps its own marker
		tap = shadowOf(posted.getNotification(1).contentIntent).getSavedIntent();
		assertEquals("Notification", tap.getStringExtra("PARAM1"));
		assertNull(tap.getStringExtra("LINKURL"));
	}

	void progress(int what, int arg1) {
		// Queues a message with the given what and arg1, then runs the main looper, so the notice
		// is posted before the caller asserts.
		Message.obtain(app.notificationHandler, what, arg1, 0).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Job 2: progress (count, remaining time, percent), then "다운로드 완료"; nothing while the channel is off. */
	@Test
	public void downloadProgressNotification() {
		NetFileApp.transferCountText = "1/3"; // as DownloadListFragment sets them
		NetFileApp.remainingTime = "00:02:10";
		NetFileApp.downloadPercent = 40;
		progress(1002, 1); // DownloadThread.notifyProgress
		Notification n = posted.getNotification(1);
		assertEquals("NetFile Down Status", n.getChannelId());
		assertEquals("전송완료:1/3", text(n, Notification.EXTRA_TITLE));
		assertEquals("남은시간:00:02:10", text(n, Notification.EXTRA_TEXT));
		// The percent set in NetFileApp.downloadPercent shows up as the notice's progress value.
		assertEquals(40, n.extras.getInt(Notification.EXTRA_PROGRESS));

		NetFileApp.transferCountText = "3/3";
		NetFileApp.downloadPercent = 100;
		progress(1002, 999); // DownloadListFragment when the list is done
		n = posted.getNotification(1);
		assertEquals("전송완료:3/3", text(n, Notification.EXTRA_TITLE));
		// arg1 999 marks the end of the list: the text changes to the finished text while the
		// title keeps the count.
		assertEquals("다운로드 완료", text(n, Notification.EXTRA_TEXT));
		assertEquals(0, n.getTimeoutAfter()); // stays, while a progress notice left without update goes after 1 s

		manager.cancelAll(); // the user switches the channel off in the system settings
		manager.deleteNotificationChannel("NetFile Down Status");
		// The channel is recreated with IMPORTANCE_NONE under the same id, so the check below
		// counts both a progress update and a start notice.
		manager.createNotificationChannel(new NotificationChannel("NetFile Down Status", "x", NotificationManager.IMPORTANCE_NONE));
		progress(1002, 1);
		NetFileApp.showDownloadStartNotification(1, "넷파일 Lite", "넷파일 다운로드 실행중", "NetFile");
		assertEquals(0, posted.getAllNotifications().size());
	}

	/** The rules the progress notice rests on: paused, progress messages without progress, the app's switch, logged out. */
	@Test
	public void downloadNotificationStates() {
		NetFileApp.transferCountText = "2/5";
		NetFileApp.downloadPercent = 30;
		progress(1001, 0); // a worker stopped (pause or error)
		assertEquals("중지", text(posted.getNotification(1), Notification.EXTRA_TEXT));

		manager.cancelAll();
		progress(1002, 0); // worker index 0 / -1: no update
		progress(1002, -1);
		// cancelAll ran first, so an empty slot proves that the two messages posted nothing.
		assertNull(posted.getNotification(1));

		NetFileApp.notificationsEnabled = false; // Settings: download notification off
		progress(1002, 1);
		// With the app's own switch off, a valid progress message still posts nothing.
		assertNull(posted.getNotification(1));

		NetFileApp.notificationsEnabled = true;
		NetFileApp.loggedIn = false; // logged out (duplicate login)
		progress(1003, 0);
		// Code 1003 posts the logout text once loggedIn is false.
		assertEquals("로그아웃", text(posted.getNotification(1), Notification.EXTRA_TEXT));
	}

	/** Another device logs in with the same id: the client's 1999 "L" and 1002 packets on a connection of its own. */
	static Socket loginElsewhere(String id, String password) throws Exception {
		// Opens a second connection on loopback port 13000, apart from the app's own, so the
		// server sees another device.
		Socket socket = new Socket("127.0.0.1", 13000);
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		DataInputStream in = new DataInputStream(socket.getInputStream());
		// Each row holds the header code, the data field and the body text; the login body is the
		// password's sha256 followed by the two characters and the version text as written.
		String[][] packets = {{"1999", "", "L"}, {"1002", id, FileNetUtils.sha256(password) + "\u00bf\u00be1.0.0"}};
		for (String[] p : packets) {
			PacketBuffers packet = new PacketBuffers();
			// The body is encoded in MS949 and its byte count goes in nameBuf, since byte length
			// and character length can differ.
			byte[] body = p[2].getBytes("MS949");
			put(packet.header, p[0]);
			put(packet.dataBuf, p[1]);
			put(packet.nameBuf, Integer.toString(body.length));
			packet.writeFields(out);
			packet.writeText(out, p[2]);
			out.flush();
			// Reads the reply's fields and then skips its body, whose length is the trimmed number
			// in nameBuf, so the next packet starts on a clean stream.
			packet.readFields(in);
			in.skipBytes(Integer.parseInt(new String(packet.nameBuf).trim()));
		}
		return socket;
	}

	static void put(byte[] field, String value) {
		// Copies as many bytes as the string has characters, which matches the byte length for the
		// ASCII codes and numbers passed here; the rest of the field is left as it was.
		System.arraycopy(value.getBytes(), 0, field, 0, value.length());
	}

	/** Job 3: a duplicate login while the app is in the background posts the head-up notice. */
	@Test
	public void duplicateLoginInBackgroundPostsHeadUp() throws Exception {
		MainTabNew main = LoggedIn.login("tester", "test1234");
		// In the foreground the call posts nothing at id 123.
		main.showNotification(app, "foreground", 0); // in the foreground the alert is enough
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(posted.getNotification(123));

		// Pausing and stopping the activity puts the app in the background before the other login
		// arrives.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
		// try-with-resources closes the second connection once the notice has appeared.
		try (Socket other = loginElsewhere("tester", "test1234")) {
			Wait.until("the head-up notice", () -> posted.getNotification(123) != null);
		}
		Notification n = posted.getNotification(123);
		assertEquals("NetFile_HeadUp", n.getChannelId());
		assertEquals("파일함 알림", text(n, Notification.EXTRA_TITLE));
		assertEquals(main.getString(R.string.txt_overlap_login_shot), text(n, Notification.EXTRA_TEXT));
		// The notice's full-screen intent opens MainTabNew.
		assertEquals(MainTabNew.class.getName(), shadowOf(n.fullScreenIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(View.VISIBLE, main.findViewById(R.id.container_num1).getVisibility()); // back on the login page

		InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		LoggedIn.submit("tester", "test1234"); // and in again
		Wait.until("the main tabs", () -> main.findViewById(R.id.container_num2).getVisibility() == View.VISIBLE);
	}

	/** Job 4: the restart broadcast that FDownloadService sends from onDestroy starts it again with RESTART. */
	@Test
	public void restartBroadcastStartsDownloadService() {
		// An explicit intent to RestartService with the restart action; idling the looper delivers
		// it.
		app.sendBroadcast(new Intent(app, RestartService.class).setAction("ACTION.RESTART.FDownloadService"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(FDownloadService.class.getName(), started.getComponent().getClassName());
		// The service started by the receiver carries RESTART in p_value.
		assertEquals("RESTART", started.getStringExtra("p_value"));
	}
}
