/*
 * A download worker thread that repeatedly claims an entry from the shared download list and
 * fetches it. Type code "0" items go over HTTP with a Range request; others use a length-prefixed
 * TCP exchange on port 13000. run() claims work through selectItem(), checks connectivity and
 * network type, then dispatches to downloadFromUrl, downloadTcp or requestDownloadInfo, which ends
 * in downloadToStorage. Workers coordinate only through each item's state and worker index and
 * through static flags on NetFileApp and DownloadListFragment. Progress and results reach the UI
 * solely as Messages posted to handlers, and resetItem() returns an item to the unclaimed ready
 * pool.
 */
package app.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.Log;

import com.belneTra.DownloadListFragment;
import com.belneTra.MainTabNew;
import com.belneTra.MyfolderActivity;
import com.belneTra.NetFileApp;
import com.belneTra.StorageSearchActivity;

import app.filelist.PacketBuffers;
import app.util.FileNetUtils;
import app.util.StorageUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance per worker slot; its index is written into an item's worker index to mark
 * ownership, and -1 there means no worker owns the item.
 */
public class DownloadThread extends Thread {
	/**
	 * Read by run(), selectItem() and both transfer loops to end work early; run() clears it when
	 * the thread starts.
	 */
	public boolean stopped;
	/**
	 * Slot number compared against DownloadItem.getWorkerIndex(); -1 until the constructor assigns
	 * it.
	 */
	public int index = -1;
	/**
	 * Item claimed by the last successful selectItem(); selectItem() sets it to null before
	 * scanning, so it is null after a failed scan.
	 */
	public DownloadItem item = null;
	/**
	 * Created afresh for each TCP transfer to drive SpeedMonitorTask; downloadToStorage cancels it
	 * on every exit through its finally block.
	 */
	Timer timer = null;

	public DownloadThread(int idx) {
		index = idx;
	}

	/**
	 * Computes an average, not an instantaneous, speed: it counts only the ticks in which session
	 * bytes grew and divides total session bytes by that count. With ticks scheduled every 1000
	 * ms, 3,000,000 session bytes after 3 growing ticks gives 1,000,000 bytes per tick; idle ticks
	 * are not counted, so stalls do not lower the figure.
	 */
	class SpeedMonitorTask extends TimerTask {
		int v_count = 0;
		long v_last_sessionByte = 0;
		long v_speed = 0;

		public SpeedMonitorTask() {
			super();
			// Baseline taken at construction, so the first tick counts only bytes received after
			// the task was created.
			v_last_sessionByte = item.getSessionBytes();
		}

		@Override
		public boolean cancel() {
			return super.cancel();
		}

		@Override
		public void run() {
			if (item.getSessionBytes() - v_last_sessionByte > 0) {
				v_count++;
				v_last_sessionByte = item.getSessionBytes();
				// v_count was just incremented, so this division never sees zero.
				v_speed = v_last_sessionByte / v_count;
				item.setSpeedBytes(v_speed);
				Log.d("SPEED5 ", "thread:" + index + ", SPEED : [" + v_count
						+ "]" + v_last_sessionByte + "," + v_speed);
			}
		}
	}

