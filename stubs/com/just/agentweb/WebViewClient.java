/*
 * Replacement for AgentWeb 4.x (not served): the WebView client type that AgentWeb takes.
 */
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
