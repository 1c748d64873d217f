/*
 * Supplies only the news page layout to BaseFragment, and its view and data hooks do nothing.
 */
package com.quavitix.jubajia.ui.chat.news;

import android.view.View;

import com.quavitix.jubajia.R;
import com.quavitix.jubajia.ui.base.BaseFragment;

public class ChatNewsNewsFragment extends BaseFragment {
    @Override
    protected Object getContentLayout() {
        return R.layout.fragment_chat_news_news;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initData() {

    }
}
