/*
 * Shows a web page in AgentWeb, with the current user's token in the query string. initView builds
 * the URL and creates the web view. reLoad builds the URL again and loads it, which picks up a new
 * token. onDestroy clears the web disk cache and ends the web view's lifecycle.
 */
package com.quavitix.jubajia.ui.home;

import android.view.View;
import android.view.ViewGroup;

import com.quavitix.jubajia.R;
import com.quavitix.jubajia.bean.UserBean;
import com.quavitix.jubajia.ui.base.BaseFragment;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;

public class HomeGasFragment extends BaseFragment {
    public AgentWeb mAgentWeb;
    private String url;

    @Override
    protected Object getContentLayout() {
        return R.layout.fragment_home_gas;
    }

    @Override
    protected void initView(View view) {
        // Fills the h5_chat_url format string with the base address, the page name and a query
        // that holds the token.
        url = getString(R.string.h5_chat_url,
                "https://h5.example/web/", "lx_jyz_index.html", "?" + "token=" + UserBean.getInstance().token);
        mAgentWeb = initAgentWeb(this, (ViewGroup) view, url);
        setAgentWebData(mAgentWeb);
    }


    @Override
    protected void initData() {

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // mAgentWeb is set in initView, so this assumes the view was created.
        AgentWebConfig.clearDiskCache(getActivity());
        mAgentWeb.getWebLifeCycle().onDestroy();
    }
    public void refresh() {
        mAgentWeb.getWebCreator().getWebView().reload();
    }

    /**
     * Reads the token again, loads the new URL and then clears history, so going back does not
     * return to the page built with the old token.
     */
    public void reLoad() {
        url = getString(R.string.h5_chat_url,
                "https://h5.example/web/", "lx_jyz_index.html", "?" + "token=" + UserBean.getInstance().token);
        if (mAgentWeb != null) {
            mAgentWeb.getWebCreator().getWebView().loadUrl(url);
            mAgentWeb.getWebCreator().getWebView().clearHistory();
        }
    }
}
