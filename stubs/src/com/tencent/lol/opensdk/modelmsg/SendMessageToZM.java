// Stand-in for the ZM open SDK's send request.
package com.tencent.lol.opensdk.modelmsg;

public class SendMessageToZM {

    public static class Req {
        public String transaction;
        public ZMMediaMessage message;
        public int scene;
    }
}
