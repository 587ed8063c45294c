/*
 * Maps each kind to the int code it is stored as, and back again.
 */
package app.download;

/**
 * What a list entry or a download item belongs to: a list of My Folder (folders and files), the
 * jjim (favourites) list, the trash, one of the web-page entries of the root, or a web search
 * result. The code is the int stored with a download item and turned back by fromCode.
 */
public enum ItemType {
    TYPE_MYFOLDER(0),
    TYPE_JJIM(1),
    TYPE_TRASH(2),
    TYPE_MEMO(3),
    TYPE_NOTICE(4),
    TYPE_EVENT(5),
    TYPE_COSTOMER_SUPPORT(6),
    TYPE_NULL(7),
    TYPE_SEARCH_FILE(8);

    private final int code;

    ItemType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    // an unknown code gives TYPE_NULL
    public static ItemType fromCode(int code) {
        // A linear scan over the nine values. fromCode(8) gives TYPE_SEARCH_FILE, while
        // fromCode(42) falls through to TYPE_NULL, the same result as code 7.
        for (ItemType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return TYPE_NULL;
    }
}
