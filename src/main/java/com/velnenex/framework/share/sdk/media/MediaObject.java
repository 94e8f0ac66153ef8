/*
 * Anything that has a media URL; MediaBase implements it for both kinds of item.
 */
package com.velnenex.framework.share.sdk.media;

/**
 * A shared item that plays from a URL.
 */
public interface MediaObject {
    String getMediaUrl();
}
