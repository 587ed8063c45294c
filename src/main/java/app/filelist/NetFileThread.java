/*
 * Runs a background worker that serves one pending request at a time against the file server on
 * port 13000 and reports the results to UI handlers as android Messages. Callers use a request*
 * method, which stores its arguments in fields and sets the request code only when no other
 * request is pending; run() polls that code every 500 ms, dispatches to a load or action method,
 * then clears it. Each action opens a new socket and sends the 1999 handshake built from
 * NetFileApp.loginSession; only when the reply flag is "A" does it send its own command packets
 * over the same connection. Each packet is a set of fixed padded fields plus an MS949 text payload
 * whose parts are joined by a field separator, and list replies carry records whose parts are
 * joined by a second separator. Paged lists keep cursor, lastKey, loadState and hasMore between
 * calls, so a later load-more continues where the last page stopped.
 */
package app.filelist;

import android.os.Message;
import android.util.Log;

import app.download.ItemType;

import com.belneTra.DownloadListFragment;
import com.belneTra.MyfolderActivity;
import com.belneTra.NetFileApp;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;

/**
 * A single worker thread. The request field is the hand-off slot between callers and run(), and
 * the other fields hold either the arguments of the pending request or paging state that lasts
 * from one request to the next.
 */
public class NetFileThread extends Thread {
    /**
     * Arguments for the 1013 rename request. rename() reads id, oldName, newName, filterWords and
     * kind from it, and on success sends the same object back as the message payload.
     */
    ConnectionInfo renameInfo;
    /**
     * Loop flag of run(). It is set true when the thread starts, cleared by stopRunning() or when
     * run() ends, and reported by isRunning().
     */
    public boolean running;
    /**
     * Target folder id for move (1009) and restore (1015). It is always set together with
     * pasteItems.
     */
    private String destFolderId = "";
    /**
     * Items to move or restore. The list is created on first use and refilled by requestMove or
     * requestRestore. It is read by index, so each progress message can carry the item's 1-based
     * position.
     */
    private ArrayList pasteItems = null;
    /**
     * Id of the folder or file that the next request works on. It is set by the request* methods
     * that take an id and read by run() for 1003, 1006, 1007 and 1016, and by loadMore, loadTrash
     * and emptyTrash.
     */
    private String path = null;
    /**
     * Passed unchanged into the FileDetail built for a share-info request.
     */
    private String savePath = "";
    /**
     * Items to delete (1004) or to delete from the trash (1014).
     */
    private ArrayList items = null;
    /**
     * Paging position taken from the last record of the previous page and sent back so the next
     * page starts after it. An empty value means the current phase starts from its beginning.
     */
    private String cursor = "";
    int offset = 0;
    /**
     * Phase of a paged list: 0 while folders are being fetched, 1 once the fetch has moved on to
     * files or the list is finished. It also goes to the UI as arg1 of list messages.
     */
    int loadState = 0;
    /**
     * 1 while the UI may ask for another page, 0 once the list is exhausted. It goes to the UI as
     * arg2 of list messages.
     */
    int hasMore = 0;
    /**
     * Set to 1 by fetchMoreFolders when its folder phase ends, and back to 0 by requestNewList. No
     * shown code reads it.
     */
    int isHash = 0;
    /**
     * Id of the last record received. fetchTrashList sends it with cursor as a second paging key;
     * fetchMoreFolders only records it.
     */
    String lastKey = "";
    /**
     * Cleared when a socket exchange throws or when disconnect() is called. run() stops its loop
     * as soon as this is false.
     */
    boolean connected = false;
    /**
     * Overwritten with NetFileApp.loginId at the start of every exchange, so the constructor value
     * matters only until the first request runs.
     */
    String userId;
    /**
     * Pending request code, 0 when idle. The request* methods write it only while it is 0, so a
     * second call made before run() has finished the first is dropped, not queued.
     */
    int request = 0;
    /**
     * Kind of list being browsed. It decides which fetch method load-more uses and which location
     * label media info gets.
     */
    ItemType itemType;

    /**
     * Only stores the id. No connection is made until run() serves a request.
     */
    public NetFileThread(String userId) {
        this.userId = userId;
    }

