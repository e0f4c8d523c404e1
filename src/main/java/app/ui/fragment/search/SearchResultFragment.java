package app.ui.fragment.search;

import android.os.Bundle;

import app.core.common.StringDecoder;
import gift.model.GiftPack;
import app.common.core.data.response.base.ApiResponse;
import app.ui.fragment.base.TitleBarFragment;
import app.config.key.GiftConfig;
import app.net.core.CallbackHelper;
import app.common.core.view.search.GiftDetailView;

public class SearchResultFragment extends TitleBarFragment<GiftDetailView> {
    private String   searchWord;
    private GiftPack listPresenter;

    @Override
    public void loadData() {
        super.loadData();
        GiftConfig config = new GiftConfig();
        config.setGiftId(searchWord);
        config.setCallback(new CallbackHelper<GiftPack>() {
            @Override
            public void onSuccess(ApiResponse<GiftPack> bean) {
                super.onSuccess(bean);
                listPresenter =  bean.data;
                model.onLoadFinished();
                model.setGiftPack(listPresenter);
            }

            @Override
            public void onFailure(ApiResponse<GiftPack> bean) {
                super.onFailure(bean);
                model.onLoadFinished();
                model.setGiftPack(null);
            }
        });
        config.execute();
    }

    public String getSearchWord() {
        return searchWord;
    }

    public GiftPack getListPresenter() {
        return listPresenter;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        searchWord = savedInstanceState.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }
}
