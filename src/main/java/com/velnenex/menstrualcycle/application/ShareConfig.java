/*
 * Holds share-platform credentials as public static fields. McApplicationController.initKey reads
 * the Sina key, secret and redirect URI, the QQ app id and key for QQ Zone, and the WeChat id and
 * secret.
 */
package com.velnenex.menstrualcycle.application;

/**
 * 各个平台的分享 key
 */
public class ShareConfig {
	public static String sinaAppKey = "YOUR_SINA_APP_KEY";//新浪分享 app key

	public static String sinaAppSecret = "YOUR_SINA_APP_SECRET";

	public static String sinaRedirectUri = "http://api.weibo.com/oauth2/default.html";

	public static String sinaScope = "email,direct_messages_read,direct_messages " + "_write,friendships_groups_read,friendships_groups_write,"
			+ "statuses_to_me_read,follow_app_official_microblog," + "invitation_write";

	public static String qqAppId = "YOUR_QQ_APP_ID";//QQ空间分享 app id
	public static String qqAppKey = "YOUR_QQ_APP_KEY";
	public static String qqScope = "get_user_info,add_share,get_app_friends,get_simple_userinfo,report_menstrual,report_pregnancy";


	/**
	 * One WeChat id and secret serve both WX_CIRCLES and WX_FRIENDS in initKey. The fields are not
	 * final, so any code can reassign them before initKey runs.
	 */
	public static String wxAppId = "YOUR_WX_APP_ID";
	public static String wxAppSecret = "YOUR_WX_APP_SECRET";
	public static String wxPayAppId = "YOUR_WX_PAY_APP_ID";//微信支付app id

	public static String umengAppKey = "YOUR_UMENG_APP_KEY";
}
