// Stand-in for the MSDK result object that the game hands to the MSDK plug-in callback.
package com.tencent.gcloud.msdk.api;

public class MSDKRet {

    public int methodNameID;
    public int retCode;
    public String extraJson;

    public MSDKRet(int methodNameID, int retCode) {
        this.methodNameID = methodNameID;
        this.retCode = retCode;
    }

    @Override
    public String toString() {
        return "MSDKRet{methodNameID=" + methodNameID + ", retCode=" + retCode + ", extraJson=" + extraJson + "}";
    }
}
