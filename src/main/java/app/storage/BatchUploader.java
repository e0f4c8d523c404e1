/*
 * Uploads a list of local files one after another to cloud storage and records, for each input
 * path, the stored key and an address that has the domain in front of it. start() resets state and
 * finishes at once when uploading is skipped, when there are no paths, or when every path is a
 * pass-through. Otherwise it fetches a token, key prefix and domain through PrefsStore, and
 * uploadNext walks filePaths by index; each successful completion callback starts the next index.
 * Progress is reported in bytes across all files and is fed by both SDK callbacks and a timer that
 * advances simulated progress. Any failure reports an error and stops the chain.
 */
package app.storage;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.security.cipher.Md5Utils;
import app.net.core.CallbackHelper;
import app.config.module.PrefsStore;
import upload.result.UploadResult;
import app.core.common.StringDecoder;
import app.common.core.data.response.base.ApiResponse;

import org.json.JSONObject;

/**
 * T is only the type handed to the listener's onSuccess through notifySuccess; nothing in this
 * class builds a T itself.
 */
public class BatchUploader<T> {

    private static final String EMPTY_STRING = "";

    /**
     * Cleared by start() and polled by the SDK through UpCancellationSignal while a file is being
     * sent.
     */
    private boolean cancelled = false;

    /**
     * 是否跳过上传
     * true: 跳过上传，不向七牛云提交文件，直接使用当前filePaths的路径为返回结果
     * false：走正常流程向七牛云提交文件
     */
    public boolean skipUpload;

    public boolean canUpload() {
        return true;
    }

    public Context context;

    /**
     * 单次上传任务中的路径列表
     */
    public List<String> filePaths;

    /**
     * 上传完成后本地路径对应的上传对象地址集合
     */
    public HashMap<String, String> completedPaths = new HashMap<>();

    /**
     * Maps each local path to the bare storage key returned by the SDK, or to the path itself for
     * pass-through entries.
     */
    public HashMap<String, String> completedKeys = new HashMap<>();

    public UploadListener<T> listener;

    public String token;
    public String keyPrefix;
    public String domain;

    /**
     * Key of the most recent successful upload; it is overwritten by each success.
     */
    public String lastKey;
    /**
     * Sum of the lengths of the local files only, filled by computeTotalSize; start() zeroes it
     * first because computeTotalSize only adds.
     */
    private long totalBytes;
    /**
     * Last byte total reported; the next file reads it as the starting offset for its own
     * progress.
     */
    private long uploadedSize;

    /**
     * At most one timer runs: every place that creates or replaces it cancels the old one first.
     */
    private CountDownTimer timeoutTimer;
    /**
     * Percent (0 to 100) of the current file, shared by the SDK callback and the timer so that
     * reports from either source only rise.
     */
    private int currentProgress = 0;

    /**
     * Empty hook run after notifyCompleted on every path that finishes without error.
     */
    public void onFinished() {}

    public void setFilePaths(List<String> paths) {
        filePaths = paths;
    }

