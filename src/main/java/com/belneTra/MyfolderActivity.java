/*
 * Shows a remote folder list: the user's folders, the jjim list, the trash list and a few web-page
 * shortcuts, with selection, download queueing, delete, move, restore and rename. User actions
 * become numbered messages on messageHandler, which forwards requests to MainTabNew.folderThread
 * and applies that worker's replies to fileList, the adapter and the toolbar buttons. Where the
 * user is in the tree is kept in folderStack and pathStack, whose bottom entry is a root sentinel,
 * while operationMode and the CodeResolver in actionState decide which taps and buttons are
 * allowed. onCreateView has to run first, because it builds the lists, the resolver and the views
 * that the other methods use. The inner Dialog classes collect confirmations and show progress,
 * and they report back by posting messages to the same handler.
 */
package com.belneTra;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import menu.ItemMenuDialog;
import app.download.DownloadItem;
import app.download.ItemType;
import app.util.FileNetUtils;
import app.util.StorageUtils;
import app.filelist.CodeResolver;
import app.filelist.ConnectionInfo;
import app.filelist.FileDetail;
import app.filelist.FileListAdapter;
import app.filelist.FileSyncThread;
import app.filelist.NetFileThread;
import app.filelist.SessionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as a Fragment and as the listener for both the item menu and the list adapter, so taps on
 * rows, check boxes and menu entries all arrive at the overrides near the end of the class and go
 * through the same operationMode rules.
 */
