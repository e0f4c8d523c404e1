package app.config.key;

import gift.model.GiftPack;
import app.net.core.BaseRequest;

/**
 * Asks for one gift pack by its id.
 */
public class GiftConfig extends BaseRequest<GiftPack> {
    public void setGiftId(String giftId) {
        requestParams.id = giftId;
    }

    @Override
    public String getActionName() {
        return "giftPack";
    }
}
