/*
 * One image that is either remote or local: each constructor fills one field, and isNetImage tells
 * which by whether a File was given.
 */
package com.velnenex.framework.share.sdk.media;

import java.io.File;

/**
 * An image to share: a network URL or a local file.
 */
public class MediaImage {
    private String imageUrl;
    private File localPath;

    public MediaImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public MediaImage(File localPath) {
        this.localPath = localPath;
    }

    public boolean isNetImage() {
        // An instance built with a null File also counts as a net image, with a null URL.
        return localPath == null;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public File getLocalPath() {
        return localPath;
    }
}
