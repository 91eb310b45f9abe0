/*
 * Detects taps by passing every touch the RecyclerView sees through a GestureDetector in
 * onInterceptTouchEvent. When the detector reports a single tap, the row under the touch point and
 * its adapter position go to the listener. Since this listener never intercepts, onTouchEvent is
 * never called and stays empty.
 */
package com.Nordeno.allsetting.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a single tap on a RecyclerView row with the row's view and adapter position. Touches
 * are never consumed, so the rows' own click listeners still work.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report a tap's up event as handled, which is
                // the only signal onInterceptTouchEvent acts on.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // The detector sees every event, so it can tell a tap from a scroll.
        if (gestureDetector.onTouchEvent(e) && child != null && listener != null) {
            int position = rv.getChildAdapterPosition(child);
            // A row that is being removed or is not yet laid out has no adapter position and is
            // skipped.
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(child, position);
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
