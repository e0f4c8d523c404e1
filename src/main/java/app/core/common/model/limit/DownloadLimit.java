/*
 * JSON model of the game config that fastjson fills from the answer to the gameConfig request. It
 * holds display texts, picture URLs, the two platform codes, a search word, the maximum copy count
 * and a download URL. It also nests the newest app version.
 */
package app.core.common.model.limit;

import com.alibaba.fastjson.annotation.JSONField;

import app.core.common.bean.common.version.VersionInfo;

/**
 * The game's config: its texts, pictures, codes, the copy limit and the newest app version.
 */
public class DownloadLimit {
    /**
     * Nested object read from its own JSON keys into a VersionInfo.
     */
    @JSONField(name = "versionInfo")
    public VersionInfo versionInfo;
    @JSONField(name = "maxCount")
    public int maxCount;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "subtitle")
    public String subtitle;
    @JSONField(name = "officialNotice")
    public String officialNotice;
    @JSONField(name = "rechargeNotice")
    public String rechargeNotice;
    @JSONField(name = "iconUrl")
    public String iconUrl;
    @JSONField(name = "coverUrl")
    public String coverUrl;
    @JSONField(name = "searchWord")
    public String searchWord;
    @JSONField(name = "douyinCode")
    public String douyinCode;
    @JSONField(name = "kuaishouCode")
    public String kuaishouCode;
    @JSONField(name = "downloadUrl")
    public String downloadUrl;

    /**
     * Returns the downloadUrl field as it was read, which may be null if the key was absent.
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }
}
