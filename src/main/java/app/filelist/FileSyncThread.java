/*
 * Runs the file-server conversation on a background thread. Each job opens a new socket to
 * NetFileApp.fileServerHost on port 13000 and first sends a 1999 packet built from loginId and
 * loginSession, and only a reply flag of "A" lets the job go on. fetchFileList then requests the
 * list with 1427 and sendFileListToUi posts it to DownloadListFragment, while processRequestQueue
 * sends each queued SessionInfo and posts a refused login's text to MyfolderActivity. run
 * dispatches on syncState, which addRequest sets from other threads, and stops when running or
 * active is cleared.
 */
package app.filelist;

import android.os.Message;
import android.util.Log;

import com.belneTra.DownloadListFragment;
import com.belneTra.MyfolderActivity;
import com.belneTra.NetFileApp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.download.ItemType;

/**
 * Polls syncState every 500 ms. 1005 fetches the list and posts it, 1006 sends queued requests,
 * and the state returns to 0 after 1005 and before the 1006 pass.
 */
public class FileSyncThread extends Thread {
	
	// the UI thread adds while this thread sends and removes
	List requestQueue = Collections.synchronizedList(new ArrayList());
	/**
	 * Read by the loop on each pass and written from other threads, hence volatile; any value
	 * other than 1005 or 1006 just sleeps.
	 */
	volatile int syncState = 0;
	String  userId;
	/**
	 * Cleared when a socket exchange hits an IOException, which ends the run loop just as
	 * stopRunning does.
	 */
	boolean active = false;
	private String token = null;
	public boolean running;

	public FileSyncThread(String uid)
	{
		userId = uid;
	}

	/**
	 * Opens a new connection on port 13000 and sends the same opening packet as fetchFileList.
	 * Returns false for the two unreachable-network messages and for any exception caught by the
	 * outer catch.
	 */
	private boolean processRequestQueue()
	{
		String 					tfname;
		Socket 					socket = null;
		DataInputStream 		in = null;
		DataOutputStream 		out = null;

		try {

			socket = new Socket(NetFileApp.fileServerHost, 13000);

		} catch (IOException e) {

			// Any other connect failure falls through with socket still null, so getInputStream
			// throws below and the outer catch returns false.
			if (e.getLocalizedMessage().startsWith("Network is unreachable")) return false;
			else if (e.getLocalizedMessage().startsWith("connect failed: ENETUNREACH")) return false;
		}
		try {
			PacketBuffers  buf = new PacketBuffers();
			try {
				in = new DataInputStream(socket.getInputStream());
				out = new DataOutputStream(socket.getOutputStream());
			}catch(IOException ex){
		 		 ex.printStackTrace();
			}

			try {

				// log in first, then send the queued requests one by one
				userId = NetFileApp.loginId;
				writeFixedField(buf.header, "1999");
				writeFixedField(buf.dataBuf, userId);
				writeFixedField(buf.keyBuf, NetFileApp.loginSession.getKey());
				writeFixedField(buf.timeBuf, NetFileApp.loginSession.getTime());
				writeFixedField(buf.statusBuf, NetFileApp.loginSession.getStatus());
				writeFixedField(buf.reservedBuf, NetFileApp.loginSession.getType());
				writeFixedField(buf.checksumBuf, NetFileApp.loginSession.getChecksum());

				tfname = "S";
				// The name field carries the body's MS949 byte length as decimal text, so the
				// one-character body S sends "1".
				writeFixedField(buf.nameBuf, encodedLength(tfname));

				buf.writeFields(out);
				buf.writeText(out, tfname);
				out.flush();
				// The reply header is read into the same buffers, so flag and nameBuf now hold the
				// server's values.
				buf.readFields(in);

				String  flag;
				flag = new String(buf.flag, 0, buf.flag.length);
				String  str_size = new String(buf.nameBuf, 0, buf.nameBuf.length);
				// trim strips the zero padding of the fixed-width field as well as spaces, so "12"
				// followed by zero bytes parses to 12; non-digits throw and end the pass with
				// false.
				int size = Integer.parseInt(str_size.trim());

				byte[]reply_buf = readPayload(in, size);
				String  reply = new String(reply_buf, "MS949");

				if (flag.equals("A")) {

					// The head item is removed only after its reply parses, so a failed exchange
					// leaves it queued for a later pass.
					while (requestQueue.size() > 0) {

						String cmd; 
					
						String fileId = ((SessionInfo)(requestQueue.get(0))).getId();

						// TYPE_JJIM items go out under header 1714 with code, label and two
						// loginSession fields. All others use 1040 with userId, code and "F".
						if (((SessionInfo)(requestQueue.get(0))).getType() == ItemType.TYPE_JJIM ) {
							
							String jjimFolderId = ((SessionInfo)(requestQueue.get(0))).getLabel(); 								
							cmd = fileId + "\u00bf\u00be" + jjimFolderId + "\u00bf\u00be" + NetFileApp.loginSession.getKey() + "\u00bf\u00be" + NetFileApp.loginSession.getTime();
							writeFixedField(buf.header, "1714");
						}
						else {
									
							cmd = userId + "\u00bf\u00be" + fileId + "\u00bf\u00be" + "F";						
							writeFixedField(buf.header, "1040");
						}

						writeFixedField(buf.dataBuf, userId);
						writeFixedField(buf.keyBuf, NetFileApp.loginSession.getKey());
						writeFixedField(buf.timeBuf, NetFileApp.loginSession.getTime());
						writeFixedField(buf.statusBuf, NetFileApp.loginSession.getStatus());
						writeFixedField(buf.reservedBuf, NetFileApp.loginSession.getType());
						writeFixedField(buf.checksumBuf, NetFileApp.loginSession.getChecksum());
		
						writeFixedField(buf.nameBuf, encodedLength(cmd));
			
						buf.writeFields(out);
						buf.writeText(out, cmd);
						out.flush();
				
						buf.readFields(in);
		
						String  str_size2 = new String(buf.nameBuf, 0, buf.nameBuf.length);
						int size2 = Integer.parseInt(str_size2.trim());

						byte[]res_buf = readPayload(in, size2);
						String  result = new String(res_buf, "MS949");

						// the reply must be numeric; anything else aborts the sync
						Integer.parseInt(result.trim());
						requestQueue.remove(0);
						// Pauses 120 ms between requests; an interrupt here ends the pass through
						// the outer catch.
						Thread.sleep(120); 
					}
				}
				else sendStatusMessage(reply);

			}catch(IOException ex){
				ex.printStackTrace();
				// Ends the run loop after this pass.
				active = false;
			} finally {
				try {
					out.close();
					in.close();
				}catch(IOException ex){
					ex.printStackTrace();
				}
			}
		} catch (Exception e){ return false; }
		// Also reached after an IOException, which is only logged and not reported as a failure.
		return  true;
	}

