/*
 * Lets the user browse friend groups and friends, open a friend's shared folders, select files and
 * queue them for download. Taps, buttons and scroll-end events send requests through the shared
 * MainTabNew.listThread and show a loading indicator. Messages arriving at handler carry the
 * resulting lists, which are filled, optionally sorted and handed to the adapters before the
 * indicator is hidden. groupStack records the groups entered, and pathStack records the folders
 * entered above a root SessionInfo, so the up buttons can step back. downloadSelected adds the
 * chosen files to DownloadListFragment on a worker thread and posts its progress back to handler.
 */
package com.belneTra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import netfile.client.FileListThread;
import netfile.client.FriendItem;
import netfile.client.FriendListAdapter;
import netfile.client.FriendType;
import app.download.ItemType;
import app.filelist.FileListAdapter;
import app.filelist.SessionInfo;
import app.util.FileNetUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A fragment with two layouts in one view: the friend list (viewMode 0) and a friend's file list
 * (viewMode 1). Each one is shown by making the other GONE.
 */
public class FriendTabActivity extends Fragment {

    /**
     * Static, so it holds the fragment whose onCreateView ran last; showLoading callers use it to
     * get the activity for the progress UI.
     */
    public static FriendTabActivity instance;
	/**
	 * Captured in onCreateView and used as the Context for the alert, notice, guide and progress
	 * dialogs.
	 */
	private Activity activity = null;

	/**
	 * Used only below Lollipop, where showLoading opens a modal ProgressDialog; null when none is
	 * open.
	 */
	public ProgressDialog loadingDialog = null;
	/**
	 * The Lollipop-and-later loading indicator, created in onCreateView; showLoading and
	 * hideLoading depend on it being set.
	 */
	public LoadingView loadingView = null;
	/**
	 * Fallback that hides the loading indicator after a delay; null whenever no fallback is
	 * scheduled.
	 */
	Timer timer = null;
	/**
	 * 0 while the friend layout is visible and 1 while the file layout is visible; resetToRoot and
	 * the top/up buttons set it back to 0.
	 */
	public int viewMode = 0;

	LinearLayout friendLayout;
	ListView friendList;
	TextView friendEmptyText;
	ImageButton moveUpButton;
    ImageButton moreButton;
	/**
	 * Backing list of FriendItem rows for friendAdapter; the handler replaces or extends it and
	 * then notifies the adapter.
	 */
	private ArrayList friendItems;
    /**
     * True while the last friend row is on screen; the scroll listener reads it when scrolling
     * stops, to decide whether to fetch another page.
     */
    private boolean friendAtEnd = false;
	FriendListAdapter friendAdapter;
	LinearLayout bottomLayout;

	ConstraintLayout fileListLayout;
	ListView fileList;
	TextView fileEmptyText;
	/**
	 * Backing list of SessionInfo rows for fileAdapter; selection state lives on these items, so
	 * countSelected and downloadSelected scan it.
	 */
	private ArrayList fileItems;
	/**
	 * Snapshot of the selected items taken by downloadSelected; the worker thread walks this list,
	 * not fileItems.
	 */
	private ArrayList selectedFiles;
	FileListAdapter fileAdapter;

    private boolean fileAtEnd = false;
    /**
     * Meant to stop a second page request while one is being sent; both scroll listeners check it.
     */
    private boolean loadingMore = false;
	ImageButton selectAllButton;
	ImageButton unselectAllButton;
	ImageButton topButton;
	ImageButton upButton;
	ImageButton downloadButton;
	ImageButton moreButton2;

	/**
	 * Empty while the synthetic root group is shown; each group tap pushes one entry, and move-up
	 * pops back to the parent.
	 */
	Stack groupStack = new Stack();		// FriendItem
	/**
	 * The friend id of the friend whose files are shown; every later file, folder and top request
	 * is made for this id.
	 */
	String currentGroupId = "";
	/**
	 * resetFileRoot leaves a root entry at the bottom, so a size of 1 means the friend's top level
	 * and anything larger means inside a folder.
	 */
	Stack pathStack = new Stack();		// SessionInfo

	TransferProgressDialog addListDialog;
	
	/**
	 * pageIndex and listType are copied from arg1 and arg2 of every REFRESH message; a listType of
	 * 1 is what lets the scroll listeners ask for more.
	 */
	int pageIndex = 0;
	int listType = 0;
	
	/**
	 * Written by the download worker thread and read by the DOWNLOAD_ADD_COMPLETE case to choose
	 * which dialogs and toasts to show.
	 */
	int downloadedCount = 0;
	int queuedCount = 0;
	int processedCount = 0;
	boolean hasError = false;

    /**
     * Fetches the next page of the open friend's files with a 10-second fallback on the loading
     * indicator; the handler's reply or the timer hides it again.
     */
    private void requestMoreFiles() {
        loadingMore = true;

        // showLoading also disables both lists, so no row can be tapped while the page is loading.
        showLoading(activity, getString(R.string.txt_more_msg), 10);

        if (MainTabNew.listThread != null) {

            // At the friend's top level the next page comes from requestFriendListMore; deeper
            // folders reload with requestFolderListRefresh.
            if (pathStack.size() == 1) {
                MainTabNew.listThread.requestFriendListMore();
            } else {
                MainTabNew.listThread.requestFolderListRefresh();
            }
        }
        loadingMore = false;
    }

    /**
     * Asks listThread for the next page of the group list, showing the loading indicator exactly
     * as requestMoreFiles does.
     */
    private void requestMoreFriends() {
        loadingMore = true;

        showLoading(activity, getString(R.string.txt_more_msg), 10);

        if (MainTabNew.listThread != null) {
            MainTabNew.listThread.requestGroupListMore();
        }
        loadingMore = false;
    }

    /**
     * onScroll only records whether the end is reached; the request is made in
     * onScrollStateChanged, so one fling that ends at the bottom asks for one page rather than one
     * per scroll frame.
     */
    private AbsListView.OnScrollListener friendScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            boolean flag = false;

