package com.velnenex.app.common.event;

/**
 * Posted when the image-upload settings must be set up again.
 */
public class ImageUploadEvent {
}
