/*
 * Implements a ListView with pull-down refresh and load-more paging. Touch moves near the top grow
 * a header view, and releasing it past its content height starts a refresh through
 * IXListViewListener.onRefresh. Reaching the bottom triggers onLoadMore through an internal scroll
 * listener. mCurrentPage, mLastPage and mPageCount track paging: a refresh sets the page to 1,
 * each load-more adds one, and failures roll the count back. The caller reports results through
 * update, which picks the completion or failure path and sets the footer state. A Scroller
 * animates the header back, and computeScroll applies each step.
 */
package com.tordavo.todayfocus.view.listView;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.tordavo.todayfocus.R;

public class XListView extends ListView implements OnScrollListener {

	/**
	 * Divides finger travel before it is added to the header height; a 90 px drag grows the header
	 * by 50 px.
	 */
	private final static float OFFSET_RADIO = 1.8f; // support iOS like pull feature.
	
	private final static int SCROLL_DURATION = 500; // scroll back duration
	private final static int SCROLLBACK_HEADER = 0;

	/**
	 * -1 means no touch position is recorded; onTouchEvent fills it from the next event it sees.
	 */
	private float mLastY = -1; 
	private Scroller mScroller; // used for scroll back
	/**
	 * Gets every scroll callback forwarded from this view; setPullLoadEnable(true) replaces
	 * whatever listener was stored here with MyOnScrollListener.
	 */
	private OnScrollListener mScrollListener; // user's scroll listener

	private IXListViewListener mListViewListener;

	private XListViewHeader mHeaderView;
	private XListViewFooter mFooterView;
	private RelativeLayout mHeaderViewContent;
	private TextView mHeaderTimeView;
	private int mHeaderViewHeight; // height of the header content, used to decide when a pull triggers a refresh
	private boolean mEnablePullRefresh = true;// whether pull to refresh is enabled
	/**
	 * Package-visible so XListViewFooter can check it before adding itself back to the list.
	 */
	boolean mEnablePullLoad = true;// whether the footer loads more
	private boolean mPullRefreshing = false; 
	private boolean mPullLoadingMore = false;
	private boolean mHasUpdateTime = false;// 是否可以刷新时间View

	private float mDensity ; // screen density
	
	private SharedPreferences mTimePreferences ;
	private final String UPDATE = "update";
	/**
	 * Key in the "update" preferences file where the last refresh time is stored; callers can
	 * change it with setUpdateTimeId so lists keep separate times.
	 */
	private String mUpdateTimeId = "last_update_time";
	private long mLastUpdateTime;
	
	private int mPageCount = 1;
	/**
	 * Page 1 after a refresh, raised by one for each load-more, and rolled back when a load fails.
	 */
	private int mCurrentPage = 0;
	/**
	 * Page value saved just before a refresh, restored by onRefreshFail.
	 */
	private int mLastPage = 0;
	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mDensity = context.getResources().getDisplayMetrics().density;//当前分辨率放大倍数
		// The decelerate interpolator slows the header toward its final height as the scroll-back
		// ends.
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// XListView need the scroll event, and it`s will pass the event to user's listener as well
		super.setOnScrollListener(this);

		// init header view
		mHeaderView = new XListViewHeader(context);
		mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		addHeaderView(mHeaderView);
		
		// init footer view
		mFooterView = new XListViewFooter(context, this);
		addFooterView(mFooterView);
		setFooterDividersEnabled(false);
		setPullLoadEnable(true);
		
