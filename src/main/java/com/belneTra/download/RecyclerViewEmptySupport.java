/*
 * Keeps a RecyclerView and a separate empty view in opposite visibility, based on the adapter's
 * item count. setAdapter moves one observer from the old adapter to the new one. That observer
 * refreshes the visibility on full-change and insertion notifications. Until an empty view is set
 * and one of those notifications arrives, visibility is left as the layout set it.
 */
package com.belneTra.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewEmptySupport extends RecyclerView {

    private View emptyView;

    private AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            Adapter<?> adapter = getAdapter();
            if(adapter != null && emptyView != null) {
                if(adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    RecyclerViewEmptySupport.this.setVisibility(View.GONE);//empty:숨어라
                }
                else {
                	emptyView.setVisibility(View.GONE);
                    RecyclerViewEmptySupport.this.setVisibility(View.VISIBLE);//fill: 보여라
                }
            }

        }
    };

    /**
     * Registered on the current adapter by setAdapter. Both callbacks pass the event to the base
     * class and then recompute visibility, so notifyDataSetChanged and range insertions each
     * trigger a refresh.
     */
    final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateEmptyState();
        }
    };

    /**
     * A null adapter counts as empty. With 0 items the empty view becomes VISIBLE and the list
     * GONE; with 3 items the reverse. Nothing changes while no empty view is set.
     */
    private void updateEmptyState() {
        if(emptyView != null) {
            emptyView.setVisibility(getAdapter() == null || getAdapter().getItemCount() == 0 ? View.VISIBLE : View.GONE);
            RecyclerViewEmptySupport.this.setVisibility(getAdapter() == null || getAdapter().getItemCount() == 0 ? View.GONE : View.VISIBLE);
        }
    }
    

    @Override
    public void addOnItemTouchListener(OnItemTouchListener listener) {
        	super.addOnItemTouchListener(listener);
	}
    public RecyclerViewEmptySupport(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The old adapter is read before super.setAdapter replaces it, so its observer can still be
     * unregistered. Visibility is not recomputed here; it waits for the new adapter's first change
     * or insert notification.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        Adapter<?> oldAdapter = getAdapter();
        super.setAdapter(adapter);
        if(oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        if(adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
    }

    /**
     * Only stores the view; its visibility is not updated until the next adapter notification.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }
}
