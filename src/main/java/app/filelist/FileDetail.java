/*
 * Holds one file's information. setFields copies eight of the reply's parts, and the dialogs read
 * them through getters. setLocation and setSavePath add the shown path and the local save path
 * afterwards.
 */
package app.filelist;

/**
 * Details of one file from the 1431 reply, shown by the file information dialogs. setFields takes
 * the reply's parts 0, 1 and 3..24 in order: id, name, size, uploaded size (below size while the
 * file is still uploading), folder path, condition ("Y" normal, "N" error, other = checking),
 * downloads in the last 30 days, reg date (yyyyMMdd), uploader id; the rest are not shown.
 */
public class FileDetail {

	/**
	 * Defaults are "0" for the counts and empty text elsewhere, so a dialog shown before setFields
	 * still has something to print.
	 */
	String name = "", size = "0", uploadedSize = "0", path = "", condition = "", downCount = "0",
			regDate = "", uploaderId = "", savePath = "";

	public FileDetail() {
	}

	public void setFields(String id, String name, String size, String uploadedSize, String path, String condition,
			String downCount, String regDate, String uploaderId, String f10, String f11, String f12, String f13,
			String f14, String f15, String f16, String f17, String f18, String f19, String f20, String f21,
			String f22, String f23, String f24) {
		// id and the parts from f10 on are accepted to match the reply's layout but are not
		// stored.
		this.name = name;
		this.size = size;
		this.uploadedSize = uploadedSize;
		this.path = path;
		this.condition = condition;
		this.downCount = downCount;
		this.regDate = regDate;
		this.uploaderId = uploaderId;
	}

	public String getName() {
		return name;
	}

	public String getSize() {
		return size;
	}

	public String getUploadedSize() {
		return uploadedSize;
	}

	public String getPath() {
		return path;
	}

	// the path as shown, with the list it was opened from in front
	public void setLocation(String location) {
		// Overwrites the path set by setFields; calling setFields again later restores the plain
		// reply path.
		this.path = location;
	}

	public String getCondition() {
		return condition;
	}

	public String getDownCount() {
		return downCount;
	}

	public String getRegDate() {
		return regDate;
	}

	public String getUploaderId() {
		return uploaderId;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
}
