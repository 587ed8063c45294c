/*
 * A storage browser fragment that opens on the download folder, lists folders and files, and lets
 * the user check entries to open, rename, delete or unzip them. A listing runs on a background
 * thread. That thread builds its entries, posts them to the UI thread through refreshHandler, and
 * ends with message 0, which calls finishRefresh. Dialogs and worker threads report through
 * numbered messages on messageHandler, and that handler changes items, redraws the list and
 * reloads folders. Deletes, listings and size rereads share one lock and the operationState field,
 * so only one of them changes or reads items at a time. The static instance must be set in
 * onCreateView before any dialog or thread sends a message.
 */
package com.belneTra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.download.DownloadItem;
import app.download.FileEntry;
import app.download.FileListAdapter2;
import app.download.FileType;
import app.filelist.ConnectionInfo;
import app.util.FileNetUtils;
import app.util.StorageUtils;

import net.lingala.zip4j.util.UnzipUtil;

import reader.ComicInfo;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.io.inputstream.ZipInputStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class StorageSearchActivity extends Fragment implements FileListAdapter2.Listener{

    /**
     * Path of the folder being listed. It is static, so it lasts beyond one fragment instance.
     * refreshTask reads it on the listing thread, and a path with no characters selects the
     * storage list instead of a folder.
     */
    private static String currentPath = "";
    /**
     * True from navigateTo until finishRefresh. While it is set, navigateTo, refreshItemSizes,
     * updateSizeTask and message 7007 return without acting, so a second navigation during a
     * listing is dropped, not queued.
     */
    public static boolean loading = false;
    /**
     * Set in onCreateView. Dialogs and worker threads post their results through instance.messageHandler and
     * instance.refreshHandler.
     */
    public static StorageSearchActivity instance = null;
    private View rootView;
    private ListView listView;
    private ImageButton checkAllButton;
    private ImageButton deleteButton;
    private ImageButton unselectAllButton;
    private ImageButton runButton;
    private ImageButton renameButton;
    private ImageButton moreButton;
    private ProgressBar progressBar;
    private TextView emptyMessage;
    /**
     * Holds FileEntry objects. Only the UI thread changes it: the listing thread hands its entries
     * over through refreshHandler. The adapter shows it.
     */
    private List items;
    public FileListAdapter2 adapter;
    /**
     * These guard operationState. Each operation takes the lock, awaits condition while a
     * conflicting state is held, claims its own state, and in its finally block resets the state
     * to 0 and calls signalWaiters.
     */
    private Lock lock = new ReentrantLock();
    private Condition condition = lock.newCondition();
    /**
     * Set by a thread just before it awaits. signal wakes only one waiter, so each releasing path
     * clears this flag and signals once.
     */
    private boolean waiting = false;
    /**
     * 0 means idle. Delete sets 1, a listing and the 7007 add set 2, and refreshItemSizes and
     * updateSizeTask set 3. Delete waits on 2, 3 and 4, a listing or add waits on 1, 3 and 4, and
     * a size reread waits on 1, 2 and 4.
     */
    private int operationState = 0;
    private Activity activity;
    /**
     * 1 for internal and 2 for external storage. navigateTo sets it from the path prefix and
     * storageSpaceTask reads it. A path that matches neither prefix keeps the last value.
     */
    private int storageType = 1;
    FolderObserver watcher;
    /**
     * Index of the last checked entry, stored by renameSelected and confirmDelete.
     */
    int selectedIndex;
    /**
     * The download reported by message 7008. updateSizeTask uses its file name to find the one
     * entry whose size it rereads.
     */
    DownloadItem pendingFile;

    /**
     * A confirmation dialog. On confirm it deletes the checked file entries while holding state 1,
     * and it reports each deletion to messageHandler as 7011 so the row is removed on the UI
     * thread.
     */
    public class DeleteDialog extends Dialog {
        String targetPath;
        TextView messageView = null;
        Button confirmButton = null;
        Button cancelButton = null;
        /**
         * Must be called before show, because onCreate copies this text into messageView.
         */
        public void setMessage(String message) {
            targetPath = message;
        }

        public DeleteDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.delete_layout);

            messageView = (TextView) findViewById(R.id.idstrDelText);
            messageView.setText(targetPath);
            confirmButton = (Button) findViewById(R.id.idbtnDelFile);
            cancelButton = (Button) findViewById(R.id.idbtnCancel);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // These two flags choose the toast. A failed delete wins, then a skipped
                    // download in progress, then plain success. Example: two files deleted and one
                    // skipped because it is still downloading gives guide2.
                    boolean downloadExist = false;
                    boolean delete = true;
                    lock.lock();
                    try {
                        // Waits out a listing (2) and a size reread (3), so items is not changed
                        // while they walk it.
                        while (operationState == 2 || operationState == 3 ||
                                operationState == 4) {
                            waiting = true;
                            condition.await();
                        }
                        operationState = 1;

                        // Walks from the bottom up, so the 7011 messages are queued in that order.
                        // Checked folders and other non-file entries are left in place.
                        for (int i = items.size() - 1; i >= 0; i--) {
                            if (((FileEntry) items.get(i)).isChecked()) {
                                DownloadListFragment lf = DownloadListFragment.instance;
                                // With no DownloadListFragment, no download can be in progress, so
                                // every checked file is deleted. Otherwise the files it reports as
                                // downloading are skipped and set downloadExist.
                                if (lf == null) {

                                    if (((FileEntry) items.get(i)).getType() == FileType.TYPE_FILE) {
                                        // On false the loop stops at this file, so checked entries
                                        // above it stay. delete=false also selects the failure
                                        // toast.
                                        delete = StorageUtils.deleteFileAndScan(
                                                new File(((FileEntry) items.get(i)).getPath()));

                                        if (delete) {
                                            Message message;
                                            // The row is removed later, when the handler takes the
                                            // message on the UI thread after this click returns.
                                            // The indices this loop uses therefore stay valid.
                                            message = instance.messageHandler.obtainMessage();
                                            message.what = 7011;
                                            message.obj = items.get(i);
                                            instance.messageHandler.sendMessage(message);
                                        } else {
                                            break;
                                        }

                                    }
                                }else {
                                    if (lf.isDownloading(((FileEntry) items.get(i)).getPath())) {
                                        downloadExist = true;
                                    }else{
                                        if (((FileEntry) items.get(i)).getType() == FileType.TYPE_FILE) {
                                            delete = StorageUtils.deleteFileAndScan(
                                                    new File(((FileEntry) items.get(i)).getPath()));

                                            if (delete){
                                                Message message;
                                                message = instance.messageHandler.obtainMessage();
                                                message.what = 7011;
                                                message.obj = items.get(i);
                                                instance.messageHandler.sendMessage(message);
                                            }else {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Hands off to one waiting operation. The finally block's signalWaiters
                        // then does nothing, because waiting is already cleared.
                        if (waiting) {
                            waiting = false;
                            condition.signal();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        operationState = 0;
                        signalWaiters();
                        lock.unlock();


                    }
                    // The toast is shown after the lock is released, so the wait for the state is
                    // not held open during UI work.
                    NetFileApp.showToast(NetFileApp.appContext,
                            delete == false ? getString(R.string.toast_txt_delete_guide1) :
                                    downloadExist ? getString(R.string.toast_txt_delete_guide2) :
                                            getString(R.string.toast_txt_delete_guide3),
                            Toast.LENGTH_LONG);
                    dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });


            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // 7012 only redraws the list, so both confirm and cancel end with the rows
                    // redrawn.
                    Message message;
                    message = instance.messageHandler.obtainMessage();
                    message.what = 7012;
                    instance.messageHandler.sendMessage(message);
                }
            });

        }

    }

    /**
     * Renames one entry and keeps its extension. Only the base name can be edited, and the
     * extension from setup is added back when the new path is built.
     */
    public class RenameDialog extends Dialog {
        EditText nameEdit = null;
        Button okButton = null;
        Button cancelButton = null;
        ConnectionInfo renameRequest = null;
        String parentPath;
        String fileName;
        String baseName;
        String extension;
        boolean isDirectory;

        /**
         * Must run before show, because onCreate puts baseName into the edit box. path is the
         * parent folder and name is the full file name.
         */
        public void setup(boolean directory, String path, String name){
            isDirectory = directory;
            parentPath = path;
            fileName = name;
            baseName = StorageUtils.stripExtension(fileName);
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
            nameEdit.setText(baseName);
            nameEdit.setSelection(nameEdit.getText().length());
            okButton = (Button) findViewById(R.id.idbtnRenameOK);
            cancelButton = (Button) findViewById(R.id.idbtnRenameCancel);

            nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                public boolean onEditorAction(TextView view, int keyId, KeyEvent event) {
                    // The Done action. okButton and the Enter key also reach it, so all the rename
                    // logic sits here.
                    if (keyId == EditorInfo.IME_ACTION_DONE) {
                        String newName = nameEdit.getText().toString();
                        newName = newName.trim();
                        String originPath = parentPath + "/" + fileName;
                        String renamePath;
                        String renameFileName;
                        // Example: if extension is txt and the input is draft, the new path is
                        // parentPath/draft.txt. With no extension, the input becomes the whole new
                        // name.
                        if (extension.equals("")) {
                            renamePath = parentPath + "/" + newName;
                            renameFileName = newName;
                        }else {
                            renamePath = parentPath + "/" + newName + "." + extension;
                            renameFileName = newName + "." + extension;
                        }

                        // Input that is blank after trim skips the rename, and the dialog is
                        // simply dismissed.
                        if (newName.length() > 0) {
                            if (newName.length() > 0) {
                                // An unchanged name returns true without dismissing, so the dialog
                                // stays open.
                                if (originPath.equals(renamePath)) {
                                    return true;
                                }
                                // If the target name is already taken, the toast is shown and the
                                // dialog stays open for another name.
                                if (StorageUtils.fileExists(renamePath)) {
                                    NetFileApp.showToast(NetFileApp.appContext,
                                            getString(R.string.toast_txt_storage_guide2),
                                            Toast.LENGTH_SHORT);
                                    return false;
                                }
                                if (StorageUtils.renameFile(originPath, renamePath)) {
                                    // If NetFileApp.savePath no longer exists after the rename, the
                                    // download path falls back to StorageUtils.getNetfileDir().
                                    // That path is saved to the preferences, and renameRequest is
                                    // not set here.
                                    if (!StorageUtils.fileExists(NetFileApp.savePath)){
                                        NetFileApp.savePath = StorageUtils.getNetfileDir();
                                        NetFileApp.prefs.setSavepath(NetFileApp.savePath);

                                        NetFileApp.showToast(NetFileApp.appContext,
                                                getString(R.string.toast_txt_storage_guide5),
                                                Toast.LENGTH_SHORT);

                                    }else {

                                        // Carries the old and new names, with 1 for a file and 0
                                        // for a folder. Message 7010 finds the entry by the old
                                        // name (getOldName) and gives it the new one (getNewName).
                                        renameRequest = new ConnectionInfo(!isDirectory ? 1 : 0,
                                                fileName, renameFileName);
                                    }

                                    // The success toast follows either branch, including the one
                                    // that moves the download path.
                                    NetFileApp.showToast(NetFileApp.appContext,
                                            getString(R.string.toast_txt_rename_guide1),
                                            Toast.LENGTH_SHORT);

                                    // renameRequest stays null in the fallback branch, so 7010
                                    // then only redraws and updates the buttons.
                                    Message message;
                                    message = instance.messageHandler.obtainMessage();
                                    message.what = 7010;
                                    message.obj = renameRequest;
                                    instance.messageHandler.sendMessage(message);

                                } else {
                                    NetFileApp.showToast(NetFileApp.appContext,
                                            getString(R.string.toast_txt_rename_guide2),
                                            Toast.LENGTH_SHORT);
                                }
                            }
                        }
                        dismiss();
                    }


                    // After dismissing, false lets the editor action go on to its default
                    // handling.
                    return false;
                }
            });

            // Enter from a hardware key is sent through okButton, which fires the same Done
            // action.
            nameEdit.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                            (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        okButton.performClick();
                        return true;
                    }
                    return false;
                }
            });

            // Sizes the dialog to its content and opens the soft keyboard with it, so the name can
            // be typed at once.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(layoutParams);
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {


                }
            });

        }

    }

    /**
     * Counts checked entries; isChecked is the check state in this list.
     */
    public int countSelected() {
        int count = 0;
        // updateButtons uses this count to decide which buttons to enable.
        for (int i = items.size() - 1; i >= 0; i--) {

            if (((FileEntry) items.get(i)).isChecked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the highest checked index, or -1 when nothing is checked.
     */
    public int findLastCheckedIndex() {   // 맨 마지막부터 찾는다. 
        for (int i = items.size() - 1; i >= 0; i--) {

            if (((FileEntry) items.get(i)).isChecked()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares display names exactly and case-sensitively. 7007 uses it so a finished download is
     * not listed twice.
     */
    public boolean containsName(String filename){
        for (int i = items.size() -1; i >= 0; i--){
            if (((FileEntry) items.get(i)).getDisplayName().equals(filename)){
                return true;
            }
        }
        return false;
    }

    public void noOp() {
    }

    /**
     * Needs at least one checked entry, because findLastCheckedIndex returns -1 otherwise.
     * updateButtons enables the rename button only when exactly one entry is checked.
     */
    public void renameSelected(){
        // 먼저 리스트의 터치를 막아 버린다.
        listView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));

        // For a list entry, getParentPath holds the parent folder and getDisplayName the name, so
        // this rebuilds the full path.
        selectedIndex = findLastCheckedIndex();
        if (StorageUtils.fileExists(((FileEntry) items.get(selectedIndex)).getParentPath() +
                "/" + ((FileEntry) items.get(selectedIndex)).getDisplayName())) {

            // A file is set up with isDirectory false and every other type with true. That choice
            // sets the 1 or 0 in the 7010 request.
            RenameDialog renameDialog = new RenameDialog(activity);
            if (((FileEntry) items.get(selectedIndex)).getType() == FileType.TYPE_FILE) {
                renameDialog.setup(false, ((FileEntry) items.get(selectedIndex)).getParentPath(),
                        ((FileEntry) items.get(selectedIndex)).getDisplayName());

            }else{
                renameDialog.setup(true, ((FileEntry) items.get(selectedIndex)).getParentPath(),
                        ((FileEntry) items.get(selectedIndex)).getDisplayName());
            }

            renameDialog.show();

        }else {
            // A missing file means the listing is out of date, so the current folder is listed
            // again before the toast is shown.
            navigateTo(currentPath);

            NetFileApp.showToast(NetFileApp.appContext, "파일이 없습니다.\n목록을 갱신합니다.",
                    Toast.LENGTH_SHORT);
        }
    }

    public void confirmDelete(){
        // 먼저 리스트의 터치를 막아 버린다.
        listView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));

        // The dialog checks the checked state again when it is confirmed, so selectedIndex only
        // records the choice here.
        selectedIndex = findLastCheckedIndex();

        DeleteDialog deleteDialog = new DeleteDialog(activity);
        deleteDialog.setMessage("선택한 파일을 삭제하시겠습니까?");
        deleteDialog.show();
    }

    /**
     * Unchecks file entries only, the same scope as check-all. An empty list is not redrawn.
     */
    public void clearFileSelection() {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (((FileEntry) items.get(i)).getType() == FileType.TYPE_FILE) {
                    ((FileEntry) items.get(i)).setChecked(false);
                }
            }
            if (items.size() > 0) {
                adapter.notifyDataSetChanged();
                updateButtons();
            }
        }
    }

    /**
     * Check-all is on whenever the list has rows, and more stays off. The other buttons depend on
     * the adapter mode and on how many entries are checked.
     */
    public void updateButtons() {
        if (items.size() == 0) {
            checkAllButton.setEnabled(false);
        } else {
            checkAllButton.setEnabled(true);
        }
        moreButton.setEnabled(false);

        // Mode 1 is the mode set in onCreateView. In any other mode all selection buttons are off.
        if (adapter.getMode() == 1) {
            renameButton.setEnabled(false);
            unselectAllButton.setEnabled(false);
            deleteButton.setEnabled(false);
            runButton.setEnabled(false);
            // With 0 checked it returns early and leaves only check-all usable. With 1 it enables
            // rename, unselect, run and delete. With 2 or more it enables unselect and delete.
            // Example: three checked files enable only unselect and delete.
            switch (countSelected()) {
                case 0:
                    return;
                case 1:
                    renameButton.setEnabled(true);
                    unselectAllButton.setEnabled(true);
                    runButton.setEnabled(true);
                    break;
                default:
                    unselectAllButton.setEnabled(true);
            }
            deleteButton.setEnabled(true);

        } else {

            unselectAllButton.setEnabled(false);
            deleteButton.setEnabled(false);
            runButton.setEnabled(false);
            renameButton.setEnabled(false);
        }
    }

    /**
     * Hiding the spinner does not re-enable listView. finishRefresh does that once the new entries
     * are in.
     */
    public void showLoading(boolean show) {
        if (show) {
            listView.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            emptyMessage.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            emptyMessage.setVisibility(View.VISIBLE);
        }
    }

    public void showStorageSpace(){

        // Called on the UI thread, runOnUiThread runs the task at once instead of posting it.
        activity.runOnUiThread(storageSpaceTask);
    }

    /**
     * Works only when the first entry is the ".." entry, whose getParentPath holds the folder to go
     * to. Returns false otherwise, such as in the download folder or the storage list.
     */
    public boolean navigateUp() {
        if (items.size() > 0) {
            if (((FileEntry) items.get(0)).getType() == FileType.TYPE_UP) {
                navigateTo(((FileEntry) items.get(0)).getParentPath());
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the UI thread from refreshHandler message 0. It is the only place that clears
     * loading, so every listing path must send message 0, or later navigation stays blocked.
     */
    public void finishRefresh() {

        showLoading(false);
        adapter.notifyDataSetChanged();
        loading = false;
        listView.setEnabled(true);
        updateButtons();
    }

    public void refreshItemSizes(){
        // Skipped during a listing, because items is being replaced.
        if (loading) return;
        lock.lock();
        try {
            // Waits out a delete (1) and a listing or add (2). Then it holds 3 while it reads
            // sizes.
            while (operationState == 1 || operationState == 2 || operationState == 4) {
                waiting = true;
                condition.await();
            }
            operationState = 3;
            for (int i = items.size() - 1; i >= 0; i--) {
                String filePath = ((FileEntry) items.get(i)).getPath();
                // File.length gives 0 for a file that no longer exists, so a vanished file shows
                // size 0 and does not fail.
                File f = new File(filePath);
                ((FileEntry) items.get(i)).setSize(f.length());
            }

            if (waiting) {
                waiting = false;
                condition.signal();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            operationState = 0;
            signalWaiters();
            lock.unlock();
        }

        // The redraw comes after the lock is released, so a waiting operation is not held up by UI
        // work.
        adapter.notifyDataSetChanged();

    }

    /**
     * Ignored while a listing runs. currentPath is stored before refreshTask starts, because the
     * listing thread reads currentPath and not this argument.
     */
    public void navigateTo(String path){
        if (loading) {
            return;
        }
        loading = true;
        currentPath = path;
        // Example: a path under the primary storage root sets 1 and a path under the first
        // external root sets 2, so storageSpaceTask shows the matching volume.
        if (path.startsWith(StorageUtils.getPrimaryPath())) {
            storageType = 1;
        }else if (path.startsWith(StorageUtils.getFirstExternalPath()) && path != ""){
            storageType = 2;
        }
        showStorageSpace();
        // On the UI thread, runOnUiThread runs refreshTask at once. The list is therefore cleared
        // before navigateTo returns.
        activity.runOnUiThread(refreshTask);

    }

    /**
     * Clears the list and shows the spinner on the UI thread, then lists currentPath on a new
     * thread. The thread posts showFound and then sends message 0 to the same handler. The handler
     * runs them in that order, so finishRefresh redraws after the entries are added.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Clears on the UI thread, which is the only thread that changes items.
            synchronized (items) {
                items.clear();
            }
            adapter.notifyDataSetChanged();

            showLoading(true);

            Thread dirThread = new Thread(new Runnable() {
                public void run() {
                    final String path = currentPath;
                    File dir = new File(path);
                    // listFiles returns null for a path that is not a readable folder, and that
                    // includes the storage list. The null case is handled after the ".." entry is
                    // added.
                    File[] files = dir.listFiles();
                    // The entries are gathered here and handed to the UI thread, which alone
                    // changes the adapter's list.
                    final List<FileEntry> found = new ArrayList<FileEntry>();
                    final Runnable showFound = new Runnable() {
                        public void run() {
                            items.addAll(found);
                        }
                    };

                    lock.lock();

                    try {

                        // Waits out a delete (1) and a size reread (3). Then it holds 2, the same
                        // state the 7007 add uses.
                        while (operationState == 1 || operationState == 3 || operationState == 4) {
                            waiting = true;
                            condition.await();
                        }
                        operationState = 2;

                        if (currentPath == "") {
                            // The storage list always has the internal root and shows the first
                            // external root only when StorageUtils counts one.
                            found.add(new FileEntry("", "내장 저장공간",
                                    StorageUtils.getPrimaryPath(),
                                    0, FileType.TYPE_STORAGE, 0, false));
                            if (StorageUtils.getStorageCount() > 0) {
                                found.add(new FileEntry("",
                                        "외부 저장공간(SD)",
                                        StorageUtils.getFirstExternalPath(),
                                        0, FileType.TYPE_STORAGE, 0, false));
                            }
                        } else {
                            // No ".." entry appears in the download folder. At a storage root,
                            // ".." leads back to the storage list. Deeper down it carries
                            // dir.getParent(), which onItemClick opens.
                            if (!currentPath.equals(NetFileApp.savePath)) {
                                if (currentPath.equals(StorageUtils.getPrimaryPath()) ||
                                        currentPath.equals(StorageUtils.getFirstExternalPath())) {
                                    found.add(new FileEntry("", "..", currentPath,
                                                    0, FileType.TYPE_UP, 0, false));
                                }else if(!currentPath.equals(NetFileApp.savePath)) {
                                    found.add(new FileEntry(dir.getParent(), "..",
                                            currentPath,
                                            0, FileType.TYPE_UP, 0, false));
                                }
                            }
                        }
                        // A null listing shows only the entries built so far. The return still
                        // runs the finally block, which also sends message 0.
                        if (files == null){
                            instance.refreshHandler.post(showFound);
                            instance.refreshHandler.sendEmptyMessage(0);
                            return;
                        }

                        for (int i = 0; i < files.length; i++) {
                            File f = files[i];
                            if (f.isDirectory()) {
                                // Each folder is listed as well, to show how many entries it has.
                                // A folder that cannot be read counts 0.
                                File[] subfiles = f.listFiles();
                                int fileCount = subfiles != null ? subfiles.length : 0;
                                found.add(new FileEntry(f.getParent(),
                                        f.getName(),
                                        f.getPath(),
                                        0, FileType.TYPE_DIR, fileCount,
                                        f.canWrite()));
                            } else {
                                found.add(new FileEntry(f.getParent(),
                                        f.getName(),
                                        f.getPath(),
                                        f.length(),
                                        FileType.TYPE_FILE, 0,
                                        f.canWrite()));
                            }
                        }
                        // Wakes a waiter before sorting, because the sort only touches the local
                        // found list.
                        if (waiting) {
                            waiting = false;
                            condition.signal();
                        }
                        // Sorts first by the type's sort order, then by display name in upper
                        // case. Example: two files B.txt and a.txt compare as A.TXT < B.TXT, so
                        // a.txt comes first.
                        Comparator compare = new Comparator() {
                            public int compare(Object a, Object b) {
                                FileEntry first = ((FileEntry) a);
                                FileEntry second = ((FileEntry) b);
                                if (first.getType().getSortOrder() < second.getType().getSortOrder()) {
                                    return -1;
                                } else if (first.getType().getSortOrder() == second.getType().getSortOrder()) {
                                    return first.getDisplayName().toUpperCase().compareTo(
                                            second.getDisplayName().toUpperCase());
                                } else {
                                    return 1;
                                }
                            }
                        };

                        Collections.sort(found, compare);
                        instance.refreshHandler.post(showFound);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on every exit, including the early return and an interrupt, so the
                        // state is freed and loading is ended through message 0.
                        operationState = 0;
                        signalWaiters();
                        lock.unlock();
                        instance.refreshHandler.sendEmptyMessage(0);

                    }

                    instance.refreshHandler.sendEmptyMessage(0);

                }
            });
            dirThread.start();
        }
    };

    /**
     * Returning true consumes long presses, so they are not also treated as clicks.
     */
    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return true;
        }
    };

    /**
     * Built with the no-argument Handler constructor while the fragment is constructed, so it runs
     * on that thread's Looper, the UI thread. Message 0 ends a listing.
     */
    public Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    finishRefresh();
                    break;
            }
        }
    };

    /**
     * Runs on the UI thread. 7004 opens the download folder, 7005 and 7006 show a toast and reload
     * after unzipping, 7009 reloads, 7011 removes a deleted row, 7008 rereads one download's size,
     * and 7012 only redraws.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {

                case 7004:
                    navigateTo(NetFileApp.savePath);
                    break;

                case 7005:
                    NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_storage_guide3),
                            Toast.LENGTH_SHORT);
                    navigateTo(currentPath);
                    break;

                case 7006:
                    NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_storage_guide4),
                            Toast.LENGTH_SHORT);
                    navigateTo(currentPath);
                    break;

                case 7011:

                    // Removes the first row, from the bottom, whose display name matches. Names
                    // within one folder are distinct file names, so this is the deleted row.
                    FileEntry deleted = (FileEntry) message.obj;
                    for (int i = items.size() - 1; i >= 0; i--) {
                        if (((FileEntry) items.get(i)).getDisplayName().equals(deleted.getDisplayName())) {
                            synchronized (items) {
                                items.remove(i);
                                break;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    updateButtons();
                    break;

                // 7007 adds a finished download if it was saved to NetFileApp.savePath and no entry
                // of that name is listed, then rereads all sizes. It is ignored while loading.
                case 7007 :
                    if (loading) return;
                    DownloadItem item = (DownloadItem) message.obj;
                    if (NetFileApp.savePath.equals(item.getSaveDir())) {
                        String sourcePath = item.getSaveDir() + "/" + item.getFileName();

                        File target = new File(sourcePath);

                        // Holds state 2, like a listing, so the add cannot interleave with a
                        // delete or a size reread.
                        lock.lock();

                        try {
                            while (operationState == 1 || operationState == 3 || operationState == 4) {
                                waiting = true;
                                condition.await();
                            }
                            operationState = 2;

                            if (!containsName(target.getName())) {
                                synchronized (items) {
                                    items.add(new FileEntry(target.getParent(),
                                            target.getName(),
                                            target.getPath(),
                                            target.length(),
                                            FileType.TYPE_FILE, 0,
                                            target.canWrite()));
                                }
                            }
                            if (waiting) {
                                waiting = false;
                                condition.signal();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            operationState = 0;
                            signalWaiters();
                            lock.unlock();
                        }

                        // Called after the lock is released, because refreshItemSizes takes the
                        // same lock itself.
                        refreshItemSizes();
                    }
                    break;

                case 7008 :
                    pendingFile = (DownloadItem) message.obj;
                    // handleMessage is already on the UI thread, so updateSizeTask runs at once,
                    // with pendingFile set just before.
                    activity.runOnUiThread(updateSizeTask);
                    break;

                case 7009:
                    navigateTo(currentPath);
                    break;


                // 7010 applies a rename to the first matching entry, name and path (its parent
                // folder is in getParentPath), and unchecks it. A null obj, sent when the download
                // folder itself disappeared, only redraws.
                case 7010 :
                    ConnectionInfo ci = (ConnectionInfo) message.obj;
                    for (int i = 0; ci != null && i < items.size(); i++) {
                        if (((FileEntry) items.get(i)).getDisplayName().equals(ci.getOldName())) {
                            ((FileEntry) items.get(i)).setDisplayName(ci.getNewName());
                            ((FileEntry) items.get(i)).setPath(((FileEntry) items.get(i)).getParentPath() + "/" + ci.getNewName());
                            ((FileEntry) items.get(i)).setChecked(false);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    updateButtons();
                    break;

                case 7012:
                    adapter.notifyDataSetChanged();
                    break;

            }
        }
    };

    Runnable updateSizeTask = new Runnable() {
        @Override
        public void run() {
            // Returns during a listing. Otherwise it holds state 3 while it updates the size of
            // the single row named like pendingFile.
            if (loading) return;
            lock.lock();
            try {
                while (operationState == 1 || operationState == 2 || operationState == 4) {
                    waiting = true;
                    condition.await();
                }
                operationState = 3;
                for (int i = items.size() - 1; i >= 0; i--) {
                    String filePath = ((FileEntry) items.get(i)).getPath();
                    File f = new File(filePath);
                    // Matches on display name only. The first match from the bottom gets the
                    // file's current length, and the loop stops there.
                    if (!(((FileEntry) items.get(i)).getDisplayName().equals(pendingFile.getFileName())))
                        continue;
                    else {
                        ((FileEntry) items.get(i)).setSize(f.length());
                        break;
                    }
                }
                if (waiting) {
                    waiting = false;
                    condition.signal();
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                operationState = 0;
                signalWaiters();
                lock.unlock();
            }
            // When the fragment is below STARTED, for example when it is stopped, the size is
            // stored but the list is not redrawn.
            if (!getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) {
                return;
            }
            adapter.notifyDataSetChanged();
        }
    };
    Runnable storageSpaceTask = new Runnable() {
        @Override
        public void run() {
            // The formatted text is not shown anywhere.
            if (storageType == 1) {
                String.format("내부 : 남은용량 %s ( %s )",
                        StorageUtils.formatSizeWithUnit(StorageUtils.getPrimaryFreeSpace(), "GB"),
                        StorageUtils.formatSizeWithUnit(StorageUtils.getPrimaryTotalSpace(), "GB"));

            } else {
                String.format("외부SD : 남은용량 %s ( %s )",
                        StorageUtils.formatSizeWithUnit(StorageUtils.getFirstFreeSpace(), "GB"),
                        StorageUtils.formatSizeWithUnit(StorageUtils.getFirstTotalSpace(), "GB"));

            }
        }
    };

    /**
     * Wakes one waiter if a thread marked itself as waiting. Each finally block calls it, so a
     * waiter still wakes when an operation ends early through a return or an exception.
     */
    void signalWaiters() {
        if (waiting) {
            waiting = false;
            condition.signal();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData){
        // For request 100 the returned Uri is passed to takePersistableUriPermission. Other
        // requests, such as 801 from the image viewer, are ignored here.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && resultData != null){
            Uri treeUri = resultData.getData();
            activity.getContentResolver().takePersistableUriPermission(treeUri, 0);
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_storage_search, container, false);
        // Set before anything else, because the listing thread, the dialogs and the worker threads
        // all reach the handlers through it.
        instance = this;
        activity = getActivity();
        checkAllButton = (ImageButton) rootView.findViewById(R.id.idSilChk);
        unselectAllButton = (ImageButton) rootView.findViewById(R.id.idSilUnSel);
        runButton = (ImageButton) rootView.findViewById(R.id.idSilRun);
        renameButton = (ImageButton) rootView.findViewById(R.id.idSilRename);
        deleteButton = (ImageButton) rootView.findViewById(R.id.idSilDel);
        moreButton = (ImageButton) rootView.findViewById(R.id.idStorageMore);

        checkAllButton.setOnClickListener(toolbarClickListener);
        unselectAllButton.setOnClickListener(toolbarClickListener);
        runButton.setOnClickListener(toolbarClickListener);
        renameButton.setOnClickListener(toolbarClickListener);
        deleteButton.setOnClickListener(toolbarClickListener);
        moreButton.setOnClickListener(toolbarClickListener);

        // Locks this screen to portrait.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        listView = (ListView) rootView.findViewById(R.id.idFileList);
        emptyMessage = (TextView) rootView.findViewById(R.id.idStorageMsg);
        listView.setEmptyView(emptyMessage);
        emptyMessage.setVisibility(View.VISIBLE);

        progressBar = (ProgressBar) rootView.findViewById(R.id.idStorage_progress);
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        progressBar.setProgress(80);
        showLoading(false);

        // items and adapter must exist before navigateTo, whose refreshTask clears items and calls
        // the adapter at once.
        items = new ArrayList<FileEntry>();
        adapter = new FileListAdapter2(NetFileApp.appContext, items);
        adapter.setListener(this);
        adapter.setMode(1);

        listView.setAdapter(adapter);
        navigateTo(NetFileApp.savePath);

        // Starts a FolderObserver on the download folder as it was when the view was created.
        watcher = new FolderObserver(NetFileApp.savePath);

        watcher.startWatching();

        updateButtons();
        return rootView;

    }

    /**
     * Opens a file by the category FileNetUtils.getFileCategory gives for its lower-cased path.
     * NetFileApp.comicInfo is reused across calls and carries the file's names and size to the
     * viewers.
     */
    void openItem(final int index) {

        // NEW_TASK and read-grant flags let the app that receives the shared Uri open the file.
        Intent intentRun = new Intent(android.content.Intent.ACTION_VIEW);
        intentRun.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentRun.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // A file deleted outside the app makes the listing out of date, so the folder is listed
        // again and nothing is opened.
        if (!FileNetUtils.fileExists(((FileEntry) items.get(index)).getPath())){
            NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_delete_guide4),
                    Toast.LENGTH_SHORT);
            navigateTo(currentPath);
            return;
        }

        String fileName = ((FileEntry) items.get(index)).getPath();
        String categoryName = fileName.toLowerCase();
        // The category comes from the lower-cased full path, so an upper-case extension is matched
        // the same way.
        categoryName = FileNetUtils.getFileCategory(categoryName);

        if (NetFileApp.comicInfo == null) {
            NetFileApp.comicInfo = new ComicInfo();
        }
        NetFileApp.comicInfo.category = categoryName;
        NetFileApp.comicInfo.baseName = ((FileEntry) items.get(index)).getDisplayName();
        NetFileApp.comicInfo.folderName = ((FileEntry) items.get(index)).getParentPath();
        NetFileApp.comicInfo.size = ((FileEntry) items.get(index)).getSize();

        if (categoryName.equals("movie")) {
            File fileGet = new File(((FileEntry) items.get(index)).getPath());
            // Takes the text after the last dot. Example: clip.mp4 gives mp4. A name with no dot
            // gives the whole name, because lastIndexOf returns -1.
            String extension = fileGet.getName().substring(fileGet.getName().lastIndexOf(".") + 1);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String type = mime.getMimeTypeFromExtension(extension);
            if (NetFileApp.useExternalPlayer) {
                intentRun.setDataAndType(StorageUtils.getShareUri(
                                ((FileEntry) items.get(index)).getPath()),
                        type);

                // The file goes to KMPlayer when it is installed, else to any app that plays it.
                Intent kmp = NetFileApp.appContext.getPackageManager()
                        .getLaunchIntentForPackage("com.kmplayer");
                if (kmp != null) intentRun.setPackage("com.kmplayer");
                // If no app handles the intent, ActivityNotFoundException is caught and the screen
                // stays as it was.
                try {
                    startActivity(intentRun);
                } catch (android.content.ActivityNotFoundException e) {
                }

            } else {

                intentRun.setDataAndType(StorageUtils.getShareUri(((FileEntry) items.get(index)).getPath()),
                        "video/*");

                startActivity(Intent.createChooser(intentRun, "동영상 재생"));
            }

        } else if (categoryName.equals("music")) {

            intentRun.setDataAndType(StorageUtils.getShareUri(((FileEntry) items.get(index)).getPath()), "audio/*");
            try {
                startActivity(intentRun);
            } catch (android.content.ActivityNotFoundException e) {
            }
        } else if (categoryName.equals("zip")) {

            openZip(index);

        } else if (categoryName.equals("images")) {

            // Images open in CommicActivity at the page saved in comicInfo. Request code 801
            // brings the result back to onActivityResult.
            Intent intent = new Intent(NetFileApp.appContext, CommicActivity.class);
            intent.putExtra("CONTENT",
                    ((FileEntry) items.get(index)).getPath());
            intent.putExtra("FILETYPE", categoryName);
            intent.putExtra("READ_INDEX", NetFileApp.comicInfo.pageIndex);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivityForResult(intent, 801);

        } else if (categoryName.equals("text")) {
            if (((FileEntry) items.get(index)).getSize() >= (1024 * 1024 * 30)) {
                intentRun.setDataAndType(StorageUtils.getShareUri(((FileEntry) items.get(index)).getPath())
                        , "application/*");
                try {
                    startActivity(intentRun);
                } catch (android.content.ActivityNotFoundException e) {
                }

            } else {
                Intent intent = new Intent(getContext(), TextviewActivity.class);
                intent.putExtra("CONTENT", ((FileEntry) items.get(index)).getPath());
                intent.putExtra("READ_INDEX", NetFileApp.comicInfo.pageIndex);
                intent.putExtra("READ_SIZE", NetFileApp.comicInfo.readSize);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } else if (categoryName.equals("pdf")) {
            Intent intent = new Intent(NetFileApp.appContext, PdfViewerActivity.class);
            intent.putExtra("CONTENT", ((FileEntry) items.get(index)).getPath());
            intent.putExtra("READ_INDEX", NetFileApp.comicInfo.pageIndex);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            intentRun.setDataAndType(StorageUtils.getShareUri(((FileEntry) items.get(index)).getPath())
                    , "application/*");
            try {
                startActivity(intentRun);
            } catch (android.content.ActivityNotFoundException e) {
            }
        }

    }

    public void openZip(final int index) {

        // Looks for .zip anywhere in the lower-cased name. Example: Photos.ZIP matches. A name
        // without it does nothing.
        int pos = ((FileEntry) items.get(index)).getDisplayName().toLowerCase().indexOf(".zip");

        if (pos > -1) {

            UnzipDialog unzipDialog = new UnzipDialog(activity);
            unzipDialog.setTarget(((FileEntry) items.get(index)).getParentPath(),
                    ((FileEntry) items.get(index)).getDisplayName());
            // Cannot be cancelled with Back, so the dialog only closes through its cancel button
            // or when extraction ends.
            unzipDialog.setCancelable(false);
            unzipDialog.show();

        }
    }

    /**
     * Extraction runs while running is true. The worker sets it to true before starting, the
     * cancel button sets it to false, and both extraction loops stop at the next entry once it is
     * false.
     */
    public class UnzipDialog extends Dialog {
        TextView titleView = null;
        Button okButton = null;
        Button cancelButton = null;
        ProgressBar progressBar = null;
        RelativeLayout passLayout = null;
        EditText passEdit = null;
        CheckBox mkdirCheck = null;
        String zipName;
        String zipDir;
        String password = "";
        boolean running = false;

        public void setTarget(String fileDir, String fileName) {
            zipDir = fileDir;
            zipName = fileName;
        }

        public UnzipDialog(Context context) {
            super(context);
        }

        /**
         * Compares canonical paths, so ".." and symlinks are resolved first. Example: with base
         * /a/b, an entry resolving to /a/bc/x fails because it does not start with /a/b/, and ../x
         * resolves to /a/x and also fails.
         */
        private boolean isWithinDir(File baseDir, File target) throws IOException {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) ||
                    targetPath.startsWith(basePath.endsWith(File.separator) ?
                            basePath : basePath + File.separator);
        }

        /**
         * dirPath is the folder holding the archive and zipFileName is the archive's file name.
         * Entries go into that folder, or, with the checkbox set, into a subfolder named by
         * FileNetUtils.removeExtension(zipFileName).
         */
        public boolean extractArchiveStream(String dirPath, String zipFileName) {
            String slash = File.separator;
            // The archive path is built before dirPath may change to the subfolder, so it still
            // points at the archive.
            String archive = dirPath + slash + zipFileName;
            if (mkdirCheck.isChecked()) {
                dirPath = dirPath + slash + FileNetUtils.removeExtension(zipFileName);
            }
            // A trailing separator on the target folder keeps the later prefix checks and joins
            // consistent.
            if (!dirPath.endsWith(File.separator))
                dirPath = dirPath + File.separator;
            File targetDir = new File(dirPath);
            if (!targetDir.isDirectory()) {
                targetDir.mkdirs();
            }

            try {
                File file = new File(archive);
                byte buffer[] = new byte[8192];
                // This first stream only reads the first entry's encryption bit. The archive is
                // then opened again to extract from the start.
                FileInputStream fsInput = new FileInputStream(file);

                ZipArchiveInputStream zFile = new ZipArchiveInputStream(fsInput);
                // Only the first entry's flag is checked. If it is encrypted, the method returns
                // false and the dialog reports 7005.
                if (zFile.getNextZipEntry().getGeneralPurposeBit().usesEncryption()) {
                    return false;
                }
                fsInput = new FileInputStream(file);
                // Entry names are decoded as EUC-KR. The false argument turns off the use of
                // Unicode extra fields for names.
                ZipArchiveInputStream zipStream = new ZipArchiveInputStream(fsInput, "EUC-KR", false);
                int count = 0;
                while (true) {

                    ZipArchiveEntry entry = zipStream.getNextZipEntry();
                    if (entry == null) {
                        break;
                    }

                    // Progress counts entries. onCreate set the bar's maximum from
                    // countZipEntries, so a full run fills the bar.
                    count++;
                    progressBar.setProgress(count);

                    // Checked after the progress update, so cancelling stops before the next entry
                    // is written.
                    if (!running) {
                        return false;
                    }
                    String entryName = entry.getName();

                    File toFile = new File(targetDir, entryName);
                    // An entry that would land outside targetDir ends the whole extraction with
                    // false; files already written stay.
                    if (!isWithinDir(targetDir, toFile)) {
                        zipStream.close();
                        return false;
                    }

                    if (entry.isDirectory()){
                        toFile.mkdirs();
                    }
                    else {
                        // Creates the parent folders for file entries whose folder entries are
                        // missing or come later in the archive.
                        toFile.getParentFile().mkdirs();
                        toFile.createNewFile();
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(toFile));
                        int len = 0;

                        // read returns -1 at the end of the current entry, so each loop copies
                        // exactly one entry in 8192-byte chunks.
                        while ((len = zipStream.read(buffer)) >= 0) {
                            bos.write(buffer, 0, len);
                        }
                        bos.close();
                    }
                }
                zipStream.close();

                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        public boolean unzipAll(String dirPath, String zipFileName, String pwd) {
            // With a password, the entry count is read again using it, because the count onCreate
            // made without one was for plain archives.
            if (pwd.length() > 0) {
                int total = FileNetUtils.countZipEntries(zipDir + File.separator + zipName, pwd);
                progressBar.setMax(total);
            }
            String slash = File.separator;
            String archive = dirPath + slash + zipFileName;
            if (mkdirCheck.isChecked()) {
                dirPath = dirPath + slash + FileNetUtils.removeExtension(zipFileName);
            }
            if (!dirPath.endsWith(File.separator))
                dirPath = dirPath + File.separator;
            File targetDir = new File(dirPath);
            if (!targetDir.isDirectory()) {
                targetDir.mkdirs();
            }

            try {
                ZipFile zFile = new ZipFile(archive);
                // Set before isEncrypted, which reads the entry names in the charset set by then.
                zFile.setCharset(Charset.forName("EUC-KR"));
                // The password is applied only to an encrypted archive, so a typed password is
                // ignored for a plain one.
                if (zFile.isEncrypted()) {
                    zFile.setPassword(pwd.toCharArray());
                }
                FileHeader fh = null;
                List fileList = zFile.getFileHeaders();
                for(int i = 0; i < fileList.size(); i++){
                    // Checked before each header, so cancelling stops before the next entry is
                    // written.
                    if (running == false)
                        return false;
                    progressBar.setProgress(i);
                    fh = (FileHeader) fileList.get(i);
                    if (fh == null) {
                        return false;
                    }
                    String uzFileName = dirPath + File.separator + fh.getFileName();
                    File uzFile = new File(uzFileName);
                    // Same containment rule as in extractArchiveStream. An escaping entry ends
                    // extraction with false, and the files already written stay.
                    if (!isWithinDir(targetDir, uzFile)) {
                        return false;
                    }
                    if (fh.isDirectory()){
                        uzFile.mkdirs();
                        continue;
                    }
                    File parentDir = uzFile.getParentFile();
                    if (!parentDir.exists()) {
                        parentDir.mkdirs();
                    }
                    // Opens one decrypting stream per header. The copy is done in 4096-byte chunks
                    // before the header's attributes are applied.
                    ZipInputStream is = zFile.getInputStream(fh);
                    OutputStream os = new FileOutputStream(uzFile);
                    byte[] bytes = new byte[4096];
                    int len = 0;
                    while ((len = is.read(bytes)) != -1) {
                        os.write(bytes, 0, len);
                    }
                    os.close();
                    is.close();
                    UnzipUtil.applyFileAttributes(fh, uzFile);
                }
            } catch (Throwable e) {
                return false;
            }

            return true;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            int total = 0;
            int type;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.unzip_layout);

            progressBar = (ProgressBar) findViewById(R.id.idUnzipprogress);
            titleView = (TextView) findViewById(R.id.idUnzipname);
            titleView.setText(zipName);

            okButton = (Button) findViewById(R.id.idbtnUnzipOK);
            cancelButton = (Button) findViewById(R.id.idbtnUnzipCancel);
            passLayout = (RelativeLayout) findViewById(R.id.idPassLayout);
            passEdit = (EditText) findViewById(R.id.idUnzipPass);
            mkdirCheck = (CheckBox) findViewById(R.id.idChkMkdir);

            try {
                // 1 means encrypted and shows the password field. 0 counts the entries and hides
                // it. Any other value marks the format as unsupported and hides the OK button and
                // the checkbox. An IOException is treated as 0.
                type = FileNetUtils.checkZipEncryption(zipDir + File.separator + zipName);
            } catch (IOException e) {
                e.printStackTrace();
                type = 0;
            }

            if (type == 1) {
                passLayout.setVisibility(View.VISIBLE);
            } else if (type == 0) {
                total = FileNetUtils.countZipEntries(zipDir + File.separator + zipName, "");
                passLayout.setVisibility(View.GONE);
            } else {
                passLayout.setVisibility(View.GONE);
                okButton.setVisibility(View.GONE);
                mkdirCheck.setVisibility(View.GONE);
                titleView.setText("지원하지 않은 압축형식 입니다.");
            }


            if (total > 0) {
                progressBar.setMax(total);
            }

            // With entries counted, the label shows the count. Example: 12 entries puts 12 in
            // parentheses after the label text.
            okButton.setText(total > 0 ? "압축 풀기(" + total + ")" : "압축 풀기");

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The password is read on the UI thread before the worker starts, because the
                    // worker must not touch the views' text.
                    password = passEdit.getText().toString();

                    // Disabled so that a second tap cannot start a second extraction thread.
                    okButton.setEnabled(false);

                    Thread extractThread = new Thread(new Runnable() {
                        public void run() {
                            boolean result;
                            int type;
                            // Set by the worker itself. The cancel button clears it, and the
                            // extraction loops check it.
                            running = true;
                            try {
                                // The format is checked again on the worker thread to choose the
                                // extractor: zip4j with the password for encrypted archives, the
                                // streaming reader for plain ones.
                                type = FileNetUtils.checkZipEncryption(zipDir +
                                        File.separator + zipName);
                            } catch (IOException e) {
                                e.printStackTrace();
                                type = 0;
                            }

                            if (type == 1) {
                                result = unzipAll(zipDir, zipName, password);
                            } else {
                                if (type == 0) {
                                    result = extractArchiveStream(zipDir, zipName);
                                } else {
                                    // An unsupported format sends 7006, the same code as success,
                                    // so the folder is listed again.
                                    Message message = instance.messageHandler.obtainMessage();
                                    message.what = 7006;
                                    instance.messageHandler.sendMessage(message);
                                    dismiss();
                                    return;

                                }

                            }
                            // false sends 7005 and true sends 7006. Both show a toast and list the
                            // current folder again.
                            if (!result) {
                                Message message = instance.messageHandler.obtainMessage();
                                message.what = 7005;
                                instance.messageHandler.sendMessage(message);
                            } else {
                                Message message = instance.messageHandler.obtainMessage();
                                message.what = 7006;
                                instance.messageHandler.sendMessage(message);
                            }

                            dismiss();
                        }
                    });

                    extractThread.start();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing running stops a worker at its next entry. Dismissing does not wait
                    // for that worker.
                    running = false;
                    dismiss();
                }
            });

            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {


                }
            });

        }

    }

    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.idSilRun:
                    int idx = -1;
                    // Run opens the first checked entry (lowest index), while rename uses the last
                    // one. With exactly one checked, as updateButtons requires, they are the same
                    // entry.
                    for (int i = 0; i < items.size(); i++) {
                        if (((FileEntry) items.get(i)).isChecked()) {
                            idx = i;
                            break;
                        }
                    }
                    if (idx >= 0) {
                        openItem(idx);

                    }
                    break;
                case R.id.idSilRename:
                    renameSelected();
                    break;
                case R.id.idSilDel:
                    // The dialog opens only when at least one entry is checked.
                    int selected = 0;

                    for (int i = items.size() - 1; i >= 0; i--) {
                        if (((FileEntry) items.get(i)).isChecked()) {
                            selected++;
                        }
                    }
                    if (selected > 0) {
                        confirmDelete();
                    }
                    break;
                case R.id.idSilChk:
                    // 기본적으로 보이는 파일들만 선택하게 하고, 폴더는 선택하지 않도록 함.
                    NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_all_select),
                            Toast.LENGTH_SHORT);
                    // Checks file entries only. Folders, ".." and storage rows stay unchecked.
                    for (int i = 0; i < items.size(); i++) {
                        if (((FileEntry) items.get(i)).getType() == FileType.TYPE_FILE) {
                            ((FileEntry) items.get(i)).setChecked(true);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    updateButtons();
                    break;
                case R.id.idSilUnSel:
                    NetFileApp.showToast(NetFileApp.appContext, getString(R.string.toast_txt_all_unselect),
                            Toast.LENGTH_SHORT);
                    // Unchecks file entries only, matching check-all.
                    for (int i = 0; i < items.size(); i++) {
                        if (((FileEntry) items.get(i)).getType() == FileType.TYPE_FILE) {
                            ((FileEntry) items.get(i)).setChecked(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    updateButtons();
                    break;

            }
        }
    };

    @Override
    public void onItemCheck(int position) {
        ((FileEntry) items.get(position)).toggleChecked();
        // Redraws the list and updates the buttons right after toggling, so the toolbar always
        // matches the check state.
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    /**
     * Storage and folder rows open their path, and ".." opens the folder held in getParentPath.
     * Files open through openItem; other types are ignored.
     */
    @Override
    public void onItemClick(int position) {
        // Stays null only on the final else branch, which returns before navigateTo.
        String path = null;

        if (((FileEntry) items.get(position)).getType() == FileType.TYPE_STORAGE) {
            path = ((FileEntry) items.get(position)).getPath();
        } else if (((FileEntry) items.get(position)).getType() == FileType.TYPE_UP) {
            path = ((FileEntry) items.get(position)).getParentPath();
        } else if (((FileEntry) items.get(position)).getType() == FileType.TYPE_DIR) {
            path = ((FileEntry) items.get(position)).getPath();
        }else if (((FileEntry) items.get(position)).getType() == FileType.TYPE_FILE){

            openItem(position);return;

        } else {
            return;
        }
        navigateTo(path);
    }

}
