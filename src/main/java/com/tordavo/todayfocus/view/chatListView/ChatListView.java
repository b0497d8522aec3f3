package com.tordavo.todayfocus.view.chatListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.view.listView.XListViewHeader;

/**
 * 聊天记录列表。较早的消息插在列表顶部，所以在顶部下拉松开即加载下一页（更早的消息）。
 * 分页方式与 XListView 相同：加载前 currentPage++，update(false) 时退回。
 */
public class ChatListView extends ListView implements AbsListView.OnScrollListener {

	private final static float OFFSET_RADIO = 1.8f;
	private final static int SCROLL_DURATION = 400; // 头部收起的时间

	private float mLastY = -1;
	private Scroller mScroller;
	private IXListViewListener mListViewListener;

	private XListViewHeader mHeaderView;
	private RelativeLayout mHeaderViewContent;
	private int mHeaderViewHeight;
	private boolean mEnablePullLoad = true;
	private boolean mLoadingMore = false;

	private int mPageCount = Integer.MAX_VALUE;
	private int mCurrentPage = 0;

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		super.setOnScrollListener(this);

		mHeaderView = new XListViewHeader(context);
		mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderView.findViewById(R.id.xlistview_header_time).setVisibility(View.GONE);
		addHeaderView(mHeaderView);

		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						mHeaderViewHeight = mHeaderViewContent.getHeight();
						mHeaderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 滑到列表底部时是否也加载下一页
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
	}

	public void setPageCount(int pageCount) {
		mPageCount = pageCount;
	}

	public void setCurrentPage(int currentPage) {
		mCurrentPage = currentPage;
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	/**
	 * 头部收起动画的时长，加载完下一页后等这么久再定位
	 */
	public int getScrollDuration() {
		return SCROLL_DURATION;
	}

	/**
	 * 重置状态
	 */
	public void reset() {
		mLoadingMore = false;
		mHeaderView.setState(XListViewHeader.STATE_NORMAL);
		resetHeaderHeight();
		setCurrentPage(0);
		setPageCount(Integer.MAX_VALUE);
	}

	/**
	 * 加载结束后调用，失败时退回加载前的页码
	 */
	public void update(boolean success) {
		if (mLoadingMore) {
			mLoadingMore = false;
			if (!success) {
				mCurrentPage--;
			}
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	private void loadMore() {
		if (mLoadingMore || mListViewListener == null || mCurrentPage >= mPageCount) {
			return;
		}
		mLoadingMore = true;
		mCurrentPage++;
		mListViewListener.onLoadMore();
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		// 加载中保留整个头部，否则收起
		int finalHeight = mLoadingMore ? Math.min(height, mHeaderViewHeight) : 0;
		if (height == finalHeight) {
			return;
		}
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (!mLoadingMore && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				mHeaderView.setVisiableHeight((int) (deltaY / OFFSET_RADIO) + mHeaderView.getVisiableHeight());
				boolean ready = mHeaderView.getVisiableHeight() > mHeaderViewHeight && mCurrentPage < mPageCount;
				mHeaderView.setState(ready ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
				setSelection(0);
			}
			break;
		default:
			mLastY = -1;
			if (!mLoadingMore && getFirstVisiblePosition() == 0
					&& mHeaderView.getVisiableHeight() > mHeaderViewHeight && mCurrentPage < mPageCount) {
				mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
				loadMore();
			}
			resetHeaderHeight();
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mHeaderView.setVisiableHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 是否拖动到底部
		if (mEnablePullLoad && totalItemCount - firstVisibleItem == visibleItemCount && getAdapter() != null
				&& getAdapter().getCount() > getHeaderViewsCount()) {
			loadMore();
		}
	}

	public interface IXListViewListener {
		public void onLoadMore();
	}
}
