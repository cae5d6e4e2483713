// Stand-in for the ZM open SDK's media message.
package com.tencent.lol.opensdk.modelmsg;

public class ZMMediaMessage {

    public ZMImageObject mediaObject;
    public String title;
    public String description;
}
