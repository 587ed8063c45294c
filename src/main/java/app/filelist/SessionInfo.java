/*
 * Holds one list entry mostly as the strings the server sent, plus a selection flag that the
 * screens toggle. Three constructors feed the full one. The record form always sets ready to true
 * and drops the content code. The DownloadItem form builds an entry for a finished jjim download.
 * Several getters return fields under other names: getCurrent returns size, getOwner status,
 * getLocation regDate, getTag ownerId, and getLabel and setLabel work on parentId.
 */
package app.filelist;

import app.download.DownloadItem;
import app.download.ItemType;

/**
 * One entry of a My Folder or friend list: a folder, a file, or one of the fixed root entries.
 * The lists of NetFileThread and FileListThread are built from the server's records; for files
 * size and totalSize are decimal byte counts, status is "N" (normal), "Y" (paid, cost coins) or
 * "X" (cannot be downloaded), and parentId is the folder the entry was listed in ("0" at the root).
 */
public class SessionInfo {

	String id, name, size, totalSize, status, regDate, ownerId, cost, parentId;
	ItemType type;
	boolean folder, ready, selected;
	int index;

	public SessionInfo(String id, String name, String size, String totalSize, String status, String regDate,
			String ownerId, boolean folder, String cost, ItemType type, String parentId, boolean ready, int index) {
		this.id = id;
		this.name = name;
		this.size = size;
		this.totalSize = totalSize;
		this.status = status;
		this.regDate = regDate;
		this.ownerId = ownerId;
		this.folder = folder;
		this.cost = cost;
		this.type = type;
		this.parentId = parentId;
		this.ready = ready;
		this.index = index;
	}

	// file records carry a content code, which no list reads
	public SessionInfo(String id, String name, String size, String totalSize, String status, String regDate,
			String ownerId, String contentCode, boolean folder, String cost, ItemType type, String parentId, int index) {
		this(id, name, size, totalSize, status, regDate, ownerId, folder, cost, type, parentId, true, index);
	}

	// a finished jjim download, queued for FileSyncThread: the file id and the jjim folder it was listed in
	public SessionInfo(DownloadItem item) {
		// The physical name becomes the id and the session key becomes parentId; sizes and dates
		// stay empty, and status is "N".
		this(item.getPhysicalName(), item.getFileName(), "", "", "N", "", "", false, "", item.getItemKind(),
				item.getSessionKey(), true, 0);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCurrent() {
		return size;
	}

	public String getOwner() {
		return status;
	}

	public String getLocation() {
		return regDate;
	}

	public String getTag() {
		return ownerId;
	}

	public String getCost() {
		return cost;
	}

	public String getLabel() {
		return parentId;
	}

	public void setLabel(String parentId) {
		this.parentId = parentId;
	}

	public ItemType getType() {
		return type;
	}

	public void setType(ItemType type) {
		this.type = type;
	}

	public boolean isFolder() {
		return folder;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	// still uploading: the server holds fewer bytes than the file's size
	public boolean isOverTotal() {
		// Both strings must be decimal longs. For size "100" and totalSize "40" this returns true.
		// The empty sizes set by the DownloadItem constructor make parseLong throw
		// NumberFormatException.
		return Long.parseLong(size) > Long.parseLong(totalSize);
	}

	public boolean isReady() {
		return ready;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void toggleSelected() {
		selected = !selected;
	}
}
