/*
 * Replacement for AgentWeb 4.x (not served): the chrome client type that AgentWeb takes.
 */
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
