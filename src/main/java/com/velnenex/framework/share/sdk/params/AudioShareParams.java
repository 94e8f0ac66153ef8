/*
 * Builds the Bundle for an audio-style share, replacing the image version's buildBundle with its
 * own media-type rules and a fallback mode. buildBundle resets fallbackMode, picks req_type and
 * fills image, title and target keys through putMediaParams or putImage. It then rewrites imageUrl
 * and imageLocalUrl as string lists and fills an empty title or target with defaults.
 * putMediaParams reads fallbackMode, so buildBundle must set it before calling it, and
 * isFallbackMode reports what the last build chose.
 */
package com.velnenex.framework.share.sdk.params;

import android.os.Bundle;
import android.text.TextUtils;

import com.velnenex.framework.share.sdk.ShareContent;
import com.velnenex.framework.share.sdk.media.MediaBase;
import com.velnenex.framework.share.sdk.media.MediaImage;

import java.util.ArrayList;

public class AudioShareParams extends ImageShareParams {

    private boolean fallbackMode = false; // 是否降级模式

    public AudioShareParams(ShareContent shareContent) {
        super(shareContent);
    }

    public boolean isFallbackMode() {
        return fallbackMode;
    }

    @Override
    public Bundle buildBundle() {
        int shareType = 1;
        Bundle params = new Bundle();
        String content = getContent();
        // Reset on each build so a fallback chosen by an earlier call does not carry over.
        fallbackMode = false;
        switch (getMediaType()) {
            // Type 1 falls back with req_type 5 only when the target is null (an empty string does
            // not count); with a target it keeps req_type 1.
            case 1:
                if (getTargetUrl() == null) {
                    fallbackMode = true;
                    shareType = 5;
                    putMediaParams(params);
                } else {
                    putMediaParams(params);
                }
                break;
            // Type 3 falls back on a null or empty target with req_type 3, otherwise it keeps
            // req_type 1; both paths fill the same keys through putMediaParams.
            case 3:
                if (TextUtils.isEmpty(getTargetUrl())) {
                    fallbackMode = true;
                    shareType = 3;
                    putLocalImage(params);
                } else {
                    putLocalImage(params);
                }
                break;
            case 4: // 多媒体类型
            case 5:
                shareType = 2;
                putImage(params);
                break;
            default:
                break;
        }

        params.putString("summary", content);

        // 图片地址以列表形式传递
        ArrayList<String> imageUrl = new ArrayList<String>();
        // Each image key becomes a list of zero or one entries, so both keys are always present;
        // e.g. a local path stored under imageUrl gives imageUrl [path] and imageLocalUrl [].
        String url = params.getString("imageUrl");
        params.remove("imageUrl");
        if (!TextUtils.isEmpty(url)) {
            imageUrl.add(url);
        }
        params.putStringArrayList("imageUrl", imageUrl);

        ArrayList<String> imageLocalUrl = new ArrayList<String>();
        String localUrl = params.getString("imageLocalUrl");
        params.remove("imageLocalUrl");
        if (!TextUtils.isEmpty(localUrl)) {
            imageLocalUrl.add(localUrl);
        }
        params.putStringArrayList("imageLocalUrl", imageLocalUrl);

        params.putInt("req_type", shareType);
        // Covers the fallback path, which puts no title or target, and unlisted media types, which
        // put nothing but the summary.
        if (TextUtils.isEmpty(params.getString("title")))
            params.putString("title", getDefaultTitle());
        if (TextUtils.isEmpty(params.getString("targetUrl")))
            params.putString("targetUrl", getDefaultTargetUrl());
        return params;
    }

    @Override
    public String getDefaultTitle() {
        return super.getDefaultTitle();
    }

    private void putLocalImage(Bundle params) {
        putMediaParams(params);
    }

    private void putImage(Bundle params) {
        MediaBase mediaObject = null;
        MediaImage coverImg = null;
        String imgUrl = null;
        // 图片
        if (getImageMediaItem() != null) {
            mediaObject = getImageMediaItem();
            coverImg = getImageMediaItem().getCoverImage();
            imgUrl = getImageMediaItem().getCoverImageUrl();
        } else if (getVideoMediaItem() != null) {
            mediaObject = getVideoMediaItem();
            coverImg = getVideoMediaItem().getCoverImage();
            imgUrl = getVideoMediaItem().getCoverImageUrl();
        }

        // Picture precedence matches the image class: cover URL first, then cover image, then the
        // shared image. Unlike there, the target is put as is even when empty, and only
        // buildBundle replaces it with the default.
        if (imgUrl != null) {
            params.putString("imageUrl", imgUrl);
        } else if (coverImg != null) {
            if (coverImg.isNetImage()) {
                params.putString("imageUrl", coverImg.getImageUrl());
            } else {
                params.putString("imageLocalUrl", coverImg.getLocalPath().toString());
            }
        } else if (getImage() != null) {
            // 没有封面时使用分享图片
            if (getImage().isNetImage()) {
                params.putString("imageUrl", getImage().getImageUrl());
            } else {
                params.putString("imageLocalUrl", getImage().getLocalPath().toString());
            }
        }

        params.putString("targetUrl", getTargetUrl());
        params.putString("audio_url", mediaObject.getMediaUrl());
        params.putString("title", getTitle());
    }

    // 用于处理，图片、目标地址和标题
    private void putMediaParams(Bundle params) {
        // 图片
        if (fallbackMode) {
            // In fallback the local path goes under imageUrl, not imageLocalUrl, and an image
            // without a local path adds no picture at all.
            if (getImage() != null && getImage().getLocalPath() != null) {
                params.putString("imageUrl", getImage().getLocalPath().toString());
            }
        } else {
            if (getImage() != null) {
                if (getImage().isNetImage()) {
                    params.putString("imageUrl", getImage().getImageUrl());
                } else {
                    params.putString("imageLocalUrl", getImage().getLocalPath().toString());
                }
            }
        }

        // Skipped in fallback mode, so a missing target stays missing and a later build falls
        // back again; buildBundle then puts the default target in the bundle.
        if (!fallbackMode && TextUtils.isEmpty(getTargetUrl())) {
            setTargetUrl(getDefaultTargetUrl());
        }
        // 降级模式
        if (!fallbackMode) {
            params.putString("targetUrl", getTargetUrl());
            params.putString("title", getTitle());
        }
    }
}
