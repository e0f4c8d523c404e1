/*
 * Drives a home view from three network requests: a version check on create, and on start a
 * download-limit detail plus a download item list. Results are saved to DownloadPrefs and then
 * pushed to the view. An update dialog appears when the server reports a newer version. A failure
 * counter switches the app into debug mode, and refresh reloads the detail only in that mode.
 */
package app.presenter;

import com.ralrivia.cctool.app.App;

import java.util.List;

import app.core.common.StringDecoder;
import app.core.common.model.DownloadItem;
import app.common.core.data.response.base.ApiResponse;
import app.core.common.bean.common.version.VersionInfo;
import app.core.common.model.limit.DownloadLimit;
import app.view.home.HomeView;
import app.download.store.DownloadPrefs;
import app.net.core.CallbackHelper;
import app.config.key.AppKeyConfig;
import app.config.key.ChannelConfig;
import app.config.key.TokenConfig;
import app.ui.fragment.base.TitleBarFragment;
import app.security.cipher.DeviceInfo;
import app.security.cipher.EventTracker;
import app.text.keys.ParamKeys;

public class PageLoadPresenter extends TitleBarFragment<HomeView> {

    /**
     * Counts recordFailure calls since the last reset, so it always stays between 0 and 9 between
     * calls.
     */
    private int failureCount = 0;

    /**
     * Returns without a dialog when the bean or its version info is missing. Otherwise the dialog
     * shows only when the installed code is lower: for example, installed 12 and server 15 shows
     * it, while 15 and 15 does not.
     */
    private void applyBean(DownloadLimit bean) {
        if (bean == null || bean.versionInfo == null) return;
        int versionCode = DeviceInfo.getInstance().getVersionCode(context);
        if (versionCode >= bean.versionInfo.versionCode) return;
        view.showUpdateDialog(bean.versionInfo);
    }

    private void loadDetail() {
        sendRequest(new AppKeyConfig(),new CallbackHelper<DownloadLimit>() {
            @Override
            public void onSuccess(ApiResponse<DownloadLimit> bean) {
                // The data is stored before applyBean inspects it, so the saved value is updated
                // whether or not a dialog follows.
                DownloadPrefs.getInstance().saveCurrent(bean.data);
                applyBean(bean.data);
            }

            @Override
            public void onComplete(ApiResponse<DownloadLimit> bean) {
                super.onComplete(bean);
                // The content is rendered from the completion callback rather than the success
                // one, so the view is drawn after every finished detail request.
                view.renderContent();
            }
        });
    }
    private void loadList() {
        sendRequest(new ChannelConfig(),new CallbackHelper<List<DownloadItem>>() {
            @Override
            public void onSuccess(ApiResponse<List<DownloadItem>> bean) {
                super.onSuccess(bean);
                DownloadPrefs.getInstance().saveItems(bean.data);
            }

            @Override
            public void onComplete(ApiResponse bean) {
                super.onComplete(bean);
                view.refreshTool();
                // Loading is finished only after the list request completes, and the tool area is
                // refreshed before that.
                PageLoadPresenter.this.finishLoading();
            }
        });
    }
    private void loadConfig() {
        sendRequest(new TokenConfig(),new CallbackHelper<VersionInfo>() {
            @Override
            public void onSuccess(ApiResponse<VersionInfo> bean) {
                view.showUpdateDialog(bean.data);
            }

            @Override
            public void onFailure(ApiResponse<VersionInfo> bean) {

            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The id value is set before loadConfig sends its request.
        ParamKeys.setIdValue(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        loadConfig();
    }

    // 累计达到10次后开启调试模式并重置计数
    public void recordFailure() {
        // On the tenth call debug mode is switched on, an event is tracked and the count returns
        // to 0, so the next trigger needs ten more calls.
        failureCount++;
        if (failureCount >= 10) {
            App.getAppInstance().setDebugMode(true);
            EventTracker.getInstance().track(StringDecoder.decode(new byte[]{}, new byte[]{}));
            failureCount = 0;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both requests are sent again on each start, and their callbacks may finish in either
        // order.
        loadDetail();
        loadList();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void refresh() {
        // The if has no braces, so it guards only loadDetail; loadList runs on every refresh.
        if(App.getAppInstance().isDebugMode())
            loadDetail();
        loadList();
    }
}
