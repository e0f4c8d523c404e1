/*
 * Downloads one file described by a VSDownloadFileBean over HTTP into its local file, resuming
 * from the bytes already on disk, and forwards each stage to an optional DownloadListener. The
 * constructor marks the task running and reports prepare. startDownload checks the local size and
 * free storage, opens the connection, writes the stream into the file, and ends by reporting
 * paused, cancelled or complete according to the volatile state that pause and cancel set. On an
 * exception it closes its resources and, while a network is connected, calls retryDownload, which
 * calls startDownload again inside a time window.
 */
package app.download.db;

import android.content.Context;

import com.ralrivia.cctool.helper.download.VSDownloadFileBean;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import app.core.common.StringDecoder;
import app.security.cipher.NetworkHelper;
import app.security.cipher.StorageUtils;

public class FileDownloadTask extends BaseDownloadTask implements DownloadListener {

    private static final String TAG = FileDownloadTask.class.getSimpleName();

    private static final int STATE_RUNNING = 1;     // 执行中
    private static final int STATE_PAUSED = 2;      // 暂停
    private static final int STATE_CANCELLED = 3;   // 取消
    private static final int STATE_FINISHED = 4;    // 完成
    /**
     * Volatile so that a pause or cancel set from another thread is seen by the read loop, which
     * tests the state before and after each read.
     */
    public volatile int state;

    public Context context;
    public DownloadListener listener;
    public VSDownloadFileBean fileBean;
    /**
     * Zero means no retry has happened yet; retryDownload sets it on the first retry and sets
     * lastRequestTime on every retry.
     */
    private long startTime;
    private long lastRequestTime;

    private static final int STALL_TIMEOUT_MS = 60000;
    private static final int MIN_RETRY_INTERVAL_MS = 10000;

    public FileDownloadTask(Context context, VSDownloadFileBean fileBean, DownloadListener listener) {
        this.context = context;
        this.fileBean = fileBean;
        this.listener = listener;
        startTime = 0;
        this.state = STATE_RUNNING;

        // Runs after listener is assigned, since onPrepare only forwards to that listener.
        onPrepare(fileBean);
    }

    // Retries for up to 50 s after the first retry, at least 10 s apart.
    private boolean retryDownload() throws Exception {
        if (!NetworkHelper.getInstance().isMatchingNetworkConnected()) {
            return false;
        }
        long now = System.currentTimeMillis();
        long start = this.startTime;
        // Example: a first retry at t=0 sets startTime and runs at once; a retry at t=3 s sleeps 7
        // s and runs at t=10 s; any retry after t=50 s returns false. Retries nest, because each
        // startDownload calls back here from its catch block.
        if (start != 0) {
            if (now - start <= 50000) {
                long sinceLast = now - this.lastRequestTime;
                if (sinceLast < MIN_RETRY_INTERVAL_MS) {
                    Thread.sleep(MIN_RETRY_INTERVAL_MS - sinceLast);
                }
                this.lastRequestTime = System.currentTimeMillis();
                return startDownload();
            }
            return false;
        }
        this.startTime = now;
        this.lastRequestTime = now;
        return startDownload();
    }

    private boolean isRunning() {
        return STATE_RUNNING == state;
    }

    public void pause() {
        state = STATE_PAUSED;
    }

    @Override
    public void onPaused(VSDownloadFileBean fileBean) {
        if (listener != null)
            listener.onPaused(fileBean);
    }


