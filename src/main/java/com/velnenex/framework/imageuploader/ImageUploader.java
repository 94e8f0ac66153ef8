/*
 * One shared holder of the upload context and config. init replaces both, and getConfig returns
 * null until it runs.
 */
package com.velnenex.framework.imageuploader;

import android.content.Context;

/**
 * Holds the image-upload settings of the signed-in session (re-initialised on ImageUploadEvent).
 */
public class ImageUploader {
    private static final ImageUploader INSTANCE = new ImageUploader();
    private Context context;
    private ImageUploaderConfig config;

    public static ImageUploader getInstance() {
        return INSTANCE;
    }

    public void init(Context context, ImageUploaderConfig config) {
        // Keeps the application context; a null context is stored as null.
        this.context = context == null ? null : context.getApplicationContext();
        this.config = config;
    }

    public ImageUploaderConfig getConfig() {
        return config;
    }
}
