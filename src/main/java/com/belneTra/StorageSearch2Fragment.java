/*
 * Shows one storage folder in a ListView and lets the user open, select, rename, delete and unzip
 * its files. navigateTo sets currentPath and runs loadTask on the UI thread. loadTask clears
 * items, reads the folder on a worker thread, sorts the entries and hands them back through
 * FileListHandler, whose message 0 ends loading. Dialogs, the unzip thread and other callers post
 * codes 7004 to 7012 to messageHandler to reload, add, rename or remove entries. Writers of items
 * coordinate through lock, condition and loadState, where 1 marks a delete, 2 a load or an added
 * file, and 3 a size refresh.
 */
package com.belneTra;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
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
import android.provider.DocumentsContract;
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
import androidx.lifecycle.Lifecycle;

import app.download.DownloadItem;
import app.download.FileEntry;
import app.download.FileListAdapter2;
import app.download.FileType;
import app.filelist.ConnectionInfo;
import app.util.FileNetUtils;
import app.util.StorageUtils;

import net.lingala.zip4j.util.UnzipUtil;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

import reader.ComicInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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

/**
 * The adapter reports row taps through onItemClick and checkbox taps through onItemCheck.
 * onCreateView stores this object in the static instance so that dialogs and threads can reach
 * messageHandler.
 */
public class StorageSearch2Fragment extends Fragment  implements  FileListAdapter2.Listener{

	private ImageButton selectAllButton;
	private ImageButton deleteButton;
	private ImageButton unselectAllButton;
	private ImageButton runButton;
	private ImageButton renameButton;
	private ImageButton moreButton;

