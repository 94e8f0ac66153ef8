/*
 * A MediaBase subclass that adds nothing; URL and cover come from MediaBase, and only the type
 * tells it apart.
 */
package com.velnenex.framework.share.sdk.media;

/**
 * A shared media page shown as an image (e.g. a music or article link with a cover).
 */
public class ImageMediaItem extends MediaBase implements MediaObject {

    public ImageMediaItem(String mediaUrl) {
        super(mediaUrl);
    }
}
