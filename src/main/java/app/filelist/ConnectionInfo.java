/*
 * A value object for a rename. The shorter constructors chain to the full one and fill in null for
 * the id and filter words they do not take.
 */
package app.filelist;

/**
 * A rename request: kind 0 for a folder and 1 for a file, the item id, the old name, the new name
 * and the filter words that travel with it (null when there are none). NetFileThread sends it as
 * 9515/9516 and posts it back as 3041; the storage screens use it without an id.
 */
public class ConnectionInfo {

	int kind;
	/**
	 * In the shown code only the constructor assigns these fields.
	 */
	String id, oldName, newName, filterWords;

	public ConnectionInfo(int kind, String oldName, String newName) {
		this(kind, null, oldName, newName, null);
	}

	public ConnectionInfo(int kind, String id, String oldName, String newName) {
		this(kind, id, oldName, newName, null);
	}

	public ConnectionInfo(int kind, String id, String oldName, String newName, String filterWords) {
		this.kind = kind;
		this.id = id;
		this.oldName = oldName;
		this.newName = newName;
		this.filterWords = filterWords;
	}

	public String getId() {
		return id;
	}

	// the old name
	public String getOldName() {
		return oldName;
	}

	// the new name
	public String getNewName() {
		return newName;
	}
}
