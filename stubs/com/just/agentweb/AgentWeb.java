/*
 * Replacement for AgentWeb 4.x (not served), over android.webkit.WebView: adds a WebView to the
 * given parent with the given clients and settings, loads the address, holds the page's Java
 * objects, calls its JavaScript and follows the life cycle.
 */
package com.just.agentweb;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;

public class AgentWeb {
    private final WebView webView;

    AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.getActivity());
    }

    public WebCreator getWebCreator() {
        return () -> webView;
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle(webView);
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return (name, object) -> {
            webView.addJavascriptInterface(object, name);
            return true;
        };
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return js -> webView.evaluateJavascript(js.startsWith("javascript:") ? js.substring(11) : js, null);
    }

    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public enum SecurityType {
        DEFAULT_CHECK, STRICT_CHECK
    }

    public interface WebCreator {
        WebView getWebView();
    }

    public interface JsInterfaceHolder {
        boolean addJavaObject(String name, Object object);
    }

    public interface JsAccessEntrace {
        void quickCallJs(String js);
    }

    public static class WebLifeCycle {
        private final WebView webView;

        WebLifeCycle(WebView webView) {
            this.webView = webView;
        }

        public void onPause() {
            webView.onPause();
        }

        public void onResume() {
            webView.onResume();
        }

        public void onDestroy() {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
    }

    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private int index;
        private ViewGroup.LayoutParams layoutParams;
        private android.webkit.WebChromeClient chromeClient;
        private android.webkit.WebViewClient viewClient;
        private IAgentWebSettings settings;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.index = index;
            this.layoutParams = layoutParams;
            return this;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            return setAgentWebParent(parent, -1, layoutParams);
        }

        /**
         * Colour and height are ignored and no progress bar is added, while the library shows a
         * progress indicator above the page.
         */
        public AgentBuilder useDefaultIndicator(int color, int height) {
            return this;
        }

        public AgentBuilder useDefaultIndicator() {
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType type) {
            return this;
        }

        /**
         * No error view is ever shown here, while the library shows this layout when the main
         * frame fails to load.
         */
        public AgentBuilder setMainFrameErrorView(int layoutRes, int clickViewId) {
            return this;
        }

        /**
         * Ignored here, so links to other apps get no special handling, while the library opens
         * them, asks first or refuses, as chosen.
         */
        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            return this;
        }

        /**
         * A no-op in this stub, while the library intercepts addresses whose scheme it does not
         * know.
         */
        public AgentBuilder interceptUnkownUrl() {
            return this;
        }

        public AgentBuilder setWebChromeClient(android.webkit.WebChromeClient client) {
            chromeClient = client;
            return this;
        }

        public AgentBuilder setWebViewClient(android.webkit.WebViewClient client) {
            viewClient = client;
            return this;
        }

        public AgentBuilder setAgentWebWebSettings(IAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            WebView webView = new WebView(activity);
            if (chromeClient != null) {
                webView.setWebChromeClient(chromeClient);
            }
            webView.setWebViewClient(viewClient != null ? viewClient : new android.webkit.WebViewClient());
            AgentWeb agentWeb = new AgentWeb(webView);
            (settings != null ? settings : new AbsAgentWebSettings() {
                @Override
                protected void bindAgentWebSupport(AgentWeb agentWeb) {
                }
            }).toSetting(webView);
            if (settings instanceof AbsAgentWebSettings) {
                ((AbsAgentWebSettings) settings).bindAgentWebSupport(agentWeb);
            }
            parent.addView(webView, index, layoutParams);
            return new PreAgentWeb(agentWeb);
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb go(String url) {
            agentWeb.webView.loadUrl(url);
            return agentWeb;
        }
    }
}
