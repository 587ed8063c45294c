/*
 * Hosts the app's two screens in two containers and swaps their visibility as tab 0 and tab 1. A
 * main-thread Handler takes numeric message codes from other classes and reacts to login results,
 * duplicate login and logout. It updates shared static state in NetFileApp, resets the V2Fragment1
 * and V2Fragment2 screens, and starts or stops the background workers held in static fields. At
 * startup it runs a permission chain in which each step continues from the previous launcher's
 * callback: storage access, then the battery-optimization exemption, then notification permission.
 * After a login it fetches block-word lists on a worker thread.
 */
package com.belneTra;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.filelist.FileInfo;
import app.filelist.FileSyncThread;
import app.filelist.LoginThread;
import app.filelist.NetFileThread;
import app.util.FileNetUtils;

import netfile.client.FileListThread;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Other classes reach this activity and its fragments through static fields, so the values set in
 * onCreate stay visible app-wide until the next onCreate replaces them.
 */
@SuppressLint("ValidFragment")
public class MainTabNew extends AppCompatActivity {

    /**
     * Only the handler's 4444 case touches this flag here, and it resets it to false.
     */
    public boolean exitPending = false;

    /**
     * Assigned in onCreate, either freshly built or looked up in the restored containers. showTab
     * and onKeyDown use them without null checks, so they must be set before either is called.
     */
    static V2Fragment1 fragment1;
    static V2Fragment2 fragment2;
    private Activity activity;

    /**
     * Set in onCreate. The 3007 case uses it as the owner of its alert dialog.
     */
    public static MainTabNew instance;

    /**
     * container1 holds fragment1 (tab 0) and container2 holds fragment2 (tab 1). showTab makes
     * exactly one of them visible.
     */
    LinearLayout container1;
    LinearLayout container2;

    /**
     * Mirrors the last index passed to showTab. onKeyDown only routes Back for the values 0 and 1.
     */
    int currentTab = 0;

    FragmentManager fragmentManager = null;

    /**
     * Static, so they outlive any single activity instance. folderThread is the only one this
     * class creates. The others are only stopped in case 5003 or, for loginThread, asked to
     * reconnect in onResume.
     */
    public static NetFileThread folderThread;
    public static FileSyncThread syncThread;
    public static FileListThread listThread;
    public static LoginThread loginThread;

    /**
     * Created empty in onCreate and appended to by fetchWordBlockList from a worker thread. Each
     * fetch adds to the end without clearing first.
     */
    List blockShareWords;
    List blockWordValues;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so every case may touch views. The expected type of msg.obj depends on the
     * code: String for 1004, 1006 and 1007, Integer for 3100, and FileInfo for 20020, 2001 and
     * 2002.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 4444:
                    exitPending = false;
                    break;

                // Both codes end the loading indicator and show msg.obj in a MessageDialog. The
                // dialog is not cancelable, so the user must close it with its own controls.
                case 1004:
                case 1006:
                    NetFileApp.dismissLoading();
                    String auth_message = (String) msg.obj;
                    MessageDialog md = new MessageDialog(activity);

                    md.setMessage(auth_message);
                    md.setCancelable(false);
                    md.show();
                    break;

                // msg.obj is unboxed from Integer to int on the call. A null obj would throw a
                // NullPointerException here.
                case 3100:
                    onNoopEvent((Integer) msg.obj);
                    break;
                case 1007:
                    String toastText = (String) msg.obj;
                    NetFileApp.showToast(NetFileApp.appContext, toastText, Toast.LENGTH_SHORT);
                    break;


                // Stores the session and refreshes the network type only. Unlike 2001 and 2002, it
                // neither switches tab nor starts the folder worker.
                case 20020:
                    NetFileApp.networkType = FileNetUtils.getNetworkType(NetFileApp.appContext);
                    NetFileApp.loginSession = (FileInfo) msg.obj;

                    break;

