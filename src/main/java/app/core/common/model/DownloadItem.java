/*
 * JSON model of one gift category, read from its id and name keys.
 */
package app.core.common.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A gift category.
 */
public class DownloadItem {
    @JSONField(name = "id")
    public int id;
    @JSONField(name = "name")
    public String name;
}
