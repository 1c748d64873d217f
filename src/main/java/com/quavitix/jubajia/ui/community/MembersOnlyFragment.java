package com.quavitix.jubajia.ui.community;

import android.view.View;
import android.view.ViewGroup;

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

    private String getUrl() {
        return getString(R.string.h5_chat_url, "https://h5.example/portal/", "lx_sj_members_only.html", "?token=" + UserBean.getInstance().token);
    }

    @Override
    protected void initView(View view) {
        mAgentWeb = initAgentWeb(this, (ViewGroup) view, getUrl());
        setAgentWebData(mAgentWeb);
    }

    public void reLoad() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebCreator().getWebView().loadUrl(getUrl());
            mAgentWeb.getWebCreator().getWebView().clearHistory();
        }
    }

    @Override
    protected void initData() {
    }
}