                case 20030:
                    // loginId is appended to the query string as is, without URL encoding.
                    String webUrl = "https://www.appserver.example/m_app/adult_certi.jsp?user_id=" + NetFileApp.loginId;
                    // The page opens inside EtcWebviewActivity via openWebPage, not in an external
                    // browser.
                    openWebPage(webUrl);
                    break;


                case 3007:
                    // 중복로그인 처리
                    NetFileApp.instance.sendStopCommand();

                    showTab(0);

                    // 파일리스트 화면 UI 초기화
                    V2Fragment2.myFolderActivity.logout();
                    V2Fragment2.webActivity.setListVisible(false);
                    V2Fragment2.friendActivity.resetToRoot();
                    V2Fragment2.downloadFragment.resetDownloads();
                    V2Fragment2.storageActivity.clearFileSelection();
                    V2Fragment2.settingActivity.hideLoginInfo();

                    V2Fragment2.storageActivity.navigateTo(NetFileApp.savePath);

                    // The alert shows in any state. showNotification adds a broadcast only when
                    // the app is not in the foreground.
                    FileNetUtils.showAlertDialog(MainTabNew.instance, MainTabNew.this.getString(R.string.txt_overlap_login));

                    showNotification(NetFileApp.appContext, MainTabNew.this.getString(R.string.txt_overlap_login_shot), 0);

                    break;

                case 5002:
                    // Codes 5002, 5006, 5004 and 5005 differ only in the action number they pass:
                    // 0, 1, 2 and 3 respectively.
                    V2Fragment1.loginFragment.handleServerLoginRequestWithAction(0);
                    break;

                // Clears every file screen and reloads the saved login and the storage search for
                // the current savePath. It then stops each background worker that exists and returns
                // to tab 0.
                case 5003:
                    V2Fragment2.myFolderActivity.logout();
                    V2Fragment2.downloadFragment.resetDownloads();
                    V2Fragment2.storageActivity.clearFileSelection();
                    V2Fragment2.friendActivity.resetToRoot();
                    V2Fragment2.settingActivity.hideLoginInfo();
                    V2Fragment2.webActivity.setListVisible(false);

                    V2Fragment1.loginFragment.refreshSavedLogin();
                    V2Fragment1.storageSearchFragment.navigateTo(NetFileApp.savePath);
                    V2Fragment2.storageActivity.navigateTo(NetFileApp.savePath);

                    // Workers are stopped only after the screens are reset. Each null check skips
                    // a worker that was never created. loginThread gets requestStop, while the
                    // other three get stopRunning.
                    if(listThread != null)
                        listThread.stopRunning();

                    if(folderThread != null)
                        folderThread.stopRunning();

                    if(loginThread != null)
                        loginThread.requestStop();

                    if(syncThread != null)
                        syncThread.stopRunning();

                    showTab(0);
                    break;


                case 2002:
                    // Compared with 2001, this path leaves the loading indicator up. It also wipes
                    // the saved folder login (the flag becomes false and the id and password
                    // become empty) and skips the download, web, friend and block-word refreshes.
                    V2Fragment1.storageSearchFragment.uncheckAll();

                    showTab(1);
                    FileNetUtils.hideKeyboard(V2Fragment1.loginFragment.getActivity());
                    FileInfo session = (FileInfo) msg.obj;

                    NetFileApp.isTransferring = true;

                    NetFileApp.loginSession = session;
                    NetFileApp.loggedIn = true;

                    NetFileApp.prefs.setMyfolderCKID(false);

                    NetFileApp.prefs.setMyfolderUserid("");
                    NetFileApp.prefs.setMyfolderPasswd("");

                    NetFileApp.networkType = FileNetUtils.getNetworkType(NetFileApp.appContext);

                    // There are three cases. With no worker, it builds one. With a live worker, it
                    // reuses it with the new id and refreshes the folder list. With a finished
                    // worker, it builds a new one, since a Java Thread that has ended cannot be
                    // started again.
                    if (folderThread == null) {
                        folderThread = new NetFileThread(NetFileApp.enteredId);
                        folderThread.start();
                    } else {
                        if (folderThread.isRunning()) {
                            folderThread.setUserId(NetFileApp.enteredId);
                            V2Fragment2.myFolderActivity.refreshIfLoggedIn();
                        } else {
                            folderThread = new NetFileThread(NetFileApp.enteredId);
                            folderThread.start();
                        }
                    }

