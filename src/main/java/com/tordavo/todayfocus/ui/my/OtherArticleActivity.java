/*
 * Hosts a MyArticleFragment for another user's articles, passing the userId extra through to it as
 * fragment arguments.
 */
package com.tordavo.todayfocus.ui.my;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.ui.BaseActivity;

public class OtherArticleActivity extends BaseActivity {
    private String userId;
    public static final String USER_ID = "userId";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_article);
        userId = getIntent().getStringExtra(USER_ID);
        initView();
    }
    public void initView() {
        MyArticleFragment fragment = new MyArticleFragment();
        Bundle bundle = new Bundle();
        // These keys are plain literals and must match what MyArticleFragment reads; isMine false
        // marks the list as not the viewer's own.
        bundle.putInt("positon", 0);
        bundle.putString("userId", userId);
        bundle.putBoolean("isMine", false);
        fragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction(); // 获取fragment事务
        ft.add(R.id.linearLayout1, fragment);
        // Commits even after state has been saved, in which case the add is not kept in that saved
        // state.
        ft.commitAllowingStateLoss(); // 提交事务
    }
}
