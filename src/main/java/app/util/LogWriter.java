/*
 * Each call opens the log file in append mode, writes one line and closes it. synchronized keeps
 * lines from different threads sharing one writer from mixing.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends the app's trace lines (login steps, list requests) with a time stamp to netfile_log.txt
 * in the folder given by setLogPath, or in the app's files folder until one is set. Each line also
 * goes to logcat.
 */
public class LogWriter {

    private final Context context;
    private String logPath;

    public LogWriter(Context context) {
        this.context = context;
    }

    public void setLogPath(String path) {
        this.logPath = path;
    }

    public synchronized void write(String text) {
        Log.d("NetFile", text);
        // Resolved on every write, so a path set later applies from the next line on.
        File dir = logPath != null ? new File(logPath) : context.getFilesDir();
        try (FileWriter writer = new FileWriter(new File(dir, "netfile_log.txt"), true)) {
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(new Date()) + " " + text + "\n");
        } catch (IOException e) {
            // A missing folder or full storage only prints the stack trace, and the logcat line
            // has already been written.
            e.printStackTrace();
        }
    }
}