                    V2Fragment2.settingActivity.showLoginInfo();
                    break;

                case 2001:

                    // 로딩 종료
                    NetFileApp.dismissLoading();

                    V2Fragment1.storageSearchFragment.uncheckAll();
                    showTab(1);
                    FileNetUtils.hideKeyboard(V2Fragment1.loginFragment.getActivity());
                    FileInfo sessionInfo = (FileInfo) msg.obj;

                    NetFileApp.isTransferring = true;

                    NetFileApp.loginSession = sessionInfo;
                    NetFileApp.loggedIn = true;

                    // The remember-id preference decides whether the login fragment keeps or
                    // clears the entered credentials.
                    if (NetFileApp.prefs.isMyfolderCKID() == true) {
                        V2Fragment1.loginFragment.saveOrClearCredentials(true);
                    }
                    else {
                        V2Fragment1.loginFragment.saveOrClearCredentials(false);
                    }

                    NetFileApp.networkType = FileNetUtils.getNetworkType(NetFileApp.appContext);

                    if (folderThread == null) {
                        folderThread = new NetFileThread(NetFileApp.enteredId);
                        folderThread.start();
                    } else {
                        if (folderThread.isRunning()) {
                            folderThread.setUserId(NetFileApp.enteredId);
                            V2Fragment2.myFolderActivity.refreshIfLoggedIn();
                        } else {
                            folderThread = new NetFileThread(NetFileApp.enteredId);
                            folderThread.start();
                            // Unlike the same branch in 2002, a freshly started worker is followed
                            // by a folder refresh here as well.
                            V2Fragment2.myFolderActivity.refreshIfLoggedIn();
                        }
                    }

                    // Only runs if the download list screen exists. Its handler gets code 4003
                    // after a 10 ms delay.
                    if(DownloadListFragment.instance != null)
                    {
                        DownloadListFragment.instance.handler.sendEmptyMessageDelayed(4003, 10);
                    }

                    V2Fragment2.settingActivity.showLoginInfo();

                    V2Fragment2.webActivity.reloadSearchPage();

                    V2Fragment2.friendActivity.updateForLogin();

                    if(FileNetUtils.isNetworkConnected(NetFileApp.appContext))
                        MainTabNew.this.runOnUiThread(fetchWordBlockRunnable);
                    break;

                case 5004:
                    V2Fragment1.loginFragment.handleServerLoginRequestWithAction(2);

                    break;

                case 5005:
                    V2Fragment1.loginFragment.handleServerLoginRequestWithAction(3);

                    break;

                case 5006:
                    V2Fragment1.loginFragment.handleServerLoginRequestWithAction(1);

