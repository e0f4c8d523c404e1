/*
 * One gift picture, read from JSON whose url field fills url.
 */
package app.tool.core.bean.gift;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class GiftPicture implements Serializable {
    @JSONField(name = "url")
    public String url;
}
