/*
 * Binds the shared download list to RecyclerView rows built by ItemViewHelper. Row taps, check
 * taps and handle touches become DownloadAdapterListener calls, always with the row's current
 * adapter position. ItemDragCallback calls moveItem for each step of a drag and finishDrag once
 * the row is dropped. moveItem reorders the same list the workers read, under that list's lock.
 * finishDrag asks for the order to be stored only if something moved. selectionMode goes into
 * every bind, so changing it rebinds all rows.
 */
package adapter;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.download.DownloadItem;
import com.belneTra.DownloadListFragment;

/**
 * Shows DownloadListFragment.downloadList. Selection mode 1 shows a check box per row; a row's
 * drag handle starts a drag, and a drop that moved rows sends 4015 so the order is stored.
 */
public class DownloadAdapter extends RecyclerView.Adapter<ItemViewHelper.RowHolder> {
    private final ItemViewHelper viewHelper;
    private final DownloadAdapterListener listener;
    /**
     * A raw list of DownloadItem. It is replaced by attachList or updateList, and moveItem locks
     * it while reordering.
     */
    private ArrayList items = new ArrayList();
    private int selectionMode = 0;
    /**
     * Set by any moveItem during the current drag and cleared by finishDrag, so touching the
     * handle without moving stores nothing.
     */
    private boolean moved = false;

    public DownloadAdapter(ItemViewHelper viewHelper, DownloadAdapterListener listener) {
        this.viewHelper = viewHelper;
        this.listener = listener;
    }

    /**
     * Swaps the list without notifying, so rows already shown keep their old binding until the
     * caller notifies the adapter.
     */
    public void attachList(ArrayList list) {
        this.items = list;
    }

    public void updateList(ArrayList list) {
        this.items = list;
        notifyDataSetChanged();
    }

    public int getSelectionMode() {
        return selectionMode;
    }

    //0: 일반, 1: 선택
    public void setSelectionMode(int mode) {
        this.selectionMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHelper.RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ItemViewHelper.RowHolder holder = viewHelper.createRow(parent);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION comes back while the row is being removed or laid out anew, and such
                // a tap is dropped rather than sent with a stale index.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(position);
                }
            }
        });
        holder.info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemInfo(position);
                }
            }
        });
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check box has already toggled when onClick runs, so isChecked is the new
                // state; it is written into the item before the screen is told.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    ((DownloadItem) items.get(position)).setSelected(holder.check.isChecked());
                    listener.onItemChanged(position);
                }
            }
        });
        holder.drag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    listener.onStartDrag(holder);
                }
                // Returning false leaves the touch unconsumed, so the view's own handling still
                // sees it; the drag itself is begun by the listener's onStartDrag.
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHelper.RowHolder holder, int position) {
        viewHelper.bindRow(holder, (DownloadItem) items.get(position), selectionMode);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    //끌기 중 한 칸 이동: 목록 자체의 순서도 바꿈 (작업 스레드와 같은 목록을 씀)
    void moveItem(int from, int to) {
        synchronized (items) {
            // remove returns the row that is then inserted at to. For [a, b, c] and a move from 0
            // to 2, remove leaves [b, c] and add(2, a) gives [b, c, a].
            items.add(to, items.remove(from));
        }
        moved = true;
        // Only the moved row is announced; the other rows keep their views.
        notifyItemMoved(from, to);
    }

    //놓았을 때 순서가 바뀌었으면 저장 요청
    void finishDrag() {
        if (moved) {
            // Reset before sending, so the next drag starts with no move recorded.
            moved = false;
            DownloadListFragment.instance.handler.sendEmptyMessage(4015);
        }
    }
}