                    break;

            }
        }
    };

    /**
     * Starts a separate thread for each run, so Android's ban on network access from the main
     * thread is respected. Each run appends again to the block lists.
     */
    Runnable fetchWordBlockRunnable = new Runnable() {

        @Override
        public void run() {

            new Thread(new Runnable() {

                @Override
                public void run() {

                    fetchWordBlockList();
                }
            }).start();
        }
    };

    /**
     * All launchers are registered in field initializers, before onCreate, as the Activity Result
     * API requires. This one ignores the result code and always moves on to the notification step.
     */
    private ActivityResultLauncher batteryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        result.getResultCode();
        // Next: Request notification permission
        requestNotificationPermission();
    });

    /**
     * The all-files settings screen's result is judged by onAllFilesResult, which checks actual
     * access rather than trusting the code alone.
     */
    private ActivityResultLauncher allFilesLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onAllFilesResult(result)
    );

    private ActivityResultLauncher notificationSettingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onNotificationSettingsResult(result)
    );

    private ActivityResultLauncher overlaySettingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onOverlaySettingsResult(result)
    );

    /**
     * Answers from the write-storage runtime request go to onStoragePermissionResult. Both grant
     * and denial continue to the battery step on M or later.
     */
    ActivityResultLauncher storagePermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> onStoragePermissionResult(isGranted)
    );

    /**
     * The last link of the permission chain. Its result goes to onNotificationPermissionResult and
     * nothing further is launched.
     */
    ActivityResultLauncher notificationPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> onNotificationPermissionResult(isGranted)
    );

    // 모든 파일 접근 권한 설정 화면을 열고, 실패하면 일반 설정 화면으로 대체
    private void requestAllFilesAccess() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Environment.isExternalStorageLegacy();
            }
            Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setData(Uri.parse(String.format("package:%s", NetFileApp.appContext.getPackageName())));
            allFilesLauncher.launch(intent);
        } catch (Exception e) {
            e.toString();
            try {
                Intent intent = new Intent();
                intent.setAction("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
                allFilesLauncher.launch(intent);
            } catch (Exception e2) {
                e2.toString();
            }
        }
    }

    /**
     * Receives the unboxed code-3100 payload. The body is empty, so the message has no effect.
     */
    public static void onNoopEvent(int paramInt) {
    }


    /**
     * A request is launched only if the permission is missing and the system says no rationale is
     * due. When a rationale is due, or the permission is already granted, nothing is launched and
     * the chain ends quietly.
     */
    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
            if (ContextCompat.checkSelfPermission(NetFileApp.appContext, android.Manifest.permission.POST_NOTIFICATIONS)
                    != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS)) {
                    notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        }
    }

    /**
     * Catching Throwable also covers NoSuchMethodError on platforms older than R, where
     * isExternalStorageManager does not exist. In that case the result is false.
     */
    private static boolean hasAllFilesAccess(Context context) {
        boolean ok = false;
        try {
            ok = android.os.Environment.isExternalStorageManager();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ok;
    }

    /**
     * On R or later, access granted refreshes storage and continues, whatever the result code (the
     * settings screen answers with a cancel). RESULT_OK without access clears storageGranted and
     * ends the chain. Any other result code without access goes straight to the battery step.
     */
    private void onAllFilesResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK || hasAllFilesAccess(this)) {
            // 권한 설정 화면 복귀
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    // OK
                    NetFileApp.storageGranted = true;
                    // Storage paths are rebuilt first, then the save path is read back from
                    // preferences, and then StorageSearch2Fragment gets code 7004. The same
                    // sequence appears in onStoragePermissionResult and
                    // onRequestPermissionsResult.
                    NetFileApp.storage.initPaths();
                    NetFileApp.savePath = NetFileApp.prefs.getSavepath();
                    StorageSearch2Fragment.instance.messageHandler.sendEmptyMessage(7004);

                    // Then: Request battery optimization
                    requestIgnoreBatteryOptimization();
                    return;
                } else {
                    // NO
                    NetFileApp.storageGranted = false;
                }
            }
        }
        else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestIgnoreBatteryOptimization();
            }
        }
    }

    /**
     * The result code is read and discarded. Every return from notification settings goes on to
     * the notification permission request.
     */
    private void onNotificationSettingsResult(ActivityResult result) {
        result.getResultCode();
        // Next: Request notification permission
        requestNotificationPermission();
    }

    /**
     * Records whether the overlay settings screen returned RESULT_OK, then continues to the
     * notification step either way.
     */
    private void onOverlaySettingsResult(ActivityResult result) {
        NetFileApp.settingsResultOk = result.getResultCode() == RESULT_OK;

        requestNotificationPermission();
    }

    /**
     * Both answers continue to the battery step; only a grant sets storageGranted and refreshes
     * storage.
     */
    private void onStoragePermissionResult(Boolean isGranted) {
        if (isGranted) {
            // 허용됨 → 기존 로직 실행
            NetFileApp.storageGranted = true;
            NetFileApp.storage.initPaths();
            NetFileApp.savePath = NetFileApp.prefs.getSavepath();
            // Code 7004 is sent only when the fragment's handler exists.
            if(StorageSearch2Fragment.instance.messageHandler != null)
                StorageSearch2Fragment.instance.messageHandler.sendEmptyMessage(7004);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestIgnoreBatteryOptimization(); // 여기서도 배터리 제한 확인 호출
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestIgnoreBatteryOptimization(); // 여기서도 배터리 제한 확인 호출
            }
        }
    }

    /**
     * Both branches are empty, so the chain ends here whatever the user chose.
     */
    private static void onNotificationPermissionResult(Boolean isGranted) {
        if (isGranted) {
            // 허용됨
        } else {
            // 거부됨
        }
    }

    // 차단 단어 목록 조회
    public void fetchWordBlockList() {
        // Runs on the worker thread that fetchWordBlockRunnable starts. The body is read as EUC-KR
        // and lines are joined with no separator, then parsed as one JSON object. Any failure
        // (network, parsing, or a missing key) is printed and leaves both lists as they were.
        URL url;
        try {
            url = new URL("https://www.appserver.example/m_app/word_block_list.jsp");
            StringBuffer response = new StringBuffer();


            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)AppleWebKit/537.36 (KHTML, like Gecko) Chrome/73.0.3683.86 Safari/537.36");
            con.setRequestProperty("Context_Type", "text/html;charset=euc-kr");
            con.setRequestProperty("Accept-Language", "ko,en;q=0.9,en-US;q=0.8");


            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "EUC-KR"));
            for (;;) {
                String inputLine = reader.readLine();
                if (inputLine == null) {
                    break;
                }
                response.append(inputLine);
            }
            reader.close();

            String json = response.toString();
            JSONObject jsonRootObject = new JSONObject(json);

            JSONArray shareWords = new JSONArray();

            // getJSONArray throws if a key is missing, so with block_word_values absent neither
            // loop runs and nothing is added.
            shareWords = jsonRootObject.getJSONArray("block_share_word");

            JSONArray blockWord = new JSONArray();
            blockWord = jsonRootObject.getJSONArray("block_word_values");
            int i;

            // Empty strings are skipped. For example, block_share_word ["a",""] adds only "a", and
            // block_word_values [] adds nothing.
            for (i = 0; i < shareWords.length(); i++) {
                if(!shareWords.getString(i).equals("")) {
                    blockShareWords.add(shareWords.getString(i));
                }
            }

            for (i = 0; i < blockWord.length(); i++) {

                if(!blockWord.getString(i).equals("")) {
                    blockWordValues.add(blockWord.getString(i));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return;
    }

    /**
     * Either continues straight to the notification step or shows something whose answer leads
     * there. On M or later, an app already exempt skips ahead. An app not yet exempt asks for the
     * exemption for its own package, and batteryLauncher continues once the screen closes. Below
     * M, a non-cancelable dialog appears, and its close button continues the chain.
     */
    public void requestIgnoreBatteryOptimization() {

        PowerManager powerManager = (PowerManager) NetFileApp.appContext.getSystemService(Context.POWER_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && powerManager.isIgnoringBatteryOptimizations(NetFileApp.appContext.getPackageName())) {
            // 이미 배터리 최적화 때문에 실행이 제한되지 않음
            // Next step: Check notification permission (Android 13+)
            requestNotificationPermission();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 배터리 최적화 때문에 실행이 제한됨, 프로그램으로 설정화면을 알아서 실행시키는게 가능
            Intent intent = new Intent();
            String packageName = NetFileApp.appContext.getPackageName();



            // Tested again on the same package, choosing between the general exemption list and a
            // request for this package only.
            if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);


            } else {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));


            }
            // 배터리 설정 화면 실행
            batteryLauncher.launch(intent);
        } else {
            // Android 6.0(M, API 23) 미만은 배터리 최적화 안됨
            new AlertDialog.Builder(activity)
                    .setTitle("알림")
                    .setMessage(getString(R.string.txt_battery_msg))
                    .setNeutralButton("배터리 사용량 최적화 설정", new DialogInterface.OnClickListener() {
                        // The dialog itself only appears below M, where the SDK check inside this
                        // listener is false.
                        public void onClick(DialogInterface dialog, int which) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
                                // 배터리 설정 화면 실행
                                batteryLauncher.launch(intent);
                            }
                        }
                    })
                    .setPositiveButton("닫기", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Next step: Check notification permission (Android 13+)
                            requestNotificationPermission();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * Used from M up to Q. If the permission is missing, the answer arrives in
     * onStoragePermissionResult. Otherwise the grant is recorded and the chain moves straight to
     * the battery step.
     */
    public void requestWriteStoragePermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 퍼미션이 없는 경우, 사용자에게 퍼미션 요청을 보냅니다.
            storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        } else {
            // 퍼미션이 이미 있는 경우, 바로 다음 권한 체크로 진행
            NetFileApp.storageGranted = true;
            requestIgnoreBatteryOptimization();
        }
    }

    /**
     * 알림을 표시합니다. Application의 내용을 보여주기 위한 알림입니다.
     */
    public void showNotification(Context context, String txt, int flag) {

        if (!NetFileApp.lifecycleCallbacks.inForeground) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 포그라운드가 아닐 때만 브로드캐스트 송출
                Intent intent = new Intent("com.belneTra.ACTION_SHOW_NOTIFICATION");
                intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                intent.putExtra("title", "파일함 알림");
                intent.putExtra("message", txt);
                NetFileApp.appContext.sendBroadcast(intent, "com.belneTra.CUSTOM_PERMISSION");
            }
        }
    }

    /**
     * Entry point of the permission chain, called from onCreate once the tutorial is done or from
     * the manual dialog's close button. On R or later, all-files access is either already granted
     * or requested. From M up to Q, the runtime write permission is used. Below M, nothing is
     * called, so neither the battery nor the notification step runs.
     */
    public void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (hasAllFilesAccess(NetFileApp.appContext)) {
                // 모든 파일 접근 권한 이미 허용됨 → 기다린 로직 실행
                NetFileApp.storageGranted = true;
                requestIgnoreBatteryOptimization();
            } else {
                // 아직 권한 없음 → 시스템 설정 화면에서 허용하게 유도
                requestAllFilesAccess();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 6~10: 일반 WRITE_EXTERNAL_STORAGE 요청 로직 그대로 사용
            requestWriteStoragePermission();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is set because the intent is built from the application context. The
     * target reads the page from the "URL" extra.
     */
    void openWebPage(String url) {
        Intent dlIntent = new Intent(NetFileApp.appContext, EtcWebviewActivity.class);
        dlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dlIntent.putExtra("URL", url);
        startActivity(dlIntent);
    }

    /**
     * The permission chain is deferred until this dialog's close button is pressed.
     */
    public void showManualDialog() {

        ManualDialog dialog = new ManualDialog(activity);
        dialog.show();
    }

    /**
     * The keyboard is hidden only when going to tab 0. Any non-zero index shows container2 and
     * returns V2Fragment2's pager to page 0 without animation.
     */
    public void showTab(int idx) {
        if(idx == 0){
            FileNetUtils.hideKeyboard(fragment1.getActivity());
        }

        currentTab = idx;
        if (idx == 0) {
            container1.setVisibility(View.VISIBLE);
            container2.setVisibility(View.GONE);
        } else {
            container1.setVisibility(View.GONE);
            container2.setVisibility(View.VISIBLE);

            V2Fragment2.mainPager.setCurrentItem(0, false);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // 액티비티가 생성될 때 화면이 꺼지지 않도록 설정
        setContentView(R.layout.activity_main_tab_new);
        // The window keeps the screen on while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // NetFileApp is initialised before the fragments exist, and before the preference reads at
        // the end of this method.
        NetFileApp.initialize();

        instance = this;

        container1 = (LinearLayout) findViewById(R.id.container_num1);
        container2 = (LinearLayout) findViewById(R.id.container_num2);

        activity = this;

        fragmentManager = getSupportFragmentManager();

        // After a re-creation the manager has restored both into their containers.
        fragment1 = savedInstanceState != null ? (V2Fragment1) fragmentManager.findFragmentById(R.id.container_num1) : new V2Fragment1();
        fragment2 = savedInstanceState != null ? (V2Fragment2) fragmentManager.findFragmentById(R.id.container_num2) : new V2Fragment2();
        blockShareWords = new ArrayList();
        blockWordValues = new ArrayList();

        // Fragments are added only on a fresh start. After recreation the restored ones are
        // already attached, and adding again would stack duplicates.
        if (savedInstanceState == null) fragmentManager.beginTransaction()
                .add(R.id.container_num1, fragment1)
                .add(R.id.container_num2, fragment2)
                .commit();//Transaction 종료.

        // Matches currentTab, which starts at 0 in every new instance, including after recreation.
        container2.setVisibility(View.GONE);
        container1.setVisibility(View.VISIBLE);

        // 매뉴얼 다이얼로그 출력.
        if(NetFileApp.prefs.getTutorial() == false)
            showManualDialog();
        else
            checkStoragePermission();

    }

    @Override
    protected void onDestroy() {
        // Static fields, including instance, the fragments and the workers, are left untouched on
        // destroy.
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent ev) {

        // Back goes to the visible fragment only while no loading view is up, and tab 1
        // also needs loggedIn. Returning false leaves the key unconsumed.
        if (key == ev.KEYCODE_BACK && NetFileApp.noLoadingView == true)
        {
            if (currentTab == 0)
                return fragment1.handleBackKey(key, ev);
            else if (currentTab == 1 && NetFileApp.loggedIn)
                return fragment2.handleBackKey(key, ev);

            return false;
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 201 is handled.
        switch (requestCode) {

            case 201:

                // An empty grantResults, as after an interrupted request, skips the toast and the
                // storage refresh. The battery step still runs on M or later.
                if (grantResults.length > 0) {


                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        //모든파일접근 권한이 부여된 경우
                        getString(R.string.toast_txt_permision_msg1);

                    } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        //모든파일접근 권한이 거부된 경우
                        String txt = getString(R.string.toast_txt_permision_msg5);

                        // Both grant and denial then rebuild storage paths and send code 7004.
                        // Only denial shows a toast.
                        NetFileApp.showToast(NetFileApp.appContext, txt, Toast.LENGTH_SHORT);
                    }

                    NetFileApp.storage.initPaths();
                    NetFileApp.savePath = NetFileApp.prefs.getSavepath();

                    StorageSearch2Fragment.instance.messageHandler.sendEmptyMessage(7004);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestIgnoreBatteryOptimization();
                }
                break;

        }
    }

    /**
     * Runs after every return to the foreground, including after each settings screen the
     * permission chain opens.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The login thread, if it exists, is asked to reconnect. The view then returns to the
        // first tab unless loggedIn is set.
        if(loginThread != null)
            loginThread.requestReconnect();

        if (!NetFileApp.loggedIn) {
            showTab(0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * A non-static inner class, so its close button can call the outer activity's
     * checkStoragePermission.
     */
    public class ManualDialog extends Dialog {

        Button closeButton = null;

        public ManualDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The window feature is requested before setContentView, as Android requires for
            // window features.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.menual_layout);

            closeButton = (Button) findViewById(R.id.idbtnCloseMenual);


            // Replaces the window attributes so the manual fills the screen, centred.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();

            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            getWindow().setAttributes(params);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    // The tutorial flag is stored before the chain starts, so the next launch
                    // skips the manual and goes straight to checkStoragePermission.
                    ManualDialog.this.dismiss();
                    NetFileApp.prefs.setTutorial();



                    checkStoragePermission();
                }
            });

            // The listener is empty. A dismissal without the close button, such as Back, starts no
            // chain and sets no tutorial flag.
            setOnDismissListener ( new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                }

            });
        }


    }


}