	private void startRequestSync() { 

		processRequestQueue();
	}

	private void setSyncState(int state) { 
		syncState = state;
	}

	// copies value into field, zero-padded and cut to the field length
	private void writeFixedField(byte[] field, String value)
	{
		int size = 0;

		for (int i = 0; i < field.length; i++) field[i] = 0;

		// The copy length is counted in chars while the bytes come from the platform default
		// charset; for an ASCII value such as "1040" in a 10-byte field this copies four bytes and
		// leaves six zeros.
		if (field.length > value.length()) size = value.length();
		else size = field.length;

		byte[] data = value.getBytes();
		for (int i = 0; i < size; i++) {
		
			field[i] = data[i];
		}
	}

	// reads up to size bytes, growing the buffer only as data arrives
	private byte[] readPayload(DataInputStream in, int size) throws IOException
	{
		if (size < 0) throw new IllegalArgumentException("size: " + size);

		// Initial capacity is capped at 8192, so a large advertised size allocates only as bytes
		// arrive; 20000 is read as 8192, 8192 and 3616 when each read fills its chunk.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(size, 8192));
		byte[] chunk = new byte[8192];
		int remaining = size;
		while (remaining > 0) {
			int nread = in.read(chunk, 0, Math.min(chunk.length, remaining));
			// End of stream stops the loop early, and fewer than size bytes are returned.
			if (nread < 0) break;
			bos.write(chunk, 0, nread);
			remaining -= nread;
		}
		return bos.toByteArray();
	}

