package app.filelist; public class FileDetail { }
