/*
 * Tests the poop record screens against a local BackendServer stub. setUp resets the app through
 * CalendarScreenTest.setUpApp, starts the server, points HostConfig at it and signs a user in with
 * the server's token; tearDown stops the server and clears the host. Records are seeded either on
 * the server over HTTP, as another phone of the user would send them, or directly through the
 * activity's controller. The tests then poll with waitFor, because syncing and store writes finish
 * off the main thread. One test swaps in a JDK HttpServer that answers every call empty and counts
 * the controller's log lines.
 */
package com.velnenex.calendar.activity;

import static com.velnenex.calendar.activity.CalendarScreenTest.idle;
import static com.velnenex.calendar.activity.CalendarScreenTest.setUpApp;
import static com.velnenex.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.calendar.R;
import com.velnenex.calendar.dialog.TimePickerDialog;
import com.velnenex.calendar.model.ChouchouModel;
import com.velnenex.calendar.response.ChouchouEvent;
import com.velnenex.framework.http.api.HostConfig;
import com.velnenex.framework.ui.views.LinearListView;
import com.velnenex.framework.ui.widgets.dialog.ConfirmDialog;
import com.velnenex.sdk.core.Logger;
import com.velnenex.stubs.server.BackendServer;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

import com.google.gson.JsonObject;

/** The poop record screen with its sync, all records and the poop analysis. */
@RunWith(RobolectricTestRunner.class)
public class ChouchouScreenTest {

