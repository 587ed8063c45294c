package netfile.client; public class FriendItem { }
