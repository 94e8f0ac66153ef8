/*
 * Rewrites image request URLs before loading and supplies skin-aware placeholder images. Each
 * instance built through Builder registers a painter interceptor on the shared ImageLoader.
 * preprocess() lets gifs, "ifixed" URLs and images smaller than the requested size pass unchanged.
 * Otherwise it tries to reuse a cached webp or quality variant, then asks ImageUrlUtil for a URL
 * sized to the requested width and height. Finally it adds a three-minute cache key to avatar URLs
 * before handing the request to super.preprocess.
 */
package com.velnenex.app.common.image;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.interfaces.FrescoPainterDraweeInterceptor;
import com.meiyou.sdk.common.image.ImageLoader;
import com.velnenex.app.common.util.ImageUrlUtil;
import com.velnenex.framework.skin.SkinManager;
import com.velnenex.framework.util.ImageUtil;
import com.velnenex.sdk.common.http.interceptor.HttpInterceptor;
import com.velnenex.sdk.core.StringUtil;

import java.net.URLDecoder;

/**
 * 图片请求前预处理类
 * 负责图片大小的确定和图片路径的修改
 */
public class CommonImageProcessor extends HttpInterceptor {
    /**
     * Options copied from Builder; any that were never set stay false or 0 and are passed as they
     * are to the ImageUrlUtil builders.
     */
    private Context context;
    private boolean circle;
    private boolean fixed;
    private int quality;

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int getImageType() {
        return 2;
    }

    @Override
    public String getCacheName() {
        return "imageloader";
    }

    public static final class Builder {
        private Context context;
        private boolean circle;
        private boolean fixed;
        private int quality;

