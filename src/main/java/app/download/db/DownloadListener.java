package app.download.db;

import com.ralrivia.cctool.helper.download.VSDownloadFileBean;

/**
 * Events of one download. FileDownloadTask reports them and hands them on to
 * DownloadManager2.TaskListener; the events only one side knows do nothing by default.
 */
public interface DownloadListener {
    void onProgress(VSDownloadFileBean fileBean);

    void onComplete(VSDownloadFileBean fileBean);

    void onError(VSDownloadFileBean fileBean, String error);

    default void onPrepare(VSDownloadFileBean fileBean) {
    }

    default void onStart(VSDownloadFileBean fileBean) {
    }

    default void onPaused(VSDownloadFileBean fileBean) {
    }

    default void onCancelled(VSDownloadFileBean fileBean) {
    }

    default void onStop(VSDownloadFileBean fileBean) {
    }

    default void onWait(VSDownloadFileBean fileBean) {
    }

    default void onDelete(VSDownloadFileBean fileBean) {
    }
}
