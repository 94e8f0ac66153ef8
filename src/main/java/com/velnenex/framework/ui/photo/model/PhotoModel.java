package com.velnenex.framework.ui.photo.model;

import java.io.Serializable;

/**
 * One picked photo: where it came from and its compressed copy.
 */
public class PhotoModel implements Serializable {
    public String url;
    public String compressPath;

    public PhotoModel() {
    }

    public PhotoModel(String url, String compressPath) {
        this.url = url;
        this.compressPath = compressPath;
    }
}
