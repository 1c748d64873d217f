/*
 * Shows a web page from the url intent extra in an AgentWeb view inside ll_web, and the toolbar
 * title follows the page's own title. The AgentWeb instance built in initView is then driven by
 * the activity. Back walks the page history first. Pause, resume and destroy are forwarded to its
 * web lifecycle before the activity's own.
 */
package com.quavitix.jubajia.ui.web;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.quavitix.jubajia.R;
import com.quavitix.jubajia.ui.base.BaseActivity;

/**
 * An H5 page (extra "url") in AgentWeb, titled by the page.
 */
public class WebViewActivity extends BaseActivity {
    /**
     * Protected so subclasses can reach the page; getUrl is protected as well and can be
     * overridden to load another address.
     */
    protected AgentWeb mAgentWeb;

    @Override
    protected Object getLayout() {
        return R.layout.activity_web_view;
    }

    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The title stays blank until the page reports its own title through onReceivedTitle.
        setTitle("");
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent((ViewGroup) findViewById(R.id.ll_web), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        setTitle(title);
                    }
                })
                .createAgentWeb()
                .ready()
                .go(getUrl());
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initPlay() {
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onBackPressed() {
        // back() returns false when no page history is left, and only then does Back close the
        // activity.
        if (!mAgentWeb.back()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the web view before the activity finishes its own destruction.
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }
}
