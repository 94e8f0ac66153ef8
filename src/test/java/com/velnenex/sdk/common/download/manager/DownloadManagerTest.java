/*
 * Runs ReminderNotifier downloads against a BackendServer that serves generated files, and
 * compares the saved bytes with a plain OkHttp fetch of the same URL. A new server starts before
 * each test and stops after it, and files land in a dl folder under the app's files dir. Thread
 * records kept by ReminderAlarmManager link the cases: a finished download leaves none, and a
 * record saved by hand makes the next download resume from its block. Recorder turns the listener
 * callbacks into a latch that the test thread waits on.
 */
package com.velnenex.sdk.common.download.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velnenex.sdk.common.download.entities.ThreadInfo;
import com.velnenex.sdk.common.download.listener.DownloadListener;
import com.velnenex.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The sdk download manager against the stand-in's file hosting. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * Size in bytes of the generated files in the first two cases. The resume case uses SIZE - 1
     * as the inclusive end of its range.
     */
    private static final int SIZE = 300000;
    private BackendServer server;
    private Context context;
    private File dir;

    @Before
    public void setUp() {
        server = BackendServer.start();
        context = RuntimeEnvironment.getApplication();
        dir = new File(context.getFilesDir(), "dl");
        dir.mkdirs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private byte[] serverBytes(String url) throws Exception {
        // Fetches the expected bytes with a separate client, outside the download code under test.
        Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        try {
            return r.body().bytes();
        } finally {
            r.close();
        }
    }

    private static byte[] read(File f) throws Exception {
        RandomAccessFile raf = new RandomAccessFile(f, "r");
        try {
            byte[] b = new byte[(int) raf.length()];
            raf.readFully(b);
            return b;
        } finally {
            raf.close();
        }
    }

    /** Handles this process holds open on the file. */
    private static int openHandles(File f) throws Exception {
        int n = 0;
        // Counts the entries of /proc/self/fd whose link resolves to the same canonical path, so a
        // handle a download left open shows as a count above zero.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalPath().equals(f.getCanonicalPath())) {
                n++;
            }
        }
        return n;
    }

    private static class Recorder implements DownloadListener {
        /**
         * The latch is counted down on success and on failure alike, so await returns however the
         * download ends. The list is synchronized and the fields are volatile because callbacks
         * come from download threads while the test thread reads them.
         */
        final CountDownLatch done = new CountDownLatch(1);
        final List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());
        volatile String started;
        volatile File file;
        volatile String failure;

        @Override
        public void onStart(String fileName, String url) {
            started = fileName;
        }

        @Override
        public void onProgress(int percent) {
            progress.add(percent);
        }

        @Override
        public void onSuccess(File f) {
            file = f;
            done.countDown();
        }

        @Override
        public void onFail(String message) {
            failure = message;
            done.countDown();
        }
    }

    @Test
    public void downloadsInRangesResumesAndDownloadsSync() throws Exception {
        ReminderNotifier dl = ReminderNotifier.getInstance(context);
        ReminderAlarmManager db = ReminderAlarmManager.getInstance(context);

        // fresh download: length from the HEAD, then a ranged GET (no full GET); progress to the end
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        // The interceptor logs each request as its method, plus range when a RANGE header is
        // present. OkHttp matches header names case-insensitively, so any Range header counts.
        dl.setHttpClient(new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                calls.add(chain.request().method() + (chain.request().header("RANGE") == null ? "" : " range"));
                return chain.proceed(chain.request());
            }
        }).build());
        String url = server.baseUrl() + "/files/whole.bin?size=" + SIZE;
        Recorder r = new Recorder();
        // Worked example: for 300000 bytes the expected calls are one HEAD for the length and one
        // ranged GET, with no unranged GET, plus at least five progress reports.
        dl.downloadFile(url, null, dir.getPath(), "whole.bin", true, r);
        assertTrue(r.done.await(20, TimeUnit.SECONDS));
        assertNull(r.failure);
        assertEquals("whole.bin", r.started);
        assertArrayEquals(serverBytes(url), read(r.file));
        assertTrue(r.progress.toString(), r.progress.size() >= 5);
        // A completed download leaves no thread record for its URL.
        assertTrue(db.getThreads(url).isEmpty());
        assertEquals(Arrays.asList("HEAD", "GET range"), calls);
        assertEquals(0, openHandles(r.file));

        // an interrupted download resumes from its stored block: the bytes before it are not fetched again
        String url2 = server.baseUrl() + "/files/part.bin?size=" + SIZE;
        File partial = new File(dir, "part.bin");
        FileOutputStream out = new FileOutputStream(partial);
        out.write(new byte[1000]);
        out.close();
        // The record claims bytes 1000 to SIZE - 1, inclusive, as the one open block. That leaves
        // 299000 bytes to fetch and counts the 1000 zero bytes on disk as done.
        db.saveThread(new ThreadInfo(partial, url2, url2, 1000, SIZE - 1, "block-1", null));
        Recorder r2 = new Recorder();
        dl.downloadFile(url2, null, dir.getPath(), "part.bin", false, r2);
        assertTrue(r2.done.await(20, TimeUnit.SECONDS));
        assertNull(r2.failure);
        byte[] expected = serverBytes(url2);
        byte[] got = read(partial);
        assertEquals(SIZE, got.length);
        assertEquals(0, openHandles(partial));
        // The first 1000 bytes are still the zeros written above and the rest match the server, so
        // only the open block was fetched and written at offset 1000.
        assertArrayEquals(new byte[1000], Arrays.copyOfRange(got, 0, 1000));
        assertArrayEquals(Arrays.copyOfRange(expected, 1000, SIZE), Arrays.copyOfRange(got, 1000, SIZE));

        // downloadSync: length from the HEAD, then 512 KiB ranges (an exact multiple of the block: no
        // empty last range)
        String url3 = server.baseUrl() + "/files/sync.bin?size=" + (1024 * 1024);
        // Worked example: 1048576 bytes in 524288-byte ranges gives exactly two ranges, 0 to
        // 524287 and 524288 to 1048575, and the call returns the finished file.
        File synced = dl.downloadSync(url3, dir.getPath(), "sync.bin");
        assertNotNull(synced);
        assertArrayEquals(serverBytes(url3), read(synced));
    }
}
