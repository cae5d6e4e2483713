// Stand-in for the ZM open SDK's image object.
package com.tencent.lol.opensdk.modelmsg;

import android.graphics.Bitmap;

public class ZMImageObject {

    public final Bitmap bitmap;

    public ZMImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
