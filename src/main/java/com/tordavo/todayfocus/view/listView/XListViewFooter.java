/*
 * Shows the load-more footer for XListView with four states: normal, refreshing, failed and
 * complete. Each state sets the hint text, shows or hides the progress bar and enables clicks only
 * when failed. Entering the complete state removes the footer from the list, and the next state
 * change adds it back. A click in the failed state asks the list's listener to load the next page
 * again.
 */
package com.tordavo.todayfocus.view.listView;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordavo.todayfocus.R;

/**
 * 列表底部加载更多的状态
 *
 */
public class XListViewFooter extends LinearLayout implements View.OnClickListener {
	private Context mContext;

	private ViewGroup mFooterView;
	private ProgressBar mProgressBar;
	private TextView mTextView;
	/**
	 * Stays null with the constructor that takes no list, so the footer is then never removed or
	 * added back, and clicks do nothing.
	 */
	private XListView mListView;

	private int mState;
	private Resources mRes;

	public final static int STATE_NORMAL = 0;//正常更新状态
	public final static int STATE_REFRESHING = 1;//正在刷新
	public final static int STATE_FAILED = 2;//加载失败
	public final static int STATE_COMPLETE = 3;//全部完成

	public XListViewFooter(Context context,XListView listView) {
		super(context);
		mListView = listView;
		initView(context);
	}
	
	public XListViewFooter(Context context,XListView listView, AttributeSet attrs) {
		super(context, attrs);
		mListView = listView;
		initView(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		mFooterView = (ViewGroup) LayoutInflater.from(mContext).inflate(
				R.layout.xlistview_footer, null);
		if (mFooterView != null) {
			mFooterView.setOnClickListener(this);
			mProgressBar = (ProgressBar) mFooterView
					.findViewById(R.id.xlistview_footer_progressbar);
			mTextView = (TextView) mFooterView
					.findViewById(R.id.xlistview_footer_hint_textview);
			
			addView(mFooterView);
			mRes = getResources();
		}
	}

	public void setState(int state) {
		// COMPLETE removed this footer from the list, so leaving that state adds it back first,
		// unless load-more was disabled.
		if(mState == STATE_COMPLETE && mListView!=null && mListView.mEnablePullLoad){
			// Calling complete twice in a row adds the footer back and then removes it again in
			// the case below.
			mListView.addFooterView(this);
		}
		mState = state;
		switch (state) {
		/**
		 * 正在更新
		 */
		case STATE_REFRESHING:
			mFooterView.setEnabled(false);
			mProgressBar.setVisibility(View.GONE);
			mTextView.setText(mRes.getString(R.string.xlistview_footer_hint_refreshing));
			break;
			
		/**
		 * 正常更新状态
		 */
		case STATE_NORMAL:
			// Clicks are disabled here; only the failed state takes them.
			mFooterView.setEnabled(false);
			mProgressBar.setVisibility(View.VISIBLE);
			mTextView.setText(mRes.getString(R.string.xlistview_footer_hint_normal));
			break;
			
		/**
		 * 加载失败
		 */
		case STATE_FAILED:
			// The only state with clicks enabled, which lets onClick retry the load.
			mFooterView.setEnabled(true);
			mProgressBar.setVisibility(View.GONE);
			mTextView.setText(mRes.getString(R.string.xlistview_footer_hint_failed));
			break;
			
		/**
		 * 全部完成
		 */
		case STATE_COMPLETE:
			mFooterView.setEnabled(false);
			mProgressBar.setVisibility(View.GONE);
			mTextView.setText(mRes.getString(R.string.xlistview_footer_hint_complete));
			if(mListView != null){
				// Leaving this state later adds the footer back in the check above.
				mListView.removeFooterView(this);
			}
			break;
		}
	}
	
	/**
	 * 获取当前状态
	 * @return 当前状态,@see STATE_COMPLETE,STATE_FAILED,STATE_NORMAL,STATE_REFRESHING
	 */
	public int getState(){
		return mState;
	}

	/**
	 * 加载失败时点击重新加载更多
	 */
	@Override
	public void onClick(View v) {
		// The state is checked as well, since clicks only matter after a failed load.
		if (mState == STATE_FAILED && mListView != null) {
			XListView.IXListViewListener listener = mListView.getXListViewListener();
			if(listener!=null){
				setState(STATE_NORMAL);
				// Raises the page again, which onLoadMoreFail had lowered, and sets the loading
				// flag so update treats the result as a load-more.
				mListView.setCurrentPage(mListView.getCurrentPage()+1);
				mListView.setLoadingMore(true);
				listener.onLoadMore();
			}
		}
	}
}
