// Stand-in for the WeChat SDK: a message to share, holding a media object and a thumbnail.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** What a message carries, e.g. WXImageObject. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public byte[] thumbData;
}
