/*
 * A MediaBase subclass with no state of its own; only its type marks the item's kind.
 */
package com.velnenex.framework.share.sdk.media;

/**
 * A shared video.
 */
public class VideoMediaItem extends MediaBase implements MediaObject {

    public VideoMediaItem(String mediaUrl) {
        super(mediaUrl);
    }
}
