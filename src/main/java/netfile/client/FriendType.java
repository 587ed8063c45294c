package netfile.client; public enum FriendType { }
