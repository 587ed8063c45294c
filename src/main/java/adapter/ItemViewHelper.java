/*
 * Inflates download rows and fills them from a DownloadItem. DownloadAdapter calls createRow once
 * per new view and bindRow on every bind. Because a reused row still carries the last item's
 * values, bindRow must set every field it shows.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.download.DownloadItem;
import com.belneTra.R;
import com.belneTra.download.TextProgressBar;

/**
 * Makes the download list rows (layout download_item) and shows an item in one: name, state,
 * progress bar and, in selection mode, the check box that mirrors the item's selected flag.
 */
public class ItemViewHelper {

    public RowHolder createRow(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_item, parent, false);
        return new RowHolder(view);
    }

    public void bindRow(RowHolder holder, DownloadItem item, int selectionMode) {
        holder.name.setText(item.getFileName());
        // The label is read first: for items without byte counts it also clears the percent.
        holder.state.setText(item.getStatusLabel());
        holder.progress.setProgress(item.getProgressPercent());
        holder.progress.setText(item.getProgressPercent() + "%");
        holder.check.setVisibility(selectionMode == 1 ? View.VISIBLE : View.GONE);
        // Set even while the box is hidden, so it already matches the item when selection mode
        // turns on.
        holder.check.setChecked(item.isSelected());
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        CheckBox check;
        TextView name;
        TextView state;
        TextProgressBar progress;
        ImageButton info;
        ImageView drag;

        /**
         * Each view is looked up once, so binds need no findViewById. The casts assume
         * download_item holds these ids with these widget types.
         */
        RowHolder(View view) {
            super(view);
            check = (CheckBox) view.findViewById(R.id.idDownItemCheck);
            name = (TextView) view.findViewById(R.id.idDownItemName);
            state = (TextView) view.findViewById(R.id.idDownItemState);
            progress = (TextProgressBar) view.findViewById(R.id.idDownItemProgress);
            info = (ImageButton) view.findViewById(R.id.idDownItemInfo);
            drag = (ImageView) view.findViewById(R.id.idDownItemDrag);
        }
    }
}
