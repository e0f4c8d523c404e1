/*
 * fastjson maps each field to the JSON key named in its JSONField annotation, so renaming a Java
 * field keeps the key.
 */
package app.net.api;

import com.alibaba.fastjson.annotation.JSONField;
import app.core.common.StringDecoder;

public class ToolSearchRequest {
    @JSONField(name = "categoryId")
    public String categoryId;

    @JSONField(name = "id")
    public String id;

    @JSONField(name = "modulePath")
    public String modulePath;

    @JSONField(name = "page")
    public String page = "";

    /**
     * Serialised as page_size. Like page, it defaults to an empty string rather than null.
     */
    @JSONField(name = "page_size")
    public String pageSize = "";

    @JSONField(name = "searchValue")
    public String searchValue;

    @JSONField(name = "toolId")
    public String toolId;

    @JSONField(name = "apiKey")
    public String apiKey = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Defaults to 1 unless the caller changes it.
     */
    @JSONField(name = "xApiHost")
    public int xApiHost = 1;
}
