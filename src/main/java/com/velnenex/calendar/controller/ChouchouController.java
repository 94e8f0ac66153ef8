/*
 * Serves chouchou records: fixed picker option lists, local saves and deletes through a lazily
 * obtained ChouchouManager, and server sync. Local writes pass a last updateRecord argument of 0
 * on save, 2 on markDeleted, and 1 after the server accepts a download, upload or delete. Sync
 * runs as background network tasks that post ChouchouEvent objects on the default EventBus. The
 * first downloaded page and each accepted upload store the BBSHIT-Timestamp response header under
 * the bbshit-timestamp key, and later uploads send that value back. When no network is available,
 * network work is skipped without notice.
 */
package com.velnenex.calendar.controller;

import com.alibaba.fastjson.JSON;
import com.velnenex.calendar.R;
import com.velnenex.calendar.app.AppInjector;
import com.velnenex.calendar.mananger.ChouchouManager;
import com.velnenex.calendar.model.ChouchouModel;
import com.velnenex.calendar.model.ChouchouRecordModel;
import com.velnenex.calendar.model.ChouchouSelectionModel;
import com.velnenex.calendar.response.ChouchouEvent;
import com.velnenex.calendar.response.TypedResponse;
import com.velnenex.framework.http.LgDataWrapper;
import com.velnenex.framework.storage.StorageHelper;
import com.velnenex.period.base.controller.SyController;
import com.velnenex.sdk.common.http.HttpClient;
import com.velnenex.sdk.common.http.HttpResult;
import com.velnenex.sdk.core.Logger;
import com.velnenex.sdk.core.NetworkInfo;
import com.velnenex.sdk.core.StringUtil;
import com.velnenex.sdk.wrapper.task.NetworkRunnable;

import dagger.Lazy;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

public class ChouchouController extends SyController {
    public static final String TAG = "ChouchouController";
    public static final int PAGE_FIRST = 1;

    @Inject
    Lazy<ChouchouManager> mChouchouManager;

    @Inject
    public ChouchouController() {
        super();
    }

    /**
     * Twelve color options, all using R.drawable.trans, so only the labels tell them apart. A new
     * list is built on every call.
     */
    public List<ChouchouSelectionModel> getSelectionColors() {
        List<ChouchouSelectionModel> list = new ArrayList<ChouchouSelectionModel>();
        list.add(new ChouchouSelectionModel(R.drawable.trans, "黄色"));
        list.add(new ChouchouSelectionModel(R.drawable.trans, "黄绿色"));
        list.add(new ChouchouSelectionModel(R.drawable.trans, "墨绿色"));
        list.add(new ChouchouSelectionModel(R.drawable.trans, "绿褐色"));
        list.add(new ChouchouSelectionModel(R.drawable.trans, "淡黄色"));
        list.add(new ChouchouSelectionModel(R.drawable.trans, "暗褐色"));
        list.add(new ChouchouSelectionModel(R.drawable.trans, "黑色"));
        list.add(new ChouchouSelectionModel(R.drawable.trans, "绿色"));
        list.add(new ChouchouSelectionModel(R.drawable.trans, "灰白色"));
        list.add(new ChouchouSelectionModel(R.drawable.trans, "暗红色"));
        list.add(new ChouchouSelectionModel(R.drawable.trans, "红色"));
        list.add(new ChouchouSelectionModel(R.drawable.trans, "粉红色"));

        return list;
    }

    /**
     * Fifteen texture options, each with its own selector drawable and label, built fresh on each
     * call.
     */
    public List<ChouchouSelectionModel> getSelectionTextures() {
        List<ChouchouSelectionModel> list = new ArrayList<ChouchouSelectionModel>();
        list.add(new ChouchouSelectionModel(R.drawable.selector_bianbian_hu, "糊状"));
        list.add(new ChouchouSelectionModel(R.drawable.selector_bianbian_ganchou, "干稠"));
        list.add(new ChouchouSelectionModel(R.drawable.selector_bianbian_gao, "膏状"));
        list.add(new ChouchouSelectionModel(R.drawable.selector_bianbian_fen, "粉状"));
        list.add(new ChouchouSelectionModel(R.drawable.selector_bianbian_naiban, "奶瓣"));
        list.add(new ChouchouSelectionModel(R.drawable.selector_bianbian_shuifen, "稀水样"));
        list.add(new ChouchouSelectionModel(R.drawable.selector_bianbian_paomo, "泡沫状"));
        list.add(new ChouchouSelectionModel(R.drawable.selector_bianbian_liti, "泥土状"));
        list.add(new ChouchouSelectionModel(R.drawable.selector_bianbian_yang, "颗粒状"));
        list.add(new ChouchouSelectionModel(R.drawable.selector_bianbian_boyou, "柏油状"));
        list.add(new ChouchouSelectionModel(R.drawable.selector_bianbian_guojiang,"果酱样"));
        list.add(new ChouchouSelectionModel(R.drawable.selector_bianbian_doufu, "豆腐渣"));
        list.add(new ChouchouSelectionModel(R.drawable.selector_bianbian_danhua, "蛋花汤样"));
        list.add(new ChouchouSelectionModel(R.drawable.selector_bianbian_biti, "鼻涕样黏液"));
        list.add(new ChouchouSelectionModel(R.drawable.selector_bianbian_liqing, "黏稠像沥青"));
        return list;
    }

