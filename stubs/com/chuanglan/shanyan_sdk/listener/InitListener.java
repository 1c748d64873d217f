/*
 * Stand-in for the Shanyan one-key login SDK (a sign-in service, not served): the answer to init.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    void getInitStatus(int code, String result);
}
