package app.core.common.bean.common.version;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The newest version of the app and where to fetch it.
 */
public class VersionInfo {
    @JSONField(name = "versionCode")
    public int versionCode;
    @JSONField(name = "versionName")
    public String versionName;
    @JSONField(name = "message")
    public String message;
    @JSONField(name = "downloadUrl")
    public String downloadUrl;
    @JSONField(name = "fileSize")
    public long fileSize;
}
