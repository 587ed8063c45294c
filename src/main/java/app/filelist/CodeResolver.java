package app.filelist; public class CodeResolver { }
