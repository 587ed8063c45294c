package app.filelist;

/**
 * Holds eight strings in constructor order: the session slots of the 1117 reply (key, time,
 * status, reserved, checksum), the file server's host, and two ids. getType returns the reserved
 * slot; appId and deviceId have no getter.
 */
public class FileInfo {

	String key, time, status, reserved, checksum, host, appId, deviceId;

	public FileInfo(String key, String time, String status, String reserved, String checksum, String host, String appId, String deviceId) {
		this.key = key;
		this.time = time;
		this.status = status;
		this.reserved = reserved;
		this.checksum = checksum;
		this.host = host;

		this.appId = appId;
		this.deviceId = deviceId;
	}

	public String getStatus() {
		return status;
	}	

	public String getChecksum() {
		return checksum;
	}
		
	public String getKey() {
		return key;
	}

	public String getTime() {
		return time;
	}

	public String getType() {
		return reserved;
	}

	public String getHost() {
		return host;
	}
}
