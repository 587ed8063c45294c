package app.filelist;

/**
 * A rename request: kind 0 for a folder and 1 for a file, the item id, the old name, the new name
 * and the filter words that travel with it (null when there are none). NetFileThread sends it as
 * 9515/9516 and posts it back as 3041; the storage screens use it without an id.
 */
public class ConnectionInfo {

	int kind;
	String id, name, path, extra;

	public ConnectionInfo(int kind, String name, String path) {
		this(kind, null, name, path, null);
	}

	public ConnectionInfo(int kind, String id, String name, String path) {
		this(kind, id, name, path, null);
	}

	public ConnectionInfo(int kind, String id, String name, String path, String extra) {
		this.kind = kind;
		this.id = id;
		this.name = name;
		this.path = path;
		this.extra = extra;
	}

	public String getId() {
		return id;
	}

	// the old name
	public String getAddress() {
		return name;
	}

	// the new name
	public String getCode() {
		return path;
	}
}