	/**
	 * Performs the same 1999 login as processRequestQueue, then on flag A sends 1427 with the user
	 * id as body. Every exception is swallowed, so callers get whatever entries were parsed,
	 * possibly none.
	 */
	private ArrayList fetchFileList()
	{

		Socket socket = null;
		DataInputStream in = null;
		DataOutputStream out = null;

		ArrayList flist = new ArrayList();
		String  tfname;

		try {

			socket = new Socket(NetFileApp.fileServerHost, 13000);

		}catch(IOException ie){  
			// A connect failure is only logged; the null socket then throws below and the empty
			// list is returned.
			Log.d("TCP", "--------------socket error :"+ie); }
		try {
			PacketBuffers  buf = new PacketBuffers();
			try {
				in = new DataInputStream(socket.getInputStream());
				out = new DataOutputStream(socket.getOutputStream());
			}catch(IOException ex){
		 		ex.printStackTrace();
			}

			try {

				userId = NetFileApp.loginId;

				writeFixedField(buf.header, "1999");
				writeFixedField(buf.dataBuf, userId);
				writeFixedField(buf.keyBuf, NetFileApp.loginSession.getKey());
				writeFixedField(buf.timeBuf, NetFileApp.loginSession.getTime());
				writeFixedField(buf.statusBuf, NetFileApp.loginSession.getStatus());
				writeFixedField(buf.reservedBuf, NetFileApp.loginSession.getType());
				writeFixedField(buf.checksumBuf, NetFileApp.loginSession.getChecksum());

				tfname = "S";
				writeFixedField(buf.nameBuf, encodedLength(tfname));

				buf.writeFields(out);
				buf.writeText(out, tfname);

				out.flush();

				buf.readFields(in);

				String  flag;
				flag = new String(buf.flag, 0, buf.flag.length);

				String  str_size = new String(buf.nameBuf, 0, buf.nameBuf.length);
				int size = Integer.parseInt(str_size.trim());

				byte[]reply_buf = readPayload(in, size);
				String  reply = new String(reply_buf, "MS949");

				if (flag.equals("A")) {
				
					// Only the header and the name length are rewritten here; the other header
					// fields keep whatever the buffers hold after the login reply.
					writeFixedField(buf.header, "1427");
					tfname = userId;
					writeFixedField(buf.nameBuf, encodedLength(tfname));

					buf.writeFields(out);
					buf.writeText(out, tfname);
					out.flush();

					buf.readFields(in);

					String flag2 = new String(buf.flag, 0, buf.flag.length);
		
					String  str_size2 = new String(buf.nameBuf, 0, buf.nameBuf.length);
					int size2 = Integer.parseInt(str_size2.trim());
	
					byte[]res_buf = readPayload(in, size2);
					String  ulist = new String(res_buf, "MS949");
	
					if (flag2.equals("A")) {

						String[] rcv_items = null;			
						String[] list_items = null;	
	
						// entries after the first one hold ten sub-fields each
						rcv_items = ulist.split("\u00bf\u00be");
	
						// Index 0 is skipped. Each later entry must split into exactly ten parts,
						// of which parts 1 to 7 and 9 are mapped and parts 0 and 8 are ignored,
						// and entries of any other size are dropped without notice.
						if (1 < rcv_items.length) {
					
							for ( int i = 1; i < rcv_items.length; ++i )  
							{
								list_items = rcv_items[i].split("\u00bf\u00bd");

								if ( 10 == list_items.length ) 	
									flist.add(
										new SessionInfo(
											list_items[1],
											list_items[2],		
											list_items[3],
											list_items[4],
											list_items[5],
											list_items[6],
											list_items[9],
											false,
											list_items[7],
											ItemType.TYPE_MYFOLDER, "",true, 0));			
							}
						}
					}
				}

			} catch(IOException ex){
				ex.printStackTrace();
				active = false;
			} finally {
				try{out.close();
				in.close();
				}catch(IOException ex){
						ex.printStackTrace();
				}
			}
		} catch (Exception e){} 

		return  flist;
	}

	public void setUserId(String id)
	{
		userId = id;
	}

	/**
	 * Called from other threads: the list is synchronized, and setting 1006 makes the loop send
	 * the queue on its next poll, within about 500 ms.
	 */
	public void addRequest(SessionInfo item)
	{
		requestQueue.add(item);
		syncState = 1006;
	}

	public int getSyncState()
	{
		return  syncState;
	}

	public void sendFileListToUi()
	{
		ArrayList items = fetchFileList();

		// An empty list, which is also the result of any failure, is not posted, so the UI keeps
		// its previous list.
		if (items.size() != 0) {

			// Posts through the handler of the static instance, so DownloadListFragment.instance
			// must be set; message 4014 carries the ArrayList of SessionInfo.
			Message msg = DownloadListFragment.instance.handler.obtainMessage();
			msg.what = 4014;
                	msg.obj = items;
                	DownloadListFragment.instance.handler.sendMessage(msg);
	    	}	
	}

	void  sendStatusMessage(String fstatus)
	{
		// Delivers the login reply text as message 3300 when the server answers with a flag other
		// than A.
		Message msg = MyfolderActivity.instance.messageHandler.obtainMessage();
		msg.what = 3300;
		msg.obj = fstatus;
		MyfolderActivity.instance.messageHandler.sendMessage(msg);
	}

	/**
	 * Returns the MS949 byte count as decimal text, for example "1" for S, or null if getBytes
	 * throws.
	 */
	public String  encodedLength(String name)
	{	
		String  sname = null;
		try {
			sname = Integer.toString(name.getBytes("MS949").length);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return  sname;
	}

	public void  stopRunning()
	{
		running = false;
	}

	public boolean  isRunning()
	{
		return  running;
	}

	@Override
	public void run() {
		super.run();

		running = true;
		active = true;

		while (running && active) {
	
			try {
				int state;
		
				state = getSyncState();
				switch (state) {
					// After the fetch, control falls out of the switch and resets the state to 0.
					case 1005:
						sendFileListToUi();
					break;
					case 1006:
						// cleared before the pass, so a request added during it starts the next one
						setSyncState(0);
						startRequestSync();
					continue;
					default:
						// Any other state, including 0, is idle and is polled every 500 ms.
						Thread.sleep(500);
					continue;
				}
				setSyncState(0);
			}
			catch (InterruptedException ie){
		  		// Only the sleep throws this; the interrupt is logged and the loop keeps polling.
		  		ie.printStackTrace();
			}	
		}

		// Cleared here too, so isRunning reports false even when the loop ended because active was
		// cleared.
		running = false;
	}
}
