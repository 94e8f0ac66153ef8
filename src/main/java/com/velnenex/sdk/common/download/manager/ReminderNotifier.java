/*
 * Downloads a URL into a file, either asynchronously with resume from stored range records or
 * synchronously in fixed 512 KiB ranges. The async path runs downloadFile, then startDownload
 * sends a HEAD request (falling back to a plain GET on network failure or HTTP 405) to learn the
 * length, then downloadBlocks sends Range GETs whose bodies are written at their offsets, saved to
 * ReminderAlarmManager after each chunk and reported to the DownloadListener. A shared set of
 * in-flight URLs blocks duplicate starts and doubles as the stop signal: removing a URL through
 * notifyError, removeFromDownloading or clearDownload ends its read loops. Every request goes
 * through an OkHttp client that repeats unsuccessful responses.
 */
package com.velnenex.sdk.common.download.manager;

import android.content.Context;
import android.text.TextUtils;

import com.velnenex.sdk.common.download.listener.DownloadListener;
import com.velnenex.sdk.common.download.entities.TaskInfo;
import com.velnenex.sdk.common.download.entities.ThreadInfo;
import com.velnenex.sdk.core.FileUtils;
import com.velnenex.sdk.core.Logger;
import com.velnenex.sdk.core.HashUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * 下载 单例  分块下载
 */
public final class ReminderNotifier {
    private static final String TAG = "DLManager";
    private static volatile ReminderNotifier instance;
    /**
     * Static, built once inside getInstance; its keys are the task baseUrl, which downloadFile
     * sets to the download URL itself.
     */
    private static Set<String> downloadingUrls; // 正在下载url列表
    private Context context;
    private OkHttpClient httpClient;

    /**
     * Double-checked locking on the volatile field builds the instance once; the URL set is
     * created before the instance is published, and the Context of the first caller is the one
     * kept.
     */
    public static ReminderNotifier getInstance(Context context) {
        if (instance == null) {
            synchronized (ReminderNotifier.class) {
                if (instance == null) {
                    downloadingUrls = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
                    instance = new ReminderNotifier(context);
                }
            }
        }
        return instance;
    }

    private ReminderNotifier(Context context) {
        this.context = context;
        // The default client repeats any unsuccessful response up to three more times through
        // RetryInterceptor.
        this.httpClient = new OkHttpClient.Builder()
                .addInterceptor(new RetryInterceptor(3))
                .build();
    }

    /**
     * Passing null keeps the current client; a replacement is used as given, so it repeats failed
     * responses only if the caller added such an interceptor.
     */
    public void setHttpClient(OkHttpClient httpClient) {
        if (httpClient != null) {
            this.httpClient = httpClient;
        }
    }

    /**
     * 异步下载文件到文件夹 支持断点续传
     *
     * @param downloadUrl      下载url（同时作为下载key 存储数据库）
     * @param ip               下载ip
     * @param dir              文件夹路径
     * @param fileName         文件名称
     * @param isOverride       是否覆盖文件
     * @param downloadListener 下载回调
     */
    public void downloadFile(String downloadUrl, String ip, final String dir,
                             final String fileName, boolean isOverride, final DownloadListener downloadListener) {
        try {
            // A URL already in flight returns at once with no listener callback, so a second
            // caller for the same URL hears nothing.
            if (downloadingUrls.contains(downloadUrl)) {
                return;
            }
            downloadingUrls.add(downloadUrl);
            ReminderAlarmManager alarmManager = ReminderAlarmManager.getInstance(context);
            File saveFile = new File(dir, fileName);
            // Overriding deletes the file and every range record, so startDownload finds nothing
            // to resume and starts again at byte 0.
            if (isOverride && saveFile.exists()) {
                saveFile.delete();
                alarmManager.removeThreads(downloadUrl);
            }
            // The URL fills both the key and the request URL; the length stays 0 until
            // downloadBlocks reads the Content-Length header.
            TaskInfo downloadTask = new TaskInfo(saveFile, downloadUrl, downloadUrl, 0, 0);
            downloadTask.ip = ip;
            startDownload(downloadTask, downloadListener);
        } catch (Exception e) {
            downloadingUrls.remove(downloadUrl);
        }
    }

