package app.ui.fragment.base;

import app.common.core.view.base.PresenterContract;
import app.net.core.BaseRequest;
import app.net.core.Listener;

/**
 * A presenter driven by its screen: created, started, asked to load its data and destroyed.
 */
public class ContextFragment<M extends PresenterContract> extends BaseFragment<M> {

    /** Sent to the screen's handler when the first data of the screen has come. */
    public static final int MSG_LOADING_FINISHED = 1;

    public void onCreate() {
    }

    public void onStart() {
    }

    public void loadData() {
    }

    public void onDestroy() {
        removeAllCallbacks();
        onRelease();
    }

    public void sendRequest(BaseRequest request, Listener callback) {
        request.setCallback(callback);
        request.execute();
    }

    public void finishLoading() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_LOADING_FINISHED);
        }
    }
}
