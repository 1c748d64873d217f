/*
 * Stand-in for RongCloud IMLib (a chat cloud, not served): the content of a message.
 */
package io.rong.imlib.model;

public abstract class MessageContent {
}
