package app.config.key;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import app.common.core.data.response.base.ApiWrapper;
import app.net.api.ApiClient;
import gift.model.GiftPack;
import app.net.core.BaseRequest;

/**
 * Asks for one page of gift packs, by search word and category.
 */
public class CategoryConfig extends BaseRequest<ApiWrapper<GiftPack>> {
    public void setWord(String word) {
        requestParams.searchValue = word;
    }

    public void setCategoryId(String categoryId) {
        requestParams.categoryId = categoryId;
    }

    public void setPage(int page) {
        requestParams.page = String.valueOf(page);
    }

    // the answer's data is one page of gift packs
    @Override
    public Type getBeanType() {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return ApiClient.getInstance().wrapApiType(type);
    }

    @Override
    public String getActionName() {
        return "giftPacks";
    }
}