    /**
     * Deletes each entry of items from the trash with command 1324, one packet per item over a
     * single connection, and posts a 31051 progress message for each item the server confirms.
     * Returns false when the network is unreachable or the handshake is refused. Otherwise it
     * returns true, even when an I/O error ended the loop early. deleteTrashItemsAndFinish ignores
     * the result.
     */
    private boolean deleteTrashItems() {
        DataOutputStream dataOutputStream = null;
        Socket socket;
        try {
            Log.d("TCP", "--------------socket : start" + NetFileApp.loginSession.getHost() + "port:13000");
            // Each operation opens its own connection. The socket goes to
            // NetFileApp.fileServerHost, while the log line prints the session host.
            socket = new Socket(NetFileApp.fileServerHost, 13000);
        } catch (IOException e) {
            Log.d("TCP", "--------------socket error :" + e);
            // Both unreachable-network messages end the operation at once without touching
            // connected, so run() keeps polling afterwards.
            if (e.getLocalizedMessage().startsWith("Network is unreachable")) {
                return false;
            }
            if (e.getLocalizedMessage().startsWith("connect failed: ENETUNREACH")) {
                return false;
            }
            socket = null;
        }
        try {
            // One PacketBuffers instance serves every packet on this connection. Each send
            // overwrites the fields it needs through copyPadded.
            PacketBuffers packetBuffers = new PacketBuffers();
            DataInputStream dataInputStream = null;
            try {
                dataInputStream = new DataInputStream(socket.getInputStream());
                dataOutputStream = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            try {
                // every session starts with the 1999 handshake
                this.userId = NetFileApp.loginId;
                copyPadded(packetBuffers.header, "1999");
                copyPadded(packetBuffers.dataBuf, this.userId);
                copyPadded(packetBuffers.keyBuf, NetFileApp.loginSession.getKey());
                copyPadded(packetBuffers.timeBuf, NetFileApp.loginSession.getTime());
                copyPadded(packetBuffers.statusBuf, NetFileApp.loginSession.getStatus());
                copyPadded(packetBuffers.reservedBuf, NetFileApp.loginSession.getType());
                // The handshake fields come from the logged-in session. Because copyPadded
                // zero-fills each field before writing, a shorter value leaves no bytes behind
                // from an earlier packet.
                copyPadded(packetBuffers.checksumBuf, NetFileApp.loginSession.getChecksum());
                // nameBuf carries the payload length, not a name. byteLength("S") gives "1", so
                // the server reads one byte of text after the fixed fields.
                copyPadded(packetBuffers.nameBuf, byteLength("S"));
                // writeFields sends the fixed-size fields and writeText sends the payload. The
                // flush pushes both out before the blocking read of the reply.
                packetBuffers.writeFields(dataOutputStream);
                packetBuffers.writeText(dataOutputStream, "S");
                dataOutputStream.flush();
                // readFields fills flag and nameBuf from the reply. nameBuf then holds the reply
                // payload length as decimal text, and trim() removes the zero padding before
                // parsing.
                packetBuffers.readFields(dataInputStream);
                String str2 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                int iParseInt = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                byte[] bArr = new byte[iParseInt];
                int iOffset = 0;
                // read may return fewer bytes than asked for, so the loop keeps reading until the
                // declared length has arrived. At end of stream it stops early, and the rest of
                // the buffer stays zero.
                while (iOffset < iParseInt) {
                    int iRead = dataInputStream.read(bArr, iOffset, iParseInt - iOffset);
                    if (iRead < 0) {
                        break;
                    }
                    iOffset += iRead;
                }
                // Reply text is decoded as MS949, the same charset that byteLength counts in.
                String str3 = new String(bArr, 0, iParseInt, "MS949");
                // Only flag "A" counts as success. Any other flag sends the reply text to the UI
                // through sendError, and the method returns false.
                if (str2.equals("A")) {
                    for (int i3 = 0; i3 < this.items.size(); i3++) {
                        String str4 = ((SessionInfo) this.items.get(i3)).getId();
                        // All fixed fields are rewritten for each item, so every 1324 packet
                        // carries the full session data again.
                        copyPadded(packetBuffers.header, "1324");
                        copyPadded(packetBuffers.dataBuf, this.userId);
                        copyPadded(packetBuffers.keyBuf, NetFileApp.loginSession.getKey());
                        copyPadded(packetBuffers.timeBuf, NetFileApp.loginSession.getTime());
                        copyPadded(packetBuffers.statusBuf, NetFileApp.loginSession.getStatus());
                        copyPadded(packetBuffers.reservedBuf, NetFileApp.loginSession.getType());
                        copyPadded(packetBuffers.checksumBuf, NetFileApp.loginSession.getChecksum());
                        // The payload is only the item id.
                        copyPadded(packetBuffers.nameBuf, byteLength(str4));
                        packetBuffers.writeFields(dataOutputStream);
                        packetBuffers.writeText(dataOutputStream, str4);
                        dataOutputStream.flush();
                        packetBuffers.readFields(dataInputStream);
                        String str5 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                        int iParseInt2 = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                        byte[] bArr2 = new byte[iParseInt2];
                        int iOffset2 = 0;
                        while (iOffset2 < iParseInt2) {
                            int iRead = dataInputStream.read(bArr2, iOffset2, iParseInt2 - iOffset2);
                            if (iRead < 0) {
                                break;
                            }
                            iOffset2 += iRead;
                        }
                        String str6 = new String(bArr2, 0, iParseInt2, "MS949");
                        if (str5.equals("A")) {
                            // On success the server echoes the id. Only a matching echo produces a
                            // progress message, with arg1 as the 1-based position, for example 3
                            // for the third item of five.
                            if (((SessionInfo) this.items.get(i3)).getId().equals(str6)) {
                                Message messageObtainMessage = MyfolderActivity.instance.messageHandler.obtainMessage();
                                messageObtainMessage.what = 31051;
                                messageObtainMessage.obj = this.items.get(i3);
                                messageObtainMessage.arg1 = i3 + 1;
                                MyfolderActivity.instance.messageHandler.sendMessage(messageObtainMessage);
                            }
                            // A 120 ms pause between items spaces out the progress messages.
                            Thread.sleep(120L);
                        } else {
                            // A refused item is reported, but the loop goes on and sends the next
                            // item.
                            sendError(str6);
                        }
                    }
                    return true;
                }
                sendError(str3);
                return false;
            } catch (IOException e4) {
                // An I/O failure marks the thread disconnected, which ends run()'s loop after this
                // request. The method still returns true.
                e4.printStackTrace();
                this.connected = false;
                return true;
            } finally {
                try {
                    // Both streams are closed on every exit path. Closing a socket stream also
                    // closes the socket.
                    dataOutputStream.close();
                    dataInputStream.close();
                } catch (IOException e6) {
                    e6.printStackTrace();
                }
            }
        } catch (Exception e5) {
            e5.printStackTrace();
            this.connected = false;
            return true;
        }
    }

    /**
     * Moves each entry of pasteItems into destFolderId with command 9518 and posts a 3032 message
     * per item. arg2 carries the outcome: 0, 1 or 2 from an accepted reply, 3 when the move was
     * refused or skipped. Return values follow the same rules as deleteTrashItems.
     */
    private boolean moveSelected() {
        DataOutputStream dataOutputStream = null;
        Socket socket;
        try {
            Log.d("TCP", "--------------socket : start" + NetFileApp.loginSession.getHost() + "port:13000");
            // A move gets its own connection and never shares a session with a list request.
            socket = new Socket(NetFileApp.fileServerHost, 13000);
        } catch (IOException e) {
            Log.d("TCP", "--------------socket error :" + e);
            if (e.getLocalizedMessage().startsWith("Network is unreachable")) {
                return false;
            }
            if (e.getLocalizedMessage().startsWith("connect failed: ENETUNREACH")) {
                return false;
            }
            socket = null;
        }
        try {
            PacketBuffers packetBuffers = new PacketBuffers();
            DataInputStream dataInputStream = null;
            try {
                dataInputStream = new DataInputStream(socket.getInputStream());
                dataOutputStream = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            try {
                // Same handshake as in every other operation: user id, session key, time, status,
                // type and checksum, with the one-byte payload S.
                this.userId = NetFileApp.loginId;
                copyPadded(packetBuffers.header, "1999");
                copyPadded(packetBuffers.dataBuf, this.userId);
                copyPadded(packetBuffers.keyBuf, NetFileApp.loginSession.getKey());
                copyPadded(packetBuffers.timeBuf, NetFileApp.loginSession.getTime());
                copyPadded(packetBuffers.statusBuf, NetFileApp.loginSession.getStatus());
                copyPadded(packetBuffers.reservedBuf, NetFileApp.loginSession.getType());
                copyPadded(packetBuffers.checksumBuf, NetFileApp.loginSession.getChecksum());
                copyPadded(packetBuffers.nameBuf, byteLength("S"));
                packetBuffers.writeFields(dataOutputStream);
                packetBuffers.writeText(dataOutputStream, "S");
                dataOutputStream.flush();
                packetBuffers.readFields(dataInputStream);
                String str2 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                int iParseInt = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                byte[] bArr = new byte[iParseInt];
                int iOffset = 0;
                while (iOffset < iParseInt) {
                    int iRead = dataInputStream.read(bArr, iOffset, iParseInt - iOffset);
                    if (iRead < 0) {
                        break;
                    }
                    iOffset += iRead;
                }
                String str3 = new String(bArr, 0, iParseInt, "MS949");
                if (str2.equals("A")) {
                    for (int i3 = 0; i3 < this.pasteItems.size(); i3++) {
                        // Payload prefix: the literal parts "M" and "N", then the user id, each
                        // followed by the field separator. The item kind and the two ids come
                        // after it.
                        String str5 = "M" + "\u00bf\u00be" + "N" + "\u00bf\u00be" + this.userId + "\u00bf\u00be";
                        StringBuilder sb = new StringBuilder();
                        sb.append(str5);
                        // Folders are marked "O" and files "F". deleteSelected uses the same
                        // markers.
                        if (((SessionInfo) this.pasteItems.get(i3)).isFolder()) {
                            sb.append("O");
                        } else {
                            sb.append("F");
                        }
                        // Example, writing the separator as |: user u moving file 12 into folder
                        // 40 sends M|N|u|F|12|40.
                        String str6 = sb.toString() + "\u00bf\u00be" + ((SessionInfo) this.pasteItems.get(i3)).getId() + "\u00bf\u00be" + this.destFolderId;
                        // An item cannot be moved into itself. When its id equals the destination,
                        // no packet is sent and the item is reported with arg2 = 3.
                        if (!((SessionInfo) this.pasteItems.get(i3)).getId().equals(this.destFolderId)) {
                            copyPadded(packetBuffers.header, "9518");
                            copyPadded(packetBuffers.dataBuf, this.userId);
                            copyPadded(packetBuffers.keyBuf, NetFileApp.loginSession.getKey());
                            copyPadded(packetBuffers.timeBuf, NetFileApp.loginSession.getTime());
                            copyPadded(packetBuffers.statusBuf, NetFileApp.loginSession.getStatus());
                            copyPadded(packetBuffers.reservedBuf, NetFileApp.loginSession.getType());
                            copyPadded(packetBuffers.checksumBuf, NetFileApp.loginSession.getChecksum());
                            copyPadded(packetBuffers.nameBuf, byteLength(str6));
                            packetBuffers.writeFields(dataOutputStream);
                            packetBuffers.writeText(dataOutputStream, str6);
                            dataOutputStream.flush();
                            packetBuffers.readFields(dataInputStream);
                            String str7 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                            int iParseInt2 = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                            byte[] bArr2 = new byte[iParseInt2];
                            int iOffset2 = 0;
                            while (iOffset2 < iParseInt2) {
                                int iRead = dataInputStream.read(bArr2, iOffset2, iParseInt2 - iOffset2);
                                if (iRead < 0) {
                                    break;
                                }
                                iOffset2 += iRead;
                            }
                            String str8 = new String(bArr2, 0, iParseInt2, "MS949");
                            if (str7.equals("A")) {
                                Message messageObtainMessage = MyfolderActivity.instance.messageHandler.obtainMessage();
                                messageObtainMessage.what = 3032;
                                messageObtainMessage.obj = this.pasteItems.get(i3);
                                messageObtainMessage.arg1 = i3 + 1;
                                // A reply of "0" maps to arg2 0, a reply whose first field is "1"
                                // maps to arg2 1, and any other accepted reply maps to 2.
                                if (str8.equals("0")) {
                                    messageObtainMessage.arg2 = 0;
                                } else if (str8.split("\u00bf\u00be")[0].equals("1")) {
                                    messageObtainMessage.arg2 = 1;
                                } else {
                                    messageObtainMessage.arg2 = 2;
                                }
                                MyfolderActivity.instance.messageHandler.sendMessage(messageObtainMessage);
                            } else {
                                // A refused move is still reported per item, with arg2 = 3.
                                // Delete, by contrast, sends refusals to sendError.
                                Message messageObtainMessage2 = MyfolderActivity.instance.messageHandler.obtainMessage();
                                messageObtainMessage2.what = 3032;
                                messageObtainMessage2.obj = this.pasteItems.get(i3);
                                messageObtainMessage2.arg1 = i3 + 1;
                                messageObtainMessage2.arg2 = 3;
                                MyfolderActivity.instance.messageHandler.sendMessage(messageObtainMessage2);
                            }
                            Thread.sleep(120L);
                        } else {
                            Message messageObtainMessage3 = MyfolderActivity.instance.messageHandler.obtainMessage();
                            messageObtainMessage3.what = 3032;
                            messageObtainMessage3.obj = this.pasteItems.get(i3);
                            messageObtainMessage3.arg1 = i3 + 1;
                            messageObtainMessage3.arg2 = 3;
                            MyfolderActivity.instance.messageHandler.sendMessage(messageObtainMessage3);
                            Thread.sleep(120L);
                        }
                    }
                    return true;
                }
                sendError(str3);
                return false;
            } catch (IOException e4) {
                e4.printStackTrace();
                this.connected = false;
                return true;
            } finally {
                try {
                    dataOutputStream.close();
                    dataInputStream.close();
                } catch (IOException e6) {
                    e6.printStackTrace();
                }
            }
        } catch (Exception e5) {
            e5.printStackTrace();
            this.connected = false;
            return true;
        }
    }

    /**
     * Runs the trash deletion and then always posts 31052, whether or not any item was deleted, so
     * the UI learns that the batch is over.
     */
    private void deleteTrashItemsAndFinish() {
        deleteTrashItems();
        Message messageObtainMessage = MyfolderActivity.instance.messageHandler.obtainMessage();
        messageObtainMessage.what = 31052;
        MyfolderActivity.instance.messageHandler.sendMessage(messageObtainMessage);
    }

    /**
     * Reads the jjim count through three exchanges on one connection: the handshake, 1710 to get
     * the jjim folder id, and 1719 to get its count. Returns -1 when the socket cannot be opened
     * or any step fails, and loadJjimCount treats that as no result.
     */
    public int fetchJjimCount() {
        int i = -1;
        Socket socket;
        try {
            Log.d("TCP", "--------------socket : start" + NetFileApp.loginSession.getHost() + " port:13000");
            socket = new Socket(NetFileApp.fileServerHost, 13000);
        } catch (IOException e) {
            // Unlike the other methods, this one returns on every connect failure, whatever the
            // message.
            return i;
        }
        try {
            PacketBuffers packetBuffers = new PacketBuffers();
            DataOutputStream dataOutputStream = null;
            DataInputStream dataInputStream = null;
            try {
                dataInputStream = new DataInputStream(socket.getInputStream());
                dataOutputStream = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            try {
                this.userId = NetFileApp.loginId;
                copyPadded(packetBuffers.header, "1999");
                copyPadded(packetBuffers.dataBuf, this.userId);
                copyPadded(packetBuffers.keyBuf, NetFileApp.loginSession.getKey());
                copyPadded(packetBuffers.timeBuf, NetFileApp.loginSession.getTime());
                copyPadded(packetBuffers.statusBuf, NetFileApp.loginSession.getStatus());
                copyPadded(packetBuffers.reservedBuf, NetFileApp.loginSession.getType());
                copyPadded(packetBuffers.checksumBuf, NetFileApp.loginSession.getChecksum());
                copyPadded(packetBuffers.nameBuf, byteLength("S"));
                packetBuffers.writeFields(dataOutputStream);
                packetBuffers.writeText(dataOutputStream, "S");
                dataOutputStream.flush();
                packetBuffers.readFields(dataInputStream);
                String str = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                int iParseInt = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                byte[] bArr = new byte[iParseInt];
                int iOffset = 0;
                while (iOffset < iParseInt) {
                    int iRead = dataInputStream.read(bArr, iOffset, iParseInt - iOffset);
                    if (iRead < 0) {
                        break;
                    }
                    iOffset += iRead;
                }
                // The handshake reply text is decoded but not used. A refused handshake leaves the
                // result at -1 and posts no error message.
                new String(bArr, 0, iParseInt, "MS949");
                NetFileApp.logger.write("CMD : getRootFolderList() 1999 ");
                if (str.equals("A")) {
                    // After the handshake only header and nameBuf are replaced. The other fields
                    // keep whatever packetBuffers holds from the previous exchange.
                    String str3 = NetFileApp.loginId;
                    copyPadded(packetBuffers.header, "1710");
                    copyPadded(packetBuffers.nameBuf, byteLength(str3));
                    packetBuffers.writeFields(dataOutputStream);
                    packetBuffers.writeText(dataOutputStream, str3);
                    dataOutputStream.flush();
                    packetBuffers.readFields(dataInputStream);
                    String str4 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                    int iParseInt2 = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                    byte[] bArr2 = new byte[iParseInt2];
                    int iOffset2 = 0;
                    while (iOffset2 < iParseInt2) {
                        int iRead = dataInputStream.read(bArr2, iOffset2, iParseInt2 - iOffset2);
                        if (iRead < 0) {
                            break;
                        }
                        iOffset2 += iRead;
                    }
                    String[] strArrSplit = new String(bArr2, 0, iParseInt2, "MS949").split("\u00bf\u00be");
                    // The 1710 reply must be exactly one field, the jjim folder id. Any other
                    // shape skips the count request.
                    if (str4.equals("A") && 1 == strArrSplit.length) {
                        String str5 = strArrSplit[0];
                        // The 1719 payload is the login id followed by the folder id, for example
                        // u|77.
                        String string = NetFileApp.loginId + "\u00bf\u00be" + str5;
                        copyPadded(packetBuffers.header, "1719");
                        copyPadded(packetBuffers.nameBuf, byteLength(string));
                        packetBuffers.writeFields(dataOutputStream);
                        packetBuffers.writeText(dataOutputStream, string);
                        dataOutputStream.flush();
                        packetBuffers.readFields(dataInputStream);
                        String str6 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                        int iParseInt3 = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                        byte[] bArr3 = new byte[iParseInt3];
                        int iOffset3 = 0;
                        while (iOffset3 < iParseInt3) {
                            int iRead = dataInputStream.read(bArr3, iOffset3, iParseInt3 - iOffset3);
                            if (iRead < 0) {
                                break;
                            }
                            iOffset3 += iRead;
                        }
                        String[] strArrSplit2 = new String(bArr3, 0, iParseInt3, "MS949").split("\u00bf\u00be");
                        // The count is the first field and is used only when the reply has at
                        // least two fields. A non-numeric first field throws; the outer catch
                        // absorbs it and the result stays -1.
                        if (str6.equals("A") && 1 < strArrSplit2.length) {
                            i = Integer.parseInt(strArrSplit2[0]);
                        }
                    }
                }
            } catch (IOException e3) {
                e3.printStackTrace();
                this.connected = false;
            } finally {
                try {
                    dataOutputStream.close();
                    dataInputStream.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
        } catch (Exception e5) {
            // connection errors end with the value read so far
        }
        return i;
    }

    /**
     * Fetches the details of one file with command 1431, using the file id as payload, and fills a
     * FileDetail from the reply fields. It always returns a FileDetail, never null. On any failure
     * it returns the empty one created at the start.
     */
    private FileDetail fetchMediaInfo(String str) {
        FileDetail detail = new FileDetail();
        Socket socket;
        try {
            Log.d("TCP", "--------------socket : start" + NetFileApp.loginSession.getHost() + "port:13000");
            socket = new Socket(NetFileApp.fileServerHost, 13000);
        } catch (IOException e) {
            Log.d("TCP", "--------------socket error :" + e);
            if (e.getLocalizedMessage().startsWith("Network is unreachable")) {
                return detail;
            }
            if (e.getLocalizedMessage().startsWith("connect failed: ENETUNREACH")) {
                return detail;
            }
            socket = null;
        }
        try {
            PacketBuffers packetBuffers = new PacketBuffers();
            DataInputStream dataInputStream = null;
            DataOutputStream dataOutputStream = null;
            try {
                dataInputStream = new DataInputStream(socket.getInputStream());
                dataOutputStream = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            try {
                this.userId = NetFileApp.loginId;
                copyPadded(packetBuffers.header, "1999");
                copyPadded(packetBuffers.dataBuf, this.userId);
                copyPadded(packetBuffers.keyBuf, NetFileApp.loginSession.getKey());
                copyPadded(packetBuffers.timeBuf, NetFileApp.loginSession.getTime());
                copyPadded(packetBuffers.statusBuf, NetFileApp.loginSession.getStatus());
                copyPadded(packetBuffers.reservedBuf, NetFileApp.loginSession.getType());
                copyPadded(packetBuffers.checksumBuf, NetFileApp.loginSession.getChecksum());
                copyPadded(packetBuffers.nameBuf, byteLength("S"));
                packetBuffers.writeFields(dataOutputStream);
                packetBuffers.writeText(dataOutputStream, "S");
                dataOutputStream.flush();
                packetBuffers.readFields(dataInputStream);
                String str2 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                int iParseInt = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                byte[] bArr = new byte[iParseInt];
                int iOffset = 0;
                while (iOffset < iParseInt) {
                    int iRead = dataInputStream.read(bArr, iOffset, iParseInt - iOffset);
                    if (iRead < 0) {
                        break;
                    }
                    iOffset += iRead;
                }
                String str3 = new String(bArr, 0, iParseInt, "MS949");
                // A refused handshake is reported, and the empty detail is returned.
                if (!str2.equals("A")) {
                    sendError(str3);
                } else {
                    copyPadded(packetBuffers.header, "1431");
                    copyPadded(packetBuffers.nameBuf, byteLength(str));
                    packetBuffers.writeFields(dataOutputStream);
                    packetBuffers.writeText(dataOutputStream, str);
                    dataOutputStream.flush();
                    packetBuffers.readFields(dataInputStream);
                    String str4 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                    int iParseInt2 = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                    byte[] bArr2 = new byte[iParseInt2];
                    int iOffset2 = 0;
                    while (iOffset2 < iParseInt2) {
                        int iRead = dataInputStream.read(bArr2, iOffset2, iParseInt2 - iOffset2);
                        if (iRead < 0) {
                            break;
                        }
                        iOffset2 += iRead;
                    }
                    // the trailing blank keeps an empty last field after the split
                    String str5 = new String(bArr2, 0, iParseInt2, "MS949") + " ";
                    String[] strArrSplit = str5.split("\u00bf\u00be");
                    if (!str4.equals("A")) {
                        sendError(str5);
                    } else if (1 >= strArrSplit.length) {
                        Log.d("ERROR THREAD", "MEDIAINFO - token error ! (PACKET_FIELD_DELIMITER)");
                    } else {
                        // Reply fields go to setFields in order, except that field 2 is skipped:
                        // fields 0 and 1, then 3 through 24.
                        detail.setFields(strArrSplit[0], strArrSplit[1], strArrSplit[3], strArrSplit[4], strArrSplit[5], strArrSplit[6], strArrSplit[7], strArrSplit[8], strArrSplit[9], strArrSplit[10], strArrSplit[11], strArrSplit[12], strArrSplit[13], strArrSplit[14], strArrSplit[15], strArrSplit[16], strArrSplit[17], strArrSplit[18], strArrSplit[19], strArrSplit[20], strArrSplit[21], strArrSplit[22], strArrSplit[23], strArrSplit[24]);
                    }
                }
            } catch (IOException e3) {
                e3.printStackTrace();
                this.connected = false;
            } finally {
                try {
                    dataOutputStream.close();
                    dataInputStream.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
        } catch (Exception e5) {
            // connection errors end with what was collected so far
        }
        return detail;
    }

    /**
     * Fetches one screenful of a folder's contents with cursor paging: sub folders first with
     * 9521, then files with 9514, in pages of 100. The budget shrinks by each page's record count.
     * When it runs out in mid-phase, cursor and loadState keep the position so the next call
     * continues there. Example with a budget of 150 and 230 sub folders: page one returns 100 with
     * Y (50 left), page two returns 100 with Y (-50 left), and the call returns 200 folders with
     * loadState 0 and hasMore 1.
     */
    private ArrayList fetchMoreFolders(String str) {
        ArrayList arrayList = new ArrayList();
        // Number of entries the UI wants per load. It counts down as pages arrive.
        int i = NetFileApp.listViewCount;
        Socket socket;
        try {
            Log.d("TCP", "--------------socket : start" + NetFileApp.loginSession.getHost() + "port:13000");
            socket = new Socket(NetFileApp.fileServerHost, 13000);
        } catch (IOException e) {
            Log.d("TCP", "--------------socket error :" + e);
            if (e.getLocalizedMessage().startsWith("Network is unreachable")) {
                return arrayList;
            }
            if (e.getLocalizedMessage().startsWith("connect failed: ENETUNREACH")) {
                return arrayList;
            }
            socket = null;
        }
        try {
            PacketBuffers packetBuffers = new PacketBuffers();
            DataInputStream dataInputStream = null;
            DataOutputStream dataOutputStream = null;
            try {
                dataInputStream = new DataInputStream(socket.getInputStream());
                dataOutputStream = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            try {
                this.userId = NetFileApp.loginId;
                copyPadded(packetBuffers.header, "1999");
                copyPadded(packetBuffers.dataBuf, this.userId);
                copyPadded(packetBuffers.keyBuf, NetFileApp.loginSession.getKey());
                copyPadded(packetBuffers.timeBuf, NetFileApp.loginSession.getTime());
                copyPadded(packetBuffers.statusBuf, NetFileApp.loginSession.getStatus());
                copyPadded(packetBuffers.reservedBuf, NetFileApp.loginSession.getType());
                copyPadded(packetBuffers.checksumBuf, NetFileApp.loginSession.getChecksum());
                copyPadded(packetBuffers.nameBuf, byteLength("S"));
                packetBuffers.writeFields(dataOutputStream);
                packetBuffers.writeText(dataOutputStream, "S");
                dataOutputStream.flush();
                packetBuffers.readFields(dataInputStream);
                String str2 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                int iParseInt = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                byte[] bArr = new byte[iParseInt];
                int iOffset = 0;
                while (iOffset < iParseInt) {
                    int iRead = dataInputStream.read(bArr, iOffset, iParseInt - iOffset);
                    if (iRead < 0) {
                        break;
                    }
                    iOffset += iRead;
                }
                String str3 = new String(bArr, 0, iParseInt, "MS949");
                if (!str2.equals("A")) {
                    // A refused handshake ends the list. loadState 1 and hasMore 0 stop further
                    // load-more requests from continuing it.
                    this.loadState = 1;
                    this.hasMore = 0;
                    sendError(str3);
                    return arrayList;
                }
                // folders are paged first (9521), then files (9514), starting after the saved cursor
                String str4 = this.cursor;
                String str5 = "Y";
                // Runs only in the folder phase (loadState 0). A call that starts in the file
                // phase goes straight to the second loop.
                while (str5.equals("Y") && i > 0 && this.loadState == 0) {
                    // Payload: parent id, page size 100 and the cursor. The first page of folder
                    // 40 is 40|100| followed by the empty cursor.
                    String str6 = str + "\u00bf\u00be" + "100" + "\u00bf\u00be" + str4;
                    copyPadded(packetBuffers.header, "9521");
                    copyPadded(packetBuffers.nameBuf, byteLength(str6));
                    packetBuffers.writeFields(dataOutputStream);
                    packetBuffers.writeText(dataOutputStream, str6);
                    dataOutputStream.flush();
                    packetBuffers.readFields(dataInputStream);
                    String str7 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                    int iParseInt2 = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                    byte[] bArr2 = new byte[iParseInt2];
                    int iOffset2 = 0;
                    while (iOffset2 < iParseInt2) {
                        int iRead = dataInputStream.read(bArr2, iOffset2, iParseInt2 - iOffset2);
                        if (iRead < 0) {
                            break;
                        }
                        iOffset2 += iRead;
                    }
                    String str8 = new String(bArr2, 0, iParseInt2, "MS949");
                    String[] strArrSplit = str8.split("\u00bf\u00be");
                    if (!str7.equals("A")) {
                        sendError(str8);
                        // An error reply or a malformed reply sets the flag to N. That ends this
                        // loop, and the code below then moves on to the file phase.
                        str5 = "N";
                        continue;
                    }
                    if (1 >= strArrSplit.length) {
                        Log.d("ERROR THREAD", "getFolderList - token error ! (PACKET_FIELD_DELIMITER)");
                        str5 = "N";
                        continue;
                    }
                    // Reply layout: field 0 is Y when more folders remain, field 1 is the record
                    // count, and fields 2 onward are records.
                    str5 = strArrSplit[0];
                    i -= Integer.parseInt(strArrSplit[1]);
                    for (int i2 = 2; i2 < strArrSplit.length; i2++) {
                        Integer.parseInt(strArrSplit[1]);
                        String[] strArrSplit2 = strArrSplit[i2].split("\u00bf\u00bd");
                        // A five-part record carries a kind letter in part 3, mapped to 1 through
                        // 4, and the name in part 4. A four-part record has the name in part 3 and
                        // gets kind 0. In both shapes part 1 is the id.
                        if (5 == strArrSplit2.length) {
                            int iKind;
                            switch (strArrSplit2[3]) {
                                case "B":
                                    iKind = 1;
                                    break;
                                case "F":
                                    iKind = 2;
                                    break;
                                case "S":
                                    iKind = 3;
                                    break;
                                case "P":
                                    iKind = 4;
                                    break;
                                default:
                                    iKind = 0;
                                    break;
                            }
                            arrayList.add(new SessionInfo(strArrSplit2[1], strArrSplit2[4], "", "", "N", "N", "0", true, "", ItemType.TYPE_MYFOLDER, str, true, iKind));
                        } else if (4 == strArrSplit2.length) {
                            arrayList.add(new SessionInfo(strArrSplit2[1], strArrSplit2[3], "", "", "N", "N", "0", true, "", ItemType.TYPE_MYFOLDER, str, true, 0));
                        } else {
                            Log.d("ERROR THREAD", "getFolderList - token error (LIST_RECORD_DELIMITER) !");
                        }
                        // The last record of the page sets the cursor (its final part) and lastKey
                        // (its id) for the next request.
                        if (i2 == strArrSplit.length - 1) {
                            str4 = strArrSplit2[strArrSplit2.length - 1];
                            this.cursor = str4;
                            this.lastKey = strArrSplit2[1];
                        }
                    }
                    if (str5.equals("Y")) {
                        this.loadState = 0;
                        this.hasMore = 1;
                    } else {
                        // The folder phase is over, so the cursor is cleared and the file phase
                        // starts from its first page.
                        this.cursor = "";
                        this.isHash = 1;
                    }
                }
                // The folder phase has ended, so the fetch switches to files, and hasMore stays 1
                // because files may follow. If the loop instead stopped on the budget with Y,
                // loadState is still 0 and the file loop below does not run.
                if (str5.equals("N")) {
                    this.loadState = 1;
                    this.hasMore = 1;
                }
                String str9 = this.cursor;
                String str10 = "Y";
                while (str10.equals("Y") && i > 0 && this.loadState == 1) {
                    // Folder "0" lists no files. The call ends with loadState 1 and hasMore 0.
                    if (str.equals("0")) {
                        this.loadState = 1;
                        this.hasMore = 0;
                        return arrayList;
                    }
                    // Same payload shape as the folder request, continuing from the file cursor.
                    String str11 = str + "\u00bf\u00be" + "100" + "\u00bf\u00be" + str9;
                    copyPadded(packetBuffers.header, "9514");
                    copyPadded(packetBuffers.nameBuf, byteLength(str11));
                    packetBuffers.writeFields(dataOutputStream);
                    packetBuffers.writeText(dataOutputStream, str11);
                    dataOutputStream.flush();
                    packetBuffers.readFields(dataInputStream);
                    String str12 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                    int iParseInt3 = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                    byte[] bArr3 = new byte[iParseInt3];
                    int iOffset3 = 0;
                    while (iOffset3 < iParseInt3) {
                        int iRead = dataInputStream.read(bArr3, iOffset3, iParseInt3 - iOffset3);
                        if (iRead < 0) {
                            break;
                        }
                        iOffset3 += iRead;
                    }
                    String str13 = new String(bArr3, 0, iParseInt3, "MS949");
                    String[] strArrSplit3 = str13.split("\u00bf\u00be");
                    if (!str12.equals("A")) {
                        sendError(str13);
                        this.loadState = 1;
                        this.hasMore = 0;
                        str10 = "N";
                        continue;
                    }
                    // A reply without a count field ends the list and posts no error message.
                    if (1 >= strArrSplit3.length) {
                        this.loadState = 1;
                        this.hasMore = 0;
                        return arrayList;
                    }
                    str10 = strArrSplit3[0];
                    i -= Integer.parseInt(strArrSplit3[1]);
                    for (int i3 = 2; i3 < strArrSplit3.length; i3++) {
                        // The limit of 11 stops a separator inside the last part from splitting it
                        // further. Only records with exactly 11 parts become entries.
                        String[] strArrSplit4 = strArrSplit3[i3].split("\u00bf\u00bd", 11);
                        if (11 == strArrSplit4.length) {
                            // File entries take parts 1 through 7 in order, then part 10, the
                            // folder flag false, and part 8.
                            arrayList.add(new SessionInfo(strArrSplit4[1], strArrSplit4[2], strArrSplit4[3], strArrSplit4[4], strArrSplit4[5], strArrSplit4[6], strArrSplit4[7], strArrSplit4[10], false, strArrSplit4[8], ItemType.TYPE_MYFOLDER, "", 0));
                        }
                        // For files the cursor is part 2, not the final part as it is for folders.
                        if (i3 == strArrSplit3.length - 1) {
                            this.cursor = strArrSplit4[2];
                            str9 = this.cursor;
                            this.lastKey = strArrSplit4[1];
                        }
                    }
                    this.loadState = 1;
                    // hasMore follows the server's Y/N flag, so a page ending with N tells the UI
                    // that the list is complete.
                    this.hasMore = str10.equals("Y") ? 1 : 0;
                    // A 500 ms pause before the next page request.
                    Thread.sleep(500L);
                }
                return arrayList;
            } catch (IOException e3) {
                e3.printStackTrace();
                this.connected = false;
            } finally {
                try {
                    dataOutputStream.close();
                    dataInputStream.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
        } catch (Exception e5) {
            // connection errors end with what was collected so far
        }
        return arrayList;
    }

    /**
     * Fetches a whole folder listing with offset paging instead of a cursor: up to 20 pages of sub
     * folders with 1211, then up to 11 pages of files with 1429, 100 entries per page. A phase
     * stops at the first page whose count is below 100, so 250 sub folders take three requests at
     * offsets 0, 100 and 200. It does not change loadState or hasMore, so the caller reports the
     * values the request set.
     */
    private ArrayList fetchMyFolderList(String str) {
        ArrayList arrayList = new ArrayList();
        Socket socket;
        try {
            Log.d("TCP", "--------------socket : start" + NetFileApp.loginSession.getHost() + "port:13000");
            socket = new Socket(NetFileApp.fileServerHost, 13000);
        } catch (IOException e) {
            Log.d("TCP", "--------------socket error :" + e);
            if (e.getLocalizedMessage().startsWith("Network is unreachable")) {
                return arrayList;
            }
            if (e.getLocalizedMessage().startsWith("connect failed: ENETUNREACH")) {
                return arrayList;
            }
            socket = null;
        }
        try {
            PacketBuffers packetBuffers = new PacketBuffers();
            DataInputStream dataInputStream = null;
            DataOutputStream dataOutputStream = null;
            try {
                dataInputStream = new DataInputStream(socket.getInputStream());
                dataOutputStream = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            try {
                this.userId = NetFileApp.loginId;
                copyPadded(packetBuffers.header, "1999");
                copyPadded(packetBuffers.dataBuf, this.userId);
                copyPadded(packetBuffers.keyBuf, NetFileApp.loginSession.getKey());
                copyPadded(packetBuffers.timeBuf, NetFileApp.loginSession.getTime());
                copyPadded(packetBuffers.statusBuf, NetFileApp.loginSession.getStatus());
                copyPadded(packetBuffers.reservedBuf, NetFileApp.loginSession.getType());
                copyPadded(packetBuffers.checksumBuf, NetFileApp.loginSession.getChecksum());
                copyPadded(packetBuffers.nameBuf, byteLength("S"));
                packetBuffers.writeFields(dataOutputStream);
                packetBuffers.writeText(dataOutputStream, "S");
                dataOutputStream.flush();
                packetBuffers.readFields(dataInputStream);
                String str2 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                int iParseInt = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                byte[] bArr = new byte[iParseInt];
                int iOffset = 0;
                while (iOffset < iParseInt) {
                    int iRead = dataInputStream.read(bArr, iOffset, iParseInt - iOffset);
                    if (iRead < 0) {
                        break;
                    }
                    iOffset += iRead;
                }
                String str3 = new String(bArr, 0, iParseInt, "MS949");
                if (!str2.equals("A")) {
                    sendError(str3);
                    return arrayList;
                }
                // sub folders first, 100 per page
                for (int i = 0; i < 20; i++) {
                    // Payload: parent id, start offset and page size. The third page of folder 40
                    // is 40|200|100.
                    String str4 = str + "\u00bf\u00be" + (i * 100) + "\u00bf\u00be" + "100";
                    copyPadded(packetBuffers.header, "1211");
                    copyPadded(packetBuffers.nameBuf, byteLength(str4));
                    packetBuffers.writeFields(dataOutputStream);
                    packetBuffers.writeText(dataOutputStream, str4);
                    dataOutputStream.flush();
                    packetBuffers.readFields(dataInputStream);
                    String str5 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                    int iParseInt2 = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                    byte[] bArr2 = new byte[iParseInt2];
                    int iOffset2 = 0;
                    while (iOffset2 < iParseInt2) {
                        int iRead = dataInputStream.read(bArr2, iOffset2, iParseInt2 - iOffset2);
                        if (iRead < 0) {
                            break;
                        }
                        iOffset2 += iRead;
                    }
                    String str6 = new String(bArr2, 0, iParseInt2, "MS949");
                    String[] strArrSplit = str6.split("\u00bf\u00be");
                    if (!str5.equals("A")) {
                        sendError(str6);
                        // A refused page is reported, and the next offset is tried. The loop does
                        // not stop.
                        continue;
                    }
                    if (1 >= strArrSplit.length) {
                        Log.d("ERROR THREAD", "getFolderList - token error ! (PACKET_FIELD_DELIMITER)");
                        // A reply without records ends the folder phase.
                        break;
                    }
                    String str7 = null;
                    for (int i2 = 1; i2 < strArrSplit.length; i2++) {
                        // Field 0 is the number of records in this page. It is reassigned for each
                        // record but has the same value every time.
                        str7 = strArrSplit[0];
                        String[] strArrSplit2 = strArrSplit[i2].split("\u00bf\u00bd");
                        if (4 == strArrSplit2.length) {
                            arrayList.add(new SessionInfo(strArrSplit2[1], strArrSplit2[3], "", "", "N", "N", "0", true, "", ItemType.TYPE_MYFOLDER, str, true, 0));
                        } else {
                            Log.d("ERROR THREAD", "getFolderList - token error (LIST_RECORD_DELIMITER) !");
                        }
                    }
                    // A page shorter than 100 means the last page has been read.
                    if (Integer.parseInt(str7) < 100) {
                        break;
                    }
                    Thread.sleep(500L);
                }
                // then the files, 100 per page
                for (int i3 = 0; i3 < 11; i3++) {
                    // Folder "0" has no file pages.
                    if (str.equals("0")) {
                        break;
                    }
                    String str8 = str + "\u00bf\u00be" + (i3 * 100) + "\u00bf\u00be" + "100";
                    copyPadded(packetBuffers.header, "1429");
                    copyPadded(packetBuffers.nameBuf, byteLength(str8));
                    packetBuffers.writeFields(dataOutputStream);
                    packetBuffers.writeText(dataOutputStream, str8);
                    dataOutputStream.flush();
                    packetBuffers.readFields(dataInputStream);
                    String str9 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                    int iParseInt3 = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                    byte[] bArr3 = new byte[iParseInt3];
                    int iOffset3 = 0;
                    while (iOffset3 < iParseInt3) {
                        int iRead = dataInputStream.read(bArr3, iOffset3, iParseInt3 - iOffset3);
                        if (iRead < 0) {
                            break;
                        }
                        iOffset3 += iRead;
                    }
                    String str10 = new String(bArr3, 0, iParseInt3, "MS949");
                    String[] strArrSplit3 = str10.split("\u00bf\u00be");
                    if (!str9.equals("A")) {
                        sendError(str10);
                        continue;
                    }
                    if (1 >= strArrSplit3.length) {
                        break;
                    }
                    String str11 = null;
                    for (int i4 = 1; i4 < strArrSplit3.length; i4++) {
                        str11 = strArrSplit3[0];
                        String[] strArrSplit4 = strArrSplit3[i4].split("\u00bf\u00bd");
                        // Only file records with exactly eleven parts become entries; other shapes
                        // are dropped without a log line.
                        if (11 == strArrSplit4.length) {
                            arrayList.add(new SessionInfo(strArrSplit4[1], strArrSplit4[2], strArrSplit4[3], strArrSplit4[4], strArrSplit4[5], strArrSplit4[6], strArrSplit4[7], strArrSplit4[10], false, strArrSplit4[8], ItemType.TYPE_MYFOLDER, "", 0));
                        }
                    }
                    if (Integer.parseInt(str11) < 100) {
                        break;
                    }
                    Thread.sleep(500L);
                }
            } catch (IOException e3) {
                e3.printStackTrace();
                this.connected = false;
            } finally {
                try {
                    dataOutputStream.close();
                    dataInputStream.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
        } catch (Exception e5) {
            // connection errors end with what was collected so far
        }
        return arrayList;
    }

    /**
     * Fetches the user's folder tree with a single 1427 request keyed by the user id, turning each
     * ten-part record into a folder entry. Only refreshFolders uses it, and any failure gives an
     * empty list.
     */
    private ArrayList fetchFolderList() {
        ArrayList arrayList = new ArrayList();
        DataOutputStream dataOutputStream = null;
        Socket socket;
        try {
            socket = new Socket(NetFileApp.fileServerHost, 13000);
        } catch (IOException e) {
            Log.d("TCP", "--------------socket error :" + e);
            socket = null;
        }
        try {
            PacketBuffers packetBuffers = new PacketBuffers();
            DataInputStream dataInputStream = null;
            try {
                dataInputStream = new DataInputStream(socket.getInputStream());
                dataOutputStream = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            try {
                this.userId = NetFileApp.loginId;
                copyPadded(packetBuffers.header, "1999");
                copyPadded(packetBuffers.dataBuf, this.userId);
                copyPadded(packetBuffers.keyBuf, NetFileApp.loginSession.getKey());
                copyPadded(packetBuffers.timeBuf, NetFileApp.loginSession.getTime());
                copyPadded(packetBuffers.statusBuf, NetFileApp.loginSession.getStatus());
                copyPadded(packetBuffers.reservedBuf, NetFileApp.loginSession.getType());
                copyPadded(packetBuffers.checksumBuf, NetFileApp.loginSession.getChecksum());
                copyPadded(packetBuffers.nameBuf, byteLength("S"));
                packetBuffers.writeFields(dataOutputStream);
                packetBuffers.writeText(dataOutputStream, "S");
                dataOutputStream.flush();
                packetBuffers.readFields(dataInputStream);
                String str = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                int iParseInt = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                byte[] bArr = new byte[iParseInt];
                int iOffset = 0;
                while (iOffset < iParseInt) {
                    int iRead = dataInputStream.read(bArr, iOffset, iParseInt - iOffset);
                    if (iRead < 0) {
                        break;
                    }
                    iOffset += iRead;
                }
                // The handshake reply text is not used. A refused handshake simply gives an empty
                // list.
                new String(bArr, 0, iParseInt, "MS949");
                if (str.equals("A")) {
                    copyPadded(packetBuffers.header, "1427");
                    String str2 = this.userId;
                    copyPadded(packetBuffers.nameBuf, byteLength(str2));
                    packetBuffers.writeFields(dataOutputStream);
                    packetBuffers.writeText(dataOutputStream, str2);
                    dataOutputStream.flush();
                    packetBuffers.readFields(dataInputStream);
                    String str3 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                    int iParseInt2 = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                    byte[] bArr2 = new byte[iParseInt2];
                    int iOffset2 = 0;
                    while (iOffset2 < iParseInt2) {
                        int iRead = dataInputStream.read(bArr2, iOffset2, iParseInt2 - iOffset2);
                        if (iRead < 0) {
                            break;
                        }
                        iOffset2 += iRead;
                    }
                    String str4 = new String(bArr2, 0, iParseInt2, "MS949");
                    if (str3.equals("A")) {
                        String[] strArrSplit = str4.split("\u00bf\u00be");
                        if (1 < strArrSplit.length) {
                            for (int i2 = 1; i2 < strArrSplit.length; i2++) {
                                String[] strArrSplit2 = strArrSplit[i2].split("\u00bf\u00bd");
                                // Records must have exactly ten parts. The mapping takes parts 1
                                // through 6, then part 9, the folder flag false and part 7, and
                                // ends with true and kind 0.
                                if (10 == strArrSplit2.length) {
                                    arrayList.add(new SessionInfo(strArrSplit2[1], strArrSplit2[2], strArrSplit2[3], strArrSplit2[4], strArrSplit2[5], strArrSplit2[6], strArrSplit2[9], false, strArrSplit2[7], ItemType.TYPE_MYFOLDER, "", true, 0));
                                } else {
                                    Log.d("ERROR THREAD", "getFolderList - token error (LIST_RECORD_DELIMITER) !");
                                }
                            }
                        }
                    }
                }
            } catch (IOException e3) {
                e3.printStackTrace();
                this.connected = false;
            } finally {
                try {
                    dataOutputStream.close();
                    dataInputStream.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
        } catch (Exception e5) {
            // connection errors end with what was collected so far
        }
        return arrayList;
    }

    /**
     * Builds the root view on one connection, in this order: top-level folders from 1211, then one
     * jjim entry, one trash entry and one memo entry. The jjim and trash entries each take two
     * exchanges, one for the folder id and one for its item count, and a non-zero count is
     * appended to the label. The memo entry comes from fetchMemoCount over HTTP and is always
     * added once the handshake is accepted.
     */
    private ArrayList fetchRootFolders() {
        NetFileApp.logger.write("CMD : getRootFolderList()");
        ArrayList arrayList = new ArrayList();
        DataOutputStream dataOutputStream = null;
        Socket socket;
        try {
            Log.d("TCP", "--------------socket : start" + NetFileApp.loginSession.getHost() + "port:13000");
            socket = new Socket(NetFileApp.fileServerHost, 13000);
        } catch (IOException e) {
            Log.d("TCP", "--------------socket error :" + e);
            if (e.getLocalizedMessage().startsWith("Network is unreachable")) {
                return arrayList;
            }
            if (e.getLocalizedMessage().startsWith("connect failed: ENETUNREACH")) {
                return arrayList;
            }
            socket = null;
        }
        try {
            PacketBuffers packetBuffers = new PacketBuffers();
            DataInputStream dataInputStream = null;
            try {
                dataInputStream = new DataInputStream(socket.getInputStream());
                dataOutputStream = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            try {
                this.userId = NetFileApp.loginId;
                copyPadded(packetBuffers.header, "1999");
                copyPadded(packetBuffers.dataBuf, this.userId);
                copyPadded(packetBuffers.keyBuf, NetFileApp.loginSession.getKey());
                copyPadded(packetBuffers.timeBuf, NetFileApp.loginSession.getTime());
                copyPadded(packetBuffers.statusBuf, NetFileApp.loginSession.getStatus());
                copyPadded(packetBuffers.reservedBuf, NetFileApp.loginSession.getType());
                copyPadded(packetBuffers.checksumBuf, NetFileApp.loginSession.getChecksum());
                copyPadded(packetBuffers.nameBuf, byteLength("S"));
                packetBuffers.writeFields(dataOutputStream);
                packetBuffers.writeText(dataOutputStream, "S");
                dataOutputStream.flush();
                packetBuffers.readFields(dataInputStream);
                String str = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                int iParseInt = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                byte[] bArr = new byte[iParseInt];
                int iOffset = 0;
                while (iOffset < iParseInt) {
                    int iRead = dataInputStream.read(bArr, iOffset, iParseInt - iOffset);
                    if (iRead < 0) {
                        break;
                    }
                    iOffset += iRead;
                }
                String str2 = new String(bArr, 0, iParseInt, "MS949");
                NetFileApp.logger.write("CMD : getRootFolderList() 1999 ");
                if (str.equals("A")) {
                    // top level folders
                    String str3 = "0" + "\u00bf\u00be" + "0" + "\u00bf\u00be" + "100";
                    copyPadded(packetBuffers.header, "1211");
                    copyPadded(packetBuffers.nameBuf, byteLength(str3));
                    packetBuffers.writeFields(dataOutputStream);
                    packetBuffers.writeText(dataOutputStream, str3);
                    dataOutputStream.flush();
                    packetBuffers.readFields(dataInputStream);
                    String str4 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                    int iParseInt2 = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                    byte[] bArr2 = new byte[iParseInt2];
                    int iOffset2 = 0;
                    while (iOffset2 < iParseInt2) {
                        int iRead = dataInputStream.read(bArr2, iOffset2, iParseInt2 - iOffset2);
                        if (iRead < 0) {
                            break;
                        }
                        iOffset2 += iRead;
                    }
                    String str5 = new String(bArr2, 0, iParseInt2, "MS949");
                    String[] strArrSplit = str5.split("\u00bf\u00be");
                    NetFileApp.logger.write("CMD : getRootFolderList() 1211 ");
                    if (str4.equals("A")) {
                        if (1 < strArrSplit.length) {
                            for (int i = 1; i < strArrSplit.length; i++) {
                                // The split limit of 4 keeps the name part whole even if it
                                // contains the record separator.
                                String[] strArrSplit2 = strArrSplit[i].split("\u00bf\u00bd", 4);
                                if (4 == strArrSplit2.length) {
                                    arrayList.add(new SessionInfo(strArrSplit2[1], strArrSplit2[3], "", "", "N", "N", "0", true, "", ItemType.TYPE_MYFOLDER, "0", false, 0));
                                } else {
                                    Log.d("ERROR THREAD", "strData1211 - token error (LIST_RECORD_DELIMITER) !");
                                }
                            }
                        } else {
                            Log.d("ERROR THREAD", "strData1211 - token error ! (PACKET_FIELD_DELIMITER)");
                        }
                    } else {
                        sendError(str5);
                    }
                    // the "jjim" folder
                    String str6 = NetFileApp.loginId;
                    copyPadded(packetBuffers.header, "1710");
                    copyPadded(packetBuffers.nameBuf, byteLength(str6));
                    packetBuffers.writeFields(dataOutputStream);
                    packetBuffers.writeText(dataOutputStream, str6);
                    dataOutputStream.flush();
                    packetBuffers.readFields(dataInputStream);
                    String str7 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                    int iParseInt3 = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                    byte[] bArr3 = new byte[iParseInt3];
                    int iOffset3 = 0;
                    while (iOffset3 < iParseInt3) {
                        int iRead = dataInputStream.read(bArr3, iOffset3, iParseInt3 - iOffset3);
                        if (iRead < 0) {
                            break;
                        }
                        iOffset3 += iRead;
                    }
                    String[] strArrSplit3 = new String(bArr3, 0, iParseInt3, "MS949").split("\u00bf\u00be");
                    if (str7.equals("A")) {
                        // The jjim folder id must arrive as a single field. Otherwise no jjim
                        // entry is added at all.
                        if (1 == strArrSplit3.length) {
                            String str8 = strArrSplit3[0];
                            String str9 = NetFileApp.loginId + "\u00bf\u00be" + str8;
                            copyPadded(packetBuffers.header, "1719");
                            copyPadded(packetBuffers.nameBuf, byteLength(str9));
                            packetBuffers.writeFields(dataOutputStream);
                            packetBuffers.writeText(dataOutputStream, str9);
                            dataOutputStream.flush();
                            packetBuffers.readFields(dataInputStream);
                            String str10 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                            int iParseInt4 = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                            byte[] bArr4 = new byte[iParseInt4];
                            int iOffset4 = 0;
                            while (iOffset4 < iParseInt4) {
                                int iRead = dataInputStream.read(bArr4, iOffset4, iParseInt4 - iOffset4);
                                if (iRead < 0) {
                                    break;
                                }
                                iOffset4 += iRead;
                            }
                            String[] strArrSplit4 = new String(bArr4, 0, iParseInt4, "MS949").split("\u00bf\u00be");
                            NetFileApp.logger.write("CMD : getRootFolderList() 1719 ");
                            if (str10.equals("A")) {
                                if (1 < strArrSplit4.length) {
                                    String str11 = strArrSplit4[0];
                                    // The label gets the count in parentheses when it is not "0".
                                    // A count of 5 gives the fixed label followed by (5).
                                    String str12 = !str11.equals("0") ? "찜한파일(" + str11 + ")" : "찜한파일";
                                    arrayList.add(new SessionInfo(str8, str12, "", "", "N", "N", "0", true, "", ItemType.TYPE_JJIM, "0", false, 0));
                                } else {
                                    Log.d("ERROR THREAD", "strData1719 - token error ! (PACKET_FIELD_DELIMITER)");
                                }
                            } else {
                                // If the count request is refused, the entry is still added with
                                // the plain label.
                                arrayList.add(new SessionInfo(str8, "찜한파일", "", "", "N", "N", "0", true, "", ItemType.TYPE_JJIM, "0", false, 0));
                            }
                        } else {
                            Log.d("ERROR THREAD", "getFolderList - token error ! (PACKET_FIELD_DELIMITER)");
                        }
                    }
                    // the trash folder
                    String str13 = NetFileApp.loginId;
                    // The trash lookup mirrors the jjim one: 1320 returns the trash folder id, and
                    // 1328 returns its item count.
                    copyPadded(packetBuffers.header, "1320");
                    copyPadded(packetBuffers.nameBuf, byteLength(str13));
                    packetBuffers.writeFields(dataOutputStream);
                    packetBuffers.writeText(dataOutputStream, str13);
                    dataOutputStream.flush();
                    packetBuffers.readFields(dataInputStream);
                    String str14 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                    int iParseInt5 = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                    byte[] bArr5 = new byte[iParseInt5];
                    int iOffset5 = 0;
                    while (iOffset5 < iParseInt5) {
                        int iRead = dataInputStream.read(bArr5, iOffset5, iParseInt5 - iOffset5);
                        if (iRead < 0) {
                            break;
                        }
                        iOffset5 += iRead;
                    }
                    String[] strArrSplit5 = new String(bArr5, 0, iParseInt5, "MS949").split("\u00bf\u00be");
                    NetFileApp.logger.write("CMD : getRootFolderList() 1320 ");
                    if (str14.equals("A")) {
                        if (1 != strArrSplit5.length) {
                            Log.d("ERROR THREAD", "getFolderList - token error ! (PACKET_FIELD_DELIMITER)");
                        } else {
                            String str15 = strArrSplit5[0];
                            copyPadded(packetBuffers.header, "1328");
                            copyPadded(packetBuffers.nameBuf, byteLength(str15));
                            packetBuffers.writeFields(dataOutputStream);
                            packetBuffers.writeText(dataOutputStream, str15);
                            dataOutputStream.flush();
                            packetBuffers.readFields(dataInputStream);
                            String str16 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                            int iParseInt6 = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                            byte[] bArr6 = new byte[iParseInt6];
                            int iOffset6 = 0;
                            while (iOffset6 < iParseInt6) {
                                int iRead = dataInputStream.read(bArr6, iOffset6, iParseInt6 - iOffset6);
                                if (iRead < 0) {
                                    break;
                                }
                                iOffset6 += iRead;
                            }
                            String[] strArrSplit6 = new String(bArr6, 0, iParseInt6, "MS949").split("\u00bf\u00be");
                            NetFileApp.logger.write("CMD : getRootFolderList() 1328 ");
                            // A refused count request still adds the trash entry with the plain
                            // label.
                            if (!str16.equals("A")) {
                                arrayList.add(new SessionInfo(str15, "휴지통", "", "", "N", "N", "0", true, "", ItemType.TYPE_TRASH, "0", false, 0));
                            } else if (strArrSplit6.length <= 0) {
                                Log.d("ERROR THREAD", "strData1328 - token error ! (PACKET_FIELD_DELIMITER)");
                            } else {
                                String str17 = strArrSplit6[0];
                                String str18 = !str17.equals("0") ? "휴지통(" + str17 + ")" : "휴지통";
                                arrayList.add(new SessionInfo(str15, str18, "", "", "N", "N", "0", true, "", ItemType.TYPE_TRASH, "0", false, 0));
                            }
                        }
                    }
                    // the memo entry
                    NetFileApp.logger.write("CMD : getRootFolderList() - GetMsgCount() ");
                    // A failed HTTP call gives "0", so the memo entry then shows no count.
                    String str19 = fetchMemoCount();
                    if (str19.equals("0")) {
                        arrayList.add(new SessionInfo("", "쪽지", "", "", "N", "N", "0", true, "", ItemType.TYPE_MEMO, "0", false, 0));
                    } else {
                        arrayList.add(new SessionInfo("", "쪽지(" + str19 + ")", "", "", "N", "N", "0", true, "", ItemType.TYPE_MEMO, "0", false, 0));
                    }
                } else {
                    sendError(str2);
                }
            } catch (IOException e3) {
                e3.printStackTrace();
                this.connected = false;
            } finally {
                try {
                    dataOutputStream.close();
                    dataInputStream.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
        } catch (Exception e5) {
            // connection errors end with what was collected so far
        }
        // Logged on every path, including failures.
        NetFileApp.logger.write("CMD : getRootFolderList() - END ");
        return arrayList;
    }

    /**
     * Fetches every entry of a jjim folder with 1712, in offset pages of 100 for up to 11 pages,
     * then marks the list complete by setting loadState 1 and hasMore 0. A page shorter than 100
     * or a reply without records ends the fetch early.
     */
    private ArrayList fetchJjimList(String str) {
        ArrayList arrayList = new ArrayList();
        Socket socket;
        try {
            Log.d("TCP", "--------------socket : start" + NetFileApp.loginSession.getHost() + "port:13000");
            socket = new Socket(NetFileApp.fileServerHost, 13000);
        } catch (IOException e) {
            Log.d("TCP", "--------------socket error :" + e);
            if (e.getLocalizedMessage().startsWith("Network is unreachable")) {
                return arrayList;
            }
            if (e.getLocalizedMessage().startsWith("connect failed: ENETUNREACH")) {
                return arrayList;
            }
            socket = null;
        }
        try {
            PacketBuffers packetBuffers = new PacketBuffers();
            DataInputStream dataInputStream = null;
            DataOutputStream dataOutputStream = null;
            try {
                dataInputStream = new DataInputStream(socket.getInputStream());
                dataOutputStream = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            try {
                this.userId = NetFileApp.loginId;
                copyPadded(packetBuffers.header, "1999");
                copyPadded(packetBuffers.dataBuf, this.userId);
                copyPadded(packetBuffers.keyBuf, NetFileApp.loginSession.getKey());
                copyPadded(packetBuffers.timeBuf, NetFileApp.loginSession.getTime());
                copyPadded(packetBuffers.statusBuf, NetFileApp.loginSession.getStatus());
                copyPadded(packetBuffers.reservedBuf, NetFileApp.loginSession.getType());
                copyPadded(packetBuffers.checksumBuf, NetFileApp.loginSession.getChecksum());
                copyPadded(packetBuffers.nameBuf, byteLength("S"));
                packetBuffers.writeFields(dataOutputStream);
                packetBuffers.writeText(dataOutputStream, "S");
                dataOutputStream.flush();
                packetBuffers.readFields(dataInputStream);
                String str2 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                int iParseInt = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                byte[] bArr = new byte[iParseInt];
                int iOffset = 0;
                while (iOffset < iParseInt) {
                    int iRead = dataInputStream.read(bArr, iOffset, iParseInt - iOffset);
                    if (iRead < 0) {
                        break;
                    }
                    iOffset += iRead;
                }
                String str3 = new String(bArr, 0, iParseInt, "MS949");
                if (!str2.equals("A")) {
                    sendError(str3);
                } else {
                    // 100 entries per page
                    for (int i = 0; i < 11; i++) {
                        // Folder "0" has no jjim entries to list.
                        if (str.equals("0")) {
                            break;
                        }
                        // Payload: folder id, the literal J, offset and page size. The second page
                        // of folder 77 is 77|J|100|100.
                        String str4 = str + "\u00bf\u00be" + "J" + "\u00bf\u00be" + (i * 100) + "\u00bf\u00be" + "100";
                        copyPadded(packetBuffers.header, "1712");
                        copyPadded(packetBuffers.nameBuf, byteLength(str4));
                        packetBuffers.writeFields(dataOutputStream);
                        packetBuffers.writeText(dataOutputStream, str4);
                        dataOutputStream.flush();
                        packetBuffers.readFields(dataInputStream);
                        String str5 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                        int iParseInt2 = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                        byte[] bArr2 = new byte[iParseInt2];
                        int iOffset2 = 0;
                        while (iOffset2 < iParseInt2) {
                            int iRead = dataInputStream.read(bArr2, iOffset2, iParseInt2 - iOffset2);
                            if (iRead < 0) {
                                break;
                            }
                            iOffset2 += iRead;
                        }
                        String str6 = new String(bArr2, 0, iParseInt2, "MS949");
                        String[] strArrSplit = str6.split("\u00bf\u00be");
                        if (!str5.equals("A")) {
                            sendError(str6);
                            continue;
                        }
                        if (1 >= strArrSplit.length) {
                            break;
                        }
                        String str7 = null;
                        for (int i2 = 1; i2 < strArrSplit.length; i2++) {
                            str7 = strArrSplit[0];
                            String[] strArrSplit2 = strArrSplit[i2].split("\u00bf\u00bd");
                            if (11 == strArrSplit2.length) {
                                // Entries are tagged TYPE_JJIM. deleteSelected checks that tag and
                                // sends 1714 for them instead of 1321.
                                arrayList.add(new SessionInfo(strArrSplit2[1], strArrSplit2[2], strArrSplit2[3], strArrSplit2[4], strArrSplit2[5], strArrSplit2[6], strArrSplit2[7], strArrSplit2[10], false, strArrSplit2[8], ItemType.TYPE_JJIM, str, 0));
                            }
                        }
                        if (Integer.parseInt(str7) < 100) {
                            break;
                        }
                        Thread.sleep(500L);
                    }
                }
            } catch (IOException e3) {
                e3.printStackTrace();
                this.connected = false;
            } finally {
                try {
                    dataOutputStream.close();
                    dataInputStream.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
        } catch (Exception e5) {
            // connection errors end with what was collected so far
        }
        // Set on every path, so the UI gets hasMore 0 after any jjim load.
        this.loadState = 1;
        this.hasMore = 0;
        return arrayList;
    }

    /**
     * Fetches trash contents over 9519 with two paging keys: folders ("O") first, then files
     * ("F"). Each request carries cursor, lastKey and a page size of at most 100 taken from the
     * remaining budget. Example with a budget of 150: the first folder request asks for 100. If
     * 100 come back with Y, 50 remain and the next request asks for 50. If 20 come back with N, 30
     * remain, both keys are cleared, and a file request for 30 follows.
     */
    private ArrayList fetchTrashList(String str) {
        ArrayList arrayList = new ArrayList();
        // Same budget as in fetchMoreFolders, but here it also sets the page size of each request.
        int i = NetFileApp.listViewCount;
        Socket socket;
        try {
            Log.d("TCP", "--------------socket : start" + NetFileApp.loginSession.getHost() + "port:13000");
            socket = new Socket(NetFileApp.fileServerHost, 13000);
        } catch (IOException e) {
            Log.d("TCP", "--------------socket error :" + e);
            if (e.getLocalizedMessage().startsWith("Network is unreachable")) {
                return arrayList;
            }
            if (e.getLocalizedMessage().startsWith("connect failed: ENETUNREACH")) {
                return arrayList;
            }
            socket = null;
        }
        try {
            PacketBuffers packetBuffers = new PacketBuffers();
            DataInputStream dataInputStream = null;
            DataOutputStream dataOutputStream = null;
            try {
                dataInputStream = new DataInputStream(socket.getInputStream());
                dataOutputStream = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            try {
                this.userId = NetFileApp.loginId;
                copyPadded(packetBuffers.header, "1999");
                copyPadded(packetBuffers.dataBuf, this.userId);
                copyPadded(packetBuffers.keyBuf, NetFileApp.loginSession.getKey());
                copyPadded(packetBuffers.timeBuf, NetFileApp.loginSession.getTime());
                copyPadded(packetBuffers.statusBuf, NetFileApp.loginSession.getStatus());
                copyPadded(packetBuffers.reservedBuf, NetFileApp.loginSession.getType());
                copyPadded(packetBuffers.checksumBuf, NetFileApp.loginSession.getChecksum());
                copyPadded(packetBuffers.nameBuf, byteLength("S"));
                packetBuffers.writeFields(dataOutputStream);
                packetBuffers.writeText(dataOutputStream, "S");
                dataOutputStream.flush();
                packetBuffers.readFields(dataInputStream);
                String str2 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                int iParseInt = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                byte[] bArr = new byte[iParseInt];
                int iOffset = 0;
                while (iOffset < iParseInt) {
                    int iRead = dataInputStream.read(bArr, iOffset, iParseInt - iOffset);
                    if (iRead < 0) {
                        break;
                    }
                    iOffset += iRead;
                }
                String str3 = new String(bArr, 0, iParseInt, "MS949");
                if (!str2.equals("A")) {
                    sendError(str3);
                    return arrayList;
                }
                // folders are paged first ("O"), then files ("F"), starting after cursor and lastKey
                String str4 = "Y";
                while (str4.equals("Y") && i > 0 && this.loadState == 0) {
                    String str5 = this.cursor;
                    String str6 = this.lastKey;
                    int i2;
                    // i2 saves the budget before the page. When the budget is 100 or more, i is
                    // capped at 100 so it can be sent as the page size; after the page, the budget
                    // becomes i2 minus the records received.
                    if (i < 100) {
                        i2 = i;
                    } else {
                        i2 = i;
                        i = 100;
                    }
                    // Payload: trash folder id, O, cursor, lastKey and page size.
                    String str7 = str + "\u00bf\u00be" + "O" + "\u00bf\u00be" + str5 + "\u00bf\u00be" + str6 + "\u00bf\u00be" + i;
                    copyPadded(packetBuffers.header, "9519");
                    copyPadded(packetBuffers.nameBuf, byteLength(str7));
                    packetBuffers.writeFields(dataOutputStream);
                    packetBuffers.writeText(dataOutputStream, str7);
                    dataOutputStream.flush();
                    packetBuffers.readFields(dataInputStream);
                    String str8 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                    int iParseInt2 = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                    byte[] bArr2 = new byte[iParseInt2];
                    int iOffset2 = 0;
                    while (iOffset2 < iParseInt2) {
                        int iRead = dataInputStream.read(bArr2, iOffset2, iParseInt2 - iOffset2);
                        if (iRead < 0) {
                            break;
                        }
                        iOffset2 += iRead;
                    }
                    String str9 = new String(bArr2, 0, iParseInt2, "MS949");
                    String[] strArrSplit = str9.split("\u00bf\u00be");
                    if (!str8.equals("A")) {
                        sendError(str9);
                        // On a refused or malformed reply, both keys are cleared, the budget is
                        // restored and the folder phase ends, so the file phase starts from the
                        // beginning.
                        this.cursor = "";
                        this.lastKey = "";
                        str4 = "N";
                        i = i2;
                        continue;
                    }
                    if (1 >= strArrSplit.length) {
                        Log.d("ERROR THREAD", "getFolderList_trash - token error ! (PACKET_FIELD_DELIMITER)");
                        this.cursor = "";
                        this.lastKey = "";
                        str4 = "N";
                        i = i2;
                        continue;
                    }
                    str4 = strArrSplit[0];
                    int iParseInt3 = Integer.parseInt(strArrSplit[1]);
                    if (2 < strArrSplit.length) {
                        // Exactly the announced number of records is read, starting at field 2.
                        for (int i3 = 0; i3 < iParseInt3; i3++) {
                            String[] strArrSplit2 = strArrSplit[i3 + 2].split("\u00bf\u00bd");
                            if (4 == strArrSplit2.length) {
                                arrayList.add(new SessionInfo(strArrSplit2[1], strArrSplit2[3], "", "", "N", "N", "0", true, "", ItemType.TYPE_TRASH, str, true, 0));
                            } else {
                                Log.d("ERROR THREAD", "getFolderList_trash - token error (LIST_RECORD_DELIMITER) !");
                            }
                            if (i3 == iParseInt3 - 1) {
                                // For folders the cursor is the name (part 3) and lastKey is the
                                // id (part 1).
                                this.cursor = strArrSplit2[3];
                                this.lastKey = strArrSplit2[1];
                            }
                        }
                        if (str4.equals("Y")) {
                            this.loadState = 0;
                            this.hasMore = 1;
                        } else {
                            // On the last folder page both keys are cleared, so the file phase
                            // starts fresh.
                            this.cursor = "";
                            this.lastKey = "";
                        }
                        i = i2 - iParseInt3;
                    } else {
                        // A page without records leaves the budget unchanged.
                        i = i2;
                    }
                }
                // The budget ran out while more folders remain, so the method returns here.
                // loadState stays 0 and the next call resumes the folder phase.
                if (str4.equals("Y") && this.loadState == 0) {
                    return arrayList;
                }
                // Entering the file phase. hasMore stays 1 until a file page says otherwise.
                this.loadState = 1;
                this.hasMore = 1;
                String str10 = "Y";
                while (str10.equals("Y") && i > 0 && this.loadState == 1) {
                    if (str.equals("0")) {
                        this.loadState = 1;
                        this.hasMore = 0;
                        return arrayList;
                    }
                    String str11 = this.cursor;
                    String str12 = this.lastKey;
                    int i2;
                    // Here the page size is min(budget, 100), and the budget itself is left
                    // unchanged.
                    if (i < 100) {
                        i2 = i;
                    } else {
                        i2 = 100;
                    }
                    String str13 = str + "\u00bf\u00be" + "F" + "\u00bf\u00be" + str11 + "\u00bf\u00be" + str12 + "\u00bf\u00be" + i2;
                    copyPadded(packetBuffers.header, "9519");
                    copyPadded(packetBuffers.nameBuf, byteLength(str13));
                    packetBuffers.writeFields(dataOutputStream);
                    packetBuffers.writeText(dataOutputStream, str13);
                    dataOutputStream.flush();
                    packetBuffers.readFields(dataInputStream);
                    String str14 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                    int iParseInt4 = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                    byte[] bArr3 = new byte[iParseInt4];
                    int iOffset3 = 0;
                    while (iOffset3 < iParseInt4) {
                        int iRead = dataInputStream.read(bArr3, iOffset3, iParseInt4 - iOffset3);
                        if (iRead < 0) {
                            break;
                        }
                        iOffset3 += iRead;
                    }
                    String str15 = new String(bArr3, 0, iParseInt4, "MS949");
                    String[] strArrSplit3 = str15.split("\u00bf\u00be");
                    if (!str14.equals("A")) {
                        sendError(str15);
                        this.loadState = 1;
                        this.hasMore = 0;
                        str10 = "N";
                        continue;
                    }
                    if (1 >= strArrSplit3.length) {
                        this.loadState = 1;
                        this.hasMore = 0;
                        return arrayList;
                    }
                    str10 = strArrSplit3[0];
                    int iParseInt5 = Integer.parseInt(strArrSplit3[1]);
                    // A reply with a count but no records ends the list.
                    if (2 >= strArrSplit3.length) {
                        this.loadState = 1;
                        this.hasMore = 0;
                        return arrayList;
                    }
                    for (int i3 = 0; i3 < iParseInt5; i3++) {
                        String[] strArrSplit4 = strArrSplit3[i3 + 2].split("\u00bf\u00bd");
                        if (11 == strArrSplit4.length) {
                            arrayList.add(new SessionInfo(strArrSplit4[1], strArrSplit4[2], strArrSplit4[3], strArrSplit4[4], strArrSplit4[5], strArrSplit4[6], strArrSplit4[7], strArrSplit4[10], false, strArrSplit4[8], ItemType.TYPE_TRASH, "", 0));
                        }
                        // Fewer records than requested means the end of the trash, whatever flag
                        // the server sent.
                        if (iParseInt5 < i2) {
                            str10 = "N";
                        }
                        if (i3 == iParseInt5 - 1) {
                            // For files the cursor is part 2 and lastKey is part 1.
                            this.cursor = strArrSplit4[2];
                            this.lastKey = strArrSplit4[1];
                        }
                    }
                    // The budget shrinks by the records received. With 30 left and 12 received, 18
                    // remain, and because 12 is below the 30 requested the flag is now N and the
                    // loop stops.
                    i -= iParseInt5;
                    this.loadState = 1;
                    this.hasMore = str10.equals("Y") ? 1 : 0;
                }
                return arrayList;
            } catch (IOException e3) {
                e3.printStackTrace();
                this.connected = false;
            } finally {
                try {
                    dataOutputStream.close();
                    dataInputStream.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
        } catch (Exception e5) {
            // connection errors end with what was collected so far
        }
        return arrayList;
    }

    /**
     * Restores each entry of pasteItems from the trash into destFolderId with command 1325 and
     * posts a 3036 message per item. arg2 is 0 when the server accepts and echoes the item id, and
     * 1 otherwise. Unlike delete, refusals are not sent to sendError.
     */
    private boolean restoreSelected() {
        DataOutputStream dataOutputStream = null;
        Socket socket;
        try {
            Log.d("TCP", "--------------socket : start" + NetFileApp.loginSession.getHost() + "port:13000");
            socket = new Socket(NetFileApp.fileServerHost, 13000);
        } catch (IOException e) {
            Log.d("TCP", "--------------socket error :" + e);
            if (e.getLocalizedMessage().startsWith("Network is unreachable")) {
                return false;
            }
            if (e.getLocalizedMessage().startsWith("connect failed: ENETUNREACH")) {
                return false;
            }
            socket = null;
        }
        try {
            PacketBuffers packetBuffers = new PacketBuffers();
            DataInputStream dataInputStream = null;
            try {
                dataInputStream = new DataInputStream(socket.getInputStream());
                dataOutputStream = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            try {
                this.userId = NetFileApp.loginId;
                copyPadded(packetBuffers.header, "1999");
                copyPadded(packetBuffers.dataBuf, this.userId);
                copyPadded(packetBuffers.keyBuf, NetFileApp.loginSession.getKey());
                copyPadded(packetBuffers.timeBuf, NetFileApp.loginSession.getTime());
                copyPadded(packetBuffers.statusBuf, NetFileApp.loginSession.getStatus());
                copyPadded(packetBuffers.reservedBuf, NetFileApp.loginSession.getType());
                copyPadded(packetBuffers.checksumBuf, NetFileApp.loginSession.getChecksum());
                copyPadded(packetBuffers.nameBuf, byteLength("S"));
                packetBuffers.writeFields(dataOutputStream);
                packetBuffers.writeText(dataOutputStream, "S");
                dataOutputStream.flush();
                packetBuffers.readFields(dataInputStream);
                String str2 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                int iParseInt = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                byte[] bArr = new byte[iParseInt];
                int iOffset = 0;
                while (iOffset < iParseInt) {
                    int iRead = dataInputStream.read(bArr, iOffset, iParseInt - iOffset);
                    if (iRead < 0) {
                        break;
                    }
                    iOffset += iRead;
                }
                String str3 = new String(bArr, 0, iParseInt, "MS949");
                if (str2.equals("A")) {
                    for (int i4 = 0; i4 < this.pasteItems.size(); i4++) {
                        // Payload: item id and destination folder id.
                        String str5 = ((SessionInfo) this.pasteItems.get(i4)).getId() + "\u00bf\u00be" + this.destFolderId;
                        copyPadded(packetBuffers.header, "1325");
                        copyPadded(packetBuffers.dataBuf, this.userId);
                        copyPadded(packetBuffers.keyBuf, NetFileApp.loginSession.getKey());
                        copyPadded(packetBuffers.timeBuf, NetFileApp.loginSession.getTime());
                        copyPadded(packetBuffers.statusBuf, NetFileApp.loginSession.getStatus());
                        copyPadded(packetBuffers.reservedBuf, NetFileApp.loginSession.getType());
                        copyPadded(packetBuffers.checksumBuf, NetFileApp.loginSession.getChecksum());
                        copyPadded(packetBuffers.nameBuf, byteLength(str5));
                        packetBuffers.writeFields(dataOutputStream);
                        packetBuffers.writeText(dataOutputStream, str5);
                        dataOutputStream.flush();
                        packetBuffers.readFields(dataInputStream);
                        String str6 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                        int iParseInt2 = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                        byte[] bArr2 = new byte[iParseInt2];
                        int iOffset2 = 0;
                        while (iOffset2 < iParseInt2) {
                            int iRead = dataInputStream.read(bArr2, iOffset2, iParseInt2 - iOffset2);
                            if (iRead < 0) {
                                break;
                            }
                            iOffset2 += iRead;
                        }
                        String str7 = new String(bArr2, 0, iParseInt2, "MS949");
                        Message messageObtainMessage = MyfolderActivity.instance.messageHandler.obtainMessage();
                        messageObtainMessage.what = 3036;
                        messageObtainMessage.obj = this.pasteItems.get(i4);
                        messageObtainMessage.arg1 = i4 + 1;
                        // Success needs both the A flag and an echo of the exact item id.
                        if (str6.equals("A") && str7.equals(((SessionInfo) this.pasteItems.get(i4)).getId())) {
                            messageObtainMessage.arg2 = 0;
                        } else {
                            messageObtainMessage.arg2 = 1;
                        }
                        MyfolderActivity.instance.messageHandler.sendMessage(messageObtainMessage);
                        Thread.sleep(120L);
                    }
                    return true;
                }
                sendError(str3);
                return false;
            } catch (IOException e4) {
                e4.printStackTrace();
                this.connected = false;
                return true;
            } finally {
                try {
                    dataOutputStream.close();
                    dataInputStream.close();
                } catch (IOException e6) {
                    e6.printStackTrace();
                }
            }
        } catch (Exception e5) {
            e5.printStackTrace();
            this.connected = false;
            return true;
        }
    }

    /**
     * Deletes each entry of items, choosing the command by item type: 1714 for jjim entries, 1321
     * for everything else. Each accepted item produces a 31051 message whose arg2 grades the
     * result. Refused items go to sendError and get neither a message nor a pause.
     */
    private boolean deleteSelected() {
        DataOutputStream dataOutputStream = null;
        Socket socket;
        try {
            Log.d("TCP", "--------------socket : start" + NetFileApp.loginSession.getHost() + " port:13000");
            socket = new Socket(NetFileApp.fileServerHost, 13000);
        } catch (IOException e) {
            Log.d("TCP", "--------------socket error :" + e);
            if (e.getLocalizedMessage().startsWith("Network is unreachable")) {
                return false;
            }
            if (e.getLocalizedMessage().startsWith("connect failed: ENETUNREACH")) {
                return false;
            }
            socket = null;
        }
        try {
            PacketBuffers packetBuffers = new PacketBuffers();
            DataInputStream dataInputStream = null;
            try {
                dataInputStream = new DataInputStream(socket.getInputStream());
                dataOutputStream = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            try {
                this.userId = NetFileApp.loginId;
                copyPadded(packetBuffers.header, "1999");
                copyPadded(packetBuffers.dataBuf, this.userId);
                copyPadded(packetBuffers.keyBuf, NetFileApp.loginSession.getKey());
                copyPadded(packetBuffers.timeBuf, NetFileApp.loginSession.getTime());
                copyPadded(packetBuffers.statusBuf, NetFileApp.loginSession.getStatus());
                copyPadded(packetBuffers.reservedBuf, NetFileApp.loginSession.getType());
                copyPadded(packetBuffers.checksumBuf, NetFileApp.loginSession.getChecksum());
                copyPadded(packetBuffers.nameBuf, byteLength("S"));
                packetBuffers.writeFields(dataOutputStream);
                packetBuffers.writeText(dataOutputStream, "S");
                dataOutputStream.flush();
                packetBuffers.readFields(dataInputStream);
                String str2 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                int iParseInt = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                byte[] bArr = new byte[iParseInt];
                int iOffset = 0;
                while (iOffset < iParseInt) {
                    int iRead = dataInputStream.read(bArr, iOffset, iParseInt - iOffset);
                    if (iRead < 0) {
                        break;
                    }
                    iOffset += iRead;
                }
                String str3 = new String(bArr, 0, iParseInt, "MS949");
                if (str2.equals("A")) {
                    for (int i3 = 0; i3 < this.items.size(); i3++) {
                        String str4;
                        if (((SessionInfo) this.items.get(i3)).getType() == ItemType.TYPE_JJIM) {
                            String str5 = ((SessionInfo) this.items.get(i3)).getLabel();
                            // Jjim payload: id, label, session key and session time.
                            str4 = ((SessionInfo) this.items.get(i3)).getId() + "\u00bf\u00be" + str5 + "\u00bf\u00be" + NetFileApp.loginSession.getKey() + "\u00bf\u00be" + NetFileApp.loginSession.getTime();
                            copyPadded(packetBuffers.header, "1714");
                        } else {
                            // Payload for other items: login id, item id and the O/F marker, for
                            // example u|12|F for a file.
                            String str6 = NetFileApp.loginId + "\u00bf\u00be" + ((SessionInfo) this.items.get(i3)).getId() + "\u00bf\u00be";
                            StringBuilder sb = new StringBuilder();
                            sb.append(str6);
                            if (((SessionInfo) this.items.get(i3)).isFolder()) {
                                sb.append("O");
                            } else {
                                sb.append("F");
                            }
                            str4 = sb.toString();
                            copyPadded(packetBuffers.header, "1321");
                        }
                        copyPadded(packetBuffers.dataBuf, this.userId);
                        copyPadded(packetBuffers.keyBuf, NetFileApp.loginSession.getKey());
                        copyPadded(packetBuffers.timeBuf, NetFileApp.loginSession.getTime());
                        copyPadded(packetBuffers.statusBuf, NetFileApp.loginSession.getStatus());
                        copyPadded(packetBuffers.reservedBuf, NetFileApp.loginSession.getType());
                        copyPadded(packetBuffers.checksumBuf, NetFileApp.loginSession.getChecksum());
                        copyPadded(packetBuffers.nameBuf, byteLength(str4));
                        packetBuffers.writeFields(dataOutputStream);
                        packetBuffers.writeText(dataOutputStream, str4);
                        dataOutputStream.flush();
                        packetBuffers.readFields(dataInputStream);
                        String str7 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                        int iParseInt2 = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                        byte[] bArr2 = new byte[iParseInt2];
                        int iOffset2 = 0;
                        while (iOffset2 < iParseInt2) {
                            int iRead = dataInputStream.read(bArr2, iOffset2, iParseInt2 - iOffset2);
                            if (iRead < 0) {
                                break;
                            }
                            iOffset2 += iRead;
                        }
                        String str8 = new String(bArr2, 0, iParseInt2, "MS949");
                        if (str7.equals("A")) {
                            Message messageObtainMessage = MyfolderActivity.instance.messageHandler.obtainMessage();
                            messageObtainMessage.what = 31051;
                            messageObtainMessage.obj = this.items.get(i3);
                            messageObtainMessage.arg1 = i3 + 1;
                            if (((SessionInfo) this.items.get(i3)).getType() == ItemType.TYPE_JJIM) {
                                // A jjim reply is a number: 1 maps to arg2 0, 0 maps to 1, and
                                // anything else maps to 2. A non-numeric reply throws, and the
                                // outer catch then ends the whole batch.
                                int iParseInt3 = Integer.parseInt(str8.trim());
                                if (iParseInt3 != 1) {
                                    if (iParseInt3 == 0) {
                                        messageObtainMessage.arg2 = 1;
                                    } else {
                                        messageObtainMessage.arg2 = 2;
                                    }
                                } else {
                                    messageObtainMessage.arg2 = 0;
                                }
                            } else if (!((SessionInfo) this.items.get(i3)).getId().equals(str8)) {
                                messageObtainMessage.arg2 = 2;
                            } else {
                                messageObtainMessage.arg2 = 0;
                            }
                            MyfolderActivity.instance.messageHandler.sendMessage(messageObtainMessage);
                            Thread.sleep(120L);
                        } else {
                            // Each refused deletion goes to sendError separately, so a batch of
                            // refusals produces one error message per item.
                            sendError(str8);
                        }
                    }
                    return true;
                }
                sendError(str3);
                return false;
            } catch (IOException e4) {
                e4.printStackTrace();
                this.connected = false;
                return true;
            } finally {
                try {
                    dataOutputStream.close();
                    dataInputStream.close();
                } catch (IOException e6) {
                    e6.printStackTrace();
                }
            }
        } catch (Exception e5) {
            e5.printStackTrace();
            this.connected = false;
            return true;
        }
    }

    /**
     * Same closing step as deleteTrashItemsAndFinish: 31052 is always posted once the batch is
     * over.
     */
    private void deleteAndFinish() {
        deleteSelected();
        Message messageObtainMessage = MyfolderActivity.instance.messageHandler.obtainMessage();
        messageObtainMessage.what = 31052;
        MyfolderActivity.instance.messageHandler.sendMessage(messageObtainMessage);
    }

    /**
     * Polling dispatcher. Each code maps to one action, and the request slot is cleared only after
     * the action returns, so request* calls made while an action runs are ignored.
     */
    @Override // java.lang.Thread
    public void run() {
        super.run();
        this.running = true;
        this.connected = true;
        // A failed exchange clears connected, and the thread ends after that request. A Thread
        // cannot be started again, so further requests need a new instance.
        while (this.running && this.connected) {
            try {
                switch (getRequest()) {
                    case 1002:
                        loadRootFolders();
                        break;
                    case 1003:
                        loadFolderList(this.path, this.itemType);
                        break;
                    case 1004:
                        deleteAndFinish();
                        break;
                    case 1005:
                        // 1005 refreshes the download folder tree and then reloads the root view,
                        // using two separate connections.
                        refreshFolders();
                        loadRootFolders();
                        break;
                    case 1006:
                        loadMediaInfo(this.path, this.itemType);
                        break;
                    case 1007:
                        loadNewList(this.path, this.itemType);
                        break;
                    case 1008:
                        loadMore();
                        break;
                    case 1009:
                        moveItems();
                        break;
                    case 1010:
                        loadTrash();
                        break;
                    case 1012:
                        emptyTrash();
                        break;
                    case 1013:
                        rename();
                        break;
                    case 1014:
                        deleteTrashItemsAndFinish();
                        break;
                    case 1015:
                        restoreItems();
                        break;
                    case 1016:
                        loadShareInfo(this.path, this.itemType);
                        break;
                    case 1017:
                        loadJjimCount();
                        break;
                    default:
                        // For 0 or any unlisted code the thread sleeps 500 ms and polls again.
                        // continue skips the reset below.
                        Thread.sleep(500L);
                        continue;
                }
                // Clearing the slot here is what lets the next request* call through.
                setRequest(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        this.running = false;
    }

    /**
     * Empties the trash folder whose id is in path, so it depends on an earlier requestTrash
     * having set path to the trash id. It sends 1323 with that id. An accepted reply that echoes
     * the id posts 3022; any other reply goes to sendError.
     */
    public void emptyTrash() {
        DataOutputStream dataOutputStream = null;
        Socket socket;
        try {
            socket = new Socket(NetFileApp.fileServerHost, 13000);
        } catch (IOException e) {
            Log.d("TCP", "--------------socket error :" + e);
            socket = null;
        }
        try {
            PacketBuffers packetBuffers = new PacketBuffers();
            DataInputStream dataInputStream = null;
            try {
                dataInputStream = new DataInputStream(socket.getInputStream());
                dataOutputStream = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            try {
                this.userId = NetFileApp.loginId;
                copyPadded(packetBuffers.header, "1999");
                copyPadded(packetBuffers.dataBuf, this.userId);
                copyPadded(packetBuffers.keyBuf, NetFileApp.loginSession.getKey());
                copyPadded(packetBuffers.timeBuf, NetFileApp.loginSession.getTime());
                copyPadded(packetBuffers.statusBuf, NetFileApp.loginSession.getStatus());
                copyPadded(packetBuffers.reservedBuf, NetFileApp.loginSession.getType());
                copyPadded(packetBuffers.checksumBuf, NetFileApp.loginSession.getChecksum());
                copyPadded(packetBuffers.nameBuf, byteLength("S"));
                packetBuffers.writeFields(dataOutputStream);
                packetBuffers.writeText(dataOutputStream, "S");
                dataOutputStream.flush();
                packetBuffers.readFields(dataInputStream);
                String str2 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                int iParseInt = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                byte[] bArr = new byte[iParseInt];
                int iOffset = 0;
                while (iOffset < iParseInt) {
                    int iRead = dataInputStream.read(bArr, iOffset, iParseInt - iOffset);
                    if (iRead < 0) {
                        break;
                    }
                    iOffset += iRead;
                }
                String str3 = new String(bArr, 0, iParseInt, "MS949");
                if (str2.equals("A")) {
                    copyPadded(packetBuffers.header, "1323");
                    // The payload is the folder id held in path.
                    String str4 = this.path;
                    copyPadded(packetBuffers.nameBuf, byteLength(str4));
                    packetBuffers.writeFields(dataOutputStream);
                    packetBuffers.writeText(dataOutputStream, str4);
                    dataOutputStream.flush();
                    packetBuffers.readFields(dataInputStream);
                    String str5 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                    int iParseInt2 = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                    byte[] bArr2 = new byte[iParseInt2];
                    int iOffset2 = 0;
                    while (iOffset2 < iParseInt2) {
                        int iRead = dataInputStream.read(bArr2, iOffset2, iParseInt2 - iOffset2);
                        if (iRead < 0) {
                            break;
                        }
                        iOffset2 += iRead;
                    }
                    String str6 = new String(bArr2, 0, iParseInt2, "MS949");
                    if (str5.equals("A")) {
                        // The early return still runs the finally block, so the streams are
                        // closed.
                        if (this.path.equals(str6)) {
                            Message messageObtainMessage = MyfolderActivity.instance.messageHandler.obtainMessage();
                            messageObtainMessage.what = 3022;
                            MyfolderActivity.instance.messageHandler.sendMessage(messageObtainMessage);
                            return;
                        }
                        sendError(str6);
                    }
                } else {
                    sendError(str3);
                }
            } catch (IOException e3) {
                e3.printStackTrace();
                this.connected = false;
            } finally {
                try {
                    dataOutputStream.close();
                    dataInputStream.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
        } catch (Exception e5) {
            // connection errors are dropped silently
        }
    }

    /**
     * Returns the payload length as decimal text counted in MS949 bytes, which is what the length
     * field must carry. "S" gives "1", and because MS949 uses two bytes for each Hangul syllable,
     * a three-syllable name gives "6". Returns null if encoding fails.
     */
    public String byteLength(String str) {
        try {
            return Integer.toString(str.getBytes("MS949").length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // zero fills the field, then copies as much of the text as fits
    private void copyPadded(byte[] bArr, String str) {
        for (int i = 0; i < bArr.length; i++) {
            bArr[i] = 0;
        }
        // Copies at most the field's length. "1999" fills a four-byte header exactly, while "S" in
        // the same field leaves three trailing zeros.
        int length = bArr.length > str.length() ? str.length() : bArr.length;
        // The bytes come from the platform default charset. For the ASCII command codes, ids and
        // numbers written here, character count and byte count match.
        byte[] bytes = str.getBytes();
        for (int i2 = 0; i2 < length; i2++) {
            bArr[i2] = bytes[i2];
        }
    }

    /**
     * Posts the given text as message 3300 to the folder activity. Server refusals across this
     * class are reported only through this method.
     */
    void sendError(String str) {
        Message messageObtainMessage = MyfolderActivity.instance.messageHandler.obtainMessage();
        messageObtainMessage.what = 3300;
        messageObtainMessage.obj = str;
        MyfolderActivity.instance.messageHandler.sendMessage(messageObtainMessage);
    }

    /**
     * Ends run() at its next poll. An action already in progress finishes first.
     */
    public void stopRunning() {
        this.running = false;
    }

    public boolean isRunning() {
        return this.running;
    }

    /**
     * Takes effect only until the next exchange, which reloads userId from NetFileApp.loginId.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Has the same effect on run() as stopRunning, by way of connected.
     */
    public void disconnect() {
        this.connected = false;
    }

    /**
     * Copies the caller's list into items, so later additions or removals on it do not change the
     * queued request. The call is ignored while another request is pending.
     */
    public void requestDelete(ArrayList arrayList) {
        if (this.request == 0) {
            if (this.items == null) {
                this.items = new ArrayList();
            }
            this.items.clear();
            this.items.addAll(arrayList);
            this.request = 1004;
        }
    }

    /**
     * Private: only run() clears the slot. Callers go through the request* methods.
     */
    private void setRequest(int i) {
        this.request = i;
    }

    /**
     * Only the cursor is reset. loadState, hasMore and lastKey keep their old values.
     */
    public void requestRootFolders() {
        if (this.request == 0) {
            this.request = 1002;
            this.cursor = "";
        }
    }

    /**
     * Sets up an offset-paged folder load. loadState 0 and hasMore 1 are the values loadFolderList
     * reports, because fetchMyFolderList does not change them. lastKey keeps its old value.
     */
    public void requestMyFolder(String folderId) {
        if (this.request == 0) {
            this.request = 1003;
            this.path = folderId;
            this.itemType = ItemType.TYPE_MYFOLDER;
            this.offset = 0;
            this.loadState = 0;
            this.hasMore = 1;
            this.cursor = "";
        }
    }

    /**
     * Full reset of paging state for a new cursor-paged list of any type. loadNewList then fetches
     * the first page.
     */
    public void requestNewList(String folderId, ItemType itemType) {
        if (this.request == 0) {
            this.request = 1007;
            this.path = folderId;
            this.itemType = itemType;
            this.offset = 0;
            this.loadState = 0;
            this.hasMore = 1;
            this.cursor = "";
            this.isHash = 0;
            this.lastKey = "";
        }
    }

    /**
     * Keeps path, itemType and all paging fields, so loadMore continues from where the last page
     * stopped.
     */
    public void requestLoadMore() {
        if (this.request == 0) {
            this.request = 1008;
        }
    }

    /**
     * Media info reuses path for the file id. itemType keeps the value of the current list and
     * decides the location label.
     */
    public void requestMediaInfo(String fileId) {
        if (this.request == 0) {
            this.request = 1006;
            this.path = fileId;
        }
    }

    /**
     * Same as requestMediaInfo, plus the save path that loadShareInfo copies into the result.
     */
    public void requestShareInfo(String fileId, String savePath) {
        if (this.request == 0) {
            this.request = 1016;
            this.path = fileId;
            this.savePath = savePath;
        }
    }

    /**
     * Trash lists page with both cursor and lastKey, so both are cleared. path now holds the trash
     * id, which emptyTrash also uses.
     */
    public void requestTrash(String trashFolderId) {
        if (this.request == 0) {
            this.request = 1010;
            this.path = trashFolderId;
            this.itemType = ItemType.TYPE_TRASH;
            this.offset = 0;
            this.loadState = 0;
            this.hasMore = 1;
            this.cursor = "";
            this.lastKey = "";
        }
    }

    /**
     * Takes no arguments, because fetchJjimCount looks up the jjim folder itself.
     */
    public void requestJjimCount() {
        if (this.request == 0) {
            this.request = 1017;
        }
    }

    /**
     * Takes no id. emptyTrash uses whatever path holds, which is normally the trash id set by
     * requestTrash.
     */
    public void requestEmptyTrash() {
        if (this.request == 0) {
            this.request = 1012;
        }
    }

    /**
     * The request code is written last, after the arguments it depends on.
     */
    public void requestMove(ArrayList arrayList, String destFolderId) {
        if (this.request == 0) {
            if (this.pasteItems == null) {
                this.pasteItems = new ArrayList();
            }
            this.pasteItems.clear();
            this.destFolderId = destFolderId;
            this.pasteItems.addAll(arrayList);
            this.request = 1009;
        }
    }

    /**
     * Shares pasteItems and destFolderId with requestMove. Only one of the two can be pending at a
     * time.
     */
    public void requestRestore(ArrayList arrayList, String destFolderId) {
        if (this.request == 0) {
            if (this.pasteItems == null) {
                this.pasteItems = new ArrayList();
            }
            this.pasteItems.clear();
            this.destFolderId = destFolderId;
            this.pasteItems.addAll(arrayList);
            this.request = 1015;
        }
    }

    /**
     * Shares items with requestDelete, and the same single-slot rule applies.
     */
    public void requestDeleteTrashItems(ArrayList arrayList) {
        if (this.request == 0) {
            if (this.items == null) {
                this.items = new ArrayList();
            }
            this.items.clear();
            this.items.addAll(arrayList);
            this.request = 1014;
        }
    }

    /**
     * Posts 30030 with arg2 0, so the root view is always reported as having no more pages.
     */
    public void loadRootFolders() {
        new ArrayList();
        ArrayList arrayListFetchRootFolders = fetchRootFolders();
        Log.d("TCP", "--------------list size : " + arrayListFetchRootFolders.size());
        Message messageObtainMessage = MyfolderActivity.instance.messageHandler.obtainMessage();
        messageObtainMessage.what = 30030;
        messageObtainMessage.obj = arrayListFetchRootFolders;
        messageObtainMessage.arg2 = 0;
        MyfolderActivity.instance.messageHandler.sendMessage(messageObtainMessage);
    }

    /**
     * Posts to DownloadListFragment only when the fetch returned entries. An empty or failed fetch
     * posts nothing.
     */
    public void refreshFolders() {
        ArrayList arrayListFetchFolderList = fetchFolderList();
        if (arrayListFetchFolderList.size() != 0) {
            Message messageObtainMessage = DownloadListFragment.instance.handler.obtainMessage();
            messageObtainMessage.what = 4014;
            messageObtainMessage.obj = arrayListFetchFolderList;
            DownloadListFragment.instance.handler.sendMessage(messageObtainMessage);
        }
    }

    /**
     * Jjim folders go to fetchJjimList and are posted as 30040. Every other type uses
     * fetchMyFolderList and is posted as 30030. An empty result forces hasMore to 0.
     */
    public void loadFolderList(String str, ItemType itemType) {
        ItemType itemType2 = ItemType.TYPE_JJIM;
        ArrayList list = itemType == itemType2 ? fetchJjimList(str) : fetchMyFolderList(str);
        if (list != null) {
            if (list.size() == 0) {
                this.hasMore = 0;
            }
            Message messageObtainMessage = MyfolderActivity.instance.messageHandler.obtainMessage();
            messageObtainMessage.what = itemType == itemType2 ? 30040 : 30030;
            messageObtainMessage.obj = list;
            // arg1 and arg2 carry the paging state as it stands after the fetch.
            messageObtainMessage.arg1 = this.loadState;
            messageObtainMessage.arg2 = this.hasMore;
            MyfolderActivity.instance.messageHandler.sendMessage(messageObtainMessage);
        }
    }

    /**
     * Builds the location text from itemType: for my-folder items, the fixed prefix followed by
     * the file's path; otherwise the fixed jjim label. Unlike loadMediaInfo, it posts to
     * DownloadListFragment and carries savePath.
     */
    public void loadShareInfo(String str, ItemType itemType) {
        FileDetail detail = fetchMediaInfo(str);
        detail.setLocation(itemType == ItemType.TYPE_MYFOLDER ? "내 웹하드" + detail.getPath() : "찜한파일");
        detail.setSavePath(this.savePath);
        Message messageObtainMessage = DownloadListFragment.instance.handler.obtainMessage();
        messageObtainMessage.what = 3431;
        messageObtainMessage.obj = detail;
        DownloadListFragment.instance.handler.sendMessage(messageObtainMessage);
    }

    /**
     * Same lookup as loadShareInfo, but the result is posted to the folder activity.
     */
    public void loadMediaInfo(String str, ItemType itemType) {
        FileDetail detail = fetchMediaInfo(str);
        detail.setLocation(itemType == ItemType.TYPE_MYFOLDER ? "내 웹하드" + detail.getPath() : "찜한파일");
        if (detail != null) {
            Message messageObtainMessage = MyfolderActivity.instance.messageHandler.obtainMessage();
            messageObtainMessage.what = 3431;
            messageObtainMessage.obj = detail;
            MyfolderActivity.instance.messageHandler.sendMessage(messageObtainMessage);
        }
    }

    /**
     * Chooses the fetch by type: jjim, cursor-paged my folder, or trash for any other type. It
     * reads path rather than its first parameter, which run() fills from path anyway.
     */
    public void loadNewList(String str, ItemType itemType) {
        ItemType itemType2 = ItemType.TYPE_JJIM;
        ArrayList list = itemType == itemType2 ? fetchJjimList(this.path) : itemType == ItemType.TYPE_MYFOLDER ? fetchMoreFolders(this.path) : fetchTrashList(this.path);
        NetFileApp.logger.write("CMD : GetList_New() END : list count : " + list.size());
        if (list.size() == 0) {
            this.hasMore = 0;
        }
        Message messageObtainMessage = MyfolderActivity.instance.messageHandler.obtainMessage();
        messageObtainMessage.what = itemType == itemType2 ? 30040 : 30030;
        messageObtainMessage.obj = list;
        messageObtainMessage.arg1 = this.loadState;
        messageObtainMessage.arg2 = this.hasMore;
        MyfolderActivity.instance.messageHandler.sendMessage(messageObtainMessage);
    }

    /**
     * Same dispatch as loadNewList, but keyed on the stored itemType with trash checked before my
     * folder, and posted as 30031.
     */
    public void loadMore() {
        ItemType itemType = this.itemType;
        ArrayList list = itemType == ItemType.TYPE_JJIM ? fetchJjimList(this.path) : itemType == ItemType.TYPE_TRASH ? fetchTrashList(this.path) : fetchMoreFolders(this.path);
        NetFileApp.logger.write("CMD : GetList_More() END : list count : " + list.size());
        if (list.size() == 0) {
            this.hasMore = 0;
        }
        Message messageObtainMessage = MyfolderActivity.instance.messageHandler.obtainMessage();
        messageObtainMessage.what = 30031;
        messageObtainMessage.obj = list;
        messageObtainMessage.arg1 = this.loadState;
        messageObtainMessage.arg2 = this.hasMore;
        MyfolderActivity.instance.messageHandler.sendMessage(messageObtainMessage);
    }

    /**
     * Posts the first trash page as 30050 together with the current paging state.
     */
    public void loadTrash() {
        ArrayList arrayListFetchTrashList = fetchTrashList(this.path);
        if (arrayListFetchTrashList != null) {
            if (arrayListFetchTrashList.size() == 0) {
                this.hasMore = 0;
            }
            Message messageObtainMessage = MyfolderActivity.instance.messageHandler.obtainMessage();
            messageObtainMessage.what = 30050;
            messageObtainMessage.obj = arrayListFetchTrashList;
            messageObtainMessage.arg1 = this.loadState;
            messageObtainMessage.arg2 = this.hasMore;
            MyfolderActivity.instance.messageHandler.sendMessage(messageObtainMessage);
        }
    }

    /**
     * Renames the item in renameInfo with command 9515 when its kind is 0 and 9516 otherwise. The
     * payload carries id, old name, new name and filterWords. Success needs the A flag plus an
     * echo of the id, and then posts 3041 with renameInfo.
     */
    public void rename() {
        DataOutputStream dataOutputStream = null;
        Socket socket;
        try {
            socket = new Socket(NetFileApp.fileServerHost, 13000);
        } catch (IOException e) {
            Log.d("TCP", "--------------socket error :" + e);
            socket = null;
        }
        try {
            PacketBuffers packetBuffers = new PacketBuffers();
            DataInputStream dataInputStream = null;
            try {
                dataInputStream = new DataInputStream(socket.getInputStream());
                dataOutputStream = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            try {
                this.userId = NetFileApp.loginId;
                copyPadded(packetBuffers.header, "1999");
                copyPadded(packetBuffers.dataBuf, this.userId);
                copyPadded(packetBuffers.keyBuf, NetFileApp.loginSession.getKey());
                copyPadded(packetBuffers.timeBuf, NetFileApp.loginSession.getTime());
                copyPadded(packetBuffers.statusBuf, NetFileApp.loginSession.getStatus());
                copyPadded(packetBuffers.reservedBuf, NetFileApp.loginSession.getType());
                copyPadded(packetBuffers.checksumBuf, NetFileApp.loginSession.getChecksum());
                copyPadded(packetBuffers.nameBuf, byteLength("S"));
                packetBuffers.writeFields(dataOutputStream);
                packetBuffers.writeText(dataOutputStream, "S");
                dataOutputStream.flush();
                packetBuffers.readFields(dataInputStream);
                String str4 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                int iParseInt = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                byte[] bArr = new byte[iParseInt];
                int iOffset = 0;
                while (iOffset < iParseInt) {
                    int iRead = dataInputStream.read(bArr, iOffset, iParseInt - iOffset);
                    if (iRead < 0) {
                        break;
                    }
                    iOffset += iRead;
                }
                new String(bArr, 0, iParseInt, "MS949");
                if (str4.equals("A")) {
                    // kind 0 selects one rename command and any other value selects the other. The
                    // payload is the same for both.
                    if (this.renameInfo.kind == 0) {
                        copyPadded(packetBuffers.header, "9515");
                    } else {
                        copyPadded(packetBuffers.header, "9516");
                    }
                    copyPadded(packetBuffers.dataBuf, this.userId);
                    copyPadded(packetBuffers.keyBuf, NetFileApp.loginSession.getKey());
                    copyPadded(packetBuffers.timeBuf, NetFileApp.loginSession.getTime());
                    copyPadded(packetBuffers.statusBuf, NetFileApp.loginSession.getStatus());
                    copyPadded(packetBuffers.reservedBuf, NetFileApp.loginSession.getType());
                    copyPadded(packetBuffers.checksumBuf, NetFileApp.loginSession.getChecksum());
                    // Example, writing the separator as |: id 12 renamed from a to b with empty
                    // filterWords sends 12|a|b|.
                    String str8 = this.renameInfo.id + "\u00bf\u00be" + this.renameInfo.oldName + "\u00bf\u00be" + this.renameInfo.newName + "\u00bf\u00be" + this.renameInfo.filterWords;
                    copyPadded(packetBuffers.nameBuf, byteLength(str8));
                    packetBuffers.writeFields(dataOutputStream);
                    packetBuffers.writeText(dataOutputStream, str8);
                    dataOutputStream.flush();
                    packetBuffers.readFields(dataInputStream);
                    String str9 = new String(packetBuffers.flag, 0, packetBuffers.flag.length);
                    int iParseInt2 = Integer.parseInt(new String(packetBuffers.nameBuf, 0, packetBuffers.nameBuf.length).trim());
                    byte[] bArr2 = new byte[iParseInt2];
                    int iOffset2 = 0;
                    while (iOffset2 < iParseInt2) {
                        int iRead = dataInputStream.read(bArr2, iOffset2, iParseInt2 - iOffset2);
                        if (iRead < 0) {
                            break;
                        }
                        iOffset2 += iRead;
                    }
                    String str10 = new String(bArr2, 0, iParseInt2, "MS949");
                    if (str9.equals("A")) {
                        if (this.renameInfo.id.equals(str10)) {
                            Message messageObtainMessage = MyfolderActivity.instance.messageHandler.obtainMessage();
                            messageObtainMessage.what = 3041;
                            messageObtainMessage.obj = this.renameInfo;
                            MyfolderActivity.instance.messageHandler.sendMessage(messageObtainMessage);
                        } else {
                            // An accepted reply that does not echo the id is reported with a fixed
                            // message instead of the server's text.
                            sendError("해당 파일 정보가 없습니다.");
                        }
                    } else {
                        sendError(str10);
                    }
                }
            } catch (IOException e3) {
                e3.printStackTrace();
                this.connected = false;
            } finally {
                try {
                    dataOutputStream.close();
                    dataInputStream.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
        } catch (Exception e5) {
            // connection errors are dropped silently
        }
    }

    /**
     * Stores the whole ConnectionInfo. rename() reads its fields only when run() reaches code
     * 1013.
     */
    public void requestRename(ConnectionInfo renameInfo) {
        if (this.request == 0) {
            this.renameInfo = renameInfo;
            this.request = 1013;
        }
    }

    /**
     * Always posts 3033 after the batch, even when the handshake failed.
     */
    public void moveItems() {
        moveSelected();
        Message messageObtainMessage = MyfolderActivity.instance.messageHandler.obtainMessage();
        messageObtainMessage.what = 3033;
        MyfolderActivity.instance.messageHandler.sendMessage(messageObtainMessage);
    }

    /**
     * Always posts 3037 after the batch, in the same way as moveItems.
     */
    public void restoreItems() {
        restoreSelected();
        Message messageObtainMessage = MyfolderActivity.instance.messageHandler.obtainMessage();
        messageObtainMessage.what = 3037;
        MyfolderActivity.instance.messageHandler.sendMessage(messageObtainMessage);
    }

    /**
     * Read by run() on every poll. It is non-zero while a request is pending or running.
     */
    public int getRequest() {
        return this.request;
    }

    /**
     * A negative value means the count could not be read, and then no message is posted.
     */
    public void loadJjimCount() {
        int jjimCount = fetchJjimCount();
        if (jjimCount >= 0) {
            Message messageObtainMessage = MyfolderActivity.instance.messageHandler.obtainMessage();
            messageObtainMessage.what = 33330;
            messageObtainMessage.obj = Integer.valueOf(jjimCount);
            MyfolderActivity.instance.messageHandler.sendMessage(messageObtainMessage);
        }
    }

    /**
     * Reads the memo count over HTTP instead of the file-server socket, as a GET with
     * NetFileApp.enteredId as the user_id query value. The body is returned as the count text; any
     * exception gives "0".
     */
    public String fetchMemoCount() {
        try {
            URL url = new URL("https://www.webhard.example/m_app/memocnt.jsp?user_id=" + NetFileApp.enteredId);
            StringBuffer stringBuffer = new StringBuffer();
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            while (true) {
                // readLine strips line endings, so a body spread over several lines is joined into
                // one string.
                String line = bufferedReader.readLine();
                if (line != null) {
                    stringBuffer.append(line);
                } else {
                    bufferedReader.close();
                    return stringBuffer.toString();
                }
            }
        } catch (Exception unused) {
            // "0" makes fetchRootFolders show the memo entry without a count.
            return "0";
        }
    }
}
