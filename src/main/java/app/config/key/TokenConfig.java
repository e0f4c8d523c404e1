package app.config.key;

import app.core.common.bean.common.version.VersionInfo;
import app.net.core.BaseRequest;

/**
 * Asks for the newest app version.
 */
public class TokenConfig extends BaseRequest<VersionInfo> {
    @Override
    public String getActionName() {
        return "version";
    }
}
