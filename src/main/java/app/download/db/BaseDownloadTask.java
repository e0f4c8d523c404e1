package app.download.db;

/**
 * A download that TaskRegistry runs on its background thread; higher priorities run first.
 */
public abstract class BaseDownloadTask implements Runnable {

    public abstract boolean startDownload() throws Exception;

    public int getPriority() {
        return 0;
    }

    @Override
    public void run() {
        try {
            startDownload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