    /**
     * The same phone creates the user and, in onServer, reads that user's records back from the
     * stub.
     */
    private static final String PHONE = "13800000028";
    private BackendServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        Context app = setUpApp();
        server = BackendServer.start();
        HostConfig.setServer(server.baseUrl());
        int uid = server.addUser(PHONE, "secret1", "mama");
        token = server.tokenFor(uid);
        UserPrefs.getInstance(app).saveUser(uid, token);
    }

    @After
    public void tearDown() {
        server.stop();
        HostConfig.setServer(null);
    }

    /** A record kept on the server, as another phone of the user would have sent it. */
    private void serverRecord(long datetime, int color, int shape) throws Exception {
        // Posts one record as a JSON array, with the user's token in the Authorization header, so
        // the sync started by the screen has a server record to pull. datetime is in seconds, and
        // is_delete 0 marks the record as live.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/v2/baby_shit").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "XDS " + token);
        c.setRequestProperty("Content-Type", "application/json");
        String body = "[{\"datetime\":" + datetime + ",\"color\":" + color + ",\"shape\":" + shape + ",\"is_delete\":0}]";
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Asserting 200 makes a rejected seed fail here instead of later as a missing list entry.
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Performs a linear search of the server's records by datetime. It returns null when none
     * matches, which the deletion wait treats as not yet sent.
     */
    private JsonObject onServer(long datetime) {
        for (JsonObject o : server.poopRecords(PHONE)) {
            if (o.get("datetime").getAsLong() == datetime) {
                return o;
            }
        }
        return null;
    }

    private static void choose(ChouchouActivity a, int grid, int position) {
        RecyclerView list = (RecyclerView) a.findViewById(grid);
        // The idle lets the RecyclerView lay out its items first. findViewHolderForAdapterPosition
        // returns null for an item that is not laid out, and the click would then throw.
        idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Returns today at the given hour and minute, in seconds since the epoch, which is the unit of
     * record datetimes. Seconds and milliseconds are zeroed, so todayAt(0, 1) is exactly 60 more
     * than todayAt(0, 0) whenever it is called.
     */
    private static long todayAt(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void recordPoopAndSync() throws Exception {
        // The seed is 86400 seconds before midnight today, so it falls on yesterday and cannot
        // clash with the record saved later today.
        final long fromServer = todayAt(0, 0) - 86400;
        serverRecord(fromServer, 7, 3);

        final ChouchouActivity a = Robolectric.buildActivity(ChouchouActivity.class).setup().get();
        final LinearListView list = (LinearListView) a.findViewById(R.id.lv);
        // the sync started on opening pulls the server's record down and the list shows it
        waitFor("server record listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, a.findViewById(R.id.layout_view_chouchou_nodata).getVisibility());

        // The record button is enabled only after both a colour and a shape are chosen.
        assertFalse(a.findViewById(R.id.btn_record).isEnabled());
        choose(a, R.id.grid_color, 1);
        choose(a, R.id.grid_shape, 2);
        assertTrue(a.findViewById(R.id.btn_record).isEnabled());

        a.findViewById(R.id.rl_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.getPicker().setCurrentHour(0);
        picker.getPicker().setCurrentMinute(1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("00:01", ((TextView) a.findViewById(R.id.tv_time)).getText().toString());
        // The picker's 00:01 becomes the saved datetime, the same value todayAt(0, 1) computes.
        final long saved = todayAt(0, 1);

        a.findViewById(R.id.btn_record).performClick();
        assertEquals(a.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        // The toast appears right away, but the store write is waited for.
        waitFor("record stored", () -> a.mController.hasRecord(saved));
        assertEquals(2, list.getAdapter().getCount());
        // colour 2 of the screen is protocol code 7, shape 3 is 3
        ChouchouModel top = a.mController.getAllRecords().get(0);
        assertEquals(saved, top.getDatetime());
        assertEquals(7, top.getColor());
        assertEquals(3, top.getShape());
        // form cleared after saving
        assertFalse(a.findViewById(R.id.btn_record).isEnabled());

        // the same minute again: asked to override
        choose(a, R.id.grid_color, 0);
        choose(a, R.id.grid_shape, 0);
        a.findViewById(R.id.rl_time).performClick();
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.getPicker().setCurrentHour(0);
        picker.getPicker().setCurrentMinute(1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        a.findViewById(R.id.btn_record).performClick();
        // Saving a second record at an existing minute opens a ConfirmDialog. Its message is the
        // override text formatted with the hour and the minute as two-digit strings.
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(String.format(a.getString(R.string.chouchou_record_override), "00", "01"),
                confirm.getMessageView().getText().toString());
        CalendarScreenTest.press(confirm, a.getString(R.string.override));
        // Position 0 of the colour grid stores code 2. The count stays at 2, so an override
        // replaces the record rather than adding one.
        waitFor("record overridden", () -> a.mController.getAllRecords().get(0).getColor() == 2);
        assertEquals(2, list.getAdapter().getCount());

        // delete the overridden one: gone from the list, and the deletion and the pending record reach the server
        ((LinearLayout) list.getChildAt(0)).findViewById(R.id.tv_chouchou_delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(a.mController.hasRecord(saved));
        waitFor("deletion sent", () -> onServer(saved) != null && onServer(saved).get("is_delete").getAsInt() == 1);
    }

    /**
     * A bus subscriber that counts reload events. The class and onEvent are public because
     * EventBus finds onEvent methods by reflection. The counter is volatile because waitFor reads
     * it on the test thread while events may be delivered on another thread.
     */
    public static class ReloadCollector {
        volatile int reloads;

        public void onEvent(ChouchouEvent event) {
            if (event.action == ChouchouEvent.ACTION_RELOAD) {
                reloads++;
            }
        }
    }

    /**
     * Counts the lines captured by ShadowLog under the ChouchouController tag whose message starts
     * with the given text.
     */
    private static int logged(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ChouchouController")) {
            if (item.msg.startsWith(text)) {
                count++;
            }
        }
        return count;
    }

    /** A server that answers every sync call with 200 and no body: each call is reported, none crashes. */
    @Test
    public void emptyRepliesAreReportedAndTheSyncGoesOn() throws Exception {
        // Port 0 picks a free port. A length of -1 in sendResponseHeaders sends 200 with no body.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", ex -> {
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        empty.start();
        ReloadCollector collector = new ReloadCollector();
        EventBus.getDefault().register(collector);
        try {
            final ChouchouActivity a = Robolectric.buildActivity(ChouchouActivity.class).setup().get();
            // The first sync still goes to the stub server and ends with one reload, before the
            // empty server is swapped in.
            waitFor("first sync done", () -> collector.reloads == 1);
            ChouchouModel kept = new ChouchouModel();
            kept.setColor(2);
            kept.setShape(1);
            kept.setDatetime(todayAt(0, 5));
            // A live record and a deleted one are queued, so the forced sync has both an upload
            // and a delete call to make.
            a.mController.saveRecord(kept, false);
            ChouchouModel gone = new ChouchouModel();
            gone.setColor(2);
            gone.setShape(1);
            gone.setDatetime(todayAt(0, 1));
            gone.setIs_delete(1);
            a.mController.markDeleted(gone);
            waitFor("records stored", () -> a.mController.hasRecord(kept.getDatetime()));

            // the app turns its log off in this build; the failures are read from it
            Logger.setEnabled(true);
            // The host is switched only after the records are stored, so only the forced sync
            // below meets the empty answers.
            HostConfig.setServer("http://127.0.0.1:" + empty.getAddress().getPort());
            a.mController.syncRecords(true);
            // the fetch and the upload report under the same text
            waitFor("fetch and upload reported", () -> logged("Upload chouchou error1") == 2);
            // One more reload and one delete report, after the two upload-text reports, show that
            // the sync goes on past each empty reply.
            waitFor("upload answered", () -> collector.reloads == 2);
            waitFor("delete reported", () -> logged("Delete chouchou error1") == 1);
        } finally {
            // The finally block unregisters the collector, turns the log back off and stops the
            // server without delay, whether or not the waits succeed.
            EventBus.getDefault().unregister(collector);
            Logger.setEnabled(false);
            empty.stop(0);
        }
    }

    @Test
    public void allRecordsAndAnalysis() throws Exception {
        // Before any record exists, the list is GONE and the empty tip is shown.
        ChouchouAllRecordActivity empty = Robolectric.buildActivity(ChouchouAllRecordActivity.class).setup().get();
        assertEquals(View.GONE, empty.findViewById(R.id.lv).getVisibility());
        assertTrue(CalendarScreenTest.textShown(empty, empty.getString(R.string.empty_chouchou_tip)));

        final ChouchouActivity a = Robolectric.buildActivity(ChouchouActivity.class).setup().get();
        final long today = todayAt(0, 0);
        // Three records: one yesterday, one at midnight today and one 60 seconds later. That makes
        // two days, with two records on today.
        for (long t : new long[]{today - 86400, today, today + 60}) {
            ChouchouModel m = new ChouchouModel();
            m.setColor(2);
            m.setShape(1);
            m.setDatetime(t);
            a.mController.saveRecord(m, false);
        }
        waitFor("records stored", () -> a.mController.getAllRecords().size() == 3);

        ChouchouAllRecordActivity all = Robolectric.buildActivity(ChouchouAllRecordActivity.class).setup().get();
        LinearListView days = (LinearListView) all.findViewById(R.id.lv);
        assertEquals(View.VISIBLE, days.getVisibility());
        assertEquals(2, days.getAdapter().getCount());
        // The first row is today's, with two records, so the rows run newest first.
        assertTrue(((TextView) days.getChildAt(0)).getText().toString().endsWith("臭臭2次"));

        ChouchouAnalysisActivity analysis = Robolectric.buildActivity(ChouchouAnalysisActivity.class).setup().get();
        assertEquals("今日臭臭2次", ((TextView) analysis.findViewById(R.id.tv_chouchou_summary)).getText().toString());
        assertEquals("累计记录3次", ((TextView) analysis.findViewById(R.id.tv_chouchou_total)).getText().toString());
        LinearLayout chart = (LinearLayout) analysis.findViewById(R.id.ll_chouchou_chart);
        List<String> labels = analysis.mController.getXLabels();
        // The chart needs at least two children, and its last one, today, ends with the count 2.
        assertTrue(chart.getChildCount() >= 2);
        assertTrue(((TextView) chart.getChildAt(chart.getChildCount() - 1)).getText().toString().endsWith("2次"));
        assertTrue(labels.size() > 2);
    }
}
