/*
 * Loads a fixed order page into an AgentWeb view inside the fragment's root layout; refresh
 * reloads that WebView and may only be called after initView has created mAgentWeb.
 */
package com.quavitix.jubajia.ui.chat.order;

import android.view.View;
import android.view.ViewGroup;

import com.quavitix.jubajia.R;
import com.quavitix.jubajia.ui.base.BaseFragment;
import com.just.agentweb.AgentWeb;

public class ChatOrderFragment extends BaseFragment {
    private AgentWeb mAgentWeb;

    @Override
    protected Object getContentLayout() {
        return R.layout.fragment_chat_order;
    }

    @Override
    protected void initView(View view) {
        mAgentWeb = initAgentWeb(this, (ViewGroup) view, "https://h5.example/portal_pl/pl_order.html");
        setAgentWebData(mAgentWeb);
    }

    public void refresh() {
        mAgentWeb.getWebCreator().getWebView().reload();
    }

    @Override
    protected void initData() {

    }
}
