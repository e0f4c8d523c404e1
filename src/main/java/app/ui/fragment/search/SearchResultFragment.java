/*
 * Fetches one GiftPack by its id through GiftConfig and hands it to the GiftDetailView. The id
 * comes only from the restored Bundle, so restoreState must run before loadData or the request
 * carries a null id.
 */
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
    private String   giftId;
    private GiftPack giftPack;

    @Override
    public void loadData() {
        super.loadData();
        GiftConfig config = new GiftConfig();
        config.setGiftId(giftId);
        config.setCallback(new CallbackHelper<GiftPack>() {
            @Override
            public void onSuccess(ApiResponse<GiftPack> bean) {
                super.onSuccess(bean);
                // On success the pack is kept for getGiftPack and sent to the view after
                // onLoadFinished, and bean.data is stored as it is, even when null.
                giftPack =  bean.data;
                view.onLoadFinished();
                view.setGiftPack(giftPack);
            }

            @Override
            public void onFailure(ApiResponse<GiftPack> bean) {
                super.onFailure(bean);
                view.onLoadFinished();
                // On failure the view gets null, but the field keeps any pack from an earlier
                // load.
                view.setGiftPack(null);
            }
        });
        config.execute();
    }

    public String getGiftId() {
        return giftId;
    }

    public GiftPack getGiftPack() {
        return giftPack;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        giftId = savedInstanceState.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }
}
