/*
 * Hands the app's AssetManager to native code through a JNI method.
 */
package com.tencent.jkchess;

import android.content.res.AssetManager;

public class HPatchHelper {
    public static native void SetAssetManager(AssetManager assets);
}