    public void saveRecord(final ChouchouModel model, boolean isWipe) {
        // The local write runs as a submitted task, while the event below is posted right away, so
        // listeners can receive it before the write completes.
        submitLocalTask("save-chouchou-record", new Runnable() {
            @Override
            public void run() {
                mChouchouManager.get().updateRecord(model.getDatetime(), model.getColor(), model.getShape(), model.getIs_delete(), 0);
            }
        });

        // isWipe selects CODE_UPLOAD, otherwise CODE_UPDATE; both events carry the same model.
        if(isWipe) {
            EventBus.getDefault().post(new ChouchouEvent(TypedResponse.CODE_UPLOAD, model));
        } else {
            EventBus.getDefault().post(new ChouchouEvent(TypedResponse.CODE_UPDATE, model));
        }
    }

    /**
     * Remove target record from source list and return source list.
     */
    public List<ChouchouModel> removeRecord(long datetime, List<ChouchouModel> records) {
        // Only the first record with a matching datetime is removed, and the passed list itself is
        // changed; datetimes [10, 20, 20] with 20 become [10, 20]. No match leaves the list as it
        // is, and a null list throws.
        for(int i=0; i<records.size(); i++) {
            if(records.get(i).getDatetime() == datetime) {
                records.remove(i);
                break;
            }
        }

        return records;
    }

    /**
     * Replace target record in source list and return source list.
     */
    public List<ChouchouModel> replaceRecord(ChouchouModel model, List<ChouchouModel> records) {
        // With a null model or list nothing changes and records is returned as given, possibly
        // null. Otherwise the first match is swapped in at the same index, so order is kept.
        if(model != null && records != null) {
            long datetime = model.getDatetime();
            for(int i=0; i<records.size(); i++) {
                if(records.get(i).getDatetime() == datetime) {
                    records.remove(i);
                    records.add(i, model);
                    break;
                }
            }
        }

        return records;
    }

    public List<ChouchouRecordModel> getRecordModels() {
        // Converts the result of the manager's getRecords(true).
        return mChouchouManager.get().toRecordModels(mChouchouManager.get().getRecords(true));
    }

    public List<ChouchouModel> getRecordsOn(Calendar time) {
        return mChouchouManager.get().getRecordsOn(time);
    }

    public List<ChouchouModel> getAllRecords() {
        return mChouchouManager.get().getAllRecords();
    }

    public ChouchouModel getLatestRecord() {
        return mChouchouManager.get().getLatestRecord();
    }

    public int getCountOn(Calendar calendar) {
        return mChouchouManager.get().getRecordsOn(calendar).size();
    }

    public void markDeleted(ChouchouModel model) {
        // Runs on the calling thread, unlike saveRecord. It keeps the model's own is_delete value
        // and sets the last argument to 2.
        mChouchouManager.get().updateRecord(model.getDatetime(), model.getColor(), model.getShape(), model.getIs_delete(), 2);
    }

    public void syncRecords(boolean firstload) {
        // The first page request is only submitted here; the pending upload and the deletes below
        // start without waiting for it.
        if(firstload) {
            requestRecords(PAGE_FIRST);
        }

        List<ChouchouModel> records = mChouchouManager.get().getPendingRecords();
        // An empty pending list makes uploadRecords return at once.
        uploadRecords(records);

        records = mChouchouManager.get().getDeletedRecords();
        // Each deleted record gets its own network task.
        for(ChouchouModel model : records) {
            deleteRemote(model);
        }
    }

    public boolean hasRecord(long datetime) {
        return mChouchouManager.get().hasRecord(datetime);
    }

