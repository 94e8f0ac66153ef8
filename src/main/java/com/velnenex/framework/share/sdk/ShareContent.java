/*
 * A fluent holder of what one share carries: every setter returns this, so calls chain, as in new
 * ShareContent().setMediaType(3).setTitle(t).setImage(img). ShareParamsBase reads it, and its
 * setTargetUrl is the one way it writes back.
 */
package com.velnenex.framework.share.sdk;

import com.velnenex.framework.share.sdk.media.ImageMediaItem;
import com.velnenex.framework.share.sdk.media.MediaImage;
import com.velnenex.framework.share.sdk.media.VideoMediaItem;

/**
 * What is shared. Media types: 2 local image, 3 image (net or local), 4 / 5 media item.
 */
public class ShareContent {
    /**
     * The media type code picks which of image, imageMediaItem or videoMediaItem is meant; nothing
     * in this class checks that the matching field is set, and any int is accepted.
     */
    private int mediaType;
    private String title;
    private String content;
    private String targetUrl;
    private MediaImage image;
    /**
     * The media fields are independent: setting one does not clear another, so a reused instance
     * can still carry an earlier item.
     */
    private ImageMediaItem imageMediaItem;
    private VideoMediaItem videoMediaItem;

    public int getMediaType() {
        return mediaType;
    }

    public ShareContent setMediaType(int mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ShareContent setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getContent() {
        return content;
    }

    public ShareContent setContent(String content) {
        this.content = content;
        return this;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public ShareContent setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public MediaImage getImage() {
        return image;
    }

    public ShareContent setImage(MediaImage image) {
        this.image = image;
        return this;
    }

    public ImageMediaItem getImageMediaItem() {
        return imageMediaItem;
    }

    public ShareContent setImageMediaItem(ImageMediaItem imageMediaItem) {
        this.imageMediaItem = imageMediaItem;
        return this;
    }

    public VideoMediaItem getVideoMediaItem() {
        return videoMediaItem;
    }

    public ShareContent setVideoMediaItem(VideoMediaItem videoMediaItem) {
        this.videoMediaItem = videoMediaItem;
        return this;
    }
}
