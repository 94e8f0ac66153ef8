/*
 * Single instance, created when the class loads, that holds a custom title string and a boolean
 * flag; any caller can read and set both.
 */
package com.velnenex.framework.ui.webview;

public class ShowAliTaeCustomTitleInfo {

    /**
     * volatile, so a title set on one thread is seen by readers on other threads. The boolean flag
     * has no such guarantee.
     */
    private volatile String mAliTaeCustomTitle = null;
    private boolean mIsShowEcoTaeOderButtom;

    private static ShowAliTaeCustomTitleInfo ourInstance = new ShowAliTaeCustomTitleInfo();
    private ShowAliTaeCustomTitleInfo() {
    }

    public static ShowAliTaeCustomTitleInfo getInstance() {
        return ourInstance;
    }

    public String getmAliTaeCustomTitle() {
        return mAliTaeCustomTitle;
    }

    public void setmAliTaeCustomTitle(String mAliTaeCustomTitle) {
        this.mAliTaeCustomTitle = mAliTaeCustomTitle;
    }

    public boolean isIsShowEcoTaeOderButtom() {
        return mIsShowEcoTaeOderButtom;
    }

    public void setIsShowEcoTaeOderButtom(boolean mIsShowEcoTaeOderButtom) {
        this.mIsShowEcoTaeOderButtom = mIsShowEcoTaeOderButtom;
    }
}
