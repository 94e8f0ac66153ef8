/*
 * Holds the outcome of a follow action on a user: a status code, the user id, a success flag, a
 * message and whether a toast should be shown.
 */
package com.velnenex.framework.ui.webview;

/**
 * 关注用户事件
 */
public class MyhFollowEvent {
	public int status;
	public int uid;//用户id
	public boolean success;//是否操作成功
	public String message;//提示信息
	/**
	 * Defaults to true, and the four-argument constructor leaves it that way.
	 */
	public boolean isShowToast =true;

	public MyhFollowEvent(int status,int uid, boolean success, String message){
		this.status = status;
		this.uid = uid;
		this.success = success;
		this.message = message;
	}

	public MyhFollowEvent(int status,int uid, boolean success, String message,boolean isShowToast){
		this.status = status;
		this.uid = uid;
		this.success = success;
		this.message = message;
		this.isShowToast=isShowToast;
	}
}
