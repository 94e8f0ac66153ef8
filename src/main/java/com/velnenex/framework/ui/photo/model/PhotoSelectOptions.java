package com.velnenex.framework.ui.photo.model;

import java.io.Serializable;

/**
 * Options of the photo picker.
 */
public class PhotoSelectOptions implements Serializable {
    /** How many photos may be picked. */
    public int maxCount;
    /** Whether the camera is offered. */
    public boolean showCamera;
    /** Largest compressed file in bytes, 0 = default limit. */
    public long maxFileSize;

    public PhotoSelectOptions(int maxCount, boolean showCamera, long maxFileSize) {
        this.maxCount = maxCount;
        this.showCamera = showCamera;
        this.maxFileSize = maxFileSize;
    }
}
