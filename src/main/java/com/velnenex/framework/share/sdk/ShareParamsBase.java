/*
 * A read-through view of a ShareContent for platform share parameters. Getters forward to the
 * wrapped content, the defaults come from the static ShareConfig, and setTargetUrl writes back
 * into that same content object.
 */
package com.velnenex.framework.share.sdk;

import com.velnenex.framework.share.sdk.media.ImageMediaItem;
import com.velnenex.framework.share.sdk.media.MediaImage;
import com.velnenex.framework.share.sdk.media.VideoMediaItem;

/**
 * Base of the platform share parameters: reads the ShareContent.
 */
public class ShareParamsBase {
    /**
     * Held by reference, so a change made through either object is seen by both.
     */
    private final ShareContent shareContent;

    /**
     * The content must not be null, since every forwarding getter dereferences it.
     */
    public ShareParamsBase(ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    /**
     * ShareConfig is read on each call, so later changes to it are picked up.
     */
    public String getDefaultTitle() {
        return ShareConfig.defaultTitle;
    }

    public String getDefaultTargetUrl() {
        return ShareConfig.defaultTargetUrl;
    }

    public String getContent() {
        return shareContent.getContent();
    }

    public int getMediaType() {
        return shareContent.getMediaType();
    }

    public String getTargetUrl() {
        return shareContent.getTargetUrl();
    }

    public void setTargetUrl(String targetUrl) {
        shareContent.setTargetUrl(targetUrl);
    }

    public String getTitle() {
        return shareContent.getTitle();
    }

    public MediaImage getImage() {
        return shareContent.getImage();
    }

    public ImageMediaItem getImageMediaItem() {
        return shareContent.getImageMediaItem();
    }

    public VideoMediaItem getVideoMediaItem() {
        return shareContent.getVideoMediaItem();
    }
}
