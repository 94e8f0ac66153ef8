/*
 * Turns share content into a Bundle for an image or multimedia share, choosing req_type and the
 * image keys from the media type. buildBundle picks one of three helpers by media type, then adds
 * the summary, a target URL, a title, and the optional cflag and appName from ShareConfig. The
 * helpers put a network picture under imageUrl and a local one under imageLocalUrl as single
 * strings.
 */
package com.velnenex.framework.share.sdk.params;

import android.os.Bundle;
import android.text.TextUtils;

import com.velnenex.framework.share.sdk.ShareConfig;
import com.velnenex.framework.share.sdk.ShareContent;
import com.velnenex.framework.share.sdk.ShareParamsBase;
import com.velnenex.framework.share.sdk.media.MediaBase;
import com.velnenex.framework.share.sdk.media.MediaImage;

public class ImageShareParams extends ShareParamsBase {
    public ImageShareParams(ShareContent shareContent) {
        super(shareContent);
    }

    @Override
    public String getDefaultTitle() {
        return super.getDefaultTitle();
    }

    public Bundle buildBundle() {
        Bundle params = new Bundle();

        int shareType = 1;
        // Media type 2 gives req_type 5, type 3 gives 1, and types 4 and 5 give 2; any other type
        // adds no image and keeps req_type 1.
        switch (getMediaType()) {
            case 2: // 本地图片
                shareType = 5;
                putLocalImage(params);
                break;
            case 3: // 网络或本地图片
                shareType = 1;
                putImage(params);
                break;
            case 4: // 多媒体类型
            case 5:
                shareType = 2;
                putMediaParams(params);
                break;
        }

        params.putString("summary", getContent());


        params.putInt("req_type", shareType);
        //如果分享的目标地址为空，就用默认地址进行分享
        if (TextUtils.isEmpty(getTargetUrl())) {
            // Stored through setTargetUrl, so later getTargetUrl calls, including another
            // buildBundle, see the default rather than an empty value.
            setTargetUrl(getDefaultTargetUrl());
        }
        params.putString("targetUrl", getTargetUrl());
        if (!TextUtils.isEmpty(getTitle())) {
            params.putString("title", getTitle());
        } else {
            params.putString("title", getDefaultTitle());//避免分享到QQ的时标题为空
        }
        // Only shareFlag values 1 and 2 add cflag; any other value leaves the key out.
        if (ShareConfig.shareFlag == 1) {
            params.putInt("cflag", 1);
        } else if (ShareConfig.shareFlag == 2) {
            params.putInt("cflag", 2);
        }
        if (!TextUtils.isEmpty(ShareConfig.appName)) {
            params.putString("appName", ShareConfig.appName);
        }

        return params;
    }

    // 用于处理，本地图片分享类型
    private void putLocalImage(Bundle params) {
        if (getImage() != null) {
            params.putString("imageLocalUrl", getImage().getLocalPath().toString());
        }
    }

    // 用于处理，网络图片或本地图片分享类型
    private void putImage(Bundle params) {
        if (getImage() != null) {
            if (getImage().isNetImage()) {
                params.putString("imageUrl", getImage().getImageUrl());
            } else {
                params.putString("imageLocalUrl", getImage().getLocalPath().toString());
            }
        }
    }

    // 用于处理，多媒体类型分享
    private void putMediaParams(Bundle params) {
        // 封面
        String imgUrl = null;
        MediaImage coverImg = null;
        MediaBase mediaObject = null;
        // The image item wins over the video item when both exist. For the picture, a cover URL
        // beats a cover image, which beats the shared image; e.g. an item with a cover URL and a
        // local cover image puts only imageUrl.
        if (getImageMediaItem() != null) {
            mediaObject = getImageMediaItem();
            coverImg = getImageMediaItem().getCoverImage();
            imgUrl = getImageMediaItem().getCoverImageUrl();
        } else if (getVideoMediaItem() != null) {
            mediaObject = getVideoMediaItem();
            coverImg = getVideoMediaItem().getCoverImage();
            imgUrl = getVideoMediaItem().getCoverImageUrl();
        }

        if (imgUrl != null) {
            params.putString("imageUrl", imgUrl);
        } else if (coverImg != null) {
            if (coverImg.isNetImage()) {
                params.putString("imageUrl", coverImg.getImageUrl());
            } else {
                params.putString("imageLocalUrl", coverImg.getLocalPath().toString());
            }
        } else {
            // 没有封面时使用分享图片
            if (getImage() != null) {
                if (getImage().isNetImage()) {
                    params.putString("imageUrl", getImage().getImageUrl());
                } else {
                    params.putString("imageLocalUrl", getImage().getLocalPath().toString());
                }
            }
        }

        // An empty target takes the media URL, so the shared link points at the media itself and
        // buildBundle's default target is then not used.
        if (TextUtils.isEmpty(getTargetUrl())) {
            // Needs an image or video item that is a MediaObject. With neither, mediaObject is
            // null and this line throws.
            setTargetUrl(mediaObject.getMediaUrl());
        }
        params.putString("audio_url", mediaObject.getMediaUrl());
    }
}
