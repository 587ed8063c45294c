/*
 * Holds the app's process-wide state in static fields and posts its download and link
 * notifications. onCreate copies the saved preferences into those statics. It then creates the
 * notification channels, the shared NotificationCompat builder and the PendingIntent that reopens
 * MainTabNew, and finally prepares the intent used to command FDownloadService. Download progress
 * reaches the notification either through notificationHandler's message codes or through direct
 * calls to updateDownloadNotification. Both reuse the one builder, so any setting a call leaves
 * unchanged carries over from the call before. The login loading view and the toast each keep one
 * shared instance, which initialize() resets for a new MainTabNew.
 */
package com.belneTra;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.multidex.MultiDexApplication;

import app.lifecycle.LifecycleTracker;

import app.filelist.FileInfo;

import reader.ComicInfo;

import app.util.AppPrefs;
import app.util.FileNetUtils;
import app.util.HanjaTable;
import app.util.LogWriter;
import app.util.StorageUtils;

public class NetFileApp extends MultiDexApplication {
	public static boolean autoStartEnabled;
	public static boolean useExternalPlayer;
	/**
	 * Set to 1 when an in-progress update (percent 0 to 99) is posted, and back to 0 at completion
	 * (percent 100 or more) or when a post is made while logged out.
	 */
	public static int downloadProgress;
	public static boolean videoPlayerInstalled;
	public static String currentPath;
	public static int listViewCount;
	public static boolean sortList;
	/**
	 * Assigned in onCreate; the notification methods below call it without a null check, so they
	 * need onCreate to have run first.
	 */
	public static NotificationManager notificationManager;
	public static Context appContext;
	public static NotificationChannel downloadChannel;
	public static LifecycleTracker lifecycleCallbacks;
	/**
	 * Reopens MainTabNew with PARAM1 set to "Notification"; it is the tap action of the download
	 * notifications and of the head-up notifications NotificationBroadcastReceiver posts.
	 */
	public static PendingIntent mainPendingIntent;
	public static HanjaTable hanjaTable;
	public static PendingIntent linkPendingIntent;
	public static LogWriter logger;
	public static AppPrefs prefs;
	public static StorageUtils storage;
	public static String savePath;
	// login session (1117 reply) and account data, set by LoginThread
	public static FileInfo loginSession;
	public static String fileServerHost, loginId = "", enteredId;
	public static boolean isNotified;
	public static int maxRetry;
	public static String downloadedCount = "", expireDate, serverAddress = "";
	public static boolean onlyWifi;
	public static boolean autoDown;
	public static boolean multiDown;
	public static boolean downAlarm;
	public static boolean notificationsEnabled;
	public static boolean jjimNotification;
	public static boolean subtitleFirst;
	public static Boolean testBuild = Boolean.FALSE;
	public static FileInfo selectedFile = null;
	public static FileInfo targetFile = null;
	public static ProgressDialog progressDialog = null;
	public static LoadingView loadingDialog = null;
	public static ComicInfo comicInfo = null;
	public static boolean closeOnBack = true;
	public static boolean loadThumbnails = false;
	public static int networkType = -1;
	public static boolean listChanged = false;
	public static boolean refreshNeeded = false;
	public static boolean storageGranted = false;
	public static String searchKeyword = "";
	public static String searchCategory = "";
	public static boolean loggedIn = false;
	public static String currentFolder = "";
	public static String currentFile = "";
	public static boolean downloadRunning = false;
	// Logged in (set by MainTabNew at 2001/2002), beside loggedIn
	public static boolean isTransferring = false;
	// No loading view is up: the tabs clear it while theirs shows, back keys wait for it
	public static boolean noLoadingView = true;
	// Page 0-5 of V2Fragment2's pager now shown
	public static int currentPage = 0;
	// A settings screen launched for the permission chain came back with RESULT_OK
	public static boolean settingsResultOk = false;
	// My Folder: trash folder id from the root list; duplicate-login notice deferred to onPause; never set
	public static String trashFolderId = "";
	public static boolean pendingOverlapNotice = false, mainTabActive = false;
	public static int selectedIndex = 0;
	public static int listCount = 0;
	public static boolean isSearching = false;
	public static String fileName = "";
	public static String fileSize = "0";
	public static String downloadedSize = "0";
	public static String speedText = "";
	public static int retryCount = 0;
	public static boolean firstRun = true;
	public static String transferCountText = "0/0";
	public static String remainingTime = "00:00:00";
	public static int downloadPercent = 0;
	public static boolean isPaused = false;
	public static boolean notifyEnabled = true;
	public static NetFileApp instance = null;
	public static Intent serviceIntent = null;
	public static FDownloadService downloadService = null;
	/**
	 * Index into statusIcons for the next large icon; it cycles 0, 1, 2 and is reset by start,
	 * completion and logout posts.
	 */
	static int iconIndex = 0;
	public int status = 0;

