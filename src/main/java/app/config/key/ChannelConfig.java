package app.config.key;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import app.core.common.model.DownloadItem;
import app.net.api.ApiClient;
import app.net.core.BaseRequest;

/**
 * Asks for the gift categories.
 */
public class ChannelConfig extends BaseRequest<List<DownloadItem>> {
    // the answer's data is a list of categories
    @Override
    public Type getBeanType() {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return ApiClient.getInstance().wrapListResultType(type);
    }

    @Override
    public String getActionName() {
        return "categories";
    }
}
