/*
 * Connects DownloadAdapter to ItemTouchHelper, and rows may only be moved up or down. Each step of
 * the drag is applied to the list by moveItem. clearView is called once the dropped row settles
 * and lets the adapter decide whether to store the new order.
 */
package adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

//행 끌어서 순서 바꾸기 (끌기는 행의 손잡이에서 시작, 밀어서 지우기는 없음)
public class ItemDragCallback extends ItemTouchHelper.Callback {
    private final DownloadAdapter adapter;

    public ItemDragCallback(DownloadAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper that the move was applied, so it keeps tracking the
        // dragged row at its new position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        adapter.finishDrag();
    }
}
