/*
 * Adapts ItemTouchHelper for site rows. Drags never move a row, and each swipe is passed on to the
 * listener together with the row's adapter position. While a row is swiped, only its
 * viewForeground is translated, and it is reset when the interaction ends.
 */
package com.norberen.vibe.utils;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.norberen.vibe.adapter.SiteListCursorAdapter;

/**
 * Reports swipes to its listener. A swipe moves only the row's foreground, so the background
 * beneath it shows through.
 */
public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {
    private RecyclerItemTouchHelperListener mListener;

    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        mListener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false refuses every drag move, so rows keep their order.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // getAdapterPosition returns NO_POSITION (-1) if the adapter changed before the swipe
        // finished, and the listener receives that value as it is.
        mListener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The cast requires every holder to be a SiteListCursorAdapter.ViewHolder; any other
        // holder throws ClassCastException.
        getDefaultUIUtil().onDraw(c, recyclerView, ((SiteListCursorAdapter.ViewHolder) viewHolder).viewForeground,
                dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Puts the foreground back in place when the swipe or its cancel animation ends, so a
        // recycled holder starts at rest.
        getDefaultUIUtil().clearView(((SiteListCursorAdapter.ViewHolder) viewHolder).viewForeground);
    }

    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
