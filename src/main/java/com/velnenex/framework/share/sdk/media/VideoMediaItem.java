package com.velnenex.framework.share.sdk.media;

/**
 * A shared video.
 */
public class VideoMediaItem extends MediaBase implements McediaObject {

    public VideoMediaItem(String mediaUrl) {
        super(mediaUrl);
    }
}
