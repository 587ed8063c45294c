/*
 * Runs a background thread that holds one TCP connection to a login server on port 13000 and
 * carries out log-in exchanges whenever another thread requests them. Callers set a numeric
 * request code through the request methods, and run() dispatches on that code, then resets it to
 * 0. Every exchange follows the same pattern: a 1999 handshake, a login request (1002, or 9503
 * with a mode), a 4022 query whose fields fill NetFileApp, and a 1117 query that yields the
 * file-server host. The results reach the UI as Android Handler messages on MainTabNew,
 * MyfolderActivity or SettingActivity. While idle, the thread reads line-based notices from the
 * same socket and logs in again when the stream ends.
 */
package app.filelist;

import android.os.Message;
import android.util.Log;

import app.util.FileNetUtils;

import com.belneTra.MainTabNew;
import com.belneTra.MyfolderActivity;
import com.belneTra.NetFileApp;
import com.belneTra.SettingActivity;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class LoginThread extends Thread {
    /**
     * Request code that run() dispatches on: 0 is idle, 1001 is a full login, 1007 is a
     * subscription refresh, and 2000 to 2003 are mode logins 00 to 03. The request methods only
     * change it from 0, or from 1007 in the case of requestReconnect(), so a request made while
     * another is being served is dropped. run() sets it back to 0 after each action.
     */
    int state = 0;
    /**
     * SHA-256 of the password, computed once at construction or in configure(). It is the first
     * part of every login string sent below.
     */
    String passwordHash;
    /**
     * Written into dataBuf of each login request. After a successful 9503 login it is replaced by
     * the id the server returns, so later requests carry that id instead.
     */
    String userKey;
    String loginHost;
    /**
     * Tried only when connecting to loginHost fails. It can be overridden by the system property
     * named here.
     */
    String fallbackHost;
    int port;

    /**
     * Last PacketBuffers used for a 4022 request. It is kept so that reconnect() can send the same
     * header again, with the key and status fields from the last reply still in place. It stays
     * null until some login reaches the 4022 step.
     */
    PacketBuffers packet = null;

    /**
     * Blocks a second reconnect request while one is pending. It is cleared once reconnect()
     * succeeds or falls back to tryLogin().
     */
    boolean reconnectPending = false;
    /**
     * Together with running, this keeps run() looping. Any path that sets it to false ends the
     * thread after the current step.
     */
    boolean connected = false;
    private Socket socket;
    private String lastResult = "0";
    /**
     * These two fields are private and assigned nowhere in this class, so every FileInfo built
     * here receives null for both.
     */
    private String appId = null;
    private String deviceId = null;

    /**
     * Zero-fills dest, then copies the leading bytes of src in the platform default charset, up to
     * whichever is shorter: the buffer or the character count of src. Bytes that are not
     * overwritten stay 0, which is why the readers later trim the fields. Example: an 8-byte
     * buffer given "12" holds '1','2' and then six zero bytes.
     */
    private void writeField(byte[] dest, String src) {
        int length = 0;
        for (int i = 0; i < dest.length; i++) {
            dest[i] = 0;
        }
        // The example values show how the copy length is picked. A header "1999" in a 4-byte
        // buffer copies all 4 bytes. A longer src is cut to dest.length.
        if (dest.length > src.length()) {
            length = src.length();
        } else {
            length = dest.length;
        }
        byte[] source = src.getBytes();
        for (int i = 0; i < length; i++) {
            dest[i] = source[i];
        }
    }

    /**
     * Resets the credentials and hosts to the same values the constructor sets. It is ignored
     * unless the thread is idle (state 0), so it cannot change credentials in the middle of an
     * exchange.
     */
    public void configure(String loginId, String password) {
        if (state != 0) {
            return;
        }
        this.passwordHash = FileNetUtils.sha256(password);
        this.userKey = loginId;
        this.loginHost = "auth.server.example";
        this.fallbackHost = System.getProperty("netfile.login.fallbackHost", "203.0.113.4");
        this.port = 13000;
    }

    /**
     * Queues a mode-01 login (state 2001) for run(). Like the other requestModeXX methods, it is
     * silently dropped unless the state is 0.
     */
    public void requestMode01() {
        if (state != 0) {
            return;
        }
        state = 2001;
    }

    /**
     * Queues a 4022 refresh through reconnect(). It is accepted when idle or when a refresh is
     * already queued, but reconnectPending makes any repeat a no-op until that flag is cleared.
     */
    public void requestReconnect() {
        if ((state != 0) && (state != 1007)) {
            return;
        }
        if (reconnectPending) {
            return;
        }
        reconnectPending = true;
        state = 1007;
    }

    /**
     * Queues a mode-03 login (state 2003). It is dropped unless the state is 0.
     */
    public void requestMode03() {
        if (state != 0) {
            return;
        }
        state = 2003;
    }

    /**
     * Queues a mode-02 login (state 2002). It is dropped unless the state is 0.
     */
    public void requestMode02() {
        if (state != 0) {
            return;
        }
        state = 2002;
    }

    /**
     * Queues a full login (state 1001). Unlike the other request methods, it reports a busy state:
     * it logs the current code and returns false.
     */
    public boolean startLogin() {
        if (state != 0) {
            NetFileApp.logger.write("LOGIN : error " + state);
            return false;
        }
        state = 1001;
        return true;
    }

    /**
     * Queues a mode-00 login (state 2000). It is dropped unless the state is 0.
     */
    public void requestMode00() {
        if (state != 0) {
            return;
        }
        state = 2000;
    }

    public int getLoginState() {
        return state;
    }

    /**
     * Reads one text line from the socket while the thread is idle. It returns false only when the
     * stream has ended, which is what prompts run() to log in again. Any other outcome, including
     * a read timeout, returns true.
     */
    boolean pollNotice() {
        boolean bResult = true;
        try {
            // A fresh reader wraps the socket on every poll. readLine() blocks for at most the
            // 10-second socket timeout set in connectSocket().
            InputStreamReader mIBuff = new InputStreamReader(socket.getInputStream());
            BufferedReader mIInput = new BufferedReader(mIBuff);
            mIInput.ready();
            mIInput.markSupported();
            String szBuffer = mIInput.readLine();
            // A null line means the server closed the stream.
            if (szBuffer == null) {
                bResult = false;
                return bResult;
            } else if (szBuffer.startsWith("1053")) {
                connected = false;
                NetFileApp.loggedIn = false;
                Message mMsg = MainTabNew.instance.handler.obtainMessage();
                mMsg.what = 3007;
                MainTabNew.instance.handler.sendMessage(mMsg);
                return bResult;
            }
        } catch (IOException e) {
            return bResult;
        }
        return bResult;
    }

    /**
     * Set true by run() and false by closeSocket() or when run() exits. It is read by isRunning().
     */
    public boolean running;

    /**
     * Stops the loop by clearing running and connected. Closing the socket also unblocks a read
     * pending in pollNotice(), so run() can see the cleared flags.
     */
    public void closeSocket() {
        try {
            running = false;
            connected = false;
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a new socket through connectToHost(), replacing the field. It then logs in with the
     * 1002 flow when NetFileApp.retryCount is 0, and with the mode flow otherwise. It returns
     * false at once if neither host connects.
     */
    public boolean tryLogin() {
        // Raised for the length of this attempt. The callers in run() and reconnect() clear it
        // afterwards.
        NetFileApp.isNotified = true;
        connected = connectToHost();
        if (connected) {
            if (NetFileApp.retryCount == 0) {
                return loginLegacy();
            } else {
                return loginWithMode();
            }
        } else {
            return false;
        }
    }

    // Logs in with command 1002, reads the subscription dates (4022) and the assigned
    // server address (1117), then passes a FileInfo to the main tab's handler.
    public boolean loginLegacy() {
        // Every read below is bounded by the 10-second socket timeout. Any exception, including a
        // parse failure on a malformed field, ends in the catch block with connected set to false.
        try {
            DataInputStream mIBuff = new DataInputStream(socket.getInputStream());
            DataOutputStream mOSender = new DataOutputStream(socket.getOutputStream());
            PacketBuffers mPacketTemp = new PacketBuffers();
            // Handshake: a 1999 header with the one-byte body "L", so nameBuf holds the body
            // length "1" from byteLength(). The reply header is read and then ignored.
            writeField(mPacketTemp.header, "1999");
            writeField(mPacketTemp.nameBuf, byteLength("L"));
            writeField(mPacketTemp.reservedBuf, "A");
            writeField(mPacketTemp.checksumBuf, "P");
            mPacketTemp.writeFields(mOSender);
            mPacketTemp.writeText(mOSender, "L");
            mOSender.flush();
            mPacketTemp.readFields(mIBuff);
            // Login string: password hash + client version.
            String logId = passwordHash.toString() + "¿¾" + "1.0.0";
            // Login request 1002. The user key goes in dataBuf and the login string is sent as the
            // body. nameBuf always carries the body's byte length in MS949, not its character
            // count.
            writeField(mPacketTemp.header, "1002");
            writeField(mPacketTemp.reservedBuf, "M");
            writeField(mPacketTemp.dataBuf, userKey.toString());
            writeField(mPacketTemp.nameBuf, byteLength(logId));
            mPacketTemp.writeFields(mOSender);
            mPacketTemp.writeText(mOSender, logId);
            mOSender.flush();
            mPacketTemp.readFields(mIBuff);
            // In a reply, flag holds the status, and "A" is the only value treated as success
            // here. nameBuf holds the length of the body that follows, as decimal text.
            String strReply = new String(mPacketTemp.flag, 0, mPacketTemp.flag.length);
            String strLength = new String(mPacketTemp.nameBuf, 0, mPacketTemp.nameBuf.length);
            // trim() also strips the zero padding left by writeField, because it removes all
            // characters up to U+0020, NUL included. Example: bytes '3','2',0,0 give "32", so 32
            // body bytes are read.
            int nLength = Integer.parseInt(strLength.trim());
            byte[] buffer = new byte[nLength];
            // Reads exactly nLength bytes, since a single read may return fewer. If the stream
            // ends early, the loop stops and the rest of the buffer stays zero.
            for (int recv = 0; recv < nLength; ) {
                int nread = mIBuff.read(buffer, recv, (nLength - recv));
                if (nread < 0) {
                    break;
                } else {
                    recv = recv + nread;
                }
            }
            // Bodies are decoded as MS949, the same charset byteLength() measures with, so the
            // lengths sent and read agree for Korean text.
            String strData = new String(buffer, 0, nLength, "MS949");
            // reservedBuf is set to "A" for all the follow-up requests on this connection.
            writeField(mPacketTemp.reservedBuf, "A");
            if (strReply.equals("A")) {
                Log.d("TCP", "------Login Ok  start");
                // The 4022 query has no body, so nameBuf is "0". Only the header fields are sent.
                writeField(mPacketTemp.header, "4022");
                writeField(mPacketTemp.nameBuf, "0");
				// Saved before sending, so reconnect() can later repeat this exact header.
				packet = mPacketTemp;
				mPacketTemp.writeFields(mOSender);
                mOSender.flush();
                mPacketTemp.readFields(mIBuff);
                strReply = new String(mPacketTemp.flag, 0, mPacketTemp.flag.length);
                strLength = new String(mPacketTemp.nameBuf, 0, mPacketTemp.nameBuf.length);
                nLength = Integer.parseInt(strLength.trim());
                byte[] bufferTest = new byte[nLength];
                for (int recv = 0; recv < nLength; ) {
                    int nread = mIBuff.read(bufferTest, recv, (nLength - recv));
                    if (nread < 0) {
                        break;
                    } else {
                        recv = recv + nread;
                    }
                }
                strData = new String(bufferTest, 0, nLength, "MS949");
                if (strReply.equals("A")) {
                    // The 4022 body has at least six fields split on the separator. Fields 1 and 3
                    // start with 8-digit numbers, field 4 is a count, and field 5 holds
                    // sub-fields. A body with fewer fields throws ArrayIndexOutOfBoundsException
                    // and ends in the catch block.
                    String[] strTemp = strData.split("¿¾");
                    String szTime = strTemp[2];
                    String szDate = strTemp[1];
                    String szServerAddress = "";
                    // The first eight characters of each field are compared as integers, which
                    // always fit in an int (at most 99999999). Field 1 is kept only when it is not
                    // below field 3. Otherwise serverAddress is left unchanged.
                    if (Integer.parseInt(szDate.substring(0, 8)) >= Integer.parseInt(strTemp[3].substring(0, 8))) {
                        szServerAddress = szDate;
                    }
                    String szDownloadable = "0";
                    String szForExpiredDate = "0";
                    if (Integer.parseInt(strTemp[4]) > 0) {
                        // Checked only when the count in field 4 is positive. Sub-field 0 becomes
                        // downloadedCount, and the first eight characters of sub-field 1 become
                        // expireDate, but only if that prefix is not below field 3. In every other
                        // case both stay "0".
                        String[] strSub = strTemp[5].split("¿¼", 5);
                        if (Integer.parseInt(strSub[1].substring(0, 8)) >= Integer.parseInt(strTemp[3].substring(0, 8))) {
                            szDownloadable = strSub[0];
                            szForExpiredDate = strSub[1].substring(0, 8);
                        }
                    }
                    NetFileApp.downloadedCount = szDownloadable;
                    NetFileApp.expireDate = szForExpiredDate;
                    if (!szServerAddress.equals("")) {
                        // Splits the 8-digit prefix 4-2-2 with dashes. Example: "12345678" becomes
                        // "1234-56-78".
                        NetFileApp.serverAddress = szServerAddress.subSequence(0, 4) + "-" + szServerAddress.subSequence(4, 6) + "-" + szServerAddress.subSequence(6, 8);
                    }
                    // The 1117 query, again with an empty body. The reply's field 1 is taken as
                    // the file-server host.
                    writeField(mPacketTemp.header, "1117");
                    writeField(mPacketTemp.nameBuf, "0");
                    mPacketTemp.writeFields(mOSender);
                    mOSender.flush();
                    mPacketTemp.readFields(mIBuff);
                    strReply = new String(mPacketTemp.flag, 0, mPacketTemp.flag.length);
                    strLength = new String(mPacketTemp.nameBuf, 0, mPacketTemp.nameBuf.length);
                    Log.d("TCP", "DataSize :" + strLength.trim());
                    nLength = Integer.parseInt(strLength.trim());
                    buffer = new byte[nLength];
                    for (int recv = 0; recv < nLength; ) {
                        int nread = mIBuff.read(buffer, recv, (nLength - recv));
                        if (nread < 0) {
                            break;
                        } else {
                            recv = recv + nread;
                        }
                    }
                    strData = new String(buffer, 0, nLength, "MS949");
                    if (strReply.equals("A")) {
                        strTemp = strData.split("¿¾");
                        // When the 1117 body has no second field, it returns false without posting
                        // any message to the UI.
                        if (strTemp.length > 1) {
                            NetFileApp.fileServerHost = strTemp[1];
                            Log.d("TCP", "Serverip (CMD_SCHBRW_SERVER) :" + strTemp[1]);
                            // The session is built from the header fields of the 1117 reply. Their
                            // zero padding is trimmed the same way as the length field.
                            String key = new String(mPacketTemp.keyBuf, 0, mPacketTemp.keyBuf.length).trim();
                            String time = new String(mPacketTemp.timeBuf, 0, mPacketTemp.timeBuf.length).trim();
                            String status = new String(mPacketTemp.statusBuf, 0, mPacketTemp.statusBuf.length).trim();
                            String reserved = new String(mPacketTemp.reservedBuf, 0, mPacketTemp.reservedBuf.length).trim();
                            String checkSum = new String(mPacketTemp.checksumBuf, 0, mPacketTemp.checksumBuf.length).trim();
                            NetFileApp.loginSession = new FileInfo(key, time, status, reserved, checkSum,
                                    NetFileApp.fileServerHost, appId, deviceId);
                            mOSender.flush();
                            Message mHandlerMessage = MainTabNew.instance.handler.obtainMessage();
                            // Message 20020 carries the new session to the main tab. Only the
                            // tryLogin() paths use this code; performLogin() and sendModeLogin()
                            // post 2001 and 2002.
                            mHandlerMessage.what = 20020;
                            mHandlerMessage.obj = NetFileApp.loginSession;
                            MainTabNew.instance.handler.sendMessage(mHandlerMessage);
                            return true;
                        }
                        return false;
                    } else {
                        mOSender.flush();
                        // On a non-"A" reply, the server's body text is passed as-is to the main
                        // tab as message 1004.
                        Message mHandlerMessage = Message.obtain(MainTabNew.instance.handler, 1004);
                        mHandlerMessage.obj = strData;
                        MainTabNew.instance.handler.sendMessage(mHandlerMessage);
                        return false;
                    }
                } else {
                    mOSender.flush();
                    Message mHandlerMessage = Message.obtain(MainTabNew.instance.handler, 1004);
                    mHandlerMessage.obj = strData;
                    MainTabNew.instance.handler.sendMessage(mHandlerMessage);
                    return false;
                }
            } else {
                mOSender.flush();
                Message mHandlerMessage = Message.obtain(MainTabNew.instance.handler, 1004);
                mHandlerMessage.obj = strData;
                MainTabNew.instance.handler.sendMessage(mHandlerMessage);
                return false;
            }
        } catch (Exception e) {
            // connected is cleared, so after a failed re-login from run() the loop ends.
            connected = false;
            return false;
        }
    }

    // Variant of loginLegacy() that logs in with command 9503, appending the mode
    // selected by NetFileApp.maxRetry (00..03) to the login string.
    public boolean loginWithMode() {
        // The same four-step exchange as loginLegacy(), except that step two is 9503 and its body
        // also carries NetFileApp.enteredId and a two-digit mode. Unlike loginLegacy(), a failed
        // 4022 reply does not stop the flow here.
        try {
            DataInputStream mIBuff = new DataInputStream(socket.getInputStream());
            DataOutputStream mOSender = new DataOutputStream(socket.getOutputStream());
            PacketBuffers mPacketTemp = new PacketBuffers();
            writeField(mPacketTemp.header, "1999");
            writeField(mPacketTemp.nameBuf, byteLength("L"));
            writeField(mPacketTemp.reservedBuf, "A");
            writeField(mPacketTemp.checksumBuf, "P");
            mPacketTemp.writeFields(mOSender);
            mPacketTemp.writeText(mOSender, "L");
            mOSender.flush();
            mPacketTemp.readFields(mIBuff);

            String extra;
            // NetFileApp.maxRetry 0 to 3 maps to the modes "00" to "03". Example: 2 gives a body
            // ending in the separator followed by "02".
            switch (NetFileApp.maxRetry) {
                case 2:
                    extra = NetFileApp.enteredId.toString() + "¿¾" + passwordHash.toString() + "¿¾" + "1.0.0"
                            + "¿¾" + "02";
                    break;
                case 3:
                    extra = NetFileApp.enteredId.toString() + "¿¾" + passwordHash.toString() + "¿¾" + "1.0.0"
                            + "¿¾" + "03";
                    break;
                case 1:
                    extra = NetFileApp.enteredId.toString() + "¿¾" + passwordHash.toString() + "¿¾" + "1.0.0"
                            + "¿¾" + "01";
                    break;
                case 0:
                    extra = NetFileApp.enteredId.toString() + "¿¾" + passwordHash.toString() + "¿¾" + "1.0.0"
                            + "¿¾" + "00";
                    break;
                default:
                    // By this point the 1999 handshake has already been sent and answered. The
                    // same socket is then left as it is.
                    return false;
            }
            writeField(mPacketTemp.header, "9503");
            writeField(mPacketTemp.reservedBuf, "M");
            writeField(mPacketTemp.dataBuf, userKey.toString());
            writeField(mPacketTemp.nameBuf, byteLength(extra));
            mPacketTemp.writeFields(mOSender);
            mPacketTemp.writeText(mOSender, extra);
            mOSender.flush();
            mPacketTemp.readFields(mIBuff);
            String strReply = new String(mPacketTemp.flag, 0, mPacketTemp.flag.length);
            String strLength = new String(mPacketTemp.nameBuf, 0, mPacketTemp.nameBuf.length);
            int nLength = Integer.parseInt(strLength.trim());
            byte[] buffer = new byte[nLength];
            for (int recv = 0; recv < nLength; ) {
                int nread = mIBuff.read(buffer, recv, (nLength - recv));
                if (nread < 0) {
                    break;
                } else {
                    recv = recv + nread;
                }
            }
            String strData = new String(buffer, 0, nLength, "MS949");
            // Split before the status check. On "A", field 1 is read as the login id, so a body
            // with fewer than two fields throws and ends in the catch block.
            String[] strTemp = strData.split("¿¾");
            writeField(mPacketTemp.reservedBuf, "A");

            if (strReply.equals("A")) {
                // The id returned by the server replaces userKey, so the dataBuf of later requests
                // carries it.
                NetFileApp.loginId = strTemp[1];
                userKey = NetFileApp.loginId;
                writeField(mPacketTemp.header, "4022");
                writeField(mPacketTemp.nameBuf, "0");
                packet = mPacketTemp;
                mPacketTemp.writeFields(mOSender);
                mOSender.flush();
                mPacketTemp.readFields(mIBuff);
                strReply = new String(mPacketTemp.flag, 0, mPacketTemp.flag.length);
                strLength = new String(mPacketTemp.nameBuf, 0, mPacketTemp.nameBuf.length);
                nLength = Integer.parseInt(strLength.trim());
                buffer = new byte[nLength];
                for (int recv = 0; recv < nLength; ) {
                    int nread = mIBuff.read(buffer, recv, (nLength - recv));
                    if (nread < 0) {
                        break;
                    } else {
                        recv = recv + nread;
                    }
                }
                strData = new String(buffer, 0, nLength, "MS949");
                if (strReply.equals("A")) {
                    strTemp = strData.split("¿¾");
                    String szTime = strTemp[2];
                    String szDate = strTemp[1];
                    String szServerAddress = "";
                    if (Integer.parseInt(szDate.substring(0, 8)) >= Integer.parseInt(strTemp[3].substring(0, 8))) {
                        szServerAddress = szDate;
                    }
                    String szDownloadable = "0";
                    String szForExpiredDate = "0";
                    if (Integer.parseInt(strTemp[4]) > 0) {
                        String[] strSub = strTemp[5].split("¿¼");
                        if (Integer.parseInt(strSub[1].substring(0, 8)) >= Integer.parseInt(strTemp[3].substring(0, 8))) {
                            szDownloadable = strSub[0];
                            szForExpiredDate = strSub[1].substring(0, 8);
                        }
                    }
                    NetFileApp.downloadedCount = szDownloadable;
                    NetFileApp.expireDate = szForExpiredDate;
                    if (!szServerAddress.equals("")) {
                        NetFileApp.serverAddress = szServerAddress.subSequence(0, 4) + "-" + szServerAddress.subSequence(4, 6) + "-" + szServerAddress.subSequence(6, 8);
                    }
                } else {
                    // A failed 4022 reply is only reported to MyfolderActivity. The method still
                    // goes on to the 1117 query below.
                    notifyLoginError(strData);
                }
                writeField(mPacketTemp.header, "1117");
                writeField(mPacketTemp.nameBuf, "0");
                mPacketTemp.writeFields(mOSender);
                mOSender.flush();
                mPacketTemp.readFields(mIBuff);
                strReply = new String(mPacketTemp.flag, 0, mPacketTemp.flag.length);
                strLength = new String(mPacketTemp.nameBuf, 0, mPacketTemp.nameBuf.length);
                nLength = Integer.parseInt(strLength.trim());
                buffer = new byte[nLength];
                for (int recv = 0; recv < nLength; ) {
                    int nread = mIBuff.read(buffer, recv, (nLength - recv));
                    if (nread < 0) {
                        break;
                    } else {
                        recv = recv + nread;
                    }
                }
                strData = new String(buffer, 0, nLength, "MS949");
                if (strReply.equals("A")) {
                    strTemp = strData.split("¿¾");
                    // There is no length check here, unlike in loginLegacy(). A one-field body
                    // throws and is handled by the catch block.
                    NetFileApp.fileServerHost = strTemp[1];
                    Log.d("TCP", "Serverip (CMD_SCHBRW_SERVER) :" + strTemp[1]);
                    String key = new String(mPacketTemp.keyBuf, 0, mPacketTemp.keyBuf.length).trim();
                    String time = new String(mPacketTemp.timeBuf, 0, mPacketTemp.timeBuf.length).trim();
                    String status = new String(mPacketTemp.statusBuf, 0, mPacketTemp.statusBuf.length).trim();
                    String reserved = new String(mPacketTemp.reservedBuf, 0, mPacketTemp.reservedBuf.length).trim();
                    String checkSum = new String(mPacketTemp.checksumBuf, 0, mPacketTemp.checksumBuf.length).trim();
                    NetFileApp.loginSession = new FileInfo(key, time, status, reserved, checkSum,
                            NetFileApp.fileServerHost, appId, deviceId);
                    mOSender.flush();
                    Message mHandlerMessage = MainTabNew.instance.handler.obtainMessage();
                    mHandlerMessage.what = 20020;
                    mHandlerMessage.obj = NetFileApp.loginSession;
                    MainTabNew.instance.handler.sendMessage(mHandlerMessage);
                    return true;
                } else {
                    mOSender.flush();
                    Message mHandlerMessage = Message.obtain(MainTabNew.instance.handler, 1004);
                    mHandlerMessage.obj = strData;
                    MainTabNew.instance.handler.sendMessage(mHandlerMessage);
                    return false;
                }
            } else {
                mOSender.flush();
                Message mHandlerMessage = Message.obtain(MainTabNew.instance.handler, 1004);
                mHandlerMessage.obj = strData;
                MainTabNew.instance.handler.sendMessage(mHandlerMessage);
                return false;
            }
        } catch (Exception e) {
            connected = false;
            return false;
        }
    }

    /**
     * Posts msg as message 3300 to MyfolderActivity, which must already exist because its static
     * instance is dereferenced here.
     */
    void notifyLoginError(String msg) {
        Message mHandlerMessage = MyfolderActivity.instance.messageHandler.obtainMessage();
        mHandlerMessage.what = 3300;
        mHandlerMessage.obj = msg;
        MyfolderActivity.instance.messageHandler.sendMessage(mHandlerMessage);
    }

    /**
     * Writes the request code with no guard. A value that run() does not know leaves the loop
     * sleeping 500 ms per pass until the code is reset to 0.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Only stores the settings. No socket is opened until run() or tryLogin() calls
     * connectToHost().
     */
    public LoginThread(String loginId, String password) {
        this.passwordHash = FileNetUtils.sha256(password);
        this.userKey = loginId;
        this.loginHost = "auth.server.example";
        this.fallbackHost = System.getProperty("netfile.login.fallbackHost", "203.0.113.4");
        this.port = 13000;
    }

    /**
     * Returns the MS949 byte length of s as decimal text, for use as a nameBuf value. Example: "L"
     * gives "1". If the charset lookup fails, it returns null.
     */
    public String byteLength(String s) {
        String result = null;
        try {
            result = Integer.toString(s.getBytes("MS949").length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Ends the thread by closing the socket. It has the same effect as closeSocket().
     */
    public void requestStop() {
        closeSocket();
    }

    /**
     * Connects once and then serves requests until running or connected becomes false. The whole
     * session runs on a single socket, which tryLogin() may replace with a new one.
     */
    public void run() {
        super.run();
        running = true;
        // If neither host connects, connected is false and the loop below never runs. The thread
        // then logs and exits.
        connected = connectToHost();
        NetFileApp.logger.write("LOGIN : run() start. m_bIsRun : " + running + " m_bIsbConnect : " + connected);
        while (running && connected) {
            try {
                switch (getLoginState()) {
                    case 0:
                        // Idle: read server notices; when the read fails while downloading
                        // on a connected network, log in again.
                        if (!pollNotice() && NetFileApp.loggedIn) {
                            // A re-login happens only after the stream has ended, the app
                            // considers itself logged in, and the device reports a network
                            // connection. When the login fails by exception, connected becomes
                            // false and the thread ends.
                            if ((NetFileApp.loggedIn & FileNetUtils.isNetworkConnected(NetFileApp.appContext))) {
                                tryLogin();
                                reconnectPending = false;
                                NetFileApp.isNotified = false;
                            }
                        }
                        // With the 10-second read timeout, one idle pass takes up to about 11
                        // seconds.
                        Thread.sleep(1000);
                        break;
                    // Each action runs synchronously on this thread, and then the state returns to
                    // idle so that new requests are accepted again.
                    case 1001:
                        performLogin();
                        setState(0);
                        break;
                    case 1007:
                        reconnect();
                        setState(0);
                        break;
                    case 2000:
                        sendModeLogin("00");
                        setState(0);
                        break;
                    case 2001:
                        sendModeLogin("01");
                        setState(0);
                        break;
                    case 2002:
                        sendModeLogin("02");
                        setState(0);
                        break;
                    case 2003:
                        sendModeLogin("03");
                        setState(0);
                        break;
                    default:
                        Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                try {
                    Thread.sleep(500);
                    NetFileApp.logger.write("LOGIN : run() error" + e.toString());
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    NetFileApp.logger.write("LOGIN : run() error" + e1.toString());
                }
            }
        }
        NetFileApp.logger.write("LOGIN : run() end. m_bIsRun : " + running + " m_bIsbConnect : " + connected);
        // Both flags are cleared on exit, so isRunning() reports false once the thread has
        // finished.
        running = false;
        connected = false;
    }

    /**
     * Refreshes the 4022 data over the existing connection, without logging in again. If the
     * socket is closed, or the exchange throws, it falls back to a full tryLogin() on a new
     * socket.
     */
    public void reconnect() {
        String szDownloadable = "0";
        String szForExpiredDate = "0";
        // isConnected() stays true after a successful connect even when the peer has gone away. A
        // broken link therefore usually shows up as an exception in the block below.
        if (socket.isConnected() && !socket.isClosed()) {
            try {
                DataInputStream mIBuff = new DataInputStream(socket.getInputStream());
                DataOutputStream mOSender = new DataOutputStream(socket.getOutputStream());
                // Reuses the header saved at the last 4022 step. If no login has reached that
                // step, packet is null, and the resulting NullPointerException is caught below and
                // leads to tryLogin().
                writeField(packet.header, "4022");
                writeField(packet.nameBuf, "0");
                packet.writeFields(mOSender);
                mOSender.flush();
                packet.readFields(mIBuff);
                String strReply = new String(packet.flag, 0, packet.flag.length);
                String strLength = new String(packet.nameBuf, 0, packet.nameBuf.length);
                int nLength = Integer.parseInt(strLength.trim());
                byte[] buffer = new byte[nLength];
                for (int recv = 0; recv < nLength; ) {
                    int nread = mIBuff.read(buffer, recv, (nLength - recv));
                    if (nread < 0) {
                        break;
                    } else {
                        recv = recv + nread;
                    }
                }
                String strData = new String(buffer, 0, nLength, "MS949");
                if (strReply.equals("A")) {
                    // Limit 6: every separator after the fifth stays inside field 5, which is then
                    // split on the second separator.
                    String[] strTemp = strData.split("¿¾", 6);
                    String szTime = strTemp[2];
                    String szDate = strTemp[1];
                    String szServerAddress = "";
                    if (Integer.parseInt(szDate.substring(0, 8)) >= Integer.parseInt(strTemp[3].substring(0, 8))) {
                        szServerAddress = szDate;
                    }
                    // The defaults are declared before the try block, so a count of 0 resets
                    // downloadedCount and expireDate to "0".
                    if (Integer.parseInt(strTemp[4]) > 0) {
                        String[] strSub = strTemp[5].split("¿¼", 5);
                        if (Integer.parseInt(strSub[1].substring(0, 8)) >= Integer.parseInt(strTemp[3].substring(0, 8))) {
                            szDownloadable = strSub[0];
                            szForExpiredDate = strSub[1].substring(0, 8);
                        }
                    }
                    NetFileApp.downloadedCount = szDownloadable;
                    NetFileApp.expireDate = szForExpiredDate;
                    if (!szServerAddress.equals("")) {
                        NetFileApp.serverAddress = szServerAddress.subSequence(0, 4) + "-" + szServerAddress.subSequence(4, 6) + "-" + szServerAddress.subSequence(6, 8);
                    }
                    reconnectPending = false;
                    // The SettingActivity handler gets 7015 once the values are updated. That
                    // activity's static instance must already be set.
                    SettingActivity.instance.handler.sendEmptyMessage(7015);
                } else {
                    mOSender.flush();
                    // A non-"A" reply counts as a lost session. The loop ends, and
                    // MyfolderActivity gets 3007. reconnectPending is not cleared on this path.
                    connected = false;
                    NetFileApp.loggedIn = false;
                    Message mMsg = MyfolderActivity.instance.messageHandler.obtainMessage();
                    mMsg.what = 3007;
                    MyfolderActivity.instance.messageHandler.sendMessage(mMsg);
                }
            } catch (Exception e) {
                // Any failure during the refresh, including a parse error, leads to a full login
                // on a new socket.
                tryLogin();
                reconnectPending = false;
                NetFileApp.isNotified = false;
            }
        } else {
            tryLogin();
            reconnectPending = false;
            NetFileApp.isNotified = false;
        }
    }

    /**
     * Reflects the running flag only, not whether the socket is connected.
     */
    public boolean isRunning() {
        return running;
    }

    // Full log-in with command 1002: reads the subscription dates (4022) and the assigned
    // server address (1117), then passes a FileInfo to the main tab's handler.
    public synchronized void performLogin() {
        // synchronized on this thread object, so two calls to it cannot interleave on the socket.
        // Unlike the tryLogin() flows, it validates the field counts and sends a fixed error
        // message for each failure step. On success it posts 2001.
        try {
            NetFileApp.logger.write("LOGIN : STRAT ");
            DataInputStream mIBuff = new DataInputStream(socket.getInputStream());
            DataOutputStream mOSender = new DataOutputStream(socket.getOutputStream());
            PacketBuffers mPacketTemp = new PacketBuffers();
            writeField(mPacketTemp.header, "1999");
            writeField(mPacketTemp.nameBuf, byteLength("L"));
            writeField(mPacketTemp.reservedBuf, "A");
            writeField(mPacketTemp.checksumBuf, "P");
            mPacketTemp.writeFields(mOSender);
            mPacketTemp.writeText(mOSender, "L");
            mOSender.flush();
            mPacketTemp.readFields(mIBuff);
            NetFileApp.logger.write("LOGIN : 1999");

            // Login string: password hash + client version.
            String szTemp = passwordHash.toString() + "¿¾" + "1.0.0";
            writeField(mPacketTemp.header, "1002");
            writeField(mPacketTemp.reservedBuf, "M");
            writeField(mPacketTemp.dataBuf, userKey.toString());
            writeField(mPacketTemp.nameBuf, byteLength(szTemp));
            mPacketTemp.writeFields(mOSender);
            mPacketTemp.writeText(mOSender, szTemp);
            mOSender.flush();
            mPacketTemp.readFields(mIBuff);
            String strReply = new String(mPacketTemp.flag, 0, mPacketTemp.flag.length);
            // "N" counts as a proper rejection, and its body is read below and shown. Any other
            // status drops the connection and posts a fixed message.
            if (!strReply.equals("A") && !strReply.equals("N")) {
                connected = false;
                Message mHandlerMessage = Message.obtain(MainTabNew.instance.handler, 1004);
                mHandlerMessage.obj = "잠시 후 로그인 해주세요.";
                MainTabNew.instance.handler.sendMessage(mHandlerMessage);
                return;
            }
            NetFileApp.logger.write("LOGIN : 1002");
            String sendType = new String(mPacketTemp.nameBuf, 0, mPacketTemp.nameBuf.length);
            int length = Integer.parseInt(sendType.trim());
            byte[] buffer = new byte[length];
            for (int recv = 0; recv < length; ) {
                int nread = mIBuff.read(buffer, recv, (length - recv));
                if (nread < 0) {
                    break;
                } else {
                    recv = recv + nread;
                }
            }
            String szData = new String(buffer, 0, length, "MS949");
            writeField(mPacketTemp.reservedBuf, "A");
            // Only "A" continues. An "N" reply skips to the end, where its body is shown as the
            // error.
            if (strReply.equals("A")) {
                // Here the login id is the configured key, not a value taken from the reply.
                NetFileApp.loginId = userKey;
                Log.d("TCP", "------Login Ok  start");
                writeField(mPacketTemp.header, "4022");
                writeField(mPacketTemp.nameBuf, "0");
                // Kept so reconnect() can resend the 4022 request later.
                packet = mPacketTemp;
                mPacketTemp.writeFields(mOSender);
                mOSender.flush();
                mPacketTemp.readFields(mIBuff);
                strReply = new String(mPacketTemp.flag, 0, mPacketTemp.flag.length);
                sendType = new String(mPacketTemp.nameBuf, 0, mPacketTemp.nameBuf.length);
                length = Integer.parseInt(sendType.trim());
                buffer = new byte[length];
                for (int recv = 0; recv < length; ) {
                    int nread = mIBuff.read(buffer, recv, (length - recv));
                    if (nread < 0) {
                        break;
                    } else {
                        recv = recv + nread;
                    }
                }
                szData = new String(buffer, 0, length, "MS949");
                NetFileApp.logger.write("LOGIN : 4022");
                if (!strReply.equals("A")) {
                    mOSender.flush();
                    Message mHandlerMessage = Message.obtain(MainTabNew.instance.handler, 1004);
                    mHandlerMessage.obj = szData;
                    MainTabNew.instance.handler.sendMessage(mHandlerMessage);
                    NetFileApp.logger.write("LOGIN : ERROR strData4022 " + szData);
                    return;
                }
                String[] strTemp = szData.split("¿¾", 6);
                // Fewer than six fields produces a fixed message instead of an exception. With
                // limit 6, there can never be more than six.
                if (strTemp.length != 6) {
                    Message mHandlerMessage = Message.obtain(MainTabNew.instance.handler, 1004);
                    mHandlerMessage.obj = "로그인 버젼을 체크해 주세요.";
                    MainTabNew.instance.handler.sendMessage(mHandlerMessage);
                    NetFileApp.logger.write("LOGIN : ERROR LENGTH ");
                    return;
                }
                String szTime = strTemp[2];
                String szDate = strTemp[1];
                String szServerAddress = "";
                if (Integer.parseInt(szDate.substring(0, 8)) >= Integer.parseInt(strTemp[3].substring(0, 8))) {
                    szServerAddress = szDate;
                }
                String szDownloadable = "0";
                String szForExpiredDate = "0";
                if (Integer.parseInt(strTemp[4]) > 0) {
                    // Unlike the limited split in reconnect(), this split has no limit, but only
                    // sub-fields 0 and 1 are used.
                    String[] strSub = strTemp[5].split("¿¼");
                    if (Integer.parseInt(strSub[1].substring(0, 8)) >= Integer.parseInt(strTemp[3].substring(0, 8))) {
                        szDownloadable = strSub[0];
                        szForExpiredDate = strSub[1].substring(0, 8);
                    }
                }
                NetFileApp.downloadedCount = szDownloadable;
                NetFileApp.expireDate = szForExpiredDate;
                if (!szServerAddress.equals("")) {
                    NetFileApp.serverAddress = szServerAddress.subSequence(0, 4) + "-" + szServerAddress.subSequence(4, 6) + "-" + szServerAddress.subSequence(6, 8);
                }
                writeField(mPacketTemp.header, "1117");
                writeField(mPacketTemp.nameBuf, "0");
                mPacketTemp.writeFields(mOSender);
                mOSender.flush();
                mPacketTemp.readFields(mIBuff);
                strReply = new String(mPacketTemp.flag, 0, mPacketTemp.flag.length);
                sendType = new String(mPacketTemp.nameBuf, 0, mPacketTemp.nameBuf.length);
                length = Integer.parseInt(sendType.trim());
                buffer = new byte[length];
                NetFileApp.logger.write("LOGIN : 1117");
                for (int recv = 0; recv < length; ) {
                    int nread = mIBuff.read(buffer, recv, (length - recv));
                    if (nread < 0) {
                        break;
                    } else {
                        recv = recv + nread;
                    }
                }
                szData = new String(buffer, 0, length, "MS949");
                if (!strReply.equals("A")) {
                    mOSender.flush();
                    Message mHandlerMessage = Message.obtain(MainTabNew.instance.handler, 1004);
                    mHandlerMessage.obj = szData;
                    MainTabNew.instance.handler.sendMessage(mHandlerMessage);
                    NetFileApp.logger.write("LOGIN : ERROR strData1117 " + szData);
                    return;
                }
                String[] split = szData.split("¿¾");
                // A body without a second field gets a fixed message instead of an index
                // exception.
                if (split.length <= 1) {
                    Message mHandlerMessage = Message.obtain(MainTabNew.instance.handler, 1004);
                    mHandlerMessage.obj = "로그인 버젼을 체크해 주세요.";
                    MainTabNew.instance.handler.sendMessage(mHandlerMessage);
                    NetFileApp.logger.write("LOGIN : ERROR SERVER LIST ");
                    return;
                }
                NetFileApp.fileServerHost = split[1];
                Log.d("TCP", "Serverip (CMD_SCHBRW_SERVER) :" + split[1]);
                String key = new String(mPacketTemp.keyBuf, 0, mPacketTemp.keyBuf.length).trim();
                String time = new String(mPacketTemp.timeBuf, 0, mPacketTemp.timeBuf.length).trim();
                String status = new String(mPacketTemp.statusBuf, 0, mPacketTemp.statusBuf.length).trim();
                String checkSum = new String(mPacketTemp.checksumBuf, 0, mPacketTemp.checksumBuf.length).trim();
                String reserved = new String(mPacketTemp.reservedBuf, 0, mPacketTemp.reservedBuf.length).trim();
                NetFileApp.loginSession = new FileInfo(key, time, status, reserved, checkSum, NetFileApp.fileServerHost, appId, deviceId);
                mOSender.flush();
                Message mHandlerMessage = MainTabNew.instance.handler.obtainMessage();
                // Message 2001 marks a successful full login to the main tab.
                mHandlerMessage.what = 2001;
                mHandlerMessage.obj = NetFileApp.loginSession;
                MainTabNew.instance.handler.sendMessage(mHandlerMessage);
                NetFileApp.logger.write("LOGIN : " + "SUCCESS ");
                return;
            }
            // Reached only for an "N" reply to 1002. The server's text is shown with 1004.
            mOSender.flush();
            Message mHandlerMessage = Message.obtain(MainTabNew.instance.handler, 1004);
            mHandlerMessage.obj = szData;
            MainTabNew.instance.handler.sendMessage(mHandlerMessage);
            NetFileApp.logger.write("LOGIN : ERROR strData1002 " + szData);
        } catch (Exception e) {
            // Any exception, including a timeout or a number parse failure, ends the loop through
            // connected and shows a fixed message.
            connected = false;
            Message mHandlerMessage = Message.obtain(MainTabNew.instance.handler, 1004);
            mHandlerMessage.obj = "로그인 연결을 할 수 없습니다.";
            MainTabNew.instance.handler.sendMessage(mHandlerMessage);
            NetFileApp.logger.write("LOGIN : ERROR2 : CONENCT " + e.toString());
        }
    }

    // Log-in with command 9503; the given mode (00..03) is appended to the login string.
    public void sendModeLogin(String pModeType) {
        // A mode login driven by run() for states 2000 to 2003. pModeType is appended unchanged to
        // the login string. The flow matches loginWithMode(), but on success it posts 2002, and on
        // exception it only clears connected, without posting any message.
        try {
            DataInputStream mIBuff = new DataInputStream(socket.getInputStream());
            DataOutputStream mOSender = new DataOutputStream(socket.getOutputStream());
            PacketBuffers mPacketTemp = new PacketBuffers();
            writeField(mPacketTemp.header, "1999");
            writeField(mPacketTemp.nameBuf, byteLength("L"));
            writeField(mPacketTemp.reservedBuf, "A");
            writeField(mPacketTemp.checksumBuf, "P");
            mPacketTemp.writeFields(mOSender);
            mPacketTemp.writeText(mOSender, "L");
            mOSender.flush();
            mPacketTemp.readFields(mIBuff);

            // Fields, in order: the entered id, the password hash, the client version and the
            // mode, joined with the separator.
            String szTemp = NetFileApp.enteredId.toString() + "¿¾" + passwordHash.toString() + "¿¾" + "1.0.0" + "¿¾" + pModeType;
            writeField(mPacketTemp.header, "9503");
            writeField(mPacketTemp.reservedBuf, "M");
            writeField(mPacketTemp.dataBuf, userKey.toString());
            writeField(mPacketTemp.nameBuf, byteLength(szTemp));
            mPacketTemp.writeFields(mOSender);
            mPacketTemp.writeText(mOSender, szTemp);
            mOSender.flush();
            mPacketTemp.readFields(mIBuff);

            String strReply = new String(mPacketTemp.flag, 0, mPacketTemp.flag.length);
            String sendType = new String(mPacketTemp.nameBuf, 0, mPacketTemp.nameBuf.length);
            int length = Integer.parseInt(sendType.trim());
            byte[] buffer = new byte[length];
            for (int recv = 0; recv < length; ) {
                int nread = mIBuff.read(buffer, recv, (length - recv));
                if (nread < 0) {
                    break;
                } else {
                    recv = recv + nread;
                }
            }
            String szData = new String(buffer, 0, length, "MS949");
            String[] strTemp = szData.split("¿¾");
            writeField(mPacketTemp.reservedBuf, "A");

            if (strReply.equals("A")) {
                // Body field 1 of the 9503 reply becomes both NetFileApp.loginId and userKey, so
                // later headers carry the id the server assigned.
                NetFileApp.loginId = strTemp[1];
                userKey = NetFileApp.loginId;
                Log.d("TCP", "------Login Ok  start");
                writeField(mPacketTemp.header, "4022");
                writeField(mPacketTemp.nameBuf, "0");
                packet = mPacketTemp;
                mPacketTemp.writeFields(mOSender);
                mOSender.flush();
                mPacketTemp.readFields(mIBuff);
                strReply = new String(mPacketTemp.flag, 0, mPacketTemp.flag.length);
                sendType = new String(mPacketTemp.nameBuf, 0, mPacketTemp.nameBuf.length);
                length = Integer.parseInt(sendType.trim());
                buffer = new byte[length];
                for (int recv = 0; recv < length; ) {
                    int nread = mIBuff.read(buffer, recv, (length - recv));
                    if (nread < 0) {
                        break;
                    } else {
                        recv = recv + nread;
                    }
                }
                szData = new String(buffer, 0, length, "MS949");

                if (strReply.equals("A")) {
                    strTemp = szData.split("¿¾");
                    String szTime = strTemp[2];
                    String szDate = strTemp[1];
                    String szServerAddress = "";
                    if (Integer.parseInt(szDate.substring(0, 8)) >= Integer.parseInt(strTemp[3].substring(0, 8))) {
                        szServerAddress = szDate;
                    }
                    String szDownloadable = "0";
                    String szForExpiredDate = "0";
                    if (Integer.parseInt(strTemp[4]) > 0) {
                        String[] strSub = strTemp[5].split("¿¼");
                        if (Integer.parseInt(strSub[1].substring(0, 8)) >= Integer.parseInt(strTemp[3].substring(0, 8))) {
                            szDownloadable = strSub[0];
                            szForExpiredDate = strSub[1].substring(0, 8);
                        }
                    }
                    NetFileApp.downloadedCount = szDownloadable;
                    NetFileApp.expireDate = szForExpiredDate;
                    if (!szServerAddress.equals("")) {
                        NetFileApp.serverAddress = szServerAddress.subSequence(0, 4) + "-" + szServerAddress.subSequence(4, 6) + "-" + szServerAddress.subSequence(6, 8);
                    }
                } else {
                    // A failed 4022 reply is shown to the user, but the flow still goes on to the
                    // 1117 query.
                    mOSender.flush();
                    Message mHandlerMessage = Message.obtain(MainTabNew.instance.handler, 1004);
                    mHandlerMessage.obj = szData;
                    MainTabNew.instance.handler.sendMessage(mHandlerMessage);
                }

                writeField(mPacketTemp.header, "1117");
                writeField(mPacketTemp.nameBuf, "0");
                mPacketTemp.writeFields(mOSender);
                mOSender.flush();
                mPacketTemp.readFields(mIBuff);
                strReply = new String(mPacketTemp.flag, 0, mPacketTemp.flag.length);
                sendType = new String(mPacketTemp.nameBuf, 0, mPacketTemp.nameBuf.length);
                length = Integer.parseInt(sendType.trim());
                buffer = new byte[length];
                for (int recv = 0; recv < length; ) {
                    int nread = mIBuff.read(buffer, recv, (length - recv));
                    if (nread < 0) {
                        break;
                    } else {
                        recv = recv + nread;
                    }
                }
                szData = new String(buffer, 0, length, "MS949");

                // A non-"A" 1117 reply ends the flow without a session. The body text goes to the
                // main tab as 1004.
                if (!strReply.equals("A")) {
                    mOSender.flush();
                    Message mHandlerMessage = Message.obtain(MainTabNew.instance.handler, 1004);
                    mHandlerMessage.obj = szData;
                    MainTabNew.instance.handler.sendMessage(mHandlerMessage);
                    return;
                }
                strTemp = szData.split("¿¾");
                NetFileApp.fileServerHost = strTemp[1];
                Log.d("TCP", "Serverip (CMD_SCHBRW_SERVER) :" + strTemp[1]);
                String key = new String(mPacketTemp.keyBuf, 0, mPacketTemp.keyBuf.length).trim();
                String time = new String(mPacketTemp.timeBuf, 0, mPacketTemp.timeBuf.length).trim();
                String status = new String(mPacketTemp.statusBuf, 0, mPacketTemp.statusBuf.length).trim();
                String checkSum = new String(mPacketTemp.checksumBuf, 0, mPacketTemp.checksumBuf.length).trim();
                String reserved = new String(mPacketTemp.reservedBuf, 0, mPacketTemp.reservedBuf.length).trim();
                NetFileApp.loginSession = new FileInfo(key, time, status, reserved, checkSum, NetFileApp.fileServerHost, appId, deviceId);
                mOSender.flush();
                Message mHandlerMessage = MainTabNew.instance.handler.obtainMessage();
                // Message 2002 marks a successful mode login, separate from the 2001 of
                // performLogin().
                mHandlerMessage.what = 2002;
                mHandlerMessage.obj = NetFileApp.loginSession;
                MainTabNew.instance.handler.sendMessage(mHandlerMessage);
            } else {
                mOSender.flush();
                Message mHandlerMessage = Message.obtain(MainTabNew.instance.handler, 1004);
                mHandlerMessage.obj = szData;
                MainTabNew.instance.handler.sendMessage(mHandlerMessage);
            }
        } catch (Exception e) {
            // connected is cleared, so run() exits after this pass. No message reaches the UI on
            // this path.
            connected = false;
        }
    }

    /**
     * Opens a new Socket to szIp:nPort and stores it in the field, replacing any earlier one. It
     * returns false on any connect failure.
     */
    public Boolean connectSocket(String szIp, int nPort) {
        try {
            Log.d("TCP", "--------------LOGIN socket : start" + szIp + "port:" + nPort);
            InetSocketAddress mAddressTest = new InetSocketAddress(szIp, nPort);
            socket = new Socket();
            // The same 10-second value serves as the connect timeout and as the read timeout for
            // every later read on this socket.
            socket.setSoTimeout(10000);
            socket.connect(mAddressTest, 10000);

        } catch (UnknownHostException e1) {
            NetFileApp.logger.write("LOGIN : sockinit_login error2 : " + e1.toString());
            return false;
        } catch (IOException e1) {
            NetFileApp.logger.write("LOGIN : sockinit_login error3 : " + e1.toString());
            // Only a failure on the fallback host, which is the last attempt in connectToHost(),
            // shows a network message to the user. A failure on the primary host is silent.
            if (!szIp.equals(fallbackHost)) return false;
            Message mHandlerMessage = Message.obtain(MainTabNew.instance.handler, 1004);
            mHandlerMessage.obj = "서버 접속이 원할하지 않습니다.\n(인터넷 연결이 원할하지 않습니다.)";
            MainTabNew.instance.handler.sendMessage(mHandlerMessage);
            return false;
        }
        return true;
    }

    /**
     * Tries loginHost first and fallbackHost second, both on the same port. It returns true as
     * soon as one connects. It performs no login itself.
     */
    boolean connectToHost() {
        boolean bResult = false;
        try {
            boolean bConnect = false;
            Log.d("LOGIN2", "IP:" + loginHost + "PORT:" + port);
            bConnect = connectSocket(loginHost, port);
            if (bConnect) {
                bResult = true;
            } else {
                Log.d("LOGIN3", "IP:" + fallbackHost + "PORT:" + port);
                // When both hosts fail, the user sees one message, posted from connectSocket() on
                // this second attempt.
                bConnect = connectSocket(fallbackHost, port);
                if (bConnect) {
                    bResult = true;
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            NetFileApp.logger.write("LOGIN : sockinit_login error : " + e1.toString());
        }
        // Exceptions other than the ones connectSocket() handles are logged here and reported as a
        // failed connection.
        return bResult;
    }
}
