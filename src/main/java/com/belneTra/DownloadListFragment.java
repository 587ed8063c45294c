/*
 * Shows the download queue as a list with a live summary bar, and lets the user select, rename,
 * delete, reorder and start or stop items. The queue is the static downloadList: list loads and
 * adds go through a DownloadCallback that stores records per user, the adapter renders the list,
 * and the handler (codes 3431 and 4001 to 4015) lets other threads and screens drive the view on
 * the UI thread. Bulk edits coordinate with holders of acquireLock through lock, condition,
 * waiting and state. On view creation and on each start press a permission chain runs: storage
 * access, then battery-optimization exemption, then notification permission. While a run is
 * active, a one-second Timer posts 4006 to refresh the rows and the summary.
 */
package com.belneTra;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.DownloadItem;
import app.download.DownloadState;
import app.download.ItemType;
import download.TypeCode;
import app.filelist.FileDetail;
import app.filelist.SessionInfo;
import util.DownloadCallback;
import app.util.FileNetUtils;
import app.util.StorageUtils;

import com.belneTra.download.RecyclerViewEmptySupport;

import adapter.DownloadAdapter;
import adapter.DownloadAdapterListener;
import adapter.ItemDragCallback;
import adapter.ItemViewHelper;

import popup.ListEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadListFragment extends Fragment  implements ListEntry.OnMenuListener, DownloadAdapterListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Static so ConnectingTimerTask and handler case 4001 can reach it; it points at the view made
     * by the latest onCreateView.
     */
    static TextView internetStatusText = null;
    /**
     * When true, the next 4001 message sets the status text to GONE. Case 4011 clears it, and the
     * connecting timer sets it again once the network check passes.
     */
    public static boolean hideConnectingText = true;

    RecyclerViewEmptySupport downloadRecyclerView;
    DownloadAdapter downloadAdapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * The queue shared with the adapter and the rest of the app. Single adds and removes
     * synchronize on the list object, and bulk edits also hold lock with state 1. onCreateView and
     * loadList replace the object, so code must reread this field rather than keep an old
     * reference.
     */
    public static ArrayList<DownloadItem> downloadList = null;
    ImageButton selectAllButton;
    ImageButton deleteButton;
    ImageButton startStopButton;
    ImageButton unselectAllButton;
    ImageButton renameButton;
    ImageButton moreButton;
    /**
     * Index of the highest selected row, set by showDeleteConfirm and showRenameDialog; the rename
     * dialog edits the item at this index.
     */
    int selectedPosition;
    TextView totalSizeLabel;
    TextView totalSizeText;
    TextView totalStateLabel;
    TextView totalStateText;
    TextView totalSpeedLabel;
    TextView totalSpeedText;
    TextView totalTimeLabel;
    TextView totalTimeText;
    /**
     * lock, condition, waiting and state form a two-party gate. State 0 is idle, 1 means this
     * fragment is editing the list, and 2 means a holder of acquireLock has it. Each side awaits
     * the condition while the other side's value is set, and waiting records that someone is
     * parked, so signalWaiters signals only then.
     */
    private final Lock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();
    private boolean waiting = false;
    private int state = 0;
    /**
     * Created once in onCreateView. Every stored-record operation (fillList, addItem, deleteItem,
     * renameItem, sortList) is skipped while it is null.
     */
    private DownloadCallback callback = null;
    /**
     * Set in onCreateView to the fragment whose views are currently live; the start dialog and
     * other screens reach the fragment through it.
     */
    public static  DownloadListFragment instance;
    ListEntry popupMenu = null;
    FileInfoDialog fileInfoDialog = null;
    public ProgressDialog progressDialog;
    public int elapsedSeconds = 0;         // 실제 경과 시간 카운터
    public LoadingView loadingDialog = null;
    ListProgressDialog listProgressDialog = null;
    /**
     * Non-null only while a run is active. The start press creates it, and the stop press and case
     * 4008 cancel it and set it back to null.
     */
    Timer downloadTimer = null;
    /**
     * Cycles through 0 to 4 in handler case 4001, so the status text grows by one dot per tick and
     * then starts over.
     */
    static int dotCount = 0;                                                // '.' 개수
    Timer connectingTimer = null;
    /**
     * Period and first delay, in milliseconds, of the RefreshTimerTask scheduled by the start
     * press.
     */
    private final int updateIntervalMs = 1000;
    boolean initialized = false;
    /**
     * searchResultList holds the stored records that searchList reads. pendingItemList holds the
     * items built from a 4014 message and is created on first use there.
     */
    private ArrayList searchResultList;
    private ArrayList pendingItemList;
    private Activity activity;
    /**
     * Recomputes the summary bar and the app-wide progress fields (transferCountText,
     * downloadPercent, remainingTime) from downloadList. It sets TextViews, so it must run on the
     * UI thread, which is why refreshUi posts it with runOnUiThread. Each run also advances
     * elapsedSeconds by one.
     */
    Runnable updateSummaryRunnable = new Runnable() {
        @Override
        public void run() {
            int totalCount = downloadList.size();   //다운로드 항목 수
            long totalSize = 0;
            int readyCount = 0;
            long totalSessionBytes = 0;
            int completeCount = 0;
            long totalDownloadSpeed = 0;                                       // 반복 시작 시 다운로드 속도 누적값 초기화
            long totalBytes = 0;
            long totalTransferred = 0;
            long readingSize = 0;
            long maxReadingSpeed = 0;

            // One pass gathers several totals: the size of every item; the count of finished
            // items; the summed speed of running items; the byte totals over the listed states;
            // and the waiting items small enough to finish within a second at the fastest speed
            // seen so far in the walk.
            for (int i = 0; i < downloadList.size(); i++) {
                totalSize = totalSize + ((DownloadItem) downloadList.get(i)).getTotalSize();
                if (((DownloadItem) downloadList.get(i)).getState() == DownloadState.DOWN_SUCCESS) {
                    completeCount++;
                    // A finished item's last speed also counts toward maxReadingSpeed. That value
                    // is used later when no item is transferring.
                    if (maxReadingSpeed < ((DownloadItem) downloadList.get(i)).getSpeedBytes()) {
                        maxReadingSpeed = ((DownloadItem) downloadList.get(i)).getSpeedBytes();
                    }
                }
                if (((DownloadItem) downloadList.get(i)).getState() == DownloadState.DOWN_ING) {
                    totalDownloadSpeed = totalDownloadSpeed + ((DownloadItem) downloadList.get(i)).getSpeedBytes();
                    if (maxReadingSpeed < ((DownloadItem) downloadList.get(i)).getSpeedBytes()) {
                        maxReadingSpeed = ((DownloadItem) downloadList.get(i)).getSpeedBytes();
                    }
                }
                // Items in any other state, such as a storage error, are left out of the byte
                // totals, and so out of the percent and the remaining time.
                if (((DownloadItem) downloadList.get(i)).getState() == DownloadState.DOWN_SUCCESS ||
                        ((DownloadItem) downloadList.get(i)).getState() == DownloadState.DOWN_ING ||
                        ((DownloadItem) downloadList.get(i)).getState() == DownloadState.DOWN_READY ||
                        ((DownloadItem) downloadList.get(i)).getState() == DownloadState.DOWN_READY_ING ||
                        ((DownloadItem) downloadList.get(i)).getState() == DownloadState.DOWN_PAUSE ||
                        ((DownloadItem) downloadList.get(i)).getState() == DownloadState.DOWN_STOP) {
                    totalBytes += ((DownloadItem) downloadList.get(i)).getTotalSize();
                    totalTransferred += ((DownloadItem) downloadList.get(i)).getTransferredBytes();
                    totalSessionBytes += ((DownloadItem) downloadList.get(i)).getSessionBytes();
                }

                // Here maxReadingSpeed only reflects items earlier in the list, so a waiting item
                // placed before the first running or finished item never counts. Each counted item
                // adds one second to the estimate, and its size is taken out of remainingBytes.
                if (((DownloadItem) downloadList.get(i)).getState() == DownloadState.DOWN_READY) {
                    if (maxReadingSpeed > ((DownloadItem) downloadList.get(i)).getTotalSize()) {
                        readyCount++;
                        readingSize += ((DownloadItem) downloadList.get(i)).getTotalSize();
                    }
                }
            }

            elapsedSeconds++;                                   // 실제 경과 시간 카운터
            // Example: totals of 1000 MB, with 400 MB transferred and 50 MB of counted waiting
            // items, leave 550 MB.
            long remainingBytes = totalBytes - totalTransferred - readingSize;

            totalSizeText.setText(FileNetUtils.formatFileSize(totalSize));                                          //총용량
            totalStateText.setText(completeCount + "/" + totalCount);                                               //항목수
            totalSpeedText.setText(FileNetUtils.formatSpeed(totalDownloadSpeed));
            NetFileApp.transferCountText = (completeCount + "/" + totalCount);
            // The percent needs both totals to be positive; 250 of 1000 bytes gives 25. The cap at
            // 100 covers a transferred count above the total. When the guard fails, the previous
            // percent stays.
            if (totalTransferred > 0 && totalBytes > 0) {
                NetFileApp.downloadPercent = (int) ((totalTransferred * 100) / totalBytes);                                 //다운로드 진행율
                if (NetFileApp.downloadPercent > 100) {
                    NetFileApp.downloadPercent = 100;
                }
            }

            // The MB step is used only when both sides are at least 1 MB, the KB step only when
            // both are at least 1 KB, and otherwise raw bytes. Example: 300 MB left at 3 MB/s
            // gives 100 s; 5000 KB left at 500 KB/s gives 10 s, because speedMBytes is 0 there.
            // Truncation means 2.9 MB/s counts as 2.
            if (totalDownloadSpeed > 0 && remainingBytes > 0) {                                                     //남은 시간 추정 계산

                long remainingKBytes = remainingBytes / 1024;
                long remainingMBytes = remainingKBytes / 1024;
                long speedMBytes = totalDownloadSpeed / 1024 / 1024;
                long speedKBytes = totalDownloadSpeed / 1024;
                int totalSeconds = 0;
                if (remainingMBytes > 0 && speedMBytes > 0) {
                    totalSeconds = (int) (remainingMBytes / speedMBytes);                                                      //남은 초
                } else {
                    if (remainingKBytes > 0 && speedKBytes > 0) {
                        totalSeconds = (int) (remainingKBytes / speedKBytes);                                               //남은 초
                    } else {
                        totalSeconds = (int) (remainingBytes / totalDownloadSpeed);                                             //남은 초
                    }
                }
                // Each counted waiting item adds one second, so 100 s with two such items shows
                // 102 s.
                totalSeconds = totalSeconds + readyCount;
                String remaining_time = FileNetUtils.formatDuration(totalSeconds);
                totalTimeText.setText(remaining_time);
                NetFileApp.remainingTime = remaining_time;
            } else {
                // Nothing is transferring but bytes remain, so the estimate falls back to the
                // fastest recent speed, which is also shown as the speed. With no such speed, the
                // time and speed labels keep their last text.
                if (totalDownloadSpeed == 0 && remainingBytes > 0 && elapsedSeconds > 0) {                            // 예상 시간 없을 때 (읽기 전)
                    if (maxReadingSpeed > 0 && remainingBytes > 0) {
                        int totalSeconds = (int) (remainingBytes / maxReadingSpeed);                                        //남은 초
                        totalSeconds = totalSeconds + readyCount;
                        String remaining_time = FileNetUtils.formatDuration(totalSeconds);
                        totalTimeText.setText(remaining_time);
                        NetFileApp.remainingTime = remaining_time;
                        totalSpeedText.setText(FileNetUtils.formatSpeed(maxReadingSpeed));
                    }
                } else {
                    // Only small waiting items are left, so their count is shown as seconds. Every
                    // other case shows zero speed and zero time.
                    if (remainingBytes == 0 && readyCount > 0) {
                        int readyTime = readyCount;
                        String remaining_time = FileNetUtils.formatDuration(readyTime);
                        totalSpeedText.setText(FileNetUtils.formatSpeed(maxReadingSpeed));
                        totalTimeText.setText(remaining_time);
                        NetFileApp.remainingTime = remaining_time;
                    } else {
                        totalSpeedText.setText("0MB/s");
                        NetFileApp.remainingTime = "00:00:00";
                        totalTimeText.setText("00:00:00");
                    }
                }
            }
        }
    };
    // 경과 시간 기준 평균 속도로 요약 정보를 계산
    Runnable averageSummaryRunnable = new Runnable() {
        // Uses the same state filters as updateSummaryRunnable, but with no waiting-item
        // adjustment. Speed and remaining time come from session bytes averaged over
        // elapsedSeconds, not from the current per-item speeds.
        @Override
        public void run() {
            int totalCount = downloadList.size();
            long totalSize = 0;
            long totalSessionBytes = 0;
            long totalDownloadSpeed = 0;
            int completeCount = 0;
            long totalTransferred = 0;
            long totalBytes = 0;

            for (int i = 0; i < downloadList.size(); i++) {
                totalSize += ((DownloadItem) downloadList.get(i)).getTotalSize();
                if (((DownloadItem) downloadList.get(i)).getState() == DownloadState.DOWN_SUCCESS) {
                    completeCount++;
                }
                if (((DownloadItem) downloadList.get(i)).getState() == DownloadState.DOWN_ING) {
                    totalDownloadSpeed += ((DownloadItem) downloadList.get(i)).getSpeedBytes();
                }
                if (((DownloadItem) downloadList.get(i)).getState() == DownloadState.DOWN_SUCCESS ||
                        ((DownloadItem) downloadList.get(i)).getState() == DownloadState.DOWN_ING ||
                        ((DownloadItem) downloadList.get(i)).getState() == DownloadState.DOWN_READY ||
                        ((DownloadItem) downloadList.get(i)).getState() == DownloadState.DOWN_READY_ING ||
                        ((DownloadItem) downloadList.get(i)).getState() == DownloadState.DOWN_PAUSE ||
                        ((DownloadItem) downloadList.get(i)).getState() == DownloadState.DOWN_STOP) {
                    totalBytes += ((DownloadItem) downloadList.get(i)).getTotalSize();
                    totalTransferred += ((DownloadItem) downloadList.get(i)).getTransferredBytes();
                    totalSessionBytes += ((DownloadItem) downloadList.get(i)).getSessionBytes();
                }
            }

            elapsedSeconds++;
            long averageSpeed;
            if (elapsedSeconds > 0) {
                // Example: 60 MB of session bytes over 20 s gives an average of 3 MB/s.
                averageSpeed = totalSessionBytes / elapsedSeconds;
            } else {
                averageSpeed = 0;
            }
            // When nothing is moving, elapsedSeconds goes back to 0, so the next average starts
            // fresh once transfer resumes.
            if (totalDownloadSpeed == 0 && averageSpeed == 0) {
                elapsedSeconds = 0;
            }
            long remainingBytes = totalBytes - totalTransferred;

            totalSizeText.setText(FileNetUtils.formatFileSize(totalSize));
            totalStateText.setText(completeCount + "/" + totalCount);
            if (elapsedSeconds > 0) {
                FileNetUtils.formatSpeed(totalTransferred / elapsedSeconds);
            }
            totalSpeedText.setText(FileNetUtils.formatSpeed(averageSpeed));
            NetFileApp.transferCountText = (completeCount + "/" + totalCount);
            if (totalBytes > 0) {
                NetFileApp.downloadPercent = (int) ((totalTransferred * 100) / totalBytes);
                if (NetFileApp.downloadPercent > 100) {
                    NetFileApp.downloadPercent = 100;
                }
            }

            if (totalDownloadSpeed > 0 && averageSpeed > 0 && remainingBytes > 0) {
                // Both sides are cut to whole MB first: 600 MB left at an average of 3 MB/s gives
                // 200 s.
                String remaining_time = FileNetUtils.formatDuration((int) (remainingBytes / 1024 / 1024 / (averageSpeed / 1024 / 1024)));
                totalTimeText.setText(remaining_time);
                NetFileApp.remainingTime = remaining_time;
            } else {
                totalSpeedText.setText("0MB/s");
                NetFileApp.remainingTime = "00:00:00";
                totalTimeText.setText("00:00:00");
            }
        }
    };
    /**
     * Reloads the queue for NetFileApp.loginId when run.
     */
    private Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            DownloadListFragment.this.loadList(NetFileApp.loginId);
        }
    };
    /**
     * Hands the adapter whatever object the static downloadList field holds at run time.
     */
    Runnable updateListRunnable = new Runnable() {
        @Override
        public void run() {
            DownloadListFragment.this.downloadAdapter.updateList(DownloadListFragment.downloadList);
        }
    };
    
    /**
     * Launchers are registered in the constructor because registerForActivityResult must be called
     * before the fragment is created.
     * allFilesAccessLauncher goes to onAllFilesAccessResult, storagePermissionLauncher to
     * onStoragePermissionResult, notificationPermissionLauncher to ignoreResult, and
     * batteryOptimizationLauncher to onBatteryOptimizationResult.
     */
    public DownloadListFragment() {
        allFilesAccessLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onAllFilesAccessResult(result));
        storagePermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> onStoragePermissionResult(isGranted));
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onSettingsResult(result));
        notificationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> ignoreResult(isGranted));
        batteryOptimizationLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onBatteryOptimizationResult(result));
    }

    //권한관련 함수 시작
    private static boolean hasAllFilesAccess(Context context) {
        // Environment.isExternalStorageManager exists only from API 30, so callers check the
        // version first. Any Throwable, including a missing method, reads as no access.
        try {
            return Environment.isExternalStorageManager();
        } catch (Throwable ignored) {
            ignored.printStackTrace();
            return false;
        }
    }

    /**
     * Result of the screen opened by openAllFilesAccessSettings. Only RESULT_OK re-checks access.
     * If access is now held, storage is marked ready, paths and user id are reloaded, 7004 goes to
     * three other screens, and the chain continues. If it is still missing, storageGranted is
     * false and the chain stops. Any other result still continues to the battery step on API 23+.
     * The three instance fields must be set, or this throws NullPointerException.
     */
    private void onAllFilesAccessResult(ActivityResult result) {
        int code = result.getResultCode();
        if (code == android.app.Activity.RESULT_OK) {   //-1
            if (Build.VERSION.SDK_INT >= 30) {
                if (Environment.isExternalStorageManager()) {
                    NetFileApp.storageGranted = true;
                    NetFileApp.storage.initPaths();
                    NetFileApp.savePath = NetFileApp.prefs.getSavepath();
                    StorageSearchActivity.instance.messageHandler.sendEmptyMessage(7004);
                    StorageSearch2Fragment.instance.messageHandler.sendEmptyMessage(7004);
                    SettingActivity.instance.handler.sendEmptyMessage(7004);
                    requestBatteryOptimization(); // 이어서 다음 단계(알림/배터리 최적화)
                } else {
                    NetFileApp.storageGranted = false;
                }
            }
        } else {
            // 취소했어도 이후 절차 진행
            if (Build.VERSION.SDK_INT >= 23) {
                requestBatteryOptimization();
            }
        }
    }

    /**
     * A grant mirrors the all-files path: storage is marked ready, paths and the save path are
     * reloaded, and 7004 goes to the same three screens, whose static instances must be set.
     * Granted or not, API 23 and above continue to the battery step; below 23 the chain ends here.
     */
    private void onStoragePermissionResult(Boolean isGranted) {
        if (isGranted) {
            NetFileApp.storageGranted = true;
            NetFileApp.storage.initPaths();
            NetFileApp.savePath = NetFileApp.prefs.getSavepath();
            StorageSearchActivity.instance.messageHandler.sendEmptyMessage(7004);
            StorageSearch2Fragment.instance.messageHandler.sendEmptyMessage(7004);
            SettingActivity.instance.handler.sendEmptyMessage(7004);
            if (Build.VERSION.SDK_INT >= 23) {
                // 1) 배터리 최적화 제외 요청
                requestBatteryOptimization(); // 함수 내부에서 다음 단계까지 이어서 처리
                return;
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                requestBatteryOptimization(); // 함수 내부에서 다음 단계까지 이어서 처리
                return;
            }
        }
    }

    /**
     * Stores in settingsResultOk whether the settings screen returned RESULT_OK, and continues to
     * the notification step either way.
     */
    private void onSettingsResult(ActivityResult result) {
        NetFileApp.settingsResultOk = (result.getResultCode() == Activity.RESULT_OK);
        checkPostNotificationPermission();
    }


    /**
     * Ends the chain: the answer to the notification request is not recorded or acted on.
     */
    private static void ignoreResult(Boolean aBoolean) {

    }

    /**
     * Whatever the user chose on the exemption screen, the chain moves on to the notification
     * step.
     */
    private void onBatteryOptimizationResult(ActivityResult result) {
        // 설정 화면에서 돌아오면 상태 재확인
        int code = result.getResultCode();
        checkPostNotificationPermission();
    }
    //권한관련 함수 끝

    private ActivityResultLauncher allFilesAccessLauncher;
    /**
     * storagePermissionLauncher and notificationPermissionLauncher ask for one runtime permission
     * string; the other three start an Intent and report an ActivityResult.
     */
    ActivityResultLauncher storagePermissionLauncher;
    private ActivityResultLauncher settingsLauncher;
    ActivityResultLauncher notificationPermissionLauncher;
    private ActivityResultLauncher batteryOptimizationLauncher;



    /**
     * Goes through the delete button's click handler, so the running-download guard, the
     * empty-selection toast and the confirm dialog all apply as if the user had tapped it.
     */
    @Override
    public void onMenuDeleteSelected() {
        if(downloadAdapter.getSelectionMode()==1) {
            deleteButton.callOnClick();
        }
    }

    /**
     * Clicks are ignored during an active run. In selection mode 1 a click flips the item's
     * selected flag.
     */
    @Override
    public void onItemClick(int position) {
        if(NetFileApp.downloadRunning) {
            return;
        }
        if (downloadAdapter.getSelectionMode() == 1) {
            ((DownloadItem) downloadList.get(position)).toggleSelected();
            downloadAdapter.updateList(downloadList);
            updateButtons();
        }
    }

    /**
     * Rebinds the rows and the summary, then empties the queue and shows the start icon. Stored
     * records are left as they are, because clearAll calls no callback.
     */
    public void resetDownloads()
    {
        refreshList();
        clearAll();
    }

    /**
     * Asks the folder thread for share details of the item's physical name in its save directory;
     * this method only sends the request.
     */
    @Override
    public void onItemInfo(int position) {
        DownloadItem item = (DownloadItem) downloadList.get(position);
        String physicalName = item.getPhysicalName();
        MainTabNew.folderThread.requestShareInfo(physicalName, item.getSaveDir());
    }

    /**
     * Removes finished items from the queue, together with their stored records.
     */
    @Override
    public void onMenuClearCompleted() {
        clearCompletedItems();
    }

    /**
     * Removes items in every state other than ready, waiting, starting, paused, finished or
     * downloading, for example stopped or storage-error items.
     */
    @Override
    public void onMenuClearStopped() {
        clearNonRunningItems();
    }

    /**
     * Runs on a new thread, so the record deletes happen off the UI thread. The progress dialog
     * from showDeleteProgress must already exist, since it is shown first here. Holding lock with
     * state 1 keeps holders of acquireLock out until every selected item has been handled.
     */
    void deleteSelectedFiles() {
        listProgressDialog.show();

        Thread thread = new Thread(new Runnable() {
            public void run() {
                lock.lock();
                try {
                    // Waits while the other party holds state 2. await releases lock while waiting
                    // and takes it back before returning.
                    if (state == 2) {
                        waiting = true;
                        condition.await();
                    }
                    state = 1;
                    int completed = 0;

                    // The backwards walk keeps unvisited indices valid when a posted remove runs
                    // before it ends. An item's selected flag is set in
                    // selection mode.
                    for (int i = DownloadListFragment.downloadList.size() - 1; i >= 0; --i) {
                        if (((DownloadItem) DownloadListFragment.downloadList.get(i)).isSelected()) {
                            ++completed;
                            // 4005 carries the running count in arg1 and the file name in obj. The
                            // dialog closes itself when the count reaches the maximum set by
                            // showDeleteProgress.
                            Message msg = Message.obtain(DownloadListFragment.this.handler, 4005);
                            msg.arg1 = completed;
                            msg.obj = ((DownloadItem) DownloadListFragment.downloadList.get(i)).getFileName();
                            DownloadListFragment.this.handler.sendMessage(msg);
                            if (DownloadListFragment.this.callback != null) {
                                DownloadListFragment.this.callback.deleteItem(((DownloadItem) DownloadListFragment.downloadList.get(i)).getTypeCode(), ((DownloadItem) DownloadListFragment.downloadList.get(i)).getPhysicalName(), ((DownloadItem) DownloadListFragment.downloadList.get(i)).getFileName(), ((DownloadItem) DownloadListFragment.downloadList.get(i)).getSaveDir(), ((DownloadItem) DownloadListFragment.downloadList.get(i)).getUserId());
                                // An item leaves the list only when a callback exists to delete
                                // its stored record. It leaves on the handler's (UI) thread, which
                                // reads the list for the rows and the summary, before 4002 below.
                                final DownloadItem removed = (DownloadItem) DownloadListFragment.downloadList.get(i);
                                DownloadListFragment.this.handler.post(new Runnable() {
                                    public void run() {
                                        synchronized (DownloadListFragment.downloadList) {
                                            DownloadListFragment.downloadList.remove(removed);
                                        }
                                    }
                                });
                            }
                        }
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                } finally {
                    // signalWaiters must run while lock is still held, because Condition.signalAll
                    // requires the owner; state goes back to 0 only after unlock.
                    DownloadListFragment.this.signalWaiters();
                    DownloadListFragment.this.lock.unlock();
                    DownloadListFragment.this.state = 0;
                }
                // 4002 hides the loading view and rebinds the rows and the summary once the queued
                // removals have run.
                DownloadListFragment.this.handler.sendEmptyMessageDelayed(4002, 10L);
                if (DownloadListFragment.this.listProgressDialog != null) {
                    DownloadListFragment.this.listProgressDialog.dismiss();
                }

            }
        });

        thread.start();

    }

    /**
     * If a transfer is already underway, the queue is reloaded from stored records right after the
     * views exist. initialized marks that this first setup has run.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



        if(NetFileApp.isTransferring) {
            loadList(NetFileApp.loginId);
        }
        initialized = true;
    }

    /**
     * A new ListEntry is built on every call with the current selection mode. Its window is pinned
     * to the bottom-right with no dimming, then offset after show by 2 dp from the right edge and
     * 52 dp up from the bottom. At density 3.0 that is 6 px and 156 px.
     */
    public void showMoreMenu(View v) {
        if (popupMenu == null) {
            popupMenu = new ListEntry(activity);
        } else {
            popupMenu = null;
            popupMenu = new ListEntry(activity);
        }
        popupMenu.setMode(downloadAdapter.getSelectionMode());
        popupMenu.setListener(this);
        DisplayMetrics dipMetrics = getResources().getDisplayMetrics();
        int height = dipMetrics.heightPixels;      // 디스플레이 높이구하기
        float dpi = dipMetrics.density;        // dpi 구하기
        Window win = popupMenu.getWindow();
        int viewright = v.getRight();
        int viewleft = v.getLeft();
        int viewHeight = v.getMeasuredHeight();
        int viewWidth = v.getMeasuredWidth();
        // 위치를 정하는 부분
        android.view.WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;   // 기준 위치 설정
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        win.setAttributes(params);
        if (!popupMenu.isShowing()) {
            popupMenu.show();
        }
        params = win.getAttributes();
        params.x = (int) (2 * dpi);
        params.y = (int) (52 * dpi);               // y위치 설정
        win.setAttributes(params);
    }

    /**
     * The synthetic ACTION_CANCEL ends any touch or drag the list is tracking before a dialog
     * takes focus. With nothing selected, only a toast shows. Otherwise the confirm dialog opens,
     * and because show returns at once, the progress dialog is built with the selected count
     * before the user can press delete.
     */
    public void onDeleteClick(View view)
    {
        downloadRecyclerView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0f, 0f, 0));
        int selectedCount= 0;
        for(int i=0;i<downloadList.size();i++){
            if(((DownloadItem)downloadList.get(i)).isSelected()) {
                selectedCount++;
            }
        }
        if(selectedCount==0) {
            NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_down_guide5), 0);
            return;
        }
        showDeleteConfirm();
        if(selectedCount > 0)
        {
            showDeleteProgress(selectedCount);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode== 2296)
        {
            if (Build.VERSION.SDK_INT >= 30) {
                Environment.isExternalStorageManager();
            }
        }
    }



    /**
     * A new dialog is made for every call. setInfo must come before show, because onCreate reads
     * the info when the dialog is first shown.
     */
    public void showFileInfo(FileDetail info) {
        if (fileInfoDialog == null) {
            fileInfoDialog = new FileInfoDialog(activity);
        } else {
            fileInfoDialog = null;
            fileInfoDialog = new FileInfoDialog(activity);
        }
        fileInfoDialog.setInfo(info);
        if (!fileInfoDialog.isShowing()) {
            fileInfoDialog.show();
        }
    }

    /**
     * Below API 21 the ProgressDialog is recreated each time. From API 21 the LoadingView made in
     * onCreateView is reused, so this must not run before onCreateView. noLoadingView stays false
     * until hideProgress.
     */
    public void showProgress(Context context, String str) {
        NetFileApp.noLoadingView = false;
        if (Build.VERSION.SDK_INT < 21) {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
                System.gc();
            }
            this.progressDialog = ProgressDialog.show(context, null, str, false, false);
        } else {
            this.loadingDialog.setMessage(str);
            this.loadingDialog.show();
        }
    }

    /**
     * Only builds and configures the dialog; deleteSelectedFiles shows it. select_count must be
     * above zero, since updateProgress divides by it. Back-key cancel is off, so the dialog closes
     * only through updateProgress or its close button.
     */
    public void showDeleteProgress(int select_count) {
        if (listProgressDialog == null) {
            listProgressDialog = new ListProgressDialog(activity);
        } else {
            listProgressDialog = null;
            listProgressDialog = new ListProgressDialog(activity);
        }
        listProgressDialog.setDialogTitle("체크 목록 삭제..");
        listProgressDialog.setMaxCount(select_count);
        listProgressDialog.setCancelable(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * True when no item is downloading, ready, starting or waiting; an empty list counts as
     * stopped. Case 4008 uses it to decide whether a run has finished.
     */
    boolean isAllStopped() {
        boolean result = true;
        for (int i = 0; i < downloadList.size(); i++) {
            if (((DownloadItem) downloadList.get(i)).getState() == DownloadState.DOWN_ING ||
                    ((DownloadItem) downloadList.get(i)).getState() == DownloadState.DOWN_READY ||
                    ((DownloadItem) downloadList.get(i)).getState() == DownloadState.DOWN_START ||
                    ((DownloadItem) downloadList.get(i)).getState() == DownloadState.DOWN_READY_ING) {
                result = false;
            }
        }
        return result;
    }

    /**
     * selectedPosition becomes the highest selected index, or -1 when none is selected. The
     * dialog's delete button starts deleteSelectedFiles.
     */
    public void showDeleteConfirm() {
        downloadRecyclerView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0f, 0f, 0));
        selectedPosition=findLastSelected();
        DeleteConfirmDialog deleteDialog = new DeleteConfirmDialog(activity);
        deleteDialog.setMessage2("선택한 목록을 삭제하시겠습니까?");
        deleteDialog.show();
    }

    /**
     * In the foreground this is a toast. In the background on API 23 and above it becomes a
     * broadcast seen only by registered receivers that hold the app's custom permission. Below API
     * 23 in the background, nothing is shown.
     */
    public void showNotification(Context context, String comment, int duration) {
        if(NetFileApp.lifecycleCallbacks.inForeground) {
            NetFileApp.showToast(context, comment, duration);
        } else if (Build.VERSION.SDK_INT >= 23) {
            Intent show = new Intent("com.belneTra.ACTION_SHOW_NOTIFICATION");
            show.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            show.putExtra("title", "넷파일 Lite 알림");
            show.putExtra("message", comment);
            NetFileApp.appContext.sendBroadcast(show, "com.belneTra.CUSTOM_PERMISSION");
        }
    }

    /**
     * Returns at once while the other party holds state 2, instead of waiting on the calling
     * thread. The check is repeated under lock because state can change in between. The backward
     * walk keeps lower indices valid after removing index i, and an item is removed only when a
     * callback exists to delete its record.
     */
    public void clearNonRunningItems()
    {
        if(state==2) {
            return;
        }
        lock.lock();
        try {
            if (state == 2) {
                waiting = true;
                Log.e("down del : ", "await");
                condition.await();
            }
            state = 1;
            for (int i = downloadList.size() - 1; i >= 0; --i) {
                if (((DownloadItem) DownloadListFragment.downloadList.get(i)).getState() != DownloadState.DOWN_READY  &&
                    ((DownloadItem) DownloadListFragment.downloadList.get(i)).getState() != DownloadState.DOWN_READY_ING &&
                    ((DownloadItem) DownloadListFragment.downloadList.get(i)).getState() != DownloadState.DOWN_START &&
                    ((DownloadItem) DownloadListFragment.downloadList.get(i)).getState() != DownloadState.DOWN_PAUSE &&
                    ((DownloadItem) DownloadListFragment.downloadList.get(i)).getState() != DownloadState.DOWN_SUCCESS &&
                    ((DownloadItem) DownloadListFragment.downloadList.get(i)).getState() != DownloadState.DOWN_ING)
                {
                    if (this.callback != null) {
                        this.callback.deleteItem(((DownloadItem) DownloadListFragment.downloadList.get(i)).getTypeCode(), ((DownloadItem) DownloadListFragment.downloadList.get(i)).getPhysicalName(), ((DownloadItem) DownloadListFragment.downloadList.get(i)).getFileName(), ((DownloadItem) DownloadListFragment.downloadList.get(i)).getSaveDir(), ((DownloadItem) DownloadListFragment.downloadList.get(i)).getUserId());
                        synchronized (DownloadListFragment.downloadList) {
                            DownloadListFragment.downloadList.remove(i);
                        }
                    }
                }
            }
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } finally {
            signalWaiters();
            lock.unlock();
            state = 0;
        }
        downloadAdapter.updateList(DownloadListFragment.downloadList);
        Log.e("down del : ", "del end");
        refreshUi();
    }

    /**
     * Matches saveDir + "/" + fileName against path, so "/x/Download" and "a.mp4" match
     * "/x/Download/a.mp4". Only downloading or waiting-to-read items count. A match returns true
     * through the finally block, which still releases lock, but skips refreshUi.
     */
    public boolean isDownloading(String path)
    {
        lock.lock();
        try {
            if (state == 2) {
                waiting = true;
                condition.await();
            }
            state = 1;
            for (int i = 0; i < downloadList.size(); i++) {
                if (((DownloadItem) downloadList.get(i)).getState() == DownloadState.DOWN_ING || ((DownloadItem) downloadList.get(i)).getState() == DownloadState.DOWN_READY_ING) {
                    if((((DownloadItem)downloadList.get(i)).getSaveDir()+"/"+((DownloadItem)downloadList.get(i)).getFileName()).equals(path)) {
                        return true;
                    }
                }
            }
        }catch (InterruptedException e1) {
            e1.printStackTrace();
        } finally {
            signalWaiters();
            lock.unlock();
            state = 0;
        }
        refreshUi();
        return false;
    }

    /**
     * Uses the same gate and backward walk as clearNonRunningItems, but only finished items are
     * removed.
     */
    public void clearCompletedItems() {
        if (state == 2) {
            return;
        }

        lock.lock();
        try {

            if (state == 2) {
                waiting = true;
                Log.e("down del : ", "await");
                condition.await();
            }
            state = 1;
            for (int i = downloadList.size() - 1; i >= 0; --i) {
                if (((DownloadItem) DownloadListFragment.downloadList.get(i)).getState() == DownloadState.DOWN_SUCCESS) {
                    if (this.callback != null) {
                        this.callback.deleteItem(((DownloadItem) DownloadListFragment.downloadList.get(i)).getTypeCode(), ((DownloadItem) DownloadListFragment.downloadList.get(i)).getPhysicalName(), ((DownloadItem) DownloadListFragment.downloadList.get(i)).getFileName(), ((DownloadItem) DownloadListFragment.downloadList.get(i)).getSaveDir(), ((DownloadItem) DownloadListFragment.downloadList.get(i)).getUserId());
                        synchronized (DownloadListFragment.downloadList) {
                            DownloadListFragment.downloadList.remove(i);
                        }
                    }
                }
            }
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } finally {
            signalWaiters();
            lock.unlock();
            state = 0;
        }
        downloadAdapter.updateList(DownloadListFragment.downloadList);
        refreshUi();
        Log.e("down del : ", "del end");
    }

    /**
     * Deletes the item's stored record under the same gate. The item itself is not taken out of
     * downloadList here, and with no callback nothing is deleted. Case 4009 calls it with the item
     * from msg.obj.
     */
    public void removeItem(DownloadItem item) {
        if (state == 2) {
            return;
        }
        lock.lock();
        try {
            if (state == 2) {
                waiting = true;
                Log.e("down del : ", "await");
                condition.await();
            }
            state = 1;
            if (this.callback != null) {
                this.callback.deleteItem(item.getTypeCode(),item.getPhysicalName(), item.getFileName(), item.getSaveDir(), item.getUserId());
            }
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } finally {
            signalWaiters();
            lock.unlock();
            state = 0;
        }
        refreshUi();
    }

    /**
     * Binds the views, registers this instance, starts the permission chain, and builds the list,
     * adapter, drag helper and button handlers. A new downloadList replaces any earlier one, so
     * the queue shows empty until loadList or searchList fills it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_download, container, false);
        instance = this;
        activity = requireActivity();
        selectAllButton = (ImageButton) view.findViewById(R.id.idListSel);
        unselectAllButton = (ImageButton) view.findViewById(R.id.idListUnSel);
        renameButton = (ImageButton) view.findViewById(R.id.idListRename);
        deleteButton = (ImageButton) view.findViewById(R.id.idListDel);
        startStopButton = (ImageButton) view.findViewById(R.id.idDownStop);
        internetStatusText = (TextView) view.findViewById(R.id.idTextInternet);
        moreButton = (ImageButton) view.findViewById(R.id.idDownMore);
        totalSizeLabel = (TextView) view.findViewById(R.id.idLbTotalSize);
        totalSizeText = (TextView) view.findViewById(R.id.idtvTotalSize);
        totalStateLabel = (TextView) view.findViewById(R.id.idLbTotalState);
        totalStateText = (TextView) view.findViewById(R.id.idtvTotalState);
        totalSpeedLabel = (TextView) view.findViewById(R.id.idLbTotalSpeed);
        totalSpeedText = (TextView) view.findViewById(R.id.idtvTotalSpeed);
        totalTimeLabel = (TextView) view.findViewById(R.id.idLbTotalTime);
        totalTimeText = (TextView) view.findViewById(R.id.idtvTotalTime);
        // scaledDensity is density times the user's font scale. Above 3.0, the eight summary views
        // are set to 11 sp.
        float fontSize = getResources().getDisplayMetrics().scaledDensity;
        // downloadRunning is cleared for the new view, so updateButtons starts from the stopped
        // layout.
        NetFileApp.downloadRunning = false;

        if (fontSize > 3.0f) {
            totalSizeLabel.setTextSize(11.0f);
            totalSizeText.setTextSize(11.0f);
            totalStateLabel.setTextSize(11.0f);
            totalStateText.setTextSize(11.0f);
            totalSpeedLabel.setTextSize(11.0f);
            totalSpeedText.setTextSize(11.0f);
            totalTimeLabel.setTextSize(11.0f);
            totalTimeText.setTextSize(11.0f);
        }
        // setRequestedOrientation applies to the whole host activity, not only to this fragment.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        internetStatusText.setVisibility(View.GONE);
        loadingDialog = new LoadingView(activity);
        // On API 30 and above, all-files access is checked and its settings screen opens when
        // access is missing. On API 23 to 29 the storage permission is requested. Below 23, no
        // step runs here.
        if (Build.VERSION.SDK_INT >= 30) {
            if (hasAllFilesAccess(NetFileApp.appContext)) {
                NetFileApp.storageGranted = true;
                requestBatteryOptimization();
            } else {
                openAllFilesAccessSettings();   //allFilesAccessLauncher 콜백으로 결과받음
            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            requestStoragePermission();           //이것은 callback으로 결과받음
        }

        if (this.callback == null) {
            this.callback = new DownloadCallback(activity);
        }
        // The adapter is attached to this list object; later calls pass whichever list is current
        // through updateList.
        downloadList = new ArrayList();
        downloadAdapter = new DownloadAdapter(new ItemViewHelper(), this);
        downloadRecyclerView = (RecyclerViewEmptySupport) view.findViewById(R.id.idDownlist);
        downloadAdapter.attachList(downloadList);
        downloadRecyclerView.setHasFixedSize(true);
        downloadRecyclerView.setAdapter(this.downloadAdapter);
        downloadRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        TextView emptyView = (TextView) view.findViewById(R.id.idDownlistMsg);
        downloadRecyclerView.setEmptyView(emptyView);
        //여기서 itemTouchHelper 관련 초기화를 합니다.
        ItemDragCallback downCallback = new ItemDragCallback(downloadAdapter);
        // onStartDrag hands a row's holder to this helper to begin a drag.
        this.itemTouchHelper = new ItemTouchHelper(downCallback);
        this.itemTouchHelper.attachToRecyclerView(downloadRecyclerView);

        updateButtons();
        downloadRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            // A horizontal fling moves the main pager by one page: rightward to the previous page,
            // leftward to the next, and nothing at either end. A mostly vertical fling is left to
            // the list.
            GestureDetector gestureDetector = new GestureDetector(NetFileApp.appContext,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                                if (velocityX > 0) {
                                    // 좌 → 우
                                    if (V2Fragment2.mainPager.getCurrentItem() > 0) {
                                        V2Fragment2.mainPager.setCurrentItem(V2Fragment2.mainPager.getCurrentItem() - 1);
                                    } else {
                                        return false;
                                    }
                                } else {
                                    // 우 → 좌
                                    if (V2Fragment2.mainPager.getCurrentItem() < V2Fragment2.mainPager.getAdapter().getCount() - 1) {
                                        V2Fragment2.mainPager.setCurrentItem(V2Fragment2.mainPager.getCurrentItem() + 1);
                                    } else {
                                        return false;
                                    }
                                }
                                return true; // 이벤트 소비
                            }
                            return false;
                        }
                    });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                gestureDetector.onTouchEvent(e);
                return false; // RecyclerView 기본 터치 처리 방해 안함
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
        // Selection buttons are refused during a run. Select-all turns on selection mode 1 and
        // marks every item.
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetFileApp.downloadRunning) {
                    NetFileApp.showToast(NetFileApp.appContext, DownloadListFragment.this.getString(R.string.toast_txt_down_guide1), 0);
                    return;
                }
                downloadAdapter.setSelectionMode(1);
                NetFileApp.showToast(NetFileApp.appContext, DownloadListFragment.this.getString(R.string.toast_txt_all_select), 0);
                DownloadListFragment.this.applySelection(true);
                DownloadListFragment.this.updateButtons();
            }
        });
        // Clears every item's flag, but applySelection still leaves selection mode at 1.
        unselectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetFileApp.downloadRunning) {
                    NetFileApp.showToast(NetFileApp.appContext, DownloadListFragment.this.getString(R.string.toast_txt_down_guide1), 0);
                    return;
                }
                NetFileApp.showToast(NetFileApp.appContext, DownloadListFragment.this.getString(R.string.toast_txt_all_unselect), 0);
                DownloadListFragment.this.applySelection(false);
                DownloadListFragment.this.updateButtons();
            }
        });
        // Refused during a run. updateButtons enables it only when exactly one item is selected,
        // which showRenameDialog relies on.
        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetFileApp.downloadRunning) {
                    NetFileApp.showToast(NetFileApp.appContext, DownloadListFragment.this.getString(R.string.toast_txt_down_guide1), 0);
                    return;
                }
                DownloadListFragment.this.showRenameDialog();
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadListFragment.this.showMoreMenu(view);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetFileApp.downloadRunning) {
                    NetFileApp.showToast(NetFileApp.appContext, DownloadListFragment.this.getString(R.string.toast_txt_down_guide2), 0);
                    return;
                }
                DownloadListFragment.this.onDeleteClick(view);
            }
        });

        // Start/stop toggle. While no run is active (downloadRunning false) a press tries to start;
        // otherwise it stops. The permission chain re-runs on every press, and selection mode is
        // always left before anything else.
        startStopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The permission steps do not block the press: a missing grant only opens a screen
                // while the start or stop goes on below.
                if (Build.VERSION.SDK_INT >= 30) {
                    if (hasAllFilesAccess(NetFileApp.appContext)) {
                        NetFileApp.storageGranted = true;
                        requestBatteryOptimization();
                    } else {
                        openAllFilesAccessSettings();
                    }
                } else if (Build.VERSION.SDK_INT >= 23) {
                    requestStoragePermission();
                }

                downloadAdapter.setSelectionMode(0);
                // An empty queue neither starts nor stops, but selection mode has already been
                // reset.
                if (downloadList.size() == 0) return;
                if (!NetFileApp.downloadRunning) {  //스타트 클릭
                    if ((NetFileApp.isTransferring || NetFileApp.loggedIn)) {
                        // The Wi-Fi warning only informs the user; the start continues behind the
                        // dialog.
                        if (!NetFileApp.onlyWifi && !FileNetUtils.isWifiEnabled(NetFileApp.appContext)) {
                            new AlertDialog.Builder(DownloadListFragment.instance.requireActivity())
                                    .setIcon(R.drawable.icon_72x72)
                                    .setTitle(R.string.app_name)
                                    .setMessage("Wi-Fi에 연결되어 있지 않습니다.\n\n사용중인 요금제의 데이터량에서 차감되어 데이터 통화료가 발생 할 수 있습니다.")
                                    .setPositiveButton("확인", null)
                                    .create()
                                    .show();
                        }
                        int localCount = countLocalItems();
                        int remoteCount = countRemoteItems();
                        // resetStatus runs before the checks, so even a refused start puts running
                        // and storage-error items back to DOWN_READY and clears their counters.
                        resetStatus();
                        // The checks work out as follows. With both flags false, the message is
                        // guide3. Without isTransferring, a queue of type "0" items with no type
                        // "1" gets guide4. Without loggedIn, a queue of type "1" items with no
                        // type "0" gets guide3. With neither count above zero, the message is
                        // guide5. Every other mix starts.
                        if (!NetFileApp.isTransferring && localCount > 0 && remoteCount == 0) {
                            NetFileApp.showToast(NetFileApp.appContext, DownloadListFragment.this.getString(R.string.toast_txt_down_guide4), 0);
                            return;
                        } else {
                            if (NetFileApp.loggedIn || localCount != 0 ||
                                    remoteCount <= 0) {
                                if ((!NetFileApp.isTransferring ||
                                        NetFileApp.loggedIn ||
                                        localCount != 0) &&
                                        (NetFileApp.isTransferring ||
                                                !NetFileApp.loggedIn ||
                                                remoteCount != 0) &&
                                        (localCount != 0 ||
                                                remoteCount != 0)) {
                                    if (downloadTimer == null) {
                                        downloadTimer = new Timer();
                                    }
                                    // The first tick comes one interval after the start and then
                                    // repeats every interval; elapsedSeconds restarts at 0 for the
                                    // new run.
                                    elapsedSeconds = 0;                    // 실제 경과 시간 카운터 초기화
                                    RefreshTimerTask rTimerTask = new RefreshTimerTask();
                                    downloadTimer.scheduleAtFixedRate(rTimerTask, updateIntervalMs, updateIntervalMs);
                                    NetFileApp.showToast(NetFileApp.appContext, DownloadListFragment.this.getString(R.string.toast_txt_add_down), 0);
                                    startDownloadService();
                                    // downloadRunning true marks an active run. Item clicks and every
                                    // button except start/stop stay disabled until it is cleared.
                                    NetFileApp.downloadRunning = true;
                                    NetFileApp.prefs.setIsDownload(true); // 서비스 상태 저장
                                    // The settings screen gets 7014 on start and 7013 on stop, and
                                    // its static instance must be set.
                                    SettingActivity.instance.handler.sendEmptyMessage(7014);
                                    updateButtons();
                                    return;
                                }else{
                                    NetFileApp.showToast(NetFileApp.appContext, DownloadListFragment.this.getString(R.string.toast_txt_down_guide5), 0);
                                    return;
                                }
                            }else {
                                NetFileApp.showToast(NetFileApp.appContext, DownloadListFragment.this.getString(R.string.toast_txt_down_guide3), 0);
                                return;
                            }
                        }
                    } else {
                        NetFileApp.showToast(NetFileApp.appContext, DownloadListFragment.this.getString(R.string.toast_txt_down_guide3), 0);
                        return;
                    }
                }

                // Reached only while a run is active. The service gets a pause command, the flag
                // and the saved state are cleared, and the connecting text and timer stop. A 4006
                // one second later rebinds the rows and the summary.
                stopDownloadService();
                NetFileApp.downloadRunning = false;
                NetFileApp.prefs.setIsDownload(false); // 서비스 상태 저장
                SettingActivity.instance.handler.sendEmptyMessage(7013);
                updateButtons();
                stopConnectingAnimation();
                internetStatusText.setVisibility(View.GONE);
                if (downloadTimer != null) {
                    downloadTimer.cancel();
                }
                downloadTimer = null;
                downloadAdapter.notifyDataSetChanged();
                V2Fragment2.storageActivity.showStorageSpace();
                Message msg = Message.obtain(DownloadListFragment.this.handler, 4006);
                DownloadListFragment.this.handler.sendMessageDelayed(msg, 1000);
            }
        });

        return view;
    }

    /**
     * Must be called with lock held, since Condition.signalAll throws IllegalMonitorStateException
     * otherwise. All waiters are woken because both sides can park on the one condition.
     */
    void signalWaiters() {
        if (waiting) {
            waiting = false;
            condition.signalAll();
        }
    }

    /**
     * Second step of the permission chain. If the app is already exempt, it goes straight to the
     * notification step. Otherwise, on API 23+, the per-app exemption request opens and its result
     * arrives in onBatteryOptimizationResult, which continues the chain. Below API 23 a dialog is shown, and
     * its close button continues the chain.
     */
    public void requestBatteryOptimization() {
        PowerManager pm = (PowerManager) NetFileApp.appContext.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= 23 && pm.isIgnoringBatteryOptimizations(NetFileApp.appContext.getPackageName())) {
            // 1) 알림 권한 요청으로 이어서 진행
            checkPostNotificationPermission();
        } else if (Build.VERSION.SDK_INT >= 23) {
            // This branch runs only when the app is not yet exempt, so the request screen for this
            // package, with its package URI, is the one opened.
            Intent i = new Intent();
            String pn = NetFileApp.appContext.getPackageName();
            if (pm.isIgnoringBatteryOptimizations(pn)) {
                i.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            } else {
                i.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                i.setData(Uri.parse("package:" + pn));
            }
            batteryOptimizationLauncher.launch(i);
        } else {
            new android.app.AlertDialog.Builder(activity)
                    .setTitle("알림")
                    .setMessage(getString(R.string.txt_battery_msg))
                    .setNeutralButton("배터리 사용량 최적화 설정", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                Intent i = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                                i.setData(Uri.parse("package:" + activity.getPackageName()));
                                batteryOptimizationLauncher.launch(i);
                            }
                        }
                    })
                    .setPositiveButton("닫기", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            checkPostNotificationPermission();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * Runs only on API 33 and above. The prompt launches only when the permission is missing and
     * no rationale is due; once the platform asks for a rationale, nothing is shown and the chain
     * ends.
     */
    private void checkPostNotificationPermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            if (
                    ContextCompat.checkSelfPermission(
                            NetFileApp.appContext,
                            android.Manifest.permission.POST_NOTIFICATIONS
                    ) != PackageManager.PERMISSION_GRANTED
            ) {
                if (!shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS)) {
                    notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        }
    }

    /**
     * Rebinds every row, then recomputes the summary on the UI thread.
     */
    public void refreshList() {
        downloadAdapter.notifyDataSetChanged();
        refreshUi();
    }

    /**
     * If the permission is already granted, or storageGranted is already set from earlier, the
     * prompt is skipped and the chain goes straight to the battery step. Otherwise the answer
     * arrives in onStoragePermissionResult.
     */
    public void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (NetFileApp.storageGranted) {
                NetFileApp.storageGranted = true;
                // 바로 다음 단계 호출
                requestBatteryOptimization();
                return;
            }
            storagePermissionLauncher.launch(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }
        NetFileApp.storageGranted = true;
        requestBatteryOptimization();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public int getItemCount() {
        return DownloadListFragment.downloadList.size();
    }

    /**
     * updateButtons uses this count to choose which buttons to enable.
     */
    public int countSelected() {
        int selectedCount = 0;
        for(int i = DownloadListFragment.downloadList.size() - 1; i >= 0; --i) {
            if (((DownloadItem) DownloadListFragment.downloadList.get(i)).isSelected()) {
                ++selectedCount;
            }
        }

        return selectedCount;
    }

    /**
     * Returns the highest selected index, or -1 when none is selected; selections at 1 and 4 give
     * 4.
     */
    public int findLastSelected() {
        int position = -1;

        for(int i = DownloadListFragment.downloadList.size() - 1; i >= 0; --i) {
            if (((DownloadItem) DownloadListFragment.downloadList.get(i)).isSelected()) {
                position = i;
                break;
            }
        }

        return position;
    }

    /**
     * Counts items whose type code is the string "1". The start press compares this count with
     * countLocalItems, which counts "0".
     */
    public int countRemoteItems()
    {
        int remoteCount=0;
        for(int i=DownloadListFragment.downloadList.size()-1;i>=0;i--){
           if(((DownloadItem)DownloadListFragment.downloadList.get(i)).getTypeCode().equals("1")) {
                remoteCount++;
            }
        }
        return remoteCount;
    }
    public int countLocalItems()
    {
        int localCount=0;
        for(int i=DownloadListFragment.downloadList.size()-1;i>=0;i--){
            if(((DownloadItem)DownloadListFragment.downloadList.get(i)).getTypeCode().equals("0")) {
                localCount++;
            }
        }
        return localCount;
    }

    /**
     * Any row change from the adapter re-evaluates the buttons before every row is rebound.
     */
    @Override
    public void onItemChanged(int position)
    {
        updateButtons();
        downloadAdapter.notifyDataSetChanged();
    }

    /**
     * False only when onlyWifi is on and no network is available; without onlyWifi it is always
     * true.
     */
    public boolean canDownload()
    {
        boolean result = true;
        if (NetFileApp.onlyWifi) {
            if ((FileNetUtils.isNetworkAvailable(this.activity))) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Called by the adapter through DownloadAdapterListener; the drag runs through the
     * ItemTouchHelper attached in onCreateView.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        this.itemTouchHelper.startDrag(viewHolder);
    }


    /**
     * Empties the current list object in place, so the adapter sees the same list empty. Stored
     * records are not touched.
     */
    public void clearAll()
    {
        DownloadListFragment.downloadList.clear();
        downloadAdapter.updateList(DownloadListFragment.downloadList);
        refreshUi();
        startStopButton.setImageResource(R.drawable.menu_downstart);
        startStopButton.setSelected(false);
    }

    /**
     * Rebuilds the list from the stored items for userId plus pendingItemList. pendingItemList must
     * be non-null; handler case 4014 fills it before calling here. fillList runs first because
     * pending names are made unique against searchResultList.
     */
    public void searchList(String userId)
    {
        downloadList.clear();
        downloadAdapter.updateList(downloadList);
        searchResultList = new ArrayList();
        if (this.callback != null) {
            this.callback.fillList(searchResultList, userId);
        }
        //item search
        for (int i = 0; i < pendingItemList.size(); i++) {
            ((DownloadItem) pendingItemList.get(i)).setFileName(makeUniqueSearchName(NetFileApp.savePath, ((DownloadItem) pendingItemList.get(i)).getFileName()));
        }
        // Pending items are added first, with item kind 0 and session key "0", then the stored
        // records with their own kind and session key. makeUniqueName numbers any clash against
        // what is already in downloadList.
        for (int i = 0; i < pendingItemList.size(); i++) {
            if(((DownloadItem)pendingItemList.get(i)).getTypeCode().equals("0")) {
                addFileItem(((DownloadItem) pendingItemList.get(i)).getPhysicalName(), "", ((DownloadItem) pendingItemList.get(i)).getSaveDir(), ((DownloadItem) pendingItemList.get(i)).getFileName(), ((DownloadItem) pendingItemList.get(i)).getDateFormat(), ((DownloadItem) pendingItemList.get(i)).getUserId(), ((DownloadItem) pendingItemList.get(i)).getServerToken(), 0,"0");
            }
            else{
                addItemSilently(((DownloadItem) pendingItemList.get(i)).getUserId(), ((DownloadItem) pendingItemList.get(i)).getPhysicalName(), ((DownloadItem) pendingItemList.get(i)).getFileName(), Long.toString(((DownloadItem) pendingItemList.get(i)).getTotalSize()), ((DownloadItem) pendingItemList.get(i)).getSourceTag(), ((DownloadItem) pendingItemList.get(i)).getSourceUrl(), ((DownloadItem) pendingItemList.get(i)).getCategory(), ((DownloadItem) pendingItemList.get(i)).getSaveDir(), ((DownloadItem) pendingItemList.get(i)).getDateFormat(), ((DownloadItem) pendingItemList.get(i)).getServerToken(), false, 0,"0");
            }
        }
        for (int i = 0; i < searchResultList.size(); i++) {
            if(((DownloadItem)searchResultList.get(i)).getTypeCode().equals("0")) {
                addFileItem(((DownloadItem) searchResultList.get(i)).getPhysicalName(), "", ((DownloadItem) searchResultList.get(i)).getSaveDir(), ((DownloadItem) searchResultList.get(i)).getFileName(), ((DownloadItem) searchResultList.get(i)).getDateFormat(), ((DownloadItem) searchResultList.get(i)).getUserId(), ((DownloadItem) searchResultList.get(i)).getServerToken(), ((DownloadItem) searchResultList.get(i)).getItemKind().getCode(),((DownloadItem) searchResultList.get(i)).getSessionKey());
            }
            else{
                addItemSilently(((DownloadItem) searchResultList.get(i)).getUserId(), ((DownloadItem) searchResultList.get(i)).getPhysicalName(), ((DownloadItem) searchResultList.get(i)).getFileName(), Long.toString(((DownloadItem) searchResultList.get(i)).getTotalSize()), ((DownloadItem) searchResultList.get(i)).getSourceTag(), ((DownloadItem) searchResultList.get(i)).getSourceUrl(), ((DownloadItem) searchResultList.get(i)).getCategory(), ((DownloadItem) searchResultList.get(i)).getSaveDir(), ((DownloadItem) searchResultList.get(i)).getDateFormat(), ((DownloadItem) searchResultList.get(i)).getServerToken(), false, ((DownloadItem) searchResultList.get(i)).getItemKind().getCode(),((DownloadItem) searchResultList.get(i)).getSessionKey());
            }
        }

        downloadAdapter.updateList(downloadList);
        refreshUi();
        // sortList receives the rebuilt list after it has been shown.
        if (this.callback != null) {
            this.callback.sortList(downloadList, userId);
        }

    }

    /**
     * Clears and shows an empty list first, then refills from the items the callback stores for
     * userId.
     */
    public void loadList(String userId) {
        downloadList.clear();
        downloadAdapter.updateList(downloadList);
        refreshUi();
        ArrayList addList = new ArrayList();
        if (this.callback != null) {
            this.callback.fillList(addList, userId);
        }
        // Each stored record is rebuilt through addFileItem for type "0", or addItemSilently
        // otherwise, which renames clashes and appends to downloadList.
        for (int i = 0; i < addList.size(); i++) {
            if(((DownloadItem)addList.get(i)).getTypeCode().equals("0")) {
                addFileItem(((DownloadItem) addList.get(i)).getPhysicalName(), "", ((DownloadItem) addList.get(i)).getSaveDir(), ((DownloadItem) addList.get(i)).getFileName(), ((DownloadItem) addList.get(i)).getDateFormat(), ((DownloadItem) addList.get(i)).getUserId(), ((DownloadItem) addList.get(i)).getServerToken(), ((DownloadItem) addList.get(i)).getItemKind().getCode(),((DownloadItem) addList.get(i)).getSessionKey());
            }
            else{
                addItemSilently(((DownloadItem) addList.get(i)).getUserId(), ((DownloadItem) addList.get(i)).getPhysicalName(), ((DownloadItem) addList.get(i)).getFileName(), Long.toString(((DownloadItem) addList.get(i)).getTotalSize()), ((DownloadItem) addList.get(i)).getSourceTag(), ((DownloadItem) addList.get(i)).getSourceUrl(), ((DownloadItem) addList.get(i)).getCategory(), ((DownloadItem) addList.get(i)).getSaveDir(), ((DownloadItem) addList.get(i)).getDateFormat(), ((DownloadItem) addList.get(i)).getServerToken(), false, ((DownloadItem) addList.get(i)).getItemKind().getCode(), ((DownloadItem) addList.get(i)).getSessionKey());
            }
        }
        // The field then points at addList itself, the list the callback filled, and the adapter
        // gets that list, so callers must reread the static field.
        DownloadListFragment.downloadList=addList;
        downloadAdapter.updateList(addList);
        refreshUi();
        updateButtons();
    }

    /**
     * Sets every item's flag to isSelected and always turns on selection mode 1, also when
     * clearing.
     */
    private void applySelection(boolean isSelected) {
        downloadAdapter.setSelectionMode(1);
        for (int i = 0; i < downloadList.size(); i++) {
            ((DownloadItem) downloadList.get(i)).setSelected(isSelected);
        }
        downloadAdapter.notifyDataSetChanged();
    }

    /**
     * Only unfinished items are touched. Downloading, waiting and storage-error items go back to
     * DOWN_READY. Every unfinished item loses its session byte count and retry count, and its
     * worker index becomes -1.
     */
    public void resetStatus() {
        for (int i = downloadList.size() - 1; i >= 0; --i) {
            if (((DownloadItem) DownloadListFragment.downloadList.get(i)).getState() != DownloadState.DOWN_SUCCESS) {
                if (((DownloadItem) DownloadListFragment.downloadList.get(i)).getState() == DownloadState.DOWN_ING ||
                        ((DownloadItem) DownloadListFragment.downloadList.get(i)).getState() == DownloadState.DOWN_READY_ING ||
                        ((DownloadItem) DownloadListFragment.downloadList.get(i)).getState() == DownloadState.DOWN_ERROR_STORAGEFREE) {
                    ((DownloadItem) DownloadListFragment.downloadList.get(i)).setState(DownloadState.DOWN_READY);
                }
                ((DownloadItem) DownloadListFragment.downloadList.get(i)).setSessionBytes(0l);
                ((DownloadItem) DownloadListFragment.downloadList.get(i)).resetRetryCount();
                ((DownloadItem) DownloadListFragment.downloadList.get(i)).setWorkerIndex(-1);
            }
        }
    }

    /**
     * The per-app screen needs the package URI. If launching it throws, the general all-files
     * screen opens instead; both report to onAllFilesAccessResult.
     */
    private void openAllFilesAccessSettings() {
        // 특정 앱의 All files access 화면으로 바로 이동
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setData(Uri.parse(String.format("package:%s", NetFileApp.appContext.getPackageName())));
            allFilesAccessLauncher.launch(intent);
        } catch (Exception ignored) {
            // 앱 전용 화면 실패 시 전역 화면으로 폴백
            Intent i = new Intent();
            i.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            allFilesAccessLauncher.launch(i);
        }
    }

    /**
     * Sends the start command through the app, switches the toggle to its stop icon and sets its
     * selected state.
     */
    public void startDownloadService() {
        NetFileApp.instance.sendStartCommand();
        startStopButton.setImageResource(R.drawable.menu_downstop);
        startStopButton.setSelected(true);
    }

    /**
     * During a run, only start/stop stays enabled. Otherwise select-all and more need a non-empty
     * list. In selection mode 1, one selected item enables rename, unselect and delete; two or
     * more enable unselect and delete; none enables neither. Outside selection mode, rename,
     * delete and unselect are off.
     */
    public void updateButtons(){
        if(NetFileApp.downloadRunning) {
            startStopButton.setEnabled(true);
            selectAllButton.setEnabled(false);
            unselectAllButton.setEnabled(false);
            deleteButton.setEnabled(false);
            renameButton.setEnabled(false);
            moreButton.setEnabled(false);
        }else {
            if (downloadList.size() == 0) {
                moreButton.setEnabled(false);
                selectAllButton.setEnabled(false);
            } else {
                moreButton.setEnabled(true);
                selectAllButton.setEnabled(true);
            }

            if(this.downloadAdapter.getSelectionMode()==1) {
                int selectedCount = countSelected();
                renameButton.setEnabled(false);
                deleteButton.setEnabled(false);
                unselectAllButton.setEnabled(false);
                startStopButton.setEnabled(true);
                if (selectedCount == 1) {
                    renameButton.setEnabled(true);
                    unselectAllButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                } else if (selectedCount > 1) {
                    unselectAllButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                }
            }else{
                startStopButton.setEnabled(true);
                renameButton.setEnabled(false);
                deleteButton.setEnabled(false);
                unselectAllButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * At least one item must be selected, or the lookup at -1 throws. With the button enabled only
     * for exactly one selection, that item is the one renamed.
     */
    public void showRenameDialog() {
        downloadRecyclerView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0f, 0f, 0));
        selectedPosition = findLastSelected();
        RenameDialog dialogRename = new RenameDialog(activity);
        dialogRename.setFile(((DownloadItem) DownloadListFragment.downloadList.get(selectedPosition)).getSaveDir(), ((DownloadItem) DownloadListFragment.downloadList.get(selectedPosition)).getFileName());
        dialogRename.show();
    }

    /**
     * Sends a pause command rather than a stop and shows the start icon; case 4008 is where the
     * stop command is sent.
     */
    public void stopDownloadService()
    {
        NetFileApp.instance.sendPauseCommand();
        startStopButton.setImageResource(R.drawable.menu_downstart);
        startStopButton.setSelected(false);
    }

    /**
     * Shows the connecting text and ticks once per second. Each tick checks the network and posts
     * 4001 to redraw the dots.
     */
    public void startConnectingAnimation() {
        if (connectingTimer == null) {
            connectingTimer = new Timer();
        }
        internetStatusText.setVisibility(View.VISIBLE);
        ConnectingTimerTask cTimerTask = new ConnectingTimerTask();
        connectingTimer.scheduleAtFixedRate(cTimerTask, 1000, 1000);
    }

    /**
     * hideConnectingText is set before the cancel, so the last queued 4001 hides the text.
     * Timer.cancel may be called from inside a running task, which ConnectingTimerTask does.
     */
    public void stopConnectingAnimation() {
        hideConnectingText = true;
        if (connectingTimer != null) {
            connectingTimer.cancel();
        }
        connectingTimer = null;
    }

    public void postRefresh(int delayMs) {
        this.activity.runOnUiThread(this.updateSummaryRunnable);
    }

    /**
     * Can be called from any thread: runOnUiThread runs the summary at once when already on the UI
     * thread, and queues it there otherwise.
     */
    public void refreshUi() {
        this.activity.runOnUiThread(this.updateSummaryRunnable);
    }


    /**
     * '#' and '?' become '_', so "a#b?.mp4" becomes "a_b_.mp4". If an item's physical name equals
     * physicalName, nothing is added and false is returned. The record is stored through the callback
     * before the item joins the list; with no callback nothing is added.
     */
    boolean addDownloadItem(String userId, String physicalName, String originalName, String totalSize, String sourceTag,
                            String sourceUrl, String category, String saveDir, String dateFormat, String serverToken, boolean isRunning, int itemType, String sessionKey) {
        boolean result = false;
        String fileName = originalName.replaceAll("[#?]", "_"); // ← 여기서 변환
        TypeCode typeCode = TypeCode.of(FileNetUtils.getFileCategory(fileName));
        DownloadItem item = new DownloadItem(userId, physicalName, fileName, totalSize, sourceTag,
                sourceUrl, category, saveDir, dateFormat, serverToken, typeCode, ItemType.fromCode(itemType), sessionKey);
        // A web search item is a type "0" item, fetched through its chkurl.jsp address.
        if (ItemType.fromCode(itemType) == ItemType.TYPE_SEARCH_FILE) item = new DownloadItem(userId, physicalName, "", fileName, saveDir, dateFormat, serverToken, typeCode, ItemType.TYPE_SEARCH_FILE, sessionKey);
        boolean isExist = containsPath(physicalName, "1");
        // Unique naming runs before the record is stored, so the stored record and the list item
        // carry the same numbered name.
        if (!isExist) {
            item.setFileName(makeUniqueName(item.getSaveDir(), item.getFileName()));
            if (this.callback != null) {
                this.callback.addItem(item.getTypeCode(), physicalName, item.getFileName(), userId, saveDir, dateFormat, totalSize, sourceTag, sourceUrl, category, serverToken, typeCode.getValue(), itemType, sessionKey);
                synchronized (downloadList) {
                    result = downloadList.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Stores no record and has no duplicate check, unlike addDownloadItem. It replaces '#' and
     * '?', numbers a clash, appends the item and refreshes the summary.
     */
    boolean addItemSilently(String userId, String physicalName, String originalName, String totalSize, String sourceTag,
                            String sourceUrl, String category, String saveDir, String dateFormat, String serverToken, boolean isRunning, int itemType, String sessionKey) {
        boolean result = false;
        String fileName = originalName.replaceAll("[#?]", "_"); // ← 여기서 변환
        TypeCode typeCode = TypeCode.of(FileNetUtils.getFileCategory(fileName));
        DownloadItem item = new DownloadItem(userId, physicalName, fileName, totalSize, sourceTag,
                sourceUrl, category, saveDir, dateFormat, serverToken, typeCode, ItemType.fromCode(itemType), sessionKey);
        item.setFileName(makeUniqueName(item.getSaveDir(), item.getFileName()));
        synchronized (downloadList) {
            result = DownloadListFragment.downloadList.add(item);
        }
        refreshUi();
        return result;
    }

    /**
     * Here '#' is dropped rather than replaced, and '?' is kept: "a#b?.mp4" becomes "ab?.mp4". It
     * stores nothing, checks for no duplicate and leaves the summary refresh to the caller.
     */
    boolean addFileItem(String physicalName, String downloadUrl, String saveDir, String originalName, String dateFormat,
                        String userId, String serverToken, int itemType, String sessionKey) {
        boolean result = false;
        String fileName = originalName.replaceAll("#", ""); // ← 여기서 변환
        TypeCode typeCode = TypeCode.of(FileNetUtils.getFileCategory(fileName));
        DownloadItem item = new DownloadItem(userId, physicalName, downloadUrl, fileName, saveDir, dateFormat, serverToken, typeCode, ItemType.fromCode(itemType), sessionKey);
        item.setFileName(makeUniqueName(item.getSaveDir(), item.getFileName()));
        synchronized (downloadList) {
            result = DownloadListFragment.downloadList.add(item);
        }
        return result;
    }

    /**
     * Appends the first number whose name no item in downloadList has in the same directory. One
     * existing "a.txt" makes the new name "a(1).txt"; "a.txt" and "a(1).txt" make "a(2).txt". Call
     * it before adding, or the new item counts itself.
     */
    private String makeUniqueName(String baseDir, String baseName) {
        int sameCount = 0;
        String name = baseName;

        // 같은 디렉토리와 이름이 동일한 항목이 있는지 확인
        // A match moves on to the next number and starts the walk again, so a numbered name
        // already in the list is not given twice.
        for (int i = 0; i < downloadList.size(); i++) {
            DownloadItem item = (DownloadItem) downloadList.get(i);
            if (item.getFileName().equals(name) && item.getSaveDir().equals(baseDir)) {
                sameCount++;
                name = StorageUtils.stripExtension(baseName) + "(" + sameCount + ")." + StorageUtils.getFileExtension(baseName);
                i = -1;
            }
        }

        return name;
    }

    /**
     * Uses the same numbering as makeUniqueName, but checks against searchResultList, which
     * searchList must have set first.
     */
    private String makeUniqueSearchName(String baseDir, String baseName) {
        int sameCount = 0;
        String name = baseName;

        // 같은 디렉토리와 이름이 동일한 항목이 있는지 확인
        // A match moves on to the next number and starts the walk again, so a numbered name
        // already in the list is not given twice.
        for (int i = 0; i < searchResultList.size(); i++) {
            DownloadItem item = (DownloadItem) searchResultList.get(i);
            if (item.getFileName().equals(name) && item.getSaveDir().equals(baseDir)) {
                sameCount++;
                name = StorageUtils.stripExtension(baseName) + "(" + sameCount + ")." + StorageUtils.getFileExtension(baseName);
                i = -1;
            }
        }

        return name;
    }

    /**
     * Used by the other party, not by this fragment's edits. It waits while the fragment holds
     * state 1, then claims state 2. Lock stays held on return, so every call must be matched by
     * releaseLock on the same thread, and this fragment's edits are blocked until then.
     */
    void acquireLock() {
        lock.lock();
        try {
            if (state == 1) {
                waiting = true;
                condition.await();
            }
            state = 2;
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Wakes any waiter while still owning lock, then unlocks. Calling it from a thread that does
     * not own lock throws IllegalMonitorStateException.
     */
    void releaseLock() {
        signalWaiters();
        lock.unlock();
        state = 0;
    }

    /**
     * Closes whichever loading UI showProgress used for this API level and sets noLoadingView
     * again.
     */
    public void hideProgress() {
        if (Build.VERSION.SDK_INT < 21) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } else {
            loadingDialog.hideLoading();
        }
        NetFileApp.noLoadingView = true;
    }

    /**
     * True if any item has the same physical name; an empty list gives false.
     */
    private boolean containsPath(String physicalName, String filterType) {
        boolean result = false;
        Iterator iterator = DownloadListFragment.downloadList.iterator();

        while(iterator.hasNext()) {
            DownloadItem item = (DownloadItem)iterator.next();
            if (item.getPhysicalName().equals(physicalName)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Bound to the Looper of the thread that constructs the fragment, normally the main thread, so
     * every case may touch views. Worker threads, timers and other screens send the codes below.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String str;
            switch (msg.what) {
                case 3431 :
                    FileDetail info = (FileDetail) msg.obj;
                    showFileInfo(info);
                    return;

                // Example: with dotCount at 2 the text gets two dots and dotCount becomes 3. After
                // 4 it wraps to 0, so five ticks show 0 to 4 dots.
                case 4001 :
                    str = "인터넷 연결대기";
                    if (NetFileApp.onlyWifi) {
                        str = str + "(WiFi 체크중)";
                    }
                    int i = 0;
                    while (i < dotCount) {
                        str = str + ".";
                        i++;
                    }
                    dotCount++;
                    if (dotCount > 4) {
                        dotCount = 0;
                    }
                    internetStatusText.setText(str);
                    if (hideConnectingText) {
                        internetStatusText.setVisibility(View.GONE);
                        return;
                    }
                    return;

                // Sent after a bulk delete: hides the loading view and rebinds the rows and the
                // summary.
                case 4002 :
                    hideProgress();
                    refreshList();
                    return;

                case 4003 :
                    loadList(NetFileApp.loginId);
                    return;

                case 4004 :
                    clearAll();
                    return;

                // Progress of deleteSelectedFiles; nothing happens if the dialog was never built.
                case 4005 :
                    int current = msg.arg1;
                    String fileName = (String)msg.obj;
                    if(listProgressDialog != null) {
                        listProgressDialog.updateProgress(current, fileName);
                    }
                    break;

                // Timer tick and post-stop refresh: the rows rebind from the current list, then
                // the summary is recomputed.
                case 4006 :
                    downloadAdapter.updateList(downloadList);
                    postRefresh(0);
                    break;

                case 4007 :
                    updateButtons();
                    // Auto-start: when auto download is on, no run is active and loggedIn is set,
                    // the start button is pressed in code and goes through the same checks as a
                    // user press.
                    if(NetFileApp.autoDown && !NetFileApp.downloadRunning && NetFileApp.loggedIn) {
                        downloadAdapter.setSelectionMode(0);
                        updateButtons();
                        downloadAdapter.updateList(DownloadListFragment.downloadList);
                        startStopButton.callOnClick();
                    }
                    break;

                // Ignored while any item is still active. Once all items are stopped, it sends the
                // stop command, resets the toggle and the timer, clears the saved run flag and
                // informs the notification handler. If downAlarm is on, it also shows a completion
                // toast.
                case 4008 :
                    if (!isAllStopped()) {
                        return;
                    }
                    NetFileApp.instance.sendStopCommand();
                    downloadAdapter.updateList(downloadList);
                    startStopButton.setImageResource(R.drawable.menu_downstart);
                    startStopButton.setSelected(false);
                    if (downloadTimer != null) {
                        downloadTimer.cancel();
                    }
                    downloadTimer = null;

                    NetFileApp.downloadRunning = false;
                    NetFileApp.prefs.setIsDownload(false); // 서비스 상태 저장
                    SettingActivity.instance.handler.sendEmptyMessage(7013);
                    Message noti=((NetFileApp)NetFileApp.appContext).notificationHandler.obtainMessage();
                    noti.what=1002;
                    noti.arg1 =999;
                    ((NetFileApp)NetFileApp.appContext).notificationHandler.sendMessage(noti);
                    if (NetFileApp.downAlarm) {
                        NetFileApp.showToast(NetFileApp.appContext, "다운로드 작업완료.", 0);
                    }
                    updateButtons();
                    break;

                // Deletes the stored record of the item in msg.obj, then refreshes the storage
                // space view.
                case 4009 :
                    DownloadItem item = (DownloadItem)msg.obj;
                    removeItem(item);
                    V2Fragment2.storageActivity.showStorageSpace();
                    break;

                // All three pause the run and clear the flags the way a stop press does, but leave
                // the refresh timer and the rows as they are; they differ only in the toast.
                case 4010 :
                case 4012 :
                case 4013 :
                    NetFileApp.instance.sendPauseCommand();
                    startStopButton.setImageResource(R.drawable.menu_downstart);
                    startStopButton.setSelected(false);
                    NetFileApp.downloadRunning = false;
                    NetFileApp.prefs.setIsDownload(false); // 서비스 상태 저장
                    SettingActivity.instance.handler.sendEmptyMessage(7013);
                    if (msg.what == 4010){
                        NetFileApp.showToast(NetFileApp.appContext,getString(R.string.toast_txt_down_guide7), 0);
                    }
                    if (msg.what == 4012 ){
                        NetFileApp.showToast(NetFileApp.appContext,getString(R.string.toast_txt_down_guide4), 0);
                    }
                    if (msg.what == 4013 ){
                        NetFileApp.showToast(NetFileApp.appContext,getString(R.string.toast_txt_down_guide3), 0);
                    }
                    break;

                // Tells the user by toast or broadcast and starts the connecting animation.
                // hideConnectingText is cleared so the 4001 ticks keep the text visible.
                case 4011 :
                    showNotification(NetFileApp.appContext, getString(R.string.toast_txt_down_guide8), 0);
                    hideConnectingText = false;
                    startConnectingAnimation();
                    break;

                // msg.obj is a list of SessionInfo. Each entry becomes a pending TYPE_MYFOLDER
                // item for the logged-in user, saved under NetFileApp.savePath and dated now. A
                // non-empty batch goes through searchList; an empty or missing one reloads only
                // the stored items.
                case 4014 :
                    downloadList.clear();
                    downloadAdapter.updateList(downloadList);
                    if (pendingItemList != null) {
                        pendingItemList.clear();
                    } else {
                        pendingItemList = new ArrayList();
                    }

                    ArrayList itemList = (ArrayList) msg.obj;
                    if(itemList != null) {
                        for (int idx2 = 0; idx2 < itemList.size(); idx2++) {
                            TypeCode typeCode = TypeCode.of(FileNetUtils.getFileCategory(((SessionInfo) itemList.get(idx2)).getName()));
                            DownloadItem downloadItem = new DownloadItem(
                                    NetFileApp.loginId, ((SessionInfo) itemList.get(idx2)).getId(),
                                    ((SessionInfo) itemList.get(idx2)).getName(), ((SessionInfo) itemList.get(idx2)).getCurrent(),
                                    ((SessionInfo) itemList.get(idx2)).getOwner(), ((SessionInfo) itemList.get(idx2)).getLocation(),
                                    ((SessionInfo) itemList.get(idx2)).getTag(), NetFileApp.savePath,
                                    FileNetUtils.getCurrentDate(), ((SessionInfo) itemList.get(idx2)).getCost(),
                                    typeCode, ItemType.TYPE_MYFOLDER, "0"
                            );

                            pendingItemList.add(downloadItem);
                        }
                        if (pendingItemList.size() > 0) {
                            NetFileApp.showToast(NetFileApp.appContext, "다운로드 목록추가 (" + pendingItemList.size() + ")", 1);
                        }
                        if (pendingItemList.size() == 0) {
                            loadList(NetFileApp.loginId);
                            break;
                        }
                        searchList(NetFileApp.loginId);
                        break;
                    }
                    loadList(NetFileApp.loginId);
                    break;

                // Saves the current order: the loading view shows, a thread stores the order under
                // the gate, and hideProgress is posted back to the UI thread because it closes
                // dialogs.
                case 4015:
                    showProgress(activity, "다운로드 순서 저장");
                    Thread sortThread = new Thread(new Runnable() {
                        public void run() {
                            lock.lock();
                            try {
                                if (state == 2) {
                                    waiting = true;
                                    condition.await();
                                }
                                state = 1;
                                if (callback != null) {
                                    callback.sortList(downloadList, NetFileApp.loginId);
                                }
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            } finally {
                                signalWaiters();
                                lock.unlock();
                                state = 0;
                            }
                            activity.runOnUiThread(DownloadListFragment.this::hideProgress);
                        }
                    });
                    sortThread.start();
                    break;
            }
        }
    };

    /**
     * Its Handler is made on the thread that schedules the task, the UI thread for the start
     * press. run executes on the Timer thread, so it posts there before sending 4006.
     */
    class RefreshTimerTask extends TimerTask {
        private Handler handler = new Handler();
        int count;

        public RefreshTimerTask() {
            this.count = 0;
        }

        public void run() {
            this.handler.post(new Runnable() {
                public void run() {
                    DownloadListFragment.this.handler.sendEmptyMessage(4006);
                }
            });
        }
    }

    /**
     * Runs on the Timer thread. A passing network check stops the timer from inside this run, but
     * one more 4001 is still posted, and with hideConnectingText now true that message hides the
     * text.
     */
    class ConnectingTimerTask extends TimerTask {
        private Handler handler = new Handler();

        public ConnectingTimerTask() {
        }

        public void run() {
            // With onlyWifi the check is isNetworkAvailable, otherwise isNetworkConnected.
            if (NetFileApp.onlyWifi ? FileNetUtils.isNetworkAvailable(NetFileApp.appContext) : FileNetUtils.isNetworkConnected(NetFileApp.appContext)) {
                hideConnectingText = true;
                stopConnectingAnimation();
            }
            this.handler.post(new Runnable() {
                public void run() {
                    DownloadListFragment.this.handler.sendEmptyMessageDelayed(4001, 10L);
                }
            });
        }
    }

    /**
     * setMessage2 must be called before show, since onCreate copies the message into the view
     * once. Delete starts deleteSelectedFiles and closes the dialog; cancel only closes it.
     */
    public class DeleteConfirmDialog extends Dialog {
        TextView messageView = null;
        Button deleteButton = null;
        Button cancelButton = null;
        String message;

        public void setMessage2(String msg) {
            this.message = msg;
        }

        public DeleteConfirmDialog(Context context) {
            super(context);
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // FEATURE_NO_TITLE drops the title, and a TRANSPARENT ColorDrawable makes the window background
            // transparent, so only the layout shows.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.delete_layout);
            this.messageView = (TextView) findViewById(R.id.idstrDelText);
            this.messageView.setText(this.message);
            this.deleteButton = (Button) findViewById(R.id.idbtnDelFile);
            this.cancelButton = (Button) findViewById(R.id.idbtnCancel);
            this.deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DownloadListFragment.this.deleteSelectedFiles();
                    DeleteConfirmDialog.this.dismiss();
                }
            });
            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DeleteConfirmDialog.this.dismiss();
                }
            });
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    }

    /**
     * setFile must run before show, because onCreate fills the edit box with the name minus its
     * extension. The extension is added back, so "movie.mp4" edited to "clip" becomes "clip.mp4";
     * a name without an extension gets no dot.
     */
    public class RenameDialog extends Dialog {
        EditText nameEdit = null;
        Button okButton = null;
        Button cancelButton = null;
        String nameExtension;
        String nameWithoutExtension;
        String saveDir;
        String fileName;

        public void setFile(String path, String name) {
            this.saveDir = path;
            this.fileName = name;
            this.nameWithoutExtension = StorageUtils.stripExtension(name);
            this.nameExtension = StorageUtils.getFileExtension(name);
        }

        public RenameDialog(Context context) {
            super(context);
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.rename_layout);
            this.nameEdit = (EditText) findViewById(R.id.idRenameEdit);
            this.nameEdit.setText(this.nameWithoutExtension);
            this.nameEdit.setSelection(this.nameEdit.getText().length());
            this.okButton = (Button) findViewById(R.id.idbtnRenameOK);
            this.cancelButton = (Button) findViewById(R.id.idbtnRenameCancel);
            this.nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) { // Enter 키 대응
                        String newNameWithoutExt = RenameDialog.this.nameEdit.getText().toString();
                        newNameWithoutExt.trim();
                        String oldPath = RenameDialog.this.saveDir + "/" + RenameDialog.this.fileName;
                        String newFullName = newNameWithoutExt;
                        if (!RenameDialog.this.nameExtension.equals(""))
                            newFullName += "." + RenameDialog.this.nameExtension;
                        String newPath = RenameDialog.this.saveDir + "/" + newFullName;
                        // An empty name closes the dialog with nothing changed.
                        if (newNameWithoutExt.length() > 0 && newFullName.length() > 0) {
                            // With no file on disk, only the queue record is renamed, after
                            // checking for a clash in the queue (1) or on disk (2). A clash shows
                            // a toast and returns before dismiss, so the dialog stays open for
                            // another name.
                            if (!StorageUtils.fileExists(oldPath)) {   //파일이 없으면 목록 항목 이름만 변경
                                int conf=getConflictType(((DownloadItem) DownloadListFragment.downloadList.get(selectedPosition)).getSaveDir(), newFullName);
                                if (conf == 1) {
                                    NetFileApp.showToast(NetFileApp.appContext, DownloadListFragment.this.getString(R.string.toast_txt_rename_guide3), 0);
                                    return false;
                                }else{
                                    if(conf == 2) {
                                        NetFileApp.showToast(NetFileApp.appContext, DownloadListFragment.this.getString(R.string.toast_txt_rename_guide4), 0);
                                        return false;
                                    }
                                    else {
                                        if (DownloadListFragment.this.callback != null) {
                                            int result = DownloadListFragment.this.callback.renameItem(((DownloadItem) DownloadListFragment.downloadList.get(selectedPosition)).getPhysicalName(), ((DownloadItem) DownloadListFragment.downloadList.get(selectedPosition)).getFileName(), newFullName, NetFileApp.loginId);
                                            // The item and the rows change only when renameItem
                                            // reports 1.
                                            if (result == 1) {
                                                ((DownloadItem) DownloadListFragment.downloadList.get(selectedPosition)).setFileName(newFullName);
                                                NetFileApp.showToast(NetFileApp.appContext, DownloadListFragment.this.getString(R.string.toast_txt_rename_guide1), 0);
                                                DownloadListFragment.this.downloadAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }
                            } else {
                                // With the file present, it is renamed on disk first, with no
                                // clash check here. The record follows only when renameItem
                                // returns 1, and the storage screen gets 7009 after 100 ms.
                                if (StorageUtils.renameFile(oldPath, newPath)) {
                                    if (DownloadListFragment.this.callback != null) {
                                        int result = DownloadListFragment.this.callback.renameItem(((DownloadItem)DownloadListFragment.downloadList.get(selectedPosition)).getPhysicalName(), ((DownloadItem)DownloadListFragment.downloadList.get(selectedPosition)).getFileName(), newFullName, NetFileApp.loginId);
                                        if (result == 1) {
                                            ((DownloadItem)DownloadListFragment.downloadList.get(selectedPosition)).setFileName(newFullName);
                                            downloadAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    NetFileApp.showToast(NetFileApp.appContext, DownloadListFragment.this.getString(R.string.toast_txt_rename_guide1), 0);
                                    Message message = V2Fragment2.storageActivity.messageHandler.obtainMessage();
                                    message.what = 7009;
                                    V2Fragment2.storageActivity.messageHandler.sendMessageDelayed(message, 100);
                                } else {
                                    NetFileApp.showToast(NetFileApp.appContext, DownloadListFragment.this.getString(R.string.toast_txt_rename_guide2), 0);
                                }
                            }
                        }
                        RenameDialog.this.dismiss();
                    }
                    return false;
                }
            });

            // Enter on a hardware key goes through the OK button, whose click fires
            // IME_ACTION_DONE on the edit box, so both paths share the editor listener above.
            this.nameEdit.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                        // 엔터키 처리
                        okButton.performClick(); // 버튼 클릭 효과
                        return true;
                    }
                    return false;
                }
            });
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.copyFrom(getWindow().getAttributes());
            // WRAP_CONTENT for both sides. SOFT_INPUT_STATE_VISIBLE shows the keyboard when the
            // dialog opens.
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(wmlp);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            this.okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RenameDialog.this.nameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
                }
            });
            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RenameDialog.this.dismiss();
                }
            });
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    }

    //1: 다운로드 목록 충돌, 2: 실제 파일 이름 충돌
    int getConflictType(String path, String fileName) {
        // The queue is checked first, so a name that is both in the queue and on disk returns 1.
        // Example: with saveDir "/x/D" and a queue item "a.mp4" there, "a.mp4" gives 1; a plain
        // file "b.mp4" in that folder gives 2; anything else gives 0.
        DownloadItem item;
        Iterator iterator = downloadList.iterator();

        File[] fileList;
        while (iterator.hasNext()) {
            item = (DownloadItem) iterator.next();
            if (item.getFileName().equals(fileName) && item.getSaveDir().equals(path)) {
                return 1;
            }
        }

        // Only plain files count as a clash on disk; a directory with the same name does not. A
        // folder not made yet lists nothing.
        File dirFile = new File(path);
        fileList = dirFile.listFiles();
        for(int i=0;fileList!=null && i<fileList.length;i++){
            if(!fileList[i].isDirectory()) {
                if( fileList[i].getName().equals(fileName)) {
                    return 2;
                }
            }
        }
        return 0;
    }

    /**
     * setInfo must be called before show. With null info the fields keep their layout text, and
     * only the close button works.
     */
    public class FileInfoDialog extends Dialog {
        TextView fileNameView = null;
        TextView fileTypeView = null;
        TextView fileSizeView = null;
        TextView filePathView = null;
        TextView conditionView = null;
        TextView downCountView = null;
        TextView createDateView = null;
        TextView upUserIdView = null;
        TextView appSavePathView = null;
        LinearLayout infoLayout = null;
        Button closeButton = null;
        FileDetail info = null;

        public void setInfo(FileDetail infoList) {
            this.info = infoList;
        }

        public FileInfoDialog(Context context) {
            super(context);
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.media_info_layout);
            this.fileNameView = (TextView) findViewById(R.id.id_info_fielname);
            this.fileTypeView = (TextView) findViewById(R.id.id_info_filetype);
            this.fileSizeView = (TextView) findViewById(R.id.id_info_filesize);
            this.filePathView = (TextView) findViewById(R.id.id_info_filepath);
            this.conditionView = (TextView) findViewById(R.id.id_info_fileCondition);
            this.downCountView = (TextView) findViewById(R.id.id_info_downcount);
            this.createDateView = (TextView) findViewById(R.id.id_info_create_date);
            this.upUserIdView = (TextView) findViewById(R.id.id_info_up_user_id);
            this.closeButton = (Button) findViewById(R.id.id_info_close);
            this.appSavePathView = (TextView) findViewById(R.id.id_info_appsavepath);
            FileDetail fileDetail = this.info;
            if (fileDetail != null) {
                this.fileNameView.setText(fileDetail.getName());
                this.fileTypeView.setText(StorageUtils.getFileExtension(this.info.getName()).toUpperCase() + "파일");
                this.fileSizeView.setText(FileNetUtils.formatSizeWithByte(this.info.getSize()));
                this.appSavePathView.setText(this.info.getSavePath());
                this.filePathView.setText(this.info.getPath());
                this.conditionView.setText(statusText(this.info.getCondition()));
                this.downCountView.setText(formatCount(this.info.getDownCount()));
                this.createDateView.setText(formatUploadStatus(this.info.getSize(), this.info.getUploadedSize(), this.info.getRegDate()));
                this.upUserIdView.setText(this.info.getUploaderId());
            }
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FileInfoDialog.this.dismiss();
                }
            });
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }

        /**
         * Maps "Y" and "N" to their labels; any other value keeps the default checking label. A
         * null condition throws NullPointerException in the string switch.
         */
        String statusText(String condition)
        {
            String status = "체크중";

            switch(condition)
            {
                case "Y":
                    status = "정상";
                    break;
                case "N":
                    status = "오류";
                    break;
            }
            return status;
        }

        /**
         * Wraps the count string in the 30-day label without parsing it.
         */
        String formatCount(String countStr)
        {
            String retStr="";
            retStr = "30일간 "+countStr+" 건";
            return retStr;
        }

        /**
         * Both sizes must be decimal longs, or Long.parseLong throws NumberFormatException. A size
         * above the uploaded bytes means the upload is still running: "1000" and "400" give the
         * uploading label, while equal or smaller gives the done label. Each label is followed by
         * the formatted date.
         */
        String formatUploadStatus(String sizeStr, String totalStr, String uploadDate)
        {

            long size = Long.parseLong(sizeStr);
            long total = Long.parseLong(totalStr);
            String retStr=uploadDate;
            if(size > total) {
                retStr = "업로드중 "+FileNetUtils.formatDate(uploadDate);
            }
            else {
                retStr = "업로드완료 "+FileNetUtils.formatDate(uploadDate);
            }

            return retStr;
        }
    }

    /**
     * setMaxCount and setDialogTitle must come before the first show, since onCreate reads the
     * title once and updateProgress divides by maxCount. Closing by any route resets selection
     * mode to 0 and re-evaluates the buttons.
     */
    public class ListProgressDialog extends Dialog {
        int maxCount = 0;
        String title = "";
        TextView titleView = null;
        TextView textView = null;
        TextView barTextView = null;
        ProgressBar progressBar = null;
        Button closeButton = null;

        public void setMaxCount(int max)  {
            this.maxCount = max;
        }

        /**
         * Example: 3 of 4 sets 75 percent and the text "3/4". Reaching maxCount dismisses the
         * dialog, which also leaves selection mode; the bar and texts are still set after that.
         */
        public void updateProgress(int current, String fileName)  {
            if(this.maxCount == current)  {
                closeButton.setVisibility(View.VISIBLE);
                this.dismiss();
            }
            int percent = (current*100)/maxCount;
            this.progressBar.setProgress(percent);
            this.textView.setText(fileName);
            String percentCount = current+"/"+maxCount;
            this.barTextView.setText(percentCount);
        }

        public void setDialogTitle(String titleText) {
            this.title = titleText;
        }

        public ListProgressDialog(Context context) {
            super(context);
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.progress_layout);
            this.titleView = (TextView) findViewById(R.id.idProgress_title);
            this.textView = (TextView) findViewById(R.id.idProgress_text);
            this.barTextView = (TextView) findViewById(R.id.idProgress_bartext);
            this.progressBar = (ProgressBar) findViewById(R.id.idProgress_bar);
            this.closeButton = (Button) findViewById(R.id.idProgress_close);
            this.progressBar.setMax(100);
            if (!this.title.equals("")) {
                this.titleView.setText(this.title);
            }
            closeButton.setVisibility(View.GONE);
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ListProgressDialog.this.dismiss();
                }
            });
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    downloadAdapter.setSelectionMode(0);
                    updateButtons();
                }
            });
        }
    }

    /**
     * Handles only request code 201 through the older permission callback. It records the grant in
     * storageGranted when results arrive and, on API 23 and above, continues to the battery step
     * even when the result array is empty.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 201) {
            if (grantResults.length > 0) {
                boolean accepted = false;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    accepted = true;
                } else {
                    NetFileApp.showToast(NetFileApp.appContext, "", 0);
                }
                NetFileApp.storageGranted = accepted;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                requestBatteryOptimization();
            }
        }
    }


}
