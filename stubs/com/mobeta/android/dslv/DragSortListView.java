/* Stand-in for the mobeta com.mobeta.android.dslv.DragSortListView: a ListView whose rows are dragged by their handle and swiped away, handing the moves and removals to its drop and remove listeners. */
package com.mobeta.android.dslv;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose items can be moved and removed. A row pressed on its drag handle (the view whose
 * id the layout gives as drag_handle_id, while it shows) is dropped on the row where the finger
 * lifts; a row swiped sideways over a third of the list's width is removed. {@link #moveItem(int, int)}
 * and {@link #removeItem(int)} hand the change to the {@link DropListener} and {@link RemoveListener};
 * the adapter's owner then applies it to the data. As in the library, each row the adapter gives is
 * shown inside a container view of its own, so list clicks and context menus get the container and
 * the row is its first child. The {@link DragScrollProfile} (the auto-scroll speed while dragging
 * near an edge) is only kept: the list does not scroll during a drag.
 */
public class DragSortListView extends ListView {

    /**
     * Told when an item is dropped at a new position.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    /**
     * Told when an item is removed.
     */
    public interface RemoveListener {
        void remove(int which);
    }

    /**
     * The auto-scroll speed while dragging.
     */
    public interface DragScrollProfile {
        /**
         * @param w the drag position in the scroll region, 0 (inner edge) to 1 (list edge)
         * @param t the time since the last scroll step, in milliseconds
         * @return the scroll speed, in pixels per millisecond
         */
        float getSpeed(float w, long t);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private DragScrollProfile dragScrollProfile;
    private final int dragHandleId;
    private int dragFrom = INVALID_POSITION;
    private float downX;
    private float downY;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int handleId = 0;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("drag_handle_id".equals(attrs.getAttributeName(i))) {
                handleId = attrs.getAttributeResourceValue(i, 0);
            }
        }
        dragHandleId = handleId;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            dragFrom = isOnDragHandle(event) ? pointToPosition((int) downX, (int) downY) : INVALID_POSITION;
        }
        return dragFrom != INVALID_POSITION || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (dragFrom != INVALID_POSITION) {
            if (action == MotionEvent.ACTION_UP) {
                int to = pointToPosition((int) event.getX(), (int) event.getY());
                if (to != INVALID_POSITION) {
                    moveItem(dragFrom - getHeaderViewsCount(), to - getHeaderViewsCount());
                }
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                dragFrom = INVALID_POSITION;
            }
            return true;
        }
        float dx = Math.abs(event.getX() - downX);
        int swiped = pointToPosition((int) downX, (int) downY);
        if (action == MotionEvent.ACTION_UP && dx > getWidth() / 3 && Math.abs(event.getY() - downY) < dx / 2 && swiped != INVALID_POSITION) {
            // the swipe is no click: the list sees it cancelled
            event.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(event);
            removeItem(swiped - getHeaderViewsCount());
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOnDragHandle(MotionEvent event) {
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        View handle = row == null || dragHandleId == 0 ? null : row.findViewById(dragHandleId);
        if (handle == null || !handle.isShown()) {
            return false;
        }
        Rect bounds = new Rect();
        handle.getDrawingRect(bounds);
        offsetDescendantRectToMyCoords(handle, bounds);
        return bounds.contains((int) event.getX(), (int) event.getY());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new ItemWrapper(adapter));
    }

    /**
     * The adapter's rows, each inside a container; changes of the adapter's data pass through.
     */
    private static class ItemWrapper extends BaseAdapter {
        private final ListAdapter adapter;

        ItemWrapper(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout container = (FrameLayout) convertView;
            View row = adapter.getView(position, container == null ? null : container.getChildAt(0), parent);
            if (container == null) {
                container = new FrameLayout(parent.getContext());
            }
            if (container.getChildAt(0) != row) {
                container.removeAllViews();
                container.addView(row);
            }
            return container;
        }
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    public void setDragScrollProfile(DragScrollProfile profile) {
        dragScrollProfile = profile;
    }

    /**
     * Moves the item at position from to position to (adapter positions, header views excluded).
     */
    public void moveItem(int from, int to) {
        if (dropListener != null && from != to) {
            dropListener.drop(from, to);
        }
    }

    /**
     * Removes the item at position which (adapter position, header views excluded).
     */
    public void removeItem(int which) {
        if (removeListener != null) {
            removeListener.remove(which);
        }
    }
}