    public void setListener(UploadListener<T> listener) {
        this.listener = listener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns true as soon as one path starts with neither decoded prefix; a null or empty list
     * gives false.
     */
    private boolean hasLocalFiles() {
        if (filePaths == null || filePaths.isEmpty()) return false;
        for (String path : filePaths) {
            if (!path.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    && !path.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                return true;
            }
        }
        return false;
    }

    private void notifyCompleted() {
        if (listener != null) {
            listener.onComplete();
        }
    }

    public void notifySuccess(T result) {
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    /**
     * The key argument is not used; when a listener is set, the value is stored in uploadedSize
     * before being reported against totalBytes.
     */
    private void notifyProgress(final String key, final long progress) {
        if (listener != null) {
            uploadedSize = progress;
            listener.onProgress(totalBytes, progress);
        }
    }

    public void notifyError(final String msg) {
        if (listener != null) {
            listener.onError(msg);
        }
    }

    /**
     * count is completedPaths.size(), so pass-through paths count too; total is the size of
     * filePaths.
     */
    private void notifyProgressCount(final int count) {
        if (listener != null) {
            int total = filePaths != null ? filePaths.size() : 0;
            listener.onFileUploaded(count, total);
        }
    }

    public void notifyStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Only sets the flag; an upload in flight sees it through isCancelled and then completes with
     * the Cancelled code, which reports an empty message.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * setFilePaths and setContext must come first, since uploadFile needs context for the resume
     * recorder.
     */
    public void start() {
        cancelled = false;
        uploadedSize = 0;
        totalBytes = 0;
        completedPaths.clear();
        completedKeys.clear();

        // 跳过上传时直接结束，结果取自当前的filePaths
        if (skipUpload) {
            notifyCompleted();
            onFinished();
            return;
        }

        if (filePaths == null || filePaths.isEmpty()) {
            notifyCompleted();
            onFinished();
            return;
        }

        // 计算总字节数
        computeTotalSize();

        // When every path is a pass-through, each one maps to itself in both maps and no token is
        // requested.
        if (!hasLocalFiles()) {
            if (filePaths != null && !filePaths.isEmpty()) {
                for (String path : filePaths) {
                    completedPaths.put(path, path);
                    completedKeys.put(path, path);
                }
            }
            notifyCompleted();
            onFinished();
            return;
        }

        notifyStart();
        requestToken();
    }

    /**
     * Keeps filePaths order and skips paths that never completed, so with paths [a, b] and only a
     * done, the list has one entry; a null filePaths gives null.
     */
    public List<String> getResultKeys() {
        if (filePaths == null) return null;
        // 如果跳过上传，直接返回filePaths
        if (skipUpload) return filePaths;

        List<String> results = new ArrayList<>();
        for (int i = 0; i < filePaths.size(); i++) {
            if (completedPaths.containsKey(filePaths.get(i))) {
                String path = completedPaths.get(filePaths.get(i));

                // Pass-through entries: everything up to and including the first occurrence of the
                // decoded marker is cut off; if the marker is absent, the path is kept whole.
                if (path.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{})) || path.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    int idx = path.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    if (idx != -1) {
                        path = path.substring(idx + StringDecoder.decode(new byte[]{}, new byte[]{}).length());
                    }
                } else {
                    // 尝试去掉domain
                    if (!TextUtils.isEmpty(domain)) {
                        // Uploaded entries were stored as domain + key, so this strips the domain
                        // plus a decoded suffix only when the value starts with both.
                        String domainPrefix = domain + StringDecoder.decode(new byte[]{}, new byte[]{});
                        if (path.startsWith(domainPrefix)) {
                            path = path.substring(domainPrefix.length());
                        }
                    }
                }

                results.add(path);
            }
        }
        return results;
    }

    private void computeTotalSize() {
        if (filePaths == null || filePaths.isEmpty()) {
            return;
        }
        for (String path : filePaths) {
            if (path.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    || path.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                continue;
            }
            // File.length() gives 0 for a file that does not exist, so such a path adds nothing.
            File file = new File(path);
            totalBytes += file.length();
        }
    }

    /**
     * On success, the returned token, key prefix and domain are stored and uploading begins at
     * index 0; on failure, the server message is reported and nothing is uploaded.
     */
    private void requestToken() {
        PrefsStore prefsStore = new PrefsStore();
        prefsStore.setCallback(new CallbackHelper<UploadResult>() {
            @Override
            public void onSuccess(ApiResponse<UploadResult> results) {
                token = results.data.uploadToken;
                keyPrefix = results.data.keyPrefix;
                domain = results.data.domain;
                uploadNext(0);
            }

            @Override
            public void onFailure(ApiResponse<UploadResult> results) {
                notifyError(results.msg);
            }
        });
        prefsStore.execute();
    }

    private void uploadNext(final int index) {
        // Reaching the end of the list is the only normal finish for a run that has local files.
        if (index >= filePaths.size()) {
            notifyCompleted();
            onFinished();
            return;
        }

        String path = filePaths.get(index);
        uploadFile(path, index);
    }

