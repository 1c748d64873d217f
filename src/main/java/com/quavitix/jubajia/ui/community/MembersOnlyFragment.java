/*
 * Hosts an AgentWeb web view, created in initView with a URL that carries the current token. The
 * back key first walks the page history, then asks for a second press before finishing every
 * activity. reLoad reloads the page with whatever token is current, for use after a log-in.
 */
package com.quavitix.jubajia.ui.community;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.blankj.utilcode.util.ActivityUtils;
import com.just.agentweb.AgentWeb;
import com.quavitix.jubajia.R;
import com.quavitix.jubajia.bean.UserBean;
import com.quavitix.jubajia.ui.base.BaseFragment;

/**
 * The members-only H5 page, with the user's token.
 */
public class MembersOnlyFragment extends BaseFragment {
    public AgentWeb mAgentWeb;

    @Override
    protected Object getContentLayout() {
        return R.layout.fragment_members_only;
    }

    /**
     * Built on every call, so it always uses the token UserBean holds at that moment.
     */
    private String getUrl() {
        return getString(R.string.h5_chat_url, "https://h5.example/portal/", "lx_sj_members_only.html", "?token=" + UserBean.getInstance().token);
    }

    @Override
    protected void initView(View view) {
        mAgentWeb = initAgentWeb(this, (ViewGroup) view, getUrl());
        setAgentWebData(mAgentWeb);
        // As on the sibling pages: back goes back in the page, else a second press within 2.5s leaves.
        mAgentWeb.getWebCreator().getWebView().setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down of Back is handled. Key-ups and every other key return false, so
            // the web view processes them normally.
            if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            WebView webView = mAgentWeb.getWebCreator().getWebView();
            if (webView.canGoBack()) {
                webView.goBack();
            } else if (System.currentTimeMillis() - mPressedTime > 2500) {
                showToast(getString(R.string.press_again_end_program_tip));
                mPressedTime = System.currentTimeMillis();
            } else {
                ActivityUtils.finishAllActivities();
            }
            return true;
        });
    }

    public void reLoad() {
        // Null until initView runs, so calling reLoad before the view exists does nothing.
        if (mAgentWeb != null) {
            mAgentWeb.getWebCreator().getWebView().loadUrl(getUrl());
            mAgentWeb.getWebCreator().getWebView().clearHistory();
        }
    }

    @Override
    protected void initData() {
    }
}
