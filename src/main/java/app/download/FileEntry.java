package app.download;

import android.graphics.Bitmap;

import com.belneTra.NetFileApp;

/**
 * One row in the file list: a file, a folder or a storage root.
 */
public class FileEntry {
    String parentPath;	//상위 폴더 전체 경로
    String displayName;
    String path;			//전체 파일 패스
    long size;			//파일 크기
    boolean checked;	//목록에서 선택(체크)되었나
    FileType type;
    int childCount;		//폴더일경우 하위 항목 수
    boolean visible = true;
    boolean writable = false;

    Bitmap thumbnail = null;
    long cacheTime = 0;
    /**
     * Starts false, and no method in this class changes it.
     */
    boolean selected = false;


    /**
     * Every entry starts unchecked, visible and unselected, with no thumbnail and a cache time of
     * 0, whatever its type.
     */
    public FileEntry(String parentPath, String strdisplayName, String strpath, long longsize, FileType filetype, int intchildcount, boolean writable) {
        this.parentPath = parentPath;
        this.displayName = strdisplayName;
        this.path = strpath;
        this.size = longsize;
        this.checked = false;
        this.type = filetype;
        this.childCount = intchildcount;
        this.writable=writable;
        visible = true;

        //thumbnail부분
        if(type == FileType.TYPE_FILE){
            if(NetFileApp.loadThumbnails){

            } else {
            }
        }

        thumbnail = null;
        cacheTime = 0;
    }


    public void toggleChecked() {
        this.checked = !this.checked;
    }

    //get 메서드들
    public boolean isChecked() { return this.checked; }
    public String getDisplayName() { return this.displayName; }
    public String getPath() { return this.path; }
    public String getParentPath() { return this.parentPath; }
    public long getSize() { return this.size; }
    public int getChildCount() { return this.childCount; }
    public FileType getType() { return this.type; }


//set 메서드들
    public void setChecked(boolean checked) { this.checked = checked; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public void setPath(String path) { this.path = path; }
    public void setSize(long size) { this.size = size; }


}
