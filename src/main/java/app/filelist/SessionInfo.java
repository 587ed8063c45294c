package app.filelist; public class SessionInfo { }