    private void uploadFile(final String filePath, final int index) {
        // Pass-through paths count as done at once and move straight on to the next index.
        if (filePath.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || filePath.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            completedPaths.put(filePath, filePath);
            completedKeys.put(filePath, filePath);
            notifyProgressCount(completedPaths.size());
            uploadNext(index + 1);
            return;
        }

        try {
            // Offset for this file: if earlier files reported 400 bytes and this one is 600 bytes,
            // 50% gives 400 + 300 = 700.
            final long baseUploaded = uploadedSize;
            final long fileSize = new File(filePath).length();
            currentProgress = 0;

            // The arguments are: no extra params, no MIME type, CRC check off, then the progress
            // and cancellation handlers.
            UploadOptions uploadOptions = new UploadOptions(null, null, false,
                    new UpProgressHandler() {
                        @Override
                        public void progress(String key, double percent) {
                            int percentDone = (int) (100.0 * percent);
                            // From 95% on, the timer stops and currentProgress drops to 0, so each
                            // later SDK callback passes the check below and is reported.
                            if (percentDone >= 95) {
                                if (timeoutTimer != null) {
                                    timeoutTimer.cancel();
                                    timeoutTimer = null;
                                }
                                currentProgress = 0;
                            }

                            if (percentDone > currentProgress) {
                                currentProgress = percentDone;
                                long progress = baseUploaded + (long) (percent * fileSize);
                                notifyProgress(filePath, progress);
                            }
                        }
                    }, new UpCancellationSignal() {
                @Override
                public boolean isCancelled() {
                    return cancelled;
                }
            });

            // The recorder keeps resume records in the app data directory, and keyGen names each
            // record by the file's MD5.
            FileRecorder recorder = new FileRecorder(AppFilePaths.getDataFilePath(context));
            File uploadFile = new File(filePath);
            // The stored key is keyPrefix followed by the MD5 of the file content, so identical
            // files get the same key.
            final String key = Md5Utils.md5OfFile(uploadFile);
            final String uploadKey = keyPrefix + key;
            KeyGenerator keyGen = new KeyGenerator() {
                @Override
                public String gen(String keyPrefix, File file) {
                    return key;
                }
            };
            Configuration config = new Configuration.Builder().recorder(recorder, keyGen).build();
            UploadManager uploadManager = new UploadManager(config);
            // put is asynchronous; the timer below starts right after the call, and the completion
            // handler runs later.
            uploadManager.put(uploadFile, uploadKey, token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // The timer is stopped first so that it cannot report progress after the
                    // result is known.
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer = null;
                    }
                    if (info == null) {
                        notifyError(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        return;
                    }

                    // Specific SDK codes are checked first, then the broader network, server and
                    // non-Qiniu cases, then success; anything else falls to the generic error.
                    int errorCode = info.statusCode;
                    if (ResponseInfo.ZeroSizeFile == errorCode) {
                        notifyError(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    } else if (ResponseInfo.InvalidToken == errorCode) {
                        notifyError(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    } else if (ResponseInfo.InvalidArgument == errorCode) {
                        notifyError(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    } else if (ResponseInfo.InvalidFile == errorCode) {
                        notifyError(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    } else if (ResponseInfo.Cancelled == errorCode) {
                        notifyError(EMPTY_STRING);
                    } else if (info.isNetworkBroken()) {
                        notifyError(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    } else if (info.isServerError()) {
                        notifyError(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    } else if (info.isNotQiniu()) {
                        notifyError(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    } else if (info.isOK()) {
                        // Success stores the SDK-returned key, adds the domain to it when one is
                        // set, counts the file and chains to the next index.
                        lastKey = key;
                        completedKeys.put(filePath, key);
                        String filePathKey = key;
                        if (!TextUtils.isEmpty(domain)) {
                            filePathKey = domain + key;
                        }
                        completedPaths.put(filePath, filePathKey);
                        notifyProgressCount(completedPaths.size());
                        uploadNext(index + 1);
                    } else {
                        notifyError(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }
                }
            }, uploadOptions);

            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            // A 60 s countdown that ticks every 100 ms and adds one percent per tick; it stops
            // itself at 95, after about 9.5 s from zero. For example, base 0, a 1000-byte file and
            // tick 10 report 100 bytes.
            timeoutTimer = new CountDownTimer(60 * 1000L, 100L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    currentProgress += 1;
                    double timeoutPercent = currentProgress / 100.0;
                    long progress = baseUploaded + (long) (timeoutPercent * fileSize);
                    notifyProgress(filePath, progress);
                    if (currentProgress == 95) {
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                            timeoutTimer = null;
                        }
                    }
                }
                @Override
                public void onFinish() {}
            };
            timeoutTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(EMPTY_STRING);
        }
    }
}