            // For example, first row 20 with 10 visible of 30 gives 30 >= 30, so the end is
            // reached; the total > 0 check keeps an empty list from counting as the end.
            if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
                flag = true;
            }
            friendAtEnd = flag;
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            // listType 1 comes from the last REFRESH message's arg2; any other value turns loading
            // on scroll off.
            if (listType == 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (friendAtEnd && !loadingMore) {
                    requestMoreFriends();
                }
            }
        }
    };

    /**
     * Same end-of-list detection as the friend list, but it fetches the next file page through
     * requestMoreFiles.
     */
    private AbsListView.OnScrollListener fileScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            boolean flag = false;

            // An empty list is never at its end here, so scrolling it cannot trigger a request.
            if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
                flag = true;
            }

            fileAtEnd = flag;
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            if (listType == 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (fileAtEnd && !loadingMore) {
                    requestMoreFiles();
                }
            }
        }
    };

	/**
	 * A group row opens that group's contents in the same list; a friend row switches to the file
	 * layout and loads that friend's top-level files.
	 */
	AdapterView.OnItemClickListener friendItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView adapter, View v, int position, long id) {
			Log.e("FriendList", "FriendList Click!");

			// Positions at or past the end of friendItems are ignored, so a row that has no
			// backing item does nothing.
			if (position >= friendItems.size()) {
				return;
			}

			if (!FileNetUtils.isNetworkConnected(NetFileApp.appContext)) {
                NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_internet_guide1), Toast.LENGTH_SHORT);
                return;
            }
			
			// Type, group id and name are read before any request is sent; the group branch needs
			// all three to build the stack entry.
			FriendType type = ((FriendItem)friendItems.get(position)).getType();
            String groupId = ((FriendItem)friendItems.get(position)).getGroupId();
            String name = ((FriendItem)friendItems.get(position)).getName();

			if (type == FriendType.TYPE_GROUP) {

				// listThread is reused while it runs, with its login id refreshed; a thread that
				// is missing or has stopped is replaced by a new, started one.
				if (MainTabNew.listThread == null) {
					
					MainTabNew.listThread = new FileListThread(NetFileApp.enteredId);
					MainTabNew.listThread.start();
				}
				else {

					if (MainTabNew.listThread.isRunning()) {
						
						MainTabNew.listThread.setLoginId(NetFileApp.enteredId);
					}
					else {
						
						MainTabNew.listThread = new FileListThread(NetFileApp.enteredId);
						
						MainTabNew.listThread.start();
					}
				}
				
				// The indicator stays up until the handler delivers the group's list or the
				// 10-second timer fires.
				showLoading(instance.getActivity(), getString(R.string.txt_loading_msg), 10);

                MainTabNew.listThread.requestGroupList("", groupId, "");

                // The stack keeps a fresh FriendItem holding only type, group id and name, pushed
                // after the request, so move-up can request this group's parent again.
                FriendItem tempGroup = new FriendItem(type, groupId, name, "", "");
                groupStack.push(tempGroup);
			}
			else {

                // The layout switches before the files arrive; the file list shows the loading
                // indicator and its empty text meanwhile.
                viewMode = 1;

                friendLayout.setVisibility(View.GONE);
                fileListLayout.setVisibility(View.VISIBLE);

                // Stored before the request so later folder, up and top requests go to the same
                // friend.
                currentGroupId = ((FriendItem)friendItems.get(position)).getFriendId();

                if (MainTabNew.listThread == null) {

                    MainTabNew.listThread = new FileListThread(NetFileApp.enteredId);
                    MainTabNew.listThread.start();
                }
                else {

                    if (MainTabNew.listThread.isRunning()) {

                        MainTabNew.listThread.setLoginId(NetFileApp.enteredId);
                    }
                    else {

                        MainTabNew.listThread = new FileListThread(NetFileApp.enteredId);
                        MainTabNew.listThread.start();
                    }
                }

                showLoading(instance.getActivity(), getString(R.string.txt_loading_msg), 10);

                // Requests the friend's top level without touching pathStack, which is expected to
                // hold only its root entry at this point.
                MainTabNew.listThread.requestFriendList(currentGroupId, "", "", "");
			}
		}
	};
	
	/**
	 * One listener serves every button in both layouts and the two empty-text views, choosing the
	 * action by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

            // Every button on this listener, the selection buttons included, does nothing while
            // loggedIn is false.
            if (!NetFileApp.loggedIn) {

				NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_down_guide3), Toast.LENGTH_SHORT);
                return;
            }

			if (!FileNetUtils.isNetworkConnected(NetFileApp.appContext)) {
                NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_internet_guide1), Toast.LENGTH_SHORT);
				return;
			}

            Dialog build;
            int viewId = v.getId();

            // Tapping the empty friend text acts like the move-up button.
            if (viewId == R.id.idFriendlistMsg || viewId == R.id.idFriendmoveUp) {

                // At the root list, a session of type "A" gets a toast; any other session type
                // switches the main pager to page 5 instead.
                if (groupStack.size() == 0) {

                    if (NetFileApp.loginSession.getType().equals("A")) {

                        NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_move_guide1), Toast.LENGTH_SHORT);
						return;
					}

                    V2Fragment2.mainPager.setCurrentItem(5, false);
                    return;
                }

                // One group deep, the root list is rebuilt locally from showRootGroup, with no
                // server request.
                if (groupStack.size() == 1) {

                    NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_group_up), Toast.LENGTH_SHORT);

					showRootGroup();
					friendAdapter.notifyDataSetChanged();
					return;
				}

                NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_group_up), Toast.LENGTH_SHORT);

                showLoading(instance.getActivity(), getString(R.string.txt_loading_msg), 10);

				// The current group is popped and its parent is only peeked, so the parent stays
				// on the stack as the new current group.
				groupStack.pop();
                FriendItem parentGroup = (FriendItem)groupStack.peek();

                currentGroupId = parentGroup.getFriendId();
                MainTabNew.listThread.requestGroupList("", parentGroup.getGroupId(), "");
            }
            else if (viewId == R.id.idFriendFileTop || viewId == R.id.idFriendFilelistMsg || viewId == R.id.idFriendFileUp) {

                // The top button goes back to the friend list when already at the friend's root;
                // otherwise it resets pathStack to its root and reloads the friend's top level.
                if (viewId == R.id.idFriendFileTop) {

                    if (pathStack.size() == 1) {

                        viewMode = 0;

                        friendLayout.setVisibility(View.VISIBLE);
                        fileListLayout.setVisibility(View.GONE);

                        fileItems.clear();
                        fileAdapter.notifyDataSetChanged();
                        return;
                    }

                    resetFileRoot();
                    NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_move_top), Toast.LENGTH_SHORT);

                    showLoading(instance.getActivity(), getString(R.string.txt_loading_msg), 10);

                    MainTabNew.listThread.requestFriendList(currentGroupId, "", "", "");
                    return;
                }

                // At the friend's root, up and the empty file text both go back to the friend list
                // and clear the file rows.
                if (pathStack.size() == 1) {

                    viewMode = 0;

                    friendLayout.setVisibility(View.VISIBLE);
                    fileListLayout.setVisibility(View.GONE);

                    fileItems.clear();
                    fileAdapter.notifyDataSetChanged();
                    return;
                }

                showLoading(instance.getActivity(), getString(R.string.txt_loading_msg), 10);

                // Pop then peek: the new top is the folder to show. For example, [root, A, B] pops
                // B, shows A through requestFolderList; [root, A] pops A and, at size 1, reloads
                // the friend's top level instead.
                pathStack.pop();
                SessionInfo item = (SessionInfo)pathStack.peek();

                if (pathStack.size() == 1) {
                    MainTabNew.listThread.requestFriendList(currentGroupId, "", item.getId(), "");
                    return;
                }

                MainTabNew.listThread.requestFolderList(currentGroupId, "", item.getId(), "");
            }
            else if (viewId == R.id.idFriendFileSelect) {

                NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_all_select), Toast.LENGTH_SHORT);
				setAllSelected(true);
            }
            else if (viewId == R.id.idFriendFileUnSelect) {

                NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_all_unselect), Toast.LENGTH_SHORT);
				setAllSelected(false);
            }
            else if (viewId == R.id.idFriendFileDownload) {

                if (!NetFileApp.loggedIn) {

                    NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_down_guide3), Toast.LENGTH_SHORT);
                    return;
                }

                // With onlyWifi or Wi-Fi enabled the download starts at once; otherwise the user
                // must confirm first.
                if (NetFileApp.onlyWifi || FileNetUtils.isWifiEnabled(NetFileApp.appContext)) {

                    downloadSelected();
                    return;
                }

                // Without Wi-Fi, only the dialog's confirm button starts downloadSelected; closing
                // the dialog any other way queues nothing.
                build = new AlertDialog.Builder(activity)
                        .setIcon(R.drawable.icon_72x72)
                        .setTitle(R.string.app_name)
                        .setMessage("Wi-Fi가 연결되어 있지 않습니다.\n\n사용중인 요금제의 데이터량에서 차감되어 데이터 통화료가 발생 할 수 있습니다.")
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

                                downloadSelected();
                            }
                }).create();

                build.show();
            }
		}
	};
	
	/**
	 * A folder row opens that folder; a file row toggles its selection. The adapter's row and
	 * check taps are routed here too.
	 */
	AdapterView.OnItemClickListener fileItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView adapter, View v, int position, long id) {
			Log.e("FriendFileList", "FriendFileList Click!");

            if (position >= fileItems.size()) {
                return;
            }

            if (!FileNetUtils.isNetworkConnected(NetFileApp.appContext)) {
                NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_internet_guide1), Toast.LENGTH_SHORT);
                return;
            }

            // The item id is the folder code sent with requestFolderList.
            String code = ((SessionInfo)fileItems.get(position)).getId();

            // Folder entries are treated as directories, as in hasNonDirectoryFile. The request
            // goes out and the folder is pushed so that up can return to it.
            if (((SessionInfo)fileItems.get(position)).isFolder()) {

                if (FileNetUtils.isNetworkConnected(NetFileApp.appContext)) {

                    if (MainTabNew.listThread == null) {

                        MainTabNew.listThread = new FileListThread(NetFileApp.enteredId);
                        MainTabNew.listThread.start();
                    } else {

                        if (MainTabNew.listThread.isRunning()) {

                            MainTabNew.listThread.setLoginId(NetFileApp.enteredId);
                        } else {

                            MainTabNew.listThread = new FileListThread(NetFileApp.enteredId);
                            MainTabNew.listThread.start();
                        }
                    }

                    showLoading(instance.getActivity(), getString(R.string.txt_loading_msg), 10);

                    // The folder is pushed after its request is sent; the pushed entry is the
                    // SessionInfo row itself, so up can later request it by id.
                    MainTabNew.listThread.requestFolderList(currentGroupId, "", code, "");

                    pathStack.push(fileItems.get(position));
                    return;
                }

                NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_internet_guide1), Toast.LENGTH_SHORT);
                return;
            }

            // Items whose owner is "X" are never toggled, which is the same rule setAllSelected
            // follows.
            if (!((SessionInfo)fileItems.get(position)).getOwner().equals("X")) {

                ((SessionInfo)fileItems.get(position)).toggleSelected();
                fileAdapter.notifyDataSetChanged();
                updateFileButtons();
            }
		}
	};

	/**
	 * Collects the selected rows, checks the download list's capacity, optionally moves subtitle
	 * and image files to the front, then registers every file on a worker thread while a progress
	 * dialog counts them.
	 */
	public void downloadSelected() {
		
		selectedFiles.clear();

        int a;
        String category;
        for (a = 0; a < fileItems.size(); ++a) {

			if (((SessionInfo) fileItems.get(a)).isSelected()) {
				
				selectedFiles.add(fileItems.get(a));
			}
        }

        // Existing and new entries together may not exceed 1000. For example, 995 queued plus 10
        // selected gives 1005, so message 1004 goes to MainTabNew's handler and nothing is added.
        if (V2Fragment2.downloadFragment.getItemCount() + selectedFiles.size() > 1000) {

			Message msg = Message.obtain(MainTabNew.instance.handler, 1004);
			msg.obj = "다운목록에 저장할 수 있는 최대 개수를 초과하였습니다.\n다운로드를 완료하시거나 목록 삭제후 재시도해 주세요.";
			MainTabNew.instance.handler.sendMessage(msg);
			return;
		}

        NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_add_downlist), Toast.LENGTH_SHORT);

        // With subtitleFirst, files of category "smi" or "images" go first, and each group keeps
        // its original order, so [a.avi, a.smi] becomes [a.smi, a.avi].
        if (NetFileApp.subtitleFirst) {

            ArrayList mediaFiles = new ArrayList();
            ArrayList otherFiles = new ArrayList();

            for (a = 0; a < selectedFiles.size(); ++a) {

                category = FileNetUtils.getFileCategory(((SessionInfo)selectedFiles.get(a)).getName());

                if (!category.equals("smi") && !category.equals("images")) {

                    otherFiles.add(selectedFiles.get(a));
                }
                else {

                    mediaFiles.add(selectedFiles.get(a));
                }
            }

            selectedFiles.clear();

            selectedFiles.addAll(mediaFiles);
            selectedFiles.addAll(otherFiles);
        }
		
		// With nothing selected, no dialog and no thread are started, although the add-to-list
		// toast has already been shown.
		if (selectedFiles.size() > 0) {

			// The dialog is created on the UI thread before the worker starts, so the first
			// progress message finds addListDialog set.
			showAddListDialog(selectedFiles.size());

			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					// The counters are reset inside the thread, before any item is processed, so
					// the completion message only sees this batch.
					downloadedCount = 0;
					queuedCount = 0;
					processedCount = 0;
					
					hasError = false;
					
					// The registry lock is held for the whole batch and released after
					// DOWNLOAD_ADD_COMPLETE is posted, or when an item throws, by the finally
					// below.
					DownloadListFragment.instance.acquireLock();

					int a;
					
					try {

						for (a = 0; a < selectedFiles.size(); ++a) {

							++processedCount;

							// Items flagged over total are skipped with a toast. Of the rest,
							// owner "Y" items count toward queuedCount, "X" items are refused with
							// a toast, and any other owner counts toward downloadedCount.
							if (!((SessionInfo)selectedFiles.get(a)).isOverTotal()) {

								if (((SessionInfo)selectedFiles.get(a)).getOwner().equals("Y")) {

									// A false return from addDownloadItem marks the batch as
									// having an error but does not stop the loop.
									if (!DownloadListFragment.instance.addDownloadItem(NetFileApp.loginId, ((SessionInfo)selectedFiles.get(a)).getId(),
                                            ((SessionInfo)selectedFiles.get(a)).getName(), ((SessionInfo)selectedFiles.get(a)).getCurrent(), ((SessionInfo)selectedFiles.get(a)).getOwner(),
                                            ((SessionInfo)selectedFiles.get(a)).getLocation(), ((SessionInfo)selectedFiles.get(a)).getTag(), NetFileApp.savePath,
                                            FileNetUtils.getCurrentDate(), ((SessionInfo)selectedFiles.get(a)).getCost(), true, ((SessionInfo)selectedFiles.get(a)).getType().getCode(), ((SessionInfo)selectedFiles.get(a)).getLabel())) {

										hasError = true;
									}
									else {

										++queuedCount;
									}
								}
								else if (((SessionInfo)selectedFiles.get(a)).getOwner().equals("X")) {

									// Toasts are posted to handler because this code runs on the
									// worker thread.
									handler.post(() -> NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_down_errmsg2), Toast.LENGTH_SHORT));
								}
								else if (!DownloadListFragment.instance.addDownloadItem(NetFileApp.loginId, ((SessionInfo)selectedFiles.get(a)).getId(),
                                        ((SessionInfo)selectedFiles.get(a)).getName(), ((SessionInfo)selectedFiles.get(a)).getCurrent(), ((SessionInfo)selectedFiles.get(a)).getOwner(),
                                        ((SessionInfo)selectedFiles.get(a)).getLocation(), ((SessionInfo)selectedFiles.get(a)).getTag(), NetFileApp.savePath,
                                        FileNetUtils.getCurrentDate(), ((SessionInfo)selectedFiles.get(a)).getCost(), true, ((SessionInfo)selectedFiles.get(a)).getType().getCode(), ((SessionInfo)selectedFiles.get(a)).getLabel())) {

									hasError = true;
								}
								else {

									++downloadedCount;
								}
							}
                            else {

                                handler.post(() -> NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_down_errmsg), Toast.LENGTH_SHORT));
                            }

							// Progress reports thin out as the index grows: with step = a / 10,
							// indexes 0 to 19 each report, 20 to 29 report only even indexes, 30
							// to 39 report 30, 33, 36 and 39. The last item always reports.
							int step = a / 10;
						
							if (step == 0 || step > 0 && (a % step == 0 || selectedFiles.size() - 1 == a)) {

								Message msg = Message.obtain(handler, DOWNLOAD_ADD_PROGRESS);
								// arg1 carries the running processedCount, which updateProgress
								// turns into a percentage of the dialog's total.
								msg.arg1 = processedCount;
                                msg.obj = ((SessionInfo)selectedFiles.get(a)).getName();
								handler.sendMessageDelayed(msg, 10);
							}
						}

                        // Sent only when the loop finishes without throwing; the handler then
                        // shows the summary and clears the selection.
                        handler.sendEmptyMessage(DOWNLOAD_ADD_COMPLETE);
					}
					finally {

						DownloadListFragment.instance.releaseLock();
					}

					// Outside the finally, so DownloadListFragment's handler gets this status
					// message only after a batch that did not throw.
					DownloadListFragment.instance.handler.sendEmptyMessage(DOWNLOAD_UPDATE_STATUS2);
				}
			}).start();
		}
	}
	
	/**
	 * Counts selected rows by scanning fileItems from the end; an empty list gives 0.
	 */
	public int countSelected() {
				
		int cnt = 0;
        int a = fileItems.size() - 1;

        while (a >= 0) {

            if (((SessionInfo) fileItems.get(a)).isSelected()) {

                ++cnt;
            }
            --a;
        }

		return cnt;
	}

    /**
     * Does nothing before onCreateView has bound the views. A session of type "A" gets the root
     * group and an empty file stack; any other session gets cleared lists, a disabled friend list,
     * hidden bottom buttons and a guide text.
     */
    public void updateForLogin() {

        if (friendList == null) {
            return;
        }

        if (NetFileApp.loginSession.getType().equals("A")) {

            resetFileRoot();
            bottomLayout.setVisibility(View.VISIBLE);
            friendList.setEnabled(true);
            friendEmptyText.setText("친구 등록 및 관리는 PC 접속기에서 할 수 있습니다.");

            showRootGroup();
            friendAdapter.notifyDataSetChanged();
        }
        else {

            // Both stacks are cleared as well, so updateMoveUpButton would treat the list as root
            // if it ran later.
            fileItems.clear();
            friendItems.clear();
            groupStack.clear();
            pathStack.clear();

            friendAdapter.notifyDataSetChanged();
            fileAdapter.notifyDataSetChanged();

            friendEmptyText.setText(Html.fromHtml(getString(R.string.html_adult_guide_text)));

            friendList.setEnabled(false);
            bottomLayout.setVisibility(View.GONE);
        }
    }
	
	/**
	 * Returns to the friend list at its root group and resets the file path, for example when the
	 * tab is reopened from elsewhere.
	 */
	public void resetToRoot() {
		
		viewMode = 0;

		resetFileRoot();
		showRootGroup();
		
		friendLayout.setVisibility(View.VISIBLE);
		fileListLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Replaces the list with a single synthetic root group whose group id is "1"; tapping it
	 * requests group "1" and pushes it, giving a stack of size 1.
	 */
	void showRootGroup() {
		
		groupStack.clear();
		friendItems.clear();

        FriendItem rootItem = new FriendItem(FriendType.TYPE_GROUP, "1", "그룹/친구", "", "");

        friendItems.add(rootItem);
		// The adapter is not notified here; callers such as updateForLogin and the move-up button
		// call notifyDataSetChanged afterwards.
		friendList.setSelection(0);
		
		updateMoveUpButton();
	}
	
	/**
	 * Leaves pathStack holding exactly one root SessionInfo with id "0", so a pop from size 2
	 * always uncovers it, then refreshes the file buttons for the new depth.
	 */
	void resetFileRoot() {
		
		pathStack.clear();

        SessionInfo rootItem = new SessionInfo("0", "0", "", "", "N", "N", "0", true, "", ItemType.TYPE_NULL, "0", true, 0);

        pathStack.push(rootItem);
		fileList.setSelection(0);
		
		updateFileButtons();
	}
	
	/**
	 * Move-up is disabled only while the root group list is shown, meaning an empty groupStack.
	 */
	public void updateMoveUpButton() {
		
		moveUpButton.setEnabled(true);
		
		if (groupStack.size() == 0) {
			
			moveUpButton.setEnabled(false);
		}
	}
	
	/**
	 * Recomputes every file button from current state. Top stays enabled, up needs a folder below
	 * the root, download and unselect need a selection, and select-all needs at least one
	 * non-folder row.
	 */
	public void updateFileButtons() {
		
		topButton.setEnabled(true);
		upButton.setEnabled(false);
		downloadButton.setEnabled(false);
		selectAllButton.setEnabled(false);
		unselectAllButton.setEnabled(false);
		
		if (countSelected() > 0) {
			
			downloadButton.setEnabled(true);
			unselectAllButton.setEnabled(true);
		}
		
		if (pathStack.size() > 1) {
			
			upButton.setEnabled(true);
		}
		
		if (hasNonDirectoryFile()) {
			
			selectAllButton.setEnabled(true);
		}
	}
	
	/**
	 * A cancelled Timer cannot schedule again, so the field is cleared and startTimer builds a new
	 * one.
	 */
	public void cancelTimer() {

		if (timer != null) {

			timer.cancel();
		}

		timer = null;
	}		
	
	/**
	 * Runs RefreshTask first after timeoutMs and then every timeoutMs; the first run calls
	 * hideLoading, which cancels the timer, so in practice it fires once.
	 */
	public void startTimer(int timeoutMs) {

		if (timer == null) {

			timer = new Timer();
		}

		timer.scheduleAtFixedRate(new RefreshTask(), timeoutMs, timeoutMs);

	}
	
	/**
	 * Runs on the Timer's own thread, so it only posts HIDE_FLIP_LOADING and lets handler hide the
	 * indicator on its thread.
	 */
	class RefreshTask extends TimerTask {
		
		public RefreshTask() {
			
		}
		
		@Override
		public void run() {
			
			handler.sendEmptyMessageDelayed(HIDE_FLIP_LOADING, 10);
		}
	}
	
	/**
	 * Undoes showLoading: it cancels the fallback timer, closes whichever indicator the SDK level
	 * used, re-enables both lists and restores noLoadingView.
	 */
	public void hideLoading() {
		
		cancelTimer();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            loadingView.hideLoading();

        }
        else {

            if (loadingDialog != null) {
                loadingDialog.dismiss();

                loadingDialog = null;
            }
        }
		
		friendList.setEnabled(true);
		fileList.setEnabled(true);

		NetFileApp.noLoadingView = true;
	}
	
	/**
	 * Returns true at the first non-folder row; an empty list or an all-folder list gives false.
	 */
	public boolean hasNonDirectoryFile() {
				
		for (int a = fileItems.size() - 1; a >= 0; --a) {
			
			if (((SessionInfo)fileItems.get(a)).isFolder() != true) {
				
				return true;				
			}
		}
		
		return false;
	}
	
	/**
	 * Sets or clears selection on every file row except folders and owner "X" items, then
	 * refreshes the adapter and the button states.
	 */
	public void setAllSelected(boolean bSelected) {
				
		for (int a = 0; a < fileItems.size(); ++a) {

			if (((SessionInfo) fileItems.get(a)).isFolder() || ((SessionInfo) fileItems.get(a)).getOwner().equals("X")) {

				continue;
			}

			((SessionInfo) fileItems.get(a)).setSelected(bSelected);
		}
		
		fileAdapter.notifyDataSetChanged();
		updateFileButtons();
	}
	
	/**
	 * nDelayTime is in seconds. Below Lollipop, any open dialog and its timer are dropped and a
	 * new non-cancelable ProgressDialog opens; on later versions loadingView shows the message.
	 * Either way the timer hides the indicator if no reply arrives.
	 */
	public void showLoading(Context ctx, String strMessage, int nDelayTime) {

		// noLoadingView stays false until hideLoading runs, so every showLoading must be followed
		// by hideLoading, either directly or through the timer.
		NetFileApp.noLoadingView = false;

		// Integer division adds one second per full 100 of listViewCount. For example, 10 with
		// 250 gives 12, so the fallback hide fires after 12000 ms.
		nDelayTime = nDelayTime + NetFileApp.listViewCount / 100;

		friendList.setEnabled(false);
		fileList.setEnabled(false);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

			if (loadingDialog != null) {
				
				cancelTimer();
				loadingDialog.dismiss();
				loadingDialog = null;
				
				System.gc();
			}

			startTimer(nDelayTime * 1000);

			loadingDialog = ProgressDialog.show(ctx, null, strMessage, false, false);
		}
		else {

            loadingView.setMessage(strMessage);
            loadingView.show();

			startTimer(nDelayTime * 1000);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_friend, container, false);
		
		// instance is set first because later calls reach it through instance.getActivity() when
		// building dialogs.
		instance = FriendTabActivity.this;
		activity = getActivity();
		
		friendItems = new ArrayList();
		fileItems = new ArrayList();
		selectedFiles = new ArrayList();

		viewMode = 0;
		
		friendLayout = (LinearLayout) v.findViewById(R.id.idFriendLayout);
		friendList = (ListView) v.findViewById(R.id.idFriendlist);
		friendEmptyText = (TextView) v.findViewById(R.id.idFriendlistMsg);
		moveUpButton = (ImageButton) v.findViewById(R.id.idFriendmoveUp);
        moreButton = (ImageButton) v.findViewById(R.id.idFriendMore);
        bottomLayout = (LinearLayout) v.findViewById(R.id.idFriendBottom);

        // Both more buttons are disabled and given no listener, so they do nothing.
        moreButton.setEnabled(false);

        moveUpButton.setOnClickListener(clickListener);
		friendEmptyText.setOnClickListener(clickListener);
		
		fileListLayout = (ConstraintLayout) v.findViewById(R.id.idFriendFilelistLayout);
		fileList = (ListView) v.findViewById(R.id.idFriendFilelist);
		fileEmptyText = (TextView) v.findViewById(R.id.idFriendFilelistMsg);
		selectAllButton = (ImageButton) v.findViewById(R.id.idFriendFileSelect);
		unselectAllButton = (ImageButton) v.findViewById(R.id.idFriendFileUnSelect);
		topButton = (ImageButton) v.findViewById(R.id.idFriendFileTop);
		upButton = (ImageButton) v.findViewById(R.id.idFriendFileUp);
		downloadButton = (ImageButton) v.findViewById(R.id.idFriendFileDownload);
        moreButton2 = (ImageButton) v.findViewById(R.id.idFriendMore2);

        moreButton2.setEnabled(false);

        selectAllButton.setOnClickListener(clickListener);
		unselectAllButton.setOnClickListener(clickListener);
		topButton.setOnClickListener(clickListener);
		upButton.setOnClickListener(clickListener);
		downloadButton.setOnClickListener(clickListener);
		
		fileEmptyText.setOnClickListener(clickListener);
		fileEmptyText.setText("");
		
		friendLayout.setVisibility(View.VISIBLE);
		fileListLayout.setVisibility(View.GONE);
		
		// Created once per view; showLoading and hideLoading on Lollipop and later call it without
		// a null check.
		loadingView = new LoadingView(instance.getActivity());
		
		// Friend
		
		friendAdapter = new FriendListAdapter(getActivity(), friendItems);
		friendList.setAdapter(friendAdapter);
		friendAdapter.notifyDataSetChanged();
		
		showRootGroup();
		
		friendList.setOnItemClickListener(friendItemClickListener);
        friendList.setEmptyView(friendEmptyText);
        friendList.setOnScrollListener(friendScrollListener);
		friendEmptyText.setVisibility(View.VISIBLE);

        // File
		
		fileAdapter = new FileListAdapter(getActivity(), fileItems);
		fileList.setAdapter(fileAdapter);
		fileAdapter.notifyDataSetChanged();
		
		fileAdapter.setMode(1);

		// The adapter's rows take their own taps, so they are handed to fileItemClickListener.
		fileAdapter.setListener(new FileListAdapter.OnItemActionListener() {

			@Override
			public void onItemClick(int position) {
				// The view is passed as null and the position also serves as the id;
				// fileItemClickListener uses neither of them.
				fileItemClickListener.onItemClick(fileList, null, position, position);
			}

			@Override
			public void onItemLongClick(int position) {
			}

			@Override
			public void onCheckClick(int position) {
				fileItemClickListener.onItemClick(fileList, null, position, position);
			}
		});
		
		resetFileRoot();
		
		fileList.setOnItemClickListener(fileItemClickListener);
        fileList.setEmptyView(fileEmptyText);
        fileList.setOnScrollListener(fileScrollListener);
		fileEmptyText.setVisibility(View.VISIBLE);

        updateForLogin();

		return v;
	}
	
	/**
	 * A title-less dialog with a transparent background that shows a fixed notice text; its OK
	 * button closes it. It is shown after a batch when queuedCount is above zero.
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
			getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			setContentView(R.layout.notice_layout);

			commentView = (TextView) findViewById(R.id.id_comment);
			okButton = (Button) findViewById(R.id.btnNoticeOk);

			commentView.setText("\n제휴컨텐츠 안내\n\n- 다운로드 시작시 표기된 코인이 차감 됩니다.\n- 보너스 코인은 사용할 수 없습니다.\n- 다운로드 미완료 파일은 24시간 이내에\n  재 다운로드가 가능합니다.");

			okButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					NoticeDialog.this.dismiss();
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
	 * Creates a new NoticeDialog on each call, using the activity saved in onCreateView as its
	 * context.
	 */
	public void showNoticeDialog() {
		
		FriendTabActivity.NoticeDialog dlg = new NoticeDialog(activity);
		
		if (dlg.isShowing() == false) {
			
				dlg.show();
		}
	}
	
	/**
	 * Shown after a batch when the downActMove preference is off. OK moves the main pager to page
	 * 3, and the checkbox saves its state to downActMove; both then close the dialog.
	 */
	public class GuideDialog extends Dialog {

		Button okButton = null;
		Button cancelButton = null;
		CheckBox viewCheckBox = null;
		
		public GuideDialog(Context context) {
			
			super(context);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			setContentView(R.layout.guide_layout);

			okButton = (Button) findViewById(R.id.btnGuidOk);
			cancelButton = (Button) findViewById(R.id.btnGuideCancel);
			viewCheckBox = (CheckBox) findViewById(R.id.chkGuideView);

			viewCheckBox.setChecked(NetFileApp.prefs.getDownActMove());
			
			okButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					V2Fragment2.mainPager.setCurrentItem(3, false);
					GuideDialog.this.dismiss();
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					GuideDialog.this.dismiss();
				}
			});

			viewCheckBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NetFileApp.prefs.setDownActMove(((CheckBox)v).isChecked());
					GuideDialog.this.dismiss();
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
	 * Not cancelable, so the dialog closes only through its OK, cancel or checkbox.
	 */
	public void showGuideDialog() {
		
		FriendTabActivity.GuideDialog dlg = new GuideDialog(activity);
		
		dlg.setCancelable(false);
		
		if (dlg.isShowing() == false) {
			
				dlg.show();
		}
	}

	/**
	 * Progress dialog for the add-to-list batch; setMessageTitle and setTotal must be called
	 * before show, because onCreate reads title and updateProgress divides by total.
	 */
	public class TransferProgressDialog extends Dialog {
		
		int total = 0;
		String title = "";
		TextView titleView = null;
		TextView textView = null;
		TextView barTextView = null;
		ProgressBar progressBar = null;
		Button closeButton = null;

		public void setTotal(int t) {
			
			total = t;
		}
		
		/**
		 * For example, 3 of 8 gives 3 * 100 / 8 = 37 percent. When cnt reaches total the dialog is
		 * dismissed, but the text and bar are still updated afterwards.
		 */
		public void updateProgress(int cnt, String str) {
			
			if (total == cnt) {
				
				closeButton.setVisibility(View.VISIBLE);
				dismiss();
			}
			
			int percent = cnt * 100 / total;
						
			progressBar.setProgress(percent);
			
			textView.setText(str);
			
			barTextView.setText("" + cnt + "/" + total);
		}
		
		/**
		 * Stored only; onCreate copies it into the title view, so a call made after show has no
		 * visible effect.
		 */
		public void setMessageTitle(String str) {
			
			title = str;
		}
		
		public TransferProgressDialog(Context context) {
			
			super(context);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
			
			closeButton.setVisibility(View.GONE);
			
			closeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					TransferProgressDialog.this.dismiss();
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
	 * A new dialog is built on every call and replaces the old reference; total is the selection
	 * size, which is above zero when downloadSelected calls this.
	 */
	public void showAddListDialog(int totalCount) {
		
		if (addListDialog == null) {
			
			addListDialog = new TransferProgressDialog(activity);
		}
		else {
			
			addListDialog = null;
			addListDialog = new TransferProgressDialog(activity);
		}
		
		addListDialog.setMessageTitle(getString(R.string.txt_addlist_msg));
		addListDialog.setTotal(totalCount);
		addListDialog.setCancelable(false);
		
		if (addListDialog.isShowing() == false) {
			
				addListDialog.show();
		}
	}

	/**
	 * Message codes for handler. REFRESH codes carry an ArrayList in obj, the page index in arg1
	 * and the list type in arg2.
	 */
	private static final int DOWNLOAD_UPDATE_STATUS2 = 4007;

	private static final int DOWNLOAD_ADD_COMPLETE = 3001;
	private static final int DOWNLOAD_ADD_PROGRESS = 3004;
	private static final int HIDE_FLIP_LOADING = 3002;

	private static final int REFRESH_ADULT_FRIENDLIST = 6501;

	private static final int ADD_FRIEND = 1011;

	private static final int REFRESH_FILELIST = 6503;
	private static final int REFRESH_SUBFILELIST = 6505;

	private static final int RESTORE_FRIENDLIST = 6507;
	private static final int RESTORE_FILELIST = 6509;
	private static final int RESTORE_SUBFILELIST = 6510;

	private static final int LIST_MORE_DONE = 6508;

	/**
	 * Each REFRESH case posts the change of its list to this handler, so the backing list that the
	 * adapter reads is filled and sorted on this thread only, then sends a RESTORE message so the
	 * adapter is notified after the change.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			Runnable rn;

			switch (msg.what) {
			
			// A pushed friend id is added only while exactly one group is open, as a friend-type
			// item without a group id, and then kept sorted.
			case ADD_FRIEND:

                if (groupStack.size() == 1) {

                    String friendId = (String)msg.obj;

                    FriendItem friendItem = new FriendItem();

                    friendItem.setFriendId(friendId);
                    friendItem.setType(FriendType.TYPE_LIST);
                    friendItem.setGroupId("");

                    friendItems.add(friendItem);

                    Collections.sort(friendItems, friendComparator);

                    friendAdapter.notifyDataSetChanged();
                }
				break;

			// Sent by RefreshTask when the fallback delay passes without a reply.
			case HIDE_FLIP_LOADING:

                hideLoading();

                break;
			
			// addListDialog may be null before any batch has started, so such progress messages
			// are dropped.
			case DOWNLOAD_ADD_PROGRESS:

                int cnt = msg.arg1;
                String fileName = (String)msg.obj;

                if (addListDialog != null) {

					addListDialog.updateProgress(cnt, fileName);
				}

                break;
			
			// Refreshes the download list if anything was added. It shows the guide dialog or a
			// toast based on downActMove, adds error and notice messages as needed, and clears the
			// selection so the next batch starts empty.
			case DOWNLOAD_ADD_COMPLETE:
				
				if (downloadedCount + queuedCount > 0) {
					
					DownloadListFragment.instance.refreshList();
					
					if (!NetFileApp.prefs.getDownActMove()) {
						
						showGuideDialog();
					}
					else {
						
						NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_down_str2), Toast.LENGTH_SHORT);
					}
				}
				
				if (hasError) {
					
					NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_down_str1), Toast.LENGTH_SHORT);
				}

				if (queuedCount > 0) {
					
					showNoticeDialog();
				}

				setAllSelected(false);

                break;
			
		
			case REFRESH_FILELIST:

                // Cleared before the posted step refills it, so a new listing never mixes with the
                // previous folder's entries.
                fileItems.clear();

                // Captured by the posted Runnable below, which adds these rows after this message
                // has returned.
                ArrayList files = (ArrayList)msg.obj;

                pageIndex = msg.arg1;
                listType = msg.arg2;
                
                // The empty text reflects whether this page had rows; it is visible only while
                // fileItems is empty.
                if (files.size() == 0) {
                	
                    fileEmptyText.setText(getString(R.string.txt_empty_list));
				}
				else {
					
					fileEmptyText.setText(getString(R.string.txt_request_list));
				}

				// Posted to this same handler, so the fill and sort run as a later message, and
				// RESTORE_FILELIST comes after them.
				rn = new Runnable() {
					
					@Override
					public void run() {
						
						synchronized(fileItems) {

                            fileItems.addAll(files);

                            // Sorting happens only when sortList is set; otherwise the received
                            // order is kept.
                            if (NetFileApp.sortList) {
                                Collections.sort(fileItems, fileComparator);
                            }

							handler.sendEmptyMessage(RESTORE_FILELIST);
						}
					}
				};

                handler.post(rn);
                break;
			
		
			// Same as REFRESH_FILELIST, including the scroll to the top through RESTORE_FILELIST.
			case REFRESH_SUBFILELIST:

                fileItems.clear();

                ArrayList subFiles = (ArrayList)msg.obj;

                pageIndex = msg.arg1;
                listType = msg.arg2;
                
                if (subFiles.size() == 0) {
                	
                    fileEmptyText.setText(getString(R.string.txt_empty_list));
				}
				else {
					
					fileEmptyText.setText(getString(R.string.txt_request_list));
				}

				rn = new Runnable() {
					
					@Override
					public void run() {
						
						synchronized(fileItems) {

                            fileItems.addAll(subFiles);

                            if (NetFileApp.sortList) {
                                Collections.sort(fileItems, fileComparator);
                            }

							handler.sendEmptyMessage(RESTORE_FILELIST);
						}
					}
				};

                handler.post(rn);
                break;
			
		
			// Ends a full reload: the adapter is notified, the indicator is hidden, and a
			// non-empty list scrolls back to its first row.
			case RESTORE_FILELIST:

                fileAdapter.notifyDataSetChanged();
                hideLoading();

                if (fileItems.size() > 0) {

                    fileList.setSelection(0);
                }

                updateFileButtons();
                break;
			
		
			// Like RESTORE_FILELIST but keeps the scroll position; REFRESH_SUBFILELIST_MORE uses
			// it after appending a page.
			case RESTORE_SUBFILELIST:
				
				fileAdapter.notifyDataSetChanged();
                hideLoading();

				updateFileButtons();

                break;
			
		
			// Replaces the friend list with a new page and always sorts it, whatever sortList
			// says.
			case REFRESH_ADULT_FRIENDLIST:
				
				friendItems.clear();
				
				ArrayList friends = (ArrayList)msg.obj;
				
				pageIndex = msg.arg1;
                listType = msg.arg2;

				rn = new Runnable() {
					
					@Override
					public void run() {
		
						synchronized(friendItems) {

                            friendItems.addAll(friends);

                            Collections.sort(friendItems, friendComparator);

							handler.sendEmptyMessage(RESTORE_FRIENDLIST);
						}
					}
				};
				
				handler.post(rn);
                break;
			
		
			// Appends a page without clearing, and sorts the whole list only if sortList is set; a
			// null obj changes nothing, but LIST_MORE_DONE is still sent so the indicator is
			// hidden.
			case REFRESH_FILELIST_MORE:

                ArrayList moreFiles = (ArrayList)msg.obj;

                pageIndex = msg.arg1;
                listType = msg.arg2;

                rn = new Runnable() {
                    
                    @Override
                    public void run() {
        
                        synchronized(fileItems) {
                        	
                        	if (moreFiles != null) {
                        		
                                for (int i = 0; i < moreFiles.size(); ++i) {
                                	
                                    fileItems.add(moreFiles.get(i));
                                }

                                if (NetFileApp.sortList) {
                                    Collections.sort(fileItems, fileComparator);
                                }
                        	}
                        }
                        handler.sendEmptyMessage(LIST_MORE_DONE);
                    }
                };
            
                handler.post(rn);
                break;
			
		
			// Appends like REFRESH_FILELIST_MORE but finishes with RESTORE_SUBFILELIST; that
			// message is sent even when obj is null.
			case REFRESH_SUBFILELIST_MORE:

                ArrayList moreSubFiles = (ArrayList)msg.obj;

                pageIndex = msg.arg1;
                listType = msg.arg2;

                rn = new Runnable() {
                    
                    @Override
                    public void run() {
        
                        synchronized(fileItems) {
                        	
                        	if (moreSubFiles != null) {
                        		
                                for (int i = 0; i < moreSubFiles.size(); ++i) {
                                	
                                    fileItems.add(moreSubFiles.get(i));
                                }

                                if (NetFileApp.sortList) {
                                    Collections.sort(fileItems, fileComparator);
                                }
                        	}

                            handler.sendEmptyMessage(RESTORE_SUBFILELIST);
                        }
                    }
                };
            
                handler.post(rn);
                break;
			
		
			// Appends and re-sorts the friend rows; LIST_MORE_DONE is sent only when obj is
			// non-null, and otherwise the fallback timer hides the indicator.
			case REFRESH_FRIENDLIST_MORE:

                ArrayList moreFriends = (ArrayList)msg.obj;

                pageIndex = msg.arg1;
                listType = msg.arg2;

                rn = new Runnable() {
                    
                    @Override
                    public void run() {
        
                        synchronized(friendItems) {
                        	
                        	if (moreFriends != null) {
                        		
                                for (int i = 0; i < moreFriends.size(); ++i) {
                                	
                                    friendItems.add(moreFriends.get(i));
                                }

                                Collections.sort(friendItems, friendComparator);

                                handler.sendEmptyMessage(LIST_MORE_DONE);
                        	}
                        }
                    }
                };
            
                handler.post(rn);
                break;
			
		
			// Posted after a page is appended to either list; the scroll position stays.
			case LIST_MORE_DONE:

				friendAdapter.notifyDataSetChanged();
				fileAdapter.notifyDataSetChanged();
				hideLoading();

				updateFileButtons();
				updateMoveUpButton();
				break;

			// 친구ID List 복구
			case RESTORE_FRIENDLIST:

                friendAdapter.notifyDataSetChanged();
                hideLoading();

                if (friendItems.size() > 0) {

                    friendList.setSelection(0);
                }

                updateMoveUpButton();
                break;
			}
		}
	};

	private static final int REFRESH_FRIENDLIST_MORE = 6502;
	private static final int REFRESH_FILELIST_MORE = 6504;
	private static final int REFRESH_SUBFILELIST_MORE = 6506;
	
	/**
	 * Folders come before files; within each kind, names are compared after upper-casing. For
	 * example, folder "b" sorts before file "A", and file "a.txt" before "B.txt".
	 */
	Comparator fileComparator = new Comparator() {
		
		public int compareFiles(SessionInfo item1, SessionInfo item2) {

			if (item1.isFolder() && item2.isFolder() || item1.isFolder() == false && item2.isFolder() == false) {

				return item1.getName().toUpperCase().compareTo(item2.getName().toUpperCase());
			}
			
			if (item1.isFolder()) {

				return -1;
			}

			return 1;
		}

		@Override
		public int compare(Object lhs, Object rhs) {

			return compareFiles((SessionInfo)lhs, (SessionInfo)rhs);
		}
	};

	/**
	 * Groups come before friends; groups are ordered by upper-cased name and friends by
	 * upper-cased friend id, so friend "abc" sorts before "ABD".
	 */
	Comparator friendComparator = new Comparator() {
		
		public int compareFriends(FriendItem f1, FriendItem f2) {

            String s1;
            String s2;

            if (f1.getType() == FriendType.TYPE_GROUP && f2.getType() == FriendType.TYPE_GROUP) {

                s1 = f1.getName().toUpperCase();
                s2 = f2.getName();

                return s1.compareTo(s2.toUpperCase());
            }

            if (f1.getType() == FriendType.TYPE_LIST && f2.getType() == FriendType.TYPE_LIST) {

                s1 = f1.getFriendId().toUpperCase();
                s2 = f2.getFriendId();

                return s1.compareTo(s2.toUpperCase());
            }

            if (f1.getType() == FriendType.TYPE_GROUP) {

                return -1;
            }

            return 1;
        }

		@Override
		public int compare(Object lhs, Object rhs) {
			
			return compareFriends((FriendItem)lhs, (FriendItem)rhs);
		}
	};
}
