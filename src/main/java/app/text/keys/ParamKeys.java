/*
 * Holds string key constants, each produced at class load by StringDecoder.decode from two byte
 * arrays, plus two static helpers that write values into ParamStore under an id. The same nine
 * names appear again in the nested Keys class with their own decoded values, so ParamKeys.keyA and
 * ParamKeys.Keys.keyA are separate fields.
 */
package app.text.keys;

import app.core.common.StringDecoder;

public class ParamKeys {
    /**
     * Decoding runs once, when the class is initialized, so every later read returns the same
     * string instance.
     */
    public static final String keyA = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String keyB = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String keyC = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String keyD = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String keyE = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String keyF = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String keyG = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String keyH = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String keyI = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Uses the id itself as the key, so setIdValue(id, v) stores the same entry as setKeyValue(id,
     * id, v).
     */
    public static void setIdValue(String id,String value) {
        ParamStore.put(id,id,value);
    }

    public static void setKeyValue(String id,String key,String value) {
        ParamStore.put(id,key,value);
    }

    /**
     * Inside this class the unqualified names refer to its own fields, so callers elsewhere must
     * write Keys.keyA to reach these values.
     */
    public class Keys {
        public static final String keyA = StringDecoder.decode(new byte[]{}, new byte[]{});
        public static final String keyB = StringDecoder.decode(new byte[]{}, new byte[]{});
        public static final String keyC = StringDecoder.decode(new byte[]{}, new byte[]{});
        public static final String keyD = StringDecoder.decode(new byte[]{}, new byte[]{});
        public static final String keyE = StringDecoder.decode(new byte[]{}, new byte[]{});
        public static final String keyF = StringDecoder.decode(new byte[]{}, new byte[]{});
        public static final String keyG = StringDecoder.decode(new byte[]{}, new byte[]{});
        public static final String keyH = StringDecoder.decode(new byte[]{}, new byte[]{});
        public static final String keyI = StringDecoder.decode(new byte[]{}, new byte[]{});
    }
}
