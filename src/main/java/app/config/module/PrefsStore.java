package app.config.module;

import upload.result.UploadResult;
import app.net.core.BaseRequest;

/**
 * Asks for a token to upload files with.
 */
public class PrefsStore extends BaseRequest<UploadResult> {
    @Override
    public String getActionName() {
        return "uploadToken";
    }
}
