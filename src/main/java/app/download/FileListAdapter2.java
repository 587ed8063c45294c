/*
 * Adds a check mark to FileListAdapter's rows and sends both row taps and check taps to a Listener
 * by position. getView lets the base class build or reuse the row, then shows or hides the check
 * based on mode and the entry's type, and rebinds both click handlers. mode is read only in
 * getView, so a caller that changes it must refresh the list to redraw the rows.
 */
package app.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belneTra.R;

import java.util.List;

/**
 * The storage tabs' list: FileListAdapter's rows, plus a check mark on file rows in mode 1. The
 * tabs set no item listener on their ListView, so row taps and check taps reach them through
 * Listener. The check state is FileEntry.isChecked().
 */
public class FileListAdapter2 extends FileListAdapter {

    public interface Listener {
        void onItemCheck(int position);
        void onItemClick(int position);
    }

    /**
     * May stay null, and taps are then ignored.
     */
    private Listener listener = null;
    private int mode = 0;

    public FileListAdapter2(Context context, List items) {
        super(context, items);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        convertView = super.getView(i, convertView, viewGroup);

        // Only file rows can be checked, and only in mode 1.
        ImageView check = (ImageView) convertView.findViewById(R.id.idBroCheck);
        // getItem is cast to FileEntry, so the list given to the constructor must hold only
        // FileEntry objects.
        if (mode == 1 && ((FileEntry) getItem(i)).getType() == FileType.TYPE_FILE) {
            check.setVisibility(View.VISIBLE);
            check.setImageResource(((FileEntry) getItem(i)).isChecked() ? R.drawable.ck_checked : R.drawable.ck_default);
        } else {
            // Hidden explicitly because a reused row may still show the check from an earlier file
            // row.
            check.setVisibility(View.GONE);
        }

        // Rebound on every call so a recycled row reports its current position.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemCheck(i);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(i);
            }
        });
        return convertView;
    }
}
