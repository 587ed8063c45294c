/*
 * Fetches paged listings (groups and lists, friend folders, folder contents) and single file
 * details from the file server over a plain socket, then posts the results to UI handlers as
 * Android Messages. A caller picks a job with one of the request methods. Those methods only take
 * effect while state is 0, and they store the names and cursors the job needs. run() polls state
 * every 500 ms, calls the matching send method on this thread, and then resets state to 0. Each
 * fetch opens its own connection, repeats the same login handshake, then loops over page requests,
 * moving the cursor fields to the last record received. The fetch writes resultCode and
 * hasMorePage, which become arg1 and arg2 of the posted Message.
 */
package netfile.client;

import android.os.Message;
import android.util.Log;

import com.belneTra.FriendTabActivity;
import com.belneTra.MyfolderActivity;
import com.belneTra.NetFileApp;

import app.download.ItemType;
import app.filelist.FileDetail;
import app.filelist.PacketBuffers;
import app.filelist.SessionInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

public class FileListThread extends Thread {
    /**
     * Cleared by stopRunning(); run() leaves its loop once this or active is false.
     */
    public boolean running;
    String userId;
    /**
     * Set true when run() starts and set false when a fetch catches an IOException, which also
     * ends the run() loop, so one network error stops the worker.
     */
    boolean active = false;
    /**
     * Key handed to sendFileDetail when run() sees state 2001.
     */
    private String list_index = "";
    /**
     * Parsed as an int by getGroupList, where only the value 1 together with an empty listName
     * enables the group phase; requestFolderList and requestFriendList set it to an empty string.
     */
    private String listType = "1";
    private String listIndex = "";
    /**
     * In getGroupList this is the list cursor and is overwritten with the last list key received;
     * in the folder and friend fetches it is sent as the first request field.
     */
    private String listName = "";
    private String folderId = "";
    /**
     * Continuation key for folder pages: fetches replace it with the key of the last record
     * received, and getFolderList_all clears it once the server reports no more folders.
     */
    private String folderCursor = "";
    /**
     * Continuation key for file pages, replaced with the last file record's key after each page.
     */
    private String fileCursor = "";
    /**
     * Sent as arg1: 0 while a page still belongs to the first phase (groups or folders), 1 once
     * the second phase (lists or files) was reached or a folder-list login was refused.
     */
    int resultCode = 0;
    /**
     * Sent as arg2: 1 when the server reported that more records remain; the send methods force it
     * to 0 when the result is empty.
     */
    int hasMorePage = 0;
    ArrayList folderList = null;
    /**
     * 0 means idle. Request methods only write a code while it is 0, so a request made while a job
     * runs is dropped, not queued.
     */
    int state = 0;
    private String loginId;

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public FileListThread(String loginId) {
        this.loginId = loginId;
    }

    /**
     * Used by run() to return to idle after a job, which lets the next request method take effect.
     */
    private void setStateCode(int state) {
        this.state = state;
    }

    /**
     * Starts a fresh group and list listing: it clears every cursor and result so getGroupList
     * begins from listIndex. A non-empty listName makes it skip the group phase and resume lists
     * after that key.
     */
    public void requestGroupList(String listIndex, String listType, String listName) {
        if (this.state == 0) {
            this.state = 2011;
            this.listType = listType;
            this.listIndex = listIndex;
            this.listName = listName;
            this.folderCursor = "";
            this.folderId = "";
            this.fileCursor = "";
            this.resultCode = 0;
            this.hasMorePage = 0;
        }
    }

    /**
     * Unlike requestFolderList, this keeps the stored cursors and resultCode, so the fetch resumes
     * where the last one stopped. If resultCode is still 1 from an earlier file phase, the folder
     * loop is skipped and only files are fetched.
     */
    public void requestFolderListRefresh() {
        if (this.state == 0) {
            this.state = 2032;
        }
    }

    /**
     * Sets up a first folder-content fetch from the given cursors; resetting resultCode to 0 lets
     * getFolderList_all run its folder loop before the file loop.
     */
    public void requestFolderList(String listName, String folderCursor, String folderId,
            String fileCursor) {
        if (this.state == 0) {
            this.state = 2031;
            this.listType = "";
            this.listIndex = "";
            this.listName = listName;
            this.folderCursor = folderCursor;
            this.folderId = folderId;
            this.fileCursor = fileCursor;
            this.resultCode = 0;
            this.hasMorePage = 0;
        }
    }

    /**
     * Same setup as requestFolderList but selects state 2021, which runs getFriendList with
     * folderCursor as the starting cursor for friend pages.
     */
    public void requestFriendList(String listName, String folderCursor, String folderId,
            String fileCursor) {
        if (this.state == 0) {
            this.state = 2021;
            this.listType = "";
            this.listIndex = "";
            this.listName = listName;
            this.folderCursor = folderCursor;
            this.folderId = folderId;
            this.fileCursor = fileCursor;
            this.resultCode = 0;
            this.hasMorePage = 0;
        }
    }

    /**
     * Reuses the cursors stored by the last friend fetch so the next page continues after its last
     * record; state 2022 posts with what 6504 instead of 6503.
     */
    public void requestFriendListMore() {
        if (this.state == 0) {
            this.state = 2022;
        }
    }

