/*
 * Watches one folder for a set of file events but reacts only to CREATE, by calling onFileCreated;
 * events arrive only after startWatching is called.
 */
package com.belneTra;

import android.os.FileObserver;

import java.io.File;

class FolderObserver extends FileObserver
{
    @Override
    public void onEvent(int event, String relativePath) {
        if (event == FileObserver.CREATE)
        {
            onFileCreated();
        }
    }

    String path;
    public void onFileCreated()
    {

    }

    public FolderObserver(String folderPath)
    {
        super(folderPath, FileObserver.MODIFY | CLOSE_WRITE | MOVED_FROM | MOVED_TO | CREATE | DELETE
                | DELETE_SELF | MOVE_SELF);
        // super receives the path as given, and only the stored copy gets a trailing separator,
        // e.g. "/data/in" becomes "/data/in/".
        if (!folderPath.endsWith(File.separator))
            folderPath += File.separator;

        this.path = folderPath;
    }
}
