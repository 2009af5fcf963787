/*
 * Slides only the foreground LinearLayout of a NotificationAdapter row during a swipe, so whatever
 * sits behind it in the row stays in place and shows through. When a swipe completes, it hands the
 * holder, the direction and the row position to a RecyclerItemTouchHelperListener. Every drawing
 * and selection hook casts the holder to NotificationAdapter.ViewHolder, so it must only be
 * attached to a RecyclerView backed by that adapter. onMove reports success without moving any
 * data.
 */
package com.selrelix.fastlane.wallet.adapters;

import android.graphics.Canvas;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {
    private RecyclerItemTouchHelperListener listener;

    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs,
                                   RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        return true;
    }
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper calls this with a null holder when the gesture goes idle, so the cast is
        // guarded here.
        if (viewHolder != null) {
            final LinearLayout foregroundView = ((NotificationAdapter.ViewHolder) viewHolder).view_foreground;
            getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final LinearLayout foregroundView = ((NotificationAdapter.ViewHolder) viewHolder).view_foreground;
        // The foreground view is passed instead of the whole item, so only that child is offset by
        // dX and dY.
        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY,
                actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final LinearLayout foregroundView = ((NotificationAdapter.ViewHolder) viewHolder).view_foreground;
        // Resets the translation applied to the foreground, so a recycled row does not reappear
        // shifted after a cancelled or finished swipe.
        getDefaultUIUtil().clearView(foregroundView);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final LinearLayout foregroundView = ((NotificationAdapter.ViewHolder) viewHolder).view_foreground;
        getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY,
                actionState, isCurrentlyActive);
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read at swipe time and can be NO_POSITION if the row is already being
        // removed. The listener decides what to do with the data, such as deleting it and
        // notifying the adapter.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }
    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
