/*
 * Hosts a web page inside the fragment's layout through AgentWeb: initView hands the inflated root
 * view to the inherited initAgentWeb helper as the container, then applies the shared settings
 * with setAgentWebData, and refresh reloads whatever page the WebView currently shows.
 */
package com.quavitix.jubajia.ui.chat.home;

import android.view.View;
import android.view.ViewGroup;

import com.quavitix.jubajia.R;
import com.quavitix.jubajia.bean.UserBean;
import com.quavitix.jubajia.ui.base.BaseFragment;
import com.just.agentweb.AgentWeb;

public class ChatHomeFragment extends BaseFragment {

    private AgentWeb mAgentWeb;
    private String url;

    @Override
    protected Object getContentLayout() {
        return R.layout.fragment_chat_home;
    }

    @Override
    protected void initView(View view) {
        url = getString(R.string.h5_chat_url, "https://h5.example/portal_pl/", "pl_index.html", "?token=" + UserBean.getInstance().token);
        url = "https://h5.example/portal_pl/pl_index.html";
        mAgentWeb = initAgentWeb(this, (ViewGroup) view, url);
        setAgentWebData(mAgentWeb);
    }

    /**
     * Depends on initView having run, because mAgentWeb is only assigned there.
     */
    public void refresh() {
        mAgentWeb.getWebCreator().getWebView().reload();
    }

    @Override
    protected void initData() {

    }
}