	// Updates the download notification for the progress messages it receives
	public Handler notificationHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Codes 1001, 1002 and 1008 post notification id 1 with the transfer count as title;
			// 1001 shows the stop text, 1002 and 1008 the remaining time. Code 1003 passes percent
			// -1, which sets no builder field in updateDownloadNotification, so it re-posts the
			// previous content with the next icon.
			switch (message.what) {
				case 1001:
					updateDownloadNotification(1, "전송완료:" + transferCountText, "중지", "NetFile", downloadPercent, "");
					break;
				case 1002:
					// An arg1 of -1 or 0 skips the update, so 1002 posts only for other arg1
					// values, while 1008 posts the same text unconditionally.
					if (message.arg1 != -1 && message.arg1 != 0) {
						updateDownloadNotification(1, "전송완료:" + transferCountText, "남은시간:" + remainingTime, "NetFile", downloadPercent, "");
					}
					break;
				case 1003:
					updateDownloadNotification(1, "", "", "NetFile", -1, "");
					break;
				case 1008:
					updateDownloadNotification(1, "전송완료:" + transferCountText, "남은시간:" + remainingTime, "NetFile", downloadPercent, "");
					break;
				default:
					break;
			}
		}
	};

	/**
	 * One builder shared by every notification this class posts; fields a call does not set keep
	 * the last caller's values, so a link notification posted after a download still carries its
	 * progress bar and subtext.
	 */
	private static NotificationCompat.Builder notificationBuilder;
	private static Handler mainHandler = null;
	static {
		// Runs once when the class is first loaded, before onCreate; an absent native library
		// makes this throw UnsatisfiedLinkError.
		System.loadLibrary("belneTra");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered first so activities are tracked from the first one; showToast reads this
		// tracker's inForeground flag.
		lifecycleCallbacks = new LifecycleTracker();
		registerActivityLifecycleCallbacks(lifecycleCallbacks);

		// permitAll switches off StrictMode's thread checks, so disk and network work on the main
		// thread is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// appContext and instance are set before the helpers below, which take appContext.
		appContext = getApplicationContext();
		instance = this;
		mainHandler = new Handler();
		storage = new StorageUtils(appContext);
		prefs = new AppPrefs(appContext);
		logger = new LogWriter(appContext);

		// The preference values are copied here once; these statics do not follow later preference
		// changes on their own.
		savePath = prefs.getSavepath();
		onlyWifi = prefs.isWifiOnly();
		autoDown = prefs.isAutoDown();
		downAlarm  = prefs.isDownAlram();
		notificationsEnabled = prefs.isDnNotification();
		jjimNotification = prefs.isJJim();
		subtitleFirst = prefs.isSubtitle();
		autoStartEnabled = false;
		useExternalPlayer = prefs.isAddTag();
		sortList = prefs.isSortList();
		storageGranted = false;
		downloadRunning = false;
		downloadProgress = 0;
		// The log path is set from the saved path before the fallback further down, so logging
		// keeps the saved path even when savePath is later replaced.
		logger.setLogPath(savePath);

		(hanjaTable = new HanjaTable()).loadTable();

		multiDown = prefs.isMultiDown();
		listViewCount = prefs.getListViewCount();
		sortList = prefs.isSortList();
		networkType = FileNetUtils.getNetworkType(appContext);
		notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android O; below it setChannelId on the builder has no effect
		// and isNotificationChannelEnabled falls back to the app-wide switch.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			// The download channel is low importance with sound and vibration off, so frequent
			// progress updates stay silent; the second channel carries the link notifications from
			// messaging.
			downloadChannel =  new NotificationChannel("NetFile Down Status","NetFile Down Status", NotificationManager.IMPORTANCE_LOW);
			downloadChannel.enableLights(true);
			downloadChannel.setSound(null, null);  //사운드 끄기
			downloadChannel.enableVibration(false); //진동 끄기
			notificationManager.createNotificationChannel(downloadChannel);
			NotificationChannel fcmMessageChannel =  new NotificationChannel("FCM_masagge","FCM_masagge", NotificationManager.IMPORTANCE_DEFAULT);
	        fcmMessageChannel.enableLights(true);
			notificationManager.createNotificationChannel(fcmMessageChannel);
		}
		// Removes any notifications of this app still showing from before this process started.
		if(notificationManager != null)
			notificationManager.cancelAll();
		
		Intent intent = new Intent(this, MainTabNew.class);
		// SINGLE_TOP reuses a MainTabNew already on top instead of stacking another, and NEW_TASK
		// lets the activity start from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra("PARAM1", "Notification");
		// Request code 0. The link notifications take codes from 1 (showLinkNotification), so their
		// extras do not replace this one's. FLAG_IMMUTABLE is required on newer Android versions.
		mainPendingIntent =  PendingIntent.getActivity(this, 0, intent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// Built without a channel id; each post sets its channel with setChannelId.
		notificationBuilder =   new NotificationCompat.Builder(appContext);

		// If the saved path cannot be made into a directory, savePath falls back to the default
		// folder.
		if(!StorageUtils.ensureDirectory(savePath))
		    savePath = StorageUtils.getNetfileDir();
        Long.parseLong(prefs.getAppVersion("20221223010101"));
        Long.parseLong("20221223010101");
        prefs.setAppVersion("20221223010101");
        // With no video player installed, the external-player option is switched off both in prefs
        // and in useExternalPlayer, overriding the value loaded above.
        videoPlayerInstalled = FileNetUtils.hasVideoPlayerInstalled(appContext);
        if (videoPlayerInstalled == false) {
            prefs.setAddTag(false);
            useExternalPlayer = false;
		}
		// This object only names the service class in serviceIntent; the system creates its own
		// service instance when the intent is started.
		downloadService = new FDownloadService();
		serviceIntent = new Intent( this, downloadService.getClass());
		// RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from within the app.
		IntentFilter filter = new IntentFilter("com.belneTra.ACTION_SHOW_NOTIFICATION");
        registerReceiver(new NotificationBroadcastReceiver(), filter, RECEIVER_NOT_EXPORTED );
		// Replaces the default handler; uncaught exceptions are printed and then passed on to it.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionLogger());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {
		// The handler this one replaces, which on a device reports the crash and ends the process.
		// One left by an earlier onCreate is passed over, so the loggers do not chain.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler() instanceof UncaughtExceptionLogger
				? ((UncaughtExceptionLogger) Thread.getDefaultUncaughtExceptionHandler()).previous : Thread.getDefaultUncaughtExceptionHandler();

		@Override
		public void uncaughtException(Thread thread, Throwable throwable) {
			throwable.printStackTrace();
			if (previous != null)
				previous.uncaughtException(thread, throwable);
		}
    }

	/**
	 * Called first in MainTabNew.onCreate. A loading view left from an earlier MainTabNew belongs
	 * to that activity's window, so it is dropped; no loading view is up in the new one.
	 */
	public static void initialize() {
		progressDialog = null;
		loadingDialog = null;
		noLoadingView = true;
	}

	/**
	 * Checks the download channel by its id; below Android O this is the app-wide notification
	 * switch.
	 */
	public static boolean isDownloadChannelEnabled() {

		return isNotificationChannelEnabled(appContext,"NetFile Down Status");
	}

	@SuppressLint("WrongConstant")
	public static void showLinkNotification(int nId, String title, String text, String linkurl) {

		// The link url travels as the LINKURL extra; FLAG_UPDATE_CURRENT swaps in the newest
		// extras when a request code is reused, so id 3 posted twice delivers only the second
		// link.
		Intent intent = new Intent(appContext,MainTabNew.class );
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("LINKURL", linkurl);
		// A request code of its own for each id, apart from mainPendingIntent's 0, so each tap delivers its own link.
		linkPendingIntent = PendingIntent.getActivity(appContext, nId + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Uses the messaging channel and the first status icon, and auto-cancel removes it once
		// tapped.
		notificationBuilder.setContentTitle(title).setContentText(text)
				.setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), statusIcons[0]))
				.setSmallIcon(R.drawable.icon_16)
				.setContentIntent(linkPendingIntent)
				.setChannelId("FCM_masagge")
				.setAutoCancel(true);
		notificationManager.notify(nId, notificationBuilder.build());
	}

	public static Toast toast = null;
	public static void showToast(Context context, String text, int duration){

		// Returns without showing anything when lifecycleCallbacks reports the app as not in the
		// foreground.
		if (NetFileApp.lifecycleCallbacks.inForeground == false) {
			return;
		}
		// Cancelling the previous toast makes a new message replace it at once instead of queueing
		// behind it.
		if (NetFileApp.toast!=null) {
			NetFileApp.toast.cancel();
		}
		NetFileApp.toast = Toast.makeText(context, text, duration);

		// also toastLayout need to be inflated
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// The visible text is the one set on toast_layout's toast_message view, which replaces the
		// toast's default view below.
		View toastLayout = layoutInflater.inflate(com.belneTra.R.layout.toast_layout, null, false);
		final TextView messageView = (TextView) toastLayout.findViewById(R.id.toast_message);
		messageView.setText(text);
		NetFileApp.toast.setDuration(duration);
        // Centred only below Android 11 (R); from R on the call is skipped.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) NetFileApp.toast.setGravity(Gravity.CENTER, 0, 0);
		NetFileApp.toast.setView(toastLayout);
		NetFileApp.toast.show();
	}

	public static void showDownloadStartNotification(int nId, String title, String text, String subTxt) {
		// Posts nothing while the download channel is off; otherwise a notification that times out
		// after 1000 ms and restarts the icon cycle at 0.
		if (isNotificationChannelEnabled(appContext, "NetFile Down Status") == false) {
			return;
		}
		iconIndex = 0;
		notificationBuilder.setContentTitle(title).setContentText(text)
				.setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), statusIcons[iconIndex]))
				.setSmallIcon(R.drawable.icon_16)
				.setTicker(subTxt)
				.setContentIntent(mainPendingIntent)
				.setOnlyAlertOnce(true)
				.setTimeoutAfter(1000)
				.setChannelId("NetFile Down Status")
				.setAutoCancel(true);
		notificationManager.notify(nId, notificationBuilder.build());
	}

	// FDownloadService keeps this shared download notification in the foreground while it runs.
	public static android.app.Notification getDownloadNotification() {
		// Returns whatever title, text and progress the last post left on the shared builder.
		return notificationBuilder.setSmallIcon(R.drawable.icon_16).setChannelId("NetFile Down Status").build();
	}

	/**
	 * Large icons that updateDownloadNotification steps through, one per post, to animate the
	 * progress notification.
	 */
	static int[] statusIcons = {
			R.drawable.down_01, R.drawable.down_03, R.drawable.down_06
	};
	public static void updateDownloadNotification(int nId,String title, String text, String subTxt, int percent, String speed) {
		// Checks run in order: the notification preference, then login state; the download channel
		// is checked only when logged in, and the logout post goes out regardless.
		if (notificationsEnabled == false) return;
		if (loggedIn == true) {
			if (isDownloadChannelEnabled() == false) {
				return;
			}
			// With three icons the index runs 0, 1, 2 and is reset here once it reaches 3.
			if (iconIndex == statusIcons.length) {
				iconIndex = 0;
			}
			// Percent 100 or more shows a full bar with the completion text and restarts the icon
			// cycle; percent 0 to 99 sets downloadProgress to 1 and shows speed as subtext; a
			// negative percent changes nothing and re-posts the previous content.
			if( percent >= 100) {
				iconIndex = 0;
				downloadProgress = 0;
				notificationBuilder.setContentTitle(title).setContentText("다운로드 완료")
						.setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), statusIcons[iconIndex]))
						.setSmallIcon(R.drawable.icon_16)
						.setProgress(100, percent, false)
						.setTicker(subTxt)
						.setContentIntent(mainPendingIntent)
						.setTimeoutAfter(0)
						.setSound(null)
						.setChannelId("NetFile Down Status")
						.setAutoCancel(true);
			} else if( percent >= 0) {
				downloadProgress = 1;
				notificationBuilder.setContentTitle(title).setContentText(text)
						.setSubText(speed)
						.setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), statusIcons[iconIndex]))
						.setSmallIcon(R.drawable.icon_16)
						.setProgress(100, percent, false)
						.setTicker(subTxt)
						.setOnlyAlertOnce(true) //소리 울리지 않게
						.setTimeoutAfter(1000)
						.setContentIntent(mainPendingIntent)
						.setChannelId("NetFile Down Status")
						.setAutoCancel(true);
			}

			notificationManager.notify(nId, notificationBuilder.build());		
			// Incremented after every logged-in post, so after a completion post resets the index
			// to 0, the next post uses icon 1.
			iconIndex++;
		} else {
			// When logged out, the same id shows the logout text; content intent and progress bar
			// keep their last builder values.
			iconIndex = 0;
			downloadProgress = 0;
			notificationBuilder.setContentTitle(title).setContentText("로그아웃")
					.setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), statusIcons[iconIndex]))
					.setSmallIcon(R.drawable.icon_16)
					.setTicker(subTxt)
					.setSound(null)
					.setTimeoutAfter(1000)
					.setChannelId("NetFile Down Status")
					.setAutoCancel(true);
			notificationManager.notify(nId, notificationBuilder.build());
		}
	}

	public static boolean isNotificationChannelEnabled(Context context, String id) {
		// Starts false, so on Android O and above a null or empty id reports disabled.
		boolean enabled = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (id != null && !id.isEmpty()) {
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				NotificationChannel channel = nm.getNotificationChannel(id);
				// A channel the user switched off has IMPORTANCE_NONE; any other importance counts
				// as enabled.
				enabled = channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
			}
		} else {

			// Below O the id is ignored and the app-wide notification switch decides.
			enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
		}
		return enabled;
	}

	@SuppressLint("NewApi")
	public static void dismissLoading() {
		logger.write("LOGIN : endLoding()");
		// Below Lollipop the ProgressDialog is dismissed and dropped; from Lollipop the
		// LoadingView is only hidden and kept for the next showLoading.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} else {
			if (loadingDialog != null)
				loadingDialog.hideLoading();
		}
	}

	@SuppressLint("NewApi")
	public static void showLoading(Context context) {
		logger.write("LOGIN : startLoding()");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// Dismissing any earlier dialog first keeps a second call from leaving the first one
			// on screen.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = new ProgressDialog(context);
			progressDialog = ProgressDialog.show(context, null, "로그인 중", false, false);
		} else {
			// The LoadingView is built with the first context passed and reused until initialize()
			// clears it, so later calls' contexts are not used for it.
			if (loadingDialog == null) {
				loadingDialog = new LoadingView(context);
			}
			loadingDialog.setMessage("로그인 중");
			loadingDialog.show();
		}
	}

	public void cancelDownloadNotification() {
		// Posts the start notification on id 1, then cancelAll removes it along with every other
		// notification of the app, link and head-up ones included.
		showDownloadStartNotification(1, "넷파일 Lite", "넷파일 다운로드 실행중", "NetFile");
		notificationManager.cancelAll();
	}
	public void sendPauseCommand() {
		// Each command reuses the one serviceIntent, overwriting its p_value extra with PAUSE,
		// START or STOP, and does nothing before onCreate has built the intent; startService
		// starts the service or hands the intent to the running one.
		if( serviceIntent != null)
		{
			serviceIntent.putExtra("p_value", "PAUSE");
			startService(serviceIntent);
		}
	}
	public void sendStartCommand() {
		if( serviceIntent != null) {
			serviceIntent.putExtra("p_value", "START");
			startService(serviceIntent);
		}
	}
	public void sendStopCommand() {
		if( serviceIntent != null)
		{
			serviceIntent.putExtra("p_value", "STOP");
			startService(serviceIntent);
		}
	}

}
