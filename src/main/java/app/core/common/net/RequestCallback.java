package app.core.common.net;

/**
 * Receives the raw body of an HTTP answer, or the error of a failed call.
 */
public interface RequestCallback {
    void onSuccess(String result);

    void onError(int code, String error);
}
