/*
 * Drives logging out of the current account from a settings screen, using the Activity given to
 * the constructor for every dialog, toast and manager call. logout asks SyncManager for unsynced
 * data and shows one of two confirmation dialogs. Leaving the account goes through
 * AccountHelper.logout and then finishes the host activity. Choosing to back up instead runs a
 * calendar sync behind a loading dialog and records the result on the UI thread. openLoginPage
 * launches LoginActivity and turns its outcome into LoginResultListener calls.
 */
package com.velnenex.menstrualcycle.ui.setting;

import android.app.Activity;

import com.velnenex.app.common.model.ActivityCallback;
import com.velnenex.app.common.util.ErrorReporter;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.listener.SyncCallback;
import com.velnenex.calendar.sync.CalendarSyncManager;
import com.velnenex.calendar.sync.SyncManager;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.framework.ui.widgets.dialog.ConfirmDialog;
import com.velnenex.framework.ui.widgets.dialog.LoadingDialog;
import com.velnenex.menstrualcycle.ui.account.AccountHelper;
import com.velnenex.sdk.core.Logger;
import com.velnenex.sdk.core.NetworkInfo;
import com.velnenex.sdk.core.StringUtil;
import com.velnenex.ui.activity.user.login.LoginActivity;
import com.velnenex.ui.activity.user.login.controller.DialogCancelListener;

import java.util.Calendar;
import java.util.HashMap;

public class AccountLogoutController {
    private static final String TAG = "MyLoginController";
    /**
     * Host screen used as the Context for every call here; finishActivity closes it after a
     * logout.
     */
    Activity activity;

    public AccountLogoutController(Activity activity) {
        this.activity = activity;
    }

    /**
     * 账号退出
     */
    public void logout() {
        // Any exception while building or showing either dialog is only printed, so the user then
        // sees no dialog at all.
        try {
            // nothing left to back up: just confirm the logout
            if (StringUtil.isEmpty(SyncManager.getInstance(activity).getUnsyncedData())) {
                final ConfirmDialog confirmDialog = new ConfirmDialog(activity, "提示",
                        "您确认退出当前账号？");
                confirmDialog.setOkText("退出账号");
                confirmDialog.setCancelText("    取消    ");
                confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onOk() {
                        // Logout runs before the activity is finished, while the activity can
                        // still be passed to AccountHelper.
                        AccountHelper.logout(activity);
                        finishActivity();
                    }

                    @Override
                    public void onCancle() {
                    }

                });
                confirmDialog.show();
            } else {
                final ConfirmDialog confirmDialog = new ConfirmDialog(activity, "提示",
                        "您还有数据未备份，是否需要现在备份");
                confirmDialog.setOkText("马上备份");
                // The buttons are swapped compared with the plain dialog: OK starts a backup and
                // Cancel is the logout path handled in onCancle below.
                confirmDialog.setCancelText("退出账号");
                confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onOk() {
                        // The confirm dialog is dismissed first, so the toast or loading dialog
                        // that follows is not shown underneath it.
                        confirmDialog.dismiss();

                        // With no connection only a toast is shown, and the user stays logged in
                        // on this screen.
                        if (!NetworkInfo.isConnected(activity)) {
                            ToastUtil.showToast(activity, "网络出现问题，请连接后再试~");
                        } else {
                            LoadingDialog.showLoading(activity, "正在备份...", new DialogCancelListener());
                            // The completion callback switches to the UI thread with runOnUiThread
                            // before touching dialogs and managers. A finished backup hides the
                            // loading dialog but does not log out.
                            CalendarSyncManager.getInstance().sync(false, new SyncCallback() {
                                @Override
                                public void onComplete(final boolean updateAppCache) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                LoadingDialog.hideLoading(activity);

                                                Logger.debug(TAG, "-->更新时间戳");
                                                // The current time is stored as the last sync time
                                                // before the backup records are cleared.
                                                SyncManager.getInstance(activity).setLastSyncTime(Calendar.getInstance().getTimeInMillis());
                                                Logger.debug(TAG, "-->清除备份记录");
                                                SyncManager.getInstance(activity).clearBackupRecords();

                                                // Code -408 is reported and the calendar is told to
                                                // refresh only when the sync says the app cache
                                                // changed. Otherwise only the timestamp and the
                                                // records are updated.
                                                if(updateAppCache){
                                                    Logger.debug(TAG, "-->提示备份成功，发送通知：-408");
                                                    ErrorReporter.getInstance().report(-408, "");
                                                    Logger.debug(TAG, "-->通知日历：-408");
                                                    CalendarController.getInstance().notifyChanged(true);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onFailure(String msg) {
                                    // On failure the loading dialog is hidden and a retry toast is
                                    // shown. Nothing is cleared and the account stays logged in.
                                    LoadingDialog.hideLoading(activity);
                                    ToastUtil.showToast(activity, "备份失败，请稍后再试~");
                                }

                                @Override
                                public void onMessage(String msg) {
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancle() {
                        // Choosing to quit without a backup logs out straight away, leaving the
                        // unsynced data un-uploaded.
                        AccountHelper.logout(activity);
                        finishActivity();
                    }
                });
                confirmDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Opens login as a first-open login (true) that is not part of a logout (false).
     */
    public void showLogin(final AccountLogoutController.LoginResultListener listener) {
        openLoginPage(listener, true, false);
    }

    public void openLoginPage(final AccountLogoutController.LoginResultListener listener, boolean isFirstOpenLogin, final boolean isLogout) {
        // Any result code from LoginActivity counts as success and the returned data is ignored. A
        // cancel maps to onFailure, and a null listener turns both into no-ops.
        LoginActivity.enterActivity(activity, isFirstOpenLogin, new ActivityCallback() {
            @Override
            public void onResult(int resultCode, HashMap data) {
                if (listener != null)
                    listener.onSuccess();
            }

            @Override
            public void onCancel() {
                if (listener != null)
                    listener.onFailure();
            }
        }, isLogout);
    }

    /**
     * Receives the login outcome passed on by openLoginPage.
     */
    public interface LoginResultListener {
        void onSuccess();

        void onFailure();
    }

    public void finishActivity() {
        activity.finish();
    }

}
