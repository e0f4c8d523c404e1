package app.storage;

/**
 * Told how a BatchUploader's upload goes: start, bytes and files done, the result, an error, the end.
 */
public interface UploadListener<T> {
    void onStart();

    void onProgress(long totalBytes, long uploadedBytes);

    void onFileUploaded(int count, int total);

    void onSuccess(T result);

    void onError(String msg);

    void onComplete();
}
