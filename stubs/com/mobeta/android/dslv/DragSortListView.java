/* Stand-in for the mobeta com.mobeta.android.dslv.DragSortListView: a ListView that hands item moves and removals to its drop and remove listeners. */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list whose items can be moved and removed. {@link #moveItem(int, int)} and
 * {@link #removeItem(int)} hand the change to the {@link DropListener} and {@link RemoveListener};
 * the adapter's owner then applies it to the data. This stand-in has no touch drag gesture, so the
 * {@link DragScrollProfile} (the auto-scroll speed while dragging near an edge) is only kept.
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