public class MyfolderActivity extends Fragment
        implements
        ItemMenuDialog.ItemMenuListener,
        FileListAdapter.OnItemActionListener {
    /**
     * Set in onCreateView so that code outside the fragment, such as RenameDialog, can reach
     * messageHandler. Until the first view is created it stays null.
     */
    public static MyfolderActivity instance;
    /**
     * Static, so it is shared by every instance. It holds "0" at the root and is updated when a
     * folder is opened or the user goes up a level. Case 3009 sends it to the worker as the folder
     * to reload.
     */
    public static String currentFolderId = "0";
    /**
     * Names of items whose move or restore failed. Cases 3031 and 3035 clear it, case 3032/3036
     * adds to it, and the completion case joins it with newlines into the failure dialog.
     */
    private ArrayList pasteFailList;
    /**
     * Turns the current mode, depth, phase and selection counts into the button code read by
     * updateButtons and the menu kind read by the more button. Every change to navigation or
     * selection has to be pushed into it before updateButtons runs.
     */
    private CodeResolver actionState;
    TextView emptyMessage;
    TextView guideCaption;
    public FileListAdapter fileAdapter;
    /**
     * Backing list of the adapter, and the rows currently shown. The handler cases lock on this
     * object while they replace, merge, sort or remove entries, and the adapter is notified only
     * after the lock is released.
     */
    private ArrayList fileList;
    /**
     * Working copy of the items being queued for download. It is rebuilt on each download request
     * and then read by the background thread started in addSelectedToDownloadList.
     */
    private ArrayList downloadList;
    /**
     * Items chosen for a move or restore. The list is kept while the user browses to a destination
     * and is sent to the worker by case 3031 or 3035.
     */
    private ArrayList selectedList;
    private Activity hostActivity = null;
    ImageButton
            folderTopButton = null,
            folderUpButton = null,
            downloadButton = null,
            selectButton = null,
            unselectButton = null,
            moreButton = null,
            trashRecoveryButton = null,
            trashDeleteButton = null;
    boolean activityCreated = false;
    ListView listView = null;
    /**
     * Written by the scroll listener's onScroll and read in onScrollStateChanged to decide whether
     * to fetch the next page.
     */
    private boolean listAtEnd = false;
    private boolean loadingMore = false;
    /**
     * Holds SessionInfo folders from the root sentinel down to the folder now shown. A size of 1
     * means the root view, and peek() gives the folder that move, restore and the button logic act
     * on.
     */
    Stack folderStack = new Stack();
    /**
     * Runs parallel to folderStack and holds the display names. It is pushed and popped in the
     * same places so that both stacks stay the same depth.
     */
    Stack pathStack = new Stack();
    String currentPath = "0";
    /**
     * 0 means normal selection, 1 means choosing a move destination and 2 means choosing a restore
     * destination. In modes 1 and 2 a tap that would select something shows a toast instead, so
     * the selection built beforehand stays as it is.
     */
    int operationMode = 0;
    public ProgressDialog progressDialog = null;
    public ProgressDialog loadingDialog = null;
    public LoadingView downloadWaitDialog = null;
    public LoadingView listWaitDialog = null;
    Timer refreshTimer = null;
    /**
     * Paging values from the last list reply, taken from arg1 and arg2. A morePageFlag of 1 lets
     * the scroll listener ask for more rows.
     */
    int pageNumber = 0;
    int morePageFlag = 0;
    /**
     * Counters written by the download-queueing thread and read by case 3001 once that thread
     * posts its completion message. They are reset at the start of each batch.
     */
    int addedCount = 0;
    int addedPaidCount = 0;
    int processedCount = 0;
    boolean downloadFailed = false;
    AddListProgressDialog addListDialog = null;
    FileInfoDialog fileInfoDialog = null;
    DeleteProgressDialog deleteDialog = null;
    MoveProgressDialog moveDialog = null;
    /**
     * Number of failed items in the current move or restore. Reset when the request is sent and
     * shown in the completion dialog.
     */
    int pasteFailCount = 0;
    ItemMenuDialog itemMenuDialog = null;
    // 폴더를 앞에, 같은 종류끼리는 이름순으로 정렬
    Comparator folderFirstComparator = new Comparator() {
        @Override
        public int compare(Object object1, Object object2) {
            SessionInfo item1 = (SessionInfo) object1;
            SessionInfo item2 = (SessionInfo) object2;
            // Two folders or two files are compared by their upper-cased names, so case is
            // ignored; otherwise the folder comes first. For example, files "b.txt" and "A.txt"
            // compare as "B.TXT" against "A.TXT", which puts A first, and a folder named "zeta"
            // still comes before a file named "alpha".
            if ((item1.isFolder() && item2.isFolder()) || (!item1.isFolder() && !item2.isFolder())) {
                return (item1.getName().toUpperCase()).compareTo((item2.getName()).toUpperCase());
            } else if (item1.isFolder()) {
                return -1;
            } else {
                return 1;
            }
        }
    };

    /**
     * The static accessors below take the fragment as an explicit argument. The handler, the
     * listeners and the dialogs use them to read and change the private fields.
     */
    static Activity getHostActivity(MyfolderActivity object2) {
        return object2.hostActivity;
    }

    static ArrayList getSelectedList(MyfolderActivity a2) {
        return a2.selectedList;
    }

    static ArrayList getFileList(MyfolderActivity a2) {
        return a2.fileList;
    }

    static ArrayList getPasteFailList(MyfolderActivity a2) {
        return a2.pasteFailList;
    }

    static CodeResolver getActionState(MyfolderActivity a2) {
        return a2.actionState;
    }

    static ArrayList getDownloadList(MyfolderActivity a2) {
        return a2.downloadList;
    }

    static boolean isListAtEnd(MyfolderActivity a2) {
        return a2.listAtEnd;
    }

    static boolean isLoadingMore(MyfolderActivity a2) {
        return a2.loadingMore;
    }

    static void setListAtEnd(MyfolderActivity a2, boolean atEnd) {
        a2.listAtEnd = atEnd;
    }

    static void triggerLoadMore(MyfolderActivity a2) {
        a2.loadMoreItems();
    }

    /**
     * Shows a 10-second progress dialog and asks the folder worker for the next page, if a worker
     * exists. The flag is set only while this call runs, and the 30031 case merges a further page
     * when one arrives.
     */
    private void loadMoreItems() {
        loadingMore = true;
        showProgress(hostActivity, getString(R.string.txt_more_msg), 10);
        if (MainTabNew.folderThread != null) {
            MainTabNew.folderThread.requestLoadMore();
        }
        loadingMore = false;
    }

    /**
     * A new FileInfoDialog is built on every call, so each detail object gets a fresh view.
     * setFileInfo must come before show because the dialog's onCreate reads the stored details.
     */
    public void showFileInfo(FileDetail fileDetail) {
        if (fileInfoDialog == null) {
            fileInfoDialog = new FileInfoDialog(hostActivity);
        } else {
            fileInfoDialog = null;
            fileInfoDialog = new FileInfoDialog(hostActivity);
        }
        fileInfoDialog.setFileInfo(fileDetail);
        if (!fileInfoDialog.isShowing())
            fileInfoDialog.show();
    }

    /**
     * Builds a new ItemMenuDialog for the given kind, registers this fragment as its listener and
     * anchors it to the bottom-right corner of the window. The anchorView argument is not read.
     */
    public void showItemMenu(
            View anchorView,
            int kind
    ) {
        if (itemMenuDialog == null) {
            itemMenuDialog = new ItemMenuDialog(hostActivity);
        } else {
            itemMenuDialog = null;
            itemMenuDialog = new ItemMenuDialog(hostActivity);
        }
        itemMenuDialog.setListener(this);
        itemMenuDialog.setMenuKind(kind);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        Window win = itemMenuDialog.getWindow();
        WindowManager.LayoutParams layoutParams = win.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // XOR with 0xFFFFFFFF inverts the constant, so this AND clears only FLAG_DIM_BEHIND and
        // the screen behind the menu is not darkened.
        layoutParams.flags &= (0xFFFFFFFF ^ WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        win.setAttributes(layoutParams);
        if (!itemMenuDialog.isShowing())
            itemMenuDialog.show();
        // The attributes are read again after show() and offset from the bottom-right gravity by
        // density-scaled amounts. At density 3.0 that is x = 6 px and y = 156 px.
        layoutParams = win.getAttributes();
        layoutParams.x = (int) (2 * density);
        layoutParams.y = (int) (52 * density);
        win.setAttributes(layoutParams);
    }

    /**
     * A new non-cancelable progress dialog sized to the number of items. The title reads as a move
     * in mode 1 and as a restore otherwise, and per-item results then reach it through case 3032
     * or 3036.
     */
    public void showOperationProgress(int total) {
        if (moveDialog == null) {
            moveDialog = new MoveProgressDialog(hostActivity);
        } else {
            moveDialog = null;
            moveDialog = new MoveProgressDialog(hostActivity);
        }
        if (operationMode == 1)
            moveDialog.setTitleText("리스트 이동 중...");
        else
            moveDialog.setTitleText("휴지통 복원 중...");
        moveDialog.setTotal(total);
        moveDialog.setCancelable(false);
        if (!moveDialog.isShowing())
            moveDialog.show();
    }

    @Override
    public void onItemClick(int index) {
        // Ignores positions past the end of fileList. The rest of the method branches first on
        // depth (root or deeper) and then on whether the tapped row is a folder.
        if (index >= fileList.size())
            return;
        Message message;
        String fileid = ((SessionInfo) fileList.get(index)).getId();
        String filePath = ((SessionInfo) fileList.get(index)).getName();
        boolean isDir = ((SessionInfo) fileList.get(index)).isFolder();
        /* 최상위 선택 */
        if (folderStack.size() == 1) {
            // At the root, a folder row either opens a list or opens a web page. A file row is
            // handled by selection, following operationMode.
            if (isDir) {
                /* 네트워크 점검 */
                if ((checkNetwork()) == false)
                    return;
                /* 경로폴더 위치 변경 */
                if (index == 0) {
                    // The placeholder rows built by loadRootItems use id "0". When such a row is
                    // at index 0, the tap reloads the root list through the worker instead of
                    // opening it, and returns before anything is pushed.
                    if (fileid.equals("0")) {
                        ensureFolderWorker();
                        MainTabNew.folderThread.requestRootFolders();
                        return;
                    } else {
                        currentFolderId = fileid;
                    }
                }
                // Only these three types become a new level: the list is disabled until the reply
                // arrives, both stacks are pushed together and actionState gets the new depth.
                if (((SessionInfo) fileList.get(index)).getType() == ItemType.TYPE_MYFOLDER
                        || ((SessionInfo) fileList.get(index)).getType() == ItemType.TYPE_JJIM
                        || ((SessionInfo) fileList.get(index)).getType() == ItemType.TYPE_TRASH) {
                    listView.setEnabled(false);
                    folderStack.push(fileList.get(index));
                    pathStack.push(filePath);
                    actionState.setKind(folderStack.size());
                }
                /* 폴더,파일 표시 */
                if (((SessionInfo) fileList.get(index)).getType() == ItemType.TYPE_MYFOLDER) {
                    // Requests are sent through the handler rather than straight to the worker:
                    // 3005 loads a folder, 3011 loads the jjim list and 3021 loads the trash list,
                    // and each handler case first makes sure a worker thread exists.
                    message = Message.obtain(messageHandler, 3005);
                    message.obj = fileid;
                    messageHandler.sendMessage(message);
                } else if (((SessionInfo) fileList.get(index)).getType() == ItemType.TYPE_JJIM) {
                    message = Message.obtain(messageHandler, 3011);
                    message.obj = fileid;
                    messageHandler.sendMessage(message);
                } else if (((SessionInfo) fileList.get(index)).getType() == ItemType.TYPE_TRASH) {
                    message = Message.obtain(messageHandler, 3021);
                    message.obj = fileid;
                    messageHandler.sendMessage(message);
                } else if (((SessionInfo) fileList.get(index)).getType() == ItemType.TYPE_NOTICE) {
                    // Web-page rows open EtcWebviewActivity with a fixed page and result code 501
                    // to 504 and return before showProgress. The launcher callback reacts only to
                    // result code 503, the value passed with the memo page.
                    openWebPage("https://www.webhard.example/m_app/notice_list.jsp", 501);
                    return;
                } else if (((SessionInfo) fileList.get(index)).getType() == ItemType.TYPE_EVENT) {
                    openWebPage("https://www.webhard.example/m_app/event_list.jsp", 502);
                    return;
                } else if (((SessionInfo) fileList.get(index)).getType() == ItemType.TYPE_MEMO) {
                    openWebPage("https://www.webhard.example/m_app/memo_list.jsp?user_id=" + NetFileApp.loginId, 503);
                    return;
                } else if (((SessionInfo) fileList.get(index)).getType() == ItemType.TYPE_COSTOMER_SUPPORT) {
                    openWebPage("https://www.webhard.example/m_app/inquiry_write.jsp?user_id=" + NetFileApp.loginId, 504);
                    return;
                }
                // Reached only by the three list-opening types. The 10-second base timeout means
                // the spinner clears itself through case 3002 even if no reply comes.
                showProgress(hostActivity, getString(R.string.txt_loading_msg), 10);
            } else {
                // In mode 0 the row's selection flips and the buttons are recalculated. In modes 1
                // and 2 a toast reminds the user that a destination is being chosen, so the
                // pending selection is left unchanged.
                if (operationMode == 0) {
                    ((SessionInfo) fileList.get(index)).toggleSelected();
                    fileAdapter.notifyDataSetChanged();
                    updateButtons();
                } else if (operationMode == 1) {
                    NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_move_msg), Toast.LENGTH_SHORT);
                } else if (operationMode == 2) {
                    NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_recovery_msg), Toast.LENGTH_SHORT);
                }
            }
        }
        /* 단계별 하단 폴더 선택 */
        else if (folderStack.size() > 1) {
            // Below the root, only TYPE_MYFOLDER folders open a deeper level. Folder rows of type
            // JJIM or TRASH are treated like files and only toggle selection.
            if (isDir) {
                /* 네트워크 점검 */
                if ((checkNetwork()) == false)
                    return;
                /* 폴더,파일 표시 */
                if (((SessionInfo) fileList.get(index)).getType() == ItemType.TYPE_MYFOLDER) {
                    listView.setEnabled(false);
                    folderStack.push(fileList.get(index));
                    pathStack.push(filePath);
                    actionState.setKind(folderStack.size());
                    message = Message.obtain(messageHandler, 3005);
                    message.obj = fileid;
                    messageHandler.sendMessage(message);
                    showProgress(hostActivity, getString(R.string.txt_loading_msg), 10);
                } else if (((SessionInfo) fileList.get(index)).getType() == ItemType.TYPE_JJIM
                        || ((SessionInfo) fileList.get(index)).getType() == ItemType.TYPE_TRASH) {
                    if (operationMode == 0) {
                        ((SessionInfo) fileList.get(index)).toggleSelected();
                        fileAdapter.notifyDataSetChanged();
                        updateButtons();
                    } else if (operationMode == 1) {
                        NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_move_msg), Toast.LENGTH_SHORT);
                    } else if (operationMode == 2) {
                        NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_recovery_msg), Toast.LENGTH_SHORT);
                    }
                }
            } else {
                if (operationMode == 0) {
                    ((SessionInfo) fileList.get(index)).toggleSelected();
                    fileAdapter.notifyDataSetChanged();
                    updateButtons();
                } else if (operationMode == 1) {
                    NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_move_msg), Toast.LENGTH_SHORT);
                } else if (operationMode == 2) {
                    NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_recovery_msg), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * status 0 asks for an ordinary delete and status 1 for a delete from the trash, with a
     * warning that it cannot be undone. The status travels through the dialog's OK button as arg1
     * of message 31050.
     */
    public void showDeleteConfirm(int status) {
        DeleteConfirmDialog deleteConfirmDialog;
        deleteConfirmDialog = new DeleteConfirmDialog(hostActivity);
        if (status == 0) {
            deleteConfirmDialog.setConfirmation(0, "선택한 폴더/파일을 삭제하시겠습니까?");
        } else {
            deleteConfirmDialog.setConfirmation(1, "선택한 폴더/파일을 삭제하시겠습니까?\n휴지통에서 삭제를 하신 폴더/파일은 복구 할 수 없습니다.");
        }
        deleteConfirmDialog.show();
    }

    /* 삭제 */
    public void deleteSelected(int status) {
        // Checks login and network, counts the selected rows and returns when none are selected.
        // Otherwise it only opens the confirmation dialog; the actual delete starts when that
        // dialog posts 31050.
        int selNum = 0, totnum = 0;
        /* 네트워크 점검 */
        if ((checkNetwork()) == false) return;
        /* 리스트 검색 */
        for (int i = 0; i < fileList.size(); i++) {
            if (((SessionInfo) fileList.get(i)).isSelected()) {
                selNum++;
            }
        }
        totnum = selNum;
        /* 삭제 갯수 확인 */
        if (selNum == 0) return;
        selNum = totnum;
        /* 삭제 대화상자 */
        if (totnum > 0) {
            /* 삭제 확인 */
            showDeleteConfirm(status);
        }
    }

    /**
     * Queues the selected rows for download. It enforces a total limit together with the download
     * fragment's existing items, optionally moves subtitle and image files to the front, and then
     * adds the items on a background thread while a progress dialog counts them.
     */
    public void addSelectedToDownloadList() {
        Message message;
        int selectedError = 0;
        int fileLimit = 1000;
        int i = 0;
        downloadList.clear();
        for (i = 0; i < fileList.size(); i++) {
            // selectedError counts every row whose owner is "X", selected or not, and those rows
            // are kept out of downloadList.
            if (((SessionInfo) fileList.get(i)).getOwner().equals("X")) {
                selectedError++;
            } else if (((SessionInfo) fileList.get(i)).isSelected()
                    && !((SessionInfo) fileList.get(i)).getOwner().equals("X")) {
                downloadList.add(fileList.get(i));
            }
        }
        // The 1000 limit covers the new items plus those already in the download fragment. With
        // 950 already queued and 60 selected, 1010 > 1000, so message 1004 carries the warning to
        // MainTabNew and nothing is queued.
        int existingCount = V2Fragment2.downloadFragment.getItemCount();
        if (downloadList.size() + existingCount > fileLimit) {
            message = Message.obtain(MainTabNew.instance.handler, 1004);
            message.obj = "다운목록에 저장할 수 있는 최대 개수를 초과하였습니다.\n다운로드를 완료하시거나 목록 삭제후 재시도해 주세요.";
            MainTabNew.instance.handler.sendMessage(message);
            return;
        }
        if (selectedError > 0) {
            NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_myfolder_errmsg), Toast.LENGTH_SHORT);
        }
        /* 자막, 이미지 파일을 앞으로 정렬 */
        if (NetFileApp.subtitleFirst) {
            // A stable split: items whose category is "smi" or "images" keep their relative order
            // and go first, followed by the rest in their original order.
            ArrayList mediaFiles = new ArrayList();
            ArrayList otherFiles = new ArrayList();
            int tmpCnt;
            for (tmpCnt = 0; tmpCnt < downloadList.size(); tmpCnt++) {
                String tmpCategory = FileNetUtils.getFileCategory(((SessionInfo) downloadList.get(tmpCnt)).getName());
                if (tmpCategory.equals("smi") || tmpCategory.equals("images")) {
                    mediaFiles.add(downloadList.get(tmpCnt));
                } else {
                    otherFiles.add(downloadList.get(tmpCnt));
                }
            }
            downloadList.clear();
            downloadList.addAll(mediaFiles);
            downloadList.addAll(otherFiles);
        }
        if (downloadList.size() > 0) {
            showAddListDialog(downloadList.size());
            // The queueing runs off the UI thread. Toasts and progress updates are sent back
            // through messageHandler, which belongs to the thread that created the fragment.
            new Thread(new Runnable() {
                public void run() {
                    // The counters are shared with case 3001, so they are reset here, before the
                    // first item is processed, and read there only after the loop has posted 3001.
                    addedCount = 0;
                    addedPaidCount = 0;
                    processedCount = 0;
                    downloadFailed = false;
                    // The download fragment's lock is held for the whole batch and released after
                    // 3001 and 4007 are posted, or when an item throws.
                    DownloadListFragment.instance.acquireLock();
                    try {
                        for (int i = 0; i < downloadList.size(); i++) {
                            Message msg = null;
                            processedCount++;
                            // Each item takes exactly one branch: over-total items and owner "X"
                            // items only raise a toast; owner "Y" items count toward
                            // addedPaidCount when addDownloadItem returns true; any other owner
                            // counts toward addedCount. A false return sets downloadFailed.
                            if (((SessionInfo) downloadList.get(i)).isOverTotal() == true) {
                                messageHandler.post(() -> NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_down_errmsg), Toast.LENGTH_SHORT));
                            } else if (((SessionInfo) downloadList.get(i)).getOwner().equals("Y")) {
                                if (DownloadListFragment.instance.addDownloadItem(NetFileApp.loginId,
                                        ((SessionInfo) downloadList.get(i)).getId(),
                                        ((SessionInfo) downloadList.get(i)).getName(),
                                        ((SessionInfo) downloadList.get(i)).getCurrent(),
                                        ((SessionInfo) downloadList.get(i)).getOwner(),
                                        ((SessionInfo) downloadList.get(i)).getLocation(),
                                        ((SessionInfo) downloadList.get(i)).getTag(),
                                        NetFileApp.savePath,
                                        FileNetUtils.getCurrentDate(),
                                        ((SessionInfo) downloadList.get(i)).getCost(),
                                        true,
                                        ((SessionInfo) downloadList.get(i)).getType().getCode(),
                                        ((SessionInfo) downloadList.get(i)).getLabel())
                                        == true) {
                                    addedPaidCount++;
                                } else {
                                    downloadFailed = true;
                                }
                            } else if (((SessionInfo) downloadList.get(i)).getOwner().equals("X")) {
                                messageHandler.post(() -> NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_down_errmsg2), Toast.LENGTH_SHORT));
                            } else {
                                if (DownloadListFragment.instance.addDownloadItem(NetFileApp.loginId,
                                        ((SessionInfo) downloadList.get(i)).getId(),
                                        ((SessionInfo) downloadList.get(i)).getName(),
                                        ((SessionInfo) downloadList.get(i)).getCurrent(),
                                        ((SessionInfo) downloadList.get(i)).getOwner(),
                                        ((SessionInfo) downloadList.get(i)).getLocation(),
                                        ((SessionInfo) downloadList.get(i)).getTag(),
                                        NetFileApp.savePath,
                                        FileNetUtils.getCurrentDate(),
                                        ((SessionInfo) downloadList.get(i)).getCost(),
                                        true,
                                        ((SessionInfo) downloadList.get(i)).getType().getCode(),
                                        ((SessionInfo) downloadList.get(i)).getLabel())
                                        == true) {
                                    addedCount++;
                                } else {
                                    downloadFailed = true;
                                }
                            }
                            /* 진행상태보기 */
                            int step = i / 10;
                            if (step == 0 ||
                                    step > 0 && (i % step == 0 || downloadList.size() - 1 == i)) {
                                msg = Message.obtain(messageHandler, 3004);
                                msg.arg1 = processedCount;
                                msg.obj = ((SessionInfo) downloadList.get(i)).getName();
                                messageHandler.sendMessageDelayed(msg, 10);
                            }
                        }
                        // 3001 triggers the summary on this fragment and 4007 goes to the download
                        // fragment. Both are sent after the loop, inside the try, so they are
                        // skipped if an item throws.
                        messageHandler.sendEmptyMessage(3001);
                        DownloadListFragment.instance.handler.sendEmptyMessage(4007);
                    } finally {
                        DownloadListFragment.instance.releaseLock();
                    }
                }
            }).start();
        }
    }

    //아이디에 해당하는 인덱스를 추출
    public int findIndexById(String key) {
        // Linear search by id that returns the first matching index, or -1 when no row has that
        // id. Callers check for -1 before indexing.
        int acquired = -1;
        for (int i = 0; i < fileList.size(); i++) {
            if (((SessionInfo) fileList.get(i)).getId().equals(key)) {
                acquired = i;
                break;
            }
        }
        return acquired;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If a transfer session is already active when the host activity is created, the root list
        // is requested right away. activityCreated then allows refreshIfLoggedIn and the result
        // callback to reload later.
        if (NetFileApp.isTransferring) {
            MainTabNew.folderThread.requestRootFolders();
        }
        activityCreated = true;
        // A login session whose type is not "A" gets a non-cancelable AdultCertiDialog. The same
        // check blocks the download button.
        if (!NetFileApp.loginSession.getType().equals("A")) {
            Dialog dialog = new AdultCertiDialog(hostActivity);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Login state is checked before connectivity, so a logged-out user sees only the login toast.
     * A false return tells callers to stop, and they do nothing further.
     */
    public boolean checkNetwork() {
        /* 로그인 여부 */
        if (NetFileApp.loggedIn == false) {
            NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_down_guide3), Toast.LENGTH_SHORT);
            return false;
        } else {
            /* 네트워크  체크 */
            if ((FileNetUtils.isNetworkConnected(NetFileApp.appContext)) == false) {
                NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_internet_guide1), Toast.LENGTH_SHORT);
                return false;
            }
        }
        return true;
    }

    //최상위 리스트 생성
    public void loadRootItems(int status) {
        // Status 0 builds the full root menu of seven placeholder rows. Any other status appends
        // only the three web-page rows, which is how case 30030 adds them after the server's root
        // list. Both paths reset actionState's mode and kind to 0.
        if (status == 0) {
            SessionInfo myFolder = new SessionInfo("0", "내 웹하드", "", "", "N", "N", "0", true, "", ItemType.TYPE_MYFOLDER, "0", false, 0);
            SessionInfo jjim = new SessionInfo("0", "찜한파일", "", "", "N", "N", "0", true, "", ItemType.TYPE_JJIM, "0", false, 0);
            SessionInfo trash = new SessionInfo("0", "휴지통", "", "", "N", "N", "0", true, "", ItemType.TYPE_TRASH, "0", false, 0);
            SessionInfo memo = new SessionInfo("0", "쪽지", "", "", "N", "N", "0", true, "", ItemType.TYPE_MEMO, "0", false, 0);
            fileList.add(myFolder);
            fileList.add(jjim);
            fileList.add(trash);
            fileList.add(memo);
        }
        SessionInfo notice = new SessionInfo("0", "공지사항", "", "", "N", "N", "0", true, "", ItemType.TYPE_NOTICE, "0", false, 0);
        SessionInfo event = new SessionInfo("0", "이벤트", "", "", "N", "N", "0", true, "", ItemType.TYPE_EVENT, "0", false, 0);
        SessionInfo customer = new SessionInfo("0", "고객문의", "", "", "N", "N", "0", true, "", ItemType.TYPE_COSTOMER_SUPPORT, "0", false, 0);
        fileList.add(notice);
        fileList.add(event);
        fileList.add(customer);
        // Mode and kind 0 put actionState back in its root state, so the next updateButtons call
        // shows the root button set.
        actionState.setMode(0);
        actionState.setKind(0);
    }

    /**
     * Two rows count as the same item only when both id and name are equal. The scan runs from the
     * end because merged pages are appended there.
     */
    boolean containsItem(SessionInfo newItem) {
        for (int index = fileList.size() - 1; index >= 0; index--) {
            if (((SessionInfo) fileList.get(index)).getId().equals(newItem.getId())
                    && ((SessionInfo) fileList.get(index)).getName().equals(newItem.getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    public void showMoveListDialog() {
        MoveListDialog dialog = new MoveListDialog(hostActivity);
        dialog.show();
    }

    /**
     * Stops the login worker, wipes the identity fields in NetFileApp, empties the list and
     * returns navigation to the root. Setting the login session to null before resetToRoot is fine
     * because resetToRoot does not read it.
     */
    public void logout() {
        MainTabNew.loginThread.requestStop();
        NetFileApp.loggedIn = false;
        NetFileApp.enteredId = "";
        NetFileApp.loginId = "";
        NetFileApp.trashFolderId = "";
        fileList.clear();
        fileAdapter.notifyDataSetChanged();
        NetFileApp.loginSession = null;
        resetToRoot();
        NetFileApp.isTransferring = false;
        NetFileApp.prefs.setIsDownload(false);
        // Message 7013 tells the settings screen to refresh after the transfer flags are cleared.
        SettingActivity.instance.handler.sendEmptyMessage(7013);
    }

    /**
     * Does the same cleanup as logout for a forced logout, and also disconnects the folder worker,
     * refreshes the download list (4004), raises notification message 1003 and decides whether to
     * show the duplicate-login notice now or later.
     */
    public void logoutOverlap() {
        MainTabNew.loginThread.requestStop();
        NetFileApp.loggedIn = false;
        NetFileApp.enteredId = "";
        NetFileApp.trashFolderId = "";
        NetFileApp.loginId = "";
        fileList.clear();
        fileAdapter.notifyDataSetChanged();
        NetFileApp.loginSession = null;
        resetToRoot();
        MainTabNew.folderThread.disconnect();
        DownloadListFragment.instance.refreshList();
        DownloadListFragment.instance.handler.sendEmptyMessage(4004);
        Message msg = ((NetFileApp) NetFileApp.appContext).notificationHandler.obtainMessage();
        msg.what = 1003;
        ((NetFileApp) NetFileApp.appContext).notificationHandler.sendMessage(msg);
        // Looks at the top activity of the first running task. The notice is deferred through
        // pendingOverlapNotice unless MainTabNew is on top and mainTabActive is set; in that case
        // the first tab is shown now. The onPause override shows a deferred notice.
        List activities = ((ActivityManager) NetFileApp.appContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(Integer.MAX_VALUE);
        String currentClass = ((ActivityManager.RunningTaskInfo) activities.get(0)).topActivity.getClassName();
        if (currentClass.equals("com.belneTra.FileBrowserActivity")
                || !currentClass.equals("com.belneTra.MainTabNew")
                || !NetFileApp.mainTabActive) {
            NetFileApp.pendingOverlapNotice = true;
        } else {
            MainTabNew.instance.showTab(0);
        }
        NetFileApp.isTransferring = false;
        NetFileApp.prefs.setIsDownload(false);
        SettingActivity.instance.handler.sendEmptyMessage(7013);
    }

    //이름변경의 중복이름 검색
    public boolean hasDuplicateName(String newName, boolean isDir) {
        // Compares folders only with folders and files only with files, by exact, case-sensitive
        // name, so a folder may share a name with a file. It returns on the first match.
        boolean isSameName = false;
        for (int i = 0; i < fileList.size(); i++) {
            boolean isFolder = ((SessionInfo) fileList.get(i)).isFolder();
            if (isDir == true) {
                if (isFolder == true) {
                    if (((SessionInfo) fileList.get(i)).getName().equals(newName)) {
                        isSameName = true;
                        break;
                    }
                }
            } else {//폴더아닌경우는 파일과 비교
                if (isFolder == false) {
                    if (((SessionInfo) fileList.get(i)).getName().equals(newName)) {
                        isSameName = true;
                        break;
                    }
                }
            }
        }
        return isSameName;
    }

    /**
     * Puts both stacks back to a single root entry and sets currentFolderId to "0". Many checks
     * compare folderStack.size() with 1, so after this call the fragment counts as being at the
     * root.
     */
    void resetToRoot() {
        currentFolderId = "0";
        pathStack.clear();
        pathStack.push("[경로]");
        folderStack.clear();
        // The sentinel's id is "0", which is how the up button and the empty-message tap recognise
        // the root, and its TYPE_NULL type makes the up handler request the root list.
        SessionInfo myFolder = new SessionInfo("0", "0", "", "", "N", "N", "0", true, "", ItemType.TYPE_NULL, "0", false, 0);
        folderStack.push(myFolder);
        actionState.setKind(0);
    }

    //백그라운드 스레드가 동작하지 않으면 재생성
    void ensureFolderWorker() {
        // Does something only while a transfer session is active. A missing or stopped worker is
        // replaced by a new started NetFileThread; a running one just gets the current user id.
        // Outside a session, MainTabNew.folderThread is left as it is.
        if (NetFileApp.isTransferring) {
            if (MainTabNew.folderThread == null) {
                MainTabNew.folderThread = new NetFileThread(NetFileApp.enteredId);
                MainTabNew.folderThread.start();
            } else {
                if (MainTabNew.folderThread.isRunning()) {
                    MainTabNew.folderThread.setUserId(NetFileApp.enteredId);
                } else {
                    MainTabNew.folderThread = new NetFileThread(NetFileApp.enteredId);
                    MainTabNew.folderThread.start();
                }
            }
        }
    }

    //이름변경 대화상자 표시
    public void showRenameDialog() {
        // Renames the first selected row only. Any touch in progress is cancelled first so the
        // list does not keep handling a gesture while the dialog opens.
        int index = -1;
        cancelListTouch();
        for (int i = 0; i < fileList.size(); i++) {
            if (((SessionInfo) fileList.get(i)).isSelected()) {//선택
                index = i;
                break;
            }
        }
        if (index > -1) {
            RenameDialog dialog = new RenameDialog(hostActivity);
            dialog.setItem(((SessionInfo) fileList.get(index)).getId(), ((SessionInfo) fileList.get(index)).getName(), ((SessionInfo) fileList.get(index)).isFolder());
            dialog.show();
        }
    }

    /*
     * 화면표시부분 처리
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // Builds everything the other methods depend on: the host activity reference, the static
        // instance, the progress views, the resolver, the buttons and the list with its adapter.
        // It then shows the root menu and wires up the buttons.
        View rootView = inflater.inflate(R.layout.activity_myfolder, container, false);
        hostActivity = this.getActivity();
        instance = this;
        progressDialog = new ProgressDialog(hostActivity);
        loadingDialog = new ProgressDialog(hostActivity);
        downloadWaitDialog = new LoadingView(hostActivity);
        listWaitDialog = new LoadingView(hostActivity);
        // actionState must exist before resetToRoot, loadRootItems and updateButtons below, since
        // all three call it.
        actionState = new CodeResolver();

        guideCaption = (TextView) rootView.findViewById(R.id.idGuideCaption);

        folderTopButton = (ImageButton) rootView.findViewById(R.id.btnFolderTop);
        folderUpButton = (ImageButton) rootView.findViewById(R.id.btnFolderUp);
        downloadButton = (ImageButton) rootView.findViewById(R.id.btnDownload);
        selectButton = (ImageButton) rootView.findViewById(R.id.btnSelect);
        unselectButton = (ImageButton) rootView.findViewById(R.id.btnUnSelect);
        moreButton = (ImageButton) rootView.findViewById(R.id.btnMore);
        trashRecoveryButton = (ImageButton) rootView.findViewById(R.id.btnTrashRcovery);
        trashDeleteButton = (ImageButton) rootView.findViewById(R.id.btnTrashDelete);

        moreButton.setEnabled(false);
        //--------------------리스트 초기화
        listView = (ListView) rootView.findViewById(R.id.myFolderlist);
        fileList = new ArrayList();
        downloadList = new ArrayList();
        selectedList = new ArrayList();
        pasteFailList = new ArrayList();
        fileAdapter = new FileListAdapter(hostActivity, fileList);
        listView.setAdapter(fileAdapter);
        fileAdapter.setListener(this);
        fileAdapter.setMode(1);
        emptyMessage = (TextView) rootView.findViewById(R.id.myFolderlistMsg);
        listView.setEmptyView(emptyMessage);
        listView.setOnScrollListener(scrollListener);
        emptyMessage.setVisibility(View.VISIBLE);
        emptyMessage.setText(getString(R.string.empty_myfolder));
        //--------------------변수초기화
        resetToRoot();
        listView.setEnabled(true);
        loadRootItems(0);
        fileAdapter.notifyDataSetChanged();
        updateButtons();
        //최상위
        folderTopButton.setOnClickListener(new View.OnClickListener() {
            // Goes back to the root: resetToRoot clears both stacks, then 3003 asks the worker for
            // the root list while the list stays disabled behind the progress dialog.
            public void onClick(View arg0) {
                emptyMessage.setText(getString(R.string.empty_myfolder));
                /* 네트워크 점검 */
                if ((checkNetwork()) == false) return;
                NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_move_top), Toast.LENGTH_SHORT);
                listView.setEnabled(false);
                /* 스텍 및 경로 재설정 */
                resetToRoot();
                showProgress(hostActivity, getString(R.string.txt_loading_msg), 10);
                /* 정보 요청 */
                Message message = messageHandler.obtainMessage();
                message.what = 3003;
                messageHandler.sendMessage(message);
            }
        });
        //단계별 상위
        folderUpButton.setOnClickListener(new View.OnClickListener() {
            // Moves up one level. It stops at the root sentinel (id "0"), pops both stacks and
            // reloads whatever is now on top, chosen by its type.
            public void onClick(View arg0) {
                Message message;
                emptyMessage.setText(getString(R.string.empty_myfolder));
                /* 네트워크 점검 */
                if ((checkNetwork()) == false) return;
                /* 최상위 확인 */
                if ((((SessionInfo) folderStack.peek()).getId()).equals("0")) return;
                listView.setEnabled(false);
                /* 이전경로 경로스텍 위치 변경 */
                folderStack.pop();
                // The new top decides the request: TYPE_MYFOLDER sends 3005, TYPE_JJIM sends 3011
                // and the root sentinel sends 3003. currentFolderId follows the reopened folder in
                // the first two cases.
                SessionInfo tmpInfo = (SessionInfo) folderStack.peek();
                pathStack.pop();
                /* 폴더,파일표시 */
                if (tmpInfo.getType() == ItemType.TYPE_MYFOLDER) {
                    message = Message.obtain(messageHandler, 3005);
                    currentFolderId = tmpInfo.getId();
                    message.obj = tmpInfo.getId();
                    messageHandler.sendMessage(message);
                } else if (tmpInfo.getType() == ItemType.TYPE_JJIM) {
                    message = Message.obtain(messageHandler, 3011);
                    currentFolderId = tmpInfo.getId();
                    message.obj = tmpInfo.getId();
                    messageHandler.sendMessage(message);
                } else if (tmpInfo.getType() == ItemType.TYPE_NULL) {
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 3003;
                    messageHandler.sendMessage(msg);
                }
                showProgress(hostActivity, getString(R.string.txt_loading_msg), 10);
            }
        });
        //다운로드 버튼 클릭
        downloadButton.setOnClickListener(new View.OnClickListener() {
            // Users whose session type is not "A" are sent to pager page 1 with a notice and
            // nothing is queued. The login check comes next.
            public void onClick(View v) {
                if (!NetFileApp.loginSession.getType().equals("A")) {
                    V2Fragment2.mainPager.setCurrentItem(1, false);
                    Message msg = Message.obtain(MainTabNew.instance.handler, 1004);
                    msg.obj = "성인인증을 한 사용자만 사용 가능합니다.";
                    MainTabNew.instance.handler.sendMessage(msg);
                    return;
                }
                if (NetFileApp.loggedIn == false) {
                    NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_down_guide3), Toast.LENGTH_SHORT);
                    return;
                } else {
                    // Without Wi-Fi and without onlyWifi, the user must confirm a
                    // data-charge warning before items are queued.
                    if (NetFileApp.onlyWifi == true || FileNetUtils.isWifiEnabled(NetFileApp.appContext) == true) {
                        NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_add_downlist), Toast.LENGTH_SHORT);
                        addSelectedToDownloadList();
                    } else {
                        // The confirmation dialog has only a positive button, so closing it any
                        // other way queues nothing.
                        new AlertDialog.Builder(getHostActivity(MyfolderActivity.this))
                                .setIcon(R.drawable.icon_72x72)
                                .setTitle(R.string.app_name)
                                .setMessage("Wi-Fi가 연결되어 있지 않습니다.\n\n사용중인 요금제의 데이터량에서 차감되어 데이터 통화료가 발생 할 수 있습니다.")
                                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        addSelectedToDownloadList();
                                    }
                                })
                                .create()
                                .show();
                    }
                }
            }
        });
        //전체선택
        selectButton.setOnClickListener(new View.OnClickListener() {
            // Selecting or clearing everything goes through setAllSelected, which also refreshes
            // the adapter and the buttons.
            public void onClick(View arg0) {
                NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_all_select), Toast.LENGTH_SHORT);
                setAllSelected(true);
            }
        });
        //전체선택해제
        unselectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_all_unselect), Toast.LENGTH_SHORT);
                setAllSelected(false);
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            // The menu kind comes from the resolver and the id of the folder now shown, so each
            // level gets its own set of actions.
            public void onClick(View arg0) {
                int kind = getActionState(MyfolderActivity.this).resolveAltCode(((SessionInfo) folderStack.peek()).getId());
                showItemMenu(arg0, kind);
            }
        });
        trashRecoveryButton.setOnClickListener(new View.OnClickListener() {
            // Restore from trash: the current selection is copied into selectedList, mode 2 is
            // entered and the root is opened so the user can pick the destination folder.
            public void onClick(View arg0) {
                getSelectedList(MyfolderActivity.this).clear();
                for (int i = 0; i < getFileList(MyfolderActivity.this).size(); i++) {
                    if (((SessionInfo) getFileList(MyfolderActivity.this).get(i)).isSelected() == true) {//선택
                        getSelectedList(MyfolderActivity.this).add(getFileList(MyfolderActivity.this).get(i));
                    }
                }
                // operationMode and the resolver phase must change before updateButtons so that
                // the new button set matches the destination-choosing state.
                operationMode = 2;
                getActionState(MyfolderActivity.this).setPhaseAndValue(2, ((SessionInfo) folderStack.peek()).getId());
                updateButtons();
                guideCaption.setText(getString(R.string.toast_txt_recovery_msg2));
                guideCaption.setVisibility(View.VISIBLE);
                folderTopButton.callOnClick();
            }
        });
        trashDeleteButton.setOnClickListener(new View.OnClickListener() {
            // Uses deleteSelected with status 1, so the confirmation warns that trash deletions
            // are permanent.
            public void onClick(View arg0) {
                if ((checkNetwork()) == false) return;
                deleteSelected(1);
                NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_trash_msg), Toast.LENGTH_SHORT);
            }
        });
        emptyMessage.setOnClickListener(new View.OnClickListener() {
            // The empty-list message works as a retry: at the root it reloads the root list, and
            // otherwise it goes up one level.
            public void onClick(View arg0) {
                if ((checkNetwork()) == false) return;
                if (((SessionInfo) folderStack.peek()).getId().equals("0")) {
                    folderTopButton.performClick();
                } else {
                    folderUpButton.performClick();
                }
            }
        });
        return rootView;
    }

    /**
     * Recomputes the whole toolbar. In mode 0 the selection counts are refreshed first; then every
     * button except "top" is disabled and the resolver's code re-enables a fixed set of buttons
     * for that code.
     */
    public void updateButtons() {
        if (operationMode == 0) {
            updateSelectionCounts();
        }
        // A code that matches none of the branches below leaves only the top button enabled.
        selectButton.setEnabled(false);
        unselectButton.setEnabled(false);
        folderTopButton.setEnabled(true);
        folderUpButton.setEnabled(false);
        trashRecoveryButton.setEnabled(false);
        trashDeleteButton.setEnabled(false);
        downloadButton.setEnabled(false);
        moreButton.setEnabled(false);
        // Mode 3, set when a trash list arrives, swaps download and up for the trash recovery and
        // trash delete buttons.
        if (actionState.getMode() == 3) {
            downloadButton.setVisibility(View.GONE);
            folderUpButton.setVisibility(View.GONE);
            trashRecoveryButton.setVisibility(View.VISIBLE);
            trashDeleteButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            folderUpButton.setVisibility(View.VISIBLE);
            trashRecoveryButton.setVisibility(View.GONE);
            trashDeleteButton.setVisibility(View.GONE);
        }
        // For example, code 5 or 25 enables select, unselect, download and more, while code 6
        // enables only the up button.
        int bCode = actionState.resolveCode(((SessionInfo) folderStack.peek()).getId());
        if (bCode == 1) {
            selectButton.setEnabled(true);
        }
        if (bCode == 2) {
            selectButton.setEnabled(true);
            folderUpButton.setEnabled(true);
        }
        if (bCode == 3) {
            unselectButton.setEnabled(true);
            moreButton.setEnabled(true);
        }
        if (bCode == 4) {
            selectButton.setEnabled(true);
            unselectButton.setEnabled(true);
            moreButton.setEnabled(true);
        }
        if (bCode == 5 || bCode == 25) {
            selectButton.setEnabled(true);
            unselectButton.setEnabled(true);
            downloadButton.setEnabled(true);
            moreButton.setEnabled(true);
        }
        if (bCode == 6) {
            folderUpButton.setEnabled(true);
        }
        if (bCode == 10 || bCode == 11 || bCode == 24 || bCode == 34 || bCode == 44) {
            moreButton.setEnabled(true);
        }
        if (bCode == 13) {
            unselectButton.setEnabled(true);
            folderUpButton.setEnabled(true);
            moreButton.setEnabled(true);
        }
        if (bCode == 14) {
            selectButton.setEnabled(true);
            unselectButton.setEnabled(true);
            folderUpButton.setEnabled(true);
            moreButton.setEnabled(true);
        }
        if (bCode == 16) {
            unselectButton.setEnabled(true);
            folderUpButton.setEnabled(true);
            downloadButton.setEnabled(true);
            moreButton.setEnabled(true);
        }
        if (bCode == 15) {
            selectButton.setEnabled(true);
            unselectButton.setEnabled(true);
            folderUpButton.setEnabled(true);
            downloadButton.setEnabled(true);
            moreButton.setEnabled(true);
        }
        if (bCode == 22 || bCode == 33) {
            folderUpButton.setEnabled(true);
            moreButton.setEnabled(true);
        }
        if (bCode == 23) {
            unselectButton.setEnabled(true);
            downloadButton.setEnabled(true);
            moreButton.setEnabled(true);
        }
        if (bCode == 30) {
            selectButton.setEnabled(true);
            moreButton.setEnabled(true);
        }
        if (bCode == 31) {
            unselectButton.setEnabled(true);
            trashRecoveryButton.setEnabled(true);
            trashDeleteButton.setEnabled(true);
            moreButton.setEnabled(true);
        }
        if (bCode == 32) {
            selectButton.setEnabled(true);
            unselectButton.setEnabled(true);
            trashRecoveryButton.setEnabled(true);
            trashDeleteButton.setEnabled(true);
            moreButton.setEnabled(true);
        }
    }

    /**
     * Counts selected folders and selected files separately and gives them to actionState together
     * with the list size. For example, 10 rows with 2 selected folders and 3 selected files give
     * setCounts(10, 2, 3).
     */
    public void updateSelectionCounts() {
        int fileCount = 0;
        int folderCount = 0;
        for (int i = fileList.size() - 1; i >= 0; i--) {
            if (((SessionInfo) fileList.get(i)).isSelected()) {//선택
                if (((SessionInfo) fileList.get(i)).isFolder() == true) {
                    folderCount++;
                } else {
                    fileCount++;
                }
            }
        }
        actionState.setCounts(fileList.size(), folderCount, fileCount);
    }

    /**
     * Copies the selected rows, opens the delete progress dialog sized to that copy and hands the
     * list to the worker through 3008 (ordinary) or 3024 (trash). Per-item results then arrive as
     * 31051 and completion as 31052.
     */
    public void sendSelectedItems(int status) {
        ArrayList tmpList = new ArrayList();
        for (int i = 0; i < fileList.size(); i++) {
            if (((SessionInfo) fileList.get(i)).isSelected()) {//선택
                tmpList.add(fileList.get(i));
            }
        }
        showDeleteDialog(tmpList.size());
        Message message;
        if (status == 0) {
            message = Message.obtain(messageHandler, 3008);
        } else {//휴지통
            message = Message.obtain(messageHandler, 3024);
        }
        message.obj = tmpList;
        messageHandler.sendMessage(message);
    }

    public void showGuideDialog() {
        Dialog dialog = new GuideDialog(hostActivity);
        dialog.setCancelable(false);
        if (!dialog.isShowing()) dialog.show();
    }

    /**
     * The launcher has to exist before the fragment is created, so it is registered as a field.
     * The page and a result code travel as the extras "URL" and "RESULT_CODE".
     */
    void openWebPage(String webUrl, int result_code) {
        Intent intent = new Intent(getActivity(), EtcWebviewActivity.class);
        intent.putExtra("URL", webUrl);
        intent.putExtra("RESULT_CODE", result_code);
        activityResultLauncher.launch(intent);
    }

    // 리스트에 진행 중인 터치 이벤트를 취소
    void cancelListTouch() {
        // A synthetic ACTION_CANCEL is sent to the ListView before fileList is changed, so a
        // gesture already in progress ends before the rows it refers to are replaced or removed.
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();
        listView.dispatchTouchEvent(MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_CANCEL,
                0.0f,
                0.0f,
                0
        ));
    }

    /**
     * Runs on the Timer's own thread, so it does not touch views. It posts 3002 to messageHandler,
     * and the handler hides the progress dialog on its own thread.
     */
    class ProgressTimerTask extends TimerTask {
        public ProgressTimerTask() {
        }

        @Override
        public void run() {
            messageHandler.sendEmptyMessageDelayed(3002, 10);
        }
    }

    /**
     * Cancels and drops the timer so the next startRefreshTimer builds a new one. A cancelled
     * Timer cannot be scheduled again.
     */
    public void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
    }

    /**
     * The task repeats every delay milliseconds, starting after the first delay, until
     * stopRefreshTimer runs. hideProgress stops it on the first firing.
     */
    public void startRefreshTimer(int delay) {
        if (refreshTimer == null) refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(new ProgressTimerTask(), delay, delay);
    }

    public void showEmptyTrashDialog() {
        TrashEmptyDialog dialog = new TrashEmptyDialog(hostActivity);
        dialog.setMessageText("휴지통에 있는 전체 항목을 모두 삭제하시겠습니까?\n휴지통에서 삭제하신 항목은 복구 할 수 없습니다.");
        dialog.show();
    }

    /**
     * Hides the list-loading indicator: a ProgressDialog, which is then dropped, on versions
     * before Lollipop, and the LoadingView on later ones.
     */
    public void hideWaitDialog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            listWaitDialog.hideLoading();
        }
    }

    /**
     * Ends any list-loading wait. It stops the timeout timer, hides the indicator matching the OS
     * version, re-enables the list that navigation disabled and marks that no loading view is
     * showing.
     */
    public void hideProgress() {
        stopRefreshTimer();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } else {
            downloadWaitDialog.hideLoading();
        }
        listView.setEnabled(true);
        NetFileApp.noLoadingView = true;
    }

    /**
     * Sets every row to the same selection flag, then refreshes the adapter and the buttons so the
     * new counts take effect.
     */
    public void setAllSelected(boolean selected) {
        for (int i = 0; i < fileList.size(); i++) {
            ((SessionInfo) fileList.get(i)).setSelected(selected);
        }
        fileAdapter.notifyDataSetChanged();
        updateButtons();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Shows a duplicate-login notice that logoutOverlap deferred, then clears the flag so it
        // appears once.
        if (NetFileApp.pendingOverlapNotice) {
            showOverlapLoginDialog();
            NetFileApp.pendingOverlapNotice = false;
        }
    }

    /**
     * Built on MainTabNew.instance instead of this fragment's host. OK and the 10-second
     * auto-dismiss both cancel notification 1.
     */
    public void showOverlapLoginDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainTabNew.instance);
        alertDialogBuilder.setTitle(R.string.app_name)
                .setIcon(R.drawable.icon_72x72)
                .setMessage(getString(R.string.txt_overlap_login))
                .setCancelable(false)
                .setCancelable(false)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        NetFileApp.notificationManager.cancel(1);
                        dialog.cancel();
                    }
                });

        final AlertDialog overlapDialog = alertDialogBuilder.create();
        overlapDialog.show();
        // 10초 후 자동으로 닫기
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed check skips a dialog the user already closed, so the notification is
                // cancelled once per path.
                if (overlapDialog.isShowing()) {
                    NetFileApp.notificationManager.cancel(1);
                    overlapDialog.dismiss();
                }
            }
        }, 10000);
    }

    /**
     * Before Lollipop, an old dialog is dismissed before a new ProgressDialog with msgAdd is
     * shown. On later versions the LoadingView shows the fixed loading string instead of msgAdd.
     */
    public void showListProgress(Context context, String msgAdd) {
        Log.d("EVEMT", "startAddList");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
                System.gc();
            }
            loadingDialog = ProgressDialog.show(context, null, msgAdd, false, false);
        } else {
            listWaitDialog.setMessage(getString(R.string.txt_loading_msg));
            listWaitDialog.show();
        }
    }

    public void showProgress(Context context, String msgAdd, int timeSecond) {
        // noLoadingView stays false until hideProgress.
        NetFileApp.noLoadingView = false;
        // Timeout in seconds is the caller's value plus listViewCount / 100, then converted to
        // milliseconds. With timeSecond 10 and listViewCount 2500 that is 35 seconds. After 35000
        // ms the timer posts 3002, and hideProgress clears the dialog even if no list ever
        // arrives.
        int timeoutSeconds = (timeSecond + (NetFileApp.listViewCount / 100));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop, a dialog still showing is dismissed and its timer stopped before
            // the new ones are created, so only one timeout is pending.
            if (progressDialog != null) {
                stopRefreshTimer();
                progressDialog.dismiss();
                progressDialog = null;
                System.gc();
            }
            startRefreshTimer(timeoutSeconds * 1000);
            progressDialog = ProgressDialog.show(context, null, msgAdd, false, false);
        } else {
            downloadWaitDialog.setMessage(msgAdd);
            downloadWaitDialog.show();
            startRefreshTimer(timeoutSeconds * 1000);
        }
    }

    /*
     *  로그인시 자동 목록 리프리쉬
     */
    public void refreshIfLoggedIn() {
        // Reloads the root only during a transfer session and after onActivityCreated has run,
        // then repeats the session-type check from that method.
        if (NetFileApp.isTransferring && activityCreated == true) {
            MainTabNew.folderThread.requestRootFolders();
            if (!NetFileApp.loginSession.getType().equals("A")) {
                Dialog dialog = new AdultCertiDialog(hostActivity);
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onNewFolder() {
        NewFolderDialog dialog = new NewFolderDialog(hostActivity);
        dialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Dismisses and drops the add-list and delete progress dialogs. Later progress messages
        // find null references and skip their updates.
        super.onStop();
        if (addListDialog != null) {
            addListDialog.dismiss();
            addListDialog = null;
        }
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    @Override
    public void onCancelAction() {
        // Leaves move or restore mode: it clears the pending selection and the resolver's items,
        // resets the phase to 0 with value "0", and hides the guide caption before the buttons are
        // recalculated.
        selectedList.clear();
        actionState.clearItems();
        actionState.setPhaseAndValue(0, "0");
        operationMode = 0;
        currentPath = "0";
        guideCaption.setText("");
        guideCaption.setVisibility(View.GONE);
        updateButtons();
    }

    // 실행결과 창 열기
    private ActivityResultLauncher activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object o1) {
            onResult((ActivityResult) o1);
        }

        public void onResult(ActivityResult result) {
            // Reacts only to result code 503, and only at the root during a transfer session after
            // onActivityCreated has run; then the root list is reloaded behind a progress dialog.
            if (result.getResultCode() == 503) {
                if (folderStack.size() == 1) {
                    if (NetFileApp.isTransferring) {
                        if (activityCreated) {
                            showProgress(hostActivity, getString(R.string.txt_loading_msg), 10);
                            ensureFolderWorker();
                            MainTabNew.folderThread.requestRootFolders();
                        }
                    }
                }
            }
        }
    });
    /**
     * Runnables that wrap showListProgress and hideWaitDialog, for code that needs to post those
     * calls to a handler.
     */
    private Runnable showProgressRunnable = (new Runnable() {
        public void run() {
            showListProgress(getHostActivity(MyfolderActivity.this), getString(R.string.txt_loading_msg));
        }
    });
    private Runnable hideProgressRunnable = (new Runnable() {
        public void run() {
            hideWaitDialog();
        }
    });
    /**
     * Created without a Looper argument, so it runs on the thread that constructed the fragment.
     * Worker replies, dialog results and timer ticks all arrive here, and the code that follows
     * applies them to the list and views on that thread.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            String remotePath = "";
            // Request cases (3003, 3005, 3008, 3011, 3021, 3023, 3024, 3031, 3035, 3040, 3333)
            // call ensureFolderWorker before using MainTabNew.folderThread. Result cases update
            // fileList, the dialogs and the buttons.
            switch (message.what) {
                case 3001://다운로드 목록추가 완료
                    // The download list is refreshed only when at least one item was queued.
                    // addedPaidCount counts queued items whose status was "Y", and any such
                    // item also brings up NoticeDialog.
                    if ((addedCount + addedPaidCount) > 0) {
                        DownloadListFragment.instance.refreshList();
                        // When the "move to download tab" preference is off, the guide dialog
                        // offers to switch tabs; when it is on, a toast appears instead.
                        if (NetFileApp.prefs.getDownActMove() == false)
                            showGuideDialog();
                        else
                            NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_down_str2), Toast.LENGTH_SHORT);
                    }
                    if (downloadFailed == true) {
                        NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_down_str1), Toast.LENGTH_SHORT);
                    }
                    if (addedPaidCount > 0) {
                        showNoticeDialog();
                    }
                    // Clears the selection after the summary, so the buttons go back to the
                    // unselected state.
                    setAllSelected(false);
                    break;
                // Sent by ProgressTimerTask when the timeout passes without a list reply.
                case 3002://시간 초과
                    hideProgress();
                    break;
                case 3003://최상위경로 재설정
                    ensureFolderWorker();
                    MainTabNew.folderThread.requestRootFolders();
                    break;
                case 3004://다운로드 목록추가 진행
                    int pCnt = message.arg1;
                    String fileName = (String) message.obj;
                    // Skipped when onStop already dropped the dialog, so progress after the screen
                    // stops does nothing.
                    if (addListDialog != null) {
                        addListDialog.updateProgress(pCnt, fileName);
                    }
                    break;
                case 3005://목록 요청
                    String fileid = (String) message.obj;
                    ensureFolderWorker();
                    MainTabNew.folderThread.requestNewList(fileid, ItemType.TYPE_MYFOLDER);
                    break;
                case 3006://로그아웃
                    logout();
                    Log.e("TCP", "MSG_MYFOLDER_LOGOUT");
                    break;
                case 3007://중복 로그인으로 인한 로그아웃
                    logoutOverlap();
                    Log.e("TCP", "MSG_MYFOLDER_LOGOUT_OVERLAP");
                    break;
                case 3008://삭제 요청
                    ArrayList tempList = (ArrayList) message.obj;
                    ensureFolderWorker();
                    MainTabNew.folderThread.requestDelete(tempList);
                    break;
                case 3009://진행바활성
                    // Reloads the folder recorded in currentFolderId, with a spinner.
                    showProgress(getHostActivity(MyfolderActivity.this), getString(R.string.txt_loading_msg), 10);
                    ensureFolderWorker();
                    MainTabNew.folderThread.requestMyFolder(currentFolderId);
                    break;
                case 3011://찜한파일 요청
                    String jjimId = (String) message.obj;
                    ensureFolderWorker();
                    MainTabNew.folderThread.requestNewList(jjimId, ItemType.TYPE_JJIM);
                    break;
                case 3012://동기화 항목 추가
                    DownloadItem downloadItem = (DownloadItem) message.obj;
                    SessionInfo syncItem = new SessionInfo(downloadItem);
                    // The sync worker is started with the same rule as ensureFolderWorker, but
                    // without the transfer-session check, and then receives the item converted
                    // from the DownloadItem.
                    if (MainTabNew.syncThread == null) {
                        MainTabNew.syncThread = new FileSyncThread(NetFileApp.enteredId);
                        MainTabNew.syncThread.start();
                    } else if (MainTabNew.syncThread.isRunning()) {
                        MainTabNew.syncThread.setUserId(NetFileApp.enteredId);
                    } else {
                        MainTabNew.syncThread = new FileSyncThread(NetFileApp.enteredId);
                        MainTabNew.syncThread.start();
                    }
                    MainTabNew.syncThread.addRequest(syncItem);
                    break;
                case 3021://휴지통 요청
                    String trashId = (String) message.obj;
                    ensureFolderWorker();
                    MainTabNew.folderThread.requestTrash(trashId);
                    break;
                case 3022://휴지통 비움 결과
                    // Reply to emptying the trash: the rows are removed, the empty-trash text is
                    // set and the toolbar is recalculated.
                    getFileList(MyfolderActivity.this).clear();
                    if (getFileList(MyfolderActivity.this).size() == 0) {
                        emptyMessage.setText(getString(R.string.empty_trash));
                    }
                    fileAdapter.notifyDataSetChanged();
                    updateButtons();
                    break;
                case 3023://휴지통 전체삭제
                    ensureFolderWorker();
                    MainTabNew.folderThread.requestEmptyTrash();
                    break;
                case 3024://휴지통 항목 삭제 요청
                    ArrayList trashList = (ArrayList) message.obj;
                    ensureFolderWorker();
                    MainTabNew.folderThread.requestDeleteTrashItems(trashList);
                    break;
                // Move and restore both reset the failure count and list before sending
                // selectedList and the destination id from onPaste to the worker.
                case 3031://이동 요청
                    pasteFailCount = 0;
                    getPasteFailList(MyfolderActivity.this).clear();
                    remotePath = (String) message.obj;
                    ensureFolderWorker();
                    MainTabNew.folderThread.requestMove(getSelectedList(MyfolderActivity.this), remotePath);
                    break;
                case 3035://복원 요청
                    pasteFailCount = 0;
                    getPasteFailList(MyfolderActivity.this).clear();
                    remotePath = (String) message.obj;
                    ensureFolderWorker();
                    MainTabNew.folderThread.requestRestore(getSelectedList(MyfolderActivity.this), remotePath);
                    break;
                // One reply per item: arg1 is the running count shown in the dialog and arg2 is 0
                // on success. A success is unselected, marked with the current folder's id, typed
                // TYPE_MYFOLDER, given index 0 and appended to fileList; a failure is counted and
                // its name stored.
                case 3032://항목별 이동결과
                case 3036://항목별 복원결과
                    int trCnt = message.arg1;
                    int resCode = message.arg2;
                    SessionInfo aInfo = (SessionInfo) message.obj;
                    if (moveDialog != null) {
                        moveDialog.updateProgress(trCnt, aInfo.getName());
                    }
                    aInfo.setSelected(false);
                    if (resCode == 0) {
                        aInfo.setLabel(((SessionInfo) folderStack.peek()).getId());
                        aInfo.setType(ItemType.TYPE_MYFOLDER);
                        aInfo.setIndex(0);
                        getFileList(MyfolderActivity.this).add(aInfo);
                    } else {
                        pasteFailCount++;
                        getPasteFailList(MyfolderActivity.this).add(aInfo.getName());
                    }
                    break;
                case 3033://이동 완료
                case 3037://복원 완료
                    // Sorting happens under the list lock after a gesture is cancelled, then the
                    // move or restore state is fully reset so taps select again.
                    synchronized (getFileList(MyfolderActivity.this)) {
                        cancelListTouch();
                        if (NetFileApp.sortList) {
                            Collections.sort(getFileList(MyfolderActivity.this), folderFirstComparator);
                        }
                    }
                    getActionState(MyfolderActivity.this).clearItems();
                    getActionState(MyfolderActivity.this).setPhaseAndValue(0, "0");
                    operationMode = 0;
                    currentPath = "0";
                    if (moveDialog != null) {
                        moveDialog.dismiss();
                        moveDialog = null;
                    }
                    fileAdapter.notifyDataSetChanged();
                    if (pasteFailCount > 0) {
                        MessageDialog failDialog = new MessageDialog(getHostActivity(MyfolderActivity.this));
                        // For example, two failed items "a" and "b" give the count 2 followed by
                        // the names on separate lines; with no failures a short completion toast
                        // appears instead.
                        failDialog.setMessage(pasteFailCount + "개의 붙여넣기 실패 목록이 있습니다.\n\n" + String.join("\n", getPasteFailList(MyfolderActivity.this)));
                        failDialog.setCancelable(false);
                        failDialog.show();
                    } else {
                        NetFileApp.showToast(NetFileApp.appContext, "붙여넣기 완료.", Toast.LENGTH_SHORT);
                    }
                    guideCaption.setText("");
                    guideCaption.setVisibility(View.GONE);
                    updateButtons();
                    break;
                case 3040://이름변경 요청
                    ConnectionInfo renameRequest = (ConnectionInfo) message.obj;
                    ensureFolderWorker();
                    MainTabNew.folderThread.requestRename(renameRequest);
                    break;
                case 3041://이름변경 결과
                    ConnectionInfo renameResult = (ConnectionInfo) message.obj;
                    // Only a row with the returned id is renamed. If it is no longer in the list,
                    // no toast is shown.
                    int matchIndex = findIndexById(renameResult.getId());
                    if (matchIndex > -1) {
                        ((SessionInfo) getFileList(MyfolderActivity.this).get(matchIndex)).setName(renameResult.getNewName());
                        fileAdapter.notifyDataSetChanged();
                        NetFileApp.showToast(NetFileApp.appContext, "이름변경 완료", Toast.LENGTH_SHORT);
                    }
                    break;
                // Sent after the sort posted by case 30030 has finished, so the adapter sees the
                // final order. The list scrolls back to the top.
                case 3042://하위 목록 정렬 완료
                    fileAdapter.notifyDataSetChanged();
                    listView.setSelection(0);
                    hideProgress();
                    updateButtons();
                    break;
                case 3043://추가 목록 병합 완료
                    fileAdapter.notifyDataSetChanged();
                    hideProgress();
                    updateButtons();
                    break;
                case 3300:
                    String msgText = (String) message.obj;
                    NetFileApp.showToast(NetFileApp.appContext, msgText, Toast.LENGTH_SHORT);
                    break;
                case 3333:/* 새로고침은 root 경로가 아니면 하지 않는다. */
                    // The jjim count is refreshed only at the root, where the jjim row is visible.
                    if (folderStack.size() == 1) {
                        ensureFolderWorker();
                        MainTabNew.folderThread.requestJjimCount();
                    }
                    break;
                case 3431://파일정보 표시
                    FileDetail detail = (FileDetail) message.obj;
                    showFileInfo(detail);
                    break;
                case 30030://로딩완료
                    NetFileApp.logger.write("MYFOLDER : MSG_MYFOLDER_RETLIST ");
                    ArrayList tempLst = (ArrayList) message.obj;
                    // arg1 and arg2 carry the page number and the more-pages flag. The scroll
                    // listener uses the flag to fetch more rows.
                    pageNumber = message.arg1;
                    morePageFlag = message.arg2;
                    NetFileApp.logger.write("MYFOLDER : MSG_MYFOLDER_RETLIST 0");
                    synchronized (getFileList(MyfolderActivity.this)) {
                        cancelListTouch();
                        getFileList(MyfolderActivity.this).clear();
                        getFileList(MyfolderActivity.this).addAll(tempLst);
                    }
                    NetFileApp.logger.write("MYFOLDER : MSG_MYFOLDER_RETLIST 1");
                    // At the root, the received list replaces fileList and the three web-page
                    // entries are appended after it. Deeper levels are sorted in a step posted
                    // to the handler instead.
                    if (folderStack.size() == 1) {
                        loadRootItems(1);
                        getActionState(MyfolderActivity.this).setMode(0);
                        /* 휴지통 아이디 설정 */
                        if (NetFileApp.trashFolderId.equals("") == true) {
                            // The trash folder id is taken from the first TYPE_TRASH row and kept
                            // until logout clears it. onPaste refuses to run while it is empty.
                            for (int i = 0; i < getFileList(MyfolderActivity.this).size(); i++) {
                                if (((SessionInfo) getFileList(MyfolderActivity.this).get(i)).getType() == ItemType.TYPE_TRASH) {
                                    NetFileApp.trashFolderId = ((SessionInfo) getFileList(MyfolderActivity.this).get(i)).getId();
                                    break;
                                }
                            }
                        }
                        NetFileApp.logger.write("MYFOLDER : MSG_MYFOLDER_RETLIST 4");

                        fileAdapter.notifyDataSetChanged();
                        // The empty text is chosen from the server's list size, since the appended
                        // web rows keep the adapter from ever being empty.
                        if (tempLst.size() == 0) {
                            emptyMessage.setText(getString(R.string.empty_myfolder));
                        }
                        NetFileApp.logger.write("MYFOLDER : MSG_MYFOLDER_RETLIST 5");
                        hideProgress();
                        updateButtons();
                        NetFileApp.logger.write("MYFOLDER : MSG_MYFOLDER_RETLIST END");
                    } else {
                        getActionState(MyfolderActivity.this).setMode(1);
                        // Sorting is posted to this handler, so fileList changes on this thread
                        // only. The adapter is told afterwards, through 3042.
                        messageHandler.post(new Runnable() {
                            public void run() {
                                synchronized (getFileList(MyfolderActivity.this)) {
                                    cancelListTouch();
                                    if (NetFileApp.sortList) {
                                        try {
                                            Collections.sort(getFileList(MyfolderActivity.this), folderFirstComparator);
                                        } catch (Exception e) {
                                            e.toString();
                                        }
                                    }
                                    messageHandler.sendEmptyMessage(3042);
                                }
                            }
                        });
                    }
                    break;
                case 30031://추가 목록 수신
                    ArrayList tlist = (ArrayList) message.obj;
                    pageNumber = message.arg1;
                    morePageFlag = message.arg2;
                    // Next-page items are merged in a step posted to this handler, so fileList
                    // changes on this thread only. An item already present with the same id and
                    // name is skipped, so a repeated page adds nothing.
                    messageHandler.post(new Runnable() {
                        public void run() {
                            synchronized (getFileList(MyfolderActivity.this)) {
                                cancelListTouch();
                                // A null page adds nothing and does not send 3043, so the progress
                                // dialog stays until its timeout.
                                if (tlist != null) {
                                    for (SessionInfo newItem : (ArrayList<SessionInfo>) tlist) {
                                        if (containsItem(newItem) == false) {
                                            getFileList(MyfolderActivity.this).add(newItem);
                                        }
                                    }
                                    if (NetFileApp.sortList) {
                                        Collections.sort(getFileList(MyfolderActivity.this), folderFirstComparator);
                                    }
                                    messageHandler.sendEmptyMessage(3043);
                                }
                            }
                        }
                    });
                    break;
                case 30040://찜한목록 결과
                    // Mode 2 marks the jjim list in the resolver. The list is replaced, sorted
                    // when sortList is set, and scrolled to the top.
                    getActionState(MyfolderActivity.this).setMode(2);
                    ArrayList jjimItems = (ArrayList) message.obj;
                    pageNumber = message.arg1;
                    morePageFlag = message.arg2;
                    synchronized (getFileList(MyfolderActivity.this)) {
                        cancelListTouch();
                        getFileList(MyfolderActivity.this).clear();
                        getFileList(MyfolderActivity.this).addAll(jjimItems);
                        if (NetFileApp.sortList) {
                            Collections.sort(getFileList(MyfolderActivity.this), folderFirstComparator);
                        }
                    }
                    fileAdapter.notifyDataSetChanged();
                    if (jjimItems.size() == 0) {
                        emptyMessage.setText(getString(R.string.empty_jjim));
                    }
                    listView.setSelection(0);
                    hideProgress();
                    updateButtons();
                    break;
                case 30050://휴지통 목록결과
                    // Mode 3 marks the trash list, which makes updateButtons show the recovery and
                    // trash-delete buttons in place of download and up.
                    getActionState(MyfolderActivity.this).setMode(3);
                    ArrayList trashItems = (ArrayList) message.obj;
                    pageNumber = message.arg1;
                    morePageFlag = message.arg2;
                    synchronized (getFileList(MyfolderActivity.this)) {
                        cancelListTouch();
                        getFileList(MyfolderActivity.this).clear();
                        getFileList(MyfolderActivity.this).addAll(trashItems);
                        if (NetFileApp.sortList) {
                            Collections.sort(getFileList(MyfolderActivity.this), folderFirstComparator);
                        }
                    }
                    fileAdapter.notifyDataSetChanged();
                    if (trashItems.size() == 0) {
                        emptyMessage.setText(getString(R.string.empty_trash));
                    }
                    listView.setSelection(0);
                    hideProgress();
                    updateButtons();
                    break;
                // arg1 comes from DeleteConfirmDialog: 0 for an ordinary delete, 1 for a trash
                // delete.
                case 31050://삭제 시작
                    int status = message.arg1;
                    sendSelectedItems(status);
                    break;
                case 31051://항목별 삭제결과
                    int msgCnt = message.arg1;
                    int msgCode = message.arg2;
                    SessionInfo dInfo = (SessionInfo) message.obj;
                    if (deleteDialog != null) {
                        deleteDialog.updateProgress(msgCnt, dInfo.getName());
                    }
                    // Only successful deletions (arg2 0) remove their row by id, under the list
                    // lock. The adapter is notified once, at completion.
                    if (msgCode == 0) {
                        int index = findIndexById(dInfo.getId());
                        if (index > -1) {
                            synchronized (getFileList(MyfolderActivity.this)) {
                                cancelListTouch();
                                getFileList(MyfolderActivity.this).remove(index);
                            }
                        }
                    }
                    break;
                case 31052://삭제 완료
                    if (deleteDialog != null) {
                        deleteDialog.dismiss();
                        deleteDialog = null;
                    }
                    fileAdapter.notifyDataSetChanged();
                    // Below the root, an emptied list gets the empty text that fits the open
                    // folder's type.
                    if (getFileList(MyfolderActivity.this).size() == 0 && folderStack.size() > 1) {
                        SessionInfo tempInfo = (SessionInfo) folderStack.peek();
                        if (tempInfo.getType() == ItemType.TYPE_MYFOLDER) {
                            emptyMessage.setText(getString(R.string.empty_myfolder));
                        } else if (tempInfo.getType() == ItemType.TYPE_JJIM) {
                            emptyMessage.setText(getString(R.string.empty_jjim));
                        }
                    }
                    NetFileApp.showToast(NetFileApp.appContext, "삭제 완료", Toast.LENGTH_SHORT);
                    updateButtons();
                    break;
                // Posted by MoveListDialog's OK button. It enters move mode the same way onMove
                // does when no confirmation is needed.
                case 32050://이동 대상 폴더 선택
                    operationMode = 1;
                    getActionState(MyfolderActivity.this).setPhaseAndValue(1, ((SessionInfo) folderStack.peek()).getId());
                    updateButtons();
                    guideCaption.setText("이동할 폴더를 선택해 주세요.");
                    guideCaption.setVisibility(View.VISIBLE);
                    break;
                case 33330://찜한파일 개수 표시
                    if (folderStack.size() == 1) {
                        int jjimCount = (Integer) message.obj;
                        for (int i = 0; i < getFileList(MyfolderActivity.this).size(); i++) {
                            if (((SessionInfo) getFileList(MyfolderActivity.this).get(i)).getType() == ItemType.TYPE_JJIM) {
                                // For example, a count of 12 renames the jjim row to "찜한파일 (12)".
                                // The loop stops at the first jjim row.
                                String jjimTitle = "찜한파일 (" + jjimCount + ")";
                                ((SessionInfo) getFileList(MyfolderActivity.this).get(i)).setName(jjimTitle);
                                fileAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Requests media info for a file row. It consumes the long press, returning true, even for
     * folders, which do nothing.
     */
    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (position >= getFileList(MyfolderActivity.this).size()) return false;
            if (!((SessionInfo) getFileList(MyfolderActivity.this).get(position)).isFolder()) {
                String fileid = ((SessionInfo) getFileList(MyfolderActivity.this).get(position)).getId();
                MainTabNew.folderThread.requestMediaInfo(fileid);
            }
            return true;
        }
    };
    /**
     * A simpler click handler than onItemClick: it does not check depth or operationMode, so
     * deeper JJIM or TRASH folders are still opened and file taps always toggle selection.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (position >= getFileList(MyfolderActivity.this).size()) return;
            Message message;
            String fileid = ((SessionInfo) getFileList(MyfolderActivity.this).get(position)).getId();
            String filePath = ((SessionInfo) getFileList(MyfolderActivity.this).get(position)).getName();
            boolean isDir = ((SessionInfo) getFileList(MyfolderActivity.this).get(position)).isFolder();
            if (isDir) {
                /* 네트워크 점검 */
                if ((checkNetwork()) == false) return;
                /* 위치재설정 */
                if (position == 0) {
                    // Same root-reload rule as onItemClick, with the worker check written out
                    // inline instead of calling ensureFolderWorker.
                    if (fileid.equals("0")) {
                        if (NetFileApp.isTransferring) {
                            if (MainTabNew.folderThread == null) {
                                MainTabNew.folderThread = new NetFileThread(NetFileApp.enteredId);
                                MainTabNew.folderThread.start();
                            } else if (MainTabNew.folderThread.isRunning()) {
                                MainTabNew.folderThread.setUserId(NetFileApp.enteredId);
                            } else {
                                MainTabNew.folderThread = new NetFileThread(NetFileApp.enteredId);
                                MainTabNew.folderThread.start();
                            }
                        }
                        MainTabNew.folderThread.requestRootFolders();
                        return;
                    } else {
                        currentFolderId = fileid;
                    }
                }
                /* 위치 추가*/
                if (((SessionInfo) getFileList(MyfolderActivity.this).get(position)).getType() == ItemType.TYPE_MYFOLDER
                        || ((SessionInfo) getFileList(MyfolderActivity.this).get(position)).getType() == ItemType.TYPE_JJIM
                        || ((SessionInfo) getFileList(MyfolderActivity.this).get(position)).getType() == ItemType.TYPE_TRASH) {
                    listView.setEnabled(false);
                    folderStack.push(getFileList(MyfolderActivity.this).get(position));
                    pathStack.push(filePath);
                    getActionState(MyfolderActivity.this).setKind(folderStack.size());
                }
                /* 정보요청 */
                if (((SessionInfo) getFileList(MyfolderActivity.this).get(position)).getType() == ItemType.TYPE_MYFOLDER) {
                    message = Message.obtain(messageHandler, 3005);
                    message.obj = fileid;
                    messageHandler.sendMessage(message);
                } else if (((SessionInfo) getFileList(MyfolderActivity.this).get(position)).getType() == ItemType.TYPE_JJIM) {
                    message = Message.obtain(messageHandler, 3011);
                    message.obj = fileid;
                    messageHandler.sendMessage(message);
                } else if (((SessionInfo) getFileList(MyfolderActivity.this).get(position)).getType() == ItemType.TYPE_TRASH) {
                    message = Message.obtain(messageHandler, 3021);
                    message.obj = fileid;
                    messageHandler.sendMessage(message);
                } else if (((SessionInfo) getFileList(MyfolderActivity.this).get(position)).getType() == ItemType.TYPE_NOTICE) {
                    openWebPage("https://www.webhard.example/m_app/notice_list.jsp", 501);
                    return;
                } else if (((SessionInfo) getFileList(MyfolderActivity.this).get(position)).getType() == ItemType.TYPE_EVENT) {
                    openWebPage("https://www.webhard.example/m_app/event_list.jsp", 502);
                    return;
                } else if (((SessionInfo) getFileList(MyfolderActivity.this).get(position)).getType() == ItemType.TYPE_MEMO) {
                    openWebPage("https://www.webhard.example/m_app/memo_list.jsp?user_id=" + NetFileApp.loginId, 503);
                    return;
                } else if (((SessionInfo) getFileList(MyfolderActivity.this).get(position)).getType() == ItemType.TYPE_COSTOMER_SUPPORT) {
                    openWebPage("https://www.webhard.example/m_app/inquiry_write.jsp?user_id=" + NetFileApp.loginId, 504);
                    return;
                }
                showProgress(getHostActivity(MyfolderActivity.this), getString(R.string.txt_loading_msg), 10);
            } else {
                ((SessionInfo) getFileList(MyfolderActivity.this).get(position)).toggleSelected();
                fileAdapter.notifyDataSetChanged();
                updateButtons();
            }
        }
    };

    /**
     * Confirms a move when some selected rows have a non-zero index. OK posts 32050 to enter move
     * mode; cancel clears selectedList so nothing is pending.
     */
    public class MoveListDialog extends Dialog {
        TextView textView = null;
        Button okButton = null;
        Button cancelButton = null;

        public MoveListDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.listmove_layout);
            textView = (TextView) findViewById(R.id.idMovelistText);
            okButton = (Button) findViewById(R.id.idBtnMovelistOk);
            cancelButton = (Button) findViewById(R.id.idBtnMovelistCancel);

            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    messageHandler.sendEmptyMessage(32050);
                    dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    getSelectedList(MyfolderActivity.this).clear();
                    dismiss();
                }
            });
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    }

    /**
     * Asks before deleting. setConfirmation must run before show, because onCreate reads the
     * stored message and mode.
     */
    public class DeleteConfirmDialog extends Dialog {
        TextView messageView = null;
        Button okButton = null;
        Button cancelButton = null;
        int mode = 0;
        String message;

        public void setConfirmation(int status, String message) {
            mode = status;
            this.message = message;
        }

        public DeleteConfirmDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.delete_layout);
            messageView = (TextView) findViewById(R.id.idstrDelText);
            messageView.setText(message);
            okButton = (Button) findViewById(R.id.idbtnDelFile);
            cancelButton = (Button) findViewById(R.id.idbtnCancel);
            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The mode stored by setConfirmation becomes arg1 of 31050, which picks an
                    // ordinary or a trash delete in sendSelectedItems.
                    Message msg = Message.obtain(messageHandler, 31050);
                    msg.arg1 = mode;
                    messageHandler.sendMessage(msg);
                    dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dismiss();
                }
            });
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    }

    /**
     * Progress for download queueing. setTotal and setTitleText must come before show, since
     * onCreate prints the title and "0/total".
     */
    public class AddListProgressDialog extends Dialog {
        TextView titleView = null;
        TextView textView = null;
        TextView barTextView = null;
        ProgressBar progressBar = null;
        Button closeButton = null;

        int total = 0;
        String title = "";

        public void setTotal(int nTotal) {
            total = nTotal;
        }

        /**
         * Reaching the total dismisses the dialog, but the bar and text are still updated
         * afterwards. total must be non-zero, since it is the divisor below.
         */
        public void updateProgress(int nProgress, String fName) {
            if (total == nProgress) {
                closeButton.setVisibility(View.VISIBLE);
                dismiss();
            }
            // Integer percentage. For example, 7 of 20 gives 7 * 100 / 20 = 35.
            int progress = nProgress * 100 / total;
            progressBar.setProgress(progress);
            textView.setText(fName);
            barTextView.setText(Integer.toString(nProgress) + "/" + Integer.toString(total));
        }

        public void setTitleText(String Title) {
            title = Title;
        }

        public AddListProgressDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.progress_layout);
            titleView = (TextView) findViewById(R.id.idProgress_title);
            textView = (TextView) findViewById(R.id.idProgress_text);
            barTextView = (TextView) findViewById(R.id.idProgress_bartext);
            progressBar = (ProgressBar) findViewById(R.id.idProgress_bar);
            closeButton = (Button) findViewById(R.id.idProgress_close);
            progressBar.setMax(100);
            if (title.equals("") == false) {
                titleView.setText(title);
            }
            barTextView.setText("0/" + Integer.toString(total));
            closeButton.setVisibility(View.GONE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dismiss();
                }
            });
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    }


    /**
     * Fixed notice shown by case 3001 when at least one owner-"Y" item was queued.
     */
    public class NoticeDialog extends Dialog {
        Button okButton = null;
        TextView commentView = null;

        public NoticeDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.notice_layout);
            commentView = (TextView) findViewById(R.id.id_comment);
            okButton = (Button) findViewById(R.id.btnNoticeOk);
            String comment = "\n제휴컨텐츠 안내\n\n" +
                    "- 다운로드 시작시 표기된 코인이 차감 됩니다.\n" +
                    "- 보너스 코인은 사용할 수 없습니다.\n" +
                    "- 다운로드 미완료 파일은 24시간 이내에\n" +
                    "  재 다운로드가 가능합니다.";
            commentView.setText(comment);
            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dismiss();
                }
            });
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    }

    /**
     * Offers to jump to the download tab after items are queued. OK switches pager page 3 and
     * cancel only closes.
     */
    public class GuideDialog extends Dialog {
        Button okButton = null;
        Button cancelButton = null;
        CheckBox noShowCheck = null;

        public GuideDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.guide_layout);
            okButton = (Button) findViewById(R.id.btnGuidOk);
            cancelButton = (Button) findViewById(R.id.btnGuideCancel);
            noShowCheck = (CheckBox) findViewById(R.id.chkGuideView);
            // The checkbox mirrors the preference that case 3001 reads. Tapping it saves the new
            // value and closes the dialog, so the guide is skipped next time when checked.
            noShowCheck.setChecked(NetFileApp.prefs.getDownActMove());
            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    V2Fragment2.mainPager.setCurrentItem(3, false);
                    dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dismiss();
                }
            });
            noShowCheck.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    NetFileApp.prefs.setDownActMove(((CheckBox) view).isChecked());
                    dismiss();
                }
            });
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    }

    /**
     * Read-only view of one file's details. setFileInfo must come before show, and with no details
     * the fields keep their layout defaults.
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
        Button closeButton = null;
        FileDetail fileInfo = null;
        LinearLayout pathLayout = null;

        public void setFileInfo(FileDetail info) {
            fileInfo = info;
        }

        /**
         * "N" maps to the error label, "Y" to the normal label, and anything else to the
         * "checking" label.
         */
        String statusText(String att) {
            att.hashCode();
            if (!att.equals("N")) {
                if (!att.equals("Y")) {
                    return "체크중";
                }
                return "정상";
            }
            return "오류";
        }

        String downloadCountText(String att) {
            return "30일간 " + att + " 건";
        }

        /**
         * Both sizes must be numeric strings, or Long.parseLong throws. For example, size "1000"
         * with uploaded "400" gives the "uploading" label followed by the formatted date.
         */
        String uploadStatusText(String size, String uploadedSize, String regDate) {
            String upstatus;
            if (Long.parseLong(size) > Long.parseLong(uploadedSize)) {
                upstatus = "업로드중 ";
            } else {
                upstatus = "업로드완료 ";
            }
            return upstatus + FileNetUtils.formatDate(regDate);
        }

        public FileInfoDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.media_info_layout);
            fileNameView = (TextView) findViewById(R.id.id_info_fielname);
            fileTypeView = (TextView) findViewById(R.id.id_info_filetype);
            fileSizeView = (TextView) findViewById(R.id.id_info_filesize);
            filePathView = (TextView) findViewById(R.id.id_info_filepath);
            conditionView = (TextView) findViewById(R.id.id_info_fileCondition);
            downCountView = (TextView) findViewById(R.id.id_info_downcount);
            createDateView = (TextView) findViewById(R.id.id_info_create_date);
            upUserIdView = (TextView) findViewById(R.id.id_info_up_user_id);
            closeButton = (Button) findViewById(R.id.id_info_close);
            pathLayout = (LinearLayout) findViewById(R.id.id_info_pathLayout);
            // The path row starts hidden even though its text is filled in below.
            pathLayout.setVisibility(View.GONE);
            if (fileInfo != null) {
                fileNameView.setText(fileInfo.getName());
                fileTypeView.setText(StorageUtils.getFileExtension(fileInfo.getName()).toUpperCase() + "파일");
                fileSizeView.setText(FileNetUtils.formatSize(fileInfo.getSize()));
                filePathView.setText(fileInfo.getPath());
                conditionView.setText(statusText(fileInfo.getCondition()));
                downCountView.setText(downloadCountText(fileInfo.getDownCount()));
                createDateView.setText(uploadStatusText(fileInfo.getSize(), fileInfo.getUploadedSize(), fileInfo.getRegDate()));
                upUserIdView.setText(fileInfo.getUploaderId());
            }
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dismiss();
                }
            });
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    }

    /**
     * Name-entry dialog that is sized to its content and opens with the soft keyboard shown.
     */
    public class NewFolderDialog extends Dialog {
        EditText nameEdit = null;
        Button okButton = null;
        Button cancelButton = null;

        public NewFolderDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.newfolder_layout);
            nameEdit = (EditText) findViewById(R.id.idNewFolderEdit);
            okButton = (Button) findViewById(R.id.idbtnNewFolder);
            cancelButton = (Button) findViewById(R.id.idbtnNewCancel);
            nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        nameEdit.getText().toString().trim();
                        dismiss();
                    }
                    return false;
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // OK goes through the editor action, so the button and the keyboard's Done key
                    // take the same path.
                    nameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dismiss();
                }
            });
            WindowManager.LayoutParams L = new WindowManager.LayoutParams();
            L.copyFrom(getWindow().getAttributes());
            L.width = WindowManager.LayoutParams.WRAP_CONTENT;
            L.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(L);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    }

    /**
     * A new dialog is created on every call, so the isShowing check is false and the notice is
     * shown each time.
     */
    public void showNoticeDialog() {
        Dialog dialog = new NoticeDialog(hostActivity);
        if (!dialog.isShowing()) dialog.show();
    }

    /**
     * Same layout and rules as AddListProgressDialog, used while deleting. total must be non-zero
     * before updateProgress runs.
     */
    public class DeleteProgressDialog extends Dialog {
        TextView titleView = null;
        TextView textView = null;
        TextView barTextView = null;
        ProgressBar progressBar = null;
        Button closeButton = null;

        int total = 0;
        String title = "";

        public void setTotal(int nTotal) {
            total = nTotal;
        }

        public void updateProgress(int nProgress, String fName) {
            if (total == nProgress) {
                closeButton.setVisibility(View.VISIBLE);
                dismiss();
            }
            int progress = nProgress * 100 / total;
            progressBar.setProgress(progress);
            textView.setText(fName);
            barTextView.setText(Integer.toString(nProgress) + "/" + Integer.toString(total));
        }

        public void setTitleText(String Title) {
            title = Title;
        }

        public DeleteProgressDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.progress_layout);
            titleView = (TextView) findViewById(R.id.idProgress_title);
            textView = (TextView) findViewById(R.id.idProgress_text);
            barTextView = (TextView) findViewById(R.id.idProgress_bartext);
            progressBar = (ProgressBar) findViewById(R.id.idProgress_bar);
            closeButton = (Button) findViewById(R.id.idProgress_close);
            progressBar.setMax(100);
            if (title.equals("") == false) {
                titleView.setText(title);
            }
            barTextView.setText("0/" + Integer.toString(total));
            closeButton.setVisibility(View.GONE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dismiss();
                }
            });
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    }

    /**
     * Replaces any earlier reference with a new non-cancelable dialog sized to the batch, so
     * progress messages from the queueing thread update the current one.
     */
    public void showAddListDialog(int total) {
        if (addListDialog == null) {
            addListDialog = new AddListProgressDialog(hostActivity);
        } else {
            addListDialog = null;
            addListDialog = new AddListProgressDialog(hostActivity);
        }
        addListDialog.setTitleText(getString(R.string.txt_addlist_msg));
        addListDialog.setTotal(total);
        addListDialog.setCancelable(false);
        if (!addListDialog.isShowing()) addListDialog.show();
    }

    /**
     * Same pattern for deletes: a new non-cancelable dialog sized to the rows in
     * sendSelectedItems, updated by case 31051 and dismissed by 31052.
     */
    public void showDeleteDialog(int total) {
        if (deleteDialog == null) {
            deleteDialog = new DeleteProgressDialog(hostActivity);
        } else {
            deleteDialog = null;
            deleteDialog = new DeleteProgressDialog(hostActivity);
        }
        deleteDialog.setTitleText(getString(R.string.txt_delete_msg));
        deleteDialog.setTotal(total);
        deleteDialog.setCancelable(false);
        if (!deleteDialog.isShowing()) deleteDialog.show();
    }

    /**
     * Same layout and rules as the other progress dialogs, used for move and restore. total must
     * be non-zero before updateProgress runs.
     */
    public class MoveProgressDialog extends Dialog {
        TextView titleView = null;
        TextView textView = null;
        TextView barTextView = null;
        ProgressBar progressBar = null;
        Button closeButton = null;

        int total = 0;
        String title = "";

        public void setTotal(int nTotal) {
            total = nTotal;
        }

        public void updateProgress(int nProgress, String fName) {
            if (total == nProgress) {
                closeButton.setVisibility(View.VISIBLE);
                dismiss();
            }
            int progress = nProgress * 100 / total;
            progressBar.setProgress(progress);
            textView.setText(fName);
            barTextView.setText(Integer.toString(nProgress) + "/" + Integer.toString(total));
        }

        public void setTitleText(String Title) {
            title = Title;
        }

        public MoveProgressDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.progress_layout);
            titleView = (TextView) findViewById(R.id.idProgress_title);
            textView = (TextView) findViewById(R.id.idProgress_text);
            barTextView = (TextView) findViewById(R.id.idProgress_bartext);
            progressBar = (ProgressBar) findViewById(R.id.idProgress_bar);
            closeButton = (Button) findViewById(R.id.idProgress_close);
            progressBar.setMax(100);
            if (title.equals("") == false) {
                titleView.setText(title);
            }
            barTextView.setText("0/" + Integer.toString(total));
            closeButton.setVisibility(View.GONE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dismiss();
                }
            });
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    }

    /**
     * Rename dialog. The user edits the name without its extension; on Done the name is checked
     * against the current list and the word lists in MainTabNew, and a rename request goes to
     * messageHandler as 3040.
     */
    public class RenameDialog extends Dialog {
        EditText nameEdit = null;
        Button okButton = null;
        Button cancelButton = null;
        String itemId, originalName, displayName, extension;
        boolean isFolder;

        /**
         * Must be called before show. It stores the id, the original name, whether the item is a
         * folder, the name shown for editing and the extension to add back.
         */
        public void setItem(String logicalId, String fileName, boolean isFolder) {
            itemId = logicalId;
            originalName = fileName;
            this.isFolder = isFolder;
            displayName = StorageUtils.stripExtension(fileName);
            extension = StorageUtils.getFileExtension(fileName);
        }

        public RenameDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.rename_layout);
            nameEdit = (EditText) findViewById(R.id.idRenameEdit);
            // The cursor is placed at the end of the pre-filled name.
            nameEdit.setText(displayName);
            nameEdit.setSelection(nameEdit.getText().length());
            okButton = (Button) findViewById(R.id.idbtnRenameOK);
            cancelButton = (Button) findViewById(R.id.idbtnRenameCancel);
            nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // The typed text is trimmed before any check, so a name of only spaces
                        // counts as empty and just closes the dialog.
                        String tmpName = nameEdit.getText().toString();
                        tmpName = tmpName.trim();
                        List bannedFound = new ArrayList();
                        List filterFound = new ArrayList();
                        /* 이름 생성 */
                        String oldName = originalName;
                        String newName = tmpName;
                        // The extension is added back only when there is one. For example, "clip"
                        // with extension "mp4" becomes "clip.mp4".
                        if (extension.equals("") == false) {
                            newName = newName + "." + extension;
                        }
                        // Checks run in order. An unchanged name, a duplicate or a banned word
                        // returns true and leaves the dialog open. A share-filter match still
                        // sends the request, with the matched word attached.
                        if ((tmpName.length() > 0) && (tmpName.length() > 0)) {
                            /* 변경정보 체크 */
                            if (oldName.equals(newName) == true) return true;
                            /* 중복파일명 체크 */
                            if (hasDuplicateName(newName, isFolder) == true) {
                                NetFileApp.showToast(NetFileApp.appContext, "선택한 폴더/파일명의 이름을 가진 파일이 이미 있습니다.\n다른 이름을 지정하십시오.", Toast.LENGTH_SHORT);
                                return true;
                            }
                            /* 아청물,사생활 침해 키워드 체크 */
                            // 특수문자와 공백을 제거하여 체크
                            String withoutSpecials = newName.replaceAll("[" + "|\\\\?*<\":>/" + "]+", "");//변경될 이름
                            // Removes the characters | \ ? * < " : > /, turns apostrophes into
                            // spaces, removes spaces and lowercases. For example, "My Clip's.mp4"
                            // becomes "myclips.mp4", which is then checked for each word as a
                            // substring.
                            String compactName = withoutSpecials.replaceAll("'", " ");//변경될이름
                            compactName = compactName.replace(" ", "");//공백제거
                            compactName = compactName.toLowerCase();
                            // Every banned word that matches is collected, so the toast lists all
                            // of them joined by commas.
                            for (int i = 0; i < MainTabNew.instance.blockWordValues.size(); i++) {
                                if (compactName.contains(((String) MainTabNew.instance.blockWordValues.get(i)).toLowerCase()) == true) {
                                    bannedFound.add(MainTabNew.instance.blockWordValues.get(i));
                                }
                            }
                            if (bannedFound.size() > 0) {
                                String toastMsg = "아청물,사생활 침해가 의심되는 파일은 절대 업로드,공유,보관 할 수 없으며, 서비스 중지 등의 조치를 받을 수 있습니다.";
                                toastMsg += "\n\n사용금지단어 : ";
                                toastMsg += String.join(",", bannedFound);
                                NetFileApp.showToast(NetFileApp.appContext, toastMsg, Toast.LENGTH_LONG);
                                return true;
                            }
                            // The share-filter scan stops at the first match, so at most one word
                            // is sent with the request.
                            for (int i = 0; i < MainTabNew.instance.blockShareWords.size(); i++) {
                                if (compactName.contains(((String) MainTabNew.instance.blockShareWords.get(i)).toLowerCase()) == true) {
                                    filterFound.add(MainTabNew.instance.blockShareWords.get(i));
                                    break;
                                }
                            }
                            ConnectionInfo item;
                            // The first argument is 0 for a folder and 1 for a file.
                            if (filterFound.size() > 0) {
                                item = new ConnectionInfo(isFolder ? 0 : 1, itemId, oldName, newName, String.join(",", filterFound));
                            } else {
                                item = new ConnectionInfo(isFolder ? 0 : 1, itemId, oldName, newName);
                            }
                            // Sent through the static instance's handler. Case 3040 passes it to
                            // the worker, and the reply comes back as 3041.
                            Message msg = MyfolderActivity.instance.messageHandler.obtainMessage();
                            msg.what = 3040;
                            msg.obj = item;
                            MyfolderActivity.instance.messageHandler.sendMessage(msg);
                        }
                        // Dismisses after a request is sent and also when the trimmed name is
                        // empty.
                        dismiss();
                    }
                    // Returning false after Done lets the framework's default Done handling
                    // continue.
                    return false;
                }
            });
            nameEdit.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    // A hardware Enter press goes through the OK button and so ends in the same
                    // Done path.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                            (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        okButton.performClick();
                        return true;
                    }
                    return false;
                }
            });
            WindowManager.LayoutParams L = new WindowManager.LayoutParams();
            L.copyFrom(getWindow().getAttributes());
            L.width = WindowManager.LayoutParams.WRAP_CONTENT;
            L.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(L);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    nameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dismiss();
                }
            });
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    }

    /**
     * Confirms emptying the whole trash. setMessageText must come before show, since onCreate
     * reads it.
     */
    public class TrashEmptyDialog extends Dialog {
        TextView messageView = null;
        Button okButton = null;
        Button cancelButton = null;
        String message;

        public void setMessageText(String message) {
            this.message = message;
        }

        public TrashEmptyDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.delete_layout);
            messageView = (TextView) findViewById(R.id.idstrDelText);
            messageView.setText(message);
            okButton = (Button) findViewById(R.id.idbtnDelFile);
            cancelButton = (Button) findViewById(R.id.idbtnCancel);
            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // 3023 asks the worker to empty the trash, and case 3022 clears the list when
                    // the reply arrives.
                    Message msg = Message.obtain(messageHandler, 3023);
                    messageHandler.sendMessage(msg);
                    dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dismiss();
                }
            });
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    }

    /**
     * Loads more rows when scrolling stops at the end. For example, first visible 40 plus 10
     * visible against 50 total counts as the end, and an empty list never does.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view,
                             int firstVisibleItem,
                             int visibleItemCount,
                             int totalItemCount) {
            // Check if the user is at the end of the list
            setListAtEnd(MyfolderActivity.this, totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount));
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A further page is fetched only when the last reply's flag is 1, the scroll has
            // settled, the end is visible and no load is running.
            if (morePageFlag == 1) {
                // If the list is at the end, load the next page
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && isListAtEnd(MyfolderActivity.this)
                        && isLoadingMore(MyfolderActivity.this) == false
                ) {
                    triggerLoadMore(MyfolderActivity.this);
                }
            }
        }
    };
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION);
        }
    };

    @Override
    public void onCheckClick(int position) {
        // Check-box taps follow the same mode rules as row taps: toggle in mode 0, and a toast in
        // modes 1 and 2.
        if (operationMode == 0) {
            ((SessionInfo) fileList.get(position)).toggleSelected();
            fileAdapter.notifyDataSetChanged();
            updateButtons();
        } else if (operationMode == 1) {
            NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_move_msg), Toast.LENGTH_SHORT);
        } else if (operationMode == 2) {
            NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_recovery_msg), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onEmptyTrash() {
        showEmptyTrashDialog();
    }

    @Override
    public void onItemLongClick(int position) {
        // Media info is requested only for file rows of type TYPE_MYFOLDER. Other types ignore the
        // long press.
        if (position >= fileList.size()) return;
        if (((SessionInfo) fileList.get(position)).getType() != ItemType.TYPE_MYFOLDER) return;
        if (!((SessionInfo) fileList.get(position)).isFolder()) {
            String fileid = ((SessionInfo) fileList.get(position)).getId();
            ensureFolderWorker();
            MainTabNew.folderThread.requestMediaInfo(fileid);
        }
    }

    @Override
    public void onRename() {
        showRenameDialog();
    }

    /**
     * An ordinary delete (status 0) from the item menu, after the login and network check.
     */
    @Override
    public void onDelete() {
        if ((checkNetwork()) == false) return;
        deleteSelected(0);
    }

    /**
     * Copies the selection into selectedList, then either asks for confirmation or enters move
     * mode at once so the user can browse to the destination.
     */
    @Override
    public void onMove() {
        selectedList.clear();
        boolean folderError = false;
        for (int i = 0; i < fileList.size(); i++) {
            if (((SessionInfo) fileList.get(i)).isSelected()) {//선택
                // Rows whose index is not 0 trigger MoveListDialog first. Rows added by a
                // completed move or restore get index 0, so they move without that step.
                if (((SessionInfo) fileList.get(i)).getIndex() != 0) {
                    folderError = true;
                }
                selectedList.add(fileList.get(i));
            }
        }
        if (folderError == true) {
            showMoveListDialog();
        } else {
            operationMode = 1;
            actionState.setPhaseAndValue(1, ((SessionInfo) folderStack.peek()).getId());
            updateButtons();
            guideCaption.setText("이동할 폴더를 선택해 주세요.");
            guideCaption.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only in move or restore mode and once the trash folder id is known. The destination is
     * the folder on top of folderStack, which is the folder the user has browsed to.
     */
    @Override
    public void onPaste() {
        if (operationMode == 0) return;
        if (NetFileApp.trashFolderId.equals("") == true) return;
        showOperationProgress(selectedList.size());
        Message msg;
        if (operationMode == 1) {
            msg = Message.obtain(messageHandler, 3031);
        } else if (operationMode == 2) {
            msg = Message.obtain(messageHandler, 3035);
        } else {
            return;
        }
        // The progress dialog is opened before the request is sent, so per-item results from case
        // 3032 or 3036 always have a dialog to update.
        msg.obj = ((SessionInfo) folderStack.peek()).getId();
        messageHandler.sendMessage(msg);
    }

    /**
     * Same steps as the trash recovery button: copy the selection, enter mode 2 and open the root
     * so a destination can be chosen.
     */
    @Override
    public void onRestore() {
        selectedList.clear();
        for (int i = 0; i < fileList.size(); i++) {
            if (((SessionInfo) fileList.get(i)).isSelected()) {//선택
                selectedList.add(fileList.get(i));
            }
        }
        operationMode = 2;
        actionState.setPhaseAndValue(2, ((SessionInfo) folderStack.peek()).getId());
        updateButtons();
        guideCaption.setText(getString(R.string.toast_txt_recovery_msg2));
        guideCaption.setVisibility(View.VISIBLE);
        folderTopButton.callOnClick();
    }

    public void showGuide() {
        showGuideDialog();
    }
}