    @Override
    public boolean startDownload() throws Exception {

        // A paused or cancelled task returns false at once, so a pending retry after pause or
        // cancel does no work.
        if (!isRunning()) {
            return false;
        }

        onStart(fileBean);

        File outputFile;
        RandomAccessFile randomAccessFile = null;

        // 如果下载完的文件大小不对， 先删除后再重新下载
        try {
            // A local file longer than totalSize is deleted so the download restarts from zero; an
            // equal length reports completion with no request. Exceptions in this check are
            // printed and ignored.
            if (fileBean.totalSize < fileBean.localFile.length()) {
                fileBean.localFile.delete();
            } else if (fileBean.totalSize == fileBean.localFile.length()) {
                onComplete(fileBean);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        outputFile = fileBean.localFile;
        InputStream inputStream = null;

        HttpURLConnection connection = null;

        try {
            long blockSize = StorageUtils.getAvailableStorageSize(context);
            long len = fileBean.totalSize - outputFile.length();
            // Fails when free storage is not larger than the bytes still missing: with totalSize
            // 100 MB, 40 MB on disk and 60 MB free, 60 <= 60 triggers the error. This path returns
            // false and never retries.
            if (blockSize <= len) {
                onError(fileBean, StringDecoder.decode(new byte[]{}, new byte[]{}));

                return false;

            }

            final URL url = new URL(fileBean.fileName.replaceAll(" ", StringDecoder.decode(new byte[]{}, new byte[]{})));
            connection = (HttpURLConnection) url.openConnection();
            // This setter is static, so it applies to every HttpURLConnection in the process, not
            // just this one.
            HttpURLConnection.setFollowRedirects(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(12000);

            connection.setRequestMethod(StringDecoder.decode(new byte[]{}, new byte[]{}));
            connection.setRequestProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            connection.setRequestProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            connection.setRequestProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), fileBean.fileName);
            connection.setRequestProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            // The value embeds the current local file length, the same offset the write position
            // is moved to below.
            connection.setRequestProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + fileBean.localFile.length() + StringDecoder.decode(new byte[]{}, new byte[]{}));
            connection.setRequestProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            connection.setRequestProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            inputStream = connection.getInputStream();

            // onStart was already reported at entry, so listeners get it twice for each attempt
            // that reaches this point.
            this.onStart(fileBean);
            final int BUFFER_SIZE = 4096 * 4;
            final byte[] buffer = new byte[BUFFER_SIZE];

            int n = 0;

            randomAccessFile = new RandomAccessFile(outputFile, StringDecoder.decode(new byte[]{}, new byte[]{}));
            // Any reply other than 206 Partial Content is written as the whole file: the file is
            // truncated and the seek goes to 0. With 206 the seek goes to the old end and new
            // bytes are appended.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                randomAccessFile.setLength(0);
            }
            randomAccessFile.seek(fileBean.localFile.length());

            long lastReadTime = System.currentTimeMillis();

            while (isRunning()) {
                n = inputStream.read(buffer, 0, BUFFER_SIZE);
                if (n == -1 || !isRunning()) {
                    break;
                }
                randomAccessFile.write(buffer, 0, n);

                long curTime = System.currentTimeMillis();
                // Progress is reported when at least 750 ms have passed since the last report, or
                // once the file reaches totalSize. Otherwise continue skips the lastReadTime
                // update, so writes 100, 400 and 800 ms after a report yield one report, at 800
                // ms.
                if (curTime - lastReadTime >= 750) {
                    onProgress(fileBean);
                } else if (fileBean.localFile.length() >= fileBean.totalSize) {
                    onProgress(fileBean);
                } else {
                    continue;
                }
                lastReadTime = curTime;

            }

            // Pause and cancel leave the partial file on disk, so a later startDownload resumes
            // from its length.
            if (STATE_PAUSED == state) {
                randomAccessFile.close();
                inputStream.close();
                connection.disconnect();
                onPaused(fileBean);
                return true;
            }

            if (STATE_CANCELLED == state) {
                randomAccessFile.close();
                inputStream.close();
                connection.disconnect();
                onCancelled(fileBean);
                return true;
            }

            // Reached when the stream ended with the task still running, which counts as
            // completion.
            if (isRunning()) {
                try {
                    randomAccessFile.close();
                    randomAccessFile = null;
                    inputStream.close();
                    inputStream = null;
                    connection.disconnect();
                    connection = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Thread.sleep(200);
                onComplete(fileBean);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            Thread.sleep(200);
            if (NetworkHelper.getInstance().isConnected()) {

                // A true result means the nested attempt handled the outcome and its callbacks. A
                // nested attempt that fails reports its own onError and returns true, so the error
                // is not reported twice.
                if (retryDownload()) {
                    return true;
                }
            }

            onError(fileBean, StringDecoder.decode(new byte[]{}, new byte[]{}));
            return true;
        }
    }


    @Override
    public void onProgress(VSDownloadFileBean fileBean) {
        if (listener != null)
            listener.onProgress(fileBean);
    }

    public void cancel() {
        state = STATE_CANCELLED;
    }

    public VSDownloadFileBean getFileBean() {
        return fileBean;
    }

    @Override
    public void onComplete(VSDownloadFileBean fileBean) {
        if (listener != null)
            listener.onComplete(fileBean);
    }

    @Override
    public void onCancelled(VSDownloadFileBean fileBean) {
        if (listener != null)
            listener.onCancelled(fileBean);
    }

    @Override
    public void onStart(VSDownloadFileBean fileBean) {
        if (listener != null)
            listener.onStart(fileBean);
    }

    @Override
    public void onError(VSDownloadFileBean fileBean, String error) {
        if (listener != null)
            listener.onError(fileBean, error);
    }

    @Override
    public void onPrepare(VSDownloadFileBean fileBean) {
        if (listener != null)
            listener.onPrepare(fileBean);
    }

    @Override
    public int getPriority() {
        // Every task reports the same priority.
        return 0;
    }
}