		// init header height
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The header height can only be read after layout, so it is taken on the
						// first global layout and the listener is then removed.
						mHeaderViewHeight = mHeaderViewContent.getHeight();
						getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
					}
				});
		
		mTimePreferences = context.getSharedPreferences(UPDATE, Context.MODE_PRIVATE);
		
	}

	/**
	 * 是否可以下拉刷新，不可以时移除mHeaderView
	 * @param enable true 可以 |false 不可以
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			removeHeaderView(mHeaderView);
		}
		
	}

	/**
	 * 是否能上拉更多
	 * @param enable true 可以 |false 不可以
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Installs the bottom-of-list detector that drives onLoadMore; disabling drops it and
			// detaches the footer.
			mScrollListener = new MyOnScrollListener();
		} else {
			mScrollListener = null;
			if (getFooterViewsCount() != 0) {
				removeFooterView(mFooterView);
			}
		}
	}
	
	/**
	 * 下拉刷新完成后调用
	 */
	public void onRefreshComplete() {
		if(mPullRefreshing){
			// Clears the flag so the next pull reloads the "updated ago" text from the time stored
			// here.
			mHasUpdateTime = false;
			mLastUpdateTime = System.currentTimeMillis();
			mTimePreferences.edit().putLong(mUpdateTimeId, mLastUpdateTime).commit();
		}
		mFooterView.setState(XListViewFooter.STATE_NORMAL);
		updateRefreshState();
	}

	
	/**
	 * 下拉刷新失败后调用
	 */
	public void onRefreshFail() {
		mFooterView.setState(XListViewFooter.STATE_FAILED);
		updateRefreshState();
		// Undoes the page reset to 1 made when the refresh started.
		mCurrentPage = mLastPage;
	}
	
	private void updateRefreshState(){
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
			// Jumps back to the first row so the refreshed data is seen from the top.
			setSelection(0);
		}
	}


	/**
	 * 上拉更多完成后调用
	 */
	public void onLoadMoreComplete() {
		mFooterView.setState(XListViewFooter.STATE_NORMAL);
		mPullLoadingMore = false;
	}

	/**
	 *上拉更多失败的时候调用,不再联网,点击显示正在加载
	 */
	public void onLoadMoreFail() {
		mFooterView.setState(XListViewFooter.STATE_FAILED);
		mPullLoadingMore = false;
		// Undoes the increment made when load-more started, so a retry asks for the same page
		// again.
		mCurrentPage--;
	}

	/**
	 * 上拉更多已全部加载完毕的时候调用
	 */
	public void onLoadMoreAllComplete() {
		mFooterView.setState(XListViewFooter.STATE_COMPLETE);
		mPullLoadingMore = false;
	}
	
	
	public void setRefreshing(boolean isRefreshing){
		mPullRefreshing = isRefreshing;
	}
	public void setLoadingMore(boolean isLoadingMore){
		mPullLoadingMore = isLoadingMore;
	}
	
	public boolean isRefreshing(){
		return mPullRefreshing ;
	}
	public boolean isLoadingMore(){
		return mPullLoadingMore;
	}
	
	/**
	 * 设置刷新时间的id
	 * @param udpateTimeId
	 */
	public void setUpdateTimeId(String udpateTimeId){
		mUpdateTimeId = udpateTimeId;
	}
	public void setRefreshTime(){
		// If no time is stored yet, the current time is the default, so the text reads one minute
		// ago.
		mLastUpdateTime = mTimePreferences.getLong(mUpdateTimeId, System.currentTimeMillis());
		mHeaderTimeView.setText(getLastUpdatedText(mLastUpdateTime));
	}
	
	private String getLastUpdatedText(long lastUpdateTimeMillis){
		String timeStr = "";
		
		// A stored time in the future gives a negative interval and falls into the first branch.
		long intervalSeconds = (System.currentTimeMillis() - lastUpdateTimeMillis) / 1000;
		long minNum;
		long hourNum;
		long dayNum;
		
		if (intervalSeconds < 60) {
			// Any interval under a minute, including zero, is shown as one minute.
			timeStr = "1" + "分钟前更新" ;
		} else if(intervalSeconds >= 60 && intervalSeconds < 60*60){
			minNum = intervalSeconds / 60;
			timeStr = String.valueOf(minNum) + "分钟前更新";
		} else if(intervalSeconds >= 60*60 && intervalSeconds < 60*60*24){
			// For example 7,200 seconds gives 2 hours; 86,399 seconds still gives 23 hours.
			hourNum = intervalSeconds /(60*60) ;
			timeStr = String.valueOf(hourNum) + "小时前更新";
		} else if(intervalSeconds >= 60*60*24){
			dayNum = intervalSeconds / (60*60*24);
			timeStr = String.valueOf(dayNum) + "天前更新";
		}
		
		
		return timeStr;
	}
	
	public void update(boolean success){
		// The load-more flag decides which request this result belongs to, so it must still be set
		// when update is called.
		if(isLoadingMore()){
			if(success){
				// With page 2 of 3 the footer goes back to normal; with page 3 of 3 it shows that
				// everything is loaded.
				if(getCurrentPage()<getPageCount()){
					onLoadMoreComplete();
				}else{
					onLoadMoreAllComplete();
					Log.e("tag", "onLoadMoreAllComplete");
				}
			}else{
				onLoadMoreFail();
			}
		}else{
			if(success){
				onRefreshComplete();
				// A refresh can already be the last page, for example when the page count is 1, so
				// the footer is set to complete right away.
				if(getCurrentPage()>=getPageCount()){
					onLoadMoreAllComplete();
				}
			}else{
				onRefreshFail();
			}
			
		}
	}

	private void invokeOnScrolling() {
		if (mScrollListener instanceof OnXScrollListener) {
			OnXScrollListener l = (OnXScrollListener) mScrollListener;
			l.onXScrolling(this);
		}
	}

	private void updateHeaderHeight(float delta) {
		// delta may be negative while the finger moves up, which shrinks the header.
		mHeaderView.setVisiableHeight((int) delta
				+ mHeaderView.getVisiableHeight());

		if (mEnablePullRefresh && !mPullRefreshing) { // 未处于刷新状态，更新箭头
			// Dragging the header past its content height arms the refresh; releasing at that
			// point starts it.
			if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
				mHeaderView.setState(XListViewHeader.STATE_READY); // ready to refresh
			} else {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL); // normal
			}
			// Keeps the list at its top so the rows do not scroll while the header grows.
			setSelection(0); // scroll to top each time
		}
	}
	
	/**
	 * reset header view's height.
	 */
	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		if (height == 0) // not visible.
			return;
		// refreshing and header isn't shown fully. do nothing.
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = 0; // default: scroll back to dismiss header.
		// is refreshing, just scroll back to show all the header.
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLLBACK_HEADER;
		// Scrolls from the current height to the target; computeScroll copies each step into the
		// header height.
		mScroller.startScroll(0, height, 0, finalHeight - height,
				SCROLL_DURATION);
		// trigger computeScroll
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While a refresh runs, pull handling is skipped and only normal list scrolling happens.
		if (mPullRefreshing) {
			return super.onTouchEvent(ev); // while refreshing the list can still scroll
		} else {
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Only adjusts the header when the top row is visible and the header is already open
			// or the finger moves down.
			if (getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				// the first item is showing, header has shown or pull down.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				invokeOnScrolling();
				if (!mHasUpdateTime) {
					Log.i("tag", "setRefreshTime");
					setRefreshTime();
					mHasUpdateTime = true;
				}
			}
			break;
		// Handles release, cancel and every other action: decides whether to start a refresh, then
		// animates the header back.
		default:
			mLastY = -1; // reset
			if (getFirstVisiblePosition() == 0 && mEnablePullRefresh) {
				if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
					// A refresh does not start while load-more is running; onRefreshComplete then
					// only sets the footer back to normal, since no refresh flag is set here.
					if (!mPullLoadingMore) {
						mPullRefreshing = true;
						mHeaderView.setState(XListViewHeader.STATE_REFRESHING); // refreshing
						if (mListViewListener != null) {
							// Saves the page before resetting it to 1, so onRefreshFail can
							// restore it.
							mLastPage = mCurrentPage;
							mCurrentPage = 1;
							mListViewListener.onRefresh();
						}
					} else {
						onRefreshComplete();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private int mScrollBack;

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				// Header height follows the scroller's current value until the animation ends.
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
			}
			// Asks for another frame so computeScroll runs again while the scroller has steps
			// left.
			postInvalidate();
			invokeOnScrolling();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
		
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}
	public IXListViewListener getXListViewListener(){
		return mListViewListener;
	}

	public interface IXListViewListener {
		public void onRefresh();
		public void onLoadMore();
	}

	public interface OnXScrollListener extends OnScrollListener {
		public void onXScrolling(View view);
	}


	private class MyOnScrollListener implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Treats the list as at the bottom when the last visible row is the last item; with 20
			// items, first 15 and 5 visible, 20 - 15 == 5. The counts include the header and
			// footer.
			if (totalItemCount - firstVisibleItem == visibleItemCount) {//是否拖动到底部
				if (mListViewListener != null) {
					// 启动加载更多模式
					if(!mPullLoadingMore){
						// 可以加载更多
						if (mPullRefreshing){//当下拉刷新时，不能加载更多
							// The footer shows the refreshing text and no load starts while a
							// refresh is running.
							mFooterView.setState(XListViewFooter.STATE_REFRESHING);
						}else{
							// A failed footer waits for a click to retry, and a complete footer
							// means there are no more pages, so neither starts a new load.
							if(mFooterView.getState() != XListViewFooter.STATE_FAILED &&mFooterView.getState() != XListViewFooter.STATE_COMPLETE){
								mCurrentPage ++;
								mPullLoadingMore = true;
								mListViewListener.onLoadMore();
							}
						}

					}
				}
			}
		}
	}

	public void setPageCount(int pageCount){
		this.mPageCount = pageCount;
	}
	
	public int getPageCount(){
		return mPageCount;
	}
	
	public void setLastPage(int lastPage){
		this.mLastPage = lastPage;
	}
	
	public int getLastPage(){
		return mLastPage;
	}
	
	public void setCurrentPage(int currentPage){
		this.mCurrentPage = currentPage;
	}
	
	public int getCurrentPage(){
		return this.mCurrentPage;
	}
	
	/**
	 * 重置状态
	 */
	public void reset(){
		// Finishes any pending refresh or load as a success before the flags are cleared.
		update(true);
		mFooterView.setState(XListViewFooter.STATE_NORMAL);
		mPullLoadingMore = false;
		mPullRefreshing = false;
		setCurrentPage(0);
		// The largest int as page count keeps load-more from reaching the all-loaded state until a
		// real count is set.
		setPageCount(Integer.MAX_VALUE);
	}


	/**
	 * Starts a refresh from code rather than from a pull, with the same page handling as a
	 * released pull.
	 */
	public void onRefresh() {
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING); // refreshing
		mLastPage = mCurrentPage;
		setCurrentPage(1);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
		// A closed header returns at once here; the scroll below then opens it.
		resetHeaderHeight();
		mScrollBack = SCROLLBACK_HEADER;
		// Opens the header from 0 to 60 dp in pixels; on a density of 2 that is 120 px.
		mScroller.startScroll(0, 0, 0, (int) (60 * mDensity), SCROLL_DURATION);//绘制缩放的高度
		invalidate();
	}

}
