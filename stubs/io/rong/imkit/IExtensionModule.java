/*
 * Stand-in for RongCloud IMKit (a chat cloud, not served): a module that adds to the chat input.
 */
package io.rong.imkit;

public interface IExtensionModule {
}
