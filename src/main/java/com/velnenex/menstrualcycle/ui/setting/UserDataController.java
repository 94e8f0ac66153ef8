/*
 * Keeps the user's profile (birthday, cycle length, period duration, nickname) in step with the
 * server, but only while a user is logged in. It is a process-wide singleton that runs its
 * requests as network tasks. postUserData clears UserInfoCache's uploaded flag before the request
 * and sets it again only on success. syncUserData re-sends the cached profile whenever that flag
 * is still false. fetchUserData copies the server's profile into the cache.
 */
package com.velnenex.menstrualcycle.ui.setting;

import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.framework.ui.base.LgController;
import com.velnenex.menstrualcycle.data.UserInfoCache;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.wrapper.task.NetworkTask;
import com.velnenex.ui.activity.user.controller.NicknameController;

import org.json.JSONObject;

public class UserDataController extends LgController {
    /**
     * Performs the actual HTTP calls; it is created once in the private constructor.
     */
    private DataManager dataManager;
    /**
     * Filled in lazily by syncUserData or fetchUserData the first time either needs the cache.
     */
    private UserInfoCache userInfoCache;

    private UserDataController() {
        dataManager = new DataManager();
    }


    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialisation makes that happen once.
     */
    private static class InstanceHolder {
        static UserDataController instance = new UserDataController();
    }

    public static UserDataController getInstance() {
        return InstanceHolder.instance;
    }

    public void postUserData(final String birthday, final String cycleLength, final String periodDuration, final String nickname) {
        if(NicknameController.getInstance().isLoggedIn())
        submitNetworkTask("DataController.postUserData", new NetworkTask() {
            @Override
            public void run() {
                // The flag is cleared first, so a failed or interrupted post leaves it false and
                // the next syncUserData sends the data again.
                UserInfoCache.getInstance(mAppContext).setUploaded(false);
                HttpResult result = dataManager.postUserData(birthday, cycleLength, periodDuration, nickname);
                UserDataResult userDataResult = new UserDataResult(result);
                if (userDataResult.success) {
                    UserInfoCache.getInstance(mAppContext).setUploaded(true);
                }
                // The result is posted as an event whether or not the upload succeeded.
                postEvent(userDataResult);
            }
        });
    }


    public void syncUserData() {
        if(NicknameController.getInstance().isLoggedIn())
      {
          if (userInfoCache == null) {
              userInfoCache = UserInfoCache.getInstance(mAppContext);
          }

          // only upload when the local data has not been uploaded yet
          if (!userInfoCache.isUploaded()) {
              int duration = userInfoCache.getPeriodDuration();
              // Cycle length comes from the calendar's cycle model, not from the cache. The ints
              // are turned into strings by concatenation, for example 28 becomes "28".
              int cycleLength = CalendarController.getInstance().getCycleModel().getCycleLength();
              String birthday = userInfoCache.getBirthday();
              String nickname = userInfoCache.getNickname();
              postUserData(birthday, cycleLength + "", duration + "", nickname);
          }
      }
    }

    public void fetchUserData() {

		if(NicknameController.getInstance().isLoggedIn())
        submitNetworkTask("DataController.requestUserData", new NetworkTask() {
            @Override
            public void run() {
			try{
                HttpResult result = dataManager.requestUserData();
                if (result.isSuccess()) {
                    if (userInfoCache == null) {
                        userInfoCache = UserInfoCache.getInstance(mAppContext);
                    }
                    JSONObject jsonObject = new JSONObject(result.getResult().toString());
                    // optInt gives 0 for a missing field, so absent values overwrite the cache
                    // with 0.
                    int menstrualContinueDays = jsonObject.optInt("duration_of_menstruation");
                    int menstrualCycleDays = jsonObject.optInt("menstrual_cycle");
                    String birthday = jsonObject.optString("birthday");
                    String nickName = jsonObject.optString("screen_name");
                    // the server may send the literal text "null" for a missing birthday
                    if (birthday.equals("null")) {
                        birthday = "";
                    }
                    userInfoCache.setPeriodDuration(menstrualContinueDays);
                    userInfoCache.setCycleLength(menstrualCycleDays);
                    userInfoCache.setBirthday(birthday);
                    userInfoCache.setNickname(nickName);
                }
			}catch(Exception e){e.printStackTrace();}

            }
        });
    }


}
