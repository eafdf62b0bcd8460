/*
 * Turns raw touches on a RecyclerView into item tap and long-press callbacks. Every intercepted
 * event runs through a GestureDetector, and each gesture point is mapped to the child view under
 * it. Interception always returns false, so the list keeps its own scrolling and child click
 * handling.
 */
package com.priveria.wisenetlife.android.activity.playback;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    GestureDetector gestureDetector;
    RecyclerView recyclerView;
    OnItemClickListener listener;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
        public void onItemLongClick(View view, int position);
    }

    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap on empty space between or after rows finds no child and is dropped; a found
            // child's adapter position can be RecyclerView.NO_POSITION while the adapter is
            // changing.
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null && listener != null)
                listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
            // Returning true ends the single-tap handling whether or not a row was hit.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null && listener != null)
                listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
        }
    };

    /**
     * The detector is built in the constructor because gestureListener, a field initializer, is
     * already assigned by then.
     */
    RecyclerItemClickListener(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, gestureListener);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Every event is fed to the detector just for recognition; returning false leaves the
        // touch stream with RecyclerView, so onTouchEvent here is never called.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
