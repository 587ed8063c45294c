/*
 * Keeps the state of one file download: who requested it, where it is saved, its DownloadState,
 * its retry count and its byte counts. One constructor takes a download URL and leaves typeCode
 * "0" and totalSize 0. The other takes a size string, sets typeCode "1" and parses the size.
 * Progress is savedBytes, already on disk, plus sessionBytes, received in the current session.
 * refreshProgress and resolveUniqueName read the file at saveDir/fileName to set savedBytes, and
 * updateProgressPercent and getProgressText turn the sum into a percent and a label.
 */
package app.download;

import android.os.Environment;

import app.util.StorageUtils;
import download.TypeCode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

//데이터 클레스

public class DownloadItem {
    String sessionKey = "";		//다운로드 세션 구분자

    boolean selected;
    /**
     * Fields that no constructor sets start as empty strings. statusText is shown in place of a
     * fixed label for server and socket errors.
     */
    String userId,physicalName,downloadUrl = "",sourceTag = "",sourceUrl = "",category = "",statusText = "",dateFormat = "",checkUrl = "";
    TypeCode fileKind;
    String saveDir = "", fileName = "", serverToken = "0";
    String typeCode = "0";
    /**
     * Stays 0 under the URL constructor until setTotalSize is called. The percent calculations
     * divide by it, so it must be nonzero before updateProgressPercent runs, or before
     * refreshProgress runs on an existing file.
     */
    long totalSize=0;
    public int progressPercent;
    /**
     * workerIndex starts at -1. duplicateCount is the last suffix number tried by resolveUniqueName
     * and is never reset.
     */
    int retryCount,workerIndex = -1, duplicateCount=0;
    /**
     * sessionBytes is what has arrived in the current session, and getTransferredBytes adds it to
     * savedBytes. speedBytes is only stored and read back.
     */
    public long savedBytes,sessionBytes,speedBytes;
    DownloadState state;
    ItemType itemKind;
    /**
     * Name being tried by resolveUniqueName. Once set, it persists between calls.
     */
    String candidateName ="";

    /**
     * URL constructor: typeCode stays "0", so getProgressText gives an empty label for items built
     * here. new_dateformat must not be null, since equals is called on it.
     */
    public DownloadItem(String user_id, String phy_file_name, String download_url, String filename, String savedir, String new_dateformat, String server_token, TypeCode fileKind, ItemType item_kind, String sesson_key) {
        this.userId =user_id;					//userid
        this.physicalName =phy_file_name;		//phy_file_name
        this.downloadUrl =download_url;
        this.fileName =toLocalName(filename);				//filename
        this.fileKind=fileKind;
        this.selected =true;					//다운로드시작시는 무조건 true로
        this.serverToken =server_token;				//다운서버TOKEN값
        retryCount=0;							//재시도 횟수
        state=DownloadState.DOWN_READY;			//다운전  대기상태로
        itemKind=item_kind;
        this.sessionKey=sesson_key;				//다운로드 세션키

        // An empty savedir falls back to a folder under external storage, created if needed. A
        // null savedir is stored as null, because "".equals(null) is false.
        if(!"".equals(savedir)) {
            this.saveDir =savedir;
        }else{
            this.saveDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/FileboxM";
            StorageUtils.ensureDirectory(this.saveDir);
        }

        // An empty date string is replaced by today's date in yyyy/MM/dd form.
        if(new_dateformat.equals("")) {
            SimpleDateFormat date_format = new SimpleDateFormat("yyyy/MM/dd", Locale.KOREA);                                          //format형성
            this.dateFormat=date_format.format(new Date());
        }else{
            this.dateFormat=new_dateformat;
        }
        this.checkUrl="https://files.example/downapp/chkurl.jsp?phy_file_name="+ phy_file_name +"&user_id="+ user_id;
    }

    /**
     * Sized constructor: typeCode "1" is what lets getProgressText show byte counts. total_size
     * must be a decimal long, or Long.parseLong throws NumberFormatException. downloadUrl and
     * checkUrl stay empty here.
     */
    public DownloadItem(String user_id, String phy_file_name, String filename,String total_size, String source_tag, String source_url, String category, String savedir, String new_dateformat, String server_token, TypeCode fileKind, ItemType item_kind, String sesson_key) {
        this.typeCode ="1";
        this.userId =user_id;					//userid
        this.physicalName =phy_file_name;		//phy_file_name
        this.sourceTag =source_tag;
        this.sourceUrl =source_url;
        this.category =category;			//category
        totalSize = Long.parseLong(total_size);	//전체크기
        this.fileName =toLocalName(filename);				//filename
        this.fileKind=fileKind;
        this.selected =true;					//다운로드시작시는 무조건 true로
        this.serverToken =server_token;				//다운서버TOKEN값
        retryCount=0;							//재시도 횟수
        state=DownloadState.DOWN_READY;			//다운전  대기상태로
        itemKind=item_kind;
        this.sessionKey=sesson_key;				//다운로드 세션키

        if(!"".equals(savedir)) {
            this.saveDir =savedir;
        }else{
            this.saveDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/FileboxM";
            StorageUtils.ensureDirectory(this.saveDir);
        }

        if(new_dateformat.equals("")) {
            SimpleDateFormat date_format = new SimpleDateFormat("yyyy/MM/dd", Locale.KOREA);                                          //format형성
            this.dateFormat=date_format.format(new Date());
        }else{
            this.dateFormat=new_dateformat;
        }
    }