    /**
     * Keeps listIndex and listName as the last getGroupList left them, so the fetch continues from
     * those keys and posts what 6502.
     */
    public void requestGroupListMore() {
        if (this.state == 0) {
            this.state = 2012;
        }
    }

    public int getStateCode() {
        return this.state;
    }

    /**
     * Zeroes the whole buffer, then copies the first min(buffer.length, content.length()) bytes of
     * the default-charset encoding, so short values are zero-padded and long ones truncated.
     * Example: a 10-byte buffer given "1999" holds the four digit bytes followed by six zeros, and
     * a 4-byte buffer given "abcdef" holds "abcd".
     */
    private void fillBytes(byte[] buffer, String content) {
        int i;
        for (i = 0; i < buffer.length; i++) {
            buffer[i] = 0;
        }
        if (buffer.length > content.length()) {
            i = content.length();
        } else {
            i = buffer.length;
        }
        byte[] contentByte = content.getBytes();
        for (int k = 0; k < i; k++) {
            buffer[k] = contentByte[k];
        }
    }

    /**
     * Returns the payload's MS949 byte count as decimal text, the form nameBuf carries ahead of a
     * text payload; "S" gives "1". Returns null if encoding throws.
     */
    public String encodedLength(String str) {
        String result = null;
        try {
            result = Integer.toString(str.getBytes("MS949").length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches one screen of a folder's contents: first subfolders (header 9509), then files
     * (header 9510), each in pages of at most 100. It stops when the server says no more or when
     * NetFileApp.listViewCount records have been counted. Starting cursors are read from the
     * folderCursor and fileCursor fields, which advance as pages arrive. Example: with
     * listViewCount 250, folder requests ask for 100, 100 and so on; if folders end after 120, the
     * file phase asks for the remaining 130 as 100 then 30.
     */
    private ArrayList getFolderList_all(String listName, String folderCursor, String folderId,
            String fileCursor) {
        Log.e("FriendFileList", "getFolderList_all Call!");
        ArrayList list = new ArrayList();
        // Budget shared by both phases; each page subtracts the count the server reports in
        // records[1].
        int remaining = NetFileApp.listViewCount;
        DataOutputStream out = null;
        Socket socket;
        try {
            // Every fetch opens a new connection; its streams are closed in the finally block
            // below.
            socket = new Socket(NetFileApp.fileServerHost, 13000);
        } catch (IOException e) {
            // An unreachable network returns the empty list at once. Any other connect failure
            // leaves socket null; getInputStream then throws, and the outer catch returns the
            // still-empty list.
            if (e.getLocalizedMessage().startsWith("Network is unreachable")) {
                return list;
            }
            if (e.getLocalizedMessage().startsWith("connect failed: ENETUNREACH")) {
                return list;
            }
            socket = null;
        }
        try {
            PacketBuffers packet = new PacketBuffers();
            DataInputStream in = null;
            try {
                in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // login handshake
                userId = NetFileApp.loginId;
                // The user id is taken from NetFileApp.loginId. The session values go into their
                // fixed-size buffers, and nameBuf carries the payload's byte length, "1" for the
                // one-character payload "S".
                fillBytes(packet.header, "1999");
                fillBytes(packet.dataBuf, userId);
                fillBytes(packet.keyBuf, NetFileApp.loginSession.getKey());
                fillBytes(packet.timeBuf, NetFileApp.loginSession.getTime());
                fillBytes(packet.statusBuf, NetFileApp.loginSession.getStatus());
                fillBytes(packet.reservedBuf, NetFileApp.loginSession.getType());
                fillBytes(packet.checksumBuf, NetFileApp.loginSession.getChecksum());
                fillBytes(packet.nameBuf, encodedLength("S"));
                packet.writeFields(out);
                packet.writeText(out, "S");
                out.flush();
                // The reply's flag holds the status, and anything but "A" is handled as failure.
                // nameBuf holds the byte length of the text that follows, padded with spaces or
                // zero bytes that trim() removes; "12" plus padding gives 12.
                packet.readFields(in);
                String result = new String(packet.flag, 0, packet.flag.length);
                int size = Integer.parseInt(new String(packet.nameBuf, 0, packet.nameBuf.length).trim());
                byte[] data = new byte[size];
                int offset = 0;
                // read can return fewer bytes than asked, so the loop repeats until size bytes
                // arrive. At end of stream it stops, and the unread tail stays zero but is still
                // decoded.
                while (offset < size) {
                    int read = in.read(data, offset, size - offset);
                    if (read < 0) {
                        break;
                    }
                    offset += read;
                }
                String loginText = new String(data, 0, size, "MS949");
                // A refused login posts the server's text through sendErrorMessage and returns the
                // empty list with resultCode 1 and hasMorePage 0.
                if (!result.equals("A")) {
                    resultCode = 1;
                    hasMorePage = 0;
                    sendErrorMessage(loginText);
                    return list;
                }

                // folders first, then files
                String cursor = this.folderCursor;
                String more = "Y";
                // The resultCode check skips the folder loop when a refresh finds resultCode left
                // at 1 by an earlier fetch.
                while (more.equals("Y") && remaining > 0 && resultCode == 0) {
                    int count = remaining < 100 ? remaining : 100;
                    // Request fields are joined with a two-character separator in the order list
                    // name, folder id, page size, cursor.
                    String request = listName + "\u00bf\u00be" + folderId + "\u00bf\u00be" + count
                            + "\u00bf\u00be" + cursor;
                    fillBytes(packet.header, "9509");
                    fillBytes(packet.nameBuf, encodedLength(request));
                    packet.writeFields(out);
                    packet.writeText(out, request);
                    out.flush();
                    packet.readFields(in);
                    String replyCode = new String(packet.flag, 0, packet.flag.length);
                    int replySize = Integer.parseInt(new String(packet.nameBuf, 0, packet.nameBuf.length).trim());
                    byte[] reply = new byte[replySize];
                    offset = 0;
                    while (offset < replySize) {
                        int read = in.read(reply, offset, replySize - offset);
                        if (read < 0) {
                            break;
                        }
                        offset += read;
                    }
                    String replyText = new String(reply, 0, replySize, "MS949");
                    // records[0] is the continuation flag ("Y" continues), records[1] is the count
                    // the server reports for the page, and records[2] onward are the records, each
                    // split again on a second separator.
                    String[] records = replyText.split("\u00bf\u00be");
                    // An error reply posts its text and leaves only the folder loop; the file
                    // phase below still runs.
                    if (!replyCode.equals("A")) {
                        sendErrorMessage(replyText);
                        break;
                    }
                    // A reply without a count element ends the folder phase, and the file phase
                    // still follows.
                    if (1 >= records.length) {
                        break;
                    }
                    more = records[0];
                    remaining -= Integer.parseInt(records[1]);
                    for (int index = 2; index < records.length; index++) {
                        String[] fields = records[index].split("\u00bf\u00bd");
                        // Folder records need exactly four fields; fields[1] and fields[3] fill
                        // the item, and the other SessionInfo values are fixed.
                        if (4 == fields.length) {
                            list.add(new SessionInfo(fields[1], fields[3], "", "", "N", "N", "0", true, "",
                                    ItemType.TYPE_MYFOLDER, "", true, 0));
                        } else {
                            Log.d("ERROR THREAD", "getFolderList - token error (LIST_RECORD_DELIMITER) !");
                        }
                        // The last record's fields[3] becomes the next cursor, both locally and in
                        // folderCursor, so a later refresh resumes after it.
                        if (index == records.length - 1) {
                            cursor = this.folderCursor = fields[3];
                        }
                    }
                    if (more.equals("Y")) {
                        resultCode = 0;
                        hasMorePage = 1;
                    } else {
                        // Once folders run out, folderCursor is cleared so a later folder fetch
                        // starts from the first folder.
                        this.folderCursor = "";
                    }
                    Thread.sleep(500L);
                }

                // From here resultCode is 1, marking that the result reached the file phase; if
                // remaining is already 0 the loop does not run and hasMorePage stays 1.
                resultCode = 1;
                hasMorePage = 1;
                String fileKey = this.fileCursor;
                String moreFiles = "Y";
                while (moreFiles.equals("Y") && remaining > 0) {
                    // A listName of "0" skips files entirely and reports no further pages.
                    if (listName.equals("0")) {
                        resultCode = 1;
                        hasMorePage = 0;
                        break;
                    }
                    int count = remaining < 100 ? remaining : 100;
                    String request = listName + "\u00bf\u00be" + folderId + "\u00bf\u00be" + count
                            + "\u00bf\u00be" + fileKey;
                    fillBytes(packet.header, "9510");
                    fillBytes(packet.nameBuf, encodedLength(request));
                    packet.writeFields(out);
                    packet.writeText(out, request);
                    out.flush();
                    packet.readFields(in);
                    String replyCode = new String(packet.flag, 0, packet.flag.length);
                    int replySize = Integer.parseInt(new String(packet.nameBuf, 0, packet.nameBuf.length).trim());
                    byte[] reply = new byte[replySize];
                    offset = 0;
                    while (offset < replySize) {
                        int read = in.read(reply, offset, replySize - offset);
                        if (read < 0) {
                            break;
                        }
                        offset += read;
                    }
                    String replyText = new String(reply, 0, replySize, "MS949");
                    String[] records = replyText.split("\u00bf\u00be");
                    if (!replyCode.equals("A")) {
                        sendErrorMessage(replyText);
                        resultCode = 1;
                        hasMorePage = 0;
                        break;
                    }
                    // File replies need at least one record beyond the flag and the count;
                    // otherwise the listing ends with hasMorePage 0.
                    if (2 >= records.length) {
                        resultCode = 1;
                        hasMorePage = 0;
                        break;
                    }
                    moreFiles = records[0];
                    remaining -= Integer.parseInt(records[1]);
                    for (int index = 2; index < records.length; index++) {
                        // The limit of 11 keeps any further separators inside fields[10]. Records
                        // with a different field count are logged and skipped, and fields[0] and
                        // fields[9] are not used for the item.
                        String[] fields = records[index].split("\u00bf\u00bd", 11);
                        if (11 == fields.length) {
                            list.add(new SessionInfo(fields[1], fields[2], fields[3], fields[4], fields[5],
                                    fields[6], fields[7], fields[10], false, fields[8],
                                    ItemType.TYPE_MYFOLDER, "", 0));
                        } else {
                            Log.d("GETLIST", "friend filelist - token error (LIST_RECORD_DELIMITER) ! = ["
                                    + index + "]" + fields.length);
                        }
                        if (index == records.length - 1) {
                            // fields[2] of the last record is stored as the file cursor for the
                            // next page.
                            fileKey = this.fileCursor = fields[2];
                        }
                    }
                    resultCode = 1;
                    // hasMorePage follows the server's flag, which tells the receiver whether
                    // another page can be requested.
                    hasMorePage = moreFiles.equals("Y") ? 1 : 0;
                    Thread.sleep(500L);
                }
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
                // Marks the worker inactive, so run() leaves its loop after this job.
                this.active = false;
            } finally {
                // Runs on early returns too, so every exit from the handshake or paging closes
                // both streams.
                try {
                    out.close();
                    in.close();
                } catch (IOException ioexception2) {
                    ioexception2.printStackTrace();
                }
            }
        } catch (Exception e) {
            // the list gathered so far is returned
        }
        return list;
    }

    /**
     * Fetches with the stored cursors and posts what 6505 to FriendTabActivity's handler; run()
     * calls it for state 2030.
     */
    public void sendFolderList() {
        new ArrayList<>();
        ArrayList list = this.getFolderList_all(this.listName, this.folderCursor, this.folderId,
                this.fileCursor);
        if (list != null) {
            // An empty result forces hasMorePage to 0, whatever the fetch left, so the receiver
            // stops paging.
            if (list.size() == 0) {
                this.hasMorePage = 0;
            }
            // FriendTabActivity.instance must already exist; unlike the group senders, this method
            // does not wait for it.
            Message message = FriendTabActivity.instance.handler.obtainMessage();
            message.what = 6505;
            message.arg1 = this.resultCode;
            message.arg2 = this.hasMorePage;
            message.obj = list;
            FriendTabActivity.instance.handler.sendMessage(message);
        }
    }

    /**
     * Same fetch as sendFolderList but tagged what 6506, so the receiver can tell a refresh from a
     * first page.
     */
    public void sendFolderListRefresh() {
        new ArrayList<>();
        ArrayList list = this.getFolderList_all(this.listName, this.folderCursor, this.folderId,
                this.fileCursor);
        if (list != null) {
            if (list.size() == 0) {
                this.hasMorePage = 0;
            }
            Message message = FriendTabActivity.instance.handler.obtainMessage();
            message.what = 6506;
            message.arg1 = this.resultCode;
            message.arg2 = this.hasMorePage;
            message.obj = list;
            FriendTabActivity.instance.handler.sendMessage(message);
        }
    }

    /**
     * Same as sendFolderList, what 6505; run() picks it for state 2031, which requestFolderList
     * sets.
     */
    public void sendFolderListFirst() {
        new ArrayList<>();
        ArrayList list = this.getFolderList_all(this.listName, this.folderCursor, this.folderId,
                this.fileCursor);
        if (list != null) {
            if (list.size() == 0) {
                this.hasMorePage = 0;
            }
            Message message = FriendTabActivity.instance.handler.obtainMessage();
            message.what = 6505;
            message.arg1 = this.resultCode;
            message.arg2 = this.hasMorePage;
            message.obj = list;
            FriendTabActivity.instance.handler.sendMessage(message);
        }
    }

    /**
     * Fetches friend folders with header 9508 in fixed pages of 100, starting from folderCursor.
     * It stops when the server says "N", a page reports fewer than 100, or listViewCount records
     * were counted. resultCode stays 0 here. Example: with listViewCount 150, a first page
     * reporting 100 with "Y" leaves 50. A second page reporting 60 is short, so the loop ends with
     * hasMorePage 1.
     */
    private ArrayList getFriendList(String listName, String folderCursor, String folderId,
            String fileCursor) {
        ArrayList list = new ArrayList();
        int remaining = NetFileApp.listViewCount;
        DataOutputStream out = null;
        Socket socket;
        try {
            socket = new Socket(NetFileApp.fileServerHost, 13000);
        } catch (IOException e) {
            if (e.getLocalizedMessage().startsWith("Network is unreachable")) {
                return list;
            }
            if (e.getLocalizedMessage().startsWith("connect failed: ENETUNREACH")) {
                return list;
            }
            socket = null;
        }
        try {
            PacketBuffers packet = new PacketBuffers();
            DataInputStream in = null;
            try {
                in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // login handshake
                userId = NetFileApp.loginId;
                fillBytes(packet.header, "1999");
                fillBytes(packet.dataBuf, userId);
                fillBytes(packet.keyBuf, NetFileApp.loginSession.getKey());
                fillBytes(packet.timeBuf, NetFileApp.loginSession.getTime());
                fillBytes(packet.statusBuf, NetFileApp.loginSession.getStatus());
                fillBytes(packet.reservedBuf, NetFileApp.loginSession.getType());
                fillBytes(packet.checksumBuf, NetFileApp.loginSession.getChecksum());
                fillBytes(packet.nameBuf, encodedLength("S"));
                packet.writeFields(out);
                packet.writeText(out, "S");
                out.flush();
                packet.readFields(in);
                String result = new String(packet.flag, 0, packet.flag.length);
                int size = Integer.parseInt(new String(packet.nameBuf, 0, packet.nameBuf.length).trim());
                byte[] data = new byte[size];
                int offset = 0;
                while (offset < size) {
                    int read = in.read(data, offset, size - offset);
                    if (read < 0) {
                        break;
                    }
                    offset += read;
                }
                String loginText = new String(data, 0, size, "MS949");
                if (!result.equals("A")) {
                    sendErrorMessage(loginText);
                    return list;
                }

                String more = "Y";
                String cursor = folderCursor;
                while (more.equals("Y") && remaining > 0) {
                    // Unlike the folder fetch, the page size is always 100 and folderId is not
                    // sent.
                    String request = listName + "\u00bf\u00be" + "100" + "\u00bf\u00be" + cursor;
                    fillBytes(packet.header, "9508");
                    fillBytes(packet.nameBuf, encodedLength(request));
                    packet.writeFields(out);
                    packet.writeText(out, request);
                    out.flush();
                    packet.readFields(in);
                    String replyCode = new String(packet.flag, 0, packet.flag.length);
                    int replySize = Integer.parseInt(new String(packet.nameBuf, 0, packet.nameBuf.length).trim());
                    byte[] reply = new byte[replySize];
                    offset = 0;
                    while (offset < replySize) {
                        int read = in.read(reply, offset, replySize - offset);
                        if (read < 0) {
                            break;
                        }
                        offset += read;
                    }
                    String replyText = new String(reply, 0, replySize, "MS949");
                    String[] records = replyText.split("\u00bf\u00be");
                    if (!replyCode.equals("A")) {
                        sendErrorMessage(replyText);
                        break;
                    }
                    if (1 >= records.length) {
                        break;
                    }
                    more = records[0];
                    int received = Integer.parseInt(records[1]);
                    if (remaining > 0) {
                        remaining -= received;
                    }
                    for (int index = 2; index < records.length; index++) {
                        // The limit of 4 keeps extra separators inside fields[3]; fields[1],
                        // fields[3] and listName form the item.
                        String[] fields = records[index].split("\u00bf\u00bd", 4);
                        if (4 == fields.length) {
                            list.add(new SessionInfo(fields[1], fields[3], "", "", "N", "N", "0", true, "",
                                    ItemType.TYPE_MYFOLDER, listName, true, 0));
                        } else {
                            Log.d("ERROR THREAD", "getFolderList - token error (LIST_RECORD_DELIMITER) !");
                        }
                        if (index == records.length - 1) {
                            // fields[3] of the last record is kept in folderCursor, which
                            // requestFriendListMore continues from.
                            cursor = this.folderCursor = fields[3];
                        }
                    }
                    // The server's "N" ends the listing with hasMorePage 0; otherwise hasMorePage
                    // is 1.
                    if (more.equals("N")) {
                        resultCode = 0;
                        hasMorePage = 0;
                        break;
                    }
                    resultCode = 0;
                    hasMorePage = 1;
                    // a short page means nothing is left to fetch
                    if (received < 100) {
                        break;
                    }
                    Thread.sleep(500L);
                }
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
                this.active = false;
            } finally {
                try {
                    out.close();
                    in.close();
                } catch (IOException ioexception2) {
                    ioexception2.printStackTrace();
                }
            }
        } catch (Exception e) {
            // the list gathered so far is returned
        }
        return list;
    }

    /**
     * Posts the friend fetch result as what 6503; run() calls it for state 2020.
     */
    public void sendFriendList() {
        new ArrayList<>();
        ArrayList list = this.getFriendList(this.listName, this.folderCursor, this.folderId,
                this.fileCursor);
        if (list != null) {
            if (list.size() == 0) {
                this.hasMorePage = 0;
            }
            Message message = FriendTabActivity.instance.handler.obtainMessage();
            message.what = 6503;
            message.arg1 = this.resultCode;
            message.arg2 = this.hasMorePage;
            message.obj = list;
            FriendTabActivity.instance.handler.sendMessage(message);
        }
    }

    /**
     * Same as sendFriendList, what 6503; run() picks it for state 2021, which requestFriendList
     * sets.
     */
    public void sendFriendListFirst() {
        new ArrayList<>();
        ArrayList list = this.getFriendList(this.listName, this.folderCursor, this.folderId,
                this.fileCursor);
        if (list != null) {
            if (list.size() == 0) {
                this.hasMorePage = 0;
            }
            Message message = FriendTabActivity.instance.handler.obtainMessage();
            message.what = 6503;
            message.arg1 = this.resultCode;
            message.arg2 = this.hasMorePage;
            message.obj = list;
            FriendTabActivity.instance.handler.sendMessage(message);
        }
    }

    /**
     * Same fetch, posted as what 6504; run() picks it for state 2022, which requestFriendListMore
     * sets.
     */
    public void sendFriendListAll() {
        new ArrayList<>();
        ArrayList list = this.getFriendList(this.listName, this.folderCursor, this.folderId,
                this.fileCursor);
        if (list != null) {
            if (list.size() == 0) {
                this.hasMorePage = 0;
            }
            Message message = FriendTabActivity.instance.handler.obtainMessage();
            message.what = 6504;
            message.arg1 = this.resultCode;
            message.arg2 = this.hasMorePage;
            message.obj = list;
            FriendTabActivity.instance.handler.sendMessage(message);
        }
    }

    /**
     * Fetches one file's detail with header 1431, sending fileKey as the whole payload, and fills
     * a FileDetail from the reply. On a refused login, an error reply or any exception, the
     * FileDetail is returned as constructed.
     */
    private FileDetail getFileDetail(String fileKey) {
        FileDetail filedetail = new FileDetail();
        Socket socket;
        try {
            socket = new Socket(NetFileApp.fileServerHost, 13000);
        } catch (IOException e) {
            if (e.getLocalizedMessage().startsWith("Network is unreachable")) {
                return filedetail;
            }
            if (e.getLocalizedMessage().startsWith("connect failed: ENETUNREACH")) {
                return filedetail;
            }
            socket = null;
        }
        try {
            PacketBuffers packet = new PacketBuffers();
            DataInputStream in = null;
            DataOutputStream out;
            try {
                in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e) {
                e.printStackTrace();
                out = null;
            }
            try {
                // login handshake
                userId = NetFileApp.loginId;
                fillBytes(packet.header, "1999");
                fillBytes(packet.dataBuf, userId);
                fillBytes(packet.keyBuf, NetFileApp.loginSession.getKey());
                fillBytes(packet.timeBuf, NetFileApp.loginSession.getTime());
                fillBytes(packet.statusBuf, NetFileApp.loginSession.getStatus());
                fillBytes(packet.reservedBuf, NetFileApp.loginSession.getType());
                fillBytes(packet.checksumBuf, NetFileApp.loginSession.getChecksum());
                fillBytes(packet.nameBuf, encodedLength("S"));
                packet.writeFields(out);
                packet.writeText(out, "S");
                out.flush();
                packet.readFields(in);
                String result = new String(packet.flag, 0, packet.flag.length);
                int size = Integer.parseInt(new String(packet.nameBuf, 0, packet.nameBuf.length).trim());
                byte[] data = new byte[size];
                int offset = 0;
                while (offset < size) {
                    int read = in.read(data, offset, size - offset);
                    if (read < 0) {
                        break;
                    }
                    offset += read;
                }
                String loginText = new String(data, 0, size, "MS949");
                if (!result.equals("A")) {
                    sendErrorMessage(loginText);
                    return filedetail;
                }

                fillBytes(packet.header, "1431");
                fillBytes(packet.nameBuf, encodedLength(fileKey));
                packet.writeFields(out);
                packet.writeText(out, fileKey);
                out.flush();
                packet.readFields(in);
                String replyCode = new String(packet.flag, 0, packet.flag.length);
                int replySize = Integer.parseInt(new String(packet.nameBuf, 0, packet.nameBuf.length).trim());
                byte[] reply = new byte[replySize];
                offset = 0;
                while (offset < replySize) {
                    int read = in.read(reply, offset, replySize - offset);
                    if (read < 0) {
                        break;
                    }
                    offset += read;
                }
                // The appended space keeps trailing empty fields: String.split drops trailing
                // empty strings, but the last element is now non-empty, so every separator still
                // yields a slot.
                String replyText = new String(reply, 0, replySize, "MS949") + " ";
                String[] fields = replyText.split("\u00bf\u00be");
                if (!replyCode.equals("A")) {
                    sendErrorMessage(replyText);
                    return filedetail;
                }
                // Only a reply without any separator is rejected here. The mapping skips fields[2]
                // and reads up to fields[24], so a shorter reply throws before setFields and the
                // outer catch returns the unfilled FileDetail.
                if (1 >= fields.length) {
                    return filedetail;
                }
                filedetail.setFields(fields[0], fields[1], fields[3], fields[4], fields[5], fields[6],
                        fields[7], fields[8], fields[9], fields[10], fields[11], fields[12], fields[13],
                        fields[14], fields[15], fields[16], fields[17], fields[18], fields[19],
                        fields[20], fields[21], fields[22], fields[23], fields[24]);
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
                this.active = false;
            } finally {
                try {
                    out.close();
                    in.close();
                } catch (IOException ioexception2) {
                    ioexception2.printStackTrace();
                }
            }
        } catch (Exception e) {
            // the detail gathered so far is returned
        }
        return filedetail;
    }

    /**
     * Fetches groups (header 9506, pages of up to 200) and then lists (header 9507, pages of up to
     * 300), both drawing on the listViewCount budget. The group phase runs only when listType is 1
     * and listName is empty. Both keys are overwritten with the last key of each page, so they
     * serve as cursors for requestGroupListMore. Once a list key is stored in listName, later
     * calls go straight to lists.
     */
    private ArrayList getGroupList() {
        ArrayList list = new ArrayList();
        int remaining = NetFileApp.listViewCount;
        DataOutputStream out = null;
        Socket socket;
        try {
            socket = new Socket(NetFileApp.fileServerHost, 13000);
        } catch (IOException e) {
            if (e.getLocalizedMessage().startsWith("Network is unreachable")) {
                return list;
            }
            if (e.getLocalizedMessage().startsWith("connect failed: ENETUNREACH")) {
                return list;
            }
            socket = null;
        }
        try {
            PacketBuffers packet = new PacketBuffers();
            DataInputStream in = null;
            try {
                in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // login handshake
                userId = NetFileApp.loginId;
                fillBytes(packet.header, "1999");
                fillBytes(packet.dataBuf, userId);
                fillBytes(packet.keyBuf, NetFileApp.loginSession.getKey());
                fillBytes(packet.timeBuf, NetFileApp.loginSession.getTime());
                fillBytes(packet.statusBuf, NetFileApp.loginSession.getStatus());
                fillBytes(packet.reservedBuf, NetFileApp.loginSession.getType());
                fillBytes(packet.checksumBuf, NetFileApp.loginSession.getChecksum());
                fillBytes(packet.nameBuf, encodedLength("S"));
                packet.writeFields(out);
                packet.writeText(out, "S");
                out.flush();
                packet.readFields(in);
                String result = new String(packet.flag, 0, packet.flag.length);
                int size = Integer.parseInt(new String(packet.nameBuf, 0, packet.nameBuf.length).trim());
                byte[] data = new byte[size];
                int offset = 0;
                while (offset < size) {
                    int read = in.read(data, offset, size - offset);
                    if (read < 0) {
                        break;
                    }
                    offset += read;
                }
                String loginText = new String(data, 0, size, "MS949");
                if (!result.equals("A")) {
                    sendErrorMessage(loginText);
                    return list;
                }

                // groups are only fetched for list type 1 before any list was received
                String more;
                // parseInt throws if listType is empty, as requestFolderList and requestFriendList
                // leave it; the outer catch then returns the empty list.
                if (Integer.parseInt(this.listType) == 1 && this.listName.equals("")) {
                    String groupKey = this.listIndex;
                    more = "Y";
                    while (more.equals("Y") && remaining > 0) {
                        // Example: with listViewCount 250 the first group request asks for 200; if
                        // the server reports 200, the next request asks for 50.
                        int count = remaining < 200 ? remaining : 200;
                        String request = userId + "\u00bf\u00be" + groupKey + "\u00bf\u00be" + count;
                        fillBytes(packet.header, "9506");
                        fillBytes(packet.nameBuf, encodedLength(request));
                        packet.writeFields(out);
                        packet.writeText(out, request);
                        out.flush();
                        packet.readFields(in);
                        String replyCode = new String(packet.flag, 0, packet.flag.length);
                        int replySize = Integer.parseInt(new String(packet.nameBuf, 0, packet.nameBuf.length).trim());
                        byte[] reply = new byte[replySize];
                        offset = 0;
                        while (offset < replySize) {
                            int read = in.read(reply, offset, replySize - offset);
                            if (read < 0) {
                                break;
                            }
                            offset += read;
                        }
                        String replyText = new String(reply, 0, replySize, "MS949");
                        String[] records = replyText.split("\u00bf\u00be");
                        if (!replyCode.equals("A")) {
                            sendErrorMessage(replyText);
                            return list;
                        }
                        // Defaults to "N", so a reply without a count ends the group phase.
                        more = "N";
                        if (1 < records.length) {
                            int received = Integer.parseInt(records[1]);
                            // A reported count of zero ends the loop even when the flag says "Y".
                            more = received > 0 ? records[0] : "N";
                            remaining -= received;
                            if (received > 0) {
                                for (int index = 2; index < records.length; index++) {
                                    // Group records split into at most two fields; fields[0] and
                                    // fields[1] fill a group item, and fields[1] of the last
                                    // record becomes the next group key.
                                    String[] fields = records[index].split("\u00bf\u00bd", 2);
                                    if (2 == fields.length) {
                                        list.add(new FriendItem(FriendType.TYPE_GROUP, fields[0], fields[1], "", ""));
                                    }
                                    if (index == records.length - 1) {
                                        groupKey = this.listIndex = fields[1];
                                    }
                                }
                            }
                        }
                    }
                } else {
                    more = "N";
                }
                // Groups remain but the budget is spent, so the page goes out as a group page
                // (resultCode 0) with more to come, and the list phase waits for the next call.
                if (more.equals("Y")) {
                    resultCode = 0;
                    hasMorePage = 1;
                    return list;
                }
                // The budget ran out exactly as groups ended, so resultCode and hasMorePage keep
                // whatever they held before this call.
                if (remaining <= 0) {
                    return list;
                }

                resultCode = 1;
                hasMorePage = 1;
                // Empty listName starts lists from the beginning; otherwise they continue after
                // that key.
                String listKey = this.listName;
                String moreLists = "Y";
                while (moreLists.equals("Y") && remaining > 0) {
                    int count = remaining < 300 ? remaining : 300;
                    // Field order differs from the group request: user id, list type, cursor, and
                    // then the page size last.
                    String request = userId + "\u00bf\u00be" + this.listType + "\u00bf\u00be" + listKey
                            + "\u00bf\u00be" + count;
                    fillBytes(packet.header, "9507");
                    fillBytes(packet.nameBuf, encodedLength(request));
                    packet.writeFields(out);
                    packet.writeText(out, request);
                    out.flush();
                    packet.readFields(in);
                    String replyCode = new String(packet.flag, 0, packet.flag.length);
                    int replySize = Integer.parseInt(new String(packet.nameBuf, 0, packet.nameBuf.length).trim());
                    byte[] reply = new byte[replySize];
                    offset = 0;
                    while (offset < replySize) {
                        int read = in.read(reply, offset, replySize - offset);
                        if (read < 0) {
                            break;
                        }
                        offset += read;
                    }
                    String replyText = new String(reply, 0, replySize, "MS949");
                    String[] records = replyText.split("\u00bf\u00be");
                    if (!replyCode.equals("A")) {
                        sendErrorMessage(replyText);
                        return list;
                    }
                    if (1 >= records.length) {
                        return list;
                    }
                    moreLists = records[0];
                    int received = Integer.parseInt(records[1]);
                    if (remaining > 0) {
                        remaining -= received;
                    }
                    if (received > 0) {
                        for (int index = 2; index < records.length; index++) {
                            // fields[0] and fields[1] form a list item. fields[0] of the last
                            // record is stored in listName, which also turns off the group phase
                            // for later calls.
                            String[] fields = records[index].split("\u00bf\u00bd", 2);
                            if (2 == fields.length) {
                                list.add(new FriendItem(FriendType.TYPE_LIST, "", "", fields[0], fields[1]));
                            }
                            if (index == records.length - 1) {
                                listKey = this.listName = fields[0];
                            }
                        }
                    }
                    // "N" ends the listing with hasMorePage 0. With "Y", the loop continues until
                    // remaining runs out, leaving resultCode 1 and hasMorePage 1.
                    if (moreLists.equals("N")) {
                        resultCode = 1;
                        hasMorePage = 0;
                        return list;
                    }
                }
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
                this.active = false;
            } finally {
                try {
                    out.close();
                    in.close();
                } catch (IOException ioexception2) {
                    ioexception2.printStackTrace();
                }
            }
        } catch (Exception e) {
            // the list gathered so far is returned
        }
        return list;
    }

    /**
     * Polls every 500 ms until FriendTabActivity.instance exists, so the post does not fail while
     * that screen is not created yet, then posts what 6502 for a follow-up page.
     */
    public void sendGroupList() {
        new ArrayList<>();
        ArrayList list = this.getGroupList();
        if (list != null) {
            while (FriendTabActivity.instance == null) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            if (list.size() == 0) {
                this.hasMorePage = 0;
            }
            Message message = FriendTabActivity.instance.handler.obtainMessage();
            message.what = 6502;
            message.arg1 = this.resultCode;
            message.arg2 = this.hasMorePage;
            message.obj = list;
            FriendTabActivity.instance.handler.sendMessage(message);
        }
    }

    /**
     * Same wait as sendGroupList, but posts what 6501; run() picks it for state 2011, which
     * requestGroupList sets.
     */
    public void sendGroupListFirst() {
        new ArrayList<>();
        ArrayList list = this.getGroupList();
        if (list != null) {
            while (FriendTabActivity.instance == null) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            if (list.size() == 0) {
                this.hasMorePage = 0;
            }
            Message message = FriendTabActivity.instance.handler.obtainMessage();
            message.what = 6501;
            message.arg1 = this.resultCode;
            message.arg2 = this.hasMorePage;
            message.obj = list;
            FriendTabActivity.instance.handler.sendMessage(message);
        }
    }

    /**
     * Fetches the detail, sets its location to a fixed label followed by the file name, and posts
     * what 3431 to MyfolderActivity's messageHandler, which must already exist.
     */
    public void sendFileDetail(String detail) {
        FileDetail file_detail = this.getFileDetail(detail);
        file_detail.setLocation("그룹명" + file_detail.getName());
        Message message = MyfolderActivity.instance.messageHandler.obtainMessage();
        message.what = 3431;
        message.obj = file_detail;
        MyfolderActivity.instance.messageHandler.sendMessage(message);
    }

    /**
     * Posts server error text as what 3300 to MyfolderActivity, including for fetches whose
     * results go to FriendTabActivity.
     */
    void sendErrorMessage(String s) {
        Message message = MyfolderActivity.instance.messageHandler.obtainMessage();
        message.what = 3300;
        message.obj = s;
        MyfolderActivity.instance.messageHandler.sendMessage(message);
    }

    /**
     * A state with no case, 0 included, sleeps 500 ms and is checked again without a reset. A
     * known code runs its job on this thread, and state then returns to 0 so the next request is
     * accepted. The loop ends when stopRunning clears running or a fetch clears active; running is
     * cleared on exit so isRunning reports false.
     */
    @Override
    public void run() {
        super.run();
        this.running = true;
        this.active = true;
        while (this.running && this.active) {
            try {
                switch (this.getStateCode()) {
                case 2001:
                    sendFileDetail(this.list_index);
                    break;
                case 2011:
                    sendGroupListFirst();
                    break;
                case 2012:
                    sendGroupList();
                    break;
                case 2020:
                    sendFriendList();
                    break;
                case 2021:
                    sendFriendListFirst();
                    break;
                case 2022:
                    sendFriendListAll();
                    break;
                case 2030:
                    sendFolderList();
                    break;
                case 2031:
                    sendFolderListFirst();
                    break;
                case 2032:
                    sendFolderListRefresh();
                    break;
                default:
                    Thread.sleep(500L);
                    continue;
                }
                setStateCode(0);
            } catch (InterruptedException ex) {
                // An interrupt during the idle sleep is only logged; it does not stop the loop.
                ex.printStackTrace();
            }
        }
        this.running = false;
    }

    /**
     * Takes effect at the next loop check, so a job in progress finishes first, and an idle sleep
     * of up to 500 ms may pass before run() returns.
     */
    public void stopRunning() {
        this.running = false;
    }

    public boolean isRunning() {
        return this.running;
    }
}
