/*
 * Carries the ParamRequest for uploads, set through a builder.
 */
package com.velnenex.framework.imageuploader;

import com.velnenex.framework.http.ParamRequest;

/**
 * Settings of image uploads: the common request parameters and headers sent with each upload.
 */
public class ImageUploaderConfig {
    /**
     * Null until set; the ParamRequest is shared, not copied, so later puts on it reach this
     * config.
     */
    private ParamRequest paramRequest;

    public static Builder newBuilder() {
        return new Builder();
    }

    public ParamRequest getParamRequest() {
        return paramRequest;
    }

    public static class Builder {
        /**
         * build returns this same instance, so setter calls after build change a config already
         * handed out.
         */
        private final ImageUploaderConfig config = new ImageUploaderConfig();

        public Builder setParamRequest(ParamRequest paramRequest) {
            config.paramRequest = paramRequest;
            return this;
        }

        public ImageUploaderConfig build() {
            return config;
        }
    }
}
