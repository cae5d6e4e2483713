// Stand-in for the Xiaohongshu share SDK's version check result: -1 app not installed, -2 too
// old, 0 ok.
package com.xingin.xhssharesdk.model.other;

public class VersionCheckResult {

    public final int checkResultCode;

    public VersionCheckResult(int checkResultCode) {
        this.checkResultCode = checkResultCode;
    }
}