	private ProgressBar progressBar;
	private TextView emptyMessageView = null;
	private ListView fileList;
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that builds the
	 * fragment. Every case touches views or the adapter, so that thread has to be the UI thread.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7004: /* open directory */
				// This also moves currentPath to savePath. Like every navigateTo call, it is
				// dropped while loading is true.
				navigateTo(NetFileApp.savePath);
				break;
			case 7005: /* open directory */
				// 7005 comes from the unzip worker thread when extraction fails. The folder is
				// reloaded so that entries written before the failure show up.
				NetFileApp.showToast(NetFileApp.appContext,getString(R.string.toast_txt_storage_guide3),Toast.LENGTH_SHORT); //압축 해제 실패
				navigateTo(currentPath);
				break;
			case 7006: /* open directory */
				// 7006 comes from the unzip worker thread after a successful extraction. The
				// worker also sends it when the archive format is neither 0 nor 1.
				NetFileApp.showToast(NetFileApp.appContext,getString(R.string.toast_txt_storage_guide4),Toast.LENGTH_SHORT); //압축 해제 성공
				navigateTo(currentPath);
				break;
			case 7007: 
				// While loading is true, from navigateTo until FileListHandler gets message 0, the
				// item is ignored.
				if(loading) return;
				DownloadItem entry=(DownloadItem)msg.obj;
				// The file is added only when it was saved straight into NetFileApp.savePath and no
				// entry already has its name.
				if (!NetFileApp.savePath.equals(entry.getSaveDir())) return;
				// The size is read from disk when the entry is built, so it is the length at the
				// moment this message arrives.
				String fileName=entry.getSaveDir()+"/"+entry.getFileName();
				File file=new File(fileName);
				// Same wait pattern as loadTask. State 2 is claimed only after no delete (1) or
				// size refresh (3) is running.
				lock.lock();
				try {
					// 상태가 아닐때까지 기다림
					while (loadState == 1 || loadState == 3 || loadState == 4)
					{
						// 누군가 리스트를 업데이트 중이면 기다림
						waiting = true;
						// await gives up the lock while sleeping. The loop checks loadState again
						// after each wake because another writer may have claimed it first.
						condition.await();
					}
					// 먼져 진입 차단
					loadState = 2;
					// Taken before the add so that a list that was empty enables select-all. For
					// example, an empty folder receiving its first file gives size 0, so addFile
					// is true.
					boolean addFile=items.size()==0;
					if(!containsName(file.getName())){
						// Same monitor as the clear in loadTask, so an add cannot run inside that
						// clear.
						synchronized(items)
						{
							items.add(new FileEntry(file.getParent(), file.getName(), file.getPath(), file.length(),FileType.TYPE_FILE, 0, file.canWrite()));
						}
					}
					if(addFile){
						updateButtons();	 
					}
					if(waiting){
						waiting = false;
						condition.signal();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					loadState=0;
					// 기다리는 대기자가 있으면 깨우고 락을 푼다 (락을 쥔 채로 깨워야 함)
					releaseWaiter();
					lock.unlock();
				}			
				// Runs after the lock is released and loadState is back to 0, so refreshSizes can
				// claim state 3. It re-reads every entry's length from disk.
				refreshSizes();
				break;
			case 7008:
				// updatedEntry is the field that sizeUpdater reads. It must be set before
				// sizeUpdater is run.
				updatedEntry=(DownloadItem)msg.obj;
				activity.runOnUiThread(sizeUpdater);
				break;
			case 7009: /* open directory */
				// 7009 reloads the current folder with no toast.
				navigateTo(currentPath);
				break;				
			case 7010:
				// RenameDialog posts a ConnectionInfo built from the old and new file name. A null
				// obj, sent when the storage folder itself disappeared, only redraws. The renamed
				// entry also takes the new path (its parent folder is in getParentPath) and is
				// unchecked.
				ConnectionInfo pendingChange=(ConnectionInfo)msg.obj;
				if(pendingChange!=null){
					// Only the first entry whose display name equals the old name is changed;
					// later duplicates keep theirs.
					for(int i=0;i<items.size();i++){
						if(items.get(i).getDisplayName().equals(pendingChange.getOldName())){
							items.get(i).setDisplayName(pendingChange.getNewName());
							items.get(i).setPath(items.get(i).getParentPath()+"/"+pendingChange.getNewName());
							items.get(i).setChecked(false);
							break;
						}
					}
				}
				// Runs even when the message carried null, so the list redraws in every case.
				adapter.notifyDataSetChanged();
				updateButtons();
				break;				
			case 7011:
				// Posted by DeleteDialog once per file it deleted. Matching is by display name,
				// scanning from the end, and it stops at the first hit.
				FileEntry aitem=(FileEntry)msg.obj;
				for(int i=items.size()-1;i>=0;i--){
					if(items.get(i).getDisplayName().equals(aitem.getDisplayName())){
						synchronized(items){
							items.remove(i);
						}
						break;
					}
				}
				adapter.notifyDataSetChanged();
				updateButtons();
				break;
			case 7012:
				// 7012 is sent when DeleteDialog is dismissed. It is queued after any 7011
				// messages that the OK button sent.
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	 	/**
	 	 * moreButton is registered with this listener too, but there is no case for its id, so its
	 	 * clicks do nothing.
	 	 */
	 	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// index is shared by the cases. In the run case it ends up holding the position that
			// was found.
			int index=0;
			switch (v.getId()) {
			// The checked flag is the checkbox state throughout this class. Select all and
			// unselect all touch only plain files, so folders and ".." keep their state.
			case R.id.idSilChk:	
				NetFileApp.showToast(NetFileApp.appContext,getString(R.string.toast_txt_all_select),Toast.LENGTH_SHORT); //모두 선택
				for(index=0;index<items.size();index++){
					if (items.get(index).getType() == FileType.TYPE_FILE){
						items.get(index).setChecked(true);
					}
				}
				adapter.notifyDataSetChanged();
				updateButtons();	
			break;
			case R.id.idSilUnSel:
				NetFileApp.showToast(NetFileApp.appContext,getString(R.string.toast_txt_all_unselect),Toast.LENGTH_SHORT); //선택 해제
				for(index=0;index<items.size();index++){
					if (items.get(index).getType() == FileType.TYPE_FILE){
						items.get(index).setChecked(false);
					}
				}
				adapter.notifyDataSetChanged();
				updateButtons();	
			break;
			case R.id.idSilDel:
				// Counts every checked row, folders included. The dialog opens only when at least
				// one row is checked.
				int checkedCount=0;
				for(index=items.size()-1;index>=0;index--){
					if (items.get(index).isChecked()){
						checkedCount++;
					}
				}
				if (checkedCount > 0) confirmDelete();	
			break;
			case R.id.idSilRun:
				// Finds the first checked row from the top. The run button is enabled only when
				// exactly one row is checked, so this is that row.
				for(index=0;index<items.size();index++){
					if (items.get(index).isChecked()){
						break;
					}
				}
				// 선택된 항목이 없으면 -1
				if (index >= items.size()) index = -1;
				if (index >=0) openFile(index);	
			break;
			case R.id.idSilRename:
				renameSelected();	
			break;
			}

		}
	};

	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			return true;
		}
	};

	/**
	 * Set in onCreateView. Used as the dialogs' context and for runOnUiThread.
	 */
	private Activity activity;

	/**
	 * Created in onCreateView. The loadTask worker posts its result and message 0 here.
	 */
	public StorageSearch2Fragment.FileListHandler listHandler;

	private View rootView;

	/**
	 * Overwritten by each onCreateView. Dialogs and threads post through instance.messageHandler,
	 * so they reach the newest view.
	 */
	public static StorageSearch2Fragment instance = null;
	/**
	 * Static, like currentPath. navigateTo sets it to true, and FileListHandler clears it on
	 * message 0.
	 */
	public static boolean loading = false;
	 /**
	  * The empty string marks the storage chooser level, where loadTask lists storage roots
	  * instead of a folder.
	  */
	 private static String currentPath = "";

	/**
	 * Created in onCreateView and passed to FileListAdapter2. Every change here is followed by
	 * notifyDataSetChanged.
	 */
	private List<FileEntry> items;
	public FileListAdapter2 adapter;

	private Lock lock = new ReentrantLock();
	/**
	 * The one condition that writers wait on. Each writer signals one waiter when it finishes.
	 */
	private Condition condition = lock.newCondition();
	/**
	 * Set to true by any thread before it waits. The writer that finishes clears it and signals
	 * once.
	 */
	private boolean waiting = false;
	/**
	 * 0 means free. Writers set 1 (delete), 2 (load or added file) or 3 (size refresh) while they
	 * hold the list.
	 */
	private int loadState = 0;
	/**
	 * 1 is primary storage and 2 is external storage. navigateTo sets it and usageUpdater reads
	 * it.
	 */
	private int storageType = 1;
	

	/**
	 * Fragments need a public no-argument constructor so the system can re-create them.
	 */
	public StorageSearch2Fragment() {
	}

		
	/**
	 * Counts checked rows of any type. updateButtons uses the count to pick which buttons are
	 * enabled.
	 */
	public int countChecked(){
		int count=0;
		for(int i=items.size()-1;i>=0;i--){
			if(items.get(i).isChecked()){
				count++;				
			}
		}
		return count;
	}
	/**
	 * Returns the highest checked index, or -1 when nothing is checked.
	 */
	public int findLastChecked(){
		int selectedIndex=-1;
		for(int i=items.size()-1;i>=0;i--){
			if(items.get(i).isChecked()){
				selectedIndex=i;
				break;
			}
		}
		return selectedIndex;
	}	
	
	/**
	 * Exact, case-sensitive match on display names only; the parent path is not compared.
	 */
	public boolean containsName(String fileName){
		boolean contains=false;
		for(int i=items.size()-1;i>=0;i--){
			if(items.get(i).getDisplayName().equals(fileName)){
				contains=true;				
				break;
			}
		}
		return contains;
	}
	
	/**
	 * Called from the rename button, which updateButtons enables only when exactly one row is
	 * checked, so findLastChecked returns that row.
	 */
	public void renameSelected() {		 
		// A synthetic ACTION_CANCEL ends any touch gesture the list is still tracking before the
		// dialog takes focus.
		MotionEvent cancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				 MotionEvent.ACTION_CANCEL, 0, 0, 0);
		 fileList.dispatchTouchEvent(cancelEvent);

		 selectedIndex=findLastChecked();
		 
		 // getParentPath() and getDisplayName() are joined with "/" into the path checked here. If
		 // that file no longer exists, the list is reloaded instead of opening the dialog.
		 if(StorageUtils.fileExists(items.get(selectedIndex).getParentPath()+"/"+items.get(selectedIndex).getDisplayName())){			
			 StorageSearch2Fragment.RenameDialog  dlg = new StorageSearch2Fragment.RenameDialog(activity);
			 // The dialog is told it is a directory for every type other than a plain file.
			 if(items.get(selectedIndex).getType()==FileType.TYPE_FILE) dlg.setTarget(false,items.get(selectedIndex).getParentPath(),items.get(selectedIndex).getDisplayName());
			 else  dlg.setTarget(true,items.get(selectedIndex).getParentPath(),items.get(selectedIndex).getDisplayName());
			 dlg.show();
		 }else{
			 navigateTo(currentPath); 
			 NetFileApp.showToast(NetFileApp.appContext,"파일이 없습니다.\n목록을 갱신합니다.",Toast.LENGTH_SHORT);
		 }
		 
	}
	
	/**
	 * Only the base name is edited, and the old extension is put back. For example, if
	 * getFileExtension gives "txt" and the user types "b", destPath becomes parentPath + "/b.txt".
	 */
	public class RenameDialog extends  Dialog {
		boolean isDirectory;
		String parentPath;
		String fileName ;		
		EditText nameEdit=null;
		Button okButton = null;
		Button cancelButton = null;
		ConnectionInfo pendingChange=null;
		String extension,baseName; 
		/**
		 * Must be called before show(), because onCreate puts baseName into the edit field.
		 */
		public void setTarget(boolean bDir,String sParent,String  sName){
			isDirectory=bDir;
			parentPath= sParent;
			fileName = sName;
			 baseName=StorageUtils.stripExtension(fileName);						 
			 extension=StorageUtils.getFileExtension(fileName);
		}
		public RenameDialog(Context context) {
			super(context);
			nameEdit = null;
			okButton = null;
			cancelButton = null;
			pendingChange = null;
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setContentView(R.layout.rename_layout);
			nameEdit=(EditText)findViewById(R.id.idRenameEdit);
			// Puts the cursor after the last character of the base name.
			nameEdit.setText(baseName);
			nameEdit.setSelection(nameEdit.getText().length());
			okButton=(Button)findViewById(R.id.idbtnRenameOK);
			cancelButton=(Button)findViewById(R.id.idbtnRenameCancel);
			nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// The OK button and the Enter key both end up here, so this branch does the
					// whole rename.
					if(actionId==EditorInfo.IME_ACTION_DONE){
						String newBaseName=nameEdit.getText().toString();
						String strTitle =newBaseName;
						strTitle =strTitle .trim();
						String srcPath=parentPath+"/"+ fileName;
						String destPath;
						String newFileName;
						// When the extension is empty, the typed text becomes the full new name
						// and no dot is added.
						if(extension.equals("")){
							destPath=parentPath+"/"+newBaseName;
							newFileName=newBaseName;
						}else{
							destPath=parentPath+"/"+newBaseName+"."+extension;
							newFileName=newBaseName+"."+extension;
						}							 
						// strTitle is used only for this test. A name made only of spaces, such as
						// "  ", trims to "" and closes the dialog without renaming.
						if(newBaseName.length()<=0||strTitle.length()<=0) {
							RenameDialog.this.dismiss();
							return false; 
						}
						// An unchanged name returns true and leaves the dialog open.
						if(srcPath.equals(destPath)) return true;
						// When the target name is taken, a toast is shown and the dialog stays
						// open for another try.
						if(StorageUtils.fileExists(destPath)){
							NetFileApp.showToast(NetFileApp.appContext,getString(R.string.toast_txt_storage_guide2),Toast.LENGTH_SHORT); //이미 존재하는....
							return false;
						}
						boolean bRename=StorageUtils.renameFile(srcPath, destPath);
						if(bRename){
							// If NetFileApp.savePath no longer exists after the rename, the storage
							// path falls back to getNetfileDir() and is saved. pendingChange then
							// stays null, so 7010 only redraws.
							boolean bParent= StorageUtils.fileExists(NetFileApp.savePath);
							if(!bParent){
								NetFileApp.savePath=StorageUtils.getNetfileDir();
								NetFileApp.prefs.setSavepath(NetFileApp.savePath);
								NetFileApp.showToast(NetFileApp.appContext,getString(R.string.toast_txt_storage_guide5),Toast.LENGTH_SHORT);
								
							}else{
								// The first argument is 1 for a file and 0 for a directory. The
								// handler's 7010 case looks up the entry by the old name.
								pendingChange=new ConnectionInfo(!isDirectory?1:0,fileName,newFileName);								 
							}	
							NetFileApp.showToast(NetFileApp.appContext,getString(R.string.toast_txt_rename_guide1),Toast.LENGTH_SHORT); //이름 변경
							// The message goes through instance so that the list of the current
							// view is updated.
							Message msg = instance.messageHandler.obtainMessage();
							msg.what = 7010;
							msg.obj = pendingChange;
							instance.messageHandler.sendMessage(msg);
						}else{
							NetFileApp.showToast(NetFileApp.appContext,getString(R.string.toast_txt_rename_guide2),Toast.LENGTH_SHORT);
						}
						// Reached after both success and failure of renameFile, so the dialog
						// closes either way.
						RenameDialog.this.dismiss();
						return false;
					}
					return false;
				}
			});
			// Only a key-down of Enter is handled. Returning true consumes it, so the field never
			// gets a line break.
			nameEdit.setOnKeyListener(new View.OnKeyListener() {
	            @Override
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	                // 만약 엔터키가 눌러졌다면
	                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
	                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
	                    okButton.performClick();
	                	return true;
	                }
	                return false;
	            }
	        });
			// Copies the current window attributes and changes only the size, so the dialog wraps
			// its content.
			WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
			lpWindow.copyFrom(getWindow().getAttributes());			
			lpWindow.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lpWindow.height = WindowManager.LayoutParams.WRAP_CONTENT;
			getWindow().setAttributes(lpWindow);
			// Opens the soft keyboard together with the dialog.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					 
					// TextView.onEditorAction calls the editor action listener above with
					// IME_ACTION_DONE.
					nameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);					 
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RenameDialog.this.dismiss();
				}
			});
			setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface arg0) {					
				}
			});
		}
	}

	
	/**
	 * In mode 1, which onCreateView sets, the rules are: with 0 rows checked only select-all can
	 * be on; with 1, rename, unselect, run and delete are on; with 2 or more, only unselect and
	 * delete. moreButton is always off.
	 */
	public  void updateButtons(){
		if(items.size()==0){
			selectAllButton.setEnabled(false);
		}else{
			selectAllButton.setEnabled(true);
		}	
		moreButton.setEnabled(false);
		// Any other mode turns off every button except select-all.
		if (adapter.getMode() == 1) {
			renameButton.setEnabled(false);
			unselectAllButton.setEnabled(false);
			deleteButton.setEnabled(false);			
			runButton.setEnabled(false);
			int iFiles=countChecked();
			if(iFiles==1){
				renameButton.setEnabled(true);
				unselectAllButton.setEnabled(true);
				runButton.setEnabled(true);
				deleteButton.setEnabled(true);
			}else if(iFiles>1){
				unselectAllButton.setEnabled(true);
				deleteButton.setEnabled(true);
			}
			
		} else {
			unselectAllButton.setEnabled(false);
			deleteButton.setEnabled(false);
			runButton.setEnabled(false);
			renameButton.setEnabled(false);
		}
	}	
	
	/**
	 * items is null until onCreateView has run. Only plain files are unchecked, and the list
	 * redraws only when it has rows.
	 */
	public  void uncheckAll(){
		if (items != null){
			for(int i=0;i<items.size();i++)
			{
				if (items.get(i).getType() == FileType.TYPE_FILE)
				{
					items.get(i).setChecked(false);
				}
			}
			if(items.size()>0){
				adapter.notifyDataSetChanged() ;
				updateButtons();
			}
		}
	}
	
	/**
	 * Set by renameSelected and confirmDelete to the last checked row.
	 */
	int  selectedIndex;
	/**
	 * The test is a substring match on the lowercased name, so "x.ZIP" and "a.zip.bak" both open
	 * the dialog.
	 */
	public  void showUnzipDialog(int pos){
				//압축 해제 
		if(items.get(pos).getDisplayName().toLowerCase().indexOf(".zip")>-1){
			final StorageSearch2Fragment.UnzipDialog  dlg = new  StorageSearch2Fragment.UnzipDialog(activity);
			dlg.setTarget(items.get(pos).getParentPath(),items.get(pos).getDisplayName());
			// Not cancelable, so the back key does not close it. Only Cancel or the end of the
			// worker thread does.
			dlg.setCancelable(false);
			dlg.show();
		}
	}
	
	/**
	 * The Cancel button and the worker thread share the running flag. The extraction loops check
	 * it once per entry.
	 */
	public class UnzipDialog extends  Dialog {
		String dirPath ;
		String fileName ;
		TextView nameView=null;
		Button okButton = null;
		Button cancelButton = null;		
		ProgressBar progressBar=null;
		RelativeLayout passLayout=null;
		EditText passwordEdit=null;
		CheckBox mkdirCheck = null;
		String password ="";
		/**
		 * Set to true when the worker starts and to false by Cancel.
		 */
		boolean running = false;
		
		public void setTarget(String dir,String name){
			dirPath=dir;
			fileName=name;
		}
		public UnzipDialog(Context context) {
			super(context);
			password="";
		}
		/**
		 * Compares canonical paths. The separator is appended so that a target like "/a/bc" is not
		 * taken as inside "/a/b".
		 */
		private boolean isInsideFolder(File base, File target) throws IOException {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
		}
		 /**
		  * Uses zip4j. Returns false when cancelled, on a null header, on an entry that resolves
		  * outside the target folder, or on any exception or error.
		  */
		 public boolean extractEncrypted( String strDirPath, String strZipFile,String strPassword){
			 boolean bRet = true;
			// With an empty password, the progress maximum is left as it was.
			if (strPassword.length() > 0) {
				int iCount = FileNetUtils.countZipEntries(dirPath + File.separator + fileName,strPassword);
				progressBar.setMax(iCount);
			}
			String strZip =strDirPath +File.separator+ strZipFile;			
			String strPath = strDirPath ;
			// With the checkbox set, output goes into a subfolder named by
			// FileNetUtils.removeExtension. For example, if that gives "pics" for "pics.zip" in
			// "/d", output goes to "/d/pics/".
			if (mkdirCheck.isChecked() == true) {
				String fileNameWithoutExtension = FileNetUtils.removeExtension(strZipFile);
				strPath = strDirPath + File.separator + fileNameWithoutExtension;
			}
			// The trailing separator plus the one added per entry gives a doubled separator.
			// java.io.File collapses it when normalizing the path.
			if (strPath.endsWith(File.separator) == false) {
				strPath += File.separator;
			}
			File fpath = new File(strPath);
			if (fpath.isDirectory() != true) {
				fpath.mkdirs();
			}
			try {
				net.lingala.zip4j.model.FileHeader localFileHeader;
				net.lingala.zip4j.ZipFile zipFile = new net.lingala.zip4j.ZipFile(strZip);
				// Entry names are decoded as EUC-KR: set before isEncrypted, which reads them.
				zipFile.setCharset(Charset.forName("EUC-KR"));
				boolean encryptedPass  = zipFile.isEncrypted();
				// The password is applied only when zip4j reports the archive as encrypted.
				if (zipFile !=   null && encryptedPass ) {
					zipFile.setPassword(strPassword.toCharArray());
				}
				@SuppressWarnings("rawtypes")
				List fileHeaderList = zipFile.getFileHeaders();
				int iPos = 0;
				int iLen = fileHeaderList.size();
				while (iPos < iLen) {
					if (!running) {
						bRet = false;
						break;
					}
					// Set before the entry is written, so the bar shows how many entries were
					// finished.
					progressBar.setProgress(iPos);
					localFileHeader = (net.lingala.zip4j.model.FileHeader) fileHeaderList.get(iPos);
					if (localFileHeader == null) {
						bRet = false;						 
						break;
					}
					// File needs to be extracted
					File file = new File(strPath + File.separator + localFileHeader.getFileName());
					// The first entry that escapes the folder stops the whole extraction. Files
					// already written stay on disk.
					if (!isInsideFolder(fpath, file)) {
						bRet = false;
						break;
					}

					if (localFileHeader.isDirectory()) {
						// This is a directory
						file.mkdirs();
					} else {
					 

						File parentDir = file.getParentFile();
						if (!parentDir.exists()) {
							parentDir.mkdirs();
						}

						net.lingala.zip4j.io.inputstream.ZipInputStream inputStream = zipFile.getInputStream(localFileHeader);
						// Each entry is copied in 4 KB chunks. applyFileAttributes then copies the
						// header's attributes onto the new file.
						OutputStream outputStream = new FileOutputStream(file);
						byte[] readBuff = new byte[4096];					 
						int readLen = -1;
						while ((readLen = inputStream.read(readBuff)) != -1) {
							outputStream.write(readBuff, 0, readLen);
						}

						outputStream.close();
						inputStream.close();
						UnzipUtil.applyFileAttributes(localFileHeader, file);
					}
					iPos++;
				}
			}  catch (Throwable e) {
				bRet = false;			 
			}
	     return bRet;
	 }
	 /**
	  * Uses commons-compress. A first stream reads only the first entry's encryption bit; an
	  * encrypted archive returns false before anything is written.
	  */
	 public boolean  extractPlain(String strDirPath, String strZipFile) {
			String zipName = strDirPath +File.separator+ strZipFile;
			String strPath = strDirPath ;
			if (mkdirCheck.isChecked() == true) {
				String fileNameWithoutExtension = FileNetUtils.removeExtension(strZipFile);
				strPath = strDirPath + File.separator + fileNameWithoutExtension;
			}
			if (strPath.endsWith(File.separator) == false) {
				strPath += File.separator;
			}
	        File fpath = new File(strPath);	        
	        if (fpath.isDirectory() != true) {
	            fpath.mkdirs();
	        }
	        try {
				File cFile=new File(zipName);
				FileInputStream fileStream =new FileInputStream(cFile);
				ZipArchiveInputStream  zip = new ZipArchiveInputStream(fileStream);
				ZipArchiveEntry checkheader= zip.getNextZipEntry();
				boolean bEncrypt=checkheader.getGeneralPurposeBit().usesEncryption();
				if(bEncrypt){
					return false;
				}
	            byte[] buf=new byte[8192];
	            int ipos=0;
	            fileStream =new FileInputStream(cFile);
	            // A second stream starts over from the file start. It decodes names as EUC-KR and
	            // ignores the Unicode extra fields.
	            zip = new  ZipArchiveInputStream (fileStream,"EUC-KR",false);
	            while(true){
	            	ZipArchiveEntry entry = zip.getNextZipEntry();
		            if(entry==null){
		            	break;
		            }	            	
		            // ipos counts entries from 1. onCreate set the bar maximum from
		            // countZipEntries.
		            ipos++;
		            progressBar.setProgress(ipos);	            
		            // Checked after the progress update. Cancel therefore stops before the next
		            // entry, and the method returns false.
		            if (!running) {
		            	return false;
		            }
		            String name = entry.getName();
		            // The entry name is resolved against strPath. isInsideFolder then rejects
		            // names that resolve outside it.
		            File sub=new File(strPath, name);
		            if (!isInsideFolder(fpath, sub)) {
		            	zip.close();
		            	return false;
		            }
		            if (entry.isDirectory()) {
		            	sub.mkdirs();
		            } else {	            	
		            	// Parent folders are created here because an archive may list a file
		            	// without listing its folder first.
		            	sub.getParentFile().mkdirs();
		            	sub.createNewFile();		            				            	 
		            	BufferedOutputStream mbufferedoutput = new BufferedOutputStream (new FileOutputStream(sub));
	                    int n;
	                    // read returns -1 at the end of the current entry, not the end of the
	                    // archive.
	                    while ((n = zip.read(buf)) >= 0) {
	                    	mbufferedoutput.write(buf, 0, n);	   
	                    }	               
		            	mbufferedoutput.close();
		            }	            	
	            }
	            zip.close();
	            return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} 
	    }
		/**
		 * checkZipEncryption is used as a format code: 1 shows the password field, 0 counts
		 * entries, and any other value hides the controls. An IOException leaves the value at 0,
		 * so the archive is treated as plain.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setContentView(R.layout.unzip_layout);
			progressBar=(ProgressBar)findViewById(R.id.idUnzipprogress);			
			nameView=(TextView)findViewById(R.id.idUnzipname);
			nameView.setText(fileName );
			okButton=(Button)findViewById(R.id.idbtnUnzipOK);
			cancelButton=(Button)findViewById(R.id.idbtnUnzipCancel);
			passLayout=(RelativeLayout)findViewById(R.id.idPassLayout);
			passwordEdit=(EditText)findViewById(R.id.idUnzipPass);
			mkdirCheck = (CheckBox)findViewById(R.id.idChkMkdir);
			int zipFormat=0;
			try {
				zipFormat=FileNetUtils.checkZipEncryption(dirPath + File.separator + fileName);
			} catch (IOException e) {
				e.printStackTrace();			
			}
			int totalCount=0;
			if (zipFormat==1){
				passLayout.setVisibility(View.VISIBLE);
			}else if(zipFormat==0){
				totalCount=FileNetUtils.countZipEntries(dirPath + File.separator + fileName,"");
				passLayout.setVisibility(View.GONE);
			}else{
				passLayout.setVisibility(View.GONE);
				okButton.setVisibility(View.GONE);
				mkdirCheck.setVisibility(View.GONE);
				nameView.setText("지원하지 않은 압축형식 입니다.");
			}
			if(totalCount>0) progressBar.setMax(totalCount);
			// With a count, the label gets it in parentheses. For example, 12 entries adds "(12)".
			okButton.setText((totalCount > 0) ? "압축 풀기(" + totalCount + ")" : "압축 풀기");	
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The password is read on the UI thread before the worker starts, so the
					// worker uses only the field.
					password=passwordEdit.getText().toString();
					// Turned off so that a second tap cannot start another worker thread.
					okButton.setEnabled(false);
					Thread thread = new Thread(new Runnable() {						
					    @Override
					    public void run() {
					    	running = true;
					    	Message msg;
					    	// The worker checks the format again to choose between
					    	// extractEncrypted and extractPlain.
					    	int zipFormat=0;
							try {
								zipFormat=FileNetUtils.checkZipEncryption(dirPath + File.separator + fileName);
							} catch (IOException e) {
								e.printStackTrace();			
							}
							if (zipFormat==1){
								boolean bRet=extractEncrypted(dirPath,fileName,password);
								if (!bRet){
									msg = instance.messageHandler.obtainMessage();
									msg.what = 7005;
									instance.messageHandler.sendMessage(msg);
								}else{
									msg = instance.messageHandler.obtainMessage();
									msg.what = 7006;
									instance.messageHandler.sendMessage(msg);
								}
							}else if(zipFormat==0){
								boolean bRet=extractPlain(dirPath,fileName);
								if (!bRet){
									msg = instance.messageHandler.obtainMessage();
									msg.what = 7005;
									instance.messageHandler.sendMessage(msg);
								}else{
									msg = instance.messageHandler.obtainMessage();
									msg.what = 7006;
									instance.messageHandler.sendMessage(msg);
								}
							} else{
								msg = instance.messageHandler.obtainMessage();
								msg.what = 7006;
								instance.messageHandler.sendMessage(msg);
							}
													
							// Called from the worker thread once the result message has been
							// posted.
							UnzipDialog.this.dismiss();
					    }
					  });
					 thread.start();
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The worker stops before its next entry and then posts 7005. The dialog
					// closes at once.
					running=false;
					UnzipDialog.this.dismiss();
				}
			});
			setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface arg0) {					
				}
			});
		}
	}

	 /**
	  * The text is built on the UI thread through runOnUiThread.
	  */
	 public void updateUsage() {
		activity.runOnUiThread(usageUpdater);
	}
	/**
	 * Formats free and total space in GB for the storage that storageType selects: 1 for primary,
	 * anything else for external.
	 */
	Runnable usageUpdater = new Runnable() {
		public void run() {
			String strTotal="";
		
				if (storageType == 1 ) {
					long sLeftSize =StorageUtils.getPrimaryFreeSpace();
					strTotal="내부 : 남은용량 %s ( %s )";
					
					String strFree =StorageUtils.formatSizeWithUnit(sLeftSize,"GB");
				   sLeftSize=StorageUtils.getPrimaryTotalSpace();
					
					String sTotal=StorageUtils.formatSizeWithUnit(sLeftSize,"GB");
					strTotal=String.format(strTotal ,strFree,sTotal );
				}else{
					strTotal="외부SD : 남은용량 %s ( %s )";
					long  sLeftSize=StorageUtils.getFirstFreeSpace();
					
					String strFree =StorageUtils.formatSizeWithUnit(sLeftSize,"GB");
					sLeftSize=StorageUtils.getFirstTotalSpace();
					
					String sTotal=StorageUtils.formatSizeWithUnit(sLeftSize,"GB");
					strTotal=String.format(strTotal ,strFree,sTotal );
				}				
			}
		};
	/**
	 * Created in onCreateView on the UI thread, so its messages run there. Message 0 ends a load.
	 */
	public class FileListHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				// 읽기를 완료한 경우 화면을 갱신한다.
				setLoading(false);
				adapter.notifyDataSetChanged();
				// Clearing this lets navigateTo accept calls again.
				loading = false;
				// setLoading(true) turned the list off, and only this re-enables it.
				fileList.setEnabled(true);
				updateButtons();
			}
		}
	}		
	
	
	/**
	 * Create / re-create the view
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_storage_search, container, false);
		// Published so that dialogs and threads post to this view's handler.
		instance = this;
		activity = getActivity();		
		
		selectAllButton = (ImageButton)rootView.findViewById(R.id.idSilChk);
		unselectAllButton = (ImageButton)rootView.findViewById(R.id.idSilUnSel);
		runButton= (ImageButton)rootView.findViewById(R.id.idSilRun);
		renameButton = (ImageButton)rootView.findViewById(R.id.idSilRename);
		deleteButton = (ImageButton)rootView.findViewById(R.id.idSilDel);
		moreButton= (ImageButton)rootView.findViewById(R.id.idStorageMore);
		
		selectAllButton.setOnClickListener(clickListener);
		unselectAllButton.setOnClickListener(clickListener);
		runButton.setOnClickListener(clickListener);
		renameButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		// Locks the activity to portrait while this view is shown.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		/* intialize the view */

		fileList = (ListView)rootView.findViewById(R.id.idFileList);
		emptyMessageView = (TextView)rootView.findViewById(R.id.idStorageMsg);
		// The list shows emptyMessageView whenever the adapter has no rows.
		fileList.setEmptyView(emptyMessageView);
		emptyMessageView.setVisibility(View.VISIBLE);
		
		progressBar = (ProgressBar)rootView.findViewById(R.id.idStorage_progress);
		progressBar.setIndeterminate(false);
		progressBar.setMax(100);
		progressBar.setProgress(80);

		listHandler = new FileListHandler();
			
		setLoading(false);
		// A new list per view. The adapter gets it here, so items must not be replaced later.
		items=new ArrayList<>();
		adapter=new FileListAdapter2(NetFileApp.appContext,items);
		adapter.setListener(this);
		// updateButtons reads this mode to choose which buttons are enabled.
		adapter.setMode(1);
		fileList.setAdapter(adapter);
			
		// The first load starts at the saved storage folder.
		navigateTo(NetFileApp.savePath);
		//storage folder 관찰 리스너 등록
		fileWatcher=new FolderObserver(NetFileApp.savePath);
		fileWatcher.startWatching();
		
		// Runs before the load finishes, so items is still empty and select-all starts disabled.
		updateButtons();
         
         return rootView;		 
	}
	FolderObserver fileWatcher;
	@Override
	public void onItemCheck(int index) {
		items.get(index).toggleChecked();				 
		adapter.notifyDataSetChanged();
		updateButtons();
	}

	@Override
	public void onItemClick(int index) {
		String path;
		// Storage entries and folders open their path. ".." opens getParentPath(), which loadTask
		// fills with the parent folder, or with "" (the storage chooser) at a storage root. Plain
		// files are opened, and other types are ignored.
		if (items.get(index).getType() != FileType.TYPE_STORAGE) {
			if (items.get(index).getType() == FileType.TYPE_UP) {
				path = items.get(index).getParentPath();
			} else {
				if (items.get(index).getType() != FileType.TYPE_DIR) {
					if (items.get(index).getType() == FileType.TYPE_FILE) {
						openFile(index);
					}
					return;
				}
				path = items.get(index).getPath();
			}
		} else {
			path = items.get(index).getPath();
		}
		navigateTo(path);
	}
	
	@Override
	public void onResume() {
		adapter.notifyDataSetChanged();
		super.onResume();
	} 

	/* file listing task  */
	 Runnable loadTask = new Runnable()
	{

		// Runs on the UI thread through navigateTo. It empties the list at once and then reads the
		// folder on a separate thread.
		public void run()
		{
			// 먼져 기존 파일 목록을 지운다.
			synchronized (items)
			{
				// Same monitor as the add in the 7007 case.
				items.clear();
			}
			adapter.notifyDataSetChanged();
			setLoading(true);

			// 별도의 쓰레드로 읽기 루틴을 수행한다.
			Thread thread = new Thread(new Runnable()
			{
				public void run()
				{
					// Reads currentPath once, so a later change of the field does not affect this
					// load.
					String directory = currentPath;
					File whence = new File(directory);
					// listFiles returns null when the folder cannot be read. That case is handled
					// below.
					File[] fileList = whence.listFiles();
					// The entries are gathered here and handed to the UI thread, which alone
					// changes the adapter's list.
					final List<FileEntry> found = new ArrayList<FileEntry>();
					// Runs on the listHandler thread, which is the UI thread.
					final Runnable showFound = new Runnable()
					{
						public void run()
						{
							items.addAll(found);
						}
					};
					lock.lock();
					try
					{
						// 다른 쓰레드가 리스트를 업데이트 중이면 기다림
						while (loadState == 1 || loadState == 3 || loadState == 4)
						{
							// 누군가 리스트를 업데이트 중이면 기다림
							waiting = true;
							condition.await();
						}
						// 먼져 진입 차단
						loadState = 2;
						
						// At the chooser level, the primary storage entry is always added, and the
						// external entry is added only when getStorageCount is above 0.
						if(currentPath ==""){							
							String strPath =StorageUtils.getPrimaryPath();
							found.add(new FileEntry("", "내장 저장공간",strPath, 0, FileType.TYPE_STORAGE, 0,false));
							int mount_count=StorageUtils.getStorageCount();
							if(mount_count>0){
								strPath =StorageUtils.getFirstExternalPath();
								found.add(new FileEntry("", "외부 저장공간(SD)",strPath, 0, FileType.TYPE_STORAGE, 0,false));										 
							}									
						}else{
							// ".." is added everywhere except in NetFileApp.savePath. At a
							// storage root it points to "", and elsewhere to the parent
							// folder.
							if (currentPath.equals(NetFileApp.savePath) == false)
							{
								if((currentPath.equals(StorageUtils.getPrimaryPath())==true)
										||(currentPath.equals(StorageUtils.getFirstExternalPath())==true)){
									found.add(new FileEntry("", "..",currentPath, 0, FileType.TYPE_UP, 0,false));
								}else{
									if (currentPath.equals(NetFileApp.savePath) == false)
									{											 
										found.add(new FileEntry(whence.getParent(), "..",currentPath, 0, FileType.TYPE_UP, 0,false));
									}	
								}
							}
						}
						// Even here the finally block still runs, resetting loadState and sending
						// another message 0.
						if (fileList == null)
						{
							// 접근 금지된 디렉토리 일경우 null pointer 가 반환 될수 있음
							listHandler.post(showFound);
							Message msg = Message.obtain(listHandler, 0);
							listHandler.sendMessage(msg);
							return;
						}

						// 파일 목록을 구한다.
						for (int index = 0; index < fileList.length; index++)
						{
							File next = fileList[index];
							int itemCount = 0;
							// 리스트에 추가한다.
							if (next.isDirectory() == true)
							{
								// number of items in directory...
								File[] files = next.listFiles();
								if (files != null)
								{
									itemCount = files.length;
								}
								found.add(new FileEntry(next.getParent(), next.getName(), next.getPath(), 0, FileType.TYPE_DIR, itemCount,next.canWrite()));

							}
							else
							{
								found.add(new FileEntry(next.getParent(), next.getName(), next.getPath(), next.length(), FileType.TYPE_FILE, 0,next.canWrite()));
							}
						}
						if (waiting == true)
						{
							waiting = false;
							condition.signal();
						}
						// Sorts by the type's sort order, then by name compared in upper case. For
						// example, "b.txt" and "A.txt" compare as "B.TXT" and "A.TXT", so "A.txt"
						// comes first.
						Comparator<FileEntry> comparator = new Comparator<FileEntry>()
						{
							@Override
							public int compare(FileEntry lhs, FileEntry rhs)
							{
								if (lhs.getType().getSortOrder() < rhs.getType().getSortOrder())
								{
									return -1;
								}
								else if (lhs.getType().getSortOrder() == rhs.getType().getSortOrder())
								{
									return lhs.getDisplayName().toUpperCase().compareTo(rhs.getDisplayName().toUpperCase());
								}
								else
								{
									return 1;
								}
							}
						};
						Collections.sort(found, comparator);
						// showFound is queued before any message 0 on the same handler, so the
						// entries are added before FileListHandler redraws.
						listHandler.post(showFound);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					finally
					{
						// 로딩 상태 초기화
						loadState = 0;
						// 기다리는 대기자가 있으면 깨우고 락을 푼다 (락을 쥔 채로 깨워야 함)
						releaseWaiter();
						lock.unlock();
						listHandler.sendEmptyMessage(0);
					}
					// 현재 화면을 갱신해야 하는게 아니므로 핸들러로 요청
					listHandler.sendEmptyMessage(0);
				}
			});
			thread.start();
		}
	};
	/**
	 * Must be called with lock held. Condition.signal on a ReentrantLock condition throws
	 * IllegalMonitorStateException otherwise.
	 */
	void releaseWaiter(){
		if (waiting == true)
		{
			waiting = false;
			condition.signal();
		}
	}
	// navigate to directory
	 public void navigateTo(String directory)
	{

		// Calls made while a load runs are dropped, not queued. The target folder is lost in that
		// case.
		if (StorageSearch2Fragment.loading == true)
		{
			return;
		}
		else
		{
			StorageSearch2Fragment.loading = true;
		}

		currentPath = directory;
		// The primary root is checked first and sets 1. Only a non-empty path under the external
		// root sets 2.
		if(currentPath.startsWith(StorageUtils.getPrimaryPath())){
			storageType=1;
		}else if(currentPath.startsWith(StorageUtils.getFirstExternalPath())){
			if(currentPath!="") storageType=2;
		}
		// The usage text is updated before the listing starts.
		updateUsage();
		activity.runOnUiThread(loadTask);
	}
	 
	 /**
	  * Shares the touch cancel and selectedIndex step with renameSelected, then asks for
	  * confirmation.
	  */
	 public  void confirmDelete() {
		 MotionEvent cancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				 MotionEvent.ACTION_CANCEL, 0, 0, 0);
		 fileList.dispatchTouchEvent(cancelEvent);

		 selectedIndex=findLastChecked();
		 
		StorageSearch2Fragment.DeleteDialog dlg = new StorageSearch2Fragment.DeleteDialog(activity);
		dlg.setMessage("선택한 파일을 삭제하시겠습니까?");
		dlg.show();		
		
	}
	 
	 /**
	  * The delete runs on the UI thread inside the OK click while it holds lock.
	  */
	 public class DeleteDialog extends Dialog {
			String message;
			TextView messageView = null;
			Button okButton = null;
			Button cancelButton = null;
			
			public void setMessage(String strMsg){
				message=strMsg;			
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
				messageView=(TextView)findViewById(R.id.idstrDelText);
				messageView.setText(message);
				okButton=(Button)findViewById(R.id.idbtnDelFile);
				cancelButton=(Button)findViewById(R.id.idbtnCancel);
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						
						//파일 지울때 다른곳 멈춰
						lock.lock();
						boolean bSuccess=true;
						boolean bDownloading = false;
						try
						{
							// 상태가 아닐때까지 기다림
							while ( loadState == 2 ||   loadState == 3 || loadState == 4)
							{
								// 누군가 리스트를 업데이트 중이면 기다림
								waiting = true;
								condition.await();
							}
							// 먼져 진입 차단
							loadState = 1;

							// Rows are removed later by the 7011 messages, not in this loop, so
							// the indexes stay valid while it runs.
							for(int i=items.size()-1;i>=0;i--){
								if (items.get(i).isChecked()){
									DownloadListFragment df = DownloadListFragment.instance;
									// With no download list, every checked plain file is deleted.
									// Checked folders are skipped in both branches.
									if(df==null){
										if (items.get(i).getType() == FileType.TYPE_FILE){											 
											bSuccess=StorageUtils.deleteFileAndScan(new File(items.get(i).getPath()));
											if(bSuccess){
												Message msg = instance.messageHandler.obtainMessage();
												msg.what = 7011;
												msg.obj = items.get( i);
												instance.messageHandler.sendMessage(msg);
											}else{
												// The first failed delete stops the loop. Files
												// deleted before it have already posted 7011.
												break;
											}
										}
									}else{
										// A file that the download list reports as downloading is
										// kept, and bDownloading records it.
										if ( df.isDownloading(items.get(i).getPath())){
											bDownloading = true;
										}else if (items.get(i).getType() == FileType.TYPE_FILE){
											bSuccess=StorageUtils.deleteFileAndScan(new File(items.get(i).getPath()));
											if(bSuccess){
												Message msg = instance.messageHandler.obtainMessage();
												msg.what = 7011;
												msg.obj = items.get( i);
												instance.messageHandler.sendMessage(msg);
												
											}else{
												break;
											}
										}
									}
								}
							}
							if(waiting){
								waiting = false;
								condition.signal();
							}
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						finally
						{
							loadState = 0;
							// 기다리는 대기자가 있으면 깨우고 락을 푼다 (락을 쥔 채로 깨워야 함)
							releaseWaiter();
							lock.unlock();
						}
						
						// Failure outranks a skipped download, which outranks success. For
						// example, one skipped download among deleted files shows the downloading
						// message.
						String notiText="";
						if (bSuccess == false){
							notiText = getString(R.string.toast_txt_delete_guide1); //삭제 실패
						}else{
							if (bDownloading == true){
								notiText = getString(R.string.toast_txt_delete_guide2); //선택한 다운로드 중입니다.
							}else{
								notiText =getString(R.string.toast_txt_delete_guide3); //삭제 성공
							}
						}
						NetFileApp.showToast(NetFileApp.appContext,notiText,Toast.LENGTH_LONG);
						DeleteDialog.this.dismiss();
					}
				});
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DeleteDialog.this.dismiss();
					}
				});
				// Every dismissal, including Cancel, posts 7012 to redraw the list.
				setOnDismissListener(new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface arg0) {
						
						Message msg = instance.messageHandler.obtainMessage();
						msg.what = 7012;				 
						instance.messageHandler.sendMessage(msg);		 
						
					}
				});
			}

		}
	 /**
	  * Fills the shared NetFileApp.comicInfo with the file's category, name, folder and size,
	  * then picks a viewer by category.
	  */
	 void  openFile(int pos){
			Intent target=new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets the intent start outside this task. The read grant lets the target app
			// open the Uri from getShareUri.
			target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
			target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			String fileName=items.get(pos).getPath();
			// A missing file shows a toast and reloads the folder, so its row disappears.
			if (FileNetUtils.fileExists(fileName)==false){
				NetFileApp.showToast(NetFileApp.appContext,getString(R.string.toast_txt_delete_guide4),Toast.LENGTH_SHORT);//해당 파일이 없습니다.
				navigateTo(currentPath);
				return;
			}
			// The category comes from the lowercased full path. It selects one of the branches
			// below.
			String fileType =FileNetUtils.getFileCategory(fileName.toLowerCase());

			if (NetFileApp.comicInfo==null) {
				NetFileApp.comicInfo = new ComicInfo();
			}
			NetFileApp.comicInfo.category =fileType;
			NetFileApp.comicInfo.baseName =items.get(pos).getDisplayName();
			NetFileApp.comicInfo.folderName =items.get(pos).getParentPath();
			NetFileApp.comicInfo.size =items.get(pos).getSize();
			if(fileType.equals("movie")){
				File file=new File(items.get(pos).getPath());			 
				// Takes the text after the last dot. A name with no dot gives the whole name,
				// because lastIndexOf returns -1 and adding 1 gives 0.
				String extension=file.getName().substring(file.getName().lastIndexOf(".")+1);
				String mimeType= MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				// With the external player setting on, the intent is sent directly with the
				// looked-up MIME type. If no app handles it, nothing happens.
				if (NetFileApp.useExternalPlayer) {
					target.setDataAndType(StorageUtils.getShareUri(items.get(pos).getPath()),mimeType);
					// The file goes to KMPlayer when it is installed, else to any app that plays it.
					Intent addon = NetFileApp.appContext.getPackageManager().getLaunchIntentForPackage("com.kmplayer");
					if (addon != null) target.setPackage("com.kmplayer");
					try
					{
						startActivity(target);
					}
					catch (ActivityNotFoundException e)
					{
					}
				}else{
					target.setDataAndType(StorageUtils.getShareUri(items.get(pos).getPath()),"video/*");
					startActivity(Intent.createChooser(target, "동영상 재생"));
				}
			}else if(fileType.equals("music")){
				Uri uri = StorageUtils.getShareUri(items.get(pos).getPath());
				target.setDataAndType(uri, "audio/*");
				try
				{
					startActivity(target);
				}
				catch (ActivityNotFoundException e)
				{
				}
				
			}else if(fileType.equals("zip")){
				showUnzipDialog(pos);
			}else if(fileType.equals("images")){				 
				// Images open in CommicActivity with request code 801, starting at the page index
				// stored in comicInfo.
				Intent intent=new Intent(NetFileApp.appContext,CommicActivity.class);
				intent.putExtra("CONTENT", items.get(pos).getPath());
				intent.putExtra("FILETYPE", fileType);
				intent.putExtra("READ_INDEX",NetFileApp.comicInfo.pageIndex );
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent,801);
				
			} else if (fileType.equals("text") && items.get(pos).getSize()<30*1024*1024) {
				Intent intent = new Intent(getContext(), TextviewActivity.class);
				intent.putExtra("CONTENT", items.get(pos).getPath());
				intent.putExtra("READ_INDEX",NetFileApp.comicInfo.pageIndex );
				intent.putExtra("READ_SIZE",NetFileApp.comicInfo.readSize);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if(fileType.equals("pdf")){
				
				Intent intent=new Intent(NetFileApp.appContext,PdfViewerActivity.class);
				intent.putExtra("CONTENT", items.get(pos).getPath());
				intent.putExtra("READ_INDEX",NetFileApp.comicInfo.pageIndex );
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);				
			} else
			{
				Uri uri = StorageUtils.getShareUri(items.get(pos).getPath());
				target.setDataAndType(uri, "application/*");
				try
				{
					startActivity(target);
				}
				catch (ActivityNotFoundException e)
				{
				}
			}
		}
	 /**
	  * Only index 0 is checked. It returns false where no ".." row exists, as in
	  * NetFileApp.savePath or the storage chooser.
	  */
	 public  boolean navigateUp(){
		boolean bUp = false;
		if(items.size()>0){
			if (items.get(0).getType() == FileType.TYPE_UP){
				bUp = true;
				navigateTo( items.get(0).getParentPath());
			}
		}
		return bUp;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent returnedIntent) {
		switch (requestCode) {
		// Request 400 deletes the document at the returned Uri through DocumentsContract. A
		// FileNotFoundException is only printed.
		case 400: // 로컬 파일 지우기...
			returnedIntent.getFlags();
			ContentResolver resolver = activity.getContentResolver();
			if (returnedIntent.getData() == null) break;
			Uri uri = returnedIntent.getData();
			try {
				DocumentsContract.deleteDocument(resolver, uri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			break;
		// Request 100 keeps access to the chosen folder tree. It is skipped when the picker was
		// cancelled or returned no intent.
		case 100: // 로컬 폴더 선언시....			
			if (returnedIntent == null || resultCode != Activity.RESULT_OK)
				break;
			Uri treeUri = returnedIntent.getData();
			ContentResolver cr = activity.getContentResolver();
			cr.takePersistableUriPermission(treeUri, 0);			
				break;
		}
	}

	/**
	 * Show or hide the loading progress
	 * 
	 * @param state
	 *            loading
	 */
	public  void setLoading(boolean state)
	{
		// Turning loading on disables the list, but turning it off does not re-enable it.
		// FileListHandler does that on message 0.
		if (state == true)
		{
			// show progress & hide text...
			fileList.setEnabled(false);
			progressBar.setVisibility(View.VISIBLE);
			emptyMessageView.setVisibility(View.GONE);
		}
		else
		{
			progressBar.setVisibility(View.GONE);
			emptyMessageView.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * Calls only the superclass, so this fragment adds no menu items.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {		 
		super.onCreateOptionsMenu(menu, inflater);
    }
	
	/**
	 * Written by the 7008 case right before sizeUpdater runs.
	 */
	DownloadItem updatedEntry;
	/**
	 * Skips while a load runs. Otherwise it claims state 3 and re-reads the length of the one row
	 * whose display name equals updatedEntry's file name.
	 */
	Runnable sizeUpdater = new Runnable() {
		@Override
		public void run() {            
			if(loading) return;
			if (loading) return;
			lock.lock();
			try {
				// 상태가 아닐때까지 기다림
				while (loadState == 1 || loadState == 2 || loadState == 4) {
					// 누군가 리스트를 업데이트 중이면 기다림
					waiting = true;
					condition.await();
				}
				loadState=3;
				for (int i = items.size() - 1; i >= 0; i--) {
					String fileName = items.get(i).getPath();
					File file = new File(fileName);
					if (items.get(i).getDisplayName().equals(updatedEntry.getFileName())) {
						items.get(i).setSize(file.length());
						break;
					}
				}
				if(waiting){
					waiting = false;
					condition.signal();
				}
				
				
			} catch (InterruptedException e) {				 
				e.printStackTrace();
			} finally {
				loadState = 0;
				releaseWaiter();
				lock.unlock();
			}
			// Redraws only while the fragment is at least STARTED.
			if ( getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Re-reads every row's length from disk under state 3. Returns at once while a load runs.
	 */
	public  void refreshSizes() {
		if(loading) return;
		lock.lock();
		try {
			// 상태가 아닐때까지 기다림
			while (loadState == 1 || loadState == 2 || loadState == 4) {
				// 누군가 리스트를 업데이트 중이면 기다림
				waiting = true;
				condition.await();
			}
			loadState=3;
			for (int i = items.size() - 1; i >= 0; i--) {
				String fileName = items.get(i).getPath();
				File file = new File(fileName);
				items.get(i).setSize(file.length());
			}
			if(waiting){
				waiting = false;
				condition.signal();
			}
		} catch (InterruptedException e) {				 
			e.printStackTrace();
		} finally {
			loadState = 0;
			releaseWaiter();
			lock.unlock();
		}
		adapter.notifyDataSetChanged();
	}
	
}
