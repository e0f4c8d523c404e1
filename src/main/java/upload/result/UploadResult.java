/*
 * Holds an upload response that fastjson deserializes, carrying an upload token, a domain, a key
 * prefix and an existing key. getObjectKey derives a key from objectPath by removing everything up
 * to and including a decoded marker, and isExisted reports whether the response named an existing
 * key.
 */
package upload.result;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import app.core.common.StringDecoder;

public class UploadResult {

    @JSONField(name = "existedKey")
    public String existedKey;

    @JSONField(name = "uploadToken")
    public String uploadToken;

    @JSONField(name = "domain")
    public String domain;

    @JSONField(name = "keyPrefix")
    public String keyPrefix;

    @JSONField(name = "")
    public String objectPath;

    public String getObjectKey() {
        if (!TextUtils.isEmpty(objectPath)) {
            // Only the first occurrence of the marker counts. For example, with the marker at
            // index 4 and a marker length of 3, the key starts at index 7.
            int index = objectPath.indexOf(StringDecoder.decode(new byte[]{},new byte[]{}));
            if(index != -1){
                return objectPath.substring(
                        index + StringDecoder.decode(new byte[]{},new byte[]{}).length());
            }
            // Without the marker the whole path is the key; a null or empty path gives an empty
            // string rather than null.
            return objectPath;
        }
        return "";
    }

    public boolean isExisted() {
        return !TextUtils.isEmpty(existedKey);
    }
}
