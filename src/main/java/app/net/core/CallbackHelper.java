/*
 * Delivers request lifecycle callbacks to a listener and can force them onto the main thread. Each
 * dispatch checks whether the caller is already on the main looper. If so, it calls the listener
 * directly, and otherwise it posts the call to the application's UI thread. A null listener is
 * ignored. Success and failure each call onComplete after their own callback. As a listener
 * itself, it only records the start time and leaves the result callbacks empty for subclasses to
 * override.
 */
package app.net.core;

import android.os.Looper;

import com.ralrivia.cctool.app.App;

import app.common.core.data.response.base.ApiResponse;
import app.core.common.StringDecoder;

public class CallbackHelper<T> implements Listener<T> {
    public long startTime;

    /**
     * Start callbacks always ask for main-thread delivery.
     */
    public static <T> void dispatchStart(final Listener<T> listener) {
        notifyStart(listener, true);
    }

    public static <T> void dispatchSuccessOnMain(final Listener<T> listener, final ApiResponse<T> bean) {
        dispatchSuccess(listener, bean, true);
    }

    public static <T> void dispatchSuccess(final Listener<T> listener, final ApiResponse<T> bean, boolean isOnMain) {
        // When isOnMain is false, both callbacks run on the calling thread with no thread check.
        if (!isOnMain) {
            if (listener != null) {
                listener.onSuccess(bean);
                listener.onComplete(bean);
            }
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            if (listener != null) {
                listener.onSuccess(bean);
                listener.onComplete(bean);
            }
        } else {
            // Only this posted path catches exceptions thrown by the listener. It turns them into
            // a response with code -2 and a decoded message, which is delivered as a failure.
            App.getAppInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        try {
                            listener.onSuccess(bean);
                            listener.onComplete(bean);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ApiResponse<T> error = new ApiResponse<>();
                            error.code = -2;
                            error.msg = StringDecoder.decode(new byte[0], new byte[0]);
                            // This runs on the UI thread, so dispatchError calls onFailure and
                            // onComplete synchronously here.
                            CallbackHelper.dispatchError(listener, error);
                        }
                    }
                }
            });
        }
    }

    public static <T> void dispatchError(final Listener<T> listener, final ApiResponse<T> bean) {
        dispatchFailure(listener, bean, true);
    }

    public static <T> void dispatchFailure(final Listener<T> listener, final ApiResponse<T> bean, boolean isOnMain) {
        // Follows the same threading rule as dispatchSuccess, but an exception thrown by the
        // listener on the posted path is not caught.
        if (isOnMain) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (listener != null) {
                    listener.onFailure(bean);
                    listener.onComplete(bean);
                    return;
                }
                return;
            }
            App.getAppInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailure(bean);
                        listener.onComplete(bean);
                    }
                }
            });
        } else if (listener != null) {
            listener.onFailure(bean);
            listener.onComplete(bean);
        }
    }

    @Override
    public void onStart() {
        // Records the wall-clock time in milliseconds when the request starts, and startTime is
        // public so callers can read it.
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public void onSuccess(ApiResponse<T> bean) {
    }

    @Override
    public void onFailure(ApiResponse<T> bean) {
    }

    @Override
    public void onComplete(ApiResponse<T> bean) {
    }

    /**
     * Uses the same threading rule as dispatchFailure, but only onStart is called and onComplete
     * is not.
     */
    public static <T> void notifyStart(final Listener<T> listener, boolean isOnMain) {
        if (isOnMain) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (listener != null) {
                    listener.onStart();
                    return;
                }
                return;
            }
            App.getAppInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            });
        } else if (listener != null) {
            listener.onStart();
        }
    }
}
