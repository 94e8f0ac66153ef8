/*
 * Builds and sends the app's account-related HTTP requests: logins, registration, third-party and
 * phone binding, password resets, verification codes, user, settings and notice fetches,
 * addresses, posts, feedback and a few data and sign submissions. Most public methods follow the
 * same path. They put request fields into a JSONObject or TreeMap, often adding the device MAC
 * address from ActivityStack and a password passed through CryptoHelper. They then build a
 * ParamRequest from the body string with the inherited buildParamRequest and send it through the
 * inherited request method. Several login and binding calls append "?sign=" with a SignUtils value
 * computed from the plain credentials. Exceptions are caught and printed, so callers receive an
 * empty HttpResult (null for a few methods) instead of an exception.
 */
package com.velnenex.account.http.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.velnenex.account.http.AccountEndpoint;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.app.common.util.JsonUtils;
import com.velnenex.app.common.util.SignUtils;
import com.velnenex.app.common.util.StringUtils;
import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.framework.crypto.CryptoHelper;
import com.velnenex.framework.http.LgDataWrapper;
import com.velnenex.framework.http.ParamRequest;
import com.velnenex.framework.storage.PrefsStore;
import com.velnenex.framework.util.AppInfoUtil;
import com.velnenex.period.base.e.ApiEndpoint;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.common.http.HttpClient;
import com.velnenex.sdk.common.http.JsonRequestBody;
import com.velnenex.sdk.common.http.HttpRequest;
import com.velnenex.sdk.common.http.MapRequestBody;
import com.velnenex.sdk.core.ActivityStack;
import com.velnenex.sdk.core.StringUtil;
import com.velnenex.ui.activity.user.controller.NicknameController;
import com.velnenex.ui.activity.user.login.model.Token;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager extends AccountHttpManager {
	/**
	 * Lazily created shared instance, assigned only inside the synchronized getInstance. The
	 * constructor is public, so other instances can still exist alongside it.
	 */
	private static AccountManager instance;
	/**
	 * Context kept from construction. checkVersion and requestEndpoint read this field instead of
	 * a caller-supplied context, so for the singleton it is whatever AppContextHolder returned at
	 * first use.
	 */
	private Context context;

	/**
	 * Prefixed to the input string in buildSignCode before hashing, so changing it changes every
	 * code that method produces.
	 */
	private static String signKey = "SIGN_KEY_PLACEHOLDER";//签名密钥

	public AccountManager(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Synchronized so that two threads calling at the same time cannot both see null and create
	 * two instances. The first call fixes the context for the lifetime of the singleton.
	 */
	public static synchronized AccountManager getInstance() {
		if (instance == null) {
			Context mContext = AppContextHolder.getContext();
			instance = new AccountManager(mContext);
		}
		return instance;
	}

	public static final String CONFIRM = "confirm";
	public static final String CHANGE = "change";
	/**
	 * Compared against the type argument in loginWithVerifyCode to decide whether the phone is
	 * encrypted. loginByVerifyCode appends "s" to it to form the platform value.
	 */
	public static final String VERIFY_CODE_LOGIN = "verify_code_login";

	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_SMS = 1;
	public static final int TYPE_PASSWORD = 1;
	public static final int TYPE_THIRD_PARTY = 3;

	/**
	 * 通过 帐号、密码 登录
	 *
	 * @param mContext
	 * @param account
	 * @param password
	 * @return
	 */
	public HttpResult loginWithPassword(boolean isSetting, Context mContext, String account, String password) {

		// If CryptoHelper throws, this stays null and the TreeMap stores null under "password".
		// The request is still sent rather than aborted.
		String encrytePassword = null;
		try {
			encrytePassword = CryptoHelper.getInstance().encrypt(password);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A TreeMap keeps its keys in sorted order, so here the entries are account, mac_address,
		// password, whatever order they are put in.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("account", account);
		params.put("password", encrytePassword);
		params.put("mac_address", ActivityStack.getMacAddress(mContext)); // mac

		//辅助签名字段：由 帐号+密码 计算
		String sign = SignUtils.sign(account + password);
		// The sign is computed from the plain account + password, not from the encrypted value
		// placed in the body. The server can check it only if it derives the same string from the
		// decrypted password.
		String url = AccountEndpoint.LOGIN_PASSWORD.getUrl() + "?sign=" + sign;

		// isMust is true for this login. postSignedRequest ignores the URL's endpoint and always
		// uses ApiEndpoint.LOGIN's HTTP method.
		return postSignedRequest(mContext, isSetting, true, params, url);
	}

	/**
	 * 通过 帐号、密码 与 国家区号方式登录
	 *
	 * @param mContext
	 * @param account
	 * @param password
	 * @param nationCode
	 * @return
	 */
	public HttpResult loginWithNationCode(boolean isSetting, Context mContext, String account, String password, String nationCode) {

		// nation_code is added only when non-empty. The body carries mac_address, account, the
		// encrypted password and platform "phone" either way.
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (!StringUtil.isEmpty(nationCode)) {
			params.put("nation_code", nationCode);
		}
		params.put("mac_address", ActivityStack.getMacAddress(mContext)); // mac
		params.put("account", account);
		String encrytePassword = null;
		try {
			encrytePassword = CryptoHelper.getInstance().encrypt(password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("password", encrytePassword);
		params.put("platform", "phone");
		// Adds changeid "1" only when NicknameController reports that an id change is needed for
		// the application context. Otherwise the key is absent rather than "0".
		if (NicknameController.getInstance().needChangeId(mContext.getApplicationContext())) {
			params.put("changeid", "1");
		}

		//辅助签名字段：由 帐号+密码 计算
		String sign = SignUtils.sign(account + password);
		// Same sign rule as loginWithPassword, but the request goes to ApiEndpoint.LOGIN instead
		// of AccountEndpoint.LOGIN_PASSWORD.
		String url = ApiEndpoint.LOGIN.getUrl() + "?sign=" + sign;

		return postSignedRequest(mContext, isSetting, true, params, url);
	}

	/**
	 * 第三方登录 接口
	 *
	 * @param mContext
	 * @param gesign
	 * @param token
	 * @param opentoken
	 * @return
	 */
	public HttpResult thirdPartyLogin(Context mContext, String gesign, Token token, String opentoken) {
		// Copies the Token fields up front, so a null token makes this line throw outside the try
		// block, unlike failures during the request.
		int type = token.type;
		String uid = token.uid;
		String mToken = token.token;
		String unionId = token.unionid;

		// buildTokenParams returns a non-null JSONObject even when filling it failed partway, so
		// the request can go out with only some fields.
		JSONObject params = buildTokenParams(mContext, type, uid, mToken, unionId, opentoken);

		HttpResult result = new HttpResult();
		try {
			String strJp = "";
			if (params != null) strJp = params.toString();
			ParamRequest param = buildParamRequest(mContext, strJp, true, true, null);

			if (!StringUtil.isEmpty(gesign)) {
				// The regsign header is added to the ParamRequest built just above. It must come
				// after buildParamRequest and is skipped when gesign is null or empty.
				param.getHeaders().put("regsign", gesign);
			}

			//辅助签名字段：由 uid+token 计算
			String sign = SignUtils.sign(uid + mToken);
			// Third-party logins are signed over uid + token, where the other logins use account +
			// password.
			String url = ApiEndpoint.LOGIN.getUrl() + "?sign=" + sign;

			result = request(url,
					ApiEndpoint.LOGIN.getMethod(),
					new JsonRequestBody(strJp, null),
					param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Shared sender for the TreeMap-based logins. It converts the map to JSON, builds a
	 * ParamRequest with the given isMust flag, and POSTs to url with ApiEndpoint.LOGIN's method.
	 * isSetting is accepted here but no step below reads it. Any exception leaves the empty
	 * HttpResult created first.
	 */
	private HttpResult postSignedRequest(Context mContext, boolean isSetting, boolean isMust, TreeMap<String, String> params, String url) {
		HttpResult result;
		// Both the ParamRequest and the JsonRequestBody are built from this same object, so the
		// header data and the body describe identical content.
		JSONObject p = JsonUtils.toJsonObject(params);
		result = new HttpResult();
		try {
			String strJp = "";
			if (p != null) strJp = p.toString();
			ParamRequest param = buildParamRequest(mContext, strJp, isMust, true, null);
			result = request(url,
					ApiEndpoint.LOGIN.getMethod(),
					new JsonRequestBody(p.toString(), null),
					param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Fields depend on type: for type 2 a non-empty unionId is added as unionid. platform always
	 * comes from Token.getPlatform(type), and expires is fixed at "1".
	 */
	private JSONObject buildTokenParams(Context mContext, int type, String uid, String mToken, String unionId, String openToken) {
		JSONObject params = new JSONObject();
		try {
			params.put("platform", Token.getPlatform(type));
			// type 为 2 时附加 unionid 参数
			if (type == 2) {
				if (!StringUtil.isEmpty(unionId)) {
					params.put("unionid", unionId);
				}
			}
			// 对密码进行加密
			String encry_password = CryptoHelper.getInstance().encrypt(mToken);
			// The token is sent under "password" after passing through CryptoHelper, as with
			// password logins, and uid goes under "account".
			params.put("mac_address", ActivityStack.getMacAddress(mContext)); // mac
			params.put("account", uid);
			params.put("password", encry_password);
			params.put("expires", "1");

			// openToken must be a JSON object string. If parsing throws, the catch leaves out
			// rawData and the changeid check, and returns the fields already put.
			params.putOpt("rawData", new JSONObject(openToken));
			if (NicknameController.getInstance().needChangeId(mContext.getApplicationContext())) {
				params.put("changeid", "1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * 账号密码登录，密码不加密
	 *
	 * @param mContext
	 * @param account
	 * @param isSetting
	 * @param password
	 * @param nickname  昵称，新注册的账号用它
	 * @return
	 */
	public HttpResult loginByAccount(Context mContext, String account, boolean isSetting, String password, String nickname) {

		//for signing
		TreeMap<String, String> params4Sign = new TreeMap<String, String>();
		// These four entries are both the body and the source of the ParamRequest. The password
		// goes in exactly as the caller gave it.
		params4Sign.put("account", account);
		params4Sign.put("password", password);
		params4Sign.put("mac_address", ActivityStack.getMacAddress(mContext)); // mac
		params4Sign.put("screen_name", nickname);

		//辅助签名字段：由 帐号+密码 计算
		String sign = SignUtils.sign(account + password);
		// Signed over account + password and sent to AccountEndpoint.LOGIN_ACCOUNT, whose own
		// method is used below.
		String url = AccountEndpoint.LOGIN_ACCOUNT.getUrl() + "?sign=" + sign;

		HttpResult result = new HttpResult();
		JSONObject jp = JsonUtils.toJsonObject(params4Sign);
		try {
			// Uses the three-argument buildParamRequest overload with isMust true, unlike the
			// five-argument form used elsewhere.
			ParamRequest param = buildParamRequest(mContext, jp.toString(), true);
			result = request(url,
					AccountEndpoint.LOGIN_ACCOUNT.getMethod(),
					new JsonRequestBody(jp.toString(), null),
					param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 手机号注册
	 *
	 * @param mContext
	 * @param gesign    注册签名，放入 regsign 头
	 * @param account
	 * @param authnum
	 * @param password
	 * @return
	 */
	public HttpResult registerWithAuthCode(Context mContext, String gesign, String account, String authnum,
										   String password, int nationCode) {
		// Registration body: platform "phone", account, MAC, authnum, the encrypted password and
		// an integer nation_code.
		HttpResult result = new HttpResult();
		try {
			//get mac address
			String mac = ActivityStack.getMacAddress(mContext);

			JSONObject jp = new JSONObject();
			jp.put("platform", "phone");
			jp.put("account", account);
			jp.put("mac_address", mac);
			jp.put("authnum", authnum);
			// 对密码进行加密
			String encry_password = CryptoHelper.getInstance().encrypt(password);
			jp.put("password", encry_password);
			// nationCode is an int here, so JSONObject stores a number, whereas
			// loginWithNationCode sends it as a string.
			jp.put("nation_code", nationCode);

			// As with login, the sign uses the plain password. Example: account "a" and password
			// "p" sign the string "ap".
			String sign = SignUtils.sign(account + password);
			String url = AccountEndpoint.REGISTER.getUrl() + "?sign=" + sign;
			// The application context is passed instead of mContext, so an Activity is not handed
			// to buildParamRequest.
			ParamRequest rqtParams = buildParamRequest(mContext.getApplicationContext(), jp.toString(), true, true, null);

			if (!StringUtil.isEmpty(gesign)) {
				// regsign is set only when gesign is non-empty, after the ParamRequest exists.
				rqtParams.getHeaders().put("regsign", gesign);
			}

			result = request(url,
					AccountEndpoint.REGISTER.getMethod(),
					new JsonRequestBody(jp.toString(), null),
					rqtParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the request whether it succeeded or threw. Its boolean result does not change
		// the returned value.
		NicknameController.getInstance().needChangeId(mContext);
		return result;
	}

	/**
	 * 提交数据
	 *
	 * @param mContext
	 * @param json
	 * @return
	 */
	public HttpResult submitJson(Context mContext, String json) {
		HttpResult result = new HttpResult();
		try {
			// The same json string feeds both the ParamRequest and the body. A null json throws
			// here and yields the empty HttpResult.
			ParamRequest param = buildParamRequest(mContext, json.toString(), false);
			result = request(ApiEndpoint.SUBMIT_DATA.getUrl(),
					ApiEndpoint.SUBMIT_DATA.getMethod(),
					new JsonRequestBody(json, null),
					param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/***
     * 验签
     *
     * @param mContext
     * @param sign
     * @return
     */
    public HttpResult checkSign(Context mContext, String sign) {
        HttpResult result = new HttpResult();
        try {
            JSONObject jp = new JSONObject();
            // Without a non-empty sign the body is "{}" and is still posted to CHECK_SIGN.
            if (!StringUtil.isEmpty(sign)) {
                jp.put("sign", sign.toString());
            }
            ParamRequest param = buildParamRequest(mContext, jp.toString(), false);
            result = request(ApiEndpoint.CHECK_SIGN.getUrl(),
					ApiEndpoint.CHECK_SIGN.getMethod(),
                    new JsonRequestBody(jp.toString(), null),
                    param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the same kind of token body as buildTokenParams, but expires is "11" and no MAC
     * address or changeid is added.
     */
    public HttpResult bindThirdParty(Context mContext, Token token, String openToken) {

        int type = token.type;
        String uid = token.uid;
        String mToken = token.token;
        String expires = String.valueOf(11);
        String unionId = token.unionid;
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("platform", Token.getPlatform(type));
            if (type == 2) {
                if (!StringUtil.isEmpty(unionId)) {
                    params.put("unionid", unionId);
                }
            }
            params.put("account", uid);
            // 对密码进行加密
            String encry_password = CryptoHelper.getInstance().encrypt(mToken);
            params.put("password", encry_password);
            params.put("expires", expires);
            // An openToken that is not a JSON object throws here. The catch keeps the fields
            // already put, and the request is still sent.
            params.put("rawData", new JSONObject(openToken));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The sign is computed even if building params failed. A null uid or token contributes the
        // text "null" to the concatenation.
        String sign = SignUtils.sign(uid + mToken);
        String url = ApiEndpoint.BIND.getUrl() + "?sign=" + sign;

        HttpResult result = new HttpResult();
        try {
            String strJp = "";
            if (params != null) strJp = params.toString();
            // isMust is false for binding, while the logins pass true.
            ParamRequest param = buildParamRequest(mContext, strJp, false, true, null);
            result = request(url,
					ApiEndpoint.BIND.getMethod(),
                    new JsonRequestBody(strJp, null),
                    param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends phonebind false with no sign and no MAC address, to the same BIND endpoint used by the
     * phone code requests.
     */
    public HttpResult queryPhoneBinding(Context mContext, String account) {
        HttpResult result = new HttpResult();
        try {
            JSONObject jp = new JSONObject();
            jp.put("platform", "phone");
            jp.put("account", account);
            jp.put("phonebind", false);
            ParamRequest param = buildParamRequest(mContext, jp.toString(), false, true, null);
            result = request(ApiEndpoint.BIND.getUrl(),
					ApiEndpoint.BIND.getMethod(),
                    new JsonRequestBody(jp.toString(), null),
                    param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Asks BIND about an account on the platform mapped from type by Token.getPlatform. The body
     * has only two fields and no sign.
     */
    public HttpResult queryPlatformAccount(Context mContext, int type, String account) {
        HttpResult result = new HttpResult();
        try {
            JSONObject jp = new JSONObject();
            jp.put("account", account);
            jp.put("platform", Token.getPlatform(type));
            ParamRequest param = buildParamRequest(mContext, jp.toString(), false, true, null);
            result = request(ApiEndpoint.BIND.getUrl(),
					ApiEndpoint.BIND.getMethod(),
                    new JsonRequestBody(jp.toString(), null),
                    param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * send SMS for phone binding
     *
     * @param mContext
     * @param account
     * @param nationCode
     * @param ticket
     * @return
     */
    public HttpResult sendPhoneAuthCode(Context mContext, String account, int nationCode, String ticket) {
        // The ticket argument is handed to buildParamRequest as its last parameter instead of
        // going into the body.
        HttpResult result = new HttpResult();
        try {
            //get mac address
            String mac = ActivityStack.getMacAddress(mContext);

            JSONObject jp = new JSONObject();
            jp.put("platform", "phone");
            jp.put("account", account);
            jp.put("mac_address", mac);
            jp.put("nation_code", nationCode);
            // phonebind true separates this request from queryPhoneBinding, which posts phonebind
            // false to the same endpoint.
            jp.put("phonebind", true);

            //辅助签名字段：由 帐号 计算
            String sign = SignUtils.sign(account);
            // Only the account is signed here because no password is involved.
            String url = ApiEndpoint.BIND.getUrl() + "?sign=" + sign;
            ParamRequest rqtParams = buildParamRequest(mContext.getApplicationContext(), jp.toString(), false, true, ticket);

            result = request(url,
					ApiEndpoint.BIND.getMethod(),
                    new JsonRequestBody(jp.toString(), null),
                    rqtParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * bind phone
     *
     * @param phone
     * @param verificationCode
     * @param password
     * @return
     */
    public HttpResult bindPhone(Activity mContext, String phone, int nationCode, String guid, String verificationCode, String authnum, String password) {
        // Binding body with platform "phone". The password is included only when the caller
        // provides one.
        HttpResult result = new HttpResult();
        try {
            //get mac address
            String mac = ActivityStack.getMacAddress(mContext);

            JSONObject jp = new JSONObject();
            jp.put("platform", "phone");
            jp.put("phone", phone);
            jp.put("mac_address", mac);
            jp.put("nation_code", nationCode);
            // The authnum argument is sent under "verify" and verificationCode under "authnum".
            // Callers must pass them in that order.
            jp.put("verify", authnum);
            jp.put("authnum", verificationCode);
            // 对密码进行加密
            if (!StringUtil.isEmpty(password)) {
                String encry_password = CryptoHelper.getInstance().encrypt(password);
                jp.put("password", encry_password);
            }

            // guid goes to buildParamRequest as its last argument, like the ticket in
            // sendPhoneAuthCode.
            ParamRequest rqtParams = buildParamRequest(mContext.getApplicationContext(), jp.toString(), false, true, guid);

            result = request(ApiEndpoint.BIND_PHONE.getUrl(),
					ApiEndpoint.BIND_PHONE.getMethod(),
                    new JsonRequestBody(jp.toString(), null),
                    rqtParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same shape as bindPhone, but sent to RESET_PASSWORD, and the authnum argument becomes an
     * optional "ticket" field.
     */
    public HttpResult resetPassword(Context mContext, String phone, int nationCode, String guid, String verificationCode, String authnum, String password) {
        HttpResult result = new HttpResult();
        try {
            //get mac address
            String mac = ActivityStack.getMacAddress(mContext);

            JSONObject jp = new JSONObject();
            jp.put("platform", "phone");
            jp.put("phone", phone);
            jp.put("mac_address", mac);
            jp.put("nation_code", nationCode);
            jp.put("authnum", verificationCode);
            // ticket is added only when authnum is non-empty. An empty password likewise leaves
            // out the password key.
            if (!StringUtil.isEmpty(authnum)) jp.put("ticket", authnum);
            // 对密码进行加密
            if (!StringUtil.isEmpty(password)) {
                String encry_password = CryptoHelper.getInstance().encrypt(password);
                jp.put("password", encry_password);
            }

            ParamRequest rqtParams = buildParamRequest(mContext.getApplicationContext(), jp.toString(), false, true, guid);

            result = request(ApiEndpoint.RESET_PASSWORD.getUrl(),
					ApiEndpoint.RESET_PASSWORD.getMethod(),
                    new JsonRequestBody(jp.toString(), null),
                    rqtParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts to BIND with phonebind true, combining the code, an optional password and the needpass
     * flag.
     */
    public HttpResult fetchPhoneBindingCode(Context mContext, String phone, String verificationCode, String password, int needPassword, int nationCode, int headphoneBind) {
        HttpResult result = new HttpResult();
        try {
            //get mac address
            String mac = ActivityStack.getMacAddress(mContext);

            JSONObject jp = new JSONObject();
            jp.put("platform", "phone");
            jp.put("account", phone);
            jp.put("mac_address", mac);
            jp.put("authnum", verificationCode);
            jp.put("nation_code", nationCode);
            // type is sent only for values of 0 or more. For example, -1 leaves it out and 0 sends
            // "type":0.
            if (headphoneBind > -1)
                jp.put("type", headphoneBind);
            // 对密码进行加密
            if (!StringUtil.isEmpty(password)) {
                String encry_password = CryptoHelper.getInstance().encrypt(password);
                jp.put("password", encry_password);
            }

            // needpass is always sent as the integer given, even when no password was added.
            jp.put("needpass", needPassword);
            jp.put("phonebind", true);

            ParamRequest rqtParams = buildParamRequest(mContext.getApplicationContext(), jp.toString(), false, true, null);

            result = request(ApiEndpoint.BIND.getUrl(),
					ApiEndpoint.BIND.getMethod(),
                    new JsonRequestBody(jp.toString(), null),
                    rqtParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 通过 短信 登录
     *
     * @param mContext
     * @param account
     * @param authnum
     * @return
     */
    public HttpResult loginWithSmsCode(Context mContext, String account, String nationCode, String authnum) {

        // An empty string, not null, is passed as the last buildParamRequest argument here.
        HttpResult result = new HttpResult();
        try {
            JSONObject jp = new JSONObject();
            jp.put("phone", account);
            jp.put("sms_code", authnum);
            jp.put("nation_code", nationCode);

            ParamRequest rqtParams = buildParamRequest(mContext.getApplicationContext(), jp.toString(), false, true, "");

            result = request(ApiEndpoint.SMS_LOGIN.getUrl(),
					ApiEndpoint.SMS_LOGIN.getMethod(),
                    new JsonRequestBody(jp.toString(), null),
                    rqtParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 通过 短信 登录（可附带 ticket）
     *
     * @param mobile
     * @param verifyCode
     * @param nationCode
     * @param ticket
     * @return
     */
    public HttpResult loginWithSmsTicket(String mobile, String verifyCode, String nationCode, String ticket) {

        // Sends without any ParamRequest, through a new HttpClient and requestWithoutParse, so
        // none of the headers that buildParamRequest adds are attached.
        HttpResult result = new HttpResult();
        try {
            JSONObject reqData = new JSONObject();
            reqData.put("phone", mobile);
            reqData.put("sms_code", verifyCode);
            reqData.put("nation_code", nationCode);
            // Only a null ticket is left out. An empty string is still sent as "ticket":"".
            if (ticket != null) {
                reqData.put("ticket", ticket);
            }

            // A fresh HttpClient is created on every call.
            result = requestWithoutParse(new HttpClient(), ApiEndpoint.SMS_TICKET_LOGIN.getUrl(),
                    ApiEndpoint.SMS_TICKET_LOGIN.getMethod(),
                    new JsonRequestBody(reqData.toString(), null)
            );

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 请求手机验证码
     *
     * @param mContext
     * @param account
     * @return
     */
    public HttpResult requestPhoneCode(Context mContext, String account, int nationCode, String guid) {

        // The same body as sendPhoneAuthCode minus phonebind, signed over the account alone.
        // isMust is true and guid goes into the ParamRequest.
        HttpResult result = new HttpResult();
        try {
            //get mac address
            String mac = ActivityStack.getMacAddress(mContext);

            JSONObject jp = new JSONObject();
            jp.put("platform", "phone");
            jp.put("account", account);
            jp.put("mac_address", mac);
            jp.put("nation_code", nationCode);

            //辅助签名字段：由 帐号 计算
            String sign = SignUtils.sign(account);
            String url = ApiEndpoint.BIND.getUrl() + "?sign=" + sign;
            ParamRequest rqtParams = buildParamRequest(mContext.getApplicationContext(), jp.toString(), true, true, guid);

            result = request(url,
					ApiEndpoint.BIND.getMethod(),
                    new JsonRequestBody(jp.toString(), null),
                    rqtParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

	/**
     * @param mContext
     * @param account  可传空 为""
     * @return
     */
    public HttpResult queryAccount(Context mContext, String account) {
        // An empty or null account sends "{}", which the existing note allows.
        HttpResult result = new HttpResult();
        try {
            JSONObject jp = new JSONObject();
            if (!StringUtil.isEmpty(account)) {
                jp.put("account", account);
            }
            ParamRequest param = buildParamRequest(mContext, jp.toString(), false);
            result = request(ApiEndpoint.QUERY_ACCOUNT.getUrl(),
                    ApiEndpoint.QUERY_ACCOUNT.getMethod(),
                    new JsonRequestBody(jp.toString(), null),
                    param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 拉取用户信息
     *
     * @param mContext
     * @return
     */
    public HttpResult fetchUserInfo(Context mContext) {
        HttpResult result = new HttpResult();
        try {
            // A GET-style call with an empty string for the ParamRequest content and a null body.
            ParamRequest param = buildParamRequest(mContext, "", false);
            result = request(AccountEndpoint.USER_INFO.getUrl(),
                    AccountEndpoint.USER_INFO.getMethod(),
                    null,
                    param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 传发送短信验证码
     *
     * @param activity
     * @param account
     * @param guid
     * @return
     */
    public HttpResult sendAccountCode(Context activity, String account, int nationCode, String guid) {
        // The SMS request carries account, MAC and an integer nation_code. guid goes into the
        // ParamRequest as its last argument.
        HttpResult result = new HttpResult();
        try {
            //get mac address
            String mac = ActivityStack.getMacAddress(activity);

            JSONObject jp = new JSONObject();
            jp.put("account", account);
            jp.put("mac_address", mac);
            jp.put("nation_code", nationCode);


            ParamRequest param = buildParamRequest(activity.getApplicationContext(), jp.toString(), false, true, guid);
            result = request(AccountEndpoint.SEND_CODE.getUrl(),
					AccountEndpoint.SEND_CODE.getMethod(),
                    new JsonRequestBody(jp.toString(), null),
                    param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 重置密码
     *
     * @param activity
     * @param account
     * @param verifyCode 验证码
     * @param password
     * @return
     */
    public HttpResult resetAccountPassword(Context activity, String account, String verifyCode, String password, int nationCode) {
        // The password is put into the body as given, without passing through CryptoHelper as the
        // other password methods do.
        HttpResult result = new HttpResult();
        try {
            JSONObject jp = new JSONObject();
            jp.put("account", account);
            jp.put("nation_code", nationCode);
            jp.put("authnum", verifyCode);
            jp.put("password", password);

            ParamRequest param = buildParamRequest(activity.getApplicationContext(), jp.toString(), false);
            result = request(AccountEndpoint.SEND_CODE.getUrl(),
					AccountEndpoint.SEND_CODE.getMethod(),
                    new JsonRequestBody(jp.toString(), null),
                    param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param mContext
     * @param phone  手机号
     * @return
     */
    public HttpResult checkPhoneRegistered(Context mContext, String phone) {
        // The phone travels in a MapRequestBody, which is empty when phone is empty. The
        // ParamRequest is built from "", not from these parameters.
        HttpResult result = new HttpResult();
        try {
            TreeMap<String, String> params = new TreeMap<String, String>();
            if(!StringUtil.isEmpty(phone)){
                params.put("phone", phone);
            }
            ParamRequest param = buildParamRequest(mContext, "", false);
            result = request(AccountEndpoint.CHECK_PHONE.getUrl(),
                    AccountEndpoint.CHECK_PHONE.getMethod(),
                    new MapRequestBody(params),
                    param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 验证短信验证码
     *
     * @param mContext
     * @param verifyGuid 验证guid
     * @param verifyCode 验证码
     * @param phone      手机号码
     * @return
     */
    public HttpResult verifyCode(Context mContext, String verifyGuid, String verifyCode, String phone) {
        HttpResult result = new HttpResult();
        try {
            // Keys are verify_guid and verify_code, not the authnum naming used by the other
            // methods. A null phone leaves out the phone key because JSONObject.put with null
            // removes it.
            JSONObject jp = new JSONObject();
            jp.put("phone", phone);
            jp.put("verify_guid", verifyGuid);
            jp.put("verify_code", verifyCode);
            String strJp = jp.toString();
            ParamRequest param = buildParamRequest(mContext, strJp, false);
            result = request(AccountEndpoint.VERIFY_CODE.getUrl(),
                    AccountEndpoint.VERIFY_CODE.getMethod(),
                    new JsonRequestBody(strJp, null),
                    param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends no body and builds the ParamRequest from an empty string, the same as fetchNotice and
     * fetchAccountInfo.
     */
    public HttpResult fetchSettings(Context mContext) {
        HttpResult result = new HttpResult();
        try {
            ParamRequest param = buildParamRequest(mContext, "", false);
            result = request(ApiEndpoint.SETTINGS.getUrl(),
					ApiEndpoint.SETTINGS.getMethod(),
                    null,
                    param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public HttpResult fetchNotice(Context mContext) {
        HttpResult result = new HttpResult();
        try {
            ParamRequest param = buildParamRequest(mContext, "", false);
            result = request(ApiEndpoint.NOTICE.getUrl(),
					ApiEndpoint.NOTICE.getMethod(),
                    null,
                    param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null object sends an empty string as the body instead of failing.
     */
    public HttpResult submitJsonObject(Context mContext, JSONObject moduleName) {
        HttpResult result = new HttpResult();
        try {
            String strJp = "";
            if (moduleName != null) strJp = moduleName.toString();
            ParamRequest param = buildParamRequest(mContext, strJp, false);
            result = request(ApiEndpoint.MODULE_SUBMIT.getUrl(),
					ApiEndpoint.MODULE_SUBMIT.getMethod(),
                    new JsonRequestBody(strJp, null),
                    param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public HttpResult checkVersion(Context mContext) {
        HttpResult result = new HttpResult();
        try {
            ParamRequest param = buildParamRequest(mContext, "", false);
            // The last stored build_v is read through the field context. A blank or missing value
            // is sent as "0", so a first run asks relative to build 0.
            String build_v = PrefsStore.getString("build_v", context);
            if (StringUtil.isBlank(build_v)) build_v = "0";
            Map<String, String> params = new HashMap<String, String>();
            params.put("build_v", build_v);
            HttpRequest httpRequest = new HttpRequest(params);
            result = request(ApiEndpoint.VERSION.getUrl(),
					ApiEndpoint.VERSION.getMethod(),
                    httpRequest,
                    param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike most methods here, the result starts as null, so an exception makes this return null
     * rather than an empty HttpResult.
     */
    public HttpResult requestEndpoint(AccountEndpoint endpoint) {
        HttpResult result = null;
        try {
            ParamRequest param = buildParamRequest(context, "", false);
            result = request(endpoint.getUrl(),
                    endpoint.getMethod(),
                    null,
                    param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches AccountEndpoint.ACCOUNT_INFO with no body, using the same pattern as fetchUserInfo.
     */
    public HttpResult fetchAccountInfo(Context mContext) {
        HttpResult result = new HttpResult();
        try {
            ParamRequest param = buildParamRequest(mContext, "", false);
            result = request(AccountEndpoint.ACCOUNT_INFO.getUrl(),
                    AccountEndpoint.ACCOUNT_INFO.getMethod(),
                    null,
                    param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 地址提交
     *
     * @param mContext
     * @param addressid
     * @param recipient
     * @param detail
     * @param postcode
     * @param phone_number
     * @param province
     * @param city
     * @param area
     * @return
     */
    public HttpResult submitAddress(Context mContext,
                                    String addressid,
                                    String recipient,
                                    String detail,
                                    String postcode,
                                    String phone_number,
                                    int province,
                                    int city,
                                    int area) {
        // The body is filled in its own try block, so a JSONException keeps the fields put so far
        // and the request is still sent.
        JSONObject jp = new JSONObject();
        try {
            jp.put("recipient", recipient);
            jp.put("phone_number", phone_number);
            jp.put("postcode", postcode);
            jp.put("detail", detail);
            jp.put("province", province);
            jp.put("city", city);
            jp.put("area", area);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpResult result = new HttpResult();
        try {
            ParamRequest param = buildParamRequest(mContext, jp.toString(), false);
            String url = AccountEndpoint.ADDRESS_SUBMIT.getUrl();
            // A non-empty addressid switches to an update URL, for example addressid "42" gives
            // ADDRESS_UPDATE's URL + "/42". The id appears only in the path, never in the body.
            if (!StringUtil.isEmpty(addressid)) {
                url = AccountEndpoint.ADDRESS_UPDATE.getUrl() + "/" + addressid;
            }
            // ADDRESS_SUBMIT's method is used for both the create URL and the update URL.
            result = request(url,
                    AccountEndpoint.ADDRESS_SUBMIT.getMethod(),
                    new JsonRequestBody(jp.toString(), null),
                    param);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param mContext
     * @param cityid   获取省、市、区下的行政信息
     * @return
     */
    public HttpResult fetchCity(Context mContext, int cityid) {
        HttpResult result = new HttpResult();
        try {
            // The ParamRequest is built from the JSON form of the map, while the body is sent as a
            // MapRequestBody of the same single entry.
            TreeMap<String, String> params = new TreeMap<String, String>();
            params.put("cityid", StringUtil.valueOf(cityid));
            ParamRequest param = buildParamRequest(mContext, JsonUtils.toJsonString(params), false);
            result = request(AccountEndpoint.CITY.getUrl(),
                    AccountEndpoint.CITY.getMethod(),
                    new MapRequestBody(params),
                    param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 分页拉取贴子
     *
     * @param mContext
     * @param loadDirection
     * @param time
     * @param isRefresh     true下拉刷新，false上拉加载
     * @return
     */
    public HttpResult fetchPosts(Context mContext, String loadDirection, String time, boolean isRefresh) {
        HttpResult result = new HttpResult();
        try {
            // Empty direction or timestamp values are left out, so a first page can be requested
            // with just the type flag.
            TreeMap<String, String> params = new TreeMap<String, String>();
            if (!StringUtil.isEmpty(loadDirection)) {
                params.put("load_direction", loadDirection);
            }
            if (!StringUtil.isEmpty(time)) {
                params.put("timestamp", time);
            }
            // Maps the refresh flag to a string: true sends "1" and false sends "0".
            params.put("type" , isRefresh ? "1" : "0");
            ParamRequest param = buildParamRequest(mContext, JsonUtils.toJsonString(params), false);
            String url = AccountEndpoint.POSTS.getUrl();
            result = request(url,
					AccountEndpoint.POSTS.getMethod(),
                    new MapRequestBody(params),
                    param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param mContext
     * @param content
     * @param qq
     * @param tel
     * @param problemType  问题类型
     * @param when  类型，同时拼入请求地址
     * @param paths  图片路径，null不携带
     * @return
     */
    public HttpResult submitFeedback(Context mContext, String content, String qq, String tel, int problemType, int when, List<String> paths) {
        // If converting paths throws, array stays null and the image key is left out, while the
        // rest of the feedback is still sent.
        JSONArray array = null;
        HttpResult result = new HttpResult();
        try {
            //内部图片提取
            array = StringUtils.toJsonArray(paths);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        JSONObject jp = null;
        try {
            jp = new JSONObject();
            jp.put("qq", qq);
            jp.put("content", content);
            jp.put("telephone", tel);
            // tag_id is sent as a string, for example 3 becomes "3", while type stays a number.
            jp.put("tag_id", problemType + "");
            jp.put("type", when);

            if (array != null && array.length() > 0) jp.put("image", array);

            //已上传的录音文件地址
            String recordUrl = UserPrefs.getInstance(mContext).getString("recordUrl", "");
            // A recording URL saved earlier under "recordUrl" in UserPrefs is attached as a
            // one-element file_url array. An empty saved value adds nothing.
            if (!TextUtils.isEmpty(recordUrl)) {
                jp.put("file_url", new JSONArray(Arrays.asList(recordUrl)));
            }

            ParamRequest rp = buildParamRequest(mContext, jp.toString(), false);
            // This header is set on the ParamRequest after it is built, and the body is still
            // given as a JsonRequestBody.
            rp.getHeaders().put("Content-Type", "application/x-www-form-urlencoded");

            // when is used both in the body and in the query string, for example when 2 requests
            // FEEDBACK's URL + "/?type=2".
            result = request(AccountEndpoint.FEEDBACK.getUrl() + "/?type=" + when,
					AccountEndpoint.FEEDBACK.getMethod(),
                    new JsonRequestBody(jp.toString(), null),
                    rp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 带 ETag 的请求
     *
     * @param url
     * @param oldEtag
     * @return
     */
    public HttpResult fetchWithEtag(Context mContext, String url,
                                    String oldEtag) {
        // Fetches an arbitrary URL with caching disabled on the HttpRequest, so a stale response
        // is not served in place of the ETag check.
        HttpResult result = new HttpResult();
        try {
            ParamRequest param = buildParamRequest(mContext, "", false);
            HttpRequest httpRequest = new HttpRequest(null);
            httpRequest.setCacheEnabled(false);
            // If-None-Match is added only when a previous ETag exists, so the first fetch is
            // unconditional.
            if (!StringUtil.isEmpty(oldEtag))
                param.getHeaders().put("If-None-Match", oldEtag);
            result = request(url, 4, httpRequest, param, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 请求指定地址
     *
     * @param url
     * @return
     */
    public HttpResult fetchUrl(Context mContext, String url) {

        // The url is sent as given with no body. The ParamRequest is built from an empty string.
        HttpResult result = new HttpResult();
        try {
            result = request(url, 0, null, buildParamRequest(mContext, "", false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Passes null so that no openudid parameter is sent.
     */
    public HttpResult<LgDataWrapper> fetchLgData() {
        return fetchLgDataByOpenUdid(null);
    }

    /**
     * The openudid parameter is included only when non-empty. The call uses a new HttpClient and
     * no ParamRequest, and the result is parsed into LgDataWrapper. On an exception this returns
     * null.
     */
    public HttpResult<LgDataWrapper> fetchLgDataByOpenUdid(String openUdid) {
        HttpResult<LgDataWrapper> result = null;

        Map<String, String> params = new HashMap<String, String>();
        if(!StringUtil.isEmpty(openUdid)) {
            params.put("openudid", openUdid);
        }
        try {
            result = requestWithinParseJson(new HttpClient(), ApiEndpoint.LG_DATA.getUrl(),
					ApiEndpoint.LG_DATA.getMethod(),
                    new HttpRequest(params),
                    LgDataWrapper.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends is_protect as a JSON boolean and parses the reply into LgDataWrapper. It returns null
     * if anything throws.
     */
    public HttpResult<LgDataWrapper> updateProtect(boolean isProtect) {
        HttpResult<LgDataWrapper> result = null;

        try {
            JSONObject body = new JSONObject();
            body.put("is_protect", isProtect);
            result = requestWithinParseJson(new HttpClient(), AccountEndpoint.PROTECT.getUrl(),
					AccountEndpoint.PROTECT.getMethod(),
                    new JsonRequestBody(body.toString(), null),
                    LgDataWrapper.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same shape as fetchLgDataByOpenUdid but aimed at AccountEndpoint.OPEN_UDID_DATA.
     */
    public HttpResult<LgDataWrapper> fetchOpenUdidData(String openUdid) {
        HttpResult<LgDataWrapper> result = null;

        Map<String, String> params = new HashMap<String, String>();
        if(!StringUtil.isEmpty(openUdid)) {
            params.put("openudid", openUdid);
        }
        try {
            result = requestWithinParseJson(new HttpClient(), AccountEndpoint.OPEN_UDID_DATA.getUrl(),
					AccountEndpoint.OPEN_UDID_DATA.getMethod(),
                    new HttpRequest(params),
                    LgDataWrapper.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Header parameters come from buildDefaultParamRequest instead of being built from the body,
     * and the map is passed straight to JsonRequestBody.
     */
    public HttpResult submitSign(Context mContext, String sign) {
        HttpResult result = new HttpResult();
        try {
            ParamRequest param = buildDefaultParamRequest();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("sign", sign);
            result = request(ApiEndpoint.SIGN_SUBMIT.getUrl(),
                    ApiEndpoint.SIGN_SUBMIT.getMethod(),
                    new JsonRequestBody(params),
                    param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts an empty map as the JSON body, using the default ParamRequest.
     */
    public HttpResult postEmptyBody(Context mContext) {
        HttpResult result = new HttpResult();
        try {
            ParamRequest param = buildDefaultParamRequest();
            result = request(ApiEndpoint.EMPTY_SUBMIT.getUrl(),
                    ApiEndpoint.EMPTY_SUBMIT.getMethod(),
                    new JsonRequestBody(new HashMap()),
                    param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Requests a verification code through a fresh HttpClient with no ParamRequest. The type value
     * is sent as given.
     */
    public HttpResult loginWithVerifyCode(String phone, String nationId, String type) {
        HttpResult result = new HttpResult();
        try {
            JSONObject reqData = new JSONObject();
            String phonetemp = phone;
            // The phone is passed through CryptoHelper only when type equals VERIFY_CODE_LOGIN. A
            // null or different type sends it in plain form.
            if (type != null && type.equals(VERIFY_CODE_LOGIN))
                phonetemp = CryptoHelper.getInstance().encrypt(phone);
            reqData.put("phone", phonetemp);
            reqData.put("nation_code", nationId);
            reqData.put("type", type);

            SignUtils.sign(phone);
            // The body holds phone, nation_code and type, and is sent without parsing the
            // response.
            result = requestWithoutParse(new HttpClient(), ApiEndpoint.SEND_VERIFY_CODE.getUrl(),
					ApiEndpoint.SEND_VERIFY_CODE.getMethod(),
                    new JsonRequestBody(reqData.toString(), null)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 用MD5签名
     *
     * @param str 待签名的字串
     * @return 返回签名后的字符串（小写）
     */
    private static String md5Hex(String str) {
        // Computes an MD5 digest of str and returns it as lowercase hex. A 16-byte digest gives 32
        // characters.
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            byte[] btInput = str.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char buf[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // Each byte becomes two hex characters. Example: the byte 0xA3 (-93) gives (-93
                // >>> 4) & 0xf = 10, which is 'a', then -93 & 0xf = 3, which is '3', producing
                // "a3".
                buf[k++] = hexDigits[byte0 >>> 4 & 0xf];
                buf[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(buf);
        } catch (Exception e) {
            // Any failure returns null instead of throwing, so callers must handle null.
            return null;
        }
    }

    /**
     * 生成签名后的字串
     *
     * @param str 待签名的字串
     * @return 签名后的字符串（大写）
     */
    @SuppressLint("DefaultLocale")
    public static String buildSignCode(String str) {
        // Hashes signKey + str and keeps only the first 6 hex characters in upper case. For
        // example, a digest starting "a3f09c" gives "A3F09C".
        String public_key = "";

        try {
            public_key = md5Hex(signKey + str);
            // MD5 hex is always 32 characters, so the 6-character branch applies whenever md5Hex
            // succeeds.
            if (!StringUtil.isEmpty(public_key) && public_key.length() >= 6)
                public_key = public_key.substring(0, 6).toUpperCase();
            else
                public_key = public_key.toUpperCase();
        } catch (Exception e) {
            // When md5Hex returns null, either branch dereferences null and throws, so this catch
            // turns that case into an empty string.
            e.printStackTrace();
            public_key = "";
        }
        return public_key;
    }

    /**
     * Appends the sign, a fixed os value and the app version name. Example: base "B" and sign "S"
     * give "B?sign=S&os=android&version=" followed by the version name.
     */
    private String buildSignedUrl(String base, String sign) {
        String url = base + "?sign=" + sign;
        url += "&os=" + "android";
        url += "&version=" + AppInfoUtil.getVersionName(AppContextHolder.getContext());
        return url;
    }

    /**
     * Verify-code login sent through postSignedRequest with isSetting true and isMust false.
     */
    public HttpResult loginByVerifyCode(Context mContext, String phone, String verifyCode, String nationCode) {

        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("nation_code", nationCode);
        params.put("mac_address", ActivityStack.getMacAddress(mContext)); // mac
        String encrytePhone = null;
        try {
            encrytePhone = CryptoHelper.getInstance().encrypt(phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If encryption throws, encrytePhone stays null and account is stored as null.
        params.put("account", encrytePhone);
        params.put("authnum", verifyCode);
        // The platform becomes VERIFY_CODE_LOGIN with "s" appended, that is "verify_code_logins".
        params.put("platform", VERIFY_CODE_LOGIN + "s");
        if (NicknameController.getInstance().needChangeId(mContext.getApplicationContext())) {
            params.put("changeid", "1");
        }
        // No "?sign=" query is appended here, unlike the password logins that share
        // ApiEndpoint.LOGIN.
        String url = ApiEndpoint.LOGIN.getUrl();
        return postSignedRequest(mContext, true, false, params, url);
    }
}