        private Builder() {
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setCircle(boolean circle) {
            this.circle = circle;
            return this;
        }

        public Builder setFixed(boolean fixed) {
            this.fixed = fixed;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public CommonImageProcessor build() {
            return new CommonImageProcessor(this);
        }
    }

    private CommonImageProcessor(Builder builder) {
        this.context = builder.context;
        this.circle = builder.circle;
        this.fixed = builder.fixed;
        this.quality = builder.quality;
        // Runs on every construction, so each processor that is built adds one more interceptor to
        // the ImageLoader singleton.
        registerPainterInterceptor();
    }

    /**
     * 自动适配皮肤占位图
     */
    private Drawable getFallbackDrawable(int colorFilter) {
        // A skin colour drawable is returned only when the resource id is positive and skinning is
        // on. In every other case, or if the skin lookup throws, the result is null.
        ColorDrawable drawable = null;
        if (colorFilter > 0 && SkinManager.getInstance().isSkinEnabled()) {
            try {
                drawable = SkinManager.getInstance().getColorDrawable(null, null, colorFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }

    /**
     * 支持自动换肤
     */
    private void registerPainterInterceptor() {
        // Placeholder, retry and failure images go through getFallbackDrawable; the progress bar
        // and background hooks always return null.
        ImageLoader.getInstance().addInterceptor(new FrescoPainterDraweeInterceptor() {
            @Override
            public Drawable onSetPlaceholderImage(int placeholderDrawableId) {
                return getFallbackDrawable(placeholderDrawableId);
            }

            @Override
            public Drawable onSetRetryImage(int retryImageDrawableId) {
                return getFallbackDrawable(retryImageDrawableId);
            }

            @Override
            public Drawable onSetFailureImage(int failureImageDrawableId) {
                return getFallbackDrawable(failureImageDrawableId);
            }

            @Override
            public Drawable onSetProgressBarImage(int progressBarImageId) {
                return null;
            }

            @Override
            public Drawable onSetBackground(int backgroundImageResId) {
                return null;
            }
        });
    }


    /**
     * 判断图片是否像素低，可以判定跟fixed无关
     */
    private boolean isSmallEnough(HttpInterceptor.InterceptorData requestBean) {
        boolean result = false;
        String url = requestBean.url;
        // 如果是ifixed和gif不处理
        if (url.contains("ifixed") || url.contains(".gif")) {
            result = true;
        } else {// 如果图片小于请求大小，不处理
            // The image counts as small only when both of its dimensions are below the requested
            // width and height from the params. For example, 100x80 against 200x200 gives true,
            // while 300x80 gives false. A URL from which ImageUtil cannot read a size gives false.
            int[] imageSize = ImageUtil.getImageSize(url);
            if (imageSize == null) {
                result = false;
            } else {
                int width = StringUtil.parseInt(requestBean.options.getParams().get("width"));
                int height = StringUtil.parseInt(requestBean.options.getParams().get("height"));
                if (imageSize[0] < width && imageSize[1] < height) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public HttpInterceptor.InterceptorData preprocess(HttpInterceptor.InterceptorData requestBean) {
        try {
            // 判断图片是否小,如果是小图片直接返回结果
            if (isSmallEnough(requestBean)) {
                return super.preprocess(requestBean);
            }
            // 判断是不是webp加载
            if ((!fixed && requestBean.url.contains("sc.imgstore.example/")) || requestBean.url.contains("cdn.imgstore.example/") || requestBean.url.contains("mycdn.imgstore.example/")) {
                // sc hosts reach this branch only when fixed is false; the two cdn hosts reach it
                // regardless of fixed.
                String url = requestBean.url;
                int width = StringUtil.parseInt(requestBean.options.getParams().get("width"));
                int height = StringUtil.parseInt(requestBean.options.getParams().get("height"));
                // When an imageView or imageMogr2 query is present, everything from the first '?'
                // is dropped, so the candidate builders below start from the bare URL.
                if (url.contains("?imageView2") || url.contains("?imageView") || url.contains("?imageMogr2")) {
                    requestBean.url = url.substring(0, url.indexOf("?"));
                }
                // Three candidates are tried in order: downsampled webp, webp, then quality only.
                // The first one already in the ImageLoader cache replaces the URL and returns at
                // once. If none is cached, the stripped URL carries on to the later steps.
                String webpDSUrl = ImageUrlUtil.getWebpDsUrl(requestBean.url, width, height);
                if (ImageLoader.isCached(webpDSUrl)) {
                    requestBean.url = webpDSUrl;
                    return super.preprocess(requestBean);
                }
                String webpUrl = ImageUrlUtil.getWebpUrl(requestBean.url, width, height);
                if (ImageLoader.isCached(webpUrl)) {
                    requestBean.url = webpUrl;
                    return super.preprocess(requestBean);
                }
                String qualityUrl = ImageUrlUtil.getQualityUrl(requestBean.url, width, height, quality);
                if (ImageLoader.isCached(qualityUrl)) {
                    requestBean.url = qualityUrl;
                    return super.preprocess(requestBean);
                }
            }
            if (!fixed && requestBean.url.contains("")) {
                String url = requestBean.url;
                int width = StringUtil.parseInt(requestBean.options.getParams().get("width"));
                int height = StringUtil.parseInt(requestBean.options.getParams().get("height"));
                // The URL becomes the decoded text before the first '@' only when an '@' is
                // present, e.g. "x.jpg@200w" becomes "x.jpg". Otherwise the URL is left undecoded.
                String decode = URLDecoder.decode(url, "utf-8");
                int index = decode.indexOf("@");
                if (index >= 0) {
                    requestBean.url = decode.substring(0, index);
                }
                // Two more cached candidates are checked here, using the same first-hit rule as
                // above.
                String webpDSUrl = ImageUrlUtil.getDecodedDsUrl(requestBean.url, width, height);
                if (ImageLoader.isCached(webpDSUrl)) {
                    requestBean.url = webpDSUrl;
                    return super.preprocess(requestBean);
                }
                String webpUrl = ImageUrlUtil.getDecodedWebpUrl(requestBean.url, width, height, quality);
                if (ImageLoader.isCached(webpUrl)) {
                    requestBean.url = webpUrl;
                    return super.preprocess(requestBean);
                }
            }
            // 请求指定大小的图片
            if (!StringUtil.toBoolean(requestBean.options.getParams().get("forbidenModifyUrl"))) {
                // Callers can set forbidenModifyUrl to keep their URL. Otherwise getSizedUrl
                // builds the final URL from the requested size and the circle, quality and fixed
                // options.
                requestBean.url = ImageUrlUtil.getSizedUrl(context, requestBean.url, StringUtil.parseInt(requestBean.options.getParams().get("width")), StringUtil.parseInt(requestBean.options.getParams().get("height")), circle, quality, fixed);
            }

            if (requestBean != null && !StringUtil.isEmpty(requestBean.url) && requestBean.url.contains(".siteapp.example/avatar_") && !requestBean.url.contains("rx="))//添加头像定时过期
            {
                // The rx value counts whole three-minute periods since the epoch, so with 180000
                // ms periods a time of 400000 ms gives "2". The value stays the same within a
                // period, so the avatar URL changes once per period. URLs that already carry rx=
                // are left alone.
                final long effectiveTime = 3 * 60 * 1000;//每3分钟过期
                long systemNow = System.currentTimeMillis();//系统当前时间
                String version = String.valueOf(systemNow / effectiveTime);

                // '&' is used when the URL already has a query, and '?' otherwise.
                if (requestBean.url.contains("?"))
                    requestBean.url = requestBean.url + "&rx=" + version;
                else
                    requestBean.url = requestBean.url + "?rx=" + version;
            }
        } catch (Exception e) {
            // An exception at any step is logged, and the URL as rewritten so far is still passed
            // on below.
            e.printStackTrace();
        }
        return super.preprocess(requestBean);
    }
}