    public int getWorkerIndex(){ return workerIndex;}
    public long getSavedBytes(){ return savedBytes;}
    public long getSessionBytes(){ return sessionBytes;}
    public long getSpeedBytes(){ return speedBytes;}
    public TypeCode getFileKind(){ return fileKind;}

    public String getSourceUrl() {
        return sourceUrl;
    }
    public String getSourceTag() {
        return sourceTag;
    }
    public String getDownloadUrl() {
        return downloadUrl;
    }
    public boolean isSelected() { return selected;}
    /**
     * Bytes already on disk plus bytes received in this session; for example, 300 saved and 200
     * new give 500.
     */
    public long getTransferredBytes() {return sessionBytes + savedBytes;}
    public long getTotalSize() {return totalSize;}
    public String getCategory() {return category;}
    public String getTypeCode() {return typeCode;}


    public DownloadState getState() {
        return state;
    }
    public int getRetryCount() {
      return retryCount;
    }


    /**
     * DOWN_ING shows getProgressText, and the server and socket error states show statusText. The
     * other listed states get fixed labels, with DOWN_STOP and DOWN_PAUSE sharing one. Any state
     * not listed yields an empty string.
     */
    public String getStatusLabel() {

        String temp = "";
        switch(state)
        {
            case DOWN_READY: temp = "대기중"; break;				//다운로드 대기중
            case DOWN_READY_ING: temp = "요청중"; break;            //전송요청
            case DOWN_START: temp = "전송대기"; break;              //전송시작단계
            case DOWN_ING: temp = getProgressText(); break;				//다운로드중
            case DOWN_SUCCESS: temp = "완료"; break;				//다운로드완료
            case DOWN_SERVER_ERROR: temp = getStatusText(); break; 		//서버오류
            case DOWN_ERROR: temp = "오류"; break;
            case DOWN_DELETE_ERROR: temp = "삭제된파일";break;
            case DOWN_WRITE_ERROR: temp = "파일생성권한";break;
            case DOWN_FILESIZE_ERROR: temp = "사이즈불일치"; break;
            case DOWN_MYFOLDER_LOGIN_ERROR: temp = "중복로그인or타임아웃";break;
            case DOWN_ID_ERROR: temp = "ID 불일치"; break;
            case DOWN_PERMISSION: temp = "결재오류"; break;
            case DOWN_STOP: temp = "중지"; break;
            case DOWN_PAUSE: temp = "중지"; break;
            case DOWN_ERROR_STORAGEFREE: temp = "저장공간부족"; break;
            case DOWN_COIN_ERROR: temp = "코인부족"; break;
            case DOWN_DOWNDATE_ERROR: temp = "다운기간초과"; break;
            case DOWN_DOWNCNT_ERROR: temp = "다운횟수초과"; break;
            case DOWN_BLOCK : temp = "차단"; break; 					//계정차단
            case DOWN_BLOCK_CP: temp = "저작권차단";break;				//저작권차단
            case DOWN_BLOCK_ADULT: temp = "유해물차단";break;			//유해물차단
            case DOWN_UNKNOWN_ERROR: temp = "조회오류"; break;
            case DOWN_ERROR1: temp = "오류1"; break;
            case DOWN_ERROR2: temp = "오류2"; break;
            case DOWN_ERROR3: temp = "오류3"; break;
            case DOWN_ERROR4: temp = "오류4"; break;
            case DOWN_ERROR5: temp = "오류5"; break;
            case DOWN_ERROR6: temp = "오류6"; break;
            case DOWN_ERROR7: temp = "오류7"; break;
            case DOWN_ERROR8: temp = "오류8"; break;
            case DOWN_ERROR9: temp = "오류9"; break;
            case DOWN_EXPIRE_ERROR: temp = "정액제만료"; break;
            case DOWN_ETC: temp = "기타"; break;
            case DOWN_SOCK_ERROR: temp = getStatusText(); break;        //SOCK오류
            case DOWN_SOCK_CREAT_ERROE: temp = getStatusText(); break;        //SOCK오류

            default: break;
        }

        return temp;
    }

