/*
 * Each entry kind carries a fixed rank, from 0 for the up entry to 3 for files.
 */
package app.download;

//파일 목록 항목 종류. 정렬은 getSortOrder 순서: ".." 가 맨 위, 폴더가 파일보다 먼저
public enum FileType {
    TYPE_UP(0),         //상위 폴더 ".."
    TYPE_STORAGE(1),    //저장소 루트
    TYPE_DIR(2),        //폴더
    TYPE_FILE(3);       //파일

    private final int sortOrder;

    FileType(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return sortOrder;
    }
}