	@Override
	public void run() {
		super.run();
		stopped = false;

		// Runs until downloads are globally disabled or this worker is stopped; each pass claims
		// one item and carries it to a result.
		while (NetFileApp.downloadRunning && !stopped) {
			// No claimable item: item is null here, so the loop only sleeps a second and rescans.
			if (!selectItem()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}

			// A stop during selection hands the claimed item straight back to the pool.
			if (stopped) {
				item.setState(DownloadState.DOWN_READY);
				item.setWorkerIndex(-1);
				resetItem();
				break;
			}

			// Transfers happen only when the fragment flag is set and the app is not paused;
			// otherwise the branch at the bottom waits a second and releases the item.
			if (DownloadListFragment.hideConnectingText && !NetFileApp.isPaused) {
				if (!DownloadListFragment.instance.canDownload()) {
					item.setState(DownloadState.DOWN_READY);
					item.setWorkerIndex(-1);

					resetItem();
					Message msg = DownloadListFragment.instance.handler
							.obtainMessage();
					// The message code depends only on whether Wi-Fi is enabled; the item is
					// already released before posting.
					if (FileNetUtils
							.isWifiEnabled((NetFileApp.appContext))) {
						msg.what = 4010;
					} else {
						msg.what = 4011;
					}
					DownloadListFragment.instance.handler.sendMessageDelayed(
							msg, 10);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else if (!FileNetUtils
						.isNetworkConnected((NetFileApp.appContext))) {
					Message msg = DownloadListFragment.instance.handler
							.obtainMessage();
					msg.what = 4011;
					DownloadListFragment.instance.handler.sendMessageDelayed(
							msg, 10);

					item.setState(DownloadState.DOWN_READY);
					item.setWorkerIndex(-1);
					resetItem();

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else if (NetFileApp.networkType == FileNetUtils
						.getNetworkType((NetFileApp.appContext))) {
					try {
						Thread.sleep(500);
						boolean downResult = true;

						if (item != null) {
							// DOWN_READY_ING marks preparation; the checks below turn it into an
							// error only if no download method set a more specific state.
							item.setState(DownloadState.DOWN_READY_ING);

							// Type code "0" selects the HTTP path; every other code uses the TCP
							// protocol.
							if (item.typeCode.equals("0")) {
								// An empty download URL is resolved from the check URL first and
								// stored on the item, so a later attempt skips the lookup.
								if (item.getDownloadUrl().equals("")) {
									String url = item.getCheckUrl();
									String targetUrl = fetchDownloadUrl(url);
									// An empty result means the lookup failed; fetchDownloadUrl
									// may already have set a precise error state, so only the
									// transient state is overwritten, and continue skips the
									// failure notification.
									if (targetUrl.equals("")) {
										if (item.getState() == DownloadState.DOWN_READY_ING) {
											item.setState(DownloadState.DOWN_UNKNOWN_ERROR);
										}
										continue;
									}
									item.setDownloadUrl(targetUrl);
									downResult = downloadFromUrl(item
											.getDownloadUrl());
								} else {
									downResult = downloadFromUrl(item
											.getDownloadUrl());
								}
							} else {
								pause();
								// Requires the total size plus a 100 MiB margin free: a 2 GiB file
								// needs 2,147,483,648 + 104,857,600 = 2,252,341,248 bytes.
								if (StorageUtils
										.getFreeSpace(item
												.getSaveDir()) < (item
										.getTotalSize() + 100 * 1024 * 1024)) {
									item.setState(DownloadState.DOWN_ERROR_STORAGEFREE);
									downResult = false;
								} else {
									// Source tag "Y" goes through downloadTcp, which may itself
									// fall back to requestDownloadInfo.
									if (item.getSourceTag().equals("Y")) {
										downResult = downloadTcp();
									} else {
										downResult = requestDownloadInfo();
									}
								}
							}

							// A failed method that left only a transient state gets the generic
							// DOWN_ERROR.
							if (!downResult && (item.getState() == DownloadState.DOWN_READY_ING
									|| item.getState() == DownloadState.DOWN_ING)) {
								item.setState(DownloadState.DOWN_ERROR);
							}

							// The failure notification (1001 carrying the item and this worker's
							// index) is posted only while logged in.
							if (NetFileApp.loggedIn) {
								if (!downResult) {
									Message msg = ((NetFileApp) NetFileApp.appContext).notificationHandler
											.obtainMessage();
									msg.what = 1001;
									msg.obj = item;
									msg.arg1 = index;

									((NetFileApp) NetFileApp.appContext).notificationHandler
											.sendMessage(msg);

									pause();
								}
							}
						}
					} catch (Exception ex) {
						if (item.getState() != DownloadState.DOWN_ERROR
								&& item.getState() != DownloadState.DOWN_SOCK_CREAT_ERROE
								&& item.getState() != DownloadState.DOWN_ERROR1
								&& item.getState() != DownloadState.DOWN_ERROR2
								&& item.getState() != DownloadState.DOWN_ERROR3
								&& item.getState() != DownloadState.DOWN_ERROR4
								&& item.getState() != DownloadState.DOWN_ERROR5
								&& item.getState() != DownloadState.DOWN_ERROR6
								&& item.getState() != DownloadState.DOWN_ERROR7
								&& item.getState() != DownloadState.DOWN_ERROR8
								&& item.getState() != DownloadState.DOWN_ERROR9
								&& item.getState() != DownloadState.DOWN_WRITE_ERROR
								&& item.getState() != DownloadState.DOWN_FILESIZE_ERROR
								&& item.getState() != DownloadState.DOWN_EXPIRE_ERROR
								&& item.getState() != DownloadState.DOWN_ID_ERROR
								&& item.getState() != DownloadState.DOWN_ERROR_STORAGEFREE
								&& item.getState() != DownloadState.DOWN_PERMISSION
								&& item.getState() != DownloadState.DOWN_DOWNCNT_ERROR
								&& item.getState() != DownloadState.DOWN_COIN_ERROR
								&& item.getState() != DownloadState.DOWN_DOWNDATE_ERROR
								&& item.getState() != DownloadState.DOWN_UNKNOWN_ERROR
								&& item.getState() != DownloadState.DOWN_ETC
								) {
							item.setState(DownloadState.DOWN_READY);
							item.setWorkerIndex(-1);

							resetItem();
						}
						item.setStatusText(ex.getMessage());

						Message msg = ((NetFileApp) NetFileApp.appContext).notificationHandler
								.obtainMessage();
						msg.what = 1001;
						msg.obj = item;
						msg.arg1 = index;
						((NetFileApp) NetFileApp.appContext).notificationHandler.sendMessage(msg);

						pause();
					}
				} else {
					item.setState(DownloadState.DOWN_READY);
					item.setWorkerIndex(-1);

					resetItem();

					if (!NetFileApp.isPaused) {
						// Posted only when not paused; the user-facing text travels as the message
						// object.
						Message.obtain(MainTabNew.instance.handler, 1007, "네트워크 환경이 변경되었습니다.").sendToTarget();
					}

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} else {
				// The item is released only after the sleep completes; an interrupt skips the
				// release and leaves it claimed.
				try {
					Thread.sleep(1000);
					item.setState(DownloadState.DOWN_READY);
					item.setWorkerIndex(-1);

					resetItem();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Does nothing when notifications are disabled or no item is held; otherwise posts 1002 with
	 * the item and its owner's worker index.
	 */
	void notifyProgress() {

		if (!NetFileApp.notificationsEnabled) {
			return;
		}

		if (item != null) {
			Message msg = ((NetFileApp) (NetFileApp.appContext)).notificationHandler
					.obtainMessage();
			msg.what = 1002;
			msg.obj = item;
			msg.arg1 = item.getWorkerIndex();
			((NetFileApp) NetFileApp.appContext).notificationHandler.sendMessage(msg);
		}
	}

	/**
	 * Scans the shared list in order and claims the first eligible entry by setting its worker
	 * index to this slot and its state to DOWN_START. Type code "0" entries need isTransferring;
	 * other entries need a login. Both must belong to the current login id and be unclaimed or
	 * already owned by this slot. A scan that claims nothing posts 4008 to the fragment after 10
	 * ms.
	 */
	public boolean selectItem() {
		boolean success = false;
		if (!NetFileApp.loggedIn) {
			return false;
		}
		item = null;
		// resetItem locks the same list object, so claims and releases made here do not interleave
		// with each other.
		synchronized (DownloadListFragment.downloadList) {
			for (int i = 0; i < DownloadListFragment.downloadList.size(); i++) {
				if (stopped) {
					break;
				}

				if (DownloadListFragment.downloadList.get(i).getTypeCode()
						.equals("0")) {
					if (NetFileApp.isTransferring) {
						if (!DownloadListFragment.downloadList.get(i)
								.getUserId().equals(NetFileApp.loginId)) {
							DownloadListFragment.downloadList.get(i)
									.setState(DownloadState.DOWN_ID_ERROR);
							continue;
						}
					} else {
						continue;
					}
				} else {
					if (NetFileApp.loggedIn) {
						if (!DownloadListFragment.downloadList.get(i)
								.getUserId().equals(NetFileApp.loginId)) {
							DownloadListFragment.downloadList.get(i)
									.setState(DownloadState.DOWN_ID_ERROR);
							continue;
						}
					} else {
						continue;
					}
				}

				if (DownloadListFragment.downloadList.get(i)
						.getWorkerIndex() == -1 || DownloadListFragment.downloadList.get(i)
						.getWorkerIndex() == index) {

					if (DownloadListFragment.downloadList.get(i)
							.getSourceTag().equals("Y")) {

						// Both values must parse as ints; a non-numeric value throws
						// NumberFormatException, which this method does not catch. With
						// downloadedCount "5" and a server token of "7", 5 < 7 marks the entry
						// DOWN_COIN_ERROR.
						int serverver = Integer.parseInt(NetFileApp.downloadedCount);
						int clientver = Integer
								.parseInt(DownloadListFragment.downloadList
										.get(i).getServerToken());

						if (serverver < clientver) {
							DownloadListFragment.downloadList.get(i)
									.setState(DownloadState.DOWN_COIN_ERROR);
							continue;
						}
					}

					// In-progress, started, paused and ready entries are claimable; error and
					// success states are passed over.
					if (DownloadListFragment.downloadList.get(i)
							.getState() == DownloadState.DOWN_ING
							|| DownloadListFragment.downloadList.get(i)
									.getState() == DownloadState.DOWN_START) {

						if (DownloadListFragment.downloadList.get(i)
								.getWorkerIndex() == index
								|| DownloadListFragment.downloadList
										.get(i).getWorkerIndex() == -1) {
							item = DownloadListFragment.downloadList
									.get(i);
							item.setWorkerIndex(index);
							item.setState(DownloadState.DOWN_START);
							success = true;
							break;
						}
					} else if (DownloadListFragment.downloadList.get(i)
							.getState() == DownloadState.DOWN_PAUSE) {
						item = DownloadListFragment.downloadList.get(i);
						item.setState(DownloadState.DOWN_START);
						item.setWorkerIndex(index);
						success = true;
						break;
					} else if (DownloadListFragment.downloadList.get(i)
							.getState() == DownloadState.DOWN_READY) {
						item = DownloadListFragment.downloadList.get(i);
						item.setState(DownloadState.DOWN_START);
						item.setWorkerIndex(index);
						success = true;
						break;
					}

				} else {
					if (item != null) {
						if (DownloadListFragment.downloadList.get(i)
								.getWorkerIndex() == item.getWorkerIndex()) {
							if (DownloadListFragment.downloadList.get(i)
									.getPhysicalName() == item.getPhysicalName()) {
								if (DownloadListFragment.downloadList
										.get(i).getState() == DownloadState.DOWN_READY) {
									return true;
								}
							}

						}
					}
				}
			}
		}

		if (!success) {
			notifyProgress();
			Message msg = DownloadListFragment.instance.handler.obtainMessage();
			msg.what = 4008;
			DownloadListFragment.instance.handler.sendMessageDelayed(msg, 10);
		}
		return success;
	}

	/**
	 * Reads the page at the item's check URL line by line and returns the real download URL, or ""
	 * on failure. A "result_down:" line supplies the URL directly. A "result_error:" line maps
	 * codes 001 to 006 to item states. A redirect line is unwrapped and validated.
	 */
	public String fetchDownloadUrl(String pageUrl) {
		String res = "";
		String lsTemp = "";

		try {
			URL oURL = new URL(item.getCheckUrl());
			HttpURLConnection con = null;
			con = (HttpURLConnection) oURL.openConnection();

			InputStream is = con.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));

			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}

				// Reading continues after a match, so a later line can still override or clear
				// res.
				if (line.startsWith("result_down:")) {
					res = line.substring("result_down:".length());
				} else if (line.startsWith("result_error:")) {
					line = line.substring("result_error:".length());
					if (line.equals("001")) {
						item.setState(DownloadState.DOWN_DOWNDATE_ERROR);
					} else if (line.equals("002")) {
						item.setState(DownloadState.DOWN_DOWNCNT_ERROR);
					} else if (line.equals("003")) {
						item.setState(DownloadState.DOWN_ID_ERROR);
					} else if (line.equals("004")) {
						item.setState(DownloadState.DOWN_EXPIRE_ERROR);
					} else if (line.equals("005")) {
						item.setState(DownloadState.DOWN_PERMISSION);
					} else if (line.equals("006")) {
						item.setState(DownloadState.DOWN_BLOCK);
					}
				} else if (line.startsWith("parent.location.href=")) {

					String url = line.substring("parent.location.href=".length());
					String url_1 = url.replaceAll("\"", "");
					res = url_1.replaceAll(";", "");
					res.substring(0);

					// Tokens come from the raw line, so the st token keeps trailing punctuation,
					// e.g. st=9"; gives "9\";", which is still non-empty and passes.
					StringTokenizer st = new StringTokenizer(line, "&");
					String st_value = "";
					while (st.hasMoreTokens()) {
						lsTemp = st.nextToken();

						if (lsTemp.contains("st=")) {
							int start = lsTemp.indexOf("st=")
									+ "st=".length();
							st_value = lsTemp.substring(start);
						} else if (lsTemp.contains("e=")) {
							int start = lsTemp.indexOf("e=");
						} else if (lsTemp.contains("i=")) {
							int start = lsTemp.indexOf("i=");
						}
					}

					// A redirect without an st value is rejected with DOWN_UNKNOWN_ERROR; the
					// break stops reading after the first redirect line either way.
					if (st_value.equals("")) {
						item.setState(DownloadState.DOWN_UNKNOWN_ERROR);
						res = "";
					}
					break;
				}

				// after "result_error:" the line holds only the error code
				if (line.equals("ERROR_PERMISSION")) {
					item.setState(DownloadState.DOWN_PERMISSION);
					res = "";
					break;
				}
			}
			reader.close();
			is.close();
			con.disconnect();
		} catch (Exception e) {
			// Any failure, including a malformed URL or I/O error, yields "", which run() treats
			// as a failed lookup.
			e.printStackTrace();
			res = "";
		}
		return res;
	}

	/**
	 * Finds the current item's entry in the shared list by physical name and marks it unclaimed
	 * and DOWN_READY under the list's lock. Requires item to be non-null; only the first match is
	 * changed.
	 */
	public void resetItem() {
		synchronized (DownloadListFragment.downloadList) {
			for (int i = 0; i < DownloadListFragment.downloadList.size(); i++) {
				if (DownloadListFragment.downloadList.get(i)
						.getPhysicalName() == item.getPhysicalName()) {
					DownloadListFragment.downloadList.get(i).setWorkerIndex(
							-1);
					DownloadListFragment.downloadList.get(i).setState(
							DownloadState.DOWN_READY);
					break;
				}
			}
		}
	}

	/**
	 * Fixed 20 ms gap used between protocol steps; an interrupt is logged and the pause simply
	 * ends early.
	 */
	void pause() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads exactly length bytes, or fewer without error if the stream ends first; a negative
	 * length throws. For length 20000 it reads chunks of 8192, 8192 and 3616, never asking for
	 * more than remains, so bytes of the next frame are not consumed.
	 */
	private static byte[] readBlock(DataInputStream ns, int length) throws IOException {
		if (length < 0) {
			throw new IOException("invalid length: " + length);
		}
		// Initial capacity is capped at 8192, so a large declared length does not preallocate
		// memory up front.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] chunk = new byte[8192];
		int left = length;
		while (left > 0) {
			int n = ns.read(chunk, 0, Math.min(chunk.length, left));
			if (n < 0)
				break;
			out.write(chunk, 0, n);
			left -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Opens a TCP session to the configured file server, logs in with request 1999 and payload
	 * "S", then sends 3016 and 3017 with the item's category. A non-"A" flag on 1999 or 3016
	 * returns false. After 3017, requestDownloadInfo is called unless the flag is "A", the second
	 * 3016 field is "0" and the 3017 reply holds a single record, in which case false is returned.
	 * requestDownloadInfo opens its own connection.
	 */
	private boolean downloadTcp() {
		final Socket sock;
		DataInputStream ns;
		DataOutputStream os;

		item.getPhysicalName();
		item.getFileName();
		String category = item.getCategory();
		try {
			// A connect failure retries up to three times by returning the item to DOWN_READY with
			// the count incremented: counts 0, 1 and 2 retry, and at 3 the item gets
			// DOWN_SOCK_CREAT_ERROE.
			sock = new Socket(NetFileApp.fileServerHost, 13000);
			// A read that waits more than 10 s throws, which ends the exchange.
			sock.setSoTimeout(10000);
		} catch (IOException e1) {
			if (item.getRetryCount() < 3) {
				item.incrementRetryCount();
				item.setState(DownloadState.DOWN_READY);
			} else {
				item.setState(DownloadState.DOWN_SOCK_CREAT_ERROE);
				item.setStatusText("소켓오류5");
			}
			return false;
		}

		try {
			boolean success;
			PacketBuffers buf = new PacketBuffers();

			try {
				ns = new DataInputStream(sock.getInputStream());
				os = new DataOutputStream(sock.getOutputStream());
			} catch (IOException e1) {
				e1.printStackTrace();
				item.setState(DownloadState.DOWN_SOCK_CREAT_ERROE);
				item.setStatusText("소켓오류6");
				return false;
			}

			try {

				Log.d("TCP", "CrFileDown  Start");

				String strMessage = "";
				String result = "";

				strMessage = "1999";
				// Every request fills the fixed header fields from the login session, and nameBuf
				// carries the MS949 byte length of the text payload written after them.
				FileNetUtils.fillBytes(buf.header, strMessage);
				FileNetUtils.fillBytes(buf.dataBuf, NetFileApp.loginId);
				FileNetUtils.fillBytes(buf.keyBuf,
						NetFileApp.loginSession.getKey());
				FileNetUtils.fillBytes(buf.timeBuf,
						NetFileApp.loginSession.getTime());
				FileNetUtils.fillBytes(buf.statusBuf,
						NetFileApp.loginSession.getStatus());
				FileNetUtils.fillBytes(buf.reservedBuf,
						NetFileApp.loginSession.getType());
				FileNetUtils.fillBytes(buf.checksumBuf,
						NetFileApp.loginSession.getChecksum());
				String tempMS = FileNetUtils.getMs949ByteLength("S");
				FileNetUtils.fillBytes(buf.nameBuf, tempMS);

				// Send the encoded string to the server
				buf.writeFields(os);
				buf.writeText(os, "S");
				os.flush();

				// A reply is a fixed-field header whose flag holds the status and whose nameBuf
				// holds the body length as decimal text; the body follows.
				buf.readFields(ns);

				result = (new String(buf.flag, 0, buf.flag.length));

				int length = 0;
				tempMS = (new String(buf.nameBuf, 0, buf.nameBuf.length)
						.trim());
				length = Integer.parseInt(tempMS);

				// The body must be read even when unused so that the next reply starts on a frame
				// boundary.
				byte[] byteData = readBlock(ns, length);

				new String(byteData, 0, byteData.length, "MS949");
				String sData[] = null;

				if (result.equals("A")) {
					pause();

					strMessage = "3016";
					FileNetUtils.fillBytes(buf.header, strMessage);

					tempMS = FileNetUtils.getMs949ByteLength(category);
					FileNetUtils.fillBytes(buf.nameBuf, tempMS);

					buf.writeFields(os);
					buf.writeText(os, category);
					os.flush();

					buf.readFields(ns);

					result = (new String(buf.flag, 0, buf.flag.length));

					length = 0;
					tempMS = (new String(buf.nameBuf, 0, buf.nameBuf.length)
							.trim());
					length = Integer.parseInt(tempMS);

					byteData = readBlock(ns, length);

					String cpinfo = new String(byteData, 0, byteData.length, "MS949");

					if (result.equals("A")) {
						pause();

						// Fields are split on a fixed multi-character separator; fewer than two
						// fields makes cpInfo[1] throw, and the outer handler turns that into
						// false.
						String[] cpInfo = cpinfo.split("¿¾");

						strMessage = "3017";
						FileNetUtils.fillBytes(buf.header, strMessage);

						tempMS = FileNetUtils.getMs949ByteLength(category);
						FileNetUtils.fillBytes(buf.nameBuf, tempMS);

						buf.writeFields(os);
						buf.writeText(os, category);
						os.flush();

						buf.readFields(ns);

						result = (new String(buf.flag, 0, buf.flag.length));

						length = 0;
						tempMS = (new String(buf.nameBuf, 0, buf.nameBuf.length,
								"MS949").trim());
						length = Integer.parseInt(tempMS);

						byteData = readBlock(ns, length);

						cpinfo = new String(byteData, 0, byteData.length, "MS949");
						String[] cpInfo_new = cpinfo.split("¿¾");

						if (!result.equals("A")) {
							success = requestDownloadInfo();
							return success;
						}
						pause();

						if (!cpInfo[1].equals("0")) {
							success = requestDownloadInfo();
							return success;
						}

						for (int i = 0; i < cpInfo_new.length; i++) {

							// Records in the 3017 reply are split on a second separator; reaching
							// a second record always delegates to requestDownloadInfo.
							sData = cpInfo_new[i].split("¿½");

							if (i > 0) {
								sData[0].toString();
								sData[1].toString();
								sData[3].toString();
								success = requestDownloadInfo();
								return success;
							}

						}
					}
				}

			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				// Streams are closed on every path out of the inner try, including the early
				// returns.
				try {
					os.close();
					ns.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Runs four framed requests on one socket to the configured file server: 1999 login, 1453 with
	 * login id and physical name, 3031 with the physical name expecting "Y", and 3001 returning
	 * seven fields. Those fields feed downloadToStorage. Every non-"A" flag or rejected body sets
	 * DOWN_SERVER_ERROR, or a more specific state, and returns false.
	 */
	boolean requestDownloadInfo() {
		String physicalName = item.getPhysicalName();
		String filename = item.getFileName();
		final Socket sock;

		DataInputStream ns;
		DataOutputStream os;
		try {
			sock = new Socket(NetFileApp.fileServerHost, 13000);
			sock.setSoTimeout(10000);
		} catch (IOException e1) {
			if (item.getRetryCount() < 3) {
				item.incrementRetryCount();
				item.setState(DownloadState.DOWN_READY);
			} else {
				item.setState(DownloadState.DOWN_SOCK_CREAT_ERROE);
				item.setStatusText("소켓오류3");
			}
			return false;
		}
		try {
			boolean success;
			PacketBuffers buf = new PacketBuffers();
			try {
				ns = new DataInputStream(sock.getInputStream());
				os = new DataOutputStream(sock.getOutputStream());
			} catch (IOException e1) {
				e1.printStackTrace();
				item.setState(DownloadState.DOWN_SOCK_CREAT_ERROE);
				item.setStatusText("소켓오류4");
				return false;
			}
			try {
				String strMessage = "";
				String result = "";

				pause();

				strMessage = "1999";
				FileNetUtils.fillBytes(buf.header, strMessage);
				FileNetUtils.fillBytes(buf.dataBuf, NetFileApp.loginId);
				FileNetUtils.fillBytes(buf.keyBuf, NetFileApp.loginSession.getKey());
				FileNetUtils.fillBytes(buf.timeBuf, NetFileApp.loginSession.getTime());
				FileNetUtils.fillBytes(buf.statusBuf, NetFileApp.loginSession.getStatus());
				FileNetUtils.fillBytes(buf.reservedBuf, NetFileApp.loginSession.getType());
				FileNetUtils.fillBytes(buf.checksumBuf, NetFileApp.loginSession.getChecksum());
				FileNetUtils.fillBytes(buf.nameBuf, FileNetUtils.getMs949ByteLength("S"));

				// Send the encoded string to the server
				buf.writeFields(os);
				buf.writeText(os, "S");
				os.flush();

				buf.readFields(ns);

				result = (new String(buf.flag, 0, buf.flag.length));

				int length = 0;
				String tempMS = (new String(buf.nameBuf, 0, buf.nameBuf.length).trim());
				length = Integer.parseInt(tempMS);

				byte[] byteData = readBlock(ns, length);
				new String(byteData, 0, byteData.length, "MS949");

				if (result.equals("A")) {
					pause();
				} else {
					item.setState(DownloadState.DOWN_SERVER_ERROR);
					item.setStatusText("정보조회 오류");
					success = false;
					return success;
				}

				// Send the encoded string to the server
				strMessage = "1453";
				// Parameter is the login id, the separator, then the physical name.
				String sParam = NetFileApp.loginId + "¿¾";

				sParam += physicalName;

				FileNetUtils.fillBytes(buf.header, strMessage);
				FileNetUtils.fillBytes(buf.dataBuf, NetFileApp.loginId);

				FileNetUtils.fillBytes(buf.nameBuf,FileNetUtils.getMs949ByteLength(sParam));

				buf.writeFields(os);
				buf.writeText(os, sParam);
				os.flush();

				buf.readFields(ns);

				result = (new String(buf.flag, 0, buf.flag.length));

				length = 0;
				tempMS = (new String(buf.nameBuf, 0, buf.nameBuf.length).trim());
				length = Integer.parseInt(tempMS);

				byteData = readBlock(ns, length);

				String serverOK = new String(byteData, 0, byteData.length, "MS949");
				if (result.equals("A")) {
					// Body "0" lets the chain continue; "1", "2" and "3" map to specific block or
					// delete states, and anything else is a server error.
					if (!serverOK.equals("0")) {
						if (serverOK.equals("1")) {
							item.setState(DownloadState.DOWN_DELETE_ERROR);
						} else if (serverOK.equals("2")) {
							item.setState(DownloadState.DOWN_BLOCK_CP);
						} else if (serverOK.equals("3")) {
							item.setState(DownloadState.DOWN_BLOCK_ADULT);
						} else {
							item.setState(DownloadState.DOWN_SERVER_ERROR);
						}
						success = false;
						return success;
					}
				} else {
					item.setState(DownloadState.DOWN_SERVER_ERROR);
					item.setStatusText("정보조회 오류");
					success = false;
					return success;
				}

				// Send the encoded string to the server
				strMessage = "3031";
				FileNetUtils.fillBytes(buf.header, strMessage);

				tempMS = FileNetUtils.getMs949ByteLength(physicalName);
				FileNetUtils.fillBytes(buf.nameBuf, tempMS);

				buf.writeFields(os);
				buf.writeText(os, physicalName);
				os.flush();

				buf.readFields(ns);

				result = (new String(buf.flag, 0, buf.flag.length));

				length = 0;
				tempMS = (new String(buf.nameBuf, 0, buf.nameBuf.length)
						.trim());
				length = Integer.parseInt(tempMS);

				byteData = readBlock(ns, length);
				String checkReply = new String(byteData, 0, byteData.length, "MS949");

				if (result.equals("A")) {
					pause();
					if (!checkReply.equals("Y")) {
						item.setState(DownloadState.DOWN_SERVER_ERROR);
						item.setStatusText("정보조회 오류");
						success = false;
						return success;
					}
				} else {
					item.setState(DownloadState.DOWN_SERVER_ERROR);
					item.setStatusText("정보조회 오류");
					success = false;
					return success;
				}

				// Send the encoded string to the server
				strMessage = "3001";
				FileNetUtils.fillBytes(buf.header, strMessage);

				tempMS = FileNetUtils.getMs949ByteLength(physicalName);
				FileNetUtils.fillBytes(buf.nameBuf, tempMS);

				buf.writeFields(os);
				buf.writeText(os, physicalName);
				os.flush();

				buf.readFields(ns);

				result = (new String(buf.flag, 0, buf.flag.length));

				length = 0;
				tempMS = (new String(buf.nameBuf, 0, buf.nameBuf.length).trim());
				length = Integer.parseInt(tempMS);

				byteData = readBlock(ns, length);
				String infoData = new String(byteData, 0, byteData.length, "MS949");

				boolean result3001 = false;

				if (!result.equals("A")) {
					item.setState(DownloadState.DOWN_SERVER_ERROR);
					// The reply body itself becomes the status text shown for the failure.
					item.setStatusText(infoData);
					success = false;
					return success;
				}
				pause();

				// The limit of 7 keeps any further separators inside the last field; a reply with
				// fewer than 7 fields returns false without setting a state, so run() applies
				// DOWN_ERROR.
				String[] downLoadinfo = infoData.split("¿¾", 7);
				if (downLoadinfo.length == 7) {
					// Field 3 is the host to connect to; fields 4 and 0 go into the 3103 and 3102
					// parameters, field 5 is the file size and field 2 the client info.
					result3001 = downloadToStorage(downLoadinfo[3],
							downLoadinfo[4], downLoadinfo[0],
							downLoadinfo[5], downLoadinfo[2], filename, "0");
				}

				// The folder screen is told (3012) only after a successful transfer of a TYPE_JJIM
				// item, and only if that screen exists.
				if ((MyfolderActivity.instance != null) && (result3001)) {
					if (item.getItemKind() == ItemType.TYPE_JJIM) {
						Message msg = MyfolderActivity.instance.messageHandler
								.obtainMessage();
						msg.what = 3012;
						msg.obj = item;
						MyfolderActivity.instance.messageHandler.sendMessage(msg);
					}
				}

				success = result3001;
				return success;

			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				try {
					os.close();
					ns.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception ex2) {
			ex2.printStackTrace();
		}
		return false;
	}

	/**
	 * Fetches the file body from host ip1 on port 13000 and appends it to saveDir/fileName. It
	 * logs in with payload "D", sends 3103 with ip2 and saveKey, then sends 3102 carrying the
	 * local file size. After writing "64" it streams the body until total size equals saved bytes
	 * plus this session's bytes. Returns true only when the file ends up complete.
	 */
	private boolean downloadToStorage(String ip1, String ip2, String saveKey,
			String fileSize, String clientInfo, String fileName, String st) {
		String filePath;
		Socket sock;
		DataInputStream ns;
		DataOutputStream os;

		filePath = item.getSaveDir() + "/" + item.getFileName();

		File file = new File(filePath);

		// The media scanner is notified for the target path before any bytes are received.
		Intent media_scan_intent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(file);
		media_scan_intent.setData(contentUri);
		NetFileApp.appContext.sendBroadcast(media_scan_intent);

		// The local size is reported to the server in the 3102 request, so an existing partial
		// file is continued by appending.
		String localSize = FileNetUtils.getFileSize(filePath);
		// on Android 11 and later subtitle files are received into a ".temp" file and renamed when complete
		boolean bSubtitleMove = false;
		String subtitle = "";
		if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) || (Build.VERSION.CODENAME.equals("R"))){
			// Extension after the last dot; "movie.srt" gives "srt", and a name without a dot
			// yields the whole name because lastIndexOf returns -1.
			subtitle = item.getFileName().substring(item.getFileName().lastIndexOf(".")+1);
			if(subtitle.equals("smi") || subtitle.equals("srt")) {
			    subtitle = filePath + ".temp";
			    bSubtitleMove = true;
				// When the final file reports size "0", the size of the partial temp file is sent
				// instead, so an interrupted subtitle transfer is continued.
				if (localSize.equals("0")) {
					localSize = FileNetUtils.getFileSize(subtitle);
				}
			}
		}

		// An already complete item succeeds without connecting, posting 4009 to the list and 7008
		// to the storage screen.
		if (item.getTotalSize() == item.getSavedBytes()) {
			item.setState(DownloadState.DOWN_SUCCESS);
			Message msg = DownloadListFragment.instance.handler.obtainMessage();
			msg.what = 4009;
			msg.obj = item;
			DownloadListFragment.instance.handler.sendMessageDelayed(msg, 10);

			if ((StorageSearchActivity.instance) != null) {
				Message msg0 = StorageSearchActivity.instance.messageHandler
						.obtainMessage();
				msg0.what = 7008;
				msg0.obj = item;
				StorageSearchActivity.instance.messageHandler.sendMessage(msg0);
			}

			return true;
		}

        try {
	        sock = new Socket(ip1, 13000);
	        sock.setSoTimeout(10000);
	        pause();
	    } catch (IOException e1) {
	            if (item.getRetryCount() < 3) {
	                    item.incrementRetryCount();
	                    item.setState(DownloadState.DOWN_READY);
	            } else {
	                    item.setState(DownloadState.DOWN_SOCK_CREAT_ERROE);
	                    item.setStatusText("소켓오류1");
	            }
	            return false;
	    }

		try {
			FileOutputStream fileOut = null;
			FileInputStream fileIn = null;
			FileOutputStream fileoutput = null;

			PacketBuffers buf = new PacketBuffers();

			try {
				ns = new DataInputStream(sock.getInputStream());
				os = new DataOutputStream(sock.getOutputStream());
			} catch (IOException e1) {
				e1.printStackTrace();
				item.setState(DownloadState.DOWN_SOCK_CREAT_ERROE);
				item.setStatusText("소켓오류2");
				return false;
			}

			try {
				String strMessage = "";
				String result = "";
				int length = 0;

				strMessage = "1999";
				FileNetUtils.fillBytes(buf.header, strMessage);
				FileNetUtils.fillBytes(buf.dataBuf, NetFileApp.loginId);
				FileNetUtils.fillBytes(buf.keyBuf,
						NetFileApp.loginSession.getKey()
				);
				FileNetUtils.fillBytes(buf.timeBuf,
						NetFileApp.loginSession.getTime());
				FileNetUtils.fillBytes(buf.statusBuf,
						NetFileApp.loginSession.getStatus());
				FileNetUtils.fillBytes(buf.reservedBuf,
						NetFileApp.loginSession.getType());
				FileNetUtils.fillBytes(buf.checksumBuf,
						NetFileApp.loginSession.getChecksum()
				);

				String tempMS = (FileNetUtils
						.getMs949ByteLength("D"));
				FileNetUtils.fillBytes(buf.nameBuf, tempMS);

				buf.writeFields(os);
				buf.writeText(os, "D");
				os.flush();

				buf.readFields(ns);

				result = (new String(buf.flag, 0, buf.flag.length));

				length = 0;
				tempMS = (new String(buf.nameBuf, 0, buf.nameBuf.length)
						.trim());
				length = Integer.parseInt(tempMS);

				byte[] byteData = readBlock(ns, length);

				new String(byteData, 0, byteData.length, "MS949");

				if (result.equals("A")) {
					pause();

					strMessage = "3103";

					String sParam = ip2 + "¿¾" + saveKey;

					FileNetUtils.fillBytes(buf.header, strMessage);
					tempMS = (FileNetUtils.getMs949ByteLength(sParam));
					FileNetUtils.fillBytes(buf.nameBuf, tempMS);

					buf.writeFields(os);
					buf.writeText(os, sParam);
					os.flush();

					buf.readFields(ns);

					result = (new String(buf.flag, 0, buf.flag.length));

					length = 0;
					tempMS = (new String(buf.nameBuf, 0, buf.nameBuf.length)
							.trim());
					length = Integer.parseInt(tempMS);

					byteData = readBlock(ns, length);

					new String(byteData, 0, byteData.length, "MS949");

					if (result.equals("A")) {
						pause();

						strMessage = "3102";

						// Five fields joined by the separator: ip2, file size, client info, local
						// size and saveKey.
						sParam = ip2 + "¿¾" + fileSize + "¿¾" + clientInfo
								+ "¿¾" + localSize + "¿¾" + saveKey;

						FileNetUtils.fillBytes(buf.header, strMessage);
						tempMS = (FileNetUtils.getMs949ByteLength(sParam));
						FileNetUtils.fillBytes(buf.nameBuf, tempMS);

						buf.writeFields(os);
						buf.writeText(os, sParam);
						os.flush();

						buf.readFields(ns);

						result = (new String(buf.flag, 0, buf.flag.length));

						length = 0;
						tempMS = (new String(buf.nameBuf, 0, buf.nameBuf.length)
								.trim());
						length = Integer.parseInt(tempMS);

						byteData = readBlock(ns, length);

						String serverResult = new String(byteData, 0, byteData.length, "MS949").trim();

						if (result.equals("A")) {
							pause();
							// Two raw ASCII bytes written outside the framed format once 3102 is
							// accepted.
							os.writeBytes("64");
							os.flush();

							// Only body "0" starts the stream; any other body with an "A" flag
							// sets no state and falls through to return false, so run() applies
							// DOWN_ERROR.
							if (serverResult.equals("0")) {
								byte[] byteFile = new byte[1024 * 1024 * 1];

								StorageUtils.ensureDirectory(item.getSaveDir());

								pause();

								try {
									pause();
									// Append mode places new bytes after existing ones; fileIn
									// opens the same file only to measure its final length through
									// its channel.
									if (bSubtitleMove) {
										fileOut = new FileOutputStream(subtitle, true);
										fileIn = new FileInputStream(subtitle);
									} else {
										fileOut = new FileOutputStream(filePath, true);
										fileIn = new FileInputStream(filePath);
									}
								} catch (IOException e) {
									// Open failures are classified by message text:
									// permission-like messages give DOWN_WRITE_ERROR, anything
									// else DOWN_ERROR3.
									if (e.getMessage().matches(".*Operation not permitted.*")
											|| e.getMessage().matches(".*EACCES.*")
											|| e.getMessage().matches(".*Permission denied.*")
											|| e.getMessage().matches(".*open failed.*")) {
										e.printStackTrace();
										item.setState(DownloadState.DOWN_WRITE_ERROR);
									} else {
										e.printStackTrace();
										item.setState(DownloadState.DOWN_ERROR3);
									}
									return false;
								}

								item.setState(DownloadState.DOWN_ING);
								item.refreshProgress();

								if ((StorageSearchActivity.instance) != null) {
									Message msg0 = StorageSearchActivity.instance.messageHandler
											.obtainMessage();
									msg0.what = 7007;
									msg0.obj = item;
									StorageSearchActivity.instance.messageHandler.sendMessage(msg0);
								}

								Log.d("TCP","--------------socket fos :"+   fileoutput);
								Log.d("TCP","--------------maxsize :"+  Float.parseFloat(clientInfo));
								timer = new Timer();
								SpeedMonitorTask speedTask = new SpeedMonitorTask();
								// The speed task starts immediately and then runs every 1000 ms
								// for the rest of the transfer.
								timer.scheduleAtFixedRate(speedTask, 0, 1000);

								notifyProgress();

								// checkbyte counts bytes received in this session. With total
								// 10,000,000 and saved 4,000,000, the loop ends once checkbyte
								// reaches 6,000,000, or earlier on end of stream, logout or stop.
								long checkbyte = 0;
								while ((NetFileApp.loggedIn)
										&& (!stopped)
										&& item.getTotalSize() > item.getSavedBytes()
										+ checkbyte) {

									int nCount = ns.read(byteFile);

									if (nCount == -1) {
										break;
									}

									checkbyte =checkbyte + nCount;

									try {
										fileOut.write(byteFile, 0, nCount);
									} catch (IOException e) {
										ns.close();
										fileOut.close();
										// A full disk is told apart from other write failures by
										// the exception text; the streams are closed here and
										// again in finally.
										if (e.toString().matches(".*No space left on device.*")) {
											item.setState(DownloadState.DOWN_ERROR_STORAGEFREE);
										} else {
											item.setState(DownloadState.DOWN_ERROR4);
										}
										item.setStatusText(e.getMessage());
										item.refreshProgress();
										timer.cancel();
										return false;
									}

									item.setSessionBytes(checkbyte);
									item.updateProgressPercent();

									// An 18 ms sleep after every chunk slows the loop down.
									Thread.sleep(18);
								}
								// The one-second wait gives the speed task a final tick. If it
								// never saw growth, because the transfer ended before the first
								// tick, the whole session byte count becomes the speed.
								Thread.sleep(1000);
								if (speedTask.v_count == 0) {
										item.setSpeedBytes(item.getSessionBytes());
										Log.d("speed6","small size");
								}
								timer.cancel();

								item.refreshProgress();

								// Completion is judged by the actual file length, which for
								// subtitles is the temp file; the temp file is then renamed to the
								// final name.
								if (item.getTotalSize() <= fileIn.getChannel().size()) {
									try {
										if (bSubtitleMove && !new File(subtitle).renameTo(new File(filePath))) {
											item.setState(DownloadState.DOWN_ERROR);
											return false;
										}
									} catch (Exception e) {
										item.setState(DownloadState.DOWN_ERROR);
										e.printStackTrace();
										return false;
									}

									item.progressPercent = 100;
									item.setState(DownloadState.DOWN_SUCCESS);
									Message msg = DownloadListFragment.instance.handler.obtainMessage();
									msg.what = 4009;
									msg.obj = item;
									DownloadListFragment.instance.handler.sendMessageDelayed(msg, 10);

									if ((StorageSearchActivity.instance) != null) {
											Message msg0 = StorageSearchActivity.instance.messageHandler
															.obtainMessage();
											msg0.what = 7008;
											msg0.obj = item;
											StorageSearchActivity.instance.messageHandler
															.sendMessage(msg0);
											pause();
									}
									return true;
								}

								if (stopped) {
										item.setState(DownloadState.DOWN_READY);
										// the list's last refresh after a stop may come before this
										DownloadListFragment.instance.handler.sendEmptyMessage(4006);
								} else {
										item.setState(DownloadState.DOWN_FILESIZE_ERROR);
								}
							}
						} else {
							// A rejected 3102 whose body starts with the fixed Korean text clears
							// the login flag and posts 3007 to the main tab. Other bodies set a
							// coin or socket error state, chosen by a second text match.
							if (serverResult.startsWith("아이디 중복")) {
								item.setState(DownloadState.DOWN_MYFOLDER_LOGIN_ERROR);
								item.setStatusText(serverResult);
								NetFileApp.loggedIn = false;
								Message msg = MainTabNew.instance.handler.obtainMessage();
								msg.what = 3007;
								MainTabNew.instance.handler.sendMessage(msg);
								return false;
							}
							if (serverResult.matches(".*충전이.*")) {
								item.setState(DownloadState.DOWN_COIN_ERROR);
							} else {
								item.setState(DownloadState.DOWN_SOCK_ERROR);
							}
							item.setStatusText(serverResult);
						}
					}
				}
			} catch (IOException e) {
				// IOException handling: a null message gives DOWN_ERROR3. Timeout-like messages
				// release the item and post 4011 only when the network is down, otherwise leaving
				// the state for run(). Permission-like messages give DOWN_WRITE_ERROR, and the
				// rest give DOWN_ERROR3.
				if (e.getMessage() == null) {
					e.printStackTrace();
					item.setState(DownloadState.DOWN_ERROR3);
				} else if (e.getMessage().equals("timeout")
						|| e.getMessage().matches(".*connection abort.*")
						|| e.getMessage().matches(".*ETIMEDOUT.*")
						|| e.getMessage().matches(".*No route to host.*")
						|| e.getMessage().matches(".*timed out.*")
						|| e.getMessage().matches(".*Unable to resolve host.*")) {
					if (!FileNetUtils.isNetworkConnected((NetFileApp.appContext))) {
						item.setState(DownloadState.DOWN_READY);
						item.setWorkerIndex(-1);

						resetItem();

						Message msg = DownloadListFragment.instance.handler.obtainMessage();
						msg.what = 4011;
						DownloadListFragment.instance.handler.sendMessageDelayed(msg, 10);
					}
				} else if (!e.getMessage().matches(".*Operation not permitted.*")
						&& !e.getMessage().matches(".*EACCES.*")
						&& !e.getMessage().matches(".*Permission denied.*")
						&& !e.getMessage().matches(".*open failed.*")) {
					if (e.getMessage().matches(".*connection abort.*")) {
						item.setState(DownloadState.DOWN_READY);
						item.setWorkerIndex(-1);

						resetItem();

						Message msg = DownloadListFragment.instance.handler.obtainMessage();
						msg.what = 4011;
						DownloadListFragment.instance.handler.sendMessageDelayed(msg, 10);
					} else {
						e.printStackTrace();
						item.setState(DownloadState.DOWN_ERROR3);
					}
				} else {
					e.printStackTrace();
					item.setState(DownloadState.DOWN_WRITE_ERROR);
				}
				notifyProgress();
				return false;
			} finally {
				// Runs on every exit, including returns inside the try, so the speed timer and all
				// streams are always released.
				if (timer != null) timer.cancel();
				try {
					os.close();
					ns.close();
					if (fileOut != null) fileOut.close();
					if (fileIn != null) fileIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyProgress();
		return false;
	}

	/**
	 * Connects to srcPath and, only when the item's total size is still 0, stores the
	 * Content-Length header as the total. A missing header makes Long.parseLong throw
	 * NumberFormatException, which is not caught here and reaches run()'s handler.
	 */
	public boolean checkUrlLength(String srcPath) {
		HttpURLConnection con = null;
		boolean isSuccess = false;

		try {
			URL oURL = new URL(srcPath);
			con = (HttpURLConnection) oURL.openConnection();
			con.setReadTimeout(10000);
			con.connect();

			String len = con.getHeaderField("Content-Length");

			if (item.getTotalSize() == 0) {
				item.setTotalSize((Long.parseLong(len)));
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			isSuccess = false;
		}
		catch (IOException e) {
			e.printStackTrace();
			isSuccess = false;
		}
		con.disconnect();
		return isSuccess;
	}

	/**
	 * Downloads over HTTP, continuing from the item's saved bytes. It first learns the size if
	 * unknown, requires a 100 MiB free-space margin, and treats an already complete item as
	 * success. It then requests the rest with a Range header and appends to the file. Returns true
	 * on completion or when interrupted by a stop, after which the item is back in the ready pool.
	 */
	private boolean downloadFromUrl(String url) {
		long totalProgress = 0;
		boolean success = false;

		if (item.getTotalSize() == 0) {
			if (!checkUrlLength(url)) {
				// A size that cannot be learned ends the attempt with DOWN_ETC before any
				// connection for data.
				item.setState(DownloadState.DOWN_ETC);
				success = false;
				return success;
			}
		}

		long freespace = StorageUtils.getFreeSpace(item.getSaveDir());
		if (freespace < (item.getTotalSize() + 100 * 1024 * 1024)) {
			item.setState(DownloadState.DOWN_ERROR_STORAGEFREE);
			success = false;
			return success;
		}

		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		URL oURL;
		try {
			item.resolveUniqueName();

			if (item.getSavedBytes() == item.getTotalSize()) {
				item.setState(DownloadState.DOWN_SUCCESS);
				Message msg = DownloadListFragment.instance.handler.obtainMessage();
				msg.what = 4009;
				msg.obj = item;
				DownloadListFragment.instance.handler.sendMessageDelayed(msg, 10);

				if ((StorageSearchActivity.instance) != null) {
					Message msg0 = StorageSearchActivity.instance.messageHandler
							.obtainMessage();
					msg0.what = 7008;
					msg0.obj = item;
					StorageSearchActivity.instance.messageHandler.sendMessage(msg0);
				}
				success = true;
				return success;
			}

			oURL = new URL(url);
			conn = (HttpURLConnection) oURL.openConnection();

			// Resume offset comes from the saved byte count: 5000 saved bytes sends "bytes=5000-".
			conn.setRequestProperty("Range",
					"bytes=" + item.getSavedBytes() + "-");

			conn.setReadTimeout(10000);
			conn.connect();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			item.setState(DownloadState.DOWN_ERROR2);
			success = false;
			return success;
		} catch (IOException e1) {
			// Connection errors are classified by message text: timeouts release the item only
			// when the network is disconnected, permission-like messages give DOWN_WRITE_ERROR and
			// the rest DOWN_ERROR3.
			if(e1.getMessage().equals("timeout") ||
			   e1.getMessage().matches(".*ETIMEDOUT.*") ||
			   e1.getMessage().matches(".*No route to host.*") ||
			   e1.getMessage().matches(".*Unable to resolve host.*")) {
				if (!FileNetUtils.isNetworkConnected((NetFileApp.appContext))) {
					item.setState(DownloadState.DOWN_READY);
					item.setWorkerIndex(-1);

					resetItem();

					Message msg = DownloadListFragment.instance.handler.obtainMessage();
					msg.what = 4011;
					DownloadListFragment.instance.handler.sendMessageDelayed(msg, 10);
				}
			}
			else if (e1.getMessage().matches(".*Operation not permitted.*") ||
				e1.getMessage().matches(".*EACCES.*") ||
				e1.getMessage().matches(".*Permission denied.*") ||
				e1.getMessage().matches(".*open failed.*")){
				e1.printStackTrace();
				item.setState(DownloadState.DOWN_WRITE_ERROR);
			}
			else {
				e1.printStackTrace();
				item.setState(DownloadState.DOWN_ERROR3);
			}
			success = false;
			return success;
		}

		try {
			is = conn.getInputStream();

			String savePath = item.getSaveDir() + "/" + item.getFileName();

			StorageUtils.ensureDirectory(item.getSaveDir());

			// Append mode keeps the bytes already saved, matching the Range offset requested
			// above.
			fos = new FileOutputStream(savePath, true);

			byte[] buf = new byte[1024 * 16];
			int nReadCnt = 0;
			int cnt = 0;

			item.setState(DownloadState.DOWN_ING);
			item.refreshProgress();

			if ((StorageSearchActivity.instance) != null) {
				Message msg0 = StorageSearchActivity.instance.messageHandler
						.obtainMessage();
				msg0.what = 7007;
				msg0.obj = item;
				StorageSearchActivity.instance.messageHandler.sendMessage(msg0);
			}

			while ((NetFileApp.isTransferring) && (!stopped)) {

				nReadCnt = is.read(buf);
				// The size test runs before adding, so the chunk that crosses the total is still
				// written in full; a read of 0 or -1 ends the loop.
				if ((nReadCnt > 0)
						&& (item.getTotalSize() > item.getSavedBytes()
								+ totalProgress)) {
					totalProgress += nReadCnt;
					try {
						fos.write(buf, 0, nReadCnt);
					} catch (IOException e) {
						conn.disconnect();
						fos.close();
						item.setState(DownloadState.DOWN_ERROR4);
						item.setStatusText(e.getMessage());
						item.refreshProgress();
						break;
					}

					item.setSessionBytes(totalProgress);
					item.updateProgressPercent();

					cnt++;
					// Progress is posted once every 31 chunks rather than per chunk, throttling
					// handler traffic.
					if (cnt > 30) {
						notifyProgress();
						cnt = 0;
					}
					Thread.sleep(18);
				} else {
					break;
				}
			}

			conn.disconnect();
			fos.close();

			item.refreshProgress();

			if(item.getTotalSize() == item.getSavedBytes())
			{
				item.progressPercent = 100;
				item.setState(DownloadState.DOWN_SUCCESS);
				Message msg = DownloadListFragment.instance.handler.obtainMessage();
				msg.what = 4009;
				msg.obj = item;
				DownloadListFragment.instance.handler.sendMessageDelayed(msg, 10);

				if ((StorageSearchActivity.instance) != null) {
					Message msg0 = StorageSearchActivity.instance.messageHandler.obtainMessage();
					msg0.what = 7008;
					msg0.obj = item;
					StorageSearchActivity.instance.messageHandler.sendMessage(msg0);
				}
				success = true;
			}
			else if (NetFileApp.isTransferring && !stopped) {
				item.setState(DownloadState.DOWN_FILESIZE_ERROR);
				success = false;
			} else {
				item.setState(DownloadState.DOWN_READY);
				item.setWorkerIndex(-1);

				resetItem();
				success = true;
			}
		} catch (Exception e) {
			// Only timeout-like messages with the network down release the item and post 4011;
			// every other exception marks the item DOWN_ERROR5.
			item.setStatusText(e.getMessage());
			if(e.getMessage().equals("timeout") ||
			   e.getMessage().matches(".*ETIMEDOUT.*") ||
			   e.getMessage().matches(".*Unable to resolve host.*")) {
				if (!FileNetUtils.isNetworkConnected((NetFileApp.appContext))) {
					item.setState(DownloadState.DOWN_READY);
					item.setWorkerIndex(-1);

					resetItem();

					Message msg = DownloadListFragment.instance.handler.obtainMessage();
					msg.what = 4011;
					DownloadListFragment.instance.handler.sendMessageDelayed(msg, 10);
				}
			} else {
				item.setState(DownloadState.DOWN_ERROR5);
			}
			success = false;
		}
		return success;
	}
}
