/* Stand-in for the mobeta com.mobeta.android.dslv.DragSortListView: a ListView that hands item moves and removals to its drop and remove listeners. */
package com.mobeta.android.dslv;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose items can be moved and removed. {@link #moveItem(int, int)} and
 * {@link #removeItem(int)} (where a drag ends and a fling-remove lands) hand the change to the
 * {@link DropListener} and {@link RemoveListener}; the adapter's owner then applies it to the data.
 * As in the library, each row the adapter gives is shown inside a container view of its own, so
 * list clicks and context menus get the container and the row is its first child. This stand-in
 * has no touch drag gesture, so the {@link DragScrollProfile} (the auto-scroll speed while dragging
 * near an edge) is only kept.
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

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