    public int getProgressPercent() {
        //보여지는 텍스트 옆의 숫자
        return progressPercent;
    }

    public void setProgressPercent(int progressPercent) {
        this.progressPercent =  progressPercent;
    }

    //전송량 / 전체크기 표시 텍스트
    public String getProgressText() {
        // Byte counts are shown only for sized items. For other items the percent is reset to 0 as
        // a side effect. The shape is "(transferred)total".
        if(getTypeCode().equals("1") && getTotalSize() >=0) {
            return ("(" +  (StorageUtils.formatBytesShort(getTransferredBytes()) ) +")" +( StorageUtils.formatBytesShort(getTotalSize())) );
        }else{
            setProgressPercent(0);
            return ("");
        }
    }

    public String getServerToken() {
        return serverToken;
    }

    public ItemType getItemKind() {
        return itemKind;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPhysicalName() {
      return physicalName;
    }

    public String getSessionKey() {
        return sessionKey;
    }
    public String getStatusText() {
        return statusText;
    }
    public String getSaveDir() {
        return saveDir;
    }
    public   String getCheckUrl() {return checkUrl;}
    public String getUserId() {
      return userId;
    }


    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public void toggleSelected() {
        this.selected = !this.selected;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * savedBytes becomes the current length of saveDir/fileName and sessionBytes is cleared, so
     * getTransferredBytes then equals the on-disk size. For example, 512 bytes with totalSize 2048
     * gives 51200 / 2048 = 25 percent. A missing file sets the percent to 0 but leaves savedBytes
     * unchanged.
     */
    public void refreshProgress() {
        long saved = 0;
        File file = new File(saveDir +"/"+fileName);	//파일의 실제 크기구해옴
        if(!file.exists()){
            this.progressPercent = 0;
        }else {
            saved = file.length();
            this.savedBytes = saved;
            this.progressPercent = (int) ((saved * 100) / totalSize); //새로운 퍼센트 셋팅함
        }
        this.sessionBytes = 0;
        return ;
    }

    public void setFileName(String fileName) {
        this.fileName= toLocalName(fileName);
    }

    //저장 폴더 안의 파일 이름만 남김
    private static String toLocalName(String name) {
        if (name == null) return null;
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (base.equals(".") || base.equals("..")) {
            base = "_" + base;
        }
        return base;
    }
    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
    public void setWorkerIndex(int workerIndex) {
        this.workerIndex = workerIndex;
    }


    public void setSavedBytes(long savedBytes) {
        this.savedBytes = savedBytes;
    }
    public void setSessionBytes(long sessionBytes) {
        this.sessionBytes = sessionBytes;
    }
    public void setSpeedBytes(long speedBytes) {
        this.speedBytes = speedBytes;
    }


    /**
     * Saved 300 plus session 200 over totalSize 1000 gives 50000 / 1000 = 50. The multiplication
     * happens in long, before the int cast.
     */
    public void updateProgressPercent() {
        setProgressPercent((int) ((getTransferredBytes()*100) / getTotalSize()));
    }


    public void setState(DownloadState state) {
        this.state = state;
    }
    public void resetRetryCount() {
      retryCount = 0;
    }

    public void incrementRetryCount() {
        retryCount++;
    }


    /**
     * If the candidate file is absent, it is taken with savedBytes 0. If it exists and is no
     * larger than totalSize, it is taken and its length becomes savedBytes, so the download
     * resumes. If it is larger, a suffixed name is built from fileName, which stays unchanged
     * until a candidate is accepted, so suffixes never stack. For example, with totalSize 100 and
     * an existing 150-byte file, duplicateCount goes to 1 and the "(1)" name is checked; a 40-byte
     * file there is reused with savedBytes 40.
     */
    void resolveUniqueName() {
        if (candidateName == "") candidateName = fileName;
        long length;										//파일 크기
        File file = new File(saveDir + "/" + candidateName);	//파일 정보 가져오기
        if (!file.exists()) {
            fileName = candidateName;						//파일이없으면 이름을 붙여준다
            setSavedBytes(0);								//저장된 바이트수를 0으로
        } else {											//파일이 있으면
            length = file.length();							//파일크기를 가져옴
            if (totalSize < length) {								//파일이 전체크기보다 크면
                duplicateCount++;							//같은 파일명의 파일이 여러개일때 구분
                candidateName = StorageUtils.stripExtension(fileName) + "(" + duplicateCount + ")." +StorageUtils.getFileExtension(fileName);
                resolveUniqueName();								//다시 한번 파일 체크 해본다
            } else {
                fileName = candidateName;						//기존 파일 이름을 그대로 쓴다
                setSavedBytes(length);							//기존 파일 크기를 저장된 바이트수로
            }
        }
    }
}
