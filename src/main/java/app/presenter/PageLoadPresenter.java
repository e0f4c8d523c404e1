package app.presenter;

import com.ralrivia.cctool.app.App;

import java.util.List;

import app.core.common.ByteStringDecoder;
import app.core.common.bean.DownloadItem;
import app.core.common.bean.common.response.BaseResponse;
import app.core.common.bean.common.version.VersionInfo;
import app.core.common.bean.limit.DownloadLimit;
import app.core.common.contract.base.PresenterContract;
import app.core.common.contract.page.PageLoadContract;
import app.download.store.DownloadPrefs;
import app.net.core.CallbackHelper;
import app.config.key.AppKeyConfig;
import app.config.key.ChannelConfig;
import app.config.key.TokenConfig;
import app.ui.fragment.base.TitleBarFragment;
import app.security.cipher.DeviceInfo;
import app.security.cipher.EventTracker;
import app.text.keys.ParamKeys;

public class PageLoadPresenter extends TitleBarFragment<PageLoadContract> {

    private int failureCount = 0;

    public static void updateFromBean(PageLoadPresenter presenter, DownloadLimit bean) {
        presenter.applyBean(bean);
    }

    private void applyBean(DownloadLimit bean) {
        if (bean == null || bean.versionInfo == null) return;
        int deviceId = DeviceInfo.getInstance().getVersionCode(context);
        if (deviceId >= bean.versionInfo.versionCode) return;
        contract.showVersionInfo(bean.versionInfo);
    }

    public static PresenterContract getModel(PageLoadPresenter presenter){
        return presenter.contract;
    }
    public static PresenterContract getView(PageLoadPresenter presenter){
        return presenter.contract;
    }

    private void loadDetail() {
        sendRequest(new AppKeyConfig(),new CallbackHelper<DownloadLimit>() {
            @Override
            public void onSuccess(BaseResponse<DownloadLimit> bean) {
                DownloadPrefs.getInstance().saveCurrent(bean.data);
                updateFromBean(PageLoadPresenter.this, bean.data);
            }

            @Override
            public void onComplete(BaseResponse<DownloadLimit> bean) {
                super.onComplete(bean);
                ((PageLoadContract) getView(PageLoadPresenter.this)).onDetailFinished();
            }
        });
    }
    private void loadList() {
        sendRequest(new ChannelConfig(),new CallbackHelper<List<DownloadItem>>() {
            @Override
            public void onSuccess(BaseResponse<List<DownloadItem>> bean) {
                super.onSuccess(bean);
                DownloadPrefs.getInstance().saveItems(bean.data);
            }

            @Override
            public void onComplete(BaseResponse bean) {
                super.onComplete(bean);
                ((PageLoadContract) getModel(PageLoadPresenter.this)).onListFinished();
                PageLoadPresenter.this.finishLoading();
            }
        });
    }
    private void loadConfig() {
        sendRequest(new TokenConfig(),new CallbackHelper<VersionInfo>() {
            @Override
            public void onSuccess(BaseResponse<VersionInfo> bean) {
                ((PageLoadContract) getDataView(PageLoadPresenter.this)).showVersionInfo(bean.data);
            }

            @Override
            public void onFailure(BaseResponse<VersionInfo> bean) {

            }
        });
    }

    public static PresenterContract getDataView(PageLoadPresenter presenter){
        return presenter.contract;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ParamKeys.setIdValue(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), ByteStringDecoder.decode(new byte[]{}, new byte[]{}));
        loadConfig();
    }

    // 累计达到10次后开启调试模式并重置计数
    public void recordFailure() {
        failureCount++;
        if (failureCount >= 10) {
            App.getAppInstance().setDebugMode(true);
            EventTracker.getInstance().track(ByteStringDecoder.decode(new byte[]{}, new byte[]{}));
            failureCount = 0;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        loadDetail();
        loadList();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void refresh() {
        if(App.getAppInstance().isDebugMode())
            loadDetail();
        loadList();
    }
}
