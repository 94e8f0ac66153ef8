/*
 * The shared state of media items: a URL fixed at construction, and a cover given as a MediaImage,
 * a URL string, or both.
 */
package com.velnenex.framework.share.sdk.media;

/**
 * Base of shared media items: the media URL and an optional cover.
 */
public abstract class MediaBase implements MediaObject {
    protected String mediaUrl;
    /**
     * The two cover fields are set separately, neither is required, and setting one does not touch
     * the other.
     */
    protected MediaImage coverImage;
    protected String coverImageUrl;

    public MediaBase(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    @Override
    public String getMediaUrl() {
        return mediaUrl;
    }

    public MediaImage getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(MediaImage coverImage) {
        this.coverImage = coverImage;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }
}
