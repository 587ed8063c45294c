package app.util; public class LogWriter { }
