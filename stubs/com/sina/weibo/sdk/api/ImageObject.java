// Stand-in for the Sina Weibo SDK's ImageObject; g is the image data under its obfuscated name.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
    public byte[] g;

    public void setImageObject(Bitmap bitmap) {
        thumb = bitmap;
    }
}
