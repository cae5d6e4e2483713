/*
 * Callbacks receiving discovered data, or an error code and message.
 */
package com.tencent.southpole.fanji;

public interface FanJiListener {
    void onDiscover(String data);
    void onDiscoverFailed(int errcode, String msg);
}
