/*
 * SwipeRefreshLayout that forwards its own refresh trigger and the start of a pull to one
 * OnRefreshListener. finishRefresh stops the spinner once loading is done.
 */
package com.cyvizo.pet.vet.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class PullToRefreshLayout extends SwipeRefreshLayout {
    public OnRefreshListener refreshListener;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inner listener is registered once and reads the field at call time, so
        // refreshListener can be replaced later without re-registering; while it is null, events
        // are dropped.
        super.setOnRefreshListener(() -> {
            if (refreshListener != null) refreshListener.onRefresh(this);
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean pulling = super.onInterceptTouchEvent(ev); // 당기기 시작
        // onPullStart fires only when the superclass decides to intercept, i.e. when this layout
        // starts taking the touch stream from its child.
        if (pulling && refreshListener != null) refreshListener.onPullStart(this);
        return pulling;
    }

    public final void finishRefresh() {
        setRefreshing(false);
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onPullStart(PullToRefreshLayout pullToRefreshLayout);
    }
}
