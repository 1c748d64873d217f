/*
 * Stand-in for RongCloud IMKit (a chat cloud, not served): the input module registered by default.
 */
package io.rong.imkit;

public class DefaultExtensionModule implements IExtensionModule {
}
