/*
 * Shows the friends page in AgentWeb, with the user's token in the address, and routes the back
 * key through the web history. initView builds the address, creates the web view and installs the
 * key listener. refresh asks the page to run refresh_data(), and reLoad rebuilds the address from
 * the current token and loads it. onDestroy clears AgentWeb's disk cache and ends the web view
 * lifecycle.
 */
package com.quavitix.jubajia.ui.community;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ActivityUtils;
import com.quavitix.jubajia.R;
import com.quavitix.jubajia.bean.UserBean;
import com.quavitix.jubajia.ui.base.BaseFragment;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;

public class FriendDynamicFragment extends BaseFragment {

    public AgentWeb mAgentWeb;
    private String url;

    @Override
    protected Object getContentLayout() {
        return R.layout.fragment_friend_dynamic;
    }

    @Override
    protected void initView(View view) {
        // Base path, page name and token query fill the h5_chat_url format in that order.
        url = getString(R.string.h5_chat_url, "https://h5.example/portal/", "lx_sj_public_friend.html", "?token=" + UserBean.getInstance().token);
        mAgentWeb = initAgentWeb(this, (ViewGroup) view, url);
        setAgentWebData(mAgentWeb);
        // Back key: go back in web history, or exit the app on a second press within 2.5s
        mAgentWeb.getWebCreator().getWebView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && !mAgentWeb.getWebCreator().getWebView().canGoBack()) {
                        long nowTime = System.currentTimeMillis();
                        // The timestamp is shared through BaseFragment's mPressedTime; for
                        // example, a second press 2000 ms after the first exits, while one 3000 ms
                        // later shows the tip again and restarts the window.
                        if (nowTime - mPressedTime > 2500) {
                            showToast(getString(R.string.press_again_end_program_tip));
                            mPressedTime = nowTime;
                        } else {
                            ActivityUtils.finishAllActivities();
                        }
                        return true;
                    } else if (event.getAction() == KeyEvent.ACTION_DOWN && mAgentWeb.getWebCreator().getWebView().canGoBack()) {
                        mAgentWeb.getWebCreator().getWebView().goBack();
                        return true;
                    }
                }
                // Only back key-down events are consumed; every other event returns false and
                // reaches the WebView.
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AgentWebConfig.clearDiskCache(getActivity());
        mAgentWeb.getWebLifeCycle().onDestroy();
    }

    public void refresh() {
        // Runs the page's own refresh script, so the address and history are kept.
        mAgentWeb.getJsAccessEntrace().quickCallJs("refresh_data()");
    }

    public void reLoad() {
        url = getString(R.string.h5_chat_url, "https://h5.example/portal/", "lx_sj_public_friend.html", "?token=" + UserBean.getInstance().token);
        // Before initView there is no mAgentWeb, so nothing loads, and initView later uses the
        // token current at that time.
        if (mAgentWeb != null) {
            mAgentWeb.getWebCreator().getWebView().loadUrl(url);
            // Clearing the history after the load makes canGoBack in the key listener start from
            // the reloaded page.
            mAgentWeb.getWebCreator().getWebView().clearHistory();
        }
    }

    @Override
    protected void initData() {

    }
}
