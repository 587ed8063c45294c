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
    boolean expanded;	//폴더가 열렸나, 닫혔나
    FileType type;
    int childCount;		//폴더일경우 하위 항목 수
    boolean visible = true;
    boolean shared = false;

    Bitmap thumbnail = null;
    long cacheTime = 0;
    /**
     * Starts false, and no method in this class changes it.
     */
    boolean selected = false;


    /**
     * Every entry starts collapsed, visible and unselected, with no thumbnail and a cache time of
     * 0, whatever its type.
     */
    public FileEntry(String parentPath, String strdisplayName, String strpath, long longsize, FileType filetype, int intchildcount, boolean intsharechk) {
        this.parentPath = parentPath;
        this.displayName = strdisplayName;
        this.path = strpath;
        this.size = longsize;
        this.expanded = false;
        this.type = filetype;
        this.childCount = intchildcount;
        this.shared=intsharechk;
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


    public void toggleExpanded() {
        this.expanded = !this.expanded;
    }

    //get 메서드들
    public boolean isExpanded() { return this.expanded; }
    public String getDisplayName() { return this.displayName; }
    public String getPath() { return this.path; }
    public String getParentPath() { return this.parentPath; }
    public long getSize() { return this.size; }
    public int getChildCount() { return this.childCount; }
    public FileType getType() { return this.type; }


//set 메서드들
    public void setExpanded(boolean expand) { this.expanded = expand; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public void setPath(String path) { this.path = path; }
    public void setSize(long size) { this.size = size; }


}
