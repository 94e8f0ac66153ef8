/*
 * Drives the account screens end to end against a local BackendServer started for each test. The
 * cases are: logging out from the data screen, backing up unsynced calendar records before logout,
 * merging records made while signed out, uploading and fetching the profile, and sending a fresh
 * login to identity setting or to the merge screen. Tests sign in through ShellTestSupport, act on
 * real activities built by Robolectric, and wait on background work with waitFor. Profile outcomes
 * arrive as UserDataResult events on EventBus; the test instance receives and queues them, and
 * nextResult hands them out oldest first.
 */
package com.velnenex.menstrualcycle;

import static com.velnenex.menstrualcycle.ShellTestSupport.app;
import static com.velnenex.menstrualcycle.ShellTestSupport.clickText;
import static com.velnenex.menstrualcycle.ShellTestSupport.signIn;
import static com.velnenex.menstrualcycle.ShellTestSupport.startServer;
import static com.velnenex.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.meiyou.framework.summer.ProtocolInterpreter;
import com.velnenex.account.http.manager.AccountHttpManager;
import com.velnenex.account.http.manager.AccountManager;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.controller.RecordController;
import com.velnenex.calendar.dialog.CalendarDateDialog;
import com.velnenex.calendar.model.CalendarRecordModel;
import com.velnenex.calendar.sync.SyncManager;
import com.velnenex.framework.ui.widgets.dialog.ConfirmDialog;
import com.velnenex.framework.ui.widgets.dialog.LoadingDialog;
import com.velnenex.menstrualcycle.data.UserInfoCache;
import com.velnenex.menstrualcycle.protocol.CalendarRouterMainStub;
import com.velnenex.menstrualcycle.ui.HomeActivity;
import com.velnenex.menstrualcycle.ui.identity.IdentitySettingActivity;
import com.velnenex.menstrualcycle.ui.setting.DataActivity;
import com.velnenex.menstrualcycle.ui.setting.UserDataController;
import com.velnenex.menstrualcycle.ui.setting.UserDataResult;
import com.velnenex.stubs.server.BackendServer;
import com.velnenex.ui.activity.user.SynchroNewActivity;
import com.velnenex.ui.activity.user.controller.NicknameController;
import com.velnenex.ui.activity.user.controller.UserSyncManager;
import com.velnenex.ui.activity.user.login.event.LoginEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

