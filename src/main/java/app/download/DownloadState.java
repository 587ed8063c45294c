/*
 * The states a download item goes through: waiting in the queue, requesting, transfer, done,
 * paused or stopped, or one of many error and block states. Only some constants carry a note; the
 * rest are named for the failure they mark.
 */
package app.download;

//다운로드 항목 상태 (표시 문구는 DownloadItem.getStatusLabel)
public enum DownloadState {
    DOWN_READY,                 //대기중
    DOWN_READY_ING,             //요청중
    DOWN_START,                 //전송대기
    DOWN_ING,                   //다운로드중
    DOWN_SUCCESS,               //완료
    DOWN_SERVER_ERROR,          //서버오류
    DOWN_ERROR,
    DOWN_DELETE_ERROR,
    DOWN_WRITE_ERROR,
    DOWN_FILESIZE_ERROR,
    DOWN_MYFOLDER_LOGIN_ERROR,
    DOWN_ID_ERROR,
    DOWN_PERMISSION,
    DOWN_STOP,
    DOWN_PAUSE,
    DOWN_ERROR_STORAGEFREE,
    DOWN_COIN_ERROR,
    DOWN_DOWNDATE_ERROR,
    DOWN_DOWNCNT_ERROR,
    DOWN_BLOCK,                 //계정차단
    DOWN_BLOCK_CP,              //저작권차단
    DOWN_BLOCK_ADULT,           //유해물차단
    DOWN_UNKNOWN_ERROR,
    DOWN_ERROR1,
    DOWN_ERROR2,
    DOWN_ERROR3,
    DOWN_ERROR4,
    DOWN_ERROR5,
    DOWN_ERROR6,
    DOWN_ERROR7,
    DOWN_ERROR8,
    DOWN_ERROR9,
    DOWN_EXPIRE_ERROR,
    DOWN_ETC,
    DOWN_SOCK_ERROR,            //SOCK오류
    DOWN_SOCK_CREAT_ERROE       //소켓생성오류
}
