// Stand-in for the ZM open SDK's API.
package com.tencent.lol.opensdk.openapi;

import com.tencent.lol.opensdk.modelmsg.SendMessageToZM;

public interface IZMAPI {

    boolean isZMAppInstalled();

    int getZMAppSupportAPI();

    boolean sendReq(SendMessageToZM.Req req);
}
