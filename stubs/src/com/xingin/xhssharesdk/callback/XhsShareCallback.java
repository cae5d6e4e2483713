// Stand-in for the Xiaohongshu share SDK's share callback.
package com.xingin.xhssharesdk.callback;

public interface XhsShareCallback {

    void onSuccess(String shareId);

    void onError(String shareId, int errorCode, String errorMessage, Throwable exception);

    /**
     * Hands on to onError with the old error code.
     */
    default void onError2(String shareId, int newErrorCode, int oldErrorCode, String errorMessage, Throwable exception) {
        onError(shareId, oldErrorCode, errorMessage, exception);
    }
}
