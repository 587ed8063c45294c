package app.download; public enum ItemType { }
