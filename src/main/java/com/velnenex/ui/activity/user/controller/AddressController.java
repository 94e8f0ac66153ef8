/*
 * A lazily built singleton with three jobs. checkNickname measures a name's weighted length and
 * shows a toast when the name fails. loadAddress and saveAddress each run one AsyncTask against
 * AccountManager and, on success, write the nine address fields into UserPrefs through
 * storeAddress. Both network methods keep only the application context and report on the main
 * thread: loadAddress through ActionCallback, saveAddress through AddressSaveCallback.
 */
package com.velnenex.ui.activity.user.controller;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.framework.ui.common.ActionCallback;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.sdk.common.http.HttpResult;

import org.json.JSONObject;

/** Loads and saves the user's shipping address; checks a nickname before it is saved. */
public class AddressController {
    private static AddressController instance;

    public static synchronized AddressController getInstance() {
        if (instance == null) {
            instance = new AddressController();
        }
        return instance;
    }

    /**
     * When a callback is given, exactly one of these is called per save once the request ends, and
     * onFail always gets a non-empty message.
     */
    public interface AddressSaveCallback {
        void onSuccess();

        void onFail(String msg);
    }

    /** A nickname must not be empty and may hold at most 16 characters (a CJK one counts 2). */
    public boolean checkNickname(Activity activity, String nickname) {
        // A null name is treated as empty and fails the same way.
        String name = nickname == null ? "" : nickname.trim();
        if (name.length() == 0) {
            ToastUtil.show(activity, "昵称不能为空哦~");
            return false;
        }
        int count = 0;
        for (int i = 0; i < name.length(); i++) {
            // Chars below 128 weigh 1 and all others weigh 2. "ab" plus 7 CJK characters is 2 + 14
            // = 16 and passes, while 9 CJK characters is 18 and fails. An emoji, made of two
            // surrogate chars, weighs 4.
            count += name.charAt(i) < 128 ? 1 : 2;
        }
        if (count > 16) {
            ToastUtil.show(activity, "昵称最多8个汉字或16个字母哦~");
            return false;
        }
        return true;
    }

    /** Fetches the saved address from the account info and keeps it in UserPrefs. */
    public void loadAddress(final Activity activity, final ActionCallback callback) {
        final Context context = activity.getApplicationContext();
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                return AccountManager.getInstance().fetchAccountInfo(context);
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                // Any failure here is printed and swallowed; the callback below runs whatever the
                // outcome.
                try {
                    if (AccountHttpManager.isSuccess(result)) {
                        JSONObject data = new JSONObject(AccountHttpManager.getData(result));
                        // optJSONObject gives null when the key is absent or is not an object,
                        // which leaves the stored address untouched.
                        JSONObject address = data.optJSONObject("address");
                        if (address != null) {
                            // Missing fields come back as "" or 0 and overwrite what was stored.
                            storeAddress(context, address.optString("id"), address.optString("recipient"),
                                    address.optString("detail"), address.optString("postcode"),
                                    address.optString("phone_number"), address.optInt("province"),
                                    address.optInt("city"), address.optInt("area"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) callback.onComplete();
            }
        }.execute();
    }

    public void saveAddress(Activity activity, final String aid, final String name, final String detail,
                            final String zipcode, final String phone, final int provinceId, final int cityId,
                            final int areaId, final AddressSaveCallback callback) {
        final Context context = activity.getApplicationContext();
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                return AccountManager.getInstance().submitAddress(context, aid, name, detail, zipcode, phone,
                        provinceId, cityId, areaId);
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                if (AccountHttpManager.isSuccess(result)) {
                    // The server's id wins when the answer has one; a missing key or unparsable
                    // data keeps the id that was sent.
                    String id = aid;
                    try {
                        id = new JSONObject(AccountHttpManager.getData(result)).optString("id", aid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // What is stored are the values that were sent, not any values echoed back by
                    // the server.
                    storeAddress(context, id, name, detail, zipcode, phone, provinceId, cityId, areaId);
                    if (callback != null) callback.onSuccess();
                } else if (callback != null) {
                    String msg = AccountHttpManager.getErrorMsg(result);
                    // A null or empty server message falls back to a generic text. Without a
                    // callback, a failure is silent.
                    callback.onFail(msg == null || msg.length() == 0 ? "保存失败" : msg);
                }
            }
        }.execute();
    }

    /**
     * Writes the address fields one by one, then sets the address sync flag true; both load and
     * save come through here.
     */
    private static void storeAddress(Context context, String aid, String name, String detail, String zipcode,
                                     String phone, int provinceId, int cityId, int areaId) {
        UserPrefs prefs = UserPrefs.getInstance(context);
        prefs.setUserAddressAid(aid);
        prefs.setUserAddressReceiver(name);
        prefs.setUserAddress(detail);
        prefs.setUserAddressZipcode(zipcode);
        prefs.setUserCellphone(phone);
        prefs.setUserShengId(provinceId);
        prefs.setUserShiId(cityId);
        prefs.setUserQuId(areaId);
        prefs.setUserAddressSync(true);
    }
}
