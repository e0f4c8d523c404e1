package app.config.key;

import app.core.common.model.limit.DownloadLimit;
import app.net.core.BaseRequest;

/**
 * Asks for the game's config: texts, pictures, codes, the copy limit and the newest version.
 */
public class AppKeyConfig extends BaseRequest<DownloadLimit> {
    @Override
    public String getActionName() {
        return "gameConfig";
    }
}
