package app.net.core;

import app.common.core.data.response.base.ApiResponse;

/**
 * Told when a request starts, when its answer succeeds or fails, and when it is done either way.
 */
public interface Listener<T> {
    void onStart();

    void onSuccess(ApiResponse<T> bean);

    void onFailure(ApiResponse<T> bean);

    void onComplete(ApiResponse<T> bean);
}
