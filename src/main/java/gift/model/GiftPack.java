/*
 * Models one gift pack as fastjson deserializes it, with each public field bound to a JSON key
 * through @JSONField. Four type constants are decoded when the class loads. isGiftTypeAll compares
 * giftPackType with one of them to decide whether the pack counts as the all-types case. The other
 * three constants are not read here.
 */
package gift.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

import app.core.common.StringDecoder;
import app.core.common.data.BaseEntity;
import app.tool.core.bean.gift.GiftPicture;

public class GiftPack extends BaseEntity {
    public static final String TYPE_PRIMARY = StringDecoder.decode(new byte[]{-52},new byte[]{-2,67});
    public static final String TYPE_SECONDARY = StringDecoder.decode(new byte[]{-87},new byte[]{-102,-58});
    public static final String TYPE_EXTRA = StringDecoder.decode(new byte[]{42},new byte[]{});
    public static final String TYPE_ALL = StringDecoder.decode(new byte[]{-72},new byte[]{-119,-53});

    /**
     * The wire key "id" fills giftPackId, so Java names and JSON names differ here, and likewise
     * for richDescription and categoryJoin.
     */
    @JSONField(name = "id")
    public String giftPackId;
    @JSONField(name = "giftPackName")
    public String giftPackName;
    @JSONField(name = "giftPackNote")
    public String giftPackNote;
    @JSONField(name = "giftPackCardCode")
    public String giftPackCardCode;
    @JSONField(name = "giftPackDescription")
    public String giftPackDescription;
    @JSONField(name = "descriptionRichText")
    public String richDescription;
    @JSONField(name = "updateTimeMillis")
    public long updateTimeMillis;
    @JSONField(name = "categoryJoinStr")
    public String categoryJoin;
    @JSONField(name = "giftpackType")
    public String giftPackType;
    @JSONField(name = "staticPics")
    public ArrayList<GiftPicture> staticPics;

    public boolean isGiftTypeAll() {
        // A null or empty type is treated the same as TYPE_ALL, and the match ignores case, so a
        // pack that arrives without giftpackType counts as all-types.
        return TextUtils.isEmpty(giftPackType) || TYPE_ALL.equalsIgnoreCase(giftPackType);
    }

}
