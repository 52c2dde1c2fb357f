/*
 * Subclass of PullToRefreshLayout that only adds a setter for the inherited refreshListener field.
 * That one listener receives both the refresh and pull-start events.
 */
package com.cyvizo.pet.vet.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

public class FPullToRefreshView extends PullToRefreshLayout {

    public FPullToRefreshView(Context context) {
        super(context);
    }

    public FPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setOnRefreshCallback(OnRefreshListener listener) {
        refreshListener = listener;
    }
}
