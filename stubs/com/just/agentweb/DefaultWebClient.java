/*
 * Replacement for AgentWeb 4.x (not served): how links to other apps are treated.
 */
package com.just.agentweb;

public class DefaultWebClient {
    public enum OpenOtherPageWays {
        DERECT, ASK, DISALLOW
    }
}
