package app.check;

import android.os.Handler;

import com.cyvizo.pet.vet.pulltorefresh.PullToRefreshLayout;

/**
 * 下拉刷新监听器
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