/** Log out, the profile on /me, what follows a login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMcApplication.class)
public class AccountShellTest {
    /**
     * Started in setUp and stopped in tearDown; profileUploadFetchAndErrors also stops it partway
     * through so that the next request fails as a network error.
     */
    private BackendServer server;
    /**
     * Filled by onEvent and drained by nextResult; every access locks the list itself, so an add
     * and a remove never interleave.
     */
    private final List<UserDataResult> results = new ArrayList<UserDataResult>();

    /**
     * EventBus finds this method by its onEvent name once setUp registers the test instance, and
     * delivers each UserDataResult here.
     */
    public void onEvent(UserDataResult result) {
        synchronized (results) {
            results.add(result);
        }
    }

    @Before
    public void setUp() {
        server = startServer();
        // Registration comes before any action that posts a result; a result posted while nothing
        // is registered never reaches the queue, and nextResult would wait for it in vain.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /**
     * Waits through waitFor until something is queued, then removes and returns the oldest entry.
     * A leftover result from one step would be returned by the next call, so each action that
     * posts must be matched by exactly one nextResult.
     */
    private UserDataResult nextResult() throws Exception {
        waitFor("profile result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (results) {
                    return !results.isEmpty();
                }
            }
        });
        synchronized (results) {
            return results.remove(0);
        }
    }

    /**
     * Pops the next activity intent the application started; each call consumes one, so a polling
     * loop sees each started screen only once.
     */
    private static Intent nextStarted() {
        return shadowOf((Application) app()).getNextStartedActivity();
    }

    @Test
    public void logoutFromAccountData() throws Exception {
        signIn(server, "13800000011", "阿花");
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners are live before the click.
        DataActivity data = Robolectric.buildActivity(DataActivity.class).setup().get();
        data.findViewById(R.id.data_logout).performClick();
        // The logout click opens the ConfirmDialog at once; with no unsynced records it shows the
        // plain logout confirmation asserted here.
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("您确认退出当前账号？", dialog.getMessageView().getText().toString());
        // Confirming finishes the data screen immediately, while the start of home is only polled
        // for afterwards.
        clickText(dialog.getWindow().getDecorView(), "退出账号");
        assertTrue(data.isFinishing());
        waitFor("home after logout", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = nextStarted();
                return next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
        assertFalse(NicknameController.getInstance().isLoggedIn());
    }

    @Test
    public void logoutOffersBackupOfUnsyncedRecords() throws Exception {
        signIn(server, "13800000016", "阿青");
        // Setting a mood on today's record makes SyncManager report unsynced data, which turns the
        // logout dialog into the backup prompt checked below.
        CalendarRecordModel record = CalendarController.getInstance().getRecordController().getRecord(Calendar.getInstance());
        record.setmMood(1);
        CalendarController.getInstance().getRecordController().updateRecord(record);
        assertFalse(SyncManager.getInstance(app()).getUnsyncedData().isEmpty());

        DataActivity data = Robolectric.buildActivity(DataActivity.class).setup().get();
        data.findViewById(R.id.data_logout).performClick();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("您还有数据未备份，是否需要现在备份", dialog.getMessageView().getText().toString());
        clickText(dialog.getWindow().getDecorView(), "马上备份");
        // the backup runs (calendar sync) while the user stays signed in
        assertFalse(dialog.isShowing());
        assertTrue(NicknameController.getInstance().isLoggedIn());
        assertFalse(data.isFinishing());
        // once backed up, the record stays on the phone and nothing waits any more
        waitFor("backup", () -> server.diaryRecords("13800000016").size() == 1 && !LoadingDialog.isShowing(data));
        assertFalse(CalendarController.getInstance().getRecordController().isRecordEmpty(Calendar.getInstance()));
        // An empty string, not null, is what getUnsyncedData is expected to return once everything
        // has been sent.
        assertEquals("", SyncManager.getInstance(app()).getUnsyncedData());
    }

    @Test
    public void failedBackupBeforeLogoutIsShown() throws Exception {
        int uid = signIn(server, "13800000019", "阿紫");
        CalendarRecordModel record = CalendarController.getInstance().getRecordController().getRecord(Calendar.getInstance());
        record.setmMood(1);
        CalendarController.getInstance().getRecordController().updateRecord(record);
        // the server refuses the backup (revoked token)
        UserPrefs.getInstance(app()).saveUser(uid, "revoked");

        DataActivity data = Robolectric.buildActivity(DataActivity.class).setup().get();
        data.findViewById(R.id.data_logout).performClick();
        // The same unsynced record yields the backup prompt as in the previous test, so the backup
        // button is pressed without checking the message.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "马上备份");
        // Both conditions are needed: the loading dialog must be gone and the failure toast must
        // be the latest; afterwards the user is still signed in and the record still counts as
        // unsynced.
        waitFor("backup failure shown", () -> !LoadingDialog.isShowing(data)
                && "备份失败，请稍后再试~".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(NicknameController.getInstance().isLoggedIn());
        assertFalse(SyncManager.getInstance(app()).getUnsyncedData().isEmpty());
    }

    @Test
    public void recordsMadeSignedOutAreMergedAfterLogin() throws Exception {
        // reload() runs before any edit so that the controller starts from the store used while
        // nobody is signed in.
        final RecordController records = CalendarController.getInstance().getRecordController();
        records.reload();
        // i = 0 and 1 shift today back by zero and one day, giving two separate signed-out records
        // (today and yesterday) to merge.
        for (int i = 0; i < 2; i++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_YEAR, -i);
            CalendarRecordModel record = records.getRecord(day);
            record.setmMood(1);
            records.updateRecord(record);
        }
        signIn(server, "13800000017", "小月");
        // The real profile fetched from the server is posted as a successful LoginEvent; that post
        // is what sends the app to the merge screen.
        JSONObject me = new JSONObject(AccountHttpManager.getData(AccountManager.getInstance().fetchUserInfo(app())));
        EventBus.getDefault().post(new LoginEvent(true, me));
        // A one-slot array lets the lambda keep the intent it matched, so the merge activity is
        // then built from that same intent.
        final Intent[] merge = {null};
        waitFor("records merge screen", () -> (merge[0] = nextStarted()) != null
                && SynchroNewActivity.class.getName().equals(merge[0].getComponent().getClassName()));
        Robolectric.buildActivity(SynchroNewActivity.class, merge[0]).setup().get()
                .findViewById(R.id.btn_synchro_ok).performClick();
        // Both merged records must reach the server and a last sync time must be stored before the
        // local count of 2 is checked.
        waitFor("merged records synced", () -> server.diaryRecords("13800000017").size() == 2
                && !SyncManager.getInstance(app()).getLastSyncTime().isEmpty());
        assertEquals(2, records.getAllRecords().size());
        // the account now tells it has records; a second account has not synced yet
        UserSyncManager.getInstance().syncData();
        waitFor("diary number", () -> UserPrefs.getInstance(app()).getDiaryNumber() == 2);
        signIn(server, "13800000018", "小星");
        assertEquals("", SyncManager.getInstance(app()).getLastSyncTime());
        // the merged records have left the signed-out store
        UserPrefs.getInstance(app()).saveUser(0, "");
        records.reload();
        assertTrue(records.getAllRecords().isEmpty());
    }

    @Test
    public void profileUploadFetchAndErrors() throws Exception {
        // A second account already holds the nickname used in the later upload, so that upload is
        // refused.
        server.addUser("13800000012", "secret1", "小美");
        signIn(server, "13800000013", "小丽");
        // The arguments are birthday, cycle length, period duration and nickname, all as strings;
        // the server stores the cycle as the integer 31.
        UserDataController.getInstance().postUserData("1990-05-01", "31", "6", "小丽");
        assertTrue(nextResult().success);
        assertTrue(UserInfoCache.getInstance(app()).isUploaded());
        assertEquals(31, server.user("13800000013").get("menstrual_cycle").getAsInt());

        // fetchUserData fills UserInfoCache in the background, so the cache is polled until both
        // cycle and birthday match what was uploaded.
        UserDataController.getInstance().fetchUserData();
        waitFor("profile fetched", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserInfoCache.getInstance(app()).getCycleDays() == 31
                        && "1990-05-01".equals(UserInfoCache.getInstance(app()).getBirthday());
            }
        });
        assertEquals(6, UserInfoCache.getInstance(app()).getPeriodDuration());

        // Same data but with the other account's nickname: the result fails, the uploaded flag is
        // cleared, and the main looper must be idled before the toast from showError can be read.
        UserDataController.getInstance().postUserData("1990-05-01", "31", "6", "小美");
        UserDataResult taken = nextResult();
        assertFalse(taken.success);
        assertFalse(UserInfoCache.getInstance(app()).isUploaded());
        taken.showError();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("您设置的昵称已被使用了", ShadowToast.getTextOfLatestToast());

        server.stop();
        // With the server stopped, the sync fails and shows the network-error toast rather than a
        // message from the server.
        UserDataController.getInstance().syncUserData();
        UserDataResult offline = nextResult();
        assertFalse(offline.success);
        offline.showError();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("网络异常，请重试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginWithoutRecordsOpensIdentitySetting() throws Exception {
        int uid = signIn(server, "13800000014", "小雨");
        // A hand-built payload with old_user_id and diary_number both 0 takes the branch for users
        // without records, which opens identity setting.
        JSONObject user = new JSONObject().put("id", uid).put("old_user_id", 0).put("diary_number", 0);
        EventBus.getDefault().post(new LoginEvent(true, user));
        waitFor("identity setting", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = nextStarted();
                return next != null && IdentitySettingActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
        // 怀孕模式: nothing is set while the due date is cancelled; a saved one sets it and opens home
        CalendarRouterMainStub calendar = ProtocolInterpreter.getDefault().create(CalendarRouterMainStub.class);
        IdentitySettingActivity setup = Robolectric.buildActivity(IdentitySettingActivity.class).setup().get();
        setup.findViewById(R.id.identity_pregnancy).performClick();
        // Cancelling the due-date dialog must leave the mode value at 0 and keep the setting
        // screen open.
        ShadowDialog.getLatestDialog().cancel();
        assertEquals(0, calendar.getIdentifyModelValue());
        assertFalse(setup.isFinishing());
        setup.findViewById(R.id.identity_pregnancy).performClick();
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_YEAR, 100);
        CalendarDateDialog picker = (CalendarDateDialog) ShadowDialog.getLatestDialog();
        // The picker is set 100 days ahead and confirmed; idling the main looper lets the save
        // finish. After that the mode is 1, the pregnancy manager reports pregnant and home is
        // started.
        picker.getPicker().updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, calendar.getIdentifyModelValue());
        assertTrue(CalendarController.getInstance().getPregnancyManager().isPregnant());
        assertTrue(setup.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginWithDiariesOpensSync() throws Exception {
        int uid = signIn(server, "13800000015", "小云");
        // Non-zero old_user_id and diary_number select the merge screen, and the zero cycle and
        // duration make the login post one profile result, which nextResult reads below.
        JSONObject user = new JSONObject().put("id", uid).put("old_user_id", 7).put("diary_number", 3)
                .put("cycle", 0).put("duration", 0).put("screen_name", "小云");
        EventBus.getDefault().post(new LoginEvent(true, user));
        waitFor("records merge screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = nextStarted();
                return next != null && SynchroNewActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
        // the server had no cycle: the local one is uploaded
        assertTrue(nextResult().success);
    }
}
