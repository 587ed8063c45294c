/*
 * A plain holder, filled either by the five-argument constructor or by the setters. The friend
 * tab's adapter reads type, name and friendId from it.
 */
package netfile.client;

/**
 * One row of the friend tab. A group row carries the group id and name, a friend row the friend's
 * id and name.
 */
public class FriendItem {
    /**
     * Null until set. The adapter treats any value other than TYPE_GROUP as a friend row.
     */
    private FriendType type;
    /**
     * The strings start empty, so a row made with the no-argument constructor returns "" rather
     * than null.
     */
    private String groupId = "";
    private String name = "";
    private String friendId = "";
    private String friendName = "";

    public FriendItem() {
    }

    public FriendItem(FriendType type, String groupId, String name, String friendId, String friendName) {
        this.type = type;
        this.groupId = groupId;
        this.name = name;
        this.friendId = friendId;
        this.friendName = friendName;
    }

    public FriendType getType() {
        return type;
    }

    public void setType(FriendType type) {
        this.type = type;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }
}
