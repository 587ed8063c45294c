/*
 * Lets the user browse folders on device storage, open files with other apps, create folders, and
 * pick a writable folder as the save path. loadDirectory updates the path label and storage
 * buttons on the UI thread and empties the shared fileItems list. It then lists the folder on a
 * background thread, sorts the entries, and hands them back through ListHandler, which ends the
 * loading state and refreshes the adapter. onCreate wires the views, adapter and listeners, and it
 * must create fileItems, the adapter and the handler before the first loadDirectory.
 * NewFolderDialog creates a folder under currentPath and reloads the list when it is dismissed.
 */
package com.belneTra;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.download.FileEntry;
import app.download.FileListAdapter;
import app.download.FileType;
import app.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileBrowserActivity extends Activity {
    /**
     * Holds this instance so the anonymous listeners and inner dialogs can pass it as their
     * Context.
     */
    private Activity activity;

    private ListView fileList = null;
    private TextView messageView = null;
    private ProgressBar progressBar;
    /**
     * Raw list of FileEntry objects shared with the adapter. It is changed only on the UI thread:
     * it is cleared in loadDirectory and its contents are replaced by the runnable posted from the
     * listing thread.
     */
    private List fileItems = null;
    private TextView pathView = null;
    private ImageButton rootButton;
    private ImageButton sdButton;
    private ImageButton closeButton;
    private Button selectPathButton;
    private Button newFolderButton;
    private TextView rootStorageView;
    private TextView sdStorageView;


    /**
     * Created in onCreate on the main thread, so its messages and posted runnables run there.
     */
    private ListHandler handler;
    /**
     * Folder most recently passed to loadDirectory. The select button, the new-folder button and
     * NewFolderDialog all act on it.
     */
    private String currentPath = "";
    private FileListAdapter adapter;


    /**
     * Acts only on what == 0. Any other message code is ignored.
     */
    public class ListHandler extends Handler {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                setLoading(false);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Formats the free and total space of the first secondary storage and of primary storage in
     * GB. It also sets the path label to the external storage directory. onCreate overwrites that
     * text once currentPath is known, because pathView is the same idExpPath view.
     */
    public void updateStorageInfo() {
        String sdInfo = String.format("SD : (%s) %s ",
                StorageUtils.formatSizeWithUnit(StorageUtils.getFirstFreeSpace(), "GB"),
                StorageUtils.formatSizeWithUnit(StorageUtils.getFirstTotalSpace(), "GB"));
        String internalInfo = String.format(" 내장 : (%s) %s",
                StorageUtils.formatSizeWithUnit(StorageUtils.getPrimaryFreeSpace(), "GB"),
                StorageUtils.formatSizeWithUnit(StorageUtils.getPrimaryTotalSpace(), "GB"));
        rootStorageView.setText(internalInfo);
        sdStorageView.setText(sdInfo);
        TextView txtPath = (TextView) findViewById(R.id.idExpPath);
        txtPath.setText(Environment.getExternalStorageDirectory().getPath());

    }

    /**
     * While loading, the list is disabled so taps cannot reach entries. The message view is hidden
     * because it is the list's empty view and would otherwise show over the progress bar.
     */
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            this.fileList.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            this.messageView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            this.messageView.setVisibility(View.VISIBLE);
            this.fileList.setEnabled(true);
        }
    }

    /**
     * Must be called on the UI thread, because it changes views and clears fileItems before it
     * starts the listing thread.
     */
    public void loadDirectory(final String directoryToLoad) {
        this.currentPath = directoryToLoad;
        // The label gets one color when StorageUtils.isWritable accepts the folder and another
        // color when it does not.
        if (StorageUtils.isWritable(currentPath)) pathView.setTextColor(Color.parseColor("#004080"));
        else pathView.setTextColor(Color.parseColor("#A20000"));

        // An index of -1 means the path lies under no known storage. Index 0 selects the internal
        // storage button, and any other index selects the SD button.
        int storageIndex = StorageUtils.findStorageIndex(currentPath);
        if (storageIndex != -1) {
            if (storageIndex == 0) {
                rootButton.setSelected(true);
                sdButton.setSelected(false);
                sdButton.setImageResource(R.drawable.icon_sd2_32);
                rootButton.setImageResource(R.drawable.icon_hdd_32);
                pathView.setText("내부 저장소: " + currentPath);
            } else {
                sdButton.setSelected(true);
                rootButton.setSelected(false);
                sdButton.setImageResource(R.drawable.icon_sd_32);
                rootButton.setImageResource(R.drawable.icon_hdd2_32);
                pathView.setText("외부 저장소: " + currentPath);
            }
        } else {
            rootButton.setSelected(false);
            sdButton.setSelected(false);
            rootButton.setSelected(false);
            sdButton.setImageResource(R.drawable.icon_sd2_32);
            rootButton.setImageResource(R.drawable.icon_hdd_32);
            pathView.setText("저장소: " + currentPath);
        }

        // Clearing the list and notifying the adapter before the thread starts empties the view at
        // once, instead of leaving the previous folder's entries visible.
        this.fileItems.clear();
        this.adapter.notifyDataSetChanged();
        setLoading(true);

        (new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg;
                File currentDir = new File(currentPath);
                // listFiles returns null when the folder cannot be read. A ".." entry is added
                // unless the folder is /storage or the app's data folder. Below Android Q it is
                // always added otherwise. From Q on, it is added only when isStoragePath rejects
                // the path, so a storage root shows no way up.
                File[] flist = currentDir.listFiles();
                // The entries are gathered here and handed to the UI thread, which alone changes
                // the adapter's list. The list is replaced, not added to, so a second listing of
                // the same folder does not show its entries twice.
                final List<FileEntry> found = new ArrayList<FileEntry>();
                //  /storage 일 경우 엑세스가 되지 않는 다면 더이상 들어 가지지 못하게 한다 .
                /*   /storage/emulated 이 경로를 잡고 들어 갈경우 /0 을 쓸수 있도록 한다    */

                if (!(currentPath.equals("/storage")) && !currentPath.equals("/data/user/0/" + getPackageName())) {
/* 최종 지정 경로 이외에 (/storage) (/data/user/0/" + getPackageName()) 는 상위 폴더로 가기 허락 한다 */
                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                        found.add(new FileEntry(currentDir.getParent(), "..", currentPath, 0, FileType.TYPE_UP, 0, false));
                    else if (!StorageUtils.isStoragePath(currentPath))
                        found.add(new FileEntry(currentDir.getParent(), "..", currentPath, 0, FileType.TYPE_UP, 0, false));
                }

                // /storage/emulated is usually unreadable, so a single "0" entry pointing to
                // /storage/emulated/0 is added with that folder's child count. This lets the user
                // continue into primary storage.
                if (currentPath.equals("/storage/emulated") && flist == null) {
                    File dir = new File(currentPath + "/0");
                    if (dir.isDirectory()) {
                        int childCount = 0;
                        File[] childs = dir.listFiles();
                        if (childs != null) childCount = childs.length;
                        found.add(new FileEntry("/storage/emulated", "0", "/storage/emulated/0", 0, FileType.TYPE_DIR, childCount, dir.canWrite()));
                    }
                }


                // With no listing, only the ".." or "0" entries added above are shown.
                if (flist == null) {
                    msg = Message.obtain(handler, 0);
                } else {
                    for (int i = 0; i < flist.length; i++) {
                        File item = flist[i];

                        // A folder's child count comes from its own listFiles. A null result
                        // counts as 0.
                        if (item.isDirectory()) {
                            File[] children = item.listFiles();
                            int childCount = 0;
                            if (children != null) childCount = children.length;
                            // When the /storage/emulated entry lists as empty, it is given a count
                            // of 1 instead of 0, matching the single "0" entry that opening it
                            // produces.
                            if (item.getPath().equals("/storage/emulated") && childCount == 0)
                                found.add(new FileEntry(item.getParent(), item.getName(),
                                        item.getPath(), 0, FileType.TYPE_DIR, 1, item.canWrite()));
                            else
                                found.add(new FileEntry(item.getParent(), item.getName(),
                                        item.getPath(), 0, FileType.TYPE_DIR, childCount, item.canWrite()));
                        } else {
                            // Only files carry their length. Folder and ".." entries use size 0.
                            found.add(new FileEntry(item.getParent(), item.getName(),
                                    item.getPath(), item.length(), FileType.TYPE_FILE, 0, item.canWrite()));
                        }
                    }

                    // Sort the items by type order, then by name ignoring case
                    Comparator<FileEntry> comp = (new Comparator<FileEntry>() {
                        @Override
                        public int compare(FileEntry first, FileEntry second) {
                            // A lower type sort order comes first. Ties compare upper-cased
                            // display names, so "apple" sorts before "Banana" ("APPLE" <
                            // "BANANA"), whereas a plain compareTo would put "Banana" first.
                            if (first.getType().getSortOrder() < second.getType().getSortOrder()) {
                                return -1;
                            } else if (first.getType().getSortOrder() == second.getType().getSortOrder()) {
                                return first.getDisplayName().toUpperCase().compareTo(second.getDisplayName().toUpperCase());
                            }

                            return 1;
                        }
                    });

                    Collections.sort(found, comp);

                    // Both branches send the same message 0. Only the contents of found differ.
                    msg = Message.obtain(handler, 0);
                }

                // The handler was created on the main thread, so the list is replaced and
                // message 0 runs handleMessage there. That call ends loading and refreshes the
                // adapter.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clear and then addAll replaces the shown entries with this listing's
                        // result in one step on the UI thread.
                        fileItems.clear();
                        fileItems.addAll(found);
                    }
                });
                // Sent after the post to the same main-thread queue, so the list is replaced
                // before handleMessage refreshes the adapter.
                handler.sendMessage(msg);
            }
        })).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views must be looked up after setContentView, or findViewById returns null.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.filebrowser_layout);
        //전달 받은 Intent
        Intent intent = this.getIntent();
        activity = this;
        // Locks the screen to portrait, so rotation does not recreate the activity during a
        // listing.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rootButton = (ImageButton) findViewById(R.id.idBtnExpRoot);
        sdButton = (ImageButton) findViewById(R.id.idBtnExpSD);
        closeButton = (ImageButton) findViewById(R.id.idBtnPathclose);
        selectPathButton = (Button) findViewById(R.id.idBtnExpSelectPath);
        newFolderButton = (Button) findViewById(R.id.idBtnExpNew);
        sdStorageView = (TextView) findViewById(R.id.idExpSDStorage);
        rootStorageView = (TextView) findViewById(R.id.idExpRootStorage);
        // With no secondary storage, the SD button is hidden and disabled.
        if (StorageUtils.getStorageCount() == 0) {
            sdButton.setEnabled(false);
            sdButton.setVisibility(View.GONE);
        }
        this.fileList = (ListView) findViewById(R.id.idExpFileList);
        this.messageView = (TextView) findViewById(R.id.idExpMsg);
        // The message view appears whenever the adapter is empty, for example for an unreadable
        // folder.
        this.fileList.setEmptyView(this.messageView);
        /* 프로그레스바 */
        progressBar = findViewById(R.id.loding_progress);
        // The bar is set to determinate and fixed at 80 of 100. Only its visibility changes,
        // through setLoading.
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        progressBar.setProgress(80);

        this.handler = new ListHandler();
        // The UI starts in the idle state. The loadDirectory call below switches it to loading.
        setLoading(false);
        updateStorageInfo();
        this.pathView = (TextView) findViewById(R.id.idExpPath);
        // Browsing starts at NetFileApp.savePath. The select button writes the chosen path to the
        // same field.
        String appPath = NetFileApp.savePath;
        this.currentPath = appPath;


            // Marks the storage button and path label for the starting folder, using the same
            // index rule as loadDirectory.
            int storageIndex = StorageUtils.findStorageIndex(this.currentPath);
            if (storageIndex != -1) {
                if (storageIndex == 0) {
                    rootButton.setSelected(true);
                    pathView.setText("내부 저장소: " + this.currentPath);
                } else {
                    sdButton.setSelected(true);
                    pathView.setText("외부 저장소: " + this.currentPath);


                }
            } else {
                rootButton.setSelected(false);
                sdButton.setSelected(false);

                pathView.setText("저장소: " + this.currentPath);
            }

        // fileItems and the adapter must exist before loadDirectory runs below, because it clears
        // the list and notifies the adapter right away.
        this.fileItems = new ArrayList();
        this.adapter = new FileListAdapter(activity, this.fileItems);
        this.fileList.setAdapter(adapter);


        loadDirectory(appPath);

        closeButton.setOnClickListener((view) -> {
            finish();
        });

        // Internal storage opens StorageUtils.getPrimaryPath(). loadDirectory sets the button
        // selection again from that path.
        rootButton.setOnClickListener(new View.OnClickListener() {
                                          public void onClick(View v) {
                                              sdButton.setSelected(false);
                                              rootButton.setSelected(true);
                                              loadDirectory(StorageUtils.getPrimaryPath());
                                          }
                                      }
        );
        // The SD button opens StorageUtils.getAppExternalPath() instead of the card's root.
        sdButton.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            sdButton.setSelected(true);
                                            rootButton.setSelected(false);
                                            loadDirectory(StorageUtils.getAppExternalPath());
                                        }
                                    }
        );

        selectPathButton.setOnClickListener(new View.OnClickListener() {
            //경로 설정 클릭
            public void onClick(View v) {

                // Only a writable folder can become the save path. It is stored in prefs and in
                // NetFileApp.savePath before message 7004 is sent. For any other folder, a
                // non-cancelable dialog is shown and the browser stays open.
                if (StorageUtils.isWritable(currentPath)) {
                    NetFileApp.prefs.setSavepath(currentPath);
                    NetFileApp.savePath = currentPath;
                    // Notifies StorageSearchActivity through its static instance. That instance
                    // must be set, or this line fails before finish runs.
                    StorageSearchActivity.instance.messageHandler.sendEmptyMessage(7004);
                    finish();
                } else {
                    MessageDialog msg = new MessageDialog(activity);
                    msg.setMessage("해당 경로는 파일을 생성 할 수 없습니다.");
                    msg.setCancelable(false);
                    msg.show();
                }

            }
        });

        // A folder can be created only inside a writable current folder. Otherwise a
        // non-cancelable message dialog explains why.
        newFolderButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Dialog dialog;
                if (StorageUtils.isWritable(currentPath)) {//현재 경로 에만  생성 가능하도록
                    dialog = new NewFolderDialog(activity);
                } else {
                    dialog = new MessageDialog(activity);
                    ((MessageDialog) dialog).setMessage("해당 경로는 폴더를 생성 할 수 없습니다.");
                    dialog.setCancelable(false);
                }
                dialog.show();
            }
        });

        this.fileList.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // This guard ignores positions outside the current list, for example a tap that
                // arrives after the list was cleared.
                if (position < fileItems.size()) {
                    // ".." entries navigate using getParentPath(), while folders navigate using
                    // getPath().
                    if (((FileEntry) fileItems.get(position)).getType() == FileType.TYPE_UP){//상위 폴더접근 제한
                        // The ".." entry carries the shown folder as its path. When that path is
                        // /storage, the user gets a toast and stays put.
                        if(((FileEntry) fileItems.get(position)).getPath().equals("/storage")){
                            NetFileApp.showToast(activity, getString(R.string.toast_txt_move_guide1), Toast.LENGTH_SHORT);
                        } else {
                            loadDirectory(((FileEntry) fileItems.get(position)).getParentPath());
                        }
                    } else if (((FileEntry) fileItems.get(position)).getType() == FileType.TYPE_DIR) {
                        loadDirectory(((FileEntry) fileItems.get(position)).getPath());
                    } else if (((FileEntry) fileItems.get(position)).getType() == FileType.TYPE_FILE) {
                        // The read grant lets the receiving app open the URI that
                        // StorageUtils.getShareUri returns for the file.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        //파일 미디어 재생 처리
                        if (((FileEntry) fileItems.get(position)).getPath().endsWith(".mp4")) {
                            File file = new File(((FileEntry) fileItems.get(position)).getPath());
                            // The text after the last dot gives the extension, so "clip.mp4"
                            // yields "mp4", and MimeTypeMap maps it to a MIME type.
                            String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                // With useExternalPlayer set, the file intent goes to a fixed package
                                // when it is installed, else to any app that plays the file; the
                                // try block below starts it.
                                if (NetFileApp.useExternalPlayer) {
                                    // The fixed package is set only when the package manager has a
                                    // launch intent for it. Otherwise the system picks any app
                                    // that handles the MIME type.
                                    String AppName = "com.kmplayer";
                                    intent.setDataAndType(StorageUtils.getShareUri(((FileEntry) fileItems.get(position)).getPath()), mimeType);
                                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(((FileEntry) fileItems.get(position)).getPath()));
                                    Intent callIntent = NetFileApp.appContext.getPackageManager().getLaunchIntentForPackage(AppName);
                                    if (callIntent != null) intent.setPackage(AppName);

                                } else {
                                    intent.setDataAndType(StorageUtils.getShareUri(((FileEntry) fileItems.get(position)).getPath()), mimeType);
                                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(((FileEntry) fileItems.get(position)).getPath()));
                                }

                            } else {
                                // Below Android N, the same intent is built: share URI, MIME type
                                // and initial-URI extra. The choice of fixed package follows the
                                // same rule.
                                if (NetFileApp.useExternalPlayer) {
                                    String AppName = "com.kmplayer";
                                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(((FileEntry) fileItems.get(position)).getPath()));
                                    intent.setDataAndType(StorageUtils.getShareUri(((FileEntry) fileItems.get(position)).getPath()), mimeType);
                                    Intent callIntent = NetFileApp.appContext.getPackageManager().getLaunchIntentForPackage(AppName);
                                    if (callIntent != null) intent.setPackage(AppName);
                                } else {
                                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(((FileEntry) fileItems.get(position)).getPath()));
                                    intent.setDataAndType(StorageUtils.getShareUri(((FileEntry) fileItems.get(position)).getPath()), mimeType);
                                }
                            }
                        } else if (((FileEntry) fileItems.get(position)).getPath().endsWith(".mp3")) {
                            intent.setDataAndType(StorageUtils.getShareUri(((FileEntry) fileItems.get(position)).getPath()), "audio/*");
                        } else {
                            intent.setDataAndType(StorageUtils.getShareUri(((FileEntry) fileItems.get(position)).getPath()), "application/*");
                        }
                        try {
                            // A missing handler is caught below, so a tap on an unsupported file
                            // does nothing.
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No app can open this file; ignore
                        }
                    }
                }
            }
        });
    }

    /**
     * Only request code 100 shows a toast. The text depends on whether the first result was
     * granted or denied, or on an empty result, which Android returns when the request was
     * interrupted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 100:

                String message = null;

                if (grantResults.length > 0) {
                    switch (grantResults[0]) {
                        case PackageManager.PERMISSION_GRANTED:
                            message = getString(R.string.toast_txt_permision_msg4);
                            break;

                        case PackageManager.PERMISSION_DENIED:
                            message = getString(R.string.toast_txt_permision_msg2);
                            break;
                    }
                } else {
                    message = getString(R.string.toast_txt_permision_msg3);
                }

                NetFileApp.showToast(activity, message, Toast.LENGTH_SHORT);
                break;
        }
    }

    /**
     * An inner dialog that reads the outer currentPath and activity, and reloads the outer list.
     */
    public class NewFolderDialog extends Dialog {
        EditText nameEdit;
        Button createButton;
        Button cancelButton;

        public NewFolderDialog(Context context) {
            super(context);

            nameEdit = null;
            createButton = null;
            cancelButton = null;
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // requestWindowFeature must come before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.newfolder_layout);

            this.nameEdit = ((EditText) findViewById(R.id.idNewFolderEdit));
            this.createButton = ((Button) findViewById(R.id.idbtnNewFolder));
            this.cancelButton = ((Button) findViewById(R.id.idbtnNewCancel));
            this.nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView view, int action, KeyEvent key) {
                    // Only the done action runs the creation. The create button sends that action
                    // too, so both routes share this code.
                    if (action == EditorInfo.IME_ACTION_DONE) {
                        String dirName = nameEdit.getText().toString();
                        dirName = dirName.trim();

                        if (dirName.length() > 0) {
                            // \p{Punct} removes ASCII punctuation, including "/" and ".", so the
                            // name stays a single folder level. For example, "my-files/2" becomes
                            // "myfiles2".
                            dirName = dirName.replaceAll("\\p{Punct}", "");

                            // Stripping can leave nothing, as with "...". Then nothing is created
                            // and the dialog still closes.
                            if (dirName.length() > 0) {
                                // On success, the browser moves into the new folder. That sets
                                // currentPath, so the reload on dismiss lists the new folder
                                // again.
                                if (StorageUtils.ensureDirectory(currentPath + "/" + dirName)) {
                                    NetFileApp.showToast(activity, getString(R.string.toast_txt_folder_guide1), Toast.LENGTH_SHORT);
                                    loadDirectory(currentPath + "/" + dirName);
                                } else {
                                    NetFileApp.showToast(activity, getString(R.string.toast_txt_folder_guide2), Toast.LENGTH_SHORT);
                                }
                            }
                        }

                        // Dismisses after every done action, including a blank name, which
                        // triggers the reload in the dismiss listener.
                        dismiss();
                    }

                    // Returning false leaves the event unconsumed, so the editor's default
                    // handling also runs.
                    return false;
                }
            });
            this.createButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View view) {
                    nameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
                }
            });
            this.cancelButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View view) {
                    dismiss();
                }
            });

            // Sizes the dialog window to its content, starting from the window's current
            // attributes.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(getWindow().getAttributes());
            lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(lp);
            // Opens the keyboard with the dialog so the name can be typed at once.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            // Reloading on dismiss refreshes currentPath after a create or a cancel, since the
            // dialog may have changed the folder.
            setOnDismissListener(new OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    loadDirectory(currentPath);
                }
            });
        }
    }
}
