package app.filelist;

/**
 * Holds eight strings in constructor order. Getters return fields as written here, which may
 * differ from their names; token and url have no getter.
 */
public class FileInfo {

	String owner, path, name, type, size, extra, token, url;

	public FileInfo(String o, String p, String c, String t, String s, String e, String k, String u) {
		this.owner = o;
		this.path = p;
		this.name = c;
		this.type = t;
		this.size = s;
		this.extra = e;

		this.token = k;
		this.url = u;
	}

	public String getOwner() {
		return name;
	}	

	public String getSize() {
		return size;
	}
		
	public String getName() {
		return owner;
	}

	public String getPath() {
		return path;
	}

	public String getType() {
		return type;
	}

	public String getExtra() {
		return extra;
	}
}