    public void requestRecords(final int page) {
        // Without a network nothing is submitted and no event follows.
        if (NetworkInfo.isNetworkAvailable(AppInjector.getContext())) {
            submitNetworkTask("request-chouchou-record", new NetworkRunnable() {
                @Override
                public void run() {
                    HttpResult result = mChouchouManager.get().fetchRecords(page);
                    // A failed HttpResult ends the chain with no log and no event.
                    if(result.isSuccess()) {
                        if (result.getResult() != null && ((LgDataWrapper) result.getResult()).code == 0) {
                            try {
                                // Any exception from parsing, local updates or the next-page
                                // submit is printed and ends the paging chain with no reload
                                // event.
                                List<ChouchouModel> list = JSON.parseArray(((LgDataWrapper) result.getResult()).getData().toString(), ChouchouModel.class);
                                // Paging continues while pages return data. If pages 1 and 2 hold
                                // records and page 3 is empty, three requests run and
                                // ACTION_RELOAD is posted only after page 3.
                                if (list.size() > 0) {
                                    for (ChouchouModel model : list) {
                                        // Server copies are written with last argument 1, taking
                                        // is_delete from the server data.
                                        mChouchouManager.get().updateRecord(model.getDatetime(), model.getColor(), model.getShape(), model.getIs_delete(), 1);
                                    }

                                    // save timestamp to storage
                                    if(page == PAGE_FIRST && result.getEntry() != null && result.getEntry().responseHeaders != null) {
                                        String timestamp = result.getEntry().responseHeaders.get("BBSHIT-Timestamp");
                                        if(!StringUtil.isEmpty(timestamp))
                                            StorageHelper.put("bbshit-timestamp", timestamp);
                                    }

                                    // load the next page
                                    requestRecords(page + 1);
                                } else {
                                    Logger.warn(TAG, "所有臭臭数据已加载");
                                    EventBus.getDefault().post(new ChouchouEvent(ChouchouEvent.ACTION_RELOAD));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Logger.error(TAG, "Upload chouchou error1: " + (result.getResult() != null ? ((LgDataWrapper) result.getResult()).getMessage() : null));
                        }
                    }
                }
            });
        }
    }

    public void uploadRecords(final List<ChouchouModel> records) {
        // An empty list returns before the network check, so no reload event is posted. A null
        // list throws.
        if(records.size() == 0) {
            return;
        }

        if (NetworkInfo.isNetworkAvailable(AppInjector.getContext())) {
            submitNetworkTask("post-chouchou-record", new NetworkRunnable() {
                @Override
                public void run() {
                    // A new HttpClient is made per upload, and the stored timestamp is sent along
                    // with the records.
                    HttpClient httpClient = new HttpClient();
                    HttpResult result = mChouchouManager.get().uploadRecords(httpClient, records, StorageHelper.get("bbshit-timestamp"));
                    if(result.isSuccess()) {
                        if(result.getResult() != null && ((LgDataWrapper) result.getResult()).code == 0) {
                            // Each model in the submitted list is rewritten locally with last
                            // argument 1.
                            for (ChouchouModel model : records) {
                                mChouchouManager.get().updateRecord(model.getDatetime(), model.getColor(), model.getShape(), model.getIs_delete(), 1);
                            }
                            // Replaces the stored timestamp with this response's header, when it
                            // carries one.
                            if(result.getEntry() != null && result.getEntry().responseHeaders != null) {
                                String timestamp = result.getEntry().responseHeaders.get("BBSHIT-Timestamp");
                                if(!StringUtil.isEmpty(timestamp))
                                    StorageHelper.put("bbshit-timestamp", timestamp);
                            }
                        } else {
                            Logger.error(TAG, "Upload chouchou error1: " + (result.getResult() != null ? ((LgDataWrapper) result.getResult()).getMessage() : null));
                        }
                    }

                    // Posted after every upload task that runs, whether or not the server accepted
                    // the records.
                    EventBus.getDefault().post(new ChouchouEvent(ChouchouEvent.ACTION_RELOAD));
                }
            });
        }
    }

    public void deleteRemote(final ChouchouModel model) {
        if (NetworkInfo.isNetworkAvailable(AppInjector.getContext())) {
            // A separate ChouchouManager built with the argument 1 performs the server delete,
            // while the local update below goes through the injected manager.
            final ChouchouManager manager = new ChouchouManager(AppInjector.getContext(), 1);

            submitNetworkTask("request-chouchou-record", new NetworkRunnable() {
                @Override
                public void run() {
                    HttpResult result = manager.deleteOnServer(getHttpHelper(), model.getDatetime());
                    if(result.isSuccess()) {
                        if (result.getResult() != null && ((LgDataWrapper) result.getResult()).code == 0) {
                            Logger.info(TAG, "Delete chouchou record successfully.");
                            // Only after the server confirms is the local record stored with
                            // is_delete 1 and last argument 1; on any failure it is left
                            // untouched.
                            mChouchouManager.get().updateRecord(model.getDatetime(), model.getColor(), model.getShape(), 1, 1);
                        } else {
                            Logger.error(TAG, "Delete chouchou error1: " + (result.getResult() != null ? ((LgDataWrapper) result.getResult()).getMessage() : null));
                        }
                    }
                }
            });
        }
    }
}