    /**
     * 1、自动构建 下载key（根据downloadUrl）
     * 2、默认文件名为下载key
     */
    public void downloadFile(final String downloadUrl, String ip, final String dir, boolean isOverride, final DownloadListener downloadListener) {
        // The file name comes from buildDownloadKey, so repeated calls for one URL reuse the same
        // file and the same records.
        downloadFile(downloadUrl, ip, dir, buildDownloadKey(downloadUrl), isOverride, downloadListener);
    }

    /**
     * 开始下载
     */
    private void startDownload(final TaskInfo downloadTask, final DownloadListener dlListener) {
        // 数据库操作对象
        final ReminderAlarmManager dbManager = ReminderAlarmManager.getInstance(context);
        // 获取数据库缓存 当前任务ThreadInfo
        final List<ThreadInfo> threadInfos = dbManager.getThreads(downloadTask.baseUrl);
        // Resume needs stored records and an existing file for the first record; otherwise
        // downloadBlocks clears the records and starts fresh.
        final boolean isResume = (threadInfos != null && !threadInfos.isEmpty() && threadInfos.get(0).dlLocalFile.exists());
        final String tmpUrl = downloadTask.getUrl();

        Request headRequest = new Request.Builder()
                .url(tmpUrl)
                .head()
                .build();
        httpClient.newCall(headRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure on HEAD is not reported; the download is tried again as a
                // plain GET.
                requestFileBody(downloadTask, dlListener, tmpUrl, threadInfos, isResume);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 405 means HEAD is not allowed, so a GET is sent instead; by then
                // RetryInterceptor has already repeated the HEAD up to three times.
                if (response.code() == 405) {
                    requestFileBody(downloadTask, dlListener, tmpUrl, threadInfos, isResume);
                } else {
                    if (!response.isSuccessful()) {
                        notifyError(dlListener, downloadTask.baseUrl, "http status code: " + response.code());
                        return;
                    }
                    // Only the headers of this response are used, for the Content-Length; the
                    // bytes come from the ranged requests in downloadBlocks.
                    downloadBlocks(downloadTask, threadInfos, isResume, response, dlListener);
                }
            }
        });
    }

    /**
     * HEAD 请求失败或不支持的情况 直接GET请求body
     * 当前返回中包含 文件长度信息  继续执行分块下载工作
     */
    private void requestFileBody(final TaskInfo downloadTask, final DownloadListener dlListener,
                                 String tmpUrl, final List<ThreadInfo> threadInfos, final boolean isResume) {
        // The GET response is also passed on only for its Content-Length header. If building or
        // queueing the request throws, the exception is just printed, no callback fires and the
        // URL stays in the in-flight set.
        Request request;
        try {
            request = new Request.Builder()
                    .url(tmpUrl)
                    .get()
                    .build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    notifyError(dlListener, downloadTask.baseUrl, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        notifyError(dlListener, downloadTask.baseUrl, "http status code: " + response.code());
                        return;
                    }
                    downloadBlocks(downloadTask, threadInfos, isResume, response, dlListener);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分块下载
     *
     * @param downloadTask 当前下载任务
     * @param threadInfos  当前任务 已下载 ThreadInfo列表（来源本地数据库）
     * @param isResume     是否 有可用的缓存分块
     * @param response     当前下载请求的body 主要包含 下载文件长度信息
     */
    private void downloadBlocks(final TaskInfo downloadTask, List<ThreadInfo> threadInfos, boolean isResume, Response response, final DownloadListener dlListener) {
        final List<ThreadInfo> blocks = new ArrayList<>();
        final ReminderAlarmManager dbManager = ReminderAlarmManager.getInstance(context);
        ResponseBody body = response.body();
        // 更新data total length
        downloadTask.length = Integer.parseInt(response.header("Content-Length", "-1"));
        Logger.log(TAG, "==>downloadBlocks body.contentLength():" + body.contentLength() + "==>(INT)body.contentLength()" + (int) body.contentLength());
        int downloadedLength = 0;   // 当前已经下载完成的文件长度
        if (isResume) {
            blocks.addAll(threadInfos);
            // 根据blocks 剩余范围，计算文件已完成长度
            int remainingLength = 0;
            for (ThreadInfo info : blocks) {
                remainingLength += (info.end - info.start + 1);
            }
            downloadedLength = downloadTask.length - remainingLength;
        } else {
            // A fresh start clears old records and makes one record covering the whole file, from
            // 0 to length - 1; this path never splits into several ranges.
            dbManager.removeThreads(downloadTask.baseUrl);
            blocks.add(createThreadInfo(downloadTask, 0, downloadTask.length - 1));
        }
        if (dlListener != null) {
            dlListener.onStart(downloadTask.getFileName(), downloadTask.baseUrl);
        }
        // The next percent threshold starts at 5 and rises by 5 each time a report is made.
        final AtomicInteger progressPercentage = new AtomicInteger(5);
        final AtomicInteger downloadedBytes = new AtomicInteger(downloadedLength);
        for (final ThreadInfo block : blocks) {
            if (isResume) {
                // A start past the end marks a record that was fully written before, so no request
                // is sent for it.
                if (block.start > block.end) {
                    Logger.log(TAG, "isResume 此分块已下载完毕");
                    continue;
                }
            } else {
                // The record is saved before its request, so the per-chunk updateThread calls have
                // a row to change.
                dbManager.saveThread(block);
            }
            // The Range end is inclusive, matching how records store their end.
            Request request = new Request.Builder()
                    .url(downloadTask.getUrl())
                    .get()
                    .header("RANGE", String.format("bytes=%d-%d", block.start, block.end)) // 指定下载块范围
                    .build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    notifyError(dlListener, downloadTask.baseUrl, e.getMessage());
                }

                @Override
                public synchronized void onResponse(Call call, Response response) throws IOException {
                    Logger.log(TAG, "mHttpClient =》 下载分块 onResponse block.start：" + block.start + "==》 block.end：" + block.end);
                    if (response.isSuccessful()) {
                        BufferedSource source = response.body().source();
                        int start = block.start;
                        int read;
                        byte[] buffer = new byte[1024 * 100];
                        RandomAccessFile accessFile;
                        try {
                            accessFile = new RandomAccessFile(block.dlLocalFile, "rw");
                        } catch (FileNotFoundException e) {
                            notifyError(dlListener, downloadTask.baseUrl, e.getMessage());
                            return;
                        }
                        try {
                            while ((read = source.read(buffer)) != -1) {
                                // Each chunk is written at its absolute offset, so blocks
                                // finishing in any order land in the right place of the shared
                                // file.
                                accessFile.seek(start);
                                accessFile.write(buffer, 0, read);
                                start += read;
                                block.start += read;
                                // Saving after every chunk lets a later call resume from the first
                                // unwritten byte.
                                dbManager.updateThread(block);
                                int downloaded = downloadedBytes.addAndGet(read);
                                if (dlListener != null) {
                                    int percent = (int) (downloaded * 1.0 / downloadTask.length * 100);
                                    // With a length of 1000: after 120 bytes percent is 12 > 5, so
                                    // 12 is reported and the threshold becomes 10; after 250
                                    // bytes, 25 > 10 reports 25 and the threshold becomes 15.
                                    if (percent > progressPercentage.get()) {
                                        progressPercentage.addAndGet(5);
                                        dlListener.onProgress(percent);
                                    }
                                }
                                // Another path removed this URL, so reading stops; the record
                                // keeps its reached start for a later resume.
                                if (!downloadingUrls.contains(downloadTask.baseUrl)) { // 已移出下载列表 停止读取
                                    break;
                                }
                            }
                            source.close();
                        } catch (IOException e) {
                            notifyError(dlListener, downloadTask.baseUrl, "http status code: " + response.code());
                            return;
                        } finally {
                            accessFile.close();
                        }
                        Logger.log(TAG, "mHttpClient =》 处理结束 onResponse block.start：" + block.start + "==》 block.end：" + block.end);
                        // Completion is judged on the shared byte total, so only the block that
                        // brings it to the length clears the records, reports success and frees
                        // the URL.
                        if (downloadedBytes.get() >= downloadTask.length) {
                            dbManager.removeThreads(downloadTask.baseUrl); // 删除线程信息
                            if (dlListener != null) {
                                dlListener.onSuccess(block.dlLocalFile);
                            }
                            downloadingUrls.remove(downloadTask.baseUrl);
                        }
                    } else {
                        notifyError(dlListener, downloadTask.baseUrl, "http status code: " + response.code());
                    }
                }
            });
        }
    }

    /**
     * 通知下载任务失败
     *
     * @param message 反馈失败原因
     */
    private void notifyError(DownloadListener dlListener, String baseUrlKey, String message) {
        // Removing the key here also stops the read loops of other blocks of the same download at
        // their next chunk.
        downloadingUrls.remove(baseUrlKey);
        if (dlListener != null) {
            dlListener.onFail(message);
        }
    }

    /**
     * 创建真实请求Thread
     *
     * @param downloadTask 下载task
     * @param start        分块开始位置
     * @param end          分块结束位置
     * @return ThreadInfo
     */
    private ThreadInfo createThreadInfo(TaskInfo downloadTask, int start, int end) {
        // Each record gets a fresh random id.
        return new ThreadInfo(downloadTask.dlLocalFile, downloadTask.baseUrl, downloadTask.realUrl, start, end, UUID.randomUUID().toString(), downloadTask.ip);
    }


    /**
     * 创建分块操作
     *
     * @param total_length 文件总长度
     * @return 分块信息
     */
    private List<BlockRange> splitRanges(long total_length) {
        // Fixed 512 KiB blocks, with the remainder in the last one. For example, 1,200,000 bytes
        // gives 0-524287, 524288-1048575 and 1048576-1199999.
        List<BlockRange> ranges = new ArrayList<>();
        // With a length of 0, or -1 from a missing header, neither the loop nor the remainder
        // check adds a range, so the list is empty.
        long length = total_length;
        int start = 0;
        while (length >= block_size) {
            ranges.add(new BlockRange(start, start + block_size - 1));
            start += block_size;
            length -= block_size;
        }
        if (start < total_length) {
            ranges.add(new BlockRange(start, (int) (total_length - 1)));
        }
        return ranges;
    }

    /**
     * Used only by splitRanges on the synchronous path.
     */
    private static final int block_size = 512 * 1024; // 单block 大小


    /**
     * 同步下载文件，分块下载没有生成数据库文件，不支持断点续传
     *
     * @param downloadUrl 下载url
     * @param dir         文件夹路径
     * @param fileName    文件名称
     * @return 下载完成的文件，失败返回 null
     */
    public File downloadSync(String downloadUrl, String dir, String fileName) {
        // Stays null on empty arguments or any exception, which the catch below swallows.
        File saveFile = null;
        try {
            if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
                return saveFile;
            }
            File storeFile = new File(dir, fileName);
            // Any existing file is deleted first, so each synchronous call downloads the whole
            // file again.
            if (storeFile.exists()) {
                storeFile.delete();
            }
            File tempFolder = FileUtils.createFolder(dir);
            // A failed folder or file creation is only logged; the download still goes on.
            if (tempFolder == null) {
                Logger.log(TAG, "创建文件夹失败:" + dir);
            }
            File tempFile = FileUtils.createFile(dir, fileName);
            if (tempFile == null || !tempFile.exists()) {
                Logger.log(TAG, "创建文件失败:" + dir + fileName);
            }
            Request headRequest = new Request.Builder()
                    .url(downloadUrl)
                    .head()
                    .build();
            Response rspHead = httpClient.newCall(headRequest).execute();
            // A 405 to HEAD is answered with a GET; only its headers are then used by
            // writeRangesToFile.
            if (rspHead.code() == 405) { // 不支持HEAD方法，执行GET方法
                Request request = new Request.Builder()
                        .url(downloadUrl)
                        .get()
                        .build();
                rspHead = httpClient.newCall(request).execute();
            }
            saveFile = writeRangesToFile(rspHead, downloadUrl, storeFile);
        } catch (Exception e) {
        }
        return saveFile;
    }

    /**
     * 1、自动构建 下载key（根据downloadUrl）
     * 2、默认文件名为下载key
     */
    public File downloadSync(String downloadUrl, String dir, boolean isOverride) {
        return downloadSync(downloadUrl, dir, buildDownloadKey(downloadUrl));
    }

    /**
     * 分块写入文件
     *
     * @param head      返回的请求头包含文件长度信息
     * @param fileUrl   下载url
     * @param storeFile 暂存文件
     * @return 写入完成的文件，失败返回 null
     */
    private File writeRangesToFile(Response head, String fileUrl, File storeFile) {
        File file = null;
        try {
            if (head.isSuccessful()) {
                // A missing header gives -1, which yields no ranges and so an empty file that is
                // still returned.
                long total_length = Long.parseLong(head.header("Content-Length", "-1"));
                List<BlockRange> ranges = splitRanges(total_length); // 分块操作
                // Every range is appended to one sink in ascending order, so the file is correct
                // only because each response's full body is written before the next request.
                BufferedSink writer = Okio.buffer(Okio.sink(storeFile));
                for (BlockRange range : ranges) {
                    Request request = new Request.Builder()
                            .url(fileUrl)
                            .get()
                            .header("RANGE", String.format("bytes=%d-%d", range.start, range.end))
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        writer.writeAll(response.body().source());
                    } else {
                        // A failed range closes the sink and returns null, leaving the bytes
                        // written so far in the file.
                        writer.close();
                        return null;
                    }
                }
                writer.close();
                file = storeFile;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 提取url中文件名称
     *
     * @param url 全路径url
     * @return 最后一个 "/" 起的部分（包含 "/"）
     */
    public static String getUrlFileName(String url) {
        // A URL with no slash makes substring(-1) throw StringIndexOutOfBoundsException, which
        // buildDownloadKey catches.
        return url.substring(url.lastIndexOf("/"));
    }

    /**
     * 构建disk 缓存key
     *
     * @param downloadUrl 下载url
     * @return 资源唯一标识文件名
     */
    private String buildDownloadKey(String downloadUrl) {
        try {
            // The .apk test runs on the full URL, so a URL with a query string after .apk takes
            // the other branch.
            if (downloadUrl.endsWith(".apk")) { //对于apk特殊处理
                return HashUtils.hash(downloadUrl) + ".apk";
            } else {
                // For a URL ending in /a/b.png?x=1 the query is cut off and the key becomes the
                // hash of the rest, an underscore and b.png.
                String[] parts = downloadUrl.split("\\?");
                if (parts != null && parts.length >= 2) {
                    downloadUrl = parts[0];
                }
                return HashUtils.hash(downloadUrl) + "_" + getUrlFileName(downloadUrl).replace("/", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the raw URL itself becomes the key.
            return downloadUrl;
        }
    }

    /**
     * Running read loops for the key stop at their next chunk and downloadFile accepts it again;
     * records are kept, so the next start resumes.
     */
    public void removeFromDownloading(String downloadKey) {
        downloadingUrls.remove(downloadKey);
    }

    /**
     * Also clearing the records makes the next start for the key begin again at byte 0.
     */
    public void clearDownload(String downloadKey) {
        removeFromDownloading(downloadKey);
        ReminderAlarmManager.getInstance(context).removeThreads(downloadKey);
    }

    private static class BlockRange {
        private int start;// 分块开始位置
        private int end;// 分块结束位置

        BlockRange(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * 请求失败时重试的拦截器
     */
    private static class RetryInterceptor implements Interceptor {
        private final int maxRetries;

        public RetryInterceptor(int maxRetries) {
            this.maxRetries = maxRetries;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request originalRequest = chain.request();
            Response originalResponse = chain.proceed(originalRequest);
            int tryCount = 0;
            // Only unsuccessful responses are repeated, not exceptions thrown by proceed; with
            // maxRetries 3 a request is sent at most four times, each earlier response being
            // closed first.
            while (!originalResponse.isSuccessful() && tryCount < maxRetries) {
                tryCount++;
                originalResponse.close();
                originalResponse = chain.proceed(originalRequest);
            }
            return originalResponse;
        }
    }
}
