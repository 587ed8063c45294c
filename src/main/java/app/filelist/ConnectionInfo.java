package app.filelist; public class ConnectionInfo { }
