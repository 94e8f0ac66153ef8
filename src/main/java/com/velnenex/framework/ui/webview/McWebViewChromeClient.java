/*
 * Drives the UI around a web view from its chrome callbacks. Load progress shows and fills a
 * progress bar; when loading completes, the paired McWebViewClient's error flag, network state and
 * the page cache decide whether the page, a no-network error or a retry message is shown. It also
 * copies the page title into a TextView, asks the user about geolocation requests in a dialog, and
 * answers file-chooser requests by opening PhotoActivity and returning the first picked path.
 * Progress and title handling need every view given to the full constructor. Each file-chooser
 * form keeps its pending callback in a field until a result or a cancel clears it.
 */
package com.velnenex.framework.ui.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenex.framework.ui.R;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.framework.ui.photo.PhotoActivity;
import com.velnenex.framework.ui.photo.listener.PhotoSelectListener;
import com.velnenex.framework.ui.photo.model.PhotoModel;
import com.velnenex.framework.ui.photo.model.PhotoSelectOptions;
import com.velnenex.framework.ui.views.LoadingView;
import com.velnenex.framework.ui.webview.cache.WebCacheHelper;
import com.velnenex.framework.ui.widgets.pulltorefreshview.PullToRefreshLinearlayoutView;
import com.velnenex.sdk.core.Logger;
import com.velnenex.sdk.core.NetworkInfo;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class McWebViewChromeClient extends WebChromeClient {

    private static final String TAG = "webview-McWebViewChromeClient";

    /**
     * Host activity, used to show the geolocation dialog and to launch the photo picker; it is
     * checked for isFinishing before a dialog is built.
     */
    private Activity mContext;
    private McWebViewClient mcWebviewClient;
    private WebView mWebview;
    private LoadingView loadingView;
    private PullToRefreshLinearlayoutView pullToRefreshLinearlayoutView;
    private ProgressBar progressBar;
    private boolean isUseWebTitle;
    private TextView tvTitle;
    /**
     * Pending callback for the single-Uri openFileChooser forms. While it is non-null a picker is
     * open, and new requests return early until it is answered and cleared.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback for the array form from onShowFileChooser. It is tracked apart from
     * mUploadMessage, so one request of each form can be pending at the same time.
     */
    private ValueCallback<Uri[]> mUploadMessageL;

    public McWebViewChromeClient(Activity context) {
        this.mContext = context;
    }

    /**
     * Full constructor. mcWebviewClient is read only for its error flag when a load completes.
     */
    public McWebViewChromeClient(Activity context, McWebViewClient mcWebviewClient, WebView webView,
                                 LoadingView loadingView, PullToRefreshLinearlayoutView pullToRefreshLinearlayoutView,
                                 ProgressBar progressBar, boolean isUseWebTitle, TextView tvTitle) {
        this.mContext = context;
        this.mWebview = webView;

        this.loadingView = loadingView;
        this.pullToRefreshLinearlayoutView = pullToRefreshLinearlayoutView;
        this.progressBar = progressBar;
        this.isUseWebTitle = isUseWebTitle;
        this.tvTitle = tvTitle;
        this.mcWebviewClient = mcWebviewClient;

    }

    /**
     * True if the client or any view is missing; progress and title handling then do nothing. This
     * is always the case after the one-argument constructor.
     */
    private boolean isViewNull() {
        return mcWebviewClient == null || loadingView == null || pullToRefreshLinearlayoutView == null || mWebview == null
                || progressBar == null || tvTitle == null;
    }


    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        return super.onJsAlert(webView, url, message, jsResult);
    }

    /**
     * 处理加载进度
     *
     * @param webView
     * @param progress
     */
    @Override
    public void onProgressChanged(WebView webView, int progress) {
        super.onProgressChanged(webView, progress);
        try {
            if (isViewNull()) {
                return;
            }
            // A value of 100 or more counts as a finished load; anything below it only updates the
            // bar.
            if (progress >= 100) {
                Logger.log(TAG, "onProgressChanged:100");



                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                mWebview.requestFocus();

                // The application context is used for the network check, so the check does not
                // depend on the activity's lifecycle.
                Context context = mContext.getApplicationContext();

                // With no load error, the page is shown if the network is up or the current URL is
                // cached. For example, offline with a cached URL still reveals the page.
                if (!mcWebviewClient.isError()) {
                    String url = webView.getUrl();
                    boolean hasCache = WebCacheHelper.getInstance().hasCache(url);
                    if (NetworkInfo.isNetworkAvailable(context) || hasCache) {
                        loadingView.hide();
                        mWebview.setVisibility(View.VISIBLE);
                        pullToRefreshLinearlayoutView.setVisibility(View.VISIBLE);

                    } else {
                        loadingView.showError(LoadingView.STATUS_NONETWORK);
                        ToastUtil.show(mContext, mContext.getResources().getString(R.string.network_broken));

                    }
                } else {
                    // On a load error, the page and its pull container are hidden. The loading
                    // view then shows the no-network state when offline, and otherwise a retry
                    // message with the no-data status.
                    mWebview.setVisibility(View.GONE);
                    pullToRefreshLinearlayoutView.setVisibility(View.GONE);
                    if (!NetworkInfo.isNetworkAvailable(context)) {
                        loadingView.showError(LoadingView.STATUS_NONETWORK);
                        ToastUtil.show(mContext, mContext.getResources().getString(R.string.network_broken));

                    } else {
                        loadingView.showErrorMessage(LoadingView.STATUS_NODATA, "加载失败，请点击重试~");
                    }
                }
                // Pull-to-refresh is stopped on both the success and the error branch.
                pullToRefreshLinearlayoutView.stopRefresh();
                //发送软件返回键控制事件

                if (mWebview.canGoBack()) {
                    // Posted after every completed load, so subscribers see whether the page that
                    // just finished has back history: code 9 when canGoBack is true, otherwise 10.
                    EventBus.getDefault().post(new WebViewEvent(9));
                } else {
                    EventBus.getDefault().post(new WebViewEvent(10));
                }
            } else {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Below 10 the bar is made visible but not advanced. For example, 5 leaves the
                    // previous value in place, while 40 sets the bar to 40.
                    if (progress >= 10) {
                        progressBar.setProgress(progress);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while updating views is only printed; the callback itself never throws.
            e.printStackTrace();
        }
    }

    /**
     * web定位请求回调
     *
     * @param origin
     * @param callback
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
        try {
            // With no live activity there is no window for a dialog, so the request is denied at
            // once. The origin still gets an answer.
            if (mContext == null || mContext.isFinishing()) {
                callback.invoke(origin, false, false);
                return;
            }
            // The third argument to invoke is false on every path, so no decision is asked to be
            // retained.
            new AlertDialog.Builder(mContext)
                    .setMessage(origin + " 请求获取您的位置信息")
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);//允许
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing the dialog with back or by touching outside counts as a
                            // denial, so every prompt ends in exactly one invoke call.
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 获取web 标题
     *
     * @param view
     * @param title
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        Logger.log(TAG, "--onReceivedTitle:" + title);
        if (isViewNull()) {
            return;
        }
        // The title is used only when web titles are enabled and it is non-empty. The check is a
        // substring test, so a title such as "http tips" is skipped as well as a URL.
        if (isUseWebTitle && !TextUtils.isEmpty(title)) {
            if (tvTitle != null) {
                //if title is url ,don't show the title.
                if (!title.contains("http")) {
                    tvTitle.setText(title);
                }
            }
        }
    }

    /**
     * The capture hint is ignored; this form forwards to the two-argument form.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                String capture) {
        Logger.log(TAG, "調用了相冊");
        openFileChooser(uploadMsg, acceptType);
    }

    /**
     * acceptType is ignored, so the photo picker opens for any requested type.
     */
    public void openFileChooser(final ValueCallback<Uri> uploadMsg, String acceptType) {
        Logger.log(TAG, "調用了相冊2");
        // 已有未完成的选择请求时不再打开
        if (mUploadMessage != null) {
            return;
        }
        mUploadMessage = uploadMsg;

        // Uses the same picker options as openFileChooserForL.
        PhotoSelectOptions options = new PhotoSelectOptions(1, false, 0L);

        PhotoActivity.enterActivity(mContext, new ArrayList(), options, new PhotoSelectListener() {
            @Override
            public void onResultSelect(List<PhotoModel> photoList) {

            }



            @Override
            public void onResultSelectCompressPath(List<String> photoPathList) {
                // Only the first compressed path is used, parsed as a Uri. A null or empty list
                // delivers nothing.
                if(photoPathList != null && photoPathList.size()>0){
                    Uri uri = Uri.parse(photoPathList.get(0));
                    if (mUploadMessage != null) {
                        // The field is cleared after delivery so that the next chooser request can
                        // open a picker.
                        mUploadMessage.onReceiveValue(uri);
                        mUploadMessage = null;
                    }
                }
            }

            @Override
            public void onCancel() {
                Logger.log(TAG, "用户点了取消 openFileChooser cancle or fail,the cancle flag is:" + "isCancle");
                if (mUploadMessage != null) {
                    // Delivering null tells the page that no file was chosen.
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            }
        });


    }

    /**
     * Passes an empty accept type, which the two-argument form ignores anyway.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "");
    }

    /**
     * Returning true tells the web view that this client handles the chooser and will answer
     * valueCallback. fileChooserParams is not read.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        openFileChooserForL(valueCallback);
        return true;
    }

    /**
     * Mirrors openFileChooser but keeps its state in mUploadMessageL and answers with an array.
     */
    private void openFileChooserForL(final ValueCallback<Uri[]> uploadMsg) {
        Logger.log(TAG, "調用了相冊 5.0");
        // 已有未完成的选择请求时不再打开
        if (mUploadMessageL != null) {
            return;
        }
        mUploadMessageL = uploadMsg;

        PhotoSelectOptions options = new PhotoSelectOptions(1, false, 0L);

        PhotoActivity.enterActivity(mContext, new ArrayList(), options, new PhotoSelectListener() {
            @Override
            public void onResultSelect(List<PhotoModel> photoList) {

            }


            @Override
            public void onResultSelectCompressPath(List<String> photoPathList) {
                if(photoPathList != null && photoPathList.size()>0){
                    Uri uri = Uri.parse(photoPathList.get(0));
                    if (mUploadMessageL != null) {
                        // The single picked Uri is wrapped in a one-element array, as the array
                        // callback expects.
                        mUploadMessageL.onReceiveValue(new Uri[]{uri});
                        mUploadMessageL = null;
                    }
                }
            }

            @Override
            public void onCancel() {
                Logger.log(TAG, "用户点了取消 openFileChooser cancle or fail,the cancle flag is:" + "isCancle");
                if (mUploadMessageL != null) {
                    // A null array tells the page that the selection was cancelled.
                    mUploadMessageL.onReceiveValue(null);
                    mUploadMessageL = null;
                }
            }
        });

    }


}
