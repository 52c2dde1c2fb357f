/*
 * Refresh listener that ends both a refresh and a pull start almost at once by posting
 * finishRefresh with a 1 ms delay. The call is deferred until after the current callback returns,
 * so the layout does not stay in a refreshing state.
 */
package app.check;

import android.os.Handler;

import com.cyvizo.pet.vet.pulltorefresh.PullToRefreshLayout;

/**
 * 당겨서 새로고침 리스너
 */
public final class PullRefreshListener implements PullToRefreshLayout.OnRefreshListener {

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        new Handler().postDelayed(pullToRefreshLayout::finishRefresh, 1);
    }

    @Override
    public void onPullStart(final PullToRefreshLayout pullToRefreshLayout) {
        new Handler().postDelayed(pullToRefreshLayout::finishRefresh, 1);
    }
}
