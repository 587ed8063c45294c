/*
 * Only TYPE_GROUP is tested; every other row shows as a friend.
 */
package netfile.client;

/**
 * Kind of a row in the friend tab: a friend group (9506) or a friend of a group (9507).
 */
public enum FriendType {
    TYPE_GROUP,
    TYPE_LIST
}
